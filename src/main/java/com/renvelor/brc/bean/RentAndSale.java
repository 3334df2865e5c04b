/*
 * Describes one property listing for sale or rent, as sent by the server. parse reads scalars with
 * optString, optInt and optDouble, so missing keys give empty strings, 0 or NaN. It also flattens
 * the pictureSet array into an array of picture URLs. Several fields have getters but no setters,
 * so parse is the only way to fill them.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地产租售信息
 */
public class RentAndSale implements Serializable {

	/**
	 * Fixed serialization id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 15963L;

	private int id;
	private int sort;
	private String[] pictureSet;
	private String demandTitle;
	private String logoUrl;
	private String projectName;
	private String projectYear;
	private String houseOrientation;
	private String houseUnits;
	private String houseSummary;
	private String houseDesc;
	/**
	 * Area and price are boxed Doubles filled from optDouble, so an absent or non-numeric key
	 * yields NaN rather than null.
	 */
	private Double meter;
	private Double price;
	private String floor;
	private String decorate;

	private String priceRegion;// 就是"11,22"表示
	private int paymentMode;// paymentMode 1为全款
	// demandType 0-新楼盘信息，1-二手房待出售，
	// 2-二手房待出租，3-待出租写字楼，4-待出租商铺，5-首页推荐楼盘，6-新楼盘搜索结果
	private int demandType;

	private String brokerageName;
	private String brokeragePhone;
	private int orgId;
	private String orgName;
	private String customerName;
	private String customerPhone;
	/**
	 * Map coordinates from gisX and gisY; like meter, they are NaN when absent.
	 */
	private Double gisX;
	private Double gisY;
	private String state;
	private String checkState;
	private String createDate;
	private String createBy;
	private String updateDate;
	private String updateBy;
	/**
	 * Not read by parse; only setUnitPrice fills it.
	 */
	private String unitPrice;// 均价

	// 下面是get方法
	public int getId() {
		return this.id;

	}

	public void setId(int id) {

		this.id = id;
	}

	public Double getMeter() {
		return this.meter;
	}

	public void setMeter(Double meter) {
		this.meter = meter;
	}

	public String getFloor() {
		return this.floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getDecorate() {
		return this.decorate;
	}

	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}

	/**
	 * The accessor is named houseTitle but reads and writes demandTitle, which parse fills from
	 * the demandTitle key.
	 */
	public String getHouseTitle() {
		return this.demandTitle;
	}

	public void setHouseTitle(String houseTitle) {
		this.demandTitle = houseTitle;
	}

	public String getBrokerageName() {
		return this.brokerageName;

	}

	public void setBrokerageName(String brokerageName) {
		this.brokerageName = brokerageName;

	}

	public String getBrokeragePhone() {
		return this.brokeragePhone;
	}

	public void setBrokeragePhone(String brokeragePhone) {
		this.brokeragePhone = brokeragePhone;
	}

	public String getprojectName() {

		return this.projectName;
	}

	public void setprojectName(String projectName) {
		this.projectName = projectName;
	}

	public Double getPrice() {
		return this.price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getDemandType() {
		return this.demandType;
	}

	public void setDemandType(int typeId) {
		this.demandType = typeId;
	}

	/** 返回创建时间的日期部分（空格之前） */
	public String getCreateDate() {
		// Keeps the part before the first space: "A B" gives "A", and a value without a space
		// comes back whole. createDate must be set before this is called, since indexOf runs on it
		// directly.
		int end = this.createDate.indexOf(' ');
		if (end < 0)
			return this.createDate;
		return this.createDate.substring(
				0,
				end);
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLogoUrl() {
		return this.logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getUnitPrice() {
		return this.unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getprojectYear() {

		return this.projectYear;
	}

	public String[] getPictureSet() {

		return this.pictureSet;
	}

	public String gethouseOrientation() {
		return this.houseOrientation;

	}

	public String gethouseUnits() {

		return this.houseUnits;

	}

	public String gethouseSummary() {
		return this.houseSummary;
	}

	public String gethouseDesc() {

		return this.houseDesc;
	}

	public String getpriceRegion() {
		return this.priceRegion;
	}

	public Double getgisX() {
		return this.gisX;
	}

	public Double getgisY() {
		return this.gisY;
	}

	public int getpaymentMode() {
		return this.paymentMode;
	}

	public static RentAndSale parse(JSONObject json) {
		RentAndSale rentAndSale = null;
		if (json == null)
			return null;
		// Any exception is printed and the partly filled listing is still returned.
		try{
		rentAndSale = new RentAndSale();
		rentAndSale.id = json.optInt("id");
		rentAndSale.sort = json.optInt("sort");

		JSONArray pictures = json.optJSONArray("pictureSet");
		int length = 0;
		// Assigning length inside the test sizes the array from the same count. A null or empty
		// array leaves pictureSet null.
		if (pictures == null || (length = pictures.length()) < 1) {
			rentAndSale.pictureSet = null;
		} else {
			rentAndSale.pictureSet = new String[length];
			JSONObject picture;
			for (int i = 0; i < length; i++) {
				picture = pictures.optJSONObject(i);
				// Each entry is an object whose pictureUrl becomes one element; a missing
				// pictureUrl gives an empty string at that index.
				rentAndSale.pictureSet[i] = picture.optString("pictureUrl");
			}
		}

		rentAndSale.demandTitle = json.optString("demandTitle");

		// The logo comes from the houseHeadPic key, not logoUrl.
		rentAndSale.logoUrl = json.optString("houseHeadPic");
		rentAndSale.projectName = json.optString("projectName");

		rentAndSale.projectYear = json.optString("projectYear");

		rentAndSale.houseOrientation = json.optString("houseOrientation");
		rentAndSale.houseUnits = json.optString("houseUnits");

		rentAndSale.houseSummary = json.optString("houseSummary");

		rentAndSale.houseDesc = json.optString("houseDesc");

		rentAndSale.meter = json.optDouble("meter");
		rentAndSale.price = json.optDouble("price");

		rentAndSale.floor = json.optString("floor");
		rentAndSale.decorate = json.optString("decorate");

		rentAndSale.priceRegion = json.optString("priceRegion");
		rentAndSale.paymentMode = json.optInt("paymentMode");
		rentAndSale.demandType = json.optInt("demandType");

		rentAndSale.orgId = json.optInt("orgId");
		rentAndSale.orgName = json.optString("orgName");
		rentAndSale.brokerageName = json.optString("brokerageName");
		rentAndSale.brokeragePhone = json.optString("brokeragePhone");
		rentAndSale.customerName = json.optString("customerName");
		rentAndSale.customerPhone = json.optString("customerPhone");

		rentAndSale.gisX = json.optDouble("gisX");
		rentAndSale.gisY = json.optDouble("gisY");

		rentAndSale.state = json.optString("state");
		rentAndSale.checkState = json.optString("checkState");

		// Stored whole; getCreateDate trims it to the part before the first space when read.
		rentAndSale.createDate = json.optString("createDate");
		rentAndSale.createBy = json.optString("createBy");
		rentAndSale.updateDate = json.optString("updateDate");
		rentAndSale.updateBy = json.optString("updateBy");
		} catch(Exception e){
			e.printStackTrace();
		}
		return rentAndSale;
	}
}
