/*
 * Wraps one picture URL from an album entry; parse reads the "picUrl" key, which gives an empty
 * string when the key is absent.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 图集中的一张图片
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picUrl;

	public static Photo parse(JSONObject json) {
		Photo bean = new Photo();
		bean.picUrl = json.optString("picUrl");
		return bean;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
