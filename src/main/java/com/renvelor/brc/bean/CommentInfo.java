/*
 * Serializable comment record holding the author name, date and text, read by parse from JSON keys
 * of the same names; parse returns null for null input.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommentInfo implements Serializable {

	public String userName;
	public String createDate;
	public String content;
	private ArrayList<CommentInfo> childList; //子集
	public String getContent(){
		return content;
	}
	public String getUserName(){
		return userName;
	}
	public String getCreateDate(){
		return createDate;
	}
	public void setContent(String cont){
		this.content = cont;
	}
	public void setUserName(String name){
		this.userName = name;
	}
	public void setCreateDate(String date){
		this.createDate = date;
	}
	public ArrayList<CommentInfo> getChildList() {
		return null;
	}
	
	/**
	 * Each key is read with optString, so a missing key does not throw.
	 */
	public static CommentInfo parse(JSONObject bin) {
		if(bin == null) {
			return null;
		}
		CommentInfo c = new CommentInfo();
		c.content = bin.optString("content");
		c.userName = bin.optString("userName");
		c.createDate = bin.optString("createDate");

		return c;
	}
	
}
