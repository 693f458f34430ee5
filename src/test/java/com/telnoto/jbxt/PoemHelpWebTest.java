/*
 * Tests the poem list, the help category screens and the web page screen against the stub server.
 * Lists load page by page when the user scrolls to the end, and the footer tells whether more
 * remain. A failed or cancelled load can be retried. A list click opens WebActivity with the
 * item's address. The page's JavaScript bridge opens a game page whose answers play sounds.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoto.jbxt.activity.PHelpActivity;
import com.telnoto.jbxt.activity.PSubHelpActivity;
import com.telnoto.jbxt.activity.PSubHelpListActivity;
import com.telnoto.jbxt.activity.PoemActivity;
import com.telnoto.jbxt.activity.WebActivity;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PoemHelpWebTest extends AppTestBase {

	private static void loaded() {
		// Waits for the latest dialog to close, so it counts on every load showing a dialog,
		// including one that fails.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Scrolls the list to its end, as a user does to load the next page. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		// Reporting the last five of count items as visible puts the last visible position at
		// count - 1; with 21 items the first visible is 16. Going idle there is what asks for the
		// next page.
		l.onScroll(list, count - 5, 5, count);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		loaded();
	}

	private static String opened(Activity screen) {
		// getNextStartedActivity consumes the intent, so each call sees the next screen started
		// after the previous check.
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra("url");
	}

	@Test
	public void poemsLoadPageByPageAndRetryAFailedPage() {
		PoemActivity poems = Robolectric.buildActivity(PoemActivity.class).setup().get();
		loaded();
		ListView list = poems.findViewById(R.id.poem_list);
		TextView footer = poems.findViewById(R.id.footer_tv);
		// The first page gives the adapter 21 entries, and the footer offers to load more.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("点击加载更多", footer.getText().toString());

		String port = System.getProperty("http.proxyPort");
		// The app's requests go through the proxy named by http.proxyPort, so port 1, where
		// nothing listens, makes this page fail. The old value is restored in finally so later
		// requests reach the stub again.
		System.setProperty("http.proxyPort", "1");
		try {
			scrollToEnd(list);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed page adds nothing and leaves the list able to retry.
		assertEquals(21, list.getAdapter().getCount());
		// scrolled back up, stopping there loads nothing
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		// Going idle with the top of the list in view must not start a load.
		l.onScroll(list, 0, 5, 21);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(list);
		// The retry adds five entries, and the footer then says everything is loaded.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("已加载全部", footer.getText().toString());

		// performItemClick needs only the position; position 1 opens the second poem's page.
		list.performItemClick(null, 1, 0);
		assertEquals("http://site.example/app/data/poem/2.html", opened(poems));
	}

	@Test
	public void helpCategoriesSubCategoriesAndArticleList() {
		PHelpActivity help = Robolectric.buildActivity(PHelpActivity.class).setup().get();
		loaded();
		ListView categories = help.findViewById(R.id.p_help_list);
		// The category adapter's items are the names themselves, so getItem returns a string.
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("学习习惯", categories.getAdapter().getItem(0));
		categories.performItemClick(null, 0, 0);

		// The sub-category screen is built from the exact intent the category click started.
		PSubHelpActivity sub = Robolectric.buildActivity(PSubHelpActivity.class,
				shadowOf(help).getNextStartedActivity()).setup().get();
		loaded();
		ExpandableListView groups = sub.findViewById(R.id.p_sub_list);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(0));
		// Group 1 is expanded without a click, and a click at flat position 1 opens an article
		// page directly.
		assertTrue(groups.isGroupExpanded(1));
		groups.performItemClick(null, 1, 0);
		assertEquals("http://site.example/app/data/article/1.html", opened(sub));
		// A click at flat position 0, the first group's header, starts the article list screen,
		// checked to carry subtypeid 11.
		groups.performItemClick(null, 0, 0);

		Intent listIntent = shadowOf(sub).getNextStartedActivity();
		assertEquals("11", listIntent.getStringExtra("subtypeid"));
		PSubHelpListActivity articles = Robolectric.buildActivity(PSubHelpListActivity.class, listIntent).setup().get();
		loaded();
		ListView list = articles.findViewById(R.id.p_list);
		// Six articles arrive in one page, so the footer already says everything is loaded.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("已加载全部", ((TextView) articles.findViewById(R.id.footer_tv)).getText().toString());
		list.performItemClick(null, 4, 0);
		assertEquals("http://site.example/app/data/article/5.html", opened(articles));
	}

	@Test
	public void articleListLoadsAgainAfterALoadIsCancelled() throws Exception {
		// The article list reads the category from typeid and the sub-category from subtypeid.
		Intent intent = new Intent().putExtra("typeid", "1").putExtra("subtypeid", "11");
		String port = System.getProperty("http.proxyPort");
		// A bound ServerSocket takes connections at the system level but never replies, so the
		// first load hangs until its dialog is cancelled. Closing the socket at the end of the try
		// frees the port.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			PSubHelpListActivity articles;
			try {
				articles = Robolectric.buildActivity(PSubHelpListActivity.class, intent).setup().get();
			} finally {
				// The port is restored right after setup, so the retry below reaches the stub.
				System.setProperty("http.proxyPort", port);
			}
			// Cancelling the loading dialog must leave the screen able to load again; idling lets
			// the cancel take effect first.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = articles.findViewById(R.id.p_list);
			scrollToEnd(list);
			// The retry after the cancel brings all six articles.
			assertEquals(6, list.getAdapter().getCount());
		}
	}

	@Test
	public void pageOpensTheGameWhoseAnswersPlaySounds() throws Exception {
		String url = "http://site.example/app/data/article/1.html";
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
		WebView web = (WebView) ((RelativeLayout) page.findViewById(R.id.rlContent)).getChildAt(0);
		// The page first loads the address given in the url extra.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// A link on the same site as the starting page loads in the same WebView instead of going
		// to another app.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://site.example/app/data/article/2.html");
		assertEquals("http://site.example/app/data/article/2.html", shadowOf(web).getLastLoadedUrl());
		// The page exposes a JavaScript object named WebWindow, and the test calls its
		// GoToGameActivity by reflection, as page script would.
		Object bridge = shadowOf(web).getJavascriptInterface("WebWindow");
		Method go = bridge.getClass().getMethod("GoToGameActivity", String.class);
		// setAccessible is needed when the bridge's class is not public, for example an inner or
		// anonymous class, since that blocks a reflective call even to a public method.
		go.setAccessible(true);
		go.invoke(bridge, "http://site.example/app/data/game/1.html");

		Intent gameIntent = shadowOf(page).getNextStartedActivity();
		assertEquals("http://site.example/app/data/game/1.html", gameIntent.getStringExtra("url"));
		// GameActivity is built from the intent the bridge started, which carries the game page
		// address.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
		Object sounds = shadowOf((WebView) game.findViewById(R.id.webView)).getJavascriptInterface("game");
		sounds.getClass().getMethod("AnswerCorrect").invoke(sounds);
		// The game interface plays one sound for a right answer and another for a wrong one,
		// checked through the shadow of the activity's soundPool.
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.r));
		sounds.getClass().getMethod("AnswerWrong").invoke(sounds);
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.w));
	}
}
