/*
 * One handling step of a repair request, built by parse from staffName, dealText and dealDate.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;

/**
 * 报修的员工处理过程记录
 */
public class NewRepairTrackRecord {

	private String staffName;
	private String content;
	private String time;

	/**
	 * dealText maps to content and dealDate to time. Missing keys give empty strings.
	 */
	public static NewRepairTrackRecord parse(JSONObject json) {
		NewRepairTrackRecord bean = new NewRepairTrackRecord();
		bean.staffName = json.optString("staffName");
		bean.content = json.optString("dealText");
		bean.time = json.optString("dealDate");
		return bean;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
