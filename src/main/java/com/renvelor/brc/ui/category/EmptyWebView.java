/*
 * Hosts a com.tencent.smtt WebView for a URL and title passed as intent extras. initViews binds
 * the toolbar buttons, turns on JavaScript with password and form saving off, and loads the URL.
 * EmptyViewClient keeps navigation inside this view, maps marker URLs to closing the screen or
 * opening LoginActivity, and toggles the error page. The activity forwards pause, resume and
 * destroy to the WebView, and the back key walks page history first.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;

public class EmptyWebView extends BaseActivity {
    private ProgressWebView webView;
    private View btnBack;
    private View close;
    private View sx;
    private TextView tvTitle;
    private View error_page;
    private View tv_retry_my_web;

    private static final String TAG = "EmptyWebView";

    private String title = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_webview_activity);
        title = getIntent().getStringExtra("title");
        // Both extras must be present, because url is used right away below and a null would
        // throw.
        url = getIntent().getStringExtra("url");
        // Turns HTML-escaped "&amp;" separators in the passed URL back into plain "&" before
        // loading.
        url = url.replace("&amp;", "&");
        initViews();

    }

    private void initViews() {
        btnBack = findViewById(R.id.return_btn);
        close = findViewById(R.id.close);
        sx = findViewById(R.id.sx);
        webView = (ProgressWebView) findViewById(R.id.webView);
        tvTitle = (TextView) findViewById(R.id.title);
        error_page = findViewById(R.id.error_page);
        tv_retry_my_web = findViewById(R.id.tv_retry_my_web);

        tv_retry_my_web.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Retry only reloads; the error page is hidden again by onPageStarted when the
                // reload begins.
                webView.reload();

            }
        });
        tvTitle.setText(title);
        tvTitle.setFocusable(true);
        tvTitle.requestFocus();
        btnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Back steps through page history first and leaves the screen only from the first
                // page, whereas close leaves at once.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        sx.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                webView.reload();

            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollContainer(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        webView.setWebViewClient(new EmptyViewClient(webView));
    }

    public class EmptyViewClient extends BaseWebClient {

        public EmptyViewClient(ProgressWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The markers are plain substring checks anywhere in the URL. Login is started before
            // this screen finishes.
            if (url.contains("gotologin")) {
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
            } else if (url.contains("backtohome")) {
                finish();
            } else {
                // Every branch returns true, so the WebView never handles a link on its own;
                // ordinary links are loaded into this same view.
                view.loadUrl(url);
                return true;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            error_page.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error overlay stays visible until the next page start hides it.
            error_page.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // getMethod finds the public no-argument onPause on the view's runtime class. Any
            // reflection failure is printed and ignored, so pausing goes on regardless.
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still alive.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the same history as btnBack, but at the first page it falls
        // through to the default key handling instead of calling finish directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
