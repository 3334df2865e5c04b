/*
 * Group-buy entry built by parse. It holds the same id, name, logo, two prices and link as Goods,
 * plus a mobile number and a time.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 团购
 */
public class GrouponBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logourl;
	private String oprice;
	private String price;
	private String url;
	private String mobile;
	private String time;

	/**
	 * All eight keys match the field names exactly. A key absent from the response leaves that
	 * field as an empty string, so callers can compare with "" instead of checking for null.
	 */
	public static GrouponBean parse(JSONObject json) {
		GrouponBean bean = new GrouponBean();
		bean.id = json.optString("id");
		bean.name = json.optString("name");
		bean.logourl = json.optString("logourl");
		bean.oprice = json.optString("oprice");
		bean.price = json.optString("price");
		bean.url = json.optString("url");
		bean.mobile = json.optString("mobile");
		bean.time = json.optString("time");
		return bean;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getOprice() {
		return oprice;
	}

	public String getPrice() {
		return price;
	}

	public String getUrl() {
		return url;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTime() {
		return time;
	}
}
