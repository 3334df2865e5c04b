/*
 * Opens a news item's URL in an in-app WebView, with links kept inside the same view and a loading
 * indicator shown for each page. The News object arrives as the serializable extra "curNews". The
 * Back key first steps back through the WebView's history, and only then leaves through back().
 * back() also opens the main tab screen when the screen was launched from a notification.
 */
package com.renvelor.brc.ui.category;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.vallevel.life.R;

/**
 * 资讯/公告详情：在WebView中显示"curNews"的url
 */
public class NewsDetailActivity extends BaseActivity {
	private WebView mWebView;
	private TextView newsTitle;
	private News curNews;
	/**
	 * Set from the "Notify" extra; it decides whether leaving this screen also starts
	 * MainTabActivity.
	 */
	private boolean isFromNotify = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_activity);
		newsTitle = (TextView) findViewById(R.id.news_title_name);
		mWebView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// curNews is used without a null check for the title and the URL, so every caller must put
		// it in the intent.
		curNews = (News) getIntent().getSerializableExtra("curNews");
		isFromNotify = "Notify".equals(getIntent().getStringExtra("Notify"));
		// "title"为"1"时显示固定标题
		if ("1".equals(getIntent().getStringExtra("title"))) {
			newsTitle.setText("详情");
		} else {
			newsTitle.setText(curNews.getTitle());
		}
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Each page load, including links followed inside the view, shows the loading indicator at
		// start and hides it when finished.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWebViewLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideWVLoading();
			}

			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Escaped ampersands in the stored URL are restored before loading, e.g. "a=1&amp;b=2"
		// becomes "a=1&b=2".
		mWebView.loadUrl(curNews.getUrl().replace("&amp;", "&"));
	}

	/** 从通知进入时返回主界面 */
	private void back() {
		if (isFromNotify) {
			skip(MainTabActivity.class);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the page history first; the activity closes only once no earlier page is
			// left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				back();
			}
			// Returning true consumes the Back key, so the default finish does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
