// Stand-in for okhttp-utils' BaseRequest: url, tag, params and headers; runs asynchronously and calls back on the main looper.
package com.lzy.okhttputils.request;

import stub.Replies;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This stub keeps only a url, a tag and string params, while okhttp-utils's BaseRequest also takes
 * per-request headers, cache modes and timeouts.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

	protected String url;
	protected Object tag;
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	protected BaseRequest(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	@SuppressWarnings("unchecked")
	public R params(String key, String value) {
		params.put(key, value);
		return (R) this;
	}

	public String getUrl() {
		return url;
	}

	protected abstract Request.Builder builder();

	public <T> void execute(final AbsCallback<T> callback) {
		callback.onBefore(this);
		final Object asker = Replies.asker();
		Request.Builder builder = builder().tag(tag);
		for (Map.Entry<String, String> e : OkHttpUtils.getInstance().getCommonHeaders().headersMap.entrySet())
			builder.header(e.getKey(), e.getValue());
		OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!call.isCanceled())
					sendError(asker, callback, call, null, e);
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				if (!response.isSuccessful()) {
					response.close();
					sendError(asker, callback, call, response, new IllegalStateException("HTTP " + response.code()));
					return;
				}
				final T result;
				try {
					result = callback.parseNetworkResponse(response);
				} catch (Exception e) {
					if (!call.isCanceled())
						sendError(asker, callback, call, response, e);
					return;
				} finally {
					response.close();
				}
				Replies.post(asker, new Runnable() {
					@Override
					public void run() {
						// isFromCache is always false because this stub never reads or writes a
						// cache, while okhttp-utils can answer from its cache first when a cache
						// mode is set.
						callback.onResponse(false, result, call.request(), response);
						callback.onAfter(false, result, call, response, null);
					}
				});
			}
		});
	}

	private static <T> void sendError(Object asker, final AbsCallback<T> callback, final Call call, final Response response,
			final Exception e) {
		Replies.post(asker, new Runnable() {
			@Override
			public void run() {
				callback.onError(false, call, response, e);
				callback.onAfter(false, null, call, response, e);
			}
		});
	}
}
