// Stand-in for the AR engine (an engine, a camera and a renderer together; no registry serves it). It renders
// nothing: whoever plays the camera says through CameraDevice.holdInView which target is in view.
package com.vuforia;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSet {
	public static final int STORAGE_APPRESOURCE = 1;
	private final Set<String> names = new HashSet<String>();

	/** Loads a target list: an XML file of ImageTarget elements with their names, from the app's assets. */
	public boolean load(String path, int storageType) {
		try {
			InputStream in = Vuforia.activity().getAssets().open(path);
			NodeList targets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("ImageTarget");
			in.close();
			for (int i = 0; i < targets.getLength(); i++) {
				names.add(((Element) targets.item(i)).getAttribute("name"));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	boolean contains(String name) {
		return names.contains(name);
	}
}
