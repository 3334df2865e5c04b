/*
 * Sends blocking HTTP requests through one shared OkHttp client and returns the response body as a
 * String. doPost, doGet and doPostMultiFile turn a parameter map into a form body, a query string
 * or a multipart body; they skip null values and stringify the rest with String.valueOf.
 * doPostJsonStr sends a raw JSON string instead. All four go through execute, which returns null
 * for a non-2xx status, a missing body or any exception, so callers must treat null as failure.
 * Because execute blocks, none of them may run on the main thread.
 */
package com.belsalin.community.net;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 社区接口的同步请求(在 AsyncTask 的后台线程里调用), 返回回复正文, 失败时返回 null。
 * 上传的文件都用表单名 "file"。
 */
public class HttpConnaction {

	public static final String FILE_KEY = "file";

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType STREAM = MediaType.parse("application/octet-stream");

	/**
	 * Shared by all calls so connections are pooled; a connect over 15 s or a read over 30 s
	 * throws, and execute turns that into null.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

	public static String doPost(String url, Map<String, ?> params) {
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// Null values are dropped rather than sent as the text "null"; for example, {a=1,
				// b=null} posts only a=1.
				if (e.getValue() != null) {
					builder.add(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		return execute(new Request.Builder().url(url).post(builder.build()).build());
	}

	public static String doGet(String url, Map<String, ?> params) {
		HttpUrl httpUrl = HttpUrl.parse(url);
		// HttpUrl.parse returns null for a malformed URL or one without an http/https scheme; the
		// method then returns null without sending anything.
		if (httpUrl == null) {
			return null;
		}
		HttpUrl.Builder builder = httpUrl.newBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() != null) {
					builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		return execute(new Request.Builder().url(builder.build()).get().build());
	}

	public static String doPostMultiFile(String url, List<String> filePaths, Map<String, ?> params) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() != null) {
					builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		if (filePaths != null) {
			for (String path : filePaths) {
				File file = new File(path);
				// Paths that do not exist are skipped, so the request still goes out with whatever
				// files remain, possibly none.
				if (file.exists()) {
					builder.addFormDataPart(FILE_KEY, file.getName(), RequestBody.create(STREAM, file));
				}
			}
		}
		return execute(new Request.Builder().url(url).post(builder.build()).build());
	}

	public static String doPostJsonStr(String url, String json) {
		return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
	}

	private static String execute(Request request) {
		try {
			Response response = client.newCall(request).execute();
			try {
				// A 4xx or 5xx status counts as failure even when the server sent a body.
				if (!response.isSuccessful() || response.body() == null) {
					return null;
				}
				return response.body().string();
			} finally {
				// Closing in finally releases the connection after the body has been read, on both
				// the success and the null path.
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
