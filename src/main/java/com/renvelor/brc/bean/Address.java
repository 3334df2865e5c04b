/*
 * Plain record of one customer address with public fields that are set and read directly; it has
 * no parsing or behavior of its own.
 */
package com.renvelor.brc.bean;

/**
 * 客户地址
 */
public class Address {
	public int ID;
	public int iClientID;
	public String sName;
	public String sProvince;
	public String sCity;
	public String sRegion;
	public String sAddress;
	public String sTelPhone;
	public String sMobilePhone;
	public String sEmail;
	public String sPostCode;
	public boolean bIsDefault;
	public boolean bIsDeleted;
	public String dInsertTime;
	public String dEditTime;
}
