/*
 * Bean for a photo tag: an int id, a name and a colour string, all stored as given.
 */
package com.belsalin.community.model;
/**
 * 随手拍标签, color 为不带 # 的 RRGGBB
 */
public class PhotoTag {

	private int id;
	private String typename;
	/**
	 * Not validated here; a caller turning it into a colour must prepend the hash itself.
	 */
	private String color;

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
