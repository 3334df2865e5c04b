/*
 * Holds one payment record (缴款单) for a list view. parse reads the header fields from JSON and
 * starts detailRows as an empty list for callers to fill with PaymentDetailRow entries. The record
 * starts collapsed through state. Strings missing from the JSON become empty strings.
 */
package com.renvelor.brc.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentRow {

	private String paymentId;// 缴款单编号
	private String payModeName;// 缴款单支付类型名称
	private String receiptType;// 票据类型
	private int paiedId;// 缴款单编号（数值）
	private String operateDate;// 缴款时间
	private String totalFee;// 实收金额
	private ArrayList<PaymentDetailRow> detailRows;
	private boolean state;// 缴费记录的状态，默认为false，true表示不折叠

	public static PaymentRow parse(JSONObject json) {
		PaymentRow oRow = null;
		if (json == null)
			return null;
		oRow = new PaymentRow();
		oRow.paymentId = json.optString("paymentId");
		oRow.payModeName = json.optString("payModeName");
		// The receipt type is read from the receiptTypeName key, not receiptType.
		oRow.receiptType = json.optString("receiptTypeName");
		// Reads the same paymentId key again as a number: "1024" gives paiedId 1024, and a
		// non-numeric or missing id gives 0.
		oRow.paiedId = json.optInt("paymentId");
		oRow.operateDate = json.optString("operateDate");
		oRow.totalFee = json.optString("totalFee"); // 实收金额
		// A fresh list, so getDetailRows returns a non-null list right after parse and rows can be
		// added to it directly.
		oRow.detailRows = new ArrayList<PaymentDetailRow>();
		oRow.state = false;
		return oRow;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPayModeName() {
		return payModeName;
	}

	public void setPayModeName(String payModeName) {
		this.payModeName = payModeName;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(String receiptType) {
		this.receiptType = receiptType;
	}

	public int getPaiedId() {
		return paiedId;
	}

	public void setPaiedId(int paiedId) {
		this.paiedId = paiedId;
	}

	public ArrayList<PaymentDetailRow> getDetailRows() {
		return detailRows;
	}

	public void setDetailRows(ArrayList<PaymentDetailRow> detailRows) {
		this.detailRows = detailRows;
	}

}
