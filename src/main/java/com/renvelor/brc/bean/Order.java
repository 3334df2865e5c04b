/*
 * Purchase record holding business code, buyer name, mobile number and time as strings, read
 * through getters.
 */
package com.renvelor.brc.bean;


/**
 * 购买记录
 */
public class Order {

	private String bizCode;
	private String buyName;
	private String mobileNo;
	private String time;

	public String getBizCode() {
		return bizCode;
	}

	public String getBuyName() {
		return buyName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getTime() {
		return time;
	}
}
