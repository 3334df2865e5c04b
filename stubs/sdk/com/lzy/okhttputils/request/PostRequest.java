// Stand-in for okhttp-utils' PostRequest: a JSON body when postJson was called, else a form of the params.
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

	private String json;

	public PostRequest(String url) {
		super(url);
	}

	public PostRequest postJson(String json) {
		this.json = json;
		return this;
	}

	@Override
	protected Request.Builder builder() {
		RequestBody body;
		if (json != null) {
			body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		} else {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet())
				form.add(e.getKey(), e.getValue());
			body = form.build();
		}
		return new Request.Builder().url(url).post(body);
	}
}
