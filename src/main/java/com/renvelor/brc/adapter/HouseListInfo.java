/*
 * Holds one housing listing parsed from JSON by the static parse method. Several JSON keys differ
 * from the field names: "houseMeter" fills meter, "housePrice" fills price and "houseDecorate"
 * fills decorate. Getters and setters expose the values to the listing adapter.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 运营 房源
 * 
 */
public class HouseListInfo implements Serializable {

	private static final long serialVersionUID = 15985563L;

	/**
	 * optString turns a missing key into an empty string, so fields are never null after a
	 * successful parse. The result is null only for null input.
	 */
	public static HouseListInfo parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		HouseListInfo mHouseListInfo = null;
		try {
			mHouseListInfo = new HouseListInfo();

			mHouseListInfo.id = jsonObject.optString("id");
			mHouseListInfo.demandTitle = jsonObject.optString("demandTitle");
			mHouseListInfo.houseHeadPic = jsonObject.optString("houseHeadPic");
			mHouseListInfo.meter = jsonObject.optString("houseMeter");
			mHouseListInfo.price = jsonObject.optString("housePrice");
			mHouseListInfo.decorate = jsonObject.optString("houseDecorate");
			mHouseListInfo.paymentMode = jsonObject.optString("paymentMode");
			mHouseListInfo.targetType = jsonObject.optString("targetType");
			mHouseListInfo.paymentModeStr = jsonObject.optString("paymentModeStr");
			mHouseListInfo.targetTypeStr = jsonObject.optString("targetTypeStr");
			mHouseListInfo.houseUnits = jsonObject.optString("houseUnits");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mHouseListInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 标题 */
	private String demandTitle;
	/** 面积 */
	private String meter;
	/** 房源图片 */
	private String houseHeadPic;
	/** 租赁方式 */
	private String paymentMode;
	/** 列表中标签显示 【-1:求租 1：新房 2：二手房 3：出租】 */
	private String targetType;
	/** 租金 */
	private String price;
	/** 装修程度id */
	private String decorate;
	/** id */
	private String id;
	/** 描述 */
	private String targetTypeStr;

	private String paymentModeStr;

	private String houseUnits;

	public String getMeter() {
		return meter;
	}

	public void setMeter(String meter) {
		this.meter = meter;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getDecorate() {
		return decorate;
	}

	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}

	/**
	 * The title getter and setter use the houseTitle name but read and write demandTitle.
	 */
	public String getHouseTitle() {
		return demandTitle;
	}

	public void setHouseTitle(String houseTitle) {
		this.demandTitle = houseTitle;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHouseHeadPic() {
		return houseHeadPic;
	}

	public void setHouseHeadPic(String logoUrl) {
		this.houseHeadPic = logoUrl;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public String getTargetTypeStr() {
		return targetTypeStr;
	}

	public String getPaymentModeStr() {
		return paymentModeStr;
	}

	public String getHouseUnits() {
		return houseUnits;
	}

}
