/*
 * Serializable paging state holding the current page and the total count, each set through its own
 * setter.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page;
	private int total;

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
