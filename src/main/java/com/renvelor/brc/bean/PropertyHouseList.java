package com.renvelor.brc.bean;

import java.io.Serializable;

/**
 * Public fields with no parser; callers fill them directly.
 */
public class PropertyHouseList implements Serializable{
	private static final long serialVersionUID = 5220481225251671217L;
	public String projectId; //projectId
	public String projectName; //projectName
	public String customerId; //customerId
	public String fullId; //房屋属性的fullId
	public String relationType; //关系类型
	public String relationTypeTextView; //关系类型描述
	public String resourceId; //资源Id
	public String resourceTypeId; //资源类型
	public String parentId; //父Id
	public String resourceName; //资源名称
	public String fldguid; //fldguid
	public String customerName; //用户名
}
