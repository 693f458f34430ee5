/*
 * Robolectric tests for the splash screen's network and version checks, the NetService
 * connectivity watcher, and the home screen. They also cover the network helper. Network state is
 * switched by swapping the connectivity manager's active network between the one present at setup
 * and null. The shared "server" from the base class sets the version the splash screen sees.
 * Several checks poll with waitUntil or waitForStarted because the splash and update work does not
 * finish on the calling thread.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.telnoto.jbxt.activity.KSWLoginActivity;
import com.telnoto.jbxt.activity.MipcaActivityCapture;
import com.telnoto.jbxt.activity.PHelpActivity;
import com.telnoto.jbxt.activity.PoemActivity;
import com.telnoto.jbxt.activity.QueryUKWordActivity;
import com.telnoto.jbxt.activity.QueryWordActivity;
import com.telnoto.jbxt.change.CoreActivity;
import com.telnoto.jbxt.change.NetService;
import com.telnoto.jbxt.change.SplishActivity;
import com.telnoto.jbxt.change.WebviewActivity;
import com.telnoto.jbxt.util.NetHelper;
import com.telnoto.jbxt.vuforia.imagetargets.ImageTargets;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubApiServer;

public class SplashAndHomeTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences config() {
		return app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured before any test turns the network off, so setNetwork(true) can restore it.
	 */
	private final NetworkInfo network = cm.getActiveNetworkInfo();

	private void setNetwork(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private static AlertDialog waitForDialog() {
		// The dialog appears only after background work, so this polls until one exists.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void splashWithNoNewerVersionStartsTheNetWatchAndOpensHome() {
		// Version 1 means no update, so the splash screen starts NetService and then home.
		server.latestVersion = 1;
		SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
		assertEquals(NetService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(CoreActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void splashWithoutNetworkOffersSettingsAndCancelGoesHomeOffline() {
		setNetwork(false);
		SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
		// The negative button skips the settings offer; home still opens, and "isConn" is saved as
		// false.
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(CoreActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
		assertFalse(config().getBoolean("isConn", true));
	}

	@Test
	public void newerVersionIsDownloadedAndRefusedWhenNotSignedLikeTheApp() {
		// Version 2 triggers the update dialog. The finally block resets the version so later
		// tests see no update.
		server.latestVersion = 2;
		try {
			SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
			waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(CoreActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
			assertEquals("安装包校验失败!", ShadowToast.getTextOfLatestToast());
			// The package is downloaded to update.apk on external storage but rejected by its
			// signature check, and home opens anyway.
			assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "update.apk").length() > 0);
		} finally {
			server.latestVersion = 1;
		}
	}

	@Test
	public void versionReplyLackingItsFileStillGoesHome() throws Exception {
		File data = new File(app.getCacheDir(), "server");
		assertTrue(new File(data, "api").mkdirs());
		// This reply has a version code but no file entry; it is served by a separate server whose
		// data sits under the cache directory.
		Files.write(new File(data, "api/version.json").toPath(), "{\"versioncode\": 2}".getBytes());
		System.setProperty("http.proxyPort", String.valueOf(new StubApiServer(data).port()));
		try {
			SplishActivity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
			assertEquals(CoreActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
		} finally {
			// Restores the proxy to the shared server for the remaining tests.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void netServiceRecordsConnectivityChanges() {
		Robolectric.buildService(NetService.class).create();
		setNetwork(false);
		// Each connectivity broadcast is followed by an idle main looper before "isConn" is read.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(config().getBoolean("isConn", true));
		setNetwork(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config().getBoolean("isConn", false));
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		CoreActivity home = Robolectric.buildActivity(CoreActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.core_gv);
		Class<?>[] screens = { QueryUKWordActivity.class, QueryWordActivity.class, WrongNoteActivity.class,
				KSWLoginActivity.class, PoemActivity.class, PHelpActivity.class, MipcaActivityCapture.class };
		// There are eight tiles; the first seven map in order to these screens, and tile 7 (the AR
		// tile) is tested separately.
		assertEquals(8, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid, i, 0);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void arTileAsksTheGradeOnceWhenRemembered() {
		CoreActivity home = Robolectric.buildActivity(CoreActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.core_gv);
		grid.performItemClick(grid, 7, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((RadioButton) pop.getContentView().findViewById(R.id.grade5)).setChecked(true);
		((CheckBox) pop.getContentView().findViewById(R.id.cb_no)).setChecked(true);
		((Button) pop.getContentView().findViewById(R.id.bt_sure)).performClick();
		Intent ar = shadowOf(home).getNextStartedActivity();
		assertEquals(ImageTargets.class.getName(), ar.getComponent().getClassName());
		assertEquals(5, ar.getIntExtra("popuId", 0));

		// The second tap reuses the remembered grade: the AR screen opens again with 5 and the
		// popup is not showing.
		grid.performItemClick(grid, 7, 0);
		assertEquals(5, shadowOf(home).getNextStartedActivity().getIntExtra("popuId", 0));
		assertFalse(pop.isShowing());
	}

	@Test
	public void drawerDialsCleansCacheAndOpensSpeechPage() throws Exception {
		CoreActivity home = Robolectric.buildActivity(CoreActivity.class).setup().get();
		home.findViewById(R.id.tv_call).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());

		File cached = new File(home.getCacheDir(), "img.jpg");
		assertTrue(cached.createNewFile());
		// Cleaning deletes the cached file and resets "popuChecked" to false, which leaves nothing
		// remembered.
		config().edit().putBoolean("popuChecked", true).commit();
		home.findViewById(R.id.tv_clean).performClick();
		assertFalse(cached.exists());
		assertFalse(config().getBoolean("popuChecked", true));

		home.findViewById(R.id.tv_question).performClick();
		Intent speech = shadowOf(home).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), speech.getComponent().getClassName());
		assertEquals("file:///android_asset/question.html", speech.getStringExtra("url"));
	}

	@Test
	public void bannerTurnsEveryThreeSecondsUntilHomeCloses() {
		ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class).setup();
		CoreActivity home = controller.get();
		ViewPager banner = home.findViewById(R.id.core_vp);
		int first = banner.getCurrentItem();
		// The start page is a multiple of four, and the first indicator dot is enabled.
		assertEquals(0, first % 4);
		assertTrue(((LinearLayout) home.findViewById(R.id.core_ll)).getChildAt(0).isEnabled());
		// Three seconds of main-looper time move the banner on by exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 1, banner.getCurrentItem());
		controller.destroy();
		// Destroying home removes the pending message with what 1, so the banner stops turning.
		assertFalse(((Handler) ReflectionHelpers.getField(home, "handler")).hasMessages(1));
	}

	@Test
	public void netHelperReadsTheUpdateFileFromTheServer() {
		NetHelper helper = new NetHelper(app, cm);
		String url = "http://api.update-host.example/app/update.json";
		assertEquals("伴学小助手 1.1", helper.getJsonObject(url).getString("UpgradeName"));
		// needUpdate joins four fields with "||": the flag, the package URL, the change note and
		// the version name.
		assertEquals("true||http://api.update-host.example/app/update/jbxt.apk||新增诗歌赏析分类||伴学小助手 1.1",
				helper.needUpdate(url));
		assertTrue(helper.checkNetWork());
		// a Wi-Fi-only tablet has no mobile network
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// With no mobile network info and Wi-Fi active, checkNetWork still reports a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(helper.checkNetWork());
		File dir = new File(app.getCacheDir(), "dl");
		assertTrue(helper.DowloadFile("http://api.update-host.example/app/update/jbxt.apk", dir.getPath(), "a.apk"));
		assertTrue(new File(dir, "a.apk").length() > 0);
		// A package the server lacks makes the download return false.
		assertFalse(helper.DowloadFile("http://api.update-host.example/app/none.apk", dir.getPath(), "b.apk"));

		CoreActivity home = Robolectric.buildActivity(CoreActivity.class).setup().get();
		// setNetWork needs an activity to show its dialog; its positive button opens the Wi-Fi
		// settings.
		new NetHelper(home, cm).setNetWork();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, waitForStarted(home).getAction());
	}
}
