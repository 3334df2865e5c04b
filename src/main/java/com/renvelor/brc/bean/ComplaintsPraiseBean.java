/*
 * Holds one service task record with its reporter, customer, project, status and review fields, as
 * read from JSON. parse is the only builder here: it returns null for null input and otherwise
 * copies each of the twenty keys into the field of the same name. Every field is a String, so
 * numeric IDs and status codes arrive as text and must be converted by the reader.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ComplaintsPraiseBean implements Serializable {
	private static final long serialVersionUID = -132775631285092066L;
	public String requirementId;// 任务ID
	public String type;// 问题类型
	public String typeName;// 问题类型名称
	public String contactName;// 报事人
	public String finishTime;// 报事时间
	public String customerId;// 客户ID
	public String customerName;// 客户
	public String mobileNo;// 客户手机号码
	public String status;// 任务状态
	public String statusName;// 状态名称
	public String content;// 任务内容
	public String projectId;// 项目ID
	public String projectName;// 项目名称
	public String createTime;// 创建时间
	public String taskId;// 服务工单ID
	public String isJudged;// 评价状态
	public String contactId;// 报事人ID
	public String dataType;// 状态类型(1:工单数据类型，表作用于工单详情；2:维修网点配置数据类型，表作用于维修网点评价)
	public String lastComment;// 评价详情
	public String resourceName;// 设备名字
	/**
	 * Uses optString for every key, so a missing key does not throw, and a number such as 2 in
	 * "status" is stored as "2".
	 */
	public static ComplaintsPraiseBean parse(JSONObject bin) {
		if (bin == null) {
			return null;
		}
		ComplaintsPraiseBean c = new ComplaintsPraiseBean();
		c.requirementId = bin.optString("requirementId");
		c.type = bin.optString("type");
		c.typeName = bin.optString("typeName");
		c.contactName = bin.optString("contactName");
		c.finishTime = bin.optString("finishTime");
		c.customerId = bin.optString("customerId");
		c.customerName = bin.optString("customerName");
		c.mobileNo = bin.optString("mobileNo");
		c.status = bin.optString("status");
		c.statusName = bin.optString("statusName");
		c.content = bin.optString("content");
		c.projectId = bin.optString("projectId");
		c.projectName = bin.optString("projectName");
		c.createTime = bin.optString("createTime");
		c.taskId = bin.optString("taskId");
		c.isJudged = bin.optString("isJudged");
		c.contactId = bin.optString("contactId");
		c.dataType = bin.optString("dataType");
		c.lastComment = bin.optString("lastComment");
		c.resourceName = bin.optString("resourceName");

		return c;
	}
}
