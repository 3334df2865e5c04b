/*
 * Serializable mutable pair of strings, value and content, each with its own getter and setter; no
 * parsing is done here.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

/**
 * 房屋(value 为房屋 id，content 为名称)
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String content;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
