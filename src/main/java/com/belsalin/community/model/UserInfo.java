/*
 * Mutable bean for the logged-in user: uid, name, phone, project name, head picture, and int
 * project and region codes. Utils.getAvosUserId() reads uid and uname from a shared instance to
 * build the chat account id. Both must therefore be set before that call, or the id will contain
 * the text "null".
 */
package com.belsalin.community.model;
/**
 * 当前登录用户(由 BrcApplication.setUserInfo 填写)
 */
public class UserInfo {

	private String uid;
	private String uname;
	private String telephone;
	private String projectname;
	private String headPic;
	private int project;
	private int region;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getProject() {
		return project;
	}

	public void setProject(int project) {
		this.project = project;
	}

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}
}
