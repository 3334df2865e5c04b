/*
 * Serializable holder pairing an integer ID with a name, each filled through its own setter.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

/**
 * 模型支持的操作
 */
public class Operation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID;
	private String name;

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
