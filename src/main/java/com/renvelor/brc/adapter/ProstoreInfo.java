/*
 * Holds one payment record read from a JSON object by parse. parse copies nine string fields and
 * returns null for null input, and only paytime and paymoney have getters.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;

import org.json.JSONObject;

public class ProstoreInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 211455955930L;
	private String shddnum;
	private String name;
	private String paytype;
	private String nichen;
	private String balanceid;
	private String projectname;
	private String paytime;
	private String contactid;
	private String paymoney;
	

	public static ProstoreInfo parse(JSONObject json) {
		ProstoreInfo info = null;

		if (json == null) {
			return info;
		}

		try {

			info = new ProstoreInfo();
			// Every key is read with optString, so a missing key becomes an empty string instead
			// of an exception.
			info.shddnum = json.optString("shddnum");
			info.name = json.optString("name");
			info.paytype = json.optString("paytype");
			info.nichen = json.optString("nichen");
			info.balanceid = json.optString("balanceid");
			info.projectname = json.optString("projectname");
			info.paytime = json.optString("paytime");
			info.contactid = json.optString("contactid");
			info.paymoney = json.optString("paymoney");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return info;
	}

	public String getpaytime() {
		return paytime;
	}

	public String getpaymoney() {
		return paymoney;
	}


}
