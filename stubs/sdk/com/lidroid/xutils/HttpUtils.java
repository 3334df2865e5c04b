// Stand-in for xUtils' HttpUtils: sends a form (multipart when it holds files) over okhttp3, result as text.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing and delivers only a String body here, while xUtils's send is generic over
	 * the callback's result type and returns an HttpHandler that can cancel the request.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		Map<String, Object> fields = params == null ? null : params.getBodyParams();
		Request.Builder builder = new Request.Builder();
		if (method == HttpRequest.HttpMethod.GET) {
			HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
			if (fields != null)
				for (Map.Entry<String, Object> e : fields.entrySet())
					u.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
			builder.url(u.build());
		} else {
			builder.url(url).post(body(fields));
		}
		CLIENT.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(callBack, new HttpException(e), e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					final String text = response.body().string();
					if (!response.isSuccessful()) {
						fail(callBack, new HttpException("HTTP " + response.code()), response.message());
						return;
					}
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(text));
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	private static RequestBody body(Map<String, Object> fields) {
		boolean hasFile = false;
		if (fields != null)
			for (Object v : fields.values())
				hasFile |= v instanceof File;
		if (!hasFile) {
			FormBody.Builder form = new FormBody.Builder();
			if (fields != null)
				for (Map.Entry<String, Object> e : fields.entrySet())
					form.add(e.getKey(), String.valueOf(e.getValue()));
			return form.build();
		}
		MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (e.getValue() instanceof File) {
				File f = (File) e.getValue();
				multi.addFormDataPart(e.getKey(), f.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), f));
			} else {
				multi.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return multi.build();
	}

	private static void fail(final RequestCallBack<String> callBack, final HttpException e, final String msg) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, msg);
			}
		});
	}
}
