/*
 * Mutable search hit with id, name and parent name; the three-argument constructor is the only way
 * to set the parent name.
 */
package com.renvelor.brc.ui.boundhouse.bean;

/**
 * 搜索结果的一行(小区或房间)
 */
public class SearchBean {

	private String id;
	private String name;
	private String parentName;

	public SearchBean() {
	}

	public SearchBean(String id, String name, String parentName) {
		this.id = id;
		this.name = name;
		this.parentName = parentName;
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
}
