// Stand-in for okhttp-utils' GetRequest: params go into the query string.
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request.Builder builder() {
		HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			u.addQueryParameter(e.getKey(), e.getValue());
		return new Request.Builder().url(u.build()).get();
	}
}
