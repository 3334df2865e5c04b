/*
 * Bean for one report reason, pairing an int id with its display name through plain getters and
 * setters.
 */
package com.belsalin.community.model;
/**
 * 举报原因
 */
public class ReportType {

	private int id;
	private String typename;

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
}
