/*
 * Shows a shop-mall web page whose address comes from the launching intent, with the saved user id
 * and token appended as query parameters. init must run before initData, because initData loads
 * the URL that init builds. The inner client looks at each link the page opens. Message-list pages
 * load in place. An old-orders path opens another screen or the login screen. tel: links ask for
 * confirmation, a goback address closes this screen, and any other link opens a detail screen for
 * result. A load error shows the error view, and the next page start hides it again.
 */
package com.renvelor.brc.ui.me;

import android.app.Activity;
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

public class MyShopMallInfoWebView extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.payment_webview)
    private ProgressWebView payment_webview;
    @ViewInject(R.id.error_page)
    private View error_page;
    @ViewInject(R.id.tv_retry_my_web)
    private TextView tv_retry_my_web;
    private String url;
    /**
     * Set on each link by shouldOverrideUrlLoading: false only for the three message-list pages,
     * true for any other link, and read later in the same call.
     */
    private boolean isNeedNewWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shopmall_webview_activity);
        ViewUtils.inject(this);
        init();
        initData();
    }
    private void init(){
        // An empty string is used when the extra is missing, and the parameters are then appended
        // to it anyway.
        url = getIntent().getExtras().getString("url","");
        SpUtil spUtil = new SpUtil(MyShopMallInfoWebView.this);
        url = url+"?uid="+spUtil.getStringValue("contactId")+"&userToken="+spUtil.getStringValue("token");
        tv_retry_my_web.setOnClickListener(this);
    }
    private void initData(){
        //webview的userAgent设置代理
        String ua = payment_webview.getSettings().getUserAgentString();
        // APP_TYPE "1" picks one trailing marker and any other value picks the other; both add the
        // same two markers before it.
        if ("1".equals(AppConfig.APP_TYPE)) {
            payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,jiaobaoapp");
        }else {
            payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,lianmengapp");
        }
        payment_webview.getSettings().setDomStorageEnabled(true);
        payment_webview.getSettings().setGeolocationEnabled(true);
        payment_webview.requestFocus();
        // Geolocation permission data is kept in the app's private files directory.
        payment_webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        payment_webview.setWebChromeClient(new BaseWebChromeClient(payment_webview));
        payment_webview.loadUrl(url);
        payment_webview.setWebViewClient(new ShopMallInfoWebClient(payment_webview));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_retry_my_web:
                // Reloading fires onPageStarted, which hides the error page again.
                payment_webview.reload();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the detail screen started by the client; the current page reloads
            // only when it returns RESULT_OK.
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                   payment_webview.reload();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history first; the activity handles it only when there
        // is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && payment_webview.canGoBack()) {
            payment_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public class ShopMallInfoWebClient extends BaseWebClient{

        public ShopMallInfoWebClient(ProgressWebView mWebView) {
            super(mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the URL itself; only the in-place
            // branch below sets false.
            boolean isOverride = true;

            if (url.contains("http://mall.shop.example/m/my-message-0-1-received.html")){
                isNeedNewWV = false;
            }else if (url.contains("http://mall.shop.example/m/my-message-0-1-all.html")) {
                isNeedNewWV = false;
            }else if (url.contains("http://mall.shop.example/m/my-message-0-1-sent.html")){
                isNeedNewWV = false;

            }else {
                isNeedNewWV = true;
            }
            // This check comes before the tel: and goback checks, so an old-orders URL always
            // takes this branch. An empty or missing userType counts as not logged in.
            if (url.contains("/m/my-old_orders.html")) {
                SpUtil sp = new SpUtil(MyShopMallInfoWebView.this.activity);
                String userType = sp.getStringValue("userType");
                if (StringUtils.isEmpty(userType)) {
                    toast(getString(R.string.not_login_please_try_to_login));
                    skip(LoginActivity.class);
                } else {
                    Intent intent = new Intent(MyShopMallInfoWebView.this,MyWebActivity.class);
                    intent.putExtra("url","http://mall-old.shop.example/Mobile/Order/MyOrders");
                    intent.putExtra("title","历史订单");
                    startActivity(intent);
                }
            } else if (url.startsWith("tel:")) {

                // The left button only dismisses. The right button sends ACTION_VIEW with the tel:
                // URI, which opens the dialer with the number rather than placing the call.
                new CommonDialog.noIconBuilder(MyShopMallInfoWebView.this).setMessage("您要拨打此号码吗？")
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
            }else if (url.contains("https://www.vmcshop.com/goback")){
                finish();
            } else {
                // For example, the received-messages page left isNeedNewWV false, so false is
                // returned and the page loads in this view.
                if (isNeedNewWV) {
                    Intent intent = new Intent(MyShopMallInfoWebView.this,MyShopMallDetailWebView.class);
                    intent.putExtra("url",url);
                    intent.putExtra("isFromMe",true);
                    startActivityForResult(intent,1);
                }else {
                    isOverride = false;
                }
            }
            return isOverride;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears any error view left by an earlier failed load as soon as a new page begins.
            error_page.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error view, whose retry text reloads the page.
            error_page.setVisibility(View.VISIBLE);
        }
    }
}
