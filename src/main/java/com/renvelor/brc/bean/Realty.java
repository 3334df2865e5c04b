/*
 * Serializable property listing built from one JSON object by parse and then read through getters.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 楼盘
 */
public class Realty implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String intro;
	private String time;
	private String logoUrl;

	/**
	 * Missing keys never throw: optInt yields 0 for an absent or non-numeric id and optString
	 * yields an empty string, so a partial object still produces a bean.
	 */
	public static Realty parse(JSONObject json) {
		Realty bean = new Realty();
		bean.id = json.optInt("id");
		bean.name = json.optString("name");
		bean.intro = json.optString("intro");
		bean.time = json.optString("time");
		bean.logoUrl = json.optString("logoUrl");
		return bean;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getTime() {
		return time;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
