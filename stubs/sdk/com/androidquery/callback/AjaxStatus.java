// Stand-in for android-query's AjaxStatus: the outcome of one request.
package com.androidquery.callback;

public class AjaxStatus {

	public static final int NETWORK_ERROR = -101;
	public static final int TRANSFORM_ERROR = -103;

	private int code;
	private String message;

	AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
