/*
 * Robolectric tests that walk the grade-and-level quiz: the login screen's grade popup, the grade
 * screen's level buttons and picture, and the level screen that loads questions and checks
 * answers. Progress is read back from the "ksw" preferences, where finishing grade 1 level 1 sets
 * key "1-1" and finishing level 10 sets key "1". The level() helper builds a level screen and
 * blocks until its loading dialog closes, so each test starts from loaded questions. answer()
 * gives the right answer for either question type and presses next.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnoto.jbxt.activity.KSWGradeActivity;
import com.telnoto.jbxt.activity.KSWLoginActivity;
import com.telnoto.jbxt.activity.KSWTextActivity;
import com.telnoto.jbxt.model.Ksw;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class QuizTest extends AppTestBase {
	/**
	 * Same preferences file the screens write to; it is read in assertions and written to set up a
	 * replay or a later grade.
	 */
	private final SharedPreferences progress = RuntimeEnvironment.getApplication().getSharedPreferences("ksw",
			Context.MODE_PRIVATE);

	private static KSWGradeActivity gradeScreen(String grade) {
		return Robolectric.buildActivity(KSWGradeActivity.class,
				new Intent().putExtra("grade", grade)).setup().get();
	}

	/**
	 * Returns the resource id the grade image's background was created from, so it can be compared
	 * with R.drawable ids.
	 */
	private static int picture(KSWGradeActivity screen) {
		return shadowOf(screen.findViewById(R.id.grade_img).getBackground()).getCreatedFromResId();
	}

	/**
	 * Grade "1" and segment "1" are fixed, and only the level varies. The wait covers both a
	 * finished and a failed load, because the last test relies on the dialog closing either way.
	 */
	private static KSWTextActivity level(String gkid) {
		KSWTextActivity screen = Robolectric.buildActivity(KSWTextActivity.class,
				new Intent().putExtra("gid", "1").putExtra("did", "1").putExtra("gkid", gkid)).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Answers right: typed answers (in capitals when asked), A/B answers by their radio button. */
	private static void answer(KSWTextActivity screen, Ksw k, boolean capitals) {
		// Type "2" is answered with radio buttons: rb_a when the answer is "A", otherwise rb_b.
		// Every other type is typed into the text field.
		if ("2".equals(k.getType())) {
			((RadioButton) screen.findViewById("A".equals(k.getDA()) ? R.id.rb_a : R.id.rb_b)).setChecked(true);
		} else {
			((EditText) screen.findViewById(R.id.da)).setText(capitals ? k.getDA().toUpperCase() : k.getDA());
		}
		// Next both submits the answer and, when it is right, moves on.
		screen.findViewById(R.id.next).performClick();
	}

	@Test
	public void gradePickedInPopupOpensItsLevels() {
		KSWLoginActivity login = Robolectric.buildActivity(KSWLoginActivity.class).setup().get();
		login.findViewById(R.id.drop).performClick();
		ListView grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		// Position 2 is the third entry, which the login field shows as "三年级" and passes on as
		// grade "3".
		grades.performItemClick(null, 2, 0);
		assertEquals("三年级", ((EditText) login.findViewById(R.id.grade)).getText().toString());
		login.findViewById(R.id.enter).performClick();
		assertEquals("3", shadowOf(login).getNextStartedActivity().getStringExtra("grade"));

		KSWGradeActivity grade = gradeScreen("3");
		assertEquals(R.drawable.xz21, picture(grade));
		// Level 2 is refused with a toast until level 1 is done.
		grade.findViewById(R.id.g2).performClick();
		assertEquals("请先完成前面关卡", ShadowToast.getTextOfLatestToast());
		grade.findViewById(R.id.g1).performClick();
		Intent next = shadowOf(grade).getNextStartedActivity();
		assertEquals(KSWTextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("did"));
		assertEquals("1", next.getStringExtra("gkid"));
	}

	@Test
	public void levelIsAnsweredQuestionByQuestionAgainstTheStopwatch() {
		KSWTextActivity screen = level("1");
		// "ks" holds the loaded questions; level 1 yields ten of them.
		List<Ksw> questions = ReflectionHelpers.getField(screen, "ks");
		assertEquals(10, questions.size());
		TextView index = screen.findViewById(R.id.idx);
		assertEquals(questions.get(0).getTG(), ((TextView) screen.findViewById(R.id.tg)).getText().toString());

		((EditText) screen.findViewById(R.id.da)).setText("wrong");
		screen.findViewById(R.id.next).performClick();
		assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
		assertEquals("1", index.getText().toString());

		// Three idle seconds on the main looper show the stopwatch as "03", a two-digit count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("03", ((TextView) screen.findViewById(R.id.elipse)).getText().toString());

		// Each right answer moves the index up by one, and the tenth closes the screen.
		for (int i = 0; i < 10; i++) {
			assertEquals(String.valueOf(i + 1), index.getText().toString());
			answer(screen, questions.get(i), true);
		}
		assertTrue(screen.isFinishing());
		// The level key records 1 while the grade key "1" stays 0, because only level 10 moves it.
		assertEquals(1, progress.getInt("1-1", 0));
		assertEquals(0, progress.getInt("1", 0));

		// With level 1 done, g2 opens level 2, while g3 is still locked.
		KSWGradeActivity grade = gradeScreen("1");
		grade.findViewById(R.id.g2).performClick();
		assertEquals("2", shadowOf(grade).getNextStartedActivity().getStringExtra("gkid"));
		grade.findViewById(R.id.g3).performClick();
		assertEquals("请先完成前面关卡", ShadowToast.getTextOfLatestToast());

		// a replayed earlier level keeps later ones open
		progress.edit().putInt("1-1", 3).commit();
		// Answers are typed in lower case here. After the replay the stored 3 is kept rather than
		// lowered to 1.
		KSWTextActivity replay = level("1");
		for (Ksw k : ReflectionHelpers.<List<Ksw>>getField(replay, "ks")) {
			answer(replay, k, false);
		}
		assertEquals(3, progress.getInt("1-1", 0));
	}

	@Test
	public void finishingLevelTenMovesTheGradeToItsNextSegment() {
		// Level 10 of grade 1 raises grade key "1" from 0 to 1, and the grade picture becomes
		// xz12.
		KSWTextActivity screen = level("10");
		List<Ksw> questions = ReflectionHelpers.getField(screen, "ks");
		for (Ksw k : questions) {
			answer(screen, k, false);
		}
		assertEquals(1, progress.getInt("1", 0));
		assertEquals(R.drawable.xz12, picture(gradeScreen("1")));

		// A stored value of 3 for grade 2 gives picture xz13.
		progress.edit().putInt("2", 3).commit();
		assertEquals(R.drawable.xz13, picture(gradeScreen("2")));
	}

	@Test
	public void levelTheServerLacksOrAFailedLoadClosesTheDialog() {
		// Level 5 loads nothing ("loaded" is false), yet level() returned, so the dialog still
		// closed.
		KSWTextActivity missing = level("5");
		assertFalse(ReflectionHelpers.<Boolean>getField(missing, "loaded"));

		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy at port 1 makes the question load fail; level() returning proves the
		// dialog closes on failure. The finally block restores the port for the other tests.
		System.setProperty("http.proxyPort", "1");
		try {
			level("1");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
