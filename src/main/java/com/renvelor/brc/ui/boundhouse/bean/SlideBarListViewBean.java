/*
 * Row model for an indexed list; the four-argument constructor sets every field, while the
 * no-argument one keeps type 1 and leaves id and name to setters and spell unset.
 */
package com.renvelor.brc.ui.boundhouse.bean;

/**
 * 带字母索引的城市/小区列表的一行：type 0 为字母标题行，1 为城市或小区
 */
public class SlideBarListViewBean {

	private String id;
	private String name;
	private String spell;
	// perList 的条目都是城市/小区行，回复不带 type 时也是
	private int type = 1;

	public SlideBarListViewBean() {
	}

	public SlideBarListViewBean(String id, String name, String spell, int type) {
		this.id = id;
		this.name = name;
		this.spell = spell;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
