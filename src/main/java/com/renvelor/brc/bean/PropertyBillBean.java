/*
 * Models a property-fee bill grouped by ownership period. The outer bean holds shareDate and its
 * list of Bill charges, and makeJSONObject turns each Bill back into JSON. Both levels carry a
 * checkbox flag that starts checked.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费单封装类
 */
public class PropertyBillBean implements Serializable {

	private static final long serialVersionUID = -3950601922519524743L;

	/**
	 * 费用类
	 */
	public static class Bill implements Serializable {
		private static final long serialVersionUID = 514011374195539968L;
		public String resourceId;//资源Id
		public String accountName;//科目名称
		public String price;//金额
		public String accountId;//科目编号	
		public String accrualDate;//生成时间	
		public String shareDate;//归属时间	
		public String arrearId;//费用编号	
		public String paidupPenalty;//已缴违约金	
		public String penalty;//违约金	
		public String paidupFee;//已缴费用	
		public String receviceDate;//缴款日期	
		public String createDate;//创建日期

		public String fee;//费用
		public boolean billDetailsCheck;// 判断单选框状态

		public Bill() {
			this.billDetailsCheck = true;
		}

		/**
		 * Copies the thirteen data fields under keys matching their names; the checkbox flag is
		 * not sent. A null field leaves its key out under org.json put. A JSONException makes the
		 * method return null.
		 */
		public static JSONObject makeJSONObject(Bill bill) {
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("fee", bill.fee);
				json.put("resourceId", bill.resourceId);
				json.put("accountName", bill.accountName);
				json.put("price", bill.price);
				json.put("accountId", bill.accountId);
				json.put("accrualDate", bill.accrualDate);
				json.put("shareDate", bill.shareDate);
				json.put("arrearId", bill.arrearId);
				json.put("paidupPenalty", bill.paidupPenalty);
				json.put("penalty", bill.penalty);
				json.put("paidupFee", bill.paidupFee);
				json.put("receviceDate", bill.receviceDate);
				json.put("createDate", bill.createDate);
			} catch (JSONException e) {
				json = null;
				e.printStackTrace();
			}
			return json;
		}
	}

	// 费用
	public ArrayList<Bill> arrearList;
	public String shareDate;// 归属时间
	public boolean billCheck;// 判断单选框状态

	public PropertyBillBean() {
		this.billCheck = true;
	}
}
