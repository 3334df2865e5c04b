/*
 * Plain holder for a lottery prize's string id, name and sequence value, filled through setters by
 * the caller.
 */
package com.renvelor.brc.bean;


/**
 * 抽奖奖项
 */
public class PrizeItem {

	private String id;
	private String name;
	private String seq;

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

	public void setSeq(String seq) {
		this.seq = seq;
	}
}
