/*
 * Property consultant record. parse reads name, photo and mobile number, then turns each entry of
 * the items array into a map with the keys itemName and itemValue.
 */
package com.renvelor.brc.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 置业顾问：姓名、照片、电话，以及若干条"项目名-内容"(itemName/itemValue)
 */
public class Counselor {

	private String name;
	private String photo;
	private String mobileNo;
	/**
	 * Initialised here so getArrayString never returns null. It returns this same list, not a
	 * copy.
	 */
	private ArrayList<Map<String, String>> arrayString = new ArrayList<Map<String, String>>();

	public static Counselor parse(JSONObject json) {
		Counselor bean = new Counselor();
		bean.name = json.optString("name");
		bean.photo = json.optString("photo");
		bean.mobileNo = json.optString("mobileNo");
		JSONArray items = json.optJSONArray("items");
		// The null check lets a missing items array give an empty list. Two entries give two maps
		// in array order.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemName", item.optString("itemName"));
			map.put("itemValue", item.optString("itemValue"));
			bean.arrayString.add(map);
		}
		return bean;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public ArrayList<Map<String, String>> getArrayString() {
		return arrayString;
	}
}
