/*
 * Reads and writes string and boolean values in the private SharedPreferences file named by NAME;
 * every instance opens that same file, and each write is committed before the setter returns.
 */
package com.renvelor.brc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 会话数据，保存在 SharedPreferences "Token" 中
 */
public class SpUtil {

	public static final String NAME = "Token";

	private SharedPreferences sp;

	public SpUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存时返回 ""
	 */
	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getDFBoolValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 整数按字符串保存，可用 getStringValue 读取
	 */
	public void setValue(String key, int value) {
		// Stored as text, so 5 becomes "5" and SharedPreferences.getInt on this key would not find
		// an int.
		setValue(key, String.valueOf(value));
	}
}
