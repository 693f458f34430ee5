// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

public class CameraDevice {
	private static final CameraDevice instance = new CameraDevice();
	private boolean started;

	public static CameraDevice getInstance() {
		return instance;
	}

	public boolean init() {
		return Vuforia.activity() != null;
	}

	public boolean start() {
		started = Vuforia.activity() != null;
		return started;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public boolean deinit() {
		return true;
	}

	/**
	 * Stand-in only: the camera now sees the target of that name (null: none). A frame is
	 * reported with it as a result when the camera runs and the active target list holds it.
	 */
	public void holdInView(String name) {
		if (!started) {
			return;
		}
		ObjectTracker tracker = ObjectTracker.getInstance();
		boolean recognised = name != null && tracker.isStarted() && tracker.getActiveDataSet() != null
				&& tracker.getActiveDataSet().contains(name);
		Vuforia.update(new State(recognised ? name : null));
	}
}
