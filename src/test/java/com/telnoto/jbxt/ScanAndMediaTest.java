/*
 * Robolectric tests for the QR scanner, the AR screen's target routing, the video screen and the
 * Flash screen. frame() builds an NV21 preview buffer with a QR code drawn into it, and scan()
 * feeds a blank frame and then a coded one to the scanner's camera. It checks that only the coded
 * frame closes the screen, releases the camera and plays the beep. The scanner and AR tests then
 * read the intent that was started, or the toast shown, to see where the decoded text or the
 * recognised target leads.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telnoto.jbxt.activity.FlashMainActivty;
import com.telnoto.jbxt.activity.MipcaActivityCapture;
import com.telnoto.jbxt.activity.VideoActivity;
import com.telnoto.jbxt.activity.WebActivity;
import com.telnoto.jbxt.view.FullScreenVideoView;
import com.telnoto.jbxt.vuforia.imagetargets.ImageTargets;
import com.vuforia.CameraDevice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScanAndMediaTest extends AppTestBase {
	/**
	 * Base address that the AR screen prefixes to the video, flash and article paths it opens.
	 */
	private static final String DATA = "http://site.example/app/data/";

	/** A preview frame (NV21) of the camera's size showing the QR code of the text, or nothing. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane plus a chroma plane of half that size: 640x480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 255 makes every luminance byte white, so a frame with no text has nothing to decode.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The code is a square as wide as the shorter side, drawn from the top-left corner.
			int side = Math.min(size.width, size.height);
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (qr.get(x, y)) {
						// Only the luminance plane is written, with index row * width + column; a
						// dark module becomes a black pixel.
						data[y * size.width + x] = 0;
					}
				}
			}
		}
		return data;
	}

	private static MipcaActivityCapture scan(String text) throws Exception {
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// The blank frame must leave the scanner open, which shows it closes only on a decode.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, text));
		assertTrue(scanner.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		SoundPool beep = ReflectionHelpers.getField(scanner, "soundPool");
		assertTrue(shadowOf(beep).wasResourcePlayed(R.raw.beep));
		return scanner;
	}

	@Test
	public void qrLinkOpensThePageAndOtherTextIsShown() throws Exception {
		Intent web = shadowOf(scan("https://site.example/app/data/article/1.html")).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://site.example/app/data/article/1.html", web.getStringExtra("url"));

		// Text that is not a link starts nothing and is shown as a toast.
		assertNull(shadowOf(scan("三年级一班 王小明")).getNextStartedActivity());
		assertEquals("三年级一班 王小明", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arScreenOpensTheContentOfATargetInTheGradesList() {
		// popuId 4 selects the grade whose targets the screen will accept. Waiting for the loading
		// indicator to go ensures the targets are loaded before any is shown.
		ImageTargets ar = Robolectric.buildActivity(ImageTargets.class, new Intent().putExtra("popuId", 4)).setup().get();
		waitUntil(() -> ar.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);

		// Each target held in view is followed by an idle main looper so that the screen's
		// reaction is delivered before the check.
		CameraDevice.getInstance().holdInView("1aa43100010.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		// With popuId 4, a target named with aa43 opens nothing, while the aa44 names below do.
		assertNull(shadowOf(ar).getNextStartedActivity());

		CameraDevice.getInstance().holdInView("1aa44100010.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = shadowOf(ar).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(DATA + "video/aa44100010.mp4", video.getStringExtra("url"));

		CameraDevice.getInstance().holdInView("2aa44100030.swf");
		shadowOf(Looper.getMainLooper()).idle();
		Intent flash = shadowOf(ar).getNextStartedActivity();
		assertEquals(FlashMainActivty.class.getName(), flash.getComponent().getClassName());
		assertEquals(DATA + "flash/aa44100030.swf", flash.getStringExtra("flashuri"));

		CameraDevice.getInstance().holdInView("3aa44100050.html");
		shadowOf(Looper.getMainLooper()).idle();
		Intent article = shadowOf(ar).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(DATA + "article/aa44100050.html", article.getStringExtra("url"));
	}

	@Test
	public void videoPlaysItsUrlAndTheDialogClosesWhenReady() {
		String url = DATA + "video/aa44100010.mp4";
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", url)).setup().get();
		FullScreenVideoView video = screen.findViewById(R.id.hello_video);
		assertEquals(url, shadowOf(video).getVideoURIString());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is up as soon as the screen starts and closes only when the video
		// reports it is prepared.
		assertTrue(loading.isShowing());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
	}

	@Test
	public void flashPlaysWithThePlayerElseTheStorePageGoesToMarket() {
		String file = DATA + "flash/aa44100030.swf";
		Intent intent = new Intent().putExtra("flashuri", file);
		FlashMainActivty store = Robolectric.buildActivity(FlashMainActivty.class, intent).setup().get();
		WebView web = store.findViewById(R.id.webvflash);
		// Without the Flash player package, the web view shows something other than the file.
		assertFalse(file.equals(shadowOf(web).getLastLoadedUrl()));
		Object android = shadowOf(web).getJavascriptInterface("android");
		// goMarket is called as the page's script would call it; its effect reaches the activity
		// only after the main looper runs.
		ReflectionHelpers.callInstanceMethod(android, "goMarket");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.adobe.flashplayer"), shadowOf(store).getNextStartedActivity().getData());

		PackageInfo player = new PackageInfo();
		player.packageName = "com.adobe.flashplayer";
		// Once the player package is installed, a fresh screen loads the Flash file directly.
		shadowOf(store.getPackageManager()).installPackage(player);
		FlashMainActivty flash = Robolectric.buildActivity(FlashMainActivty.class, intent).setup().get();
		assertEquals(file, shadowOf((WebView) flash.findViewById(R.id.webvflash)).getLastLoadedUrl());
	}
}
