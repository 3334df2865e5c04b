/*
 * Represents one charge line inside a payment record. parse fills it from a server JSON object,
 * and callers read it back through getters. parse copies ten string keys with optString, so absent
 * keys become empty strings; it returns null only for a null object. timeZone can only be filled
 * by parse, since it has a getter but no setter.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;

public class PaymentDetailRow {
	
	private String accountName;//费用名称
	private String accrualDate;//生成费用时间
	private String receivable;//应收费用金额
	private String receiptTypeTextView;//票据类型
	private String timeZone;
	private String arrearId;//费用Id
	private String parentAccountId;//父科目编号
	private String createDate;//创建时间
	private String penalty;//违约金
	private String paidupFee;//费用
	
	/**
	 * Each field reads the JSON key of the same name, e.g. {"penalty":"5.00"} sets penalty to
	 * "5.00". Amounts stay as text, so callers must convert them before doing arithmetic.
	 */
	public static PaymentDetailRow parse(JSONObject json){
		PaymentDetailRow oRow = null;
		if(json == null)
			return null;
		oRow = new PaymentDetailRow();
		oRow.accountName = json.optString("accountName");
		oRow.accrualDate = json.optString("accrualDate");
		oRow.receivable = json.optString("receivable");
		oRow.receiptTypeTextView = json.optString("receiptTypeTextView");
		oRow.arrearId = json.optString("arrearId");
		oRow.parentAccountId = json.optString("parentAccountId");
		oRow.createDate = json.optString("createDate");
		oRow.penalty = json.optString("penalty");
		oRow.paidupFee = json.optString("paidupFee");
		oRow.timeZone = json.optString("timeZone");
		return oRow;
	}
	
	public String getAccountName() {
		return accountName;
	}
	public String getTimeZone(){
		return timeZone;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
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
	public String getReceiptTypeTextView() {
		return receiptTypeTextView;
	}
	public void setReceiptTypeTextView(String receiptTypeTextView) {
		this.receiptTypeTextView = receiptTypeTextView;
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
}
