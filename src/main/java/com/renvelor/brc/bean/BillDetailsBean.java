/*
 * Describes one bill month: a list of Bill entries, the month string dt and a billCheck flag. All
 * of it is Serializable, so the whole object can be passed or stored in serialized form.
 * Bill.makeJSONObject turns one entry back into JSON, using the field names as keys.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单详情
 */
public class BillDetailsBean implements Serializable{
	private static final long serialVersionUID = -5195981499702256459L;
	public static class Bill implements Serializable{
		private static final long serialVersionUID = 6377612228607410976L;
		public String _hash;//hash值
		public String accountId;//账目ID
		public String accountName;//账目名称
		public String accrualDate;//账目月份时间
		public String arrearId;//账号ID与费用类型ID的组合缩写
		public String createDate;
		public String fee;
		public String num;//有效收据ID
		public String paidupFee;//账目费用
		public String penalty;//滞纳金
		public String phoneMasterName;//账目类型
		public String userName;//账目责任人
		public String userid;//账目责任人电话
		public boolean billDetailsCheck = true;//账号详情是否可复选
  
		/**
		 * obj must not be null. A null field leaves its key out, because org.json's put drops null
		 * values, and billDetailsCheck is not written. Any JSONException is printed and null is
		 * returned.
		 */
		public static JSONObject makeJSONObject(Bill obj) {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject();
				jobj.put("phoneMasterName", obj.phoneMasterName);
				jobj.put("accrualDate", obj.accrualDate);
				jobj.put("accountName", obj.accountName);
				jobj.put("paidupFee", obj.paidupFee);
				jobj.put("penalty", obj.penalty);
				jobj.put("_hash", obj._hash);
				jobj.put("fee", obj.fee);
				jobj.put("num", obj.num);
				jobj.put("userName", obj.userName);
				jobj.put("arrearId", obj.arrearId);
				jobj.put("userid", obj.userid);
				jobj.put("accountId", obj.accountId);
				jobj.put("createDate", obj.createDate);
			} catch (JSONException e) {
				e.printStackTrace();
				jobj = null;
			}
			return jobj;
		}
	}
	/**
	 * bills stays null until assigned.
	 */
	public BillDetailsBean(){
		billCheck = true;
	}
	public ArrayList<Bill> bills;//账目信息集合
	public String dt;//账单月份时间
	public boolean billCheck;//是否可复选
}
