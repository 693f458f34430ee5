// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

public class TrackableResult {
	private final Trackable trackable;

	TrackableResult(Trackable trackable) {
		this.trackable = trackable;
	}

	public Trackable getTrackable() {
		return trackable;
	}
}
