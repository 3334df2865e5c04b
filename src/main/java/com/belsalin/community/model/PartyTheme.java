/*
 * Bean for an activity theme with an int id and a name; PartyThemePreference caches lists of these
 * keyed by id.
 */
package com.belsalin.community.model;
/**
 * 活动主题
 */
public class PartyTheme {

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
