/*
 * Reads the status, data and msg fields of a server reply without ever throwing. Unparseable JSON
 * yields status -1, data "[]" and msg "", so callers can always compare and parse the results.
 */
package com.belsalin.community.net;

import org.json.JSONObject;

/**
 * 社区服务器回复格式:
 * 成功 {"status":100,"data":[...]}  (data 为数组或对象, 部分接口另带顶层字段, 如 buttonMsg/buttonStatus)
 * 失败 {"status":-1,"msg":"..."}
 */
public class ResponsePraseUtil {

	public static final String KEY_STATUS = "status";
	public static final String KEY_DATA = "data";
	public static final String KEY_MSG = "msg";

	public static int getStatusFromJson(String json) {
		try {
			// A reply with no status field also gives -1, the same as a failure reply.
			return new JSONObject(json).optInt(KEY_STATUS, -1);
		} catch (Exception e) {
			return -1;
		}
	}

	/** data 的 JSON 文本, 没有时为 "[]" */
	public static String getDataFromJson(String json) {
		try {
			Object data = new JSONObject(json).opt(KEY_DATA);
			// JSONObject.NULL covers an explicit "data":null, which opt returns instead of Java
			// null.
			if (data == null || data == JSONObject.NULL) {
				return "[]";
			}
			return data.toString();
		} catch (Exception e) {
			return "[]";
		}
	}

	public static String getMessageFromJson(String json) {
		try {
			return new JSONObject(json).optString(KEY_MSG, "");
		} catch (Exception e) {
			return "";
		}
	}
}
