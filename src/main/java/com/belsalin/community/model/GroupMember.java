/*
 * Mutable bean for one member of a group: id, uid, name, phone, group name, picture, a role code
 * and a public view reference. Setters store values unchecked.
 */
package com.belsalin.community.model;
/**
 * 圈子成员 (teamuserlist), role 1 成员 2 管理员; slideView 为列表里的滑动行
 */
public class GroupMember {

	private String id;
	private String uid;
	private String uname;
	private String telephone;
	private String groupname;
	private String mempic;
	/**
	 * Defaults to 0 until set, which is neither of the documented values 1 and 2.
	 */
	private int role;

	/**
	 * The only field without a getter/setter pair; it keeps a view object next to the member data
	 * so the two travel together.
	 */
	public com.belsalin.community.view.SlideView slideView;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getMempic() {
		return mempic;
	}

	public void setMempic(String mempic) {
		this.mempic = mempic;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
