/*
 * Describes one model read from a JSON object with short keys. It holds identity and type, an
 * operation to run, the supported operations, a read-only flag, name and description, data items,
 * an execute type, a report query URL and paging data. parse builds the nested Operation, DataItem
 * and PageInfo objects itself from sub-objects and arrays. A nested value missing from the JSON
 * leaves its field null, while a missing scalar falls back to the default of optInt, optString or
 * optBoolean.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model implements Serializable{
	public Model(){
		
	}
	private static final long serialVersionUID = 1L;
	private String ModelID;
	private String ModelType;
	private Operation ExecuteOperation;
	private ArrayList<Operation> SupportOperation;
	private boolean ReadOnly;
	private String ModelName;
	private String ModelDesc;
	private ArrayList<DataItem> DataItemList;
	private int ExecuteType;
	private String ReportQueryUrl;
	/**
	 * The field shares its name with its type PageInfo. Java tells them apart by context, so new
	 * PageInfo() in parse still names the type.
	 */
	private PageInfo PageInfo;

	public String getModelID() {
		return ModelID;
	}

	public void setModelID(String modelID) {
		ModelID = modelID;
	}

	public String getModelType() {
		return ModelType;
	}

	public void setModelType(String modelType) {
		ModelType = modelType;
	}

	public Operation getExecuteOperation() {
		return ExecuteOperation;
	}

	public void setExecuteOperation(Operation executeOperation) {
		ExecuteOperation = executeOperation;
	}

	public ArrayList<Operation> getSupportOperation() {
		return SupportOperation;
	}

	public void setSupportOperation(ArrayList<Operation> supportOperation) {
		SupportOperation = supportOperation;
	}

	public boolean isReadOnly() {
		return ReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		ReadOnly = readOnly;
	}

	public String getModelName() {
		return ModelName;
	}

	public void setModelName(String modelName) {
		ModelName = modelName;
	}

	public String getModelDesc() {
		return ModelDesc;
	}

	public void setModelDesc(String modelDesc) {
		ModelDesc = modelDesc;
	}

	public ArrayList<DataItem> getDataItemList() {
		return DataItemList;
	}

	public void setDataItemList(ArrayList<DataItem> dataItemList) {
		DataItemList = dataItemList;
	}

	public int getExecuteType() {
		return ExecuteType;
	}

	public void setExecuteType(int executeType) {
		ExecuteType = executeType;
	}

	public String getReportQueryUrl() {
		return ReportQueryUrl;
	}

	public void setReportQueryUrl(String reportQueryUrl) {
		ReportQueryUrl = reportQueryUrl;
	}

	public PageInfo getPageInfo() {
		return PageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		PageInfo = pageInfo;
	}
    
	// 解析短键名格式的模型数据：mi/mt/o/so/ro/mn/md/d/et/rqu/pi
	public static Model parse(JSONObject json) {
		 // json is read without a null check, so a null argument throws NullPointerException.
		 Model model = new Model();
		 model.setModelID(json.optString("mi"));
		 model.setModelType(json.optString("mt"));
		 // A missing "et" gives 0, as does a missing operation id "i" below.
		 model.setExecuteType(json.optInt("et",0));
		 model.setReportQueryUrl(json.optString("rqu"));
		 JSONObject opJson = json.optJSONObject("o");
		 if(opJson != null){
			Operation o = new Operation();
			 o.setID(opJson.optInt("i",0));
			 o.setName(opJson.optString("n"));
			 
			 model.setExecuteOperation(o);
		 }
		 JSONArray soJsonArr = json.optJSONArray("so");
		 if(soJsonArr != null){
			 int len = soJsonArr.length();
			 ArrayList<Operation> so = new ArrayList<Operation>();
			 for(int i = 0;i < len;i++){
				opJson = soJsonArr.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array: three entries with one string among them give two operations.
				if(opJson != null){
					Operation o = new Operation();
					 o.setID(opJson.optInt("i",0));
					 o.setName(opJson.optString("n"));
					 so.add(o);
				}
			 }
			 model.setSupportOperation(so);
		 }
		 // optBoolean returns false when "ro" is missing.
		 model.setReadOnly(json.optBoolean("ro"));
		 model.setModelName(json.optString("mn"));
		 model.setModelDesc(json.optString("md"));
		
		 JSONArray dataJsonArr = json.optJSONArray("d");
		 if(dataJsonArr != null){
			 int len = dataJsonArr.length();
			 ArrayList<DataItem> list = new ArrayList<DataItem>();
			 for(int i = 0;i < len;i++){
				 JSONObject itemJson = dataJsonArr.optJSONObject(i);
				 // Entries that are not objects are skipped here too, and each item's numeric keys
				 // default to 0 when missing.
				 if(itemJson != null){
				     DataItem dataItem = new DataItem();
				     dataItem.setType(itemJson.optInt("tp"));
				     dataItem.setTitle(itemJson.optString("tl"));
				     dataItem.setCode(itemJson.optString("cd"));
				     dataItem.setContentType(itemJson.optInt("ct"));
				     dataItem.setRquired(itemJson.optInt("r"));
				     dataItem.setAction(itemJson.optInt("a",0));
				     dataItem.setExtra(itemJson.optString("e"));
				     dataItem.setContent(itemJson.optString("c"));
				     list.add(dataItem);
				 }
			 }
			 model.setDataItemList(list);
		 }
		 JSONObject pageJson = json.optJSONObject("pi");
		 if(pageJson != null){
			 PageInfo pageInfo = new PageInfo();
			 // A missing page number defaults to 1 and a missing total to 0.
			 pageInfo.setPage(pageJson.optInt("p",1));
			 pageInfo.setTotal(pageJson.optInt("total",0));
			 
			 model.setPageInfo(pageInfo);
		 }
		return model;
	}

	/**
	 * Nested Operation, DataItem and PageInfo values are printed through their own toString.
	 */
	@Override
	public String toString() {
		return "Model [ModelID=" + ModelID + ", ModelType=" + ModelType
				+ ", ExecuteOperation=" + ExecuteOperation
				+ ", SupportOperation=" + SupportOperation + ", ReadOnly="
				+ ReadOnly + ", ModelName=" + ModelName + ", ModelDesc="
				+ ModelDesc + ", DataItemList=" + DataItemList
				+ ", ExecuteType=" + ExecuteType + ", ReportQueryUrl="
				+ ReportQueryUrl + ", PageInfo=" + PageInfo + "]";
	}
	 
	 
}
