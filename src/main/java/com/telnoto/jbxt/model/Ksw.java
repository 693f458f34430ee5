/*
 * Holds four string values read from a JSON object by the static factory from.
 */
package com.telnoto.jbxt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Ksw {

	private String tg;
	private String da;
	private String type;
	private String showType;

	public String getTG() {
		return tg;
	}

	public void setTG(String value) {
		this.tg = value;
	}

	public String getDA() {
		return da;
	}

	public void setDA(String value) {
		this.da = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * getString throws JSONException if any of tg, da, type or showtype is missing, so one
	 * incomplete object fails the whole parse. The JSON key is lowercase showtype.
	 */
	public static Ksw from(JSONObject jo) throws JSONException {
		Ksw k = new Ksw();
		k.setTG(jo.getString("tg"));
		k.setDA(jo.getString("da"));
		k.setType(jo.getString("type"));
		k.setShowType(jo.getString("showtype"));

		return k;
	}
}
