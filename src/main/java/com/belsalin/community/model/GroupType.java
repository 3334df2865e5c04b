/*
 * Bean for a group category: an int id, a type name and a description, each stored and returned
 * unchanged through getter/setter pairs.
 */
package com.belsalin.community.model;
/**
 * 圈子类型, id 为服务器的类型 id (存于本地库)
 */
public class GroupType {

	private int id;
	private String typename;
	private String describe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
