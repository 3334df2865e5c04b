/*
 * WebView subclass from the imported smtt SDK that adds a horizontal ProgressBar, with a 0 to 100
 * scale and 3dp height, as a full-width child; the bar is not kept in a field here.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;

/**
 * 顶部带加载进度条的 WebView；进度由 BaseWebChromeClient 更新其中的 ProgressBar
 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ProgressBar progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		addView(progressbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density)));
	}
}
