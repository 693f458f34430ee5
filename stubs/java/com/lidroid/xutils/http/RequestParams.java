// Stand-in for the xUtils library (not served by any registry): query parameters, URL-encoded in UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		try {
			query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The url with these parameters appended to its query. */
	public String appendTo(String url) {
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
