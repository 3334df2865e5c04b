/*
 * Represents a node in a tree of house numbers, with an id, a name and child nodes. parse builds
 * the tree by calling itself on every element of the "children" array.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 房号 */
public class HouseNumInfo implements Serializable {

    private static final long serialVersionUID = 2114555550L;

    public static HouseNumInfo parse(JSONObject jsonObject) {
	if (jsonObject == null)
	    return null;
	HouseNumInfo projectInfo = null;
	try {
	    projectInfo = new HouseNumInfo();

	    projectInfo.Id = jsonObject.optString("id");
	    projectInfo.name = jsonObject.optString("name");

	    JSONArray arr = jsonObject.optJSONArray("children");
	    // The list is created before the array is checked, so a node without children has an empty
	    // list instead of null.
	    projectInfo.childrenList = new ArrayList<HouseNumInfo>();
	    if (arr != null && arr.length() != 0) {
		for (int i = 0; i < arr.length(); i++) {
		    // optJSONObject returns null for an element that is not an object, and parse(null)
		    // returns null, so such an element is stored as a null child.
		    JSONObject object2 = arr.optJSONObject(i);
		    projectInfo.childrenList.add(HouseNumInfo.parse(object2));

		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return projectInfo;

    }

    private String Id;

    public String getId() {
	return Id;
    }

    public void setId(String id) {
	Id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String cityName) {
	this.name = cityName;
    }

    private String name;

    private ArrayList<HouseNumInfo> childrenList;

    public ArrayList<HouseNumInfo> getChildrenList() {
	return childrenList;
    }

}
