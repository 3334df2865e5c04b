/*
 * Shows the mall's personal-center page in a ProgressWebView, loading the intent's url with the
 * stored contact id and token appended as query parameters. A custom WebViewClient decides each
 * navigation: order-list and favorites pages load in place, the old-orders link opens
 * MyWebActivity or login, tel: links ask before dialing, a go-back marker steps back or closes,
 * and other links open MyShopMallDetailWebView for a result. A RESULT_OK from that screen reloads
 * the page. A shared error view is shown on load errors, hidden when a page starts, and its retry
 * text reloads.
 */
package com.renvelor.brc.ui.me;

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
import com.renvelor.brc.ui.life.MyShopMallDetailWebView;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

/**
 * Description:加载网页的Activity <br>
 */
public class MyShopMallWebView extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, like the other annotated views; null before that.
	 */
	@ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview;
	@ViewInject(R.id.error_page)
	private View error_page;
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;
	private String url;
	/**
	 * Recomputed at the start of every shouldOverrideUrlLoading call; false only for the
	 * order-list and favorites pages.
	 */
	private boolean isNeedNewWV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopmall_webview_activity);
		// Must run before init, which sets a listener on the injected retry view.
		ViewUtils.inject(this);
		init();
		initData();
	}

	private void init() {
		// Requires the starting intent to carry extras; a missing url key gives an empty string.
		url = getIntent().getExtras().getString("url", "");
		SpUtil spUtil = new SpUtil(this);
		// The query is appended with a bare "?", e.g. a page ".../index.html" with id 42 and token
		// t becomes ".../index.html?uid=42&userToken=t".
		url += "?uid=" + spUtil.getStringValue("contactId")
                + "&userToken=" + spUtil.getStringValue("token");
		tv_retry_my_web.setOnClickListener(this);
	}

	private void initData() {
		//获取网页，往网页里传入user-agent
		String str = payment_webview.getSettings().getUserAgentString();
		// APP_TYPE "1" selects one of two user-agent suffixes; they share the first two tokens and
		// differ only in the last.
		if ("1".equals(AppConfig.APP_TYPE)) {
			payment_webview.getSettings().setUserAgentString(str + ",sampleco-app-wechat,sampleco-app-cmbpay,samplecoapp");
		} else {
			payment_webview.getSettings().setUserAgentString(str + ",sampleco-app-wechat,sampleco-app-cmbpay,lianmengapp");
		}
		payment_webview.getSettings().setDomStorageEnabled(true);
		payment_webview.getSettings().setGeolocationEnabled(true);
		payment_webview.requestFocus();
		payment_webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		payment_webview.setWebChromeClient(new BaseWebChromeClient(payment_webview));
		payment_webview.loadUrl(url);
		payment_webview.setWebViewClient(new ShopMallWebClient(payment_webview));
	}

	public class ShopMallWebClient extends BaseWebClient {
		public ShopMallWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		/**
		 * Returns true when the link is handled natively and false to let the view load it in
		 * place, which happens for the order-list and favorites pages unless an earlier branch
		 * matches first.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 订单列表和收藏页在当前页面打开，其余页面新开页面
			if (url.contains("http://mall-cn.sampleco.example/m/my-orders.html") ||
					url.contains("http://mall-cn.sampleco.example/m/my-favorite.html")) {
				isNeedNewWV = false;
			} else {
				isNeedNewWV = true;
			}
			if (url.contains("/m/my-old_orders.html")) {
				// An empty stored userType is treated as not logged in, so the user is sent to
				// login instead of the history page.
				String userType = new SpUtil(activity).getStringValue("userType");
				if (StringUtils.isEmpty(userType)) {
					toast(getString(R.string.not_login_please_try_to_login));
					skip(LoginActivity.class);
				} else {
					Intent intent = new Intent(MyShopMallWebView.this, MyWebActivity.class);
					intent.putExtra("url", "http://mall.sampleco.example/Mobile/Order/MyOrders");
					intent.putExtra("title", "历史订单");
					startActivity(intent);
				}
			} else if (url.startsWith("tel:")) {
				// Dialing needs a confirmation; the right button opens the tel: URI with
				// ACTION_VIEW, the left one only closes the dialog.
				new CommonDialog.noIconBuilder(MyShopMallWebView.this).setMessage("您要拨打此号码吗？")
						.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
							@Override
							public void onClick(CommonDialog dialog) {
								dialog.dismiss();
							}
						}).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				}).create();
			} else if (url.contains("https://www.vmcshop.com/goback")) {
				// Steps back through the web history if there is any, otherwise closes this
				// screen.
				if (payment_webview.canGoBack()) {
					payment_webview.goBack();
				} else {
					finish();
				}
			} else if (isNeedNewWV) {
				Intent intent = new Intent(MyShopMallWebView.this, MyShopMallDetailWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("isFromMe", true);
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Hides any earlier error view so a new load starts on a clean page.
			error_page.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_page.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry_my_web:
				//重新加载
				payment_webview.reload();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request 1 with RESULT_OK; a cancelled detail screen leaves the page as
		// it is.
		if (1 == requestCode && RESULT_OK == resultCode) {
			payment_webview.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && payment_webview.canGoBack()) {
			payment_webview.goBack();  //返回上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
