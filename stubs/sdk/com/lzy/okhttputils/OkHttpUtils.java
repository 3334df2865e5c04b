// Stand-in for okhttp-utils' OkHttpUtils: request builders over one okhttp3 client, common headers, cancel by tag.
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static final OkHttpUtils INSTANCE = new OkHttpUtils();

	/**
	 * Every request here uses one default client, while okhttp-utils's OkHttpUtils also lets
	 * timeouts, a cookie store and common params be set for its client.
	 */
	private final OkHttpClient client = new OkHttpClient();
	private final Handler delivery = new Handler(Looper.getMainLooper());
	private final HttpHeaders commonHeaders = new HttpHeaders();

	public static OkHttpUtils getInstance() {
		return INSTANCE;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Handler getDelivery() {
		return delivery;
	}

	/** 之后的每个请求都带上这些头 */
	public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
		commonHeaders.headersMap.putAll(headers.headersMap);
		return this;
	}

	public HttpHeaders getCommonHeaders() {
		return commonHeaders;
	}

	public void cancelTag(Object tag) {
		for (Call call : client.dispatcher().queuedCalls())
			if (tag != null && tag.equals(call.request().tag()))
				call.cancel();
		for (Call call : client.dispatcher().runningCalls())
			if (tag != null && tag.equals(call.request().tag()))
				call.cancel();
	}
}
