/*
 * Holds one fee record read from JSON, together with a checked flag a caller can set or flip and
 * an optional list of nested records of the same type. parse copies the record's keys into fields
 * and sets the flag. Setters change fields afterwards, and toggle inverts the flag. Fee amounts
 * and dates are kept as the strings sent.
 */
package com.renvelor.brc.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class Maccount {

	
	/**
	 * Defaults to false for a record made with new rather than through parse.
	 */
	private boolean isChecked;
	private String resourceId;
	private String accountName;
	private String accountId;
	private String accrualDate;
	private String receivable;
	private String arrearId;
	private String parentAccountId;
	private String createDate;
	private String penalty;
	private String paidupFee  ;
	private String totalFee ;
	/**
	 * parse fills neither arrearList nor receivable; both stay null until their setters are
	 * called.
	 */
	private ArrayList<Maccount> arrearList;
	


	/**
	 * 解析一条欠费记录，解析后默认为选中状态
	 * 
	 * @param object
	 * @return
	 */
	public static Maccount parse(JSONObject object) {
		
		if (object == null) {
			return null;
		} else {
			Maccount account = new Maccount();
			// There is no try block, and a missing key yields an empty string from optString, so
			// every field parse reads is non-null afterwards.
			account.resourceId = object.optString("resourceId");
			account.accountId = object.optString("accountId");
			account.accountName = object.optString("accountName");
			account.accrualDate = object.optString("accrualDate");
			
			account.arrearId = object.optString("arrearId");
			account.createDate = object.optString("createDate");
			// The total is read from the JSON key "fee", not "totalFee".
			account.totalFee = object.optString("fee");
			account.paidupFee = object.optString("paidupFee");
			account.parentAccountId = object.optString("parentAccountId");
			account.penalty = object.optString("penalty");
			account.isChecked = true;
			return account;
		}
	}

	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAccrualDate() {
		return accrualDate;
	}
	public void setAccrualDate(String accrualDate) {
		this.accrualDate = accrualDate;
	}
	public String getReceivable() {
		return receivable;
	}
	public void setReceivable(String receivable) {
		this.receivable = receivable;
	}
	public String getArrearId() {
		return arrearId;
	}
	public void setArrearId(String arrearId) {
		this.arrearId = arrearId;
	}
	public String getParentAccountId() {
		return parentAccountId;
	}
	public void setParentAccountId(String parentAccountId) {
		this.parentAccountId = parentAccountId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getPenalty() {
		return penalty;
	}
	public void setPenalty(String penalty) {
		this.penalty = penalty;
	}
	public String getPaidupFee() {
		return paidupFee;
	}
	public void setPaidupFee(String paidupFee) {
		this.paidupFee = paidupFee;
	}

	public ArrayList<Maccount> getArrearList() {
		return arrearList;
	}

	public void setArrearList(ArrayList<Maccount> arrearList) {
		this.arrearList = arrearList;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * A freshly parsed record starts true, so one call makes it false and a second call restores
	 * true.
	 */
	public void toggle() {
		this.isChecked = !isChecked;
	}
	
	public boolean getChecked(){
		return this.isChecked;
	}


}
