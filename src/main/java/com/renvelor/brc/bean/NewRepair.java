/*
 * Holds one reported issue (报事) for display. The static parse method builds it from a server JSON
 * object, and callers then read it through getters. parse copies each string with optString, so a
 * missing key becomes an empty string rather than null. It also flattens the nested imgs.Rows
 * array into picUrls. parse does not fill starNum, isJudged or commonts, and starNum keeps the
 * constructor's 0 until setStarNum runs.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报事bean类
 * 
 */
public class NewRepair implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -6352344162786138586L;
	/** 描述 */
	private String content;
	/** 区域 */
	private String project;
	/** id */
	private String id;
	/** 时间 */
	private String time;
	/** 报事标题 */
	private String title;
	/** 来源 */
	private String resource;
	/** 报事星级 */
	private int starNum;
	private String status;
	private String dstatus;//报事状态
	private String dealText;//报事处理完成时服务人员回复的问题
	private String finishStatus;//报事完成状态 null:待服务人员接单，1:已接单，2:服务人员回复问题，3：服务中（客户确认服务中），4：客户延期确认服务中,5:关闭是
	private String isFee;//是否收费 0不收费 1收费
	private String isJudged;//是否已评价：0：未评价 1：已评价
	private String payTotal;//总费用
	private List<CommentInfo> commonts;
	/**
	 * Image addresses from imgs.Rows in server order; null when imgs or its Rows array is missing
	 * or empty.
	 */
	private String[] picUrls;

	public String getIsFee() {
		return isFee;
	}

	public void setIsFee(String isFee) {
		this.isFee = isFee;
	}

	public String getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(String payTotal) {
		this.payTotal = payTotal;
	}

	public List<CommentInfo> getCommentInfo() {
		return commonts;
	}

	public String[] getPicUrls() {
		return this.picUrls;
	}

	public NewRepair() {
		this.starNum = 0;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProject() {
		return this.project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResource() {
		return this.resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public int getStarNum() {
		return this.starNum;
	}

	/**
	 * Takes the star rating as text. "4" gives 4, while null, "" or "4.5" fail Integer.parseInt;
	 * the rating then falls back to 0 and the stack trace is printed instead of an exception
	 * escaping.
	 */
	public void setStarNum(String starNum) {
		try {
			this.starNum = Integer.parseInt(starNum);
		} catch (NumberFormatException e) {
			this.starNum = 0;
			e.printStackTrace();
		}
	}

	public static NewRepair parse(JSONObject json) {
		NewRepair repair = null;
		if (json == null)
			return null;
		repair = new NewRepair();
		repair.setContent(json.optString("content"));
		// The server calls the id problemId and the area houseName. The status comes from
		// appStatus, while dstatus keeps its own key.
		repair.setId(json.optString("problemId"));
		repair.setProject(json.optString("houseName"));
		repair.setTime(json.optString("dealDate"));
		repair.setResource(json.optString("resourceName"));
		repair.setTitle(json.optString("title"));
		repair.setStatus(json.optString("appStatus"));
		repair.setDealText(json.optString("dealText"));
		repair.setFinishStatus(json.optString("finishStatus"));
		repair.setDstatus(json.optString("dstatus"));
		repair.setIsFee(json.optString("isFee"));
		repair.setPayTotal(json.optString("payTotal"));
		// optJSONObject yields null when imgs is absent or not an object, and picUrls then stays
		// null.
		JSONObject imgsObj = json.optJSONObject("imgs");
		if(imgsObj != null){
			JSONArray imgJsonArray = imgsObj.optJSONArray("Rows");
			int length = 0;
			// length is assigned inside the condition so the array is sized from the same count,
			// e.g. three Rows entries give a three-element picUrls.
			if(imgJsonArray == null || (length = imgJsonArray.length()) < 1){
				repair.picUrls = null;
			}else{
				repair.picUrls = new String[length];
				JSONObject imgJson;
				for(int i = 0;i < length;i++){
					imgJson = imgJsonArray.optJSONObject(i);
					
					// A Row without picUrl puts an empty string at that index, keeping positions
					// aligned with Rows.
					repair.picUrls[i] = imgJson.optString("picUrl");
				}
			}
		}
		return repair;
	}

	public String getDealText() {
		return dealText;
	}

	public void setDealText(String dealText) {
		this.dealText = dealText;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDstatus() {
		return dstatus;
	}

	public void setDstatus(String dstatus) {
		this.dstatus = dstatus;
	}

	public String getFinishStatus() {
		return finishStatus;
	}

	public void setFinishStatus(String finishStatus) {
		this.finishStatus = finishStatus;
	}

	public String getIsJudged() {
		return isJudged;
	}

	public void setIsJudged(String isJudged) {
		this.isJudged = isJudged;
	}
}
