/*
 * Shows an ad page in a WebView with JavaScript enabled, loading the link returned by getVo("0").
 * A loading indicator is shown when each page starts and hidden when it finishes. Links tapped
 * inside the page load in the same WebView. The return button and the back key both open
 * MainTabActivity through skip and then close this screen, so back never steps through the page
 * history.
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
import android.widget.Button;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.vallevel.life.R;

public class AdDetailActivity extends BaseActivity {
    private View returnBtn;
    private WebView mWebView;
    private Button shareBtn;
    private String adLink;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_webview_activity);
        initViews();
        // The result is cast straight to String, so a value of another type here throws
        // ClassCastException before any page loads.
        adLink = (String) getVo("0");

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(adLink);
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps each followed link inside
                // this WebView, and onPageStarted and onPageFinished then toggle the loading
                // indicator for it too.
                view.loadUrl(url);
                return true;
            }
        });

    }

    private void initViews() {
        returnBtn = findViewById(R.id.return_btn);
        mWebView = (WebView) findViewById(R.id.webView);
        shareBtn = (Button) findViewById(R.id.shareBtn);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                skip(MainTabActivity.class);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here before the WebView can use it, so the key always leaves the screen
        // and returns true to consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            skip(MainTabActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
