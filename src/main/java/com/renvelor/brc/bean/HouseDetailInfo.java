/*
 * Holds one property listing read from JSON by parse. parse assigns fields directly rather than
 * through setters, and it maps response keys onto fields with other names, such as "housePrice" to
 * price and "houseMeter" to meter. parse fills only part of the fields; the rest stay null, or 0
 * for the ints, unless a setter sets them. Picture URLs from the "picData" list become a String
 * array.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseDetailInfo implements Serializable {
	private static final long serialVersionUID = 15963L;
	private String id;					//ID
	private String demandTitle;						//标题
	private String updateDate;					//更新时间字符串
	private String createDate;                  //创建日期
	private String houseDesc;          //备注
	private String meter;                //平米
	private String houseUnits;                  //几房几卫
	private String checkState;                //审核状态
	private String unitPrice;			//每平米价格
	private String houseOrientation;	//朝向
	private String state;       //租售
	private String orgName; //中介公司名称
	private String paymentModeStr;     //付款方式字符串
	private String houseSummary;
	private String customerName;              //联系人姓名
	private String logoUrl; //头像URL
	/**
	 * parse fills neither gisX nor gisY, so both stay null after parsing.
	 */
	private Double gisX;   
	private Double  gisY;
	private String order;                    //订单
	private String paymentMode;              //付款方式
	private String demandType;              //需求类型
	private String projectName;              //楼盘名
	private String customerPhone;
	private String price;               //房价
	private String priceRegion;                 //价格区间字符串
	private String projectYear;                      //建筑年代
	private String decorate;                       //装修程度
	private String floor;                      //所在楼层
	private String brokerageName;           //中介联系人姓名
	private String brokeragePhone;                   //中介联系人电话
	/**
	 * The int fields default to 0; parse fills neither orgId nor sort.
	 */
	private int orgId;                    //中介公司id
	private int sort;                      //排序
	private String[] pictureSet;

	private String createBy;                    //创建人
	private String updateBy;                    //最后更新人
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getMeter() {
		return meter;
	}
	public void setMeter(String meter) {
		this.meter = meter;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getDecorate() {
		return decorate;
	}
	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}
	/**
	 * The title accessors read and write demandTitle, under a different name from the field.
	 */
	public String getHouseTitle() {
		return demandTitle;
	}
	public void setHouseTitle(String houseTitle) {
		this.demandTitle = houseTitle;
	}
	public String getBrokerageName() {
		return brokerageName;
	}
	public void setBrokerageName(String brokerageName) {
		this.brokerageName = brokerageName;
	}
	public String getBrokeragePhone() {
		return brokeragePhone;
	}
	public void setBrokeragePhone(String brokeragePhone) {
		this.brokeragePhone = brokeragePhone;
	}
	public String getprojectName() {
		return projectName;
	}
	public void setprojectName(String projectName) {
		this.projectName = projectName;
	}
	public String getPrice() {
		return price;
	}
		public void setPrice(String price) {
		this.price = price;
	}
	public String getDemandType() {
		return demandType;
	}
	public void setDemandType(String demandType) {
		this.demandType = demandType;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getprojectYear(){
		return projectYear;
	}
	public String[] getPictureSet(){
	     return pictureSet;
	}
	public String gethouseOrientation(){
		return houseOrientation;
	}
	public String gethouseUnits(){
		return houseUnits;
	}
	public String gethouseSummary(){
		return houseSummary;
	}                  
	public String gethouseDesc(){
		return houseDesc;
	}            
	public String getpriceRegion(){
		return priceRegion;
	}                   
	public Double getgisX(){
		return gisX;
	}     
	public Double getgisY(){
		return gisY;
	}
	public String getpaymentMode(){
		return paymentMode;
	}
	public String getPaymentModeStr(){
		return paymentModeStr;
	}
	/**
	 * Returns null only for null input. Fields parse does not read, such as unitPrice, logoUrl,
	 * demandType, projectName and houseDesc, stay null.
	 */
	public static HouseDetailInfo parse(JSONObject object) {
		if(object == null) {
			return null;
		} else {
			HouseDetailInfo realty = null;
			try {
				realty = new HouseDetailInfo();
				realty.id = object.optString("id");
				realty.demandTitle = object.optString("demandTitle");
				realty.paymentMode = object.optString("paymentMode");
				realty.paymentModeStr = object.optString("paymentModeStr");
				realty.price = object.optString("housePrice");
				// The dates come from the string-form keys ending in "Str", so they are stored as
				// the text that was sent.
				realty.createDate = object.optString("createDateStr");
				realty.updateDate = object.optString("updateDateStr");
				realty.houseUnits = object.optString("houseUnits");
				realty.meter = object.optString("houseMeter");
				realty.floor = object.optString("houseFloor");
				realty.decorate = object.optString("houseDecorate");
				realty.houseOrientation = object.optString("houseOrientation");
				realty.projectYear = object.optString("houseProjectYear");
				realty.houseSummary = object.optString("houseSummary");
				realty.brokerageName = object.optString("brokerageName");
				realty.brokeragePhone = object.optString("brokeragePhone");
				// pictureSet stays null when "picData" is missing or empty; otherwise it has one
				// slot per array element.
				JSONArray list = object.optJSONArray("picData");
				if (list != null) {
					int num = list.length();
					if (num > 0) {
						realty.pictureSet = new String[num];

						for (int i = 0; i < num; i++) {
							// optJSONObject returns null for an element that is not an object, and
							// the next line then throws NullPointerException. The catch ends
							// parsing, so the remaining slots stay null. Example: three elements
							// whose second is a number give [url0, null, null].
							JSONObject json = list.optJSONObject(i);
							realty.pictureSet[i] = json.optString("url");
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return realty;
		}
	}
}
