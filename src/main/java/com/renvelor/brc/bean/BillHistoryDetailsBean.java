/*
 * Holds one month of paid bill history: the HistoryBill list, the month string dt and a billCheck
 * flag that starts true.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BillHistoryDetailsBean implements Serializable{
	private static final long serialVersionUID = 370152556868655121L;
	/**
	 * Inner and not static, so each instance needs an enclosing BillHistoryDetailsBean to be
	 * created, and serializing one also serializes that enclosing object.
	 */
	public class HistoryBill implements Serializable{
		private static final long serialVersionUID = -4725483303415119650L;
		public String _hash;
		public String accountName;
		public String accrualDate;
		public String accrualFee;
		public String createDate;
		public String num;
		public String paidupFee;
		public String payType;
		public String penalty;
		public String receiptNo;
		public String receiptType;
		public boolean billDetailsCheck = true;
	}
	
	public ArrayList<HistoryBill> bills;
	public String dt;
	public boolean billCheck = true;
}
