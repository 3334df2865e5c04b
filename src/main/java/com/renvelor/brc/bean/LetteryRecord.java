/*
 * Holds one record of four strings (creation time, activity name, award name and status), filled
 * from JSON by parse or through the setters.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LetteryRecord implements Serializable
{

	private static final long serialVersionUID = 16338564943711l;
	/**
	 * All four fields start null until a setter or parse fills them.
	 */
	private String createTime = null;
	private String activityName = null;
	private String awardName = null;
	private String status = null;
	

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setActivityName(String activityName)
	{
		this.activityName = activityName;
	}
	public String getActivityName()
	{
		return activityName;
	}
	public void setAwardName(String awardName)
	{
		this.awardName = awardName;
	}
	public String getAwardName()
	{
		return awardName;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
	public String getStatus()
	{
		return status;
	}
	/**
	 * Returns null only for null input. There is no try block, and a missing key gives an empty
	 * string from optString, so every field is non-null after parse.
	 */
	public static LetteryRecord parse(JSONObject object) {
		if(object == null) {
			return null;
		} else {
			LetteryRecord record = new LetteryRecord();
			record.setCreateTime(object.optString("createTime"));
			record.setActivityName(object.optString("activityName"));
			record.setAwardName(object.optString("awardName"));
			record.setStatus(object.optString("status"));
			
			return record;
		}
	}
}
