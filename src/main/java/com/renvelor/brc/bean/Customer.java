/*
 * Holds one customer entry read from JSON by parse: content, time, contact, mobile, token, reply
 * flag and row number. The numeric fields are ints read with optInt, and the rest are strings read
 * with optString. It is Serializable with a fixed serialVersionUID.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 客户信息
 */
public class Customer implements Serializable{
	private static final long serialVersionUID = 2111160358425710L;
	private String content;
	private String createTime;
	private int myRownum;
	private int contactId;
	private String token;
	private String name;
	private int messageId;
	private String mobile;
	private int isReply;
	private String representativename;
	/**
	 * Returns null only for null input. Each int field is 0 when its key is missing or not
	 * numeric, as optInt returns that default, while a numeric string such as "12" is read as 12.
	 */
	public static Customer parse(JSONObject bin) {
		if(bin == null) {
			return null;
		}
		Customer c = null;
		// c is assigned before any setter runs, so if an exception is caught the partly filled
		// Customer is still returned rather than null.
		try {
			c = new Customer();
			c.setContactId(bin.optInt("contactId"));
			c.setContent(bin.optString("content"));
			c.setCreateTime(bin.optString("createTime"));
			c.setMessageId(bin.optInt("messageId"));
			c.setMobile(bin.optString("mobile"));
			c.setMyRownum(bin.optInt("myRownum"));
			c.setName(bin.optString("name"));
			c.setToken(bin.optString("token"));
			c.setIsReply(bin.optInt("isReply"));
			// The JSON key is "representativeName" with a capital N, unlike the field and accessor
			// names.
			c.setRepresentativename(bin.optString("representativeName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getMyRownum() {
		return myRownum;
	}
	public void setMyRownum(int myRownum) {
		this.myRownum = myRownum;
	}
	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getIsReply() {
		return isReply;
	}
	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}
	public String getRepresentativename() {
		return representativename;
	}
	public void setRepresentativename(String representativename) {
		this.representativename = representativename;
	}
}
