/*
 * Loads a convenience-services web page whose query carries the stored latitude, longitude and the
 * saved projectId. If both stored coordinates format as "0", a location client is started. Its
 * first fix overwrites the shared coordinates, stops the client and reloads the page with the new
 * position, so the page may load twice. Links containing "detail" open in
 * CustomerConvenienceDetailActivity. Other links stay in this view, and an error panel is toggled
 * by page start and load errors.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.text.NumberFormat;
import java.util.Locale;

public class CustomerConvenienceActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.webView)
    private ProgressWebView webView;
    @ViewInject(R.id.return_btn)
    private View return_btn;
    /**
     * url is rebuilt both at start and after a location fix. projectId is read once from
     * preferences and reused in both.
     */
    private String url, projectId;
    @ViewInject(R.id.error_page)
    private View error_page;
    @ViewInject(R.id.tv_retry_my_web)
    private TextView tv_retry_my_web;

    LocationData locData = null;
    /**
     * Created only when no stored position exists, which is why onDestroy checks it for null
     * before stopping it.
     */
    LocationClient mLocClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience);
        ViewUtils.inject(this);
        return_btn.setOnClickListener(this);
        tv_retry_my_web.setOnClickListener(this);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAppCacheEnabled(false);
        projectId = new SpUtil(this).getStringValue("projectId");
        // The US locale forces a '.' decimal separator, and grouping is off so no thousands
        // separators appear. The default formatter keeps at most three decimals, so 121.4737
        // becomes "121.474".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        // Because of the three-decimal rounding, any coordinate smaller than 0.0005 in size also
        // formats as "0" and counts as missing here.
        if ("0".equals(nf.format(AppContext.Latitude)) && "0".equals(nf.format(AppContext.Longitude))) {
            initLocation();
        }
        url = "http://convenience.example/html/app/h5/bm?lat=" + nf.format(AppContext.Latitude) + "&lng=" + nf.format(AppContext.Longitude) + "&projectId=" + projectId;
        // The page loads right away even when a fix was just requested. Until the location
        // arrives, the query carries the current zero coordinates.
        webView.loadUrl(url);
        webView.setWebViewClient(new CustomerWebClient(webView));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;
            case R.id.tv_retry_my_web:
                // Retry reloads the current page. The error panel is then hidden again by
                // onPageStarted.
                webView.reload();
                break;
            default:
                break;
        }
    }

    private void initLocation() {
        // 初始化定位
        mLocClient = new LocationClient(getApplicationContext());
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(AppUtils.getLocationOption());
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            // Stops location updates if a fix never arrived before the screen closed.
            mLocClient.stop();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result only shows a toast. The client keeps running and may deliver a later
            // fix.
            if (location == null) {
                Toast.makeText(CustomerConvenienceActivity.this, "定位失败！", Toast.LENGTH_SHORT).show();
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                AppContext.Latitude = latitude;
                AppContext.Longitude = longitude;
                // Stops after the first fix, so the page is reloaded at most once with the located
                // position.
                mLocClient.stop();
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                nf.setGroupingUsed(false);
                url = "http://convenience.example/html/app/h5/bm?lat=" + nf.format(AppContext.Latitude) + "&lng=" + nf.format(AppContext.Longitude) + "&projectId=" + projectId;
                webView.loadUrl(url);
            }
        }
    }

    public class CustomerWebClient extends BaseWebClient {

        public CustomerWebClient(ProgressWebView mWebView) {
            super(mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "detail" anywhere opens in a separate detail screen, and
            // returning true keeps this view on its list page.
            if (url.contains("detail")) {
                Intent intent = new Intent(CustomerConvenienceActivity.this, CustomerConvenienceDetailActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides the error panel, so a retry that succeeds clears a previous
            // failure.
            error_page.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error panel with its retry button over the failed page.
            error_page.setVisibility(View.VISIBLE);
        }

    }

}
