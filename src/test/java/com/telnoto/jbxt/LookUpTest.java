/*
 * Checks the character and word look-up screens against the stub server's answers. Searching fills
 * the tabs; each tab button switches the text shown in one content view; the read button plays the
 * entry's audio. The helpers type and search, click a tab and read back the content view, and
 * catch the MediaPlayer the screen creates.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnoto.jbxt.activity.QueryUKWordActivity;
import com.telnoto.jbxt.activity.QueryWordActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LookUpTest extends AppTestBase {
	/**
	 * Base of the data addresses the screens use, for building the expected audio addresses.
	 */
	private static final String DATA = "http://site.example/app/data/";

	/** Types the word, taps search and waits until its picture is shown. */
	private static void search(Activity screen, String word) {
		((EditText) screen.findViewById(R.id.qryw)).setText(word);
		screen.findViewById(R.id.search).performClick();
		// The wait ends once the latest dialog is no longer showing, so it counts on each search
		// showing a dialog while it runs.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String shown(Activity screen, int button) {
		screen.findViewById(button).performClick();
		return ((TextView) screen.findViewById(R.id.xiangjie_content)).getText().toString();
	}

	private static ShadowMediaPlayer readAloud(Activity screen, String url) {
		// Registers a 500 ms clip with no preparation delay under this address; the shadow player
		// can only play sources registered this way.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener is how the test gets hold of the player the screen makes when read
		// is tapped.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		screen.findViewById(R.id.read).performClick();
		waitUntil(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
		return player[0];
	}

	@Test
	public void characterLookUpShowsEachField() {
		QueryUKWordActivity screen = Robolectric.buildActivity(QueryUKWordActivity.class).setup().get();
		search(screen, "日");
		ImageView picture = screen.findViewById(R.id.content);
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals("太阳；白天；每天。", shown(screen, R.id.ziyi));
		assertEquals("日子、日出、生日、假日", shown(screen, R.id.zuci));
		assertEquals("日积月累、日新月异", shown(screen, R.id.jilei));
		assertEquals("太阳每天从东方升起，这就是日出。", shown(screen, R.id.zaoju));
		assertEquals("“日”作偏旁时多与时间、光亮有关。", shown(screen, R.id.yunyong));
		assertEquals("日（太阳）—目（眼睛）", shown(screen, R.id.bianzi));

		// The stroke-order tab shows no text but a strokes picture, which is hidden again when
		// another tab is chosen.
		assertEquals("", shown(screen, R.id.bishun));
		ImageView strokes = screen.findViewById(R.id.bishun_);
		assertEquals(View.VISIBLE, strokes.getVisibility());
		waitUntil(() -> strokes.getDrawable() != null);
		shown(screen, R.id.ziyi);
		assertEquals(View.GONE, strokes.getVisibility());

		assertEquals(DataSource.toDataSource(DATA + "audio/ri.wav"), readAloud(screen, DATA + "audio/ri.wav").getDataSource());
	}

	@Test
	public void unknownCharacterKeepsFieldsAndEmptyInputSendsNothing() {
		QueryUKWordActivity screen = Robolectric.buildActivity(QueryUKWordActivity.class).setup().get();
		screen.findViewById(R.id.search).performClick();
		// With an empty box no dialog ever appears, showing that no look-up was sent.
		assertNull(ShadowDialog.getLatestDialog());
		search(screen, "月");
		// After a character with no entry, the fields still show the previous character's text.
		search(screen, "鑫");
		assertEquals("月亮；一年分十二个月。", shown(screen, R.id.ziyi));
	}

	@Test
	public void wordLookUpShowsExamplesDetailsAndReads() {
		QueryWordActivity screen = Robolectric.buildActivity(QueryWordActivity.class).setup().get();
		search(screen, "太阳");
		ImageView picture = screen.findViewById(R.id.content);
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals("太阳从东边升起来了。\n早上的太阳红红的。", shown(screen, R.id.liju));
		assertEquals("太阳：银河系中的一颗恒星，是地球上光和热的来源。", shown(screen, R.id.xiangjie));
		ShadowMediaPlayer player = readAloud(screen, DATA + "audio/taiyang.wav");
		// One second is past the 500 ms clip, and END means the player was released, so the screen
		// frees the player once playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		search(screen, "星星");
		// A second search leaves the detail tab on the first word's text.
		assertEquals("太阳：银河系中的一颗恒星，是地球上光和热的来源。", shown(screen, R.id.xiangjie));
	}
}
