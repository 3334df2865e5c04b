/*
 * Shows a payment page whose url, title and type come from the launching intent's extras, adding
 * the stored contactId as a userToken parameter when a stored userType is non-empty. Types "1",
 * "2" and "3" also show a hint bar that can be closed, and the record button opens
 * PaymentDetailWebView. PaymentWebViewClient asks before dialing tel: links, keeps other links in
 * the same view and shows the error page on load failure.
 */
package com.renvelor.brc.ui.management;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

public class PaymentWebView extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.return_btn)
	private View return_btn;
	@ViewInject(R.id.record)
	private View record;

	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;
	@ViewInject(R.id.error_page)
	private View error_page;

	@ViewInject(R.id.hint_layout)
	private LinearLayout hint_layout;
	@ViewInject(R.id.close_hint)
	private ImageView close_hint;

	private String url;
	private String pay_title;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_payment_webview_activity);
		ViewUtils.inject(this);
		init();
		initData();

	}

	private void init() {
		// The extras must be present; url, title and type each fall back to an empty string.
		Bundle data = getIntent().getExtras();
		url = data.getString("url", "");
		SpUtil spUtil = new SpUtil(PaymentWebView.this);
		String contactId = spUtil.getStringValue("contactId");
		String userType = spUtil.getStringValue("userType");
		if (!StringUtils.isEmpty(userType)) {
			// "?userToken=" is appended directly, so the url is expected to carry no query yet.
			url = url + "?userToken=" + contactId;
		}
		pay_title = data.getString("title", "");
		type = data.getString("type", "");
		// Only these three types show the hint; any other keeps the layout's own visibility.
		if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
			hint_layout.setVisibility(View.VISIBLE);
		}
		title.setText(pay_title);

		return_btn.setOnClickListener(this);
		record.setOnClickListener(this);
		close_hint.setOnClickListener(this);
		tv_retry_my_web.setOnClickListener(this);
	}

	private void initData() {
		payment_webview.loadUrl(url);
		payment_webview.setWebViewClient(new PaymentWebViewClient(payment_webview));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_btn:
				finish();
				break;
			case R.id.record:
				// Opens the order history page, which builds its own url.
				Intent intent = new Intent(PaymentWebView.this, PaymentDetailWebView.class);
				startActivity(intent);
				break;
			case R.id.tv_retry_my_web:
				payment_webview.reload();
				break;
			case R.id.close_hint:
				// Hides the hint for this activity instance only; nothing is stored.
				hint_layout.setVisibility(View.GONE);
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through web history first and finishes only when none is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && payment_webview.canGoBack()) {
			payment_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class PaymentWebViewClient extends BaseWebClient {

		public PaymentWebViewClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// tel: links get a confirm dialog whose right button dials through ACTION_VIEW; the
			// web view never loads them.
			if (url.startsWith("tel:")) {
				new CommonDialog.noIconBuilder(PaymentWebView.this).setMessage("您要拨打此号码吗？")
						.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
							@Override
							public void onClick(CommonDialog dialog) {
								dialog.dismiss();
							}
						}).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
						startActivity(intent);
					}
				}).create();
				return true;
			} else {
				view.loadUrl(url);
			}
			// True is returned on both branches, so the client handles every link itself and other
			// urls load in this view.
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);
			// Each new page hides the error page, so a working retry clears it.
			error_page.setVisibility(View.GONE);

		}

		@Override
		public void onReceivedError(WebView webView, int i, String s, String s1) {
			super.onReceivedError(webView, i, s, s1);
			// A load error shows the error page, whose retry text reloads the view.
			error_page.setVisibility(View.VISIBLE);
		}
	}
}
