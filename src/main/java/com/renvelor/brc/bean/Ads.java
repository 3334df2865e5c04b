/*
 * Carousel ad entry built by parse. The title comes from the JSON key mainTitle, and the image
 * URL, link and link type come from keys of the same name. Missing keys give empty strings.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 首页/缴费页轮播广告
 */
public class Ads implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String imgUrl;
	private String url;
	private String urlType;

	public static Ads parse(JSONObject json) {
		Ads bean = new Ads();
		bean.title = json.optString("mainTitle");
		bean.imgUrl = json.optString("imgUrl");
		bean.url = json.optString("url");
		bean.urlType = json.optString("urlType");
		return bean;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlType() {
		return urlType;
	}
}
