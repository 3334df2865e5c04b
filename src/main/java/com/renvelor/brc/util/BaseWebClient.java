/*
 * WebViewClient for the app's ProgressWebView screens that keeps every clicked link inside the
 * same view.
 */
package com.renvelor.brc.util;

import com.renvelor.brc.widget.ProgressWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页界面共用的 WebViewClient：链接在本 WebView 中打开
 */
public class BaseWebClient extends WebViewClient {

	protected ProgressWebView mWebView;

	public BaseWebClient(ProgressWebView webView) {
		mWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl tells the WebView the load was handled, so no external
		// browser opens.
		return true;
	}
}
