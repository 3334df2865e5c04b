/*
 * Shows a web page after payment in a ProgressWebView and keeps the user signed in to it. The
 * start URL comes from the "url" intent extra, with the stored contactId and token appended as
 * query parameters. PaySuccessWebClient intercepts login, phone, "go back" and order-list links.
 * It also shows the error view when a load fails and hides it when the next load starts. Pressing
 * back, or reaching the go-back link, walks the WebView history and finishes with RESULT_OK once
 * the history is empty.
 */
package com.renvelor.brc.ui.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

/**
 * 支付成功跳转的页面
 */
public class PaySuccessWebView extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview; // 支付接口webview
	private String url;

	@ViewInject(R.id.error_page)
	private View error_page; // 连接错误提示界面
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;

	SpUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopmall_detail_webview_activity);
		ViewUtils.inject(this); // 注入view和事件
		init();
		initData();
	}

	private void init() {
		spUtil = new SpUtil(this);
		// The intent must carry extras, or getExtras() returns null; a missing "url" key yields an
		// empty string.
		url = getIntent().getExtras().getString("url", "");

		url = url + "?uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");

		tv_retry_my_web.setOnClickListener(this);
	}

	private void initData() {
		// The default agent is read once, so the app tags are appended a single time.
		final String ua = payment_webview.getSettings().getUserAgentString();
		// An APP_TYPE of "1" adds the jiaobaoapp tag; any other value adds lianmengapp.
		if ("1".equals(AppConfig.APP_TYPE)) {
			payment_webview.getSettings().setUserAgentString(
					ua + ",vallevel-app-wechat,vallevel-app-cmbpay,jiaobaoapp");
		} else {
			payment_webview.getSettings().setUserAgentString(
					ua + ",vallevel-app-wechat,vallevel-app-cmbpay,lianmengapp");
		}
		payment_webview.getSettings().setDomStorageEnabled(true);
		payment_webview.getSettings().setGeolocationEnabled(true);
		payment_webview.requestFocus();
		payment_webview.getSettings().setGeolocationDatabasePath(
				getFilesDir().getPath());
		payment_webview.setWebChromeClient(new BaseWebChromeClient(
				payment_webview));
		payment_webview.loadUrl(url); // 加载页面
		payment_webview.setWebViewClient(new PaySuccessWebClient(
				payment_webview));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_retry_my_web:
			payment_webview.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * 实现返回键的功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the base activity never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (payment_webview.canGoBack()) {
				payment_webview.goBack();
			} else { // 如果webview跳转不了，finish当前activity
				setResult(RESULT_OK);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理支付后页面跳转的webviewclient
	 */
	public class PaySuccessWebClient extends BaseWebClient {

		public PaySuccessWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		/**
		 * Returning true stops the WebView from loading the URL itself; false lets it load
		 * normally.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// 登录页
			if (url.contains("passport-login")) {
				Intent intent = new Intent(PaySuccessWebView.this,
						LoginActivity.class);
				intent.putExtra("isToMain", false);
				intent.putExtra("url",
						url.substring(0, url.indexOf("/m/passport-login")));
				startActivity(intent);
				
			} else if (url.startsWith("tel:")) {
				// The left button only dismisses; the right button opens the tel: URI with
				// ACTION_VIEW so the dialer handles it.
				new CommonDialog.noIconBuilder(PaySuccessWebView.this)
						.setMessage("您要拨打此号码吗？")
						.setLeftButtonClickListener(
								new CommonDialog.OnDialogClickListener() {

									@Override
									public void onClick(CommonDialog dialog) {
										dialog.dismiss();
									}
								})
						.setRightButtonClickListener(
								new CommonDialog.OnDialogClickListener() {

									@Override
									public void onClick(CommonDialog dialog) {
										dialog.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(url));
										startActivity(intent);

									}
								}).create();

			} else if (url.contains("https://www.shop.example/goback")) { // 支付完成后返回
				// Mirrors onKeyDown so the page's own back link behaves like the back key.
				if (payment_webview.canGoBack()) {
					payment_webview.goBack();
				} else { // 如果webview跳转不了，finish当前activity
					setResult(RESULT_OK);
					finish();
					}
			} else if(url.startsWith("http://store.example/m/my-orders.html")){
				// The order list is reloaded inside this WebView with the same credentials that
				// init adds to the start URL.
				String changeUrl = url + "?uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
				payment_webview.loadUrl(changeUrl);
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each new load hides the error view, including a retry from tv_retry_my_web.
			error_page.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error view stays visible until the next onPageStarted.
			error_page.setVisibility(View.VISIBLE);

		}
	}
}
