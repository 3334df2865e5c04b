/*
 * Wraps a single arrear ID string behind a getter and setter.
 */
package com.renvelor.brc.bean;

public class ArrearId {
	private String arrearId;

	public String getArrearId() {
		return arrearId;
	}

	public void setArrearId(String arrearId) {
		this.arrearId = arrearId;
	}

}
