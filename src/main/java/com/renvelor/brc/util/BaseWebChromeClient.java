/*
 * Updates the ProgressBar child of a ProgressWebView from page-load progress and hides it once
 * loading completes.
 */
package com.renvelor.brc.util;

import android.view.View;
import android.widget.ProgressBar;

import com.renvelor.brc.widget.ProgressWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页界面共用的 WebChromeClient：更新 ProgressWebView 的进度条
 */
public class BaseWebChromeClient extends WebChromeClient {

	protected ProgressWebView mWebView;

	public BaseWebChromeClient(ProgressWebView webView) {
		mWebView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Every ProgressBar child is updated, found by a scan of the view's direct children.
		for (int i = 0; i < mWebView.getChildCount(); i++) {
			View child = mWebView.getChildAt(i);
			if (child instanceof ProgressBar) {
				ProgressBar bar = (ProgressBar) child;
				bar.setProgress(newProgress);
				// For example, 45 sets the bar to 45 and keeps it visible; 100 hides it.
				bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		}
	}
}
