/*
 * Drives the question notebook through Robolectric as a user would: it taps buttons, answers the
 * camera and crop requests with pictures written to disk, and then checks the list for each
 * subject, the detail and edit screens, and what ctbDAL has stored. openNotebook sets up a fresh
 * WrongNoteActivity before each test. addQuestion starts the camera request, and photographAndCrop
 * carries the crop screen's result back into whichever activity asked for it. Pictures on disk are
 * checked along with database rows, so deleting a question or replacing its picture must also
 * remove the old file.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnoto.jbxt.crop.CropImageActivity;
import com.telnoto.jbxt.dal.ctbDAL;
import com.telnoto.jbxt.model.CtbQuestionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WrongNoteTest extends AppTestBase {
	/**
	 * Kept so that addQuestion(true) can recreate the activity; notebook and list are reassigned
	 * afterwards because the new instance has its own views.
	 */
	private ActivityController<WrongNoteActivity> controller;
	private WrongNoteActivity notebook;
	private ListView list;

	@Before
	public void openNotebook() {
		controller = Robolectric.buildActivity(WrongNoteActivity.class).setup();
		notebook = controller.get();
		list = notebook.findViewById(R.id.listQuestion);
	}

	/** Plays the camera and the crop screen for the activity's request, as a user taking a photo. */
	private static String photographAndCrop(Activity from) throws Exception {
		// This reads the most recently started for-result intent, so it must run straight after
		// the step that opened the crop screen.
		Intent crop = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropScreen.findViewById(R.id.btn_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		Intent result = shadowOf(cropScreen).getResultIntent();
		// Robolectric does not route results between activities built separately, so the crop
		// result is delivered by hand.
		shadowOf(from).receiveResult(crop, Activity.RESULT_OK, result);
		// The crop result names its output file in EXTRA_OUTPUT; a non-empty file there shows the
		// crop was actually written.
		String path = ((Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(new File(path).length() > 0);
		return path;
	}

	private static void writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A blank 200 by 150 RGB PNG is written as the photo the camera would have saved at the
		// path it was given.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	private String addQuestion() throws Exception {
		return addQuestion(false);
	}

	/**
	 * Taps 拍题 on the current tab, takes a photo a moment later and crops it; with rotate, the
	 * notebook is recreated while the camera is open. Pictures are named by the wall clock's
	 * second, so each step waits a real second as a user would.
	 */
	private String addQuestion(boolean rotate) throws Exception {
		notebook.findViewById(R.id.txtScan).performClick();
		Intent camera = shadowOf(notebook).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// This is the path the notebook told the camera to write to.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePicture(photo);
		Thread.sleep(1100);
		if (rotate) {
			// The result then reaches the new instance, so the pending photo path has to outlive
			// the recreation for the row to appear.
			notebook = controller.recreate().get();
			list = notebook.findViewById(R.id.listQuestion);
			assertTrue(photo.exists());
		}
		// The camera result carries no data intent, so the notebook can find the photo only by the
		// path it chose itself.
		shadowOf(notebook).receiveResult(camera, Activity.RESULT_OK, null);
		return photographAndCrop(notebook);
	}

	private int rows() {
		// A hidden list counts as zero rows, whatever its adapter still holds.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
	}

	@Test
	public void addListPerSubjectAndDeleteByLongPress() throws Exception {
		assertEquals(View.VISIBLE, notebook.findViewById(R.id.txtNo).getVisibility());
		// The subject chosen here is stored as subject id 2, as checked below.
		notebook.findViewById(R.id.txtSX).performClick();
		String picture = addQuestion();
		assertEquals(1, rows());
		CtbQuestionInfo q = (CtbQuestionInfo) list.getAdapter().getItem(0);
		assertEquals(Integer.valueOf(2), q.getSubjectId());
		// The title defaults to the picture's file name without .jpg.
		assertEquals(new File(picture).getName().replace(".jpg", ""), q.getTitle());

		notebook.findViewById(R.id.txtYW).performClick();
		assertEquals(0, rows());
		assertEquals(View.VISIBLE, notebook.findViewById(R.id.txtNo).getVisibility());

		notebook.findViewById(R.id.txtSX).performClick();
		// The listener is called directly with a null view, so deletion must work from the
		// position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnDel).performClick();
		assertEquals(0, rows());
		assertFalse(new File(picture).exists());
		// Checks the database directly, not only the adapter.
		assertEquals(0, new ctbDAL(notebook).GetQuestions(2).size());
	}

	@Test
	public void photoTakenWhileTheNotebookIsRecreatedIsAdded() throws Exception {
		addQuestion(true);
		assertEquals(1, rows());
	}

	@Test
	public void detailsToggleMasteredAndEditSaves() throws Exception {
		addQuestion();
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(notebook).getNextStartedActivityForResult().intent;
		ShowQuestionActivity show = Robolectric.buildActivity(ShowQuestionActivity.class, details).setup().get();
		int id = details.getIntExtra("qid", 0);
		// Details load off the main thread, so the test waits for the progress bar to go.
		waitUntil(() -> show.findViewById(R.id.pgbLoading).getVisibility() == View.GONE);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				((TextView) show.findViewById(R.id.txtDate)).getText().toString());

		TextView mastered = show.findViewById(R.id.btnUnderstand);
		// The mastered flag is written to the database at once, before any save.
		mastered.performClick();
		assertEquals("已掌握", mastered.getText().toString());
		assertEquals(1, new ctbDAL(show).GetOneQuestion(id).getIsUnderstand());

		View picture = ((FrameLayout) show.findViewById(R.id.flall)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A tap at (50,50) whose up comes 50 ms after its down. Idling the main looper for a
		// second then lets the delayed handling hide the title bar.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, show.findViewById(R.id.rlTitle).getVisibility());

		show.findViewById(R.id.btnModify).performClick();
		ModifyQuestionActivity edit = Robolectric.buildActivity(ModifyQuestionActivity.class,
				shadowOf(show).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.txtTitle)).setText("分数加法");
		GridView subjects = edit.findViewById(R.id.gvSubject);
		// Grid position 2 is saved as subject id 3.
		subjects.performItemClick(null, 2, 0);
		GridView reasons = edit.findViewById(R.id.gvReason);
		// Position 0 is tapped twice around position 2, and the saved reason must come out as 审题错误
		// alone.
		reasons.performItemClick(null, 0, 0);
		reasons.performItemClick(null, 2, 0);
		reasons.performItemClick(null, 0, 0);
		((RatingBar) edit.findViewById(R.id.rbDif)).setRating(4);
		((CheckBox) edit.findViewById(R.id.ckbUnderStand)).setChecked(false);
		((EditText) edit.findViewById(R.id.txtNote)).setText(new String(new char[300]).replace('\0', '记'));
		// The note typed is 300 characters of 记 but 250 are expected back, so saving caps the note
		// at 250. The unchecked box also overrides the mastered flag set earlier, giving 0.
		edit.findViewById(R.id.btnSave).performClick();

		CtbQuestionInfo saved = new ctbDAL(edit).GetOneQuestion(id);
		assertEquals("分数加法", saved.getTitle());
		assertEquals(Integer.valueOf(3), saved.getSubjectId());
		assertEquals("审题错误", saved.getReason());
		assertEquals(4, saved.getLevel());
		assertEquals(0, saved.getIsUnderstand());
		assertEquals(250, saved.getNote().length());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void newCropKeepsStoredPictureUntilSaved() throws Exception {
		String stored = addQuestion();
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(notebook).getNextStartedActivityForResult().intent;
		ShowQuestionActivity show = Robolectric.buildActivity(ShowQuestionActivity.class, details).setup().get();
		int id = details.getIntExtra("qid", 0);

		// a new crop, then back without saving
		show.findViewById(R.id.btnModify).performClick();
		Intent editIntent = shadowOf(show).getNextStartedActivityForResult().intent;
		ModifyQuestionActivity edit = Robolectric.buildActivity(ModifyQuestionActivity.class, editIntent).setup().get();
		// Waits past a second so the new picture's name differs from the stored one.
		Thread.sleep(1100);
		// The next started activity is expected to be the crop screen itself, with no camera step
		// in between.
		edit.findViewById(R.id.btnChange).performClick();
		photographAndCrop(edit);
		// Leaving without saving must keep the stored path and its file.
		edit.onBackPressed();
		// The edit screen's result is passed to the detail screen by hand.
		shadowOf(show).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(stored, new ctbDAL(show).GetOneQuestion(id).getImgUrl());
		assertTrue(new File(stored).exists());

		// a new crop, saved: the old picture goes
		show.findViewById(R.id.btnModify).performClick();
		editIntent = shadowOf(show).getNextStartedActivityForResult().intent;
		edit = Robolectric.buildActivity(ModifyQuestionActivity.class, editIntent).setup().get();
		Thread.sleep(1100);
		edit.findViewById(R.id.btnChange).performClick();
		String cropped = photographAndCrop(edit);
		// Saving replaces the stored path with the new crop and deletes the old picture.
		edit.findViewById(R.id.btnSave).performClick();
		shadowOf(show).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(cropped, new ctbDAL(show).GetOneQuestion(id).getImgUrl());
		assertFalse(new File(stored).exists());
		assertTrue(new File(cropped).exists());
	}
}
