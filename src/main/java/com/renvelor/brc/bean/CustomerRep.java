/*
 * Customer representative built by parse, with id, name, photo, intro, mobile number, email and
 * QQ.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 客户代表
 */
public class CustomerRep implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	private String intro;
	private String mobileNo;
	private String email;
	private String qq;

	/**
	 * Every field comes from the JSON key of the same name. A missing key gives an empty string,
	 * not null.
	 */
	public static CustomerRep parse(JSONObject json) {
		CustomerRep bean = new CustomerRep();
		bean.id = json.optString("id");
		bean.name = json.optString("name");
		bean.photo = json.optString("photo");
		bean.intro = json.optString("intro");
		bean.mobileNo = json.optString("mobileNo");
		bean.email = json.optString("email");
		bean.qq = json.optString("qq");
		return bean;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getIntro() {
		return intro;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}
}
