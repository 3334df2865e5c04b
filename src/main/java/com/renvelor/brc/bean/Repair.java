/*
 * Serializable repair record created from one JSON object by parse, with every field read-only
 * afterwards.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;
import java.io.Serializable;

/**
 * 报修记录
 */
public class Repair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String project;
	private String content;
	private String time;
	private String status;
	/**
	 * Judged flag kept as the raw string the response carries; parse does not turn it into a
	 * boolean.
	 */
	private String isJudged;
	private int starNum;

	/**
	 * Each key is optional: absent strings become empty and an absent starNum becomes 0, so a
	 * record without a rating reads as zero stars.
	 */
	public static Repair parse(JSONObject json) {
		Repair bean = new Repair();
		bean.id = json.optString("id");
		bean.project = json.optString("project");
		bean.content = json.optString("content");
		bean.time = json.optString("time");
		bean.status = json.optString("status");
		bean.isJudged = json.optString("isJudged");
		bean.starNum = json.optInt("starNum");
		return bean;
	}

	public String getId() {
		return id;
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

	public String getIsJudged() {
		return isJudged;
	}

	public int getStarNum() {
		return starNum;
	}
}
