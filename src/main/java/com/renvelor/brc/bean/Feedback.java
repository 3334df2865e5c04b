/*
 * Feedback record built by parse. projectName fills project and createTime fills time, and content
 * and status keep their names.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;

/**
 * 意见反馈记录
 */
public class Feedback {

	private String project;
	private String content;
	private String time;
	private String status;

	/**
	 * Missing keys come back as empty strings from optString.
	 */
	public static Feedback parse(JSONObject json) {
		Feedback bean = new Feedback();
		bean.project = json.optString("projectName");
		bean.content = json.optString("content");
		bean.time = json.optString("createTime");
		bean.status = json.optString("status");
		return bean;
	}

	public String getProject() {
		return project;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}
}
