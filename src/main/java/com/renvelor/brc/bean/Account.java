/*
 * Holds one second-level account entry parsed from JSON, with its third-level entries nested as
 * child Account objects of the same shape. parse builds the whole tree recursively and marks every
 * node it builds as checked; toggle and setChecked then change that flag one node at a time.
 * Amounts and dates stay as the strings the JSON gives.
 */
package com.renvelor.brc.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级账目Bean
 */
public class Account {
	private String totalFee;
	private String accountName;
	private String accountId;
	private String accrualDate;
	private String receivable;
	private String arrearId;
	private String parentAccountId;
	private String createDate;
	private String penalty;
	private String paidupFee;
	private ArrayList<Account> arrearList;//三级账目列表
	/**
	 * Starts false for an Account made with new; only parse sets it to true.
	 */
	private boolean isChecked;
	/**
	 * Returns null for null input; a missing key does not throw, since each field is read with
	 * optString. Two fields use other key names: accrualDate comes from "shareDate" and receivable
	 * from "receivableFee".
	 */
	public static Account parse(JSONObject jobj) {
		if(jobj == null) {
			return null;
		}
		Account bill = new Account();
		bill.accountId = jobj.optString("accountId");
		bill.accountName = jobj.optString("accountName");
		bill.accrualDate = jobj.optString("shareDate");
		bill.arrearId = jobj.optString("arrearId");
		bill.createDate = jobj.optString("createDate");
		bill.paidupFee = jobj.optString("paidupFee");
		bill.parentAccountId = jobj.optString("parentAccountId");
		bill.penalty = jobj.optString("penalty");
		bill.receivable = jobj.optString("receivableFee");
		bill.totalFee = jobj.optString("totalFee");
		JSONArray jarr = jobj.optJSONArray("arrearList");
		// Created even when the JSON has no "arrearList", so a parsed Account has an empty list
		// rather than null.
		bill.arrearList = new ArrayList<Account>();
		if(jarr != null && jarr.length() != 0) {
			for(int i = 0; i < jarr.length(); ++i) {
				// Each child goes through parse again, so nesting of any depth is built; an
				// element that is not a JSON object parses to null, and that null is still added.
				bill.arrearList.add(parse(jarr.optJSONObject(i)));
			}
		}
		bill.isChecked = true;
		return bill;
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

	public ArrayList<Account> getArrearList() {
		return arrearList;
	}

	public void setArrearList(ArrayList<Account> arrearList) {
		this.arrearList = arrearList;
	}
	
	public void setChecked(boolean bo){
		this.isChecked = bo;
	}
	
	/**
	 * Flips this node only; children in arrearList keep their own state.
	 */
	public void toggle(){
		this.isChecked = !isChecked;
	}
	
	public boolean getChecked(){
		return isChecked;
	}
	
}
