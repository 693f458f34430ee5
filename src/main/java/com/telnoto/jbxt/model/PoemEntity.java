/*
 * Holds one poem entry, a title and a url, filled from a JSON object by from, with plain accessors
 * for both.
 */
package com.telnoto.jbxt.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json诗歌
 */
public class PoemEntity {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * title and url are required; a missing one throws JSONException.
	 */
	public static PoemEntity from(JSONObject jo) throws JSONException {
		PoemEntity p = new PoemEntity();
		p.setTitle(jo.getString("title"));
		p.setUrl(jo.getString("url"));

		return p;
	}
}
