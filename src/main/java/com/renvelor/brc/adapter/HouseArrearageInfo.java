/*
 * Holds one arrearage entry for a house, parsed from a JSON object by the static parse method.
 * parse copies string fields by key, and missing keys become empty strings through optString. Only
 * some fields have getters, and setProject is the only setter.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;

import org.json.JSONObject;

/***
 * 欠费信息:租赁缴费，物业管理费，燃气费快捷缴费列表列表
 * 
 */
public class HouseArrearageInfo implements Serializable {

    private static final long serialVersionUID = 211455955930L;

    /**
     * Returns null only for null input. Otherwise it returns a populated instance, or a partly
     * filled one if an exception cuts the reads short.
     */
    public static HouseArrearageInfo parse(JSONObject jsonObject) {
	if (jsonObject == null)
	    return null;
	HouseArrearageInfo mHouseArrearageInfo = null;
	try {
	    mHouseArrearageInfo = new HouseArrearageInfo();

	    mHouseArrearageInfo.customerName = jsonObject.optString("customerName");
	    mHouseArrearageInfo.relationType = jsonObject.optString("relationType");
	    mHouseArrearageInfo.relationTypeTextView = jsonObject.optString("relationTypeTextView");
	    mHouseArrearageInfo.projectId = jsonObject.optString("projectId");
	    mHouseArrearageInfo.fldguid = jsonObject.optString("fldguid");
	    mHouseArrearageInfo.resourceTypeId = jsonObject.optString("resourceTypeId");
	    mHouseArrearageInfo.fullId = jsonObject.optString("fullId");
	    mHouseArrearageInfo.parentId = jsonObject.optString("parentId");
	    // Both "projectId" and "projectid" are accepted. The lowercase key wins when present, and
	    // the earlier value is the fallback, so neither spelling overwrites the other with an
	    // empty string.
	    mHouseArrearageInfo.projectId = jsonObject.optString("projectid", mHouseArrearageInfo.projectId);
	    mHouseArrearageInfo.resourceId = jsonObject.optString("resourceId");
	    mHouseArrearageInfo.totalFee = jsonObject.optString("totalFee");
	    mHouseArrearageInfo.customerId = jsonObject.optString("customerId");
	    mHouseArrearageInfo.projectName = jsonObject.optString("projectName");
	    mHouseArrearageInfo.resourceName = jsonObject.optString("resourceName");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return mHouseArrearageInfo;

    }

    /**
     * 客户名字
     */
    private String customerName;
    /**
     * 关系类型
     */
    private String relationType;
    /**
     * 关系类型显示
     */
    private String relationTypeTextView;
    /**
     * 项目id
     */
    private String projectId;
    /**
     * 楼栋id
     */
    private String fldguid;
    /**
     * 房号资源类型id
     */
    private String resourceTypeId;

    private String parentId;

    /**
     * 房号全名称
     */
    private String fullId;

    /**
     * 资源id
     */
    private String resourceId;
    /**
     * 欠费总金额
     */
    private String totalFee;

    /**
     * 项目名称
     */
    private String projectName;

    /**
     * 资源名称
     */
    private String resourceName;

    private String customerId;

    public String getProjectId() {
	return projectId;
    }

    /**
     * Sets the same projectId field that parse fills from either key spelling.
     */
    public void setProject(String projectId) {
	this.projectId = projectId;
    }

    public String gettotalFee() {
	return totalFee;
    }

    public String getresourceId() {
	return resourceId;
    }

    public String getcustomerId() {

	return customerId;
    }

    public String getprojectName() {
	return projectName;

    }

    public String getresourceName() {
	return resourceName;

    }

}
