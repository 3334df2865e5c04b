/*
 * Runs a payment flow in a WebView opened with a "url" extra and reports the outcome to the
 * caller. PayWebClient checks each address the WebView navigates to. Login addresses hand off to
 * LoginActivity, tel links ask before dialing, and markers in the address set isPaySuccess and
 * isPayProcessSuccess. Once the result page has been reached, the return button, the back key and
 * the go-back address all close the screen, returning RESULT_OK only if payment succeeded. Before
 * that point, each of them steps back through the WebView history.
 */
package com.renvelor.brc.ui.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

/**
 * @see 我的购物界面支付webview
 */
public class MyShopMallPayWebView extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview;
	@ViewInject(R.id.error_page)
	private View error_page;
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;
	@ViewInject(R.id.return_btn)
	private View return_btn;
	@ViewInject(R.id.title_layout)
	private RelativeLayout title_layout;
	
	private String url;
	private boolean isPaySuccess;
	/**
	 * Set once a checkout-payresult address loads. From then on, any navigation that matches no
	 * earlier marker ends the activity with result code 1 and that address.
	 */
	private boolean isPayProcessSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopmall_pay_webview_activity);
		ViewUtils.inject(this);
		init();
		initData();
	}
	
	/**
	 * @see 初始化数据
	 */
	private void init(){
		// Falls back to an empty string when the extras hold no "url".
		url = getIntent().getExtras().getString("url","");
		tv_retry_my_web.setOnClickListener(this);
		return_btn.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	private void initData(){
		String ua = payment_webview.getSettings().getUserAgentString();
		// Appends comma-separated app markers to the default user agent; only the last marker
		// differs, chosen by whether APP_TYPE equals "1".
		if("1".equals(AppConfig.APP_TYPE)){
			payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,jiaobaoapp");
		}else{
			payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,lianmengapp");
		}
		payment_webview.getSettings().setDomStorageEnabled(true);
		payment_webview.getSettings().setGeolocationEnabled(true);
		payment_webview.requestFocus();
		payment_webview.getSettings().setGeolocationDatabasePath(this.getFilesDir().getPath());
		payment_webview.setWebChromeClient(new BaseWebChromeClient(payment_webview));
		payment_webview.loadUrl(url);
		payment_webview.setWebViewClient(new PayWebClient(payment_webview));
	}
	
	/**
	 * PayWebClient，辅助WebView处理各种通知、请求事件  
	 */
	public class PayWebClient extends BaseWebClient{

		public PayWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("passport-login")){
				Intent intent = new Intent(MyShopMallPayWebView.this,LoginActivity.class);
				intent.putExtra("isToMain", false);
				// Passes only the part of the address before "/m/passport-login": for a link made
				// of a base followed by "/m/passport-login?..." only the base is sent.
				intent.putExtra("url", url.substring(0, url.indexOf("/m/passport-login")));
				MyShopMallPayWebView.this.startActivity(intent);
				return true;
			}
			if (url.startsWith("tel:")){
				new CommonDialog.noIconBuilder(MyShopMallPayWebView.this)  
				.setMessage("您要拨打此号码吗？")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override	
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
					}
				})
				.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)); 
						MyShopMallPayWebView.this.startActivity(intent);
					}
				})
				.create();
				return true;
			}
			// The is_success marker is tested before the other markers. Only the value T counts as
			// success, and the title bar is hidden in either case.
			if(url.contains("is_success=")){
				if(url.contains("is_success=T")){
					isPaySuccess = true;
				}else{
					isPaySuccess = false;
				}
				title_layout.setVisibility(View.GONE);
			}else if(url.contains("https://www.vmcshop.com/goback")){
				// At the go-back address, a finished payment closes the screen; otherwise the
				// WebView steps back in history, or the screen closes when no history is left.
				if(isPayProcessSuccess){
					if(isPaySuccess){
						MyShopMallPayWebView.this.setResult(Activity.RESULT_OK);
					}
					MyShopMallPayWebView.this.finish();
					return true;
				}
				if(payment_webview.canGoBack()){
					payment_webview.goBack();
				}else{
					MyShopMallPayWebView.this.finish();
					return true;
				}
			}else if(url.contains("checkout-payresult")){
				isPayProcessSuccess = true;
			}else if(isPayProcessSuccess){
				Intent intent=new Intent();
				intent.putExtra("url", url);
				MyShopMallPayWebView.this.setResult(1,intent);
				MyShopMallPayWebView.this.finish();
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			error_page.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_page.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_retry_my_web:
			//加载地址
			payment_webview.reload();
			break;
		case R.id.return_btn:
			// Follows the same rules as the go-back address in PayWebClient.
			if(isPayProcessSuccess){
				if(isPaySuccess){
					MyShopMallPayWebView.this.setResult(Activity.RESULT_OK);
				}
				this.finish();
			}else{
				if(payment_webview.canGoBack()){
					payment_webview.goBack();
				}else{
					this.finish();
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 改写物理按键——返回的逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once the result page has been reached, the back key closes the screen instead of
		// returning to the payment pages.
		if (keyCode == KeyEvent.KEYCODE_BACK && isPayProcessSuccess) {
			if(isPaySuccess){
				MyShopMallPayWebView.this.setResult(Activity.RESULT_OK);
			}
			this.finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && payment_webview.canGoBack()) {
			payment_webview.goBack();
			return true;
		}
		// Other keys, and back when there is no history, use the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
