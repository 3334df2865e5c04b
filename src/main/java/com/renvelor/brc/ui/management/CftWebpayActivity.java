/*
 * Shows a web payment page in a WebView for the token passed in the launching intent's "token_id"
 * extra, and closes the screen when the page navigates to the callback prefix. onCreate binds the
 * views first, then installs the WebView client before any load, so the loading indicator shown
 * just before the first load is hidden by onPageFinished. The back key walks back through the
 * WebView history before closing the screen.
 */
package com.renvelor.brc.ui.management;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

@SuppressLint("SetJavaScriptEnabled") public class CftWebpayActivity extends BaseActivity {
	String mUrl = null;
	private WebView mWebView;
	private String token_id;
	private View	returnBtn;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cftbpay_bankpay_web);
		initViews();

		Bundle	bundle	=	getIntent().getExtras();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}

			// Every navigation passes through here and returns true, so the WebView never follows
			// a link on its own; ordinary URLs are loaded again explicitly into the same view.
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the payment page redirects here when it is done
				if(url.startsWith("http://jiaobaoapp.callback")) {
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load instead of continuing it.
				handler.cancel();
			}
		});

		// With no extras, or no "token_id" extra, nothing is loaded and no loading indicator is
		// shown.
		if(bundle != null) {
			token_id = bundle.getString("token_id");
			if(token_id != null) {
				showLoading();
				mUrl = "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?";
				mUrl += "&token_id=" + token_id;
				mWebView.loadUrl(mUrl);
			}
		}
	}

	private void initViews() {
		returnBtn	=	findViewById(R.id.return_btn);
		mWebView	=	(WebView) findViewById(R.id.webView);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * The back key is always consumed: it steps back one page if the WebView can, otherwise it
	 * closes the screen. Other keys return false without reaching the base class.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}
}
