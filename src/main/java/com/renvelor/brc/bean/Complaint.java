/*
 * Complaint or praise record built from JSON by parse, exposed only through getters.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 投诉/表扬记录(物业诉求)
 */
public class Complaint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String content;
	private String project;
	private String time;
	private String status;
	private String replyContent;

	/**
	 * Key mapping: requirementId to id, projectName to project, createTime to time, and
	 * lastComment to replyContent. type, content and status keep their names. Missing keys give
	 * empty strings.
	 */
	public static Complaint parse(JSONObject json) {
		Complaint bean = new Complaint();
		bean.id = json.optString("requirementId");
		bean.type = json.optString("type");
		bean.content = json.optString("content");
		bean.project = json.optString("projectName");
		bean.time = json.optString("createTime");
		bean.status = json.optString("status");
		bean.replyContent = json.optString("lastComment");
		return bean;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getProject() {
		return project;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getReplyContent() {
		return replyContent;
	}
}
