/*
 * Product entry built by parse, with id, name, logo URL, two prices (oprice and price) and a link
 * URL.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 商品
 */
public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logourl;
	private String oprice;
	private String price;
	private String url;

	/**
	 * Each field reads the JSON key of the same name. Missing keys give empty strings, so the
	 * getters return "" rather than null after parsing.
	 */
	public static Goods parse(JSONObject json) {
		Goods bean = new Goods();
		bean.id = json.optString("id");
		bean.name = json.optString("name");
		bean.logourl = json.optString("logourl");
		bean.oprice = json.optString("oprice");
		bean.price = json.optString("price");
		bean.url = json.optString("url");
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
}
