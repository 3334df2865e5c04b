/*
 * Serializable merchant record built by parse from one JSON object and read through getters; every
 * field except id stays a string.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 商家
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String des;
	private String address;
	/**
	 * Distance is kept as the text the server sends, so no unit conversion or numeric sorting
	 * happens here.
	 */
	private String distance;
	private String logourl;
	private String mobile;
	private String url;
	private String album_url;

	/**
	 * Key names match the response exactly, including the lowercase logourl and the underscored
	 * album_url; an absent key gives an empty string, or 0 for id.
	 */
	public static Shop parse(JSONObject json) {
		Shop bean = new Shop();
		bean.id = json.optInt("id");
		bean.name = json.optString("name");
		bean.des = json.optString("des");
		bean.address = json.optString("address");
		bean.distance = json.optString("distance");
		bean.logourl = json.optString("logourl");
		bean.mobile = json.optString("mobile");
		bean.url = json.optString("url");
		bean.album_url = json.optString("album_url");
		return bean;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUrl() {
		return url;
	}

	public String getAlbum_url() {
		return album_url;
	}
}
