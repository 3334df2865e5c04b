/*
 * Models one comment read from JSON, together with a list for its replies. parse fills the scalar
 * fields and gives childList a new empty list; nothing here reads or adds replies, so callers fill
 * childList through getChildList or setChildList. Flags such as isCustomer, isJudgement and
 * hasChildren are kept as the strings the JSON carries.
 */
package com.renvelor.brc.bean;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论
 */
public class Comment {
	private int id;
	private String user;
	private String comment;
	private String time;
	private String star;
	private String isCustomer;
	private String parentId;
	private String isJudgement;
	private String hasChildren;
	private String contactId;
	private String replyUser;
	private ArrayList<Comment> childList; //子集
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}

	
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getReplyUser() {
		return replyUser;
	}
	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}
	/**
	 * Returns null for null input. Several fields use other key names: id comes from
	 * "userCommentId" (0 when missing or not numeric, per optInt), user from "contactName", time
	 * from "createTime" and replyUser from "replyContactName"; the rest read keys named like the
	 * fields.
	 */
	public static Comment parse(JSONObject bin) {
		if(bin == null) {
			return null;
		}
		Comment c = new Comment();
		c.setId(bin.optInt("userCommentId"));
		c.setComment(bin.optString("commentContent"));
		c.setUser(bin.optString("contactName"));
		c.setTime(bin.optString("createTime"));
		c.setStar(bin.optString("star"));
		c.setIsCustomer(bin.optString("isCustomer"));
		c.setParentId(bin.optString("parentId"));
		c.setIsJudgement(bin.optString("isJudgement"));
		c.setHasChildren(bin.optString("hasChildren"));
		c.setContactId(bin.optString("contactId"));
		c.setReplyUser(bin.optString("replyContactName"));

		// A parsed Comment therefore never has a null childList, even when hasChildren says it has
		// replies.
		c.childList = new ArrayList<Comment>();
		return c;
	}
	public String getIsCustomer() {
		return isCustomer;
	}
	public void setIsCustomer(String isCustomer) {
		this.isCustomer = isCustomer;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getIsJudgement() {
		return isJudgement;
	}
	public void setIsJudgement(String isJudgement) {
		this.isJudgement = isJudgement;
	}
	public String getHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(String hasChildren) {
		this.hasChildren = hasChildren;
	}
	/**
	 * Leaves out contactId, replyUser and childList, so replies do not appear in the output.
	 */
	@Override
	public String toString() {
		return "Comment [id=" + id + ", user=" + user + ", comment=" + comment
				+ ", time=" + time + ", star=" + star + ", isCustomer="
				+ isCustomer + ", hasChildren=" + hasChildren + ", parentId="
				+ parentId + ", isJudgement=" + isJudgement + "]";
	}
	public ArrayList<Comment> getChildList() {
		return childList;
	}
	public void setChildList(ArrayList<Comment> childList) {
		this.childList = childList;
	}
	

}
