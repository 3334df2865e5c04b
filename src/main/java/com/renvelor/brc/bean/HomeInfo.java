/*
 * Holds one home-menu entry read from JSON, with an optional single level of child entries. parse
 * reads a flat record into id, module, name, image, enable flag and position. parseWithSubs reads
 * id, parent id, name, image, link, types and module from other keys, builds children from a "sub"
 * array, and passes image and link through castUrl. CphomeInfo builds a new object, a new child
 * list and new child objects carrying the same values. Both parsers return null only for null
 * input.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String fid; 
	private String name;
	private String img;
	private String token;
	private String url;
	private String types;
	private String module;
	private String enable;
	private ArrayList<HomeInfo> subs;
	private String pos;
	/**
	 * Starts false and changes only through setDisplayUpdateStatus; none of the factories set or
	 * copy it.
	 */
	private boolean isDisplayUpdate = false;
	
	public static HomeInfo parse(JSONObject object) {
		if(object == null) {
			return null;
		} else {
			HomeInfo hi = null;
			try {
				// A missing key comes back from optString as an empty string, not null. Every
				// field parse reads is therefore non-null afterwards, while fid, url, types, token
				// and subs stay null.
				hi = new HomeInfo();
				//APP中定义的ID转换
				hi.setId(object.optString("picName"));
				hi.setEnable(object.optString("enable"));
				hi.setName(object.optString("funcName"));
				hi.setImg(object.optString("realName"));
				// Id and module both come from the same "picName" key, so after parse they hold
				// equal strings.
				hi.setModule(object.optString("picName"));
				//加入位置关系字段
				hi.setPosition(object.optString("weizhi"));
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return hi;
		}
	}
	
	
	public String getEnable() {
		return enable;
	}


	public void setEnable(String enable) {
		this.enable = enable;
	}


	/**
	 * 解析带子菜单的数据，字段名称与 parse 不同，图片和链接地址经过转换
	 * @param object
	 * @return
	 */
	public static HomeInfo parseWithSubs(JSONObject object) {
		if(object == null) {
			return null;
		} else {
			HomeInfo hi = null;
			try {
				hi = new HomeInfo();
				hi.setId(object.optString("id"));
				hi.setFid(object.optString("fid"));
				hi.setName(object.optString("name"));
				hi.setImg(castUrl(object.optString("img")));
				hi.setUrl(castUrl(object.optString("url")));
				hi.setTypes(object.optString("types"));
				hi.setModule(object.optString("module"));
				
				// Only one level is read: a child's own "sub" array is ignored, and children get
				// no enable flag or position.
				if(object.optJSONArray("sub") != null) {
					JSONArray jsonArr = object.optJSONArray("sub");
					ArrayList<HomeInfo> subs = new ArrayList<HomeInfo>();
					for(int k = 0 ; k< jsonArr.length();k++) {
						HomeInfo hi1 = new HomeInfo();
						// getJSONObject throws if element k is not an object, and the catch then
						// returns the parent without subs because setSubs is never reached.
						// Example: a three-element array whose second element is a number gives a
						// parent whose getSubs() is null.
						hi1.setId(jsonArr.getJSONObject(k).optString("id"));
						hi1.setFid(jsonArr.getJSONObject(k).optString("fid"));
						hi1.setName(jsonArr.getJSONObject(k).optString("name"));
						hi1.setImg(castUrl(jsonArr.getJSONObject(k).optString("img")));
						hi1.setUrl(castUrl(jsonArr.getJSONObject(k).optString("url")));
						hi1.setTypes(jsonArr.getJSONObject(k).optString("types"));
						hi1.setModule(jsonArr.getJSONObject(k).optString("module"));
						subs.add(hi1);
					}
					hi.setSubs(subs);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return hi;
		}
	}
	
	/**
	 * Throws NullPointerException for a null argument. Token and the display-update flag are not
	 * copied, so the copy has token null and the flag false.
	 */
	public static HomeInfo CphomeInfo(HomeInfo hInfo){
		HomeInfo hi = new HomeInfo();

		hi.setId(hInfo.getId());
		hi.setFid(hInfo.getFid());
		hi.setName(hInfo.getName());
		hi.setImg(hInfo.getImg());
		hi.setUrl(hInfo.getUrl());
		hi.setTypes(hInfo.getTypes());
		hi.setModule(hInfo.getModule());
		hi.setEnable(hInfo.getEnable());
		hi.setPosition(hInfo.getPosition());
		// children menu
		ArrayList<HomeInfo> s = hInfo.getSubs();
		if (s != null) {
			ArrayList<HomeInfo> subs = new ArrayList<HomeInfo>();
			for (int k = 0; k < s.size(); k++) {
				// A child gets the same seven fields parseWithSubs fills; its enable flag,
				// position, token and own subs are not carried over.
				HomeInfo hi1 = new HomeInfo();
				hi1.setId(s.get(k).getId());
				hi1.setFid(s.get(k).getFid());
				hi1.setName(s.get(k).getName());
				hi1.setImg(s.get(k).getImg());
				hi1.setUrl(s.get(k).getUrl());
				hi1.setTypes(s.get(k).getTypes());
				hi1.setModule(s.get(k).getModule());
				subs.add(hi1);
			}
			hi.setSubs(subs);
		}

		return hi;
	}

	public ArrayList<HomeInfo> getSubs() {
		return subs;
	}

	public void setSubs(ArrayList<HomeInfo> subs) {
		this.subs = subs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	
	public boolean getDisplayUpdateStatus() {
		return isDisplayUpdate;
	}
	
	public void setDisplayUpdateStatus(boolean isUpdate) {
		isDisplayUpdate = isUpdate;
	}

	public String getPosition() {
		return pos;
	}

	public void setPosition(String position) {
		this.pos = position;
	}
	
	/**
	 * Acts only on a URL that starts with one fixed host prefix; then every occurrence of that
	 * host followed by "/f" is replaced with a second host and path. Null, other URLs and a match
	 * without "/f" come back unchanged.
	 */
	private static String castUrl(String oldUrl) {
		if(oldUrl != null && oldUrl.startsWith("http://app.portal.example:8080")) {
			return oldUrl.replace("http://app.portal.example:8080/f", "http://pm.portal.example:8098/xt");
		} else {
			return oldUrl;
		}
	}
	
}
