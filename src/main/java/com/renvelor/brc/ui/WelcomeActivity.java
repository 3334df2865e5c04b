/*
 * Logs in using the mobile and password passed in the intent, which RegistActivity supplies after
 * a successful registration, by calling ApiClient.login with loginCallback. On status "1" it
 * stores the user locally through LoginActivity.updateLocalDataByUser and records the phone and
 * contact id in preferences and in AppStart. It then adds token and userId as common OkHttpUtils
 * headers, loads the mall login URL for the phone in a WebView, opens MainTabActivity and closes
 * itself. On failure it stays on this screen and shows a toast.
 */
package com.renvelor.brc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpHeaders;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private WebView wv_login;
    // 调用接口信息
    private String loginIn = "http://mall.service.example/Mobile/Client/LoginPhone";
    private String mobile;
    private String password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        initData();
    }
    private void initData() {
        // The WebView is built in code and this code never adds it to the layout; it serves only
        // to load loginIn with the phone number.
        wv_login = new WebView(this);
        wv_login.getSettings().setJavaScriptEnabled(true);
        wv_login.getSettings().setUseWideViewPort(true);
        wv_login.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        wv_login.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_login.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        password = intent.getStringExtra("password");
        // Login starts as soon as the activity is created, and the result arrives in
        // loginCallback.
        ApiClient.getInstance().login(this, mobile, password, loginCallback);
    }

    OkHttpJsonCallback loginCallback = new OkHttpJsonCallback() {

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            activity.hideLoading();
            toast("网络错误，稍后重试!");
        }

        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            activity.hideLoading();
            if (response.code() == 200 && object != null) {
                try {
                    String status = object.getString("status");
                    if ("1".equals(status)) {
                        // The phone and the password are added to the response object before it is
                        // stored, so updateLocalDataByUser receives them under phoneNum and pwd.
                        object.put("phoneNum", mobile);
                        object.put("pwd", password);
                        LoginActivity.updateLocalDataByUser(getApplicationContext(), object);
                        SpUtil spf = new SpUtil(WelcomeActivity.this);
                        spf.setValue("preloginName", mobile);
                        AppStart.login_phone = mobile;
                        // contactId is read back from preferences after the local update, not from
                        // the response itself.
                        AppStart.contactId = spf.getStringValue("contactId");
                        HttpHeaders headers = new HttpHeaders();
                        headers.put("token", InitUtil.getTokenString(getApplicationContext()));
                        headers.put("userId", InitUtil.getUserId(getApplicationContext()));
                        // Common headers are added before the mall page loads and MainTabActivity
                        // opens, so OkHttpUtils requests made after this point carry token and
                        // userId.
                        OkHttpUtils.getInstance().addCommonHeaders(headers);
                        wv_login.loadUrl(loginIn + "?sPhone=" + AppStart.login_phone);
                        skip(MainTabActivity.class, "1");
                        finish();
                    } else {
                        toast(getString(R.string.login_error_try_again));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(getString(R.string.login_error_try_again));
                }
            } else {
                // For a non-200 code or an unparsed body, the HTTP reason phrase is shown. The
                // exact text "network error" is replaced by the localized network_error string,
                // and any other text is shown as it is.
                String error = response.message();
                if (error.equals("network error")) {
                    toast(getString(R.string.network_error));
                } else {
                    toast(error);
                }
            }
        }


    };
}
