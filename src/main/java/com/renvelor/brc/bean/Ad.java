/*
 * Holds one ad or album picture. parse copies each field from the JSON key of the same name.
 * Missing keys come back from optString as empty strings.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 广告/相册图片
 */
public class Ad implements Serializable {

	/**
	 * Fixed so instances written with Java serialization stay readable while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String info;
	private String picUrl;
	private String pic_link_url;
	private String pic_link_url_type;

	/**
	 * Keys match the field names, including the underscore names pic_link_url and
	 * pic_link_url_type.
	 */
	public static Ad parse(JSONObject json) {
		Ad bean = new Ad();
		bean.id = json.optString("id");
		bean.title = json.optString("title");
		bean.info = json.optString("info");
		bean.picUrl = json.optString("picUrl");
		bean.pic_link_url = json.optString("pic_link_url");
		bean.pic_link_url_type = json.optString("pic_link_url_type");
		return bean;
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

	public String getInfo() {
		return info;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPic_link_url() {
		return pic_link_url;
	}

	public String getPic_link_url_type() {
		return pic_link_url_type;
	}
}
