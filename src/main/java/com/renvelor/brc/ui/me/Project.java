/*
 * Holds a project's id, name and type read from a JSON object whose short keys "mi", "mn" and "tp"
 * map to id, name and type, with getTp and setTp for the type.
 */
package com.renvelor.brc.ui.me;

import org.json.JSONObject;

class Project {
	private String projectId;
	private String projectName;
	private String projectType;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTp() {
		return projectType;
	}

	public void setTp(String projectType) {
		this.projectType = projectType;
	}


	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Returns null for null input; a missing key becomes an empty string through optString.
	 */
	public static Project parse(JSONObject jo) {
		if (jo == null)
			return null;
		Project pi = new Project();
		pi.setProjectName(jo.optString("mn"));
		pi.setTp(jo.optString("tp"));
		pi.setProjectId(jo.optString("mi"));
		return pi;

	}
}
