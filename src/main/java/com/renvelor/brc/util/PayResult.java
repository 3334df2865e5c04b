/*
 * Parses a semicolon-separated payment result string into its status and result values; other
 * fields such as memo are skipped, and an empty input leaves both values null.
 */
package com.renvelor.brc.util;

import android.text.TextUtils;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		// Skips the key plus the two characters "={", so "resultStatus={9000}" becomes "9000}",
		// and the closing brace is then dropped to give "9000".
		String value = content.substring(key.length() + 2);
		return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
