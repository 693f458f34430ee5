// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

public class Trackable {
	private final String name;

	Trackable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
