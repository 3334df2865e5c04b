/*
 * Plain bean for one user's client id, head image, nickname and name. Each value is stored and
 * returned unchanged, through getters and setters named after the capitalised field spelling, such
 * as getIClientID and getSNickName.
 */
package com.belsalin.community.model;
/**
 * 用户中心的头像和昵称 (getUserHeadAndStepS.json 的 rows), iClientID 即 uid
 */
public class BrcUserInfo {

	private String iClientID;
	private String sHeadImg;
	private String sNickName;
	private String sName;
	private int ID;

	public String getIClientID() {
		return iClientID;
	}

	public void setIClientID(String iClientID) {
		this.iClientID = iClientID;
	}

	public String getSHeadImg() {
		return sHeadImg;
	}

	public void setSHeadImg(String sHeadImg) {
		this.sHeadImg = sHeadImg;
	}

	public String getSNickName() {
		return sNickName;
	}

	public void setSNickName(String sNickName) {
		this.sNickName = sNickName;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
}
