/*
 * Holds a project id and name read from a JSON object by parse, which returns null when given
 * null.
 */
package com.renvelor.brc.adapter;

import java.io.Serializable;

import org.json.JSONObject;

public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 2114559550L;

	private String projectId;
	private String name;
	
	public static ProjectInfo parse(JSONObject json) {
		ProjectInfo info = null;

		if (json == null) {
			return info;
		}

		try {

			info = new ProjectInfo();
			// optString yields an empty string for a missing key, so absent keys leave empty
			// fields rather than throwing.
			info.projectId = json.optString("projectid");
			info.name = json.optString("name");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return info;
	}

	public String getProjectId() {
		return projectId;
	}
	public void setProject(String id) {
		this.projectId= id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name= name;
	}

}
