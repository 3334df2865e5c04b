// Stand-in for the X5 (Tencent) browser SDK: page load callbacks of an X5 WebView (the WebView hands them on).
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}
}
