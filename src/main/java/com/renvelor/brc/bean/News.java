/*
 * News or content item. className carries the business type. parse fills every field from the full
 * item JSON, while parseNotice fills only the four fields a notice carries. newsReadState never
 * comes from JSON and is set by callers.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 资讯/内容条目；className 为业务类型(Article、Seller、Complaint、Repire...)
 */
public class News implements Serializable {

	/**
	 * Fixed version so saved instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String className;
	private String title;
	private String url;
	private String pic;
	private String text;
	private String status;
	private String type;
	private String isTop;
	/**
	 * Filled from the JSON key updateTime, although the field and its getter are spelled
	 * uptateTime.
	 */
	private String uptateTime;
	private String newstype;
	private String modelid;
	private String sort;
	/**
	 * Defaults to false and is changed only through setNewsReadState.
	 */
	private boolean newsReadState;

	/**
	 * Every string field is set, so a missing key becomes an empty string rather than null.
	 * newsReadState stays false.
	 */
	public static News parse(JSONObject json) {
		News bean = new News();
		bean.id = json.optString("id");
		bean.className = json.optString("className");
		bean.title = json.optString("title");
		bean.url = json.optString("url");
		bean.pic = json.optString("pic");
		bean.text = json.optString("text");
		bean.status = json.optString("status");
		bean.type = json.optString("type");
		bean.isTop = json.optString("isTop");
		bean.uptateTime = json.optString("updateTime");
		bean.newstype = json.optString("newstype");
		bean.modelid = json.optString("modelid");
		bean.sort = json.optString("sort");
		return bean;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getIsTop() {
		return isTop;
	}

	public String getUptateTime() {
		return uptateTime;
	}

	public String getNewstype() {
		return newstype;
	}

	public String getModelid() {
		return modelid;
	}

	public String getSort() {
		return sort;
	}

	public boolean getNewsReadState() {
		return newsReadState;
	}

	public void setNewsReadState(boolean newsReadState) {
		this.newsReadState = newsReadState;
	}

	/**
	 * 首页通知列表的条目只有 id、标题、链接和类型
	 */
	public static News parseNotice(JSONObject json) {
		News bean = new News();
		bean.id = json.optString("id");
		bean.title = json.optString("title");
		bean.url = json.optString("url");
		bean.newstype = json.optString("newstype");
		return bean;
	}
}
