// Stand-in for okhttp-utils' HttpHeaders: named header values.
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

	public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		headersMap.put(key, value);
	}
}
