/*
 * Pull-to-refresh wrapper around a web page. The page reports whether it has scrolled, through
 * setCanScroll, and while that flag is true no pull starts.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 包着网页的下拉刷新：网页自己滚动过(由页面 js 告知)时不触发下拉刷新
 */
public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean canScroll;

	public WebViewSwipeRefreshLayout(Context context) {
		super(context);
	}

	public WebViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean canChildScrollUp() {
		// Returning true tells SwipeRefreshLayout the child can still scroll up, which blocks the
		// pull. The default check still applies when the flag is false.
		return canScroll || super.canChildScrollUp();
	}
}
