/*
 * Shows one web page, whose address comes from the "url" intent extra, in a plain WebView under a
 * fixed title, switching between that page and an error panel. The WebViewClient callbacks drive
 * the base activity's loading indicator and the isLoadSuccess flag. In onClick, the retry link
 * reloads the page and the back button walks back through the WebView history before closing the
 * activity.
 */
package com.renvelor.brc.ui.life;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HongbaoActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.wv_delicious_food)
	private WebView wvFood;
	@ViewInject(R.id.img_shopping_car)
	private ImageView img_shopping_car;
	@ViewInject(R.id.ll_error_page_classic)
	private LinearLayout ll_error_page;
	@ViewInject(R.id.tv_retry_classic)
	private TextView tv_retry;
	@ViewInject(R.id.img_back)
	private ImageView ll_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	/**
	 * Set true only by the retry handler and false by onReceivedError; onPageFinished shows the
	 * page again only while it is true.
	 */
	private boolean isLoadSuccess = false;
	private String titileName="";
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.delicious_food_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		// May be null if the starter sent no "url" extra; the retry link reuses this same value.
		url = getIntent().getStringExtra("url");
		img_shopping_car.setVisibility(View.INVISIBLE);
		titileName = "抢红包";
		tv_title.setText(titileName);
		tv_retry.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// Underlines the retry text by setting the paint flag directly.
		tv_retry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_retry.getPaint().setAntiAlias(true);
		wvFood.getSettings().setJavaScriptEnabled(true);
		wvFood.getSettings().setUseWideViewPort(true);
		wvFood.getSettings().setLoadWithOverviewMode(true);
		wvFood.getSettings().setDefaultTextEncodingName("UTF-8");
		wvFood.loadUrl(url);
		wvFood.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Log.d("ehecd", "GoodsClassicActivity-------->>url=" + url);
				// Every link loads inside this same WebView and true is returned, so no link
				// leaves the activity.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideWVLoading();
				// The flag starts false, so a page that finishes before any retry leaves the error
				// panel and WebView as they were; after a retry the panel is hidden and the page
				// is shown.
				if(isLoadSuccess){
					ll_error_page.setVisibility(View.GONE);
					wvFood.setVisibility(View.VISIBLE);
					isLoadSuccess = true;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWebViewLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideWVLoading();
				// Hides the page behind the error panel and clears the flag, so a later
				// onPageFinished for the failed load does not bring the page back.
				wvFood.setVisibility(View.GONE);
				ll_error_page.setVisibility(View.VISIBLE);
				isLoadSuccess = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Back steps through the WebView's history first and closes the activity only when no
			// history is left.
			if(wvFood.canGoBack()){
				wvFood.goBack();
			}else{
				finish();
			}
			break;
		case R.id.tv_retry_classic:
			// Sets the flag before reloading so that the next onPageFinished hides the error panel
			// and shows the page.
			isLoadSuccess = true;
			wvFood.loadUrl(url);
			showWebViewLoading();
			break;
		default:
			break;
		}
	}
}
