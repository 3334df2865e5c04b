/*
 * Builds a tree of regions from JSON. parse reads "id" and "name" from an object, then calls
 * itself on each element of the "children" array, so the tree is as deep as the JSON nesting. A
 * null object gives null. Every parsed node gets a non-null children list, which is empty when the
 * array is absent or empty.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityInfo implements Serializable {

	private static final long serialVersionUID = 211455550L;
	
	private String cityId;
	private String cityName;
	private String parent;
	private String print;
	private ArrayList<CityInfo> childrenList;

	public static CityInfo parse(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		CityInfo city = null;
		try {
			city = new CityInfo();
			city.cityId = jsonObject.optString("id");
			city.cityName = jsonObject.optString("name");
			
			JSONArray ja = jsonObject.optJSONArray("children");
			city.childrenList = new ArrayList<CityInfo>();
			if(ja == null || ja.length() == 0){
				
			}else {
			for (int i = 0; i < ja.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and parse returns
				// null for that, so the child list can hold null entries.
				city.childrenList.add(parse(ja.optJSONObject(i)));
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return city;
		
	}
	

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String id) {
		this.cityId = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public ArrayList<CityInfo> getChildrenList() {
		return childrenList;
	}

}
