// Stand-in for okhttp-utils' AbsCallback: the steps of one request, called on the main looper.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {

	/** 请求发出前，在调用 execute 的线程上 */
	public void onBefore(BaseRequest request) {
	}

	/** 在后台线程把响应转成结果 */
	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

	public void onError(boolean isFromCache, Call call, Response response, Exception e) {
	}

	public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
	}

	public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
	}
}
