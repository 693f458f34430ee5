/*
 * Holds one article read from JSON. from copies the id, title and url strings into a new instance,
 * and getURL and setURL carry the url.
 */
package com.telnoto.jbxt.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json资讯文章
 */
public class ArticleEntity {

	private String id;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * id, title and url are required; a missing one throws JSONException.
	 */
	public static ArticleEntity from(JSONObject jo) throws JSONException {
		ArticleEntity a = new ArticleEntity();
		a.setId(jo.getString("id"));
		a.setTitle(jo.getString("title"));
		a.setURL(jo.getString("url"));

		return a;
	}
}
