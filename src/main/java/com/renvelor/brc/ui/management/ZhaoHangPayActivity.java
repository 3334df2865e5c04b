package com.renvelor.brc.ui.management;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cmb.pb.util.CMBKeyboardFunc;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

public class ZhaoHangPayActivity extends BaseActivity {

	private String url;
	private String type;
	private String data;
	private WebView zhaohang_webview;
	private View return_btn;
	/**
	 * Set when a success page starts loading and never cleared; it decides whether leaving the
	 * screen reports RESULT_OK.
	 */
	private boolean isSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_hang_pay);
		initView();
		initData();
	}

	private void initView() {
		return_btn = findViewById(R.id.return_btn);
		zhaohang_webview = (WebView) findViewById(R.id.zhaohang_webview);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSuccess) {
					ZhaoHangPayActivity.this.setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		// The HTML payload is read only in type "1" mode, and UTF-8 text encoding is set only for
		// that mode.
		if ("1".equals(type)) {
			data = getIntent().getStringExtra("data");
		}

		WebSettings set = zhaohang_webview.getSettings();
		set.setJavaScriptEnabled(true);
		// Form data and passwords are not stored by the WebView.
		set.setSaveFormData(false);
		set.setSavePassword(false);
		set.setSupportZoom(false);
		if ("1".equals(type)) {
			set.setDefaultTextEncodingName("utf-8");
		}

		zhaohang_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (url.contains("MB_EUserP_PayOK")) {
					isSuccess = true;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself. The super call
				// returns false, which lets ordinary links load normally.
				boolean ret = true;
				CMBKeyboardFunc kbFunc = new CMBKeyboardFunc(ZhaoHangPayActivity.this);
				// URLs claimed by the keyboard helper stop here; the others go on to the
				// back-to-home check.
				if (!kbFunc.HandleUrlCall(zhaohang_webview, url)) {
					if (url.startsWith("http://backtohome")) {
						if (isSuccess) {
							ZhaoHangPayActivity.this.setResult(RESULT_OK);
						}
						finish();
					} else {
						ret = super.shouldOverrideUrlLoading(view, url);
					}
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Ends the loading indicator that LoadUrl turned on.
				hideLoading();
			}
		});
		LoadUrl();
	}

	@SuppressWarnings("deprecation")
	private void LoadUrl() {
		try {
			// Cookies are cleared so each payment page starts with no earlier session. Any
			// exception is ignored so that loading still goes ahead.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}

		showLoading();
		if ("1".equals(type)) {
			// The HTML string is loaded with a null base URL, so the page content itself supplies
			// any absolute links.
			zhaohang_webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		} else {
			zhaohang_webview.loadUrl(url);
		}
	}
}
