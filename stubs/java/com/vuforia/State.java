// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

public class State {
	private final TrackableResult result;

	State(String recognised) {
		result = recognised == null ? null : new TrackableResult(new Trackable(recognised));
	}

	public int getNumTrackableResults() {
		return result == null ? 0 : 1;
	}

	public TrackableResult getTrackableResult(int index) {
		return result;
	}
}
