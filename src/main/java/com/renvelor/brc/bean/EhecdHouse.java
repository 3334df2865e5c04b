/*
 * Plain record linking a contact and customer to a project and resource, all as public strings.
 */
package com.renvelor.brc.bean;

public class EhecdHouse {
	public String contactId;
	public String customerName;
	public String defRes;
	public String nichen;
	public String projectId;
	public String projectName;
	public String resourceId;
	public String resourceName;
	public String resourceTypeId;
}
