/*
 * Shows a single web page whose address comes from the "url" extra set by the convenience list
 * screen. Both the on-screen back button and the hardware back key step back through the web
 * history first, and the activity closes only when no earlier page exists. tel: links open a
 * confirmation dialog, and only the right-hand button starts the dialing intent. An error panel
 * appears on load errors and hides again when the next page starts loading.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

public class CustomerConvenienceDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.webView)
    private ProgressWebView webView;
    @ViewInject(R.id.return_btn)
    private View return_btn;
    private String url;
    @ViewInject(R.id.error_page)
    private View error_page;
    @ViewInject(R.id.tv_retry_my_web)
    private TextView tv_retry_my_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience);
        ViewUtils.inject(this);
        return_btn.setOnClickListener(this);
        tv_retry_my_web.setOnClickListener(this);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The address comes only from the intent. Every load, retry and history step starts from
        // this page.
        url = getIntent().getStringExtra("url");
        webView.setWebViewClient(new CustomerWebClient(webView));
        // Unlike the list screen, this screen also sets a chrome client, passing it the same
        // progress web view.
        webView.setWebChromeClient(new BaseWebChromeClient(webView));
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                // The button mirrors the hardware back key: it goes back in page history first and
                // closes the screen only on the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_retry_my_web:
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and only while history exists. Every other key, or back
        // on the first page, goes to the default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class CustomerWebClient extends BaseWebClient {

        public CustomerWebClient(ProgressWebView mWebView) {
            super(mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Phone links are caught before the web view tries to load them, and returning true
            // stops the view from handling the tel: scheme itself.
            if (url.startsWith("tel:")) {
                CommonDialog.noIconBuilder builder = new CommonDialog.noIconBuilder(CustomerConvenienceDetailActivity.this);
                builder.setMessage("您要拨打此号码吗？").setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // The left button only closes the dialog, so no call is started.
                        dialog.dismiss();
                    }
                }).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        // ACTION_VIEW with the tel: URI hands the number to a dialer app rather
                        // than placing the call directly.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }).create();
                return true;
            } else {
                // Every other link loads inside this same view and is added to its history, which
                // the back handling then walks.
                view.loadUrl(url);
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page load hides any earlier error panel, so a retry that succeeds clears the
            // failure view.
            error_page.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error panel, whose retry button reloads the current page.
            error_page.setVisibility(View.VISIBLE);
        }

    }

}
