/*
 * Shows a mall order detail page from the "url" extra in a ProgressWebView, with back and retry
 * buttons. Views are bound by xUtils annotations. A WebViewClient subclass hides the error layout
 * whenever a page starts loading and shows it when loading fails, and retry reloads the page.
 */
package com.renvelor.brc.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

/**
 * 商城订单详情页面（intent "url"）
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ll_error_page_web)
	private LinearLayout ll_error_page;
	@ViewInject(R.id.wv_orderlist)
	private ProgressWebView wv_orderlist;
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry;
	@ViewInject(R.id.img_back)
	private View img_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		// Injection has to come after setContentView, because the annotated ids are looked up in
		// the layout just set.
		ViewUtils.inject(this);
		tv_title.setText(R.string.order_detail_title);
		img_back.setOnClickListener(this);
		tv_retry.setOnClickListener(this);
		// Extends BaseWebClient, so links keep opening inside this view while the error layout is
		// toggled here.
		wv_orderlist.setWebViewClient(new BaseWebClient(wv_orderlist) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load hides the error layout, so a retry that succeeds clears an earlier
				// error.
				ll_error_page.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ll_error_page.setVisibility(View.VISIBLE);
			}
		});
		// A null or missing "url" extra is passed straight to loadUrl without a check.
		wv_orderlist.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_retry_my_web:
				// Retry reloads the current URL; onPageStarted then hides the error layout again.
				wv_orderlist.reload();
				break;
		}
	}
}
