// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

import android.app.Activity;

public class Vuforia {
	public static final int GL_20 = 1;

	public interface UpdateCallbackInterface {
		void Vuforia_onUpdate(State state);
	}

	private static Activity activity;
	private static UpdateCallbackInterface callback;

	public static void setInitParameters(Activity a, int flags) {
		activity = a;
	}

	/** Starts the engine; returns its progress in percent, 100 once it is ready. */
	public static int init() {
		return activity == null ? -1 : 100;
	}

	public static void deinit() {
		activity = null;
	}

	public static void registerCallback(UpdateCallbackInterface cb) {
		callback = cb;
	}

	static Activity activity() {
		return activity;
	}

	static void update(State state) {
		if (callback != null) {
			callback.Vuforia_onUpdate(state);
		}
	}
}
