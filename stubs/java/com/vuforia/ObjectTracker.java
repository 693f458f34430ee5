// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

public class ObjectTracker {
	private static final ObjectTracker instance = new ObjectTracker();
	private DataSet active;
	private boolean started;

	public static ObjectTracker getInstance() {
		return instance;
	}

	public DataSet createDataSet() {
		return new DataSet();
	}

	public boolean activateDataSet(DataSet dataSet) {
		active = dataSet;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public void stop() {
		started = false;
		active = null;
	}

	boolean isStarted() {
		return started;
	}

	DataSet getActiveDataSet() {
		return active;
	}
}
