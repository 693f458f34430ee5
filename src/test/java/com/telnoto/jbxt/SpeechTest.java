/*
 * Robolectric tests for the speech page: WebviewActivity loads a local question page and exposes
 * the "jsCallAndroid" bridge. score() reads a fixed sentence through the bridge, lets the
 * evaluator hear a given text, and asks for advice on another thread. It returns the setScore
 * script the app then loads into the page. Two more tests cover links leaving the page and advice
 * asked for before any reading.
 */
package com.telnoto.jbxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.iflytek.cloud.SpeechEvaluator;
import com.telnoto.jbxt.change.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SpeechTest extends AppTestBase {
	private static final String PAGE = "file:///android_asset/question.html";
	private static final String SENTENCE = "Good morning, how are you today?";

	private WebView page;
	private Object bridge;

	/**
	 * Each test calls this first; it sets page and bridge, which score() uses.
	 */
	private void open() {
		WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("url", PAGE)).setup().get();
		page = screen.findViewById(R.id.w_v);
		bridge = shadowOf(page).getJavascriptInterface("jsCallAndroid");
	}

	/**
	 * Reads the sentence as the page's buttons do, the speaker saying what was heard. The page's
	 * calls come on the WebView's own thread while the main thread delivers the service's answer.
	 */
	private String score(String heard) {
		ReflectionHelpers.callInstanceMethod(bridge, "toVoice", ClassParameter.from(String.class, SENTENCE));
		SpeechEvaluator.getEvaluator().hear(heard);
		// toAdvice runs on its own daemon thread so that a call that never returns cannot keep the
		// JVM alive.
		Thread advice = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "toAdvice"));
		advice.setDaemon(true);
		advice.start();
		waitUntil(() -> !advice.isAlive());
		// The evaluator's result reaches the page through the main looper, so it is idled only
		// after the advice thread ends.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void readingIsScoredOnThePage() {
		open();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		assertEquals("javascript:setScore('100.0')", score("good morning how are you today"));
		// Hearing three of the sentence's six words gives 50.0; the full sentence gives 100.0 and
		// nothing heard gives 0.0.
		assertEquals("javascript:setScore('50.0')", score("good morning how"));
		assertEquals("javascript:setScore('0.0')", score(""));
	}

	@Test
	public void outsideLinkOpensInTheBrowserNotThePage() {
		open();
		// An outside link leaves the page where it was and is handed to a browser through an
		// ACTION_VIEW intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/");
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
	}

	@Test
	public void adviceWithNothingStartedDoesNothing() {
		open();
		// Without a prior toVoice, advice leaves the page unchanged.
		ReflectionHelpers.callInstanceMethod(bridge, "toAdvice");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
	}
}
