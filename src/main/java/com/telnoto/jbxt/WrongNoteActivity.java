/*
 * Shows the stored wrong-answer questions for one subject at a time from ctbDAL, and adds new ones
 * by photographing and cropping a page. Each subject button restyles the tabs and calls InitData,
 * which replaces the shared questions list that MyAdapter reads on every call. Adding runs camera
 * result, then beginCrop, then the crop result, then AddCtbQuestion and a reload, with
 * currentPhotoPath carrying the raw capture across these steps and across recreation. Tapping a
 * row opens ShowQuestionActivity and patches that row from its result, while a long press deletes
 * the record, its row and its image file.
 */
package com.telnoto.jbxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnoto.jbxt.crop.Crop;
import com.telnoto.jbxt.dal.ctbDAL;
import com.telnoto.jbxt.model.CtbQuestionInfo;
import com.telnoto.jbxt.util.DateHelper;
import com.telnoto.jbxt.util.UIHelper;
import com.telnoto.jbxt.view.MyDelDialog;

import java.io.File;
import java.util.Date;
import java.util.List;

public class WrongNoteActivity extends Activity implements OnClickListener {
	TextView btnYW, btnSX, btnYY, btnOther,txtNo,imgTake;
	ListView listQuestion;
	ctbDAL ctbdal;
	/**
	 * Replaced wholesale by InitData; the adapter and both list listeners index it by row
	 * position, so its order must match the rows on screen.
	 */
	List<CtbQuestionInfo> questions;
	MyAdapter myadapter;
	/**
	 * Path of the raw camera capture, kept apart from the cropped file that a question stores;
	 * null or empty means no capture is pending.
	 */
	String currentPhotoPath;
	
	/**
	 * Request codes that onActivityResult tells apart, alongside Crop.REQUEST_CROP.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int SHOW_DETAILS = 1314;
	
	int subjectId = 1;// 1 - 语文，2 - 数学，3-英语，99-其它
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrongnote);
		// 相机打开时界面被重建（如旋转屏幕），拍照路径从保存的状态取回
		if (savedInstanceState != null) {
			currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
		}
		
		txtNo = (TextView)findViewById(R.id.txtNo);
		btnYW = (TextView) findViewById(R.id.txtYW);
		btnSX = (TextView) findViewById(R.id.txtSX);
		btnYY = (TextView) findViewById(R.id.txtYY);
		listQuestion = (ListView)findViewById(R.id.listQuestion);
		btnOther = (TextView)findViewById(R.id.txtOther);
		imgTake = (TextView)findViewById(R.id.txtScan);
		
		
		btnYW.setOnClickListener(this);
		btnSX.setOnClickListener(this);
		btnYY.setOnClickListener(this);
		btnOther.setOnClickListener(this);
		imgTake.setOnClickListener(this);
		ctbdal = new ctbDAL(this);
		
		listQuestion.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position goes along so the returned result can update this row directly
				// without searching the list.
				int qid = questions.get(position).getId();
				Intent intent = new Intent(WrongNoteActivity.this, ShowQuestionActivity.class);
				intent.putExtra("qid", qid);
				intent.putExtra("position", position);
				startActivityForResult(intent, SHOW_DETAILS);
			}
			
		});
		listQuestion.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long rowId) {	
				// Copied into a final local so the anonymous dialog listener can capture it.
				final int position = pos;
				MyDelDialog dialog = new MyDelDialog.Builder(WrongNoteActivity.this)
						.setPositiveButton(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										int id = questions.get(position).getId();
										String imgurl = questions.get(position).getImgUrl();
										// The row and its image file are removed only when the
										// database reports a deleted record, so a failed delete
										// leaves the list unchanged.
										int i = ctbdal.DelCtbQuestion(id);
										if(i>0){
											questions.remove(position);
											File file =new File(imgurl);
											if(file.exists())
												UIHelper.deleteFile(file);
											myadapter.notifyDataSetChanged();
										}
										// When the last row is gone, the empty-state text replaces
										// the list.
										if(questions.size()==0){
											listQuestion.setVisibility(View.GONE);
											txtNo.setVisibility(View.VISIBLE);
										}
										dialog.dismiss();
									}
								}).create();
				dialog.show();
				return true;
			}
		});

		// Starts on subject 1, matching the initial subjectId.
		InitData(1);

	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtYW:
			// All tabs go back to the unselected style first, so only the tapped one ends up
			// highlighted.
			BtnReset();
			btnYW.setTextColor(getResources().getColor(R.color.white));
			btnYW.setBackground(getResources().getDrawable(R.drawable.roundborderfocus));
			InitData(1);
			break;
		case R.id.txtSX:
			BtnReset();
			btnSX.setTextColor(getResources().getColor(R.color.white));
			btnSX.setBackground(getResources().getDrawable(R.drawable.roundborderfocus));
			InitData(2);
			break;
		case R.id.txtYY:
			BtnReset();
			btnYY.setTextColor(getResources().getColor(R.color.white));
			btnYY.setBackground(getResources().getDrawable(R.drawable.roundborderfocus));
			InitData(3);
			break;
		case R.id.txtOther:
			BtnReset();
			btnOther.setTextColor(getResources().getColor(R.color.white));
			btnOther.setBackground(getResources().getDrawable(R.drawable.roundborderfocus));
			InitData(99);
			break;
		case R.id.txtScan:
			// Captures go under ctb/image on the external storage directory, which is created on
			// first use, with a timestamped "SJJB_" file name.
			String pickturedir = UIHelper.getSdcardDir() + "/ctb/image/";
			File dir = new File(pickturedir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = "SJJB_"+ DateHelper.dateToyyyyMMdd_HHmmss(new Date(System.currentTimeMillis()))
						+ ".jpg";
			File pickture = new File(dir, fileName);
			// The camera app writes the full-size image to this file through EXTRA_OUTPUT, and its
			// path is kept for the crop step.
			Uri fileuri =Uri.fromFile(pickture);
			// The raw capture of the last photo is no longer needed once a new one is taken.
			if(currentPhotoPath!=null && currentPhotoPath.length()>0){
				UIHelper.deleteFile(new File(currentPhotoPath));
			}
			currentPhotoPath = fileuri.getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi") 
	void BtnReset() {
		btnYW.setTextColor(getResources().getColor(R.color.gray));
		btnYW.setBackground(getResources().getDrawable(R.drawable.roundborder));
		btnSX.setTextColor(getResources().getColor(R.color.gray));
		btnSX.setBackground(getResources().getDrawable(R.drawable.roundborder));
		btnYY.setTextColor(getResources().getColor(R.color.gray));
		btnYY.setBackground(getResources().getDrawable(R.drawable.roundborder));
		btnOther.setTextColor(getResources().getColor(R.color.gray));
		btnOther.setBackground(getResources().getDrawable(R.drawable.roundborder));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		// A non-OK result from any of the three requests deletes the file at currentPhotoPath, so
		// a cancelled capture or crop does not leave a raw photo behind.
		if(resultCode!=RESULT_OK){
			if(currentPhotoPath!=null && currentPhotoPath.length()>0){
				File file =new File(currentPhotoPath);
				UIHelper.deleteFile(file);
			}
		}
		else {
			String imgpath = "";
			switch (requestCode) {
			case Crop.REQUEST_CROP:
				// The cropped file's path becomes the image URL, and its bare name becomes the
				// title: "/x/SJJB_1.jpg" gives "SJJB_1", taken from after the last slash up to the
				// last dot.
				imgpath = Crop.getOutput(data).getPath();
				CtbQuestionInfo question = new CtbQuestionInfo();
				question.setTitle(imgpath.substring(imgpath.lastIndexOf("/")+1,imgpath.lastIndexOf(".")));
				question.setSubjectId(subjectId);
				question.setImgUrl(imgpath);
				// A new question starts as not understood (0), at level 1, with an empty reason.
				question.setIsUnderstand(0);
				question.setLevel(1);
				question.setReason("");
				int i = ctbdal.AddCtbQuestion(question);
				// Reloads the currently selected subject, the one the question was filed under,
				// and only if the insert succeeded.
				if(i>0){
					InitData(subjectId);
				}
				break;
			case CAMERA_WITH_DATA:
				// The crop reads from currentPhotoPath, not from data, because the camera was told
				// where to write the image.
				beginCrop();
				break;
			case SHOW_DETAILS:
				// Values sent back by the detail screen are applied to the in-memory row, and the
				// list is redrawn without re-reading the database.
				int position = data.getIntExtra("position", -1);
				int isunderstand = data.getIntExtra("isunderstand", 0);
				String reason = data.getStringExtra("reason");
				String imgurl= data.getStringExtra("imgurl");
				CtbQuestionInfo currentquestion = questions.get(position);
				if(currentquestion.getIsUnderstand() != isunderstand || 
						currentquestion.getReason()!=reason ||
						currentquestion.getImgUrl()!=imgurl){
					
					currentquestion.setImgUrl(imgurl);
					currentquestion.setIsUnderstand(isunderstand);
					currentquestion.setReason(reason);
					myadapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Writes the cropped copy into the same folder as the raw capture under a new timestamped
	 * name, leaving the raw file in place so it can be deleted later; does nothing if no capture
	 * path is held.
	 */
	private void beginCrop() {
		if(currentPhotoPath!=null && currentPhotoPath.length()>0){
			Uri currentPhotoSource = Uri.fromFile(new File(currentPhotoPath));
			String mTempDir = currentPhotoPath.substring(0, currentPhotoPath.lastIndexOf("/"));
			String fileName = "SJJB_"+ DateHelper.dateToyyyyMMdd_HHmmss(new Date(System.currentTimeMillis()))
			+ ".jpg";
			File cropFile = new File(mTempDir, fileName);		
			Uri outputUri = Uri.fromFile(cropFile);

			new Crop(currentPhotoSource).output(outputUri).setCropType(false)
					.start(WrongNoteActivity.this);		
		}
	}

	/**
	 * Stores subjectId so later crop results are filed under this subject. The adapter is created
	 * once and afterwards only notified, because it reads the questions field directly.
	 */
	private void InitData(int subjectid) {
		subjectId = subjectid;
		questions = ctbdal.GetQuestions(subjectid);
		if(questions.size()>0){
			txtNo.setVisibility(View.GONE);
			listQuestion.setVisibility(View.VISIBLE);
			if(myadapter==null){
				myadapter = new MyAdapter(this);
				listQuestion.setAdapter(myadapter);
			}
			else {
				myadapter.notifyDataSetChanged();
			}
		}
		else{
			listQuestion.setVisibility(View.GONE);
			txtNo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture path if the activity is destroyed while the camera is in front;
		// onCreate restores it.
		outState.putString("currentPhotoPath", currentPhotoPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the raw capture is removed here. The stored question points at the separate cropped
		// file. A screen recreated for a new configuration keeps it for the new one.
		if(!isChangingConfigurations() && currentPhotoPath!=null && currentPhotoPath.length()>0){
			File file =new File(currentPhotoPath);
			UIHelper.deleteFile(file);
		}
	}
	

	
	/**
	 * Serves rows straight from the outer questions field, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// View-holder reuse: child views are looked up once when a row is inflated and kept in
			// its tag for recycled rows.
			ItemControl holder = null;
			if (convertView == null) {
				holder = new ItemControl();
				convertView = layoutInflater.inflate(R.layout.item_question,null);
				holder.imgQuestion = (ImageView) convertView.findViewById(R.id.imgQuestion);
				holder.txtReason = (TextView) convertView.findViewById(R.id.txtReason);
				holder.rtbLevel = (RatingBar) convertView.findViewById(R.id.rtbLevel);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
				holder.txtUnd = (TextView) convertView.findViewById(R.id.txtUnd);
				convertView.setTag(holder);
			} else {
				holder = (ItemControl) convertView.getTag();
			}

			// Glide loads the stored file path, showing the nocontent drawable until the image
			// arrives and cropping it to fill the view.
			Glide
			.with(getApplicationContext())
			.load(questions.get(position).getImgUrl())
			.placeholder(R.drawable.nocontent)
			.centerCrop()
			.into(holder.imgQuestion);
			// The row text is "[title] reason", with a fixed placeholder text in place of an empty
			// reason.
			holder.txtReason.setText("[" + questions.get(position).getTitle() + "] "
					+(questions.get(position).getReason().length()>0? questions.get(position).getReason()
					:"暂未编辑出错原因"));
			// Setting the star count and the rating to the same level shows a fully filled bar, so
			// level 3 gives three filled stars.
			holder.rtbLevel.setNumStars(questions.get(position).getLevel());
			holder.rtbLevel.setRating(questions.get(position).getLevel());
			// getAddTime is passed to Date(long), so it is read as milliseconds since the epoch.
			holder.txtDate.setText(DateHelper.dateToyyyyMMdd(new Date(questions.get(position).getAddTime())));
			// The understood marker appears only when the flag is exactly 1.
			if(questions.get(position).getIsUnderstand()==1)
				holder.txtUnd.setVisibility(View.VISIBLE);
			else
				holder.txtUnd.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Holds one row's child views so that getView skips findViewById on recycled rows.
		 */
		public final class ItemControl {
			public ImageView imgQuestion;
			public TextView txtReason;
			public RatingBar rtbLevel;
			public TextView txtDate;
			public TextView txtUnd;
		}

	}

}
