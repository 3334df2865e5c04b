/*
 * Serializable payment record with time, comment and amount strings, built from JSON by parse.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 票据
 */
public class Handbag implements Serializable{
	private static final long serialVersionUID = 1940138564943711L;
	private String paytime;
	private String paycomment;
	private String paymoney;
	public String getPaytime() {
		return paytime;
	}
	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}
	
	public void setPaycomment(String paycomment) {
		this.paycomment = paycomment;
	}
	public String getPaycomment(){
		return paycomment;
	}
	
	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}
	public String getPaymoney() {
		return paymoney;
	}
	
	/**
	 * Returns null for null input; otherwise it reads "paytime", "paycomment" and "paymoney" with
	 * optString, so a missing key does not throw and a numeric amount is kept in string form.
	 */
	public static Handbag parse(JSONObject bin) {
		if(bin == null) {
			return null;
		}
		Handbag c = new Handbag();
		c.setPaytime(bin.optString("paytime"));
		c.setPaycomment(bin.optString("paycomment"));
		c.setPaymoney(bin.optString("paymoney"));
		return c;
	}
	
	
}
