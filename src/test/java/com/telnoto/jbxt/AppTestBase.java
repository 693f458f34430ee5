package com.telnoto.jbxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;

/** Runs the screens in Robolectric with the stub API server answering the app's HTTP calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubApiServer.startAndPoint();
		}
	}

	/** Runs the main looper until the condition holds; the app's HTTP calls answer from other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the activity to start its next screen and returns that intent. */
	public static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
