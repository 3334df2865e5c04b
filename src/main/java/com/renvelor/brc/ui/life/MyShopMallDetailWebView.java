/*
 * Hosts the shop's mall pages in a WebView, logs the user in to them, and runs the app-side part
 * of checkout. The start URL and every same-site link get the stored contactId and token appended
 * as uid and userToken. DetailWebClient intercepts each navigation: login, phone, payment, close
 * and new-window URLs go to native screens, and other URLs load in place. A payment URL is parsed
 * into domain, order id and pay type, then posted as a signed form. The reply, handed over through
 * mHandler, starts the aliapppay, wxapppay or cmbpay flow. Each flow keeps a return URL in a field
 * that later opens PaySuccessWebView, whose result decides whether this screen closes or shows the
 * result page.
 */
package com.renvelor.brc.ui.life;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.management.ZhaoHangPayActivity;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.OkHttpCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes used with startActivityForResult: 0 for PaySuccessWebView, 1 for the image
 * chooser, 3 for LoginActivity and 10 for ZhaoHangPayActivity.
 */
public class MyShopMallDetailWebView extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.payment_webview)
    private ProgressWebView payment_webview;

    private String url;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Single-Uri upload callback from the openFileChooser overloads; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri upload callback; when set it takes precedence over mUploadMessage and is answered
     * in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * File Uri the camera is told to write to; sent back when a chooser result has no data Uri of
     * its own.
     */
    private Uri imageUri;

    /**
     * True when the caller expects a result; then finishing after a successful payment also sets
     * RESULT_OK.
     */
    private boolean isFromMe;
    private SpUtil spUtil;
    /**
     * Set when the start page was opened without a stored contactId, so the page is reloaded with
     * credentials after a login returns.
     */
    private boolean isNeedReload;
    /**
     * Start URL saved before the uid and userToken suffix is added, so the post-login reload can
     * append real values.
     */
    private String reloadUrl;
    /**
     * One-shot flag: the next finished page clears history, so a back-step reloaded with fresh
     * credentials becomes the only entry.
     */
    private boolean isGobackClear;

    @ViewInject(R.id.tv_retry_my_web)
    private TextView tv_retry_my_web;

    @ViewInject(R.id.error_page)
    private View error_page;

    /**
     * Once set, every finished page clears history, so back cannot return into the paid checkout
     * pages.
     */
    private boolean isPayProcessSuccess;

    /**
     * Key placed before and after the signed text in okHttpPostRequest.
     */
    private String appSecret = "YOUR_APP_SECRET";

    /**
     * Result page URLs for the pending payment, one per pay type, built from the domain and
     * bill_id; all three are reset before each order request.
     */
    private String ailpayReturnUrl;
    private String wxpayReturnUrl;
    private String cmbpayReturnUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shopmall_detail_webview_activity);

        ViewUtils.inject(this);
        init();
        initData();
        // Receives the wx payment completion broadcast; it acts only when the broadcast URL equals
        // the wxpayReturnUrl of the current payment, so a stale or foreign URL is ignored.
        wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.renvelor.brc.ui.life.wxReceiver".equals(intent.getAction())) {
                    String url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url) && url.equals(wxpayReturnUrl)) {
                        Intent intent1 = new Intent(MyShopMallDetailWebView.this, PaySuccessWebView.class);
                        intent1.putExtra("url", url);
                        startActivityForResult(intent1, 0);
                    }
                }
            }
        };
        IntentFilter wxReceiverfilter = new IntentFilter();
        wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // onDestroy will throw on unregister.
        wxReceiverfilter.setPriority(7777);
        registerReceiver(wxReceiver, wxReceiverfilter);
    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        // Throws if the starting intent has no extras; callers must pass at least "url".
        url = extras.getString("url", "");
        isFromMe = extras.getBoolean("isFromMe");

        spUtil = new SpUtil(this);

        // With no stored contactId, the order and favourite pages need a login, so the bare URL is
        // kept for a reload after LoginActivity returns.
        if ("".equals(spUtil.getStringValue("contactId")) && (url.contains("mall.shop.example/m/my-orders.html") || url.contains("mall.shop.example/m/my-favorite.html"))) {
            reloadUrl = url;
            isNeedReload = true;
        }

        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        // Values are appended even when empty, giving "uid=&userToken="; onKeyDown and the goback
        // branch look for that exact text.
        url += ("uid=" + spUtil.getStringValue("contactId") +
                "&userToken=" + spUtil.getStringValue("token"));

        tv_retry_my_web.setOnClickListener(this);
    }

    /**
     * Adds app markers to the User-Agent (brandapp when APP_TYPE is "1", otherwise lianmengapp),
     * enables DOM storage and geolocation, and loads the prepared URL.
     */
    private void initData() {

        String ua = payment_webview.getSettings().getUserAgentString();
        if ("1".equals(AppConfig.APP_TYPE)) {
            payment_webview.getSettings().setUserAgentString(ua + ",shop-app-wechat,shop-app-cmbpay,brandapp");
        } else {
            payment_webview.getSettings().setUserAgentString(ua + ",shop-app-wechat,shop-app-cmbpay,lianmengapp");

        }
        payment_webview.getSettings().setDomStorageEnabled(true);

        payment_webview.getSettings().setGeolocationEnabled(true);
        payment_webview.requestFocus();
        payment_webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());

        payment_webview.loadUrl(url);

        // Both clients are set after loadUrl; they handle every later navigation, login redirect
        // and error display.
        payment_webview.setWebChromeClient(new DetailChromeClient(payment_webview));
        payment_webview.setWebViewClient(new DetailWebClient(payment_webview));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry_my_web:
                // Retries the current page; onPageStarted then hides the error view again.
                payment_webview.reload();
                break;
        }
    }

    public boolean isMainUrl(String url) {
        String strPattern = "http://[0-9]+.mall.shop.example/m/";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(url);
        return m.matches();
    }

    /**
     * Decides whether a URL may receive the user's uid and token: its host must equal the start
     * URL's host or one of the two mall domains or their subdomains. A URL with no host, such as
     * "tel:123", returns false.
     */
    private boolean isSameSiteUrl(String target) {
        String host = Uri.parse(target).getHost();
        if (host == null) {
            return false;
        }
        String startHost = Uri.parse(url).getHost();
        return host.equals(startHost) || host.equals("mall.shop.example") || host.endsWith(".mall.shop.example")
                || host.equals("mall.example") || host.endsWith(".mall.example");
    }

    /**
     * Handles results from the success page, login, the cmbpay screen and the image chooser,
     * dispatched by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The success page returned OK, so this screen closes, passing RESULT_OK back only when
        // opened for a result.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (isFromMe) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (requestCode == 0 && resultCode == 1) {
            if (isFromMe) {
                setResult(RESULT_OK);
                finish();
            } else {
                // data must hold a "url" extra on this path, or this line throws.
                String url = data.getStringExtra("url");
                payment_webview.loadUrl(url);
                isPayProcessSuccess = true;
            }

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            if (isNeedReload) {
                if (reloadUrl.contains("?")) {
                    reloadUrl += "&";
                } else {
                    reloadUrl += "?";
                }
                reloadUrl += ("uid=" + spUtil.getStringValue("contactId") +
                        "&userToken=" + spUtil.getStringValue("token"));
                // Cleared so a later login reloads the current page instead of returning to the
                // start URL.
                isNeedReload = false;
                payment_webview.loadUrl(reloadUrl);
            } else {
                payment_webview.reload();
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            //招行支付
            if (!TextUtils.isEmpty(cmbpayReturnUrl)) {
                Intent intent = new Intent(this, PaySuccessWebView.class);
                intent.putExtra("url", cmbpayReturnUrl);
                startActivityForResult(intent, 0);
            }
            // Returns early so the chooser handling below never runs for this request.
            return;
        }

        // Chooser results arrive here for both callback kinds; nothing happens if neither is
        // waiting.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                if (result == null) {
                    // No data Uri means the camera wrote to imageUri, so that is sent on OK and
                    // null on cancel, which ends the page's pending upload.
                    mUploadMessage.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * Builds the Uri array for the multi-file callback. With OK and no intent, the camera photo in
     * imageUri is used. Otherwise clip items are collected, but a non-null data string replaces
     * them with a one-item array. The callback is answered in every branch, with null on cancel,
     * then cleared so the next request starts fresh.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            Uri[] results1 = null;
            mUploadCallbackAboveL.onReceiveValue(results1);
            mUploadCallbackAboveL = null;
        }
    }

    private void take() {
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                , "MyApp");
        if (!imageStorageDir.exists()) {
            // The result of mkdirs is not checked; a failure shows up only when the camera cannot
            // write the file.
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis())
                + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);

        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");


        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Back walks the WebView history before leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && payment_webview.canGoBack()) {
            // Index 0 is the oldest history entry, not the previous one; if it was loaded logged
            // out, it is reloaded with the current credentials and history is cleared on finish,
            // leaving that page alone.
            String backUrl = payment_webview.copyBackForwardList().getItemAtIndex(0).getUrl();
            SpUtil spUtil = new SpUtil(this);
            if (backUrl.contains("uid=&userToken=") && !"".equals(spUtil.getStringValue("contactId"))) {
                String newUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") +
                        "&userToken=" + spUtil.getStringValue("token"));
                isGobackClear = true;
                payment_webview.loadUrl(newUrl);
            } else {
                payment_webview.goBack();
            }
            isConsume = true;
        } else {
            // With no history left, the default back handling runs, which normally closes the
            // activity.
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    /**
     * Sends the page's upload requests to take(); all three overloads keep the single-Uri callback
     * for onActivityResult.
     */
    public class DetailChromeClient extends BaseWebChromeClient {

        public DetailChromeClient(ProgressWebView webView) {
            super(webView);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            take();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            take();
        }


    }

    /**
     * Routes page navigations and shows or hides the error view; every branch of
     * shouldOverrideUrlLoading returns true, so the app itself loads or handles every URL.
     */
    public class DetailWebClient extends BaseWebClient {

        public DetailWebClient(ProgressWebView mWebView) {
            super(mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isConsume;
            // Tests run in order, so an earlier match wins; this one closes the screen when the
            // orders page is reached on a screen opened for a result.
            if (isFromMe && url.contains("http://mall.shop.example/m/my-orders.html")) {
                finish();
                isConsume = true;
            } else if (url.contains("passport-login")) {
                Intent intent = new Intent(MyShopMallDetailWebView.this, LoginActivity.class);
                intent.putExtra("isToMain", false);
                // LoginActivity gets the site root before "/m/passport-login"; the URL must
                // contain that path, since indexOf would give -1 and substring would throw.
                intent.putExtra("url", url.substring(0, url.indexOf("/m/passport-login")));
                startActivityForResult(intent, 3);
                isConsume = true;
            } else if (url.startsWith("tel:")) {
                // Asks before dialing; only the right button opens the tel: URI with ACTION_VIEW.
                new CommonDialog.noIconBuilder(MyShopMallDetailWebView.this)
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
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        })
                        .create();
                isConsume = true;
            } else if (url.contains("checkout-dopayment") && url.contains("checkout-dopayment-")
                    && isSameSiteUrl(url.substring(0, url.indexOf(".example") + ".example".length()))) {
                String comSuffix = ".example";
                String domain = url.substring(0, url.indexOf(comSuffix) + comSuffix.length());
                String orderPrefix = "checkout-dopayment-";
                // Example: ".../m/checkout-dopayment-888.html?app_type=cmbpay" gives domain up to
                // ".example", order_id "888" (up to the first ".html") and payType "cmbpay"
                // (everything after "app_type=").
                String order_id = url.substring(url.indexOf(orderPrefix) + orderPrefix.length(), url.indexOf(".html"));
                String appTypeKey = "app_type=";
                String payType = url.substring(url.indexOf(appTypeKey) + appTypeKey.length());

                doPayment(domain, order_id, payType);
                isConsume = true;
            } else if (isMainUrl(url)) {
                finish();
                isConsume = true;
            } else if (!url.contains("checkout-dopayment") && url.contains("https://www.vmcshop.com/goback")) {
                if (MyShopMallDetailWebView.this.payment_webview.canGoBack()) {
                    String backUrl = MyShopMallDetailWebView.this.payment_webview.copyBackForwardList()
                            .getItemAtIndex(0).getUrl();
                    SpUtil spUtil = new SpUtil(MyShopMallDetailWebView.this);
                    if (backUrl.contains("uid=&userToken=") && !"".equals(spUtil.getStringValue("contactId"))) {
                        String newUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") +
                                "&userToken=" + spUtil.getStringValue("token"));
                        isGobackClear = true;
                        view.loadUrl(newUrl);
                    } else {
                        MyShopMallDetailWebView.this.payment_webview.goBack();
                    }
                } else {
                    MyShopMallDetailWebView.this.finish();
                }
                isConsume = true;
            } else if (!url.contains("checkout-dopayment") && url.contains("newview")) {
                Intent intent = new Intent(MyShopMallDetailWebView.this, SecondMyShopMallDetailWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
                isConsume = true;
            } else {
                String newUrl;

                // Same-site pages lacking uid get the login parameters; checkout-payment and
                // other-host URLs are loaded unchanged so the token is not added to them.
                if (!url.contains("uid=") && !url.contains("checkout-payment") && isSameSiteUrl(url)) {
                    if (url.contains("?")) {
                        newUrl = url + "&";
                    } else {
                        newUrl = url + "?";
                    }
                    newUrl += ("uid=" + spUtil.getStringValue("contactId") +
                            "&userToken=" + spUtil.getStringValue("token"));
                    view.loadUrl(newUrl);
                    isConsume = true;
                } else {
                    view.loadUrl(url);
                    isConsume = true;
                }
            }
            return isConsume;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after the page finishes because history cleared earlier would still hold the
            // new page's predecessor.
            if (isGobackClear) {
                payment_webview.clearHistory();
                isGobackClear = false;
            }
            if (isPayProcessSuccess) {
                payment_webview.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            error_page.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error view covers the page until onPageStarted fires again, such as after a
            // retry.
            error_page.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取当前时间
     */
    public static String getNowDateString() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 发起支付
     */
    public void doPayment(String domain, String orderId, String type) {
        showLoading();
        okHttpPostRequest(domain, orderId, type);
    }

    /**
     * 使用 OkHttp 提交订单号,支付类型的接口
     *
     * @param orderId 订单号
     * @param type 支付类型
     */
    public void okHttpPostRequest(final String domain, final String orderId, final String type) {
        Map<String, String> input = new LinkedHashMap<String, String>();
        String time = getNowDateString();
        String version = InitUtil.getVersion();

        JSONObject queryParam = new JSONObject();
        try {
            queryParam.putOpt("order_id", orderId);
            queryParam.putOpt("sess_id", "shop");
            queryParam.putOpt("app_type", type);
            if ("cmbpay".equals(type)) {
                String user_id = spUtil.getStringValue("contactId");
                // Only cmbpay needs user_id inside the signed data.
                queryParam.putOpt("user_id", user_id);
            }
            input.put("data", queryParam.toString());
            input.put("timestamp", time);
            input.put("v", version);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String sign = getSign(appSecret + "data" + queryParam.toString() + "timestamp" + time
                + "v" + version + appSecret, true);
        input.put("sign", sign);
        MultipartBody.Builder formBody = new MultipartBody.Builder();
        formBody.setType(MultipartBody.FORM);
        for(Map.Entry<String, String> enry:input.entrySet()){
            formBody.addFormDataPart(enry.getKey(), enry.getValue());
        }

        String url = domain + "/openapi/payapp/orderpay";

        // Uses the same User-Agent markers as the WebView, so the server sees this request like
        // the page requests.
        String ua = payment_webview.getSettings().getUserAgentString();
        if ("1".equals(AppConfig.APP_TYPE)) {
            ua = ua + ",shop-app-wechat,shop-app-cmbpay,brandapp";
        } else {
            ua = ua + ",shop-app-wechat,shop-app-cmbpay,lianmengapp";
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", ua)
                .post(formBody.build())
                .build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // Cleared before each request so a return URL from an earlier payment cannot match a later
        // broadcast or result.
        ailpayReturnUrl = null;
        wxpayReturnUrl = null;
        cmbpayReturnUrl = null;
        // OkHttp runs these callbacks on a background thread, so results go through mHandler to
        // reach the UI thread; what 3 and 4 equal CALLBACK_FAILED and CALLBACK_SUCCESSFUL.
        mOkHttpClient.newCall(request).enqueue(new OkHttpCallback(){

            @Override
            public void onFailure(Call call, IOException exception) {
                Message message = new Message();
                message.what = 3;
                message.obj = "服务器异常";
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String Result = response.body().string();
                try {
                    JSONObject object = new JSONObject(Result.toString());
                    if (object != null) {
                        String result = object.optString("result");
                        if ("success".equals(result)) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 4;
                            message.obj = object;
                            // payType and domain travel in the bundle because the handler needs
                            // them to build the return URL.
                            bundle.putString("payType", type);
                            bundle.putString("domain", domain);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            // The server's msg text is shown as the failure toast.
                            message.obj = object.optString("msg");
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "服务器异常";
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 获取拼接好的字符串加密后的结果
     *
     * @param isUp   true为大写加密后的结果,false为不大写加密后的结果
     */
    public static String getSign(String source, boolean isUp) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        char[] charArray = source.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        String s = "";
        if (isUp) {
            s = hexValue.toString().toUpperCase();
        } else {
            s = hexValue.toString();
        }
        return s;
    }
    //支付宝调用
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private static final int CALLBACK_FAILED = 3;
    private static final int CALLBACK_SUCCESSFUL = 4;


    /**
     * Runs on the main thread; the only place UI reacts to network and payment results.
     */
    public Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功");

                        if (!TextUtils.isEmpty(ailpayReturnUrl)) {
                            Intent intent = new Intent(MyShopMallDetailWebView.this, PaySuccessWebView.class);
                            intent.putExtra("url", ailpayReturnUrl);
                            startActivityForResult(intent, 0);
                        }

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        toast("正在处理中");

                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        toast("订单支付失败");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        toast("用户中途取消");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        toast("网络连接出错");
                    } else {
                        toast("支付失败，");
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    toast("检查结果为：" + msg.obj);
                    break;
                }
                case CALLBACK_FAILED:
                    hideLoading();
                    String info = (String) msg.obj;
                    Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                    break;
                // Success reply: the data object decides the flow by payType, and each flow builds
                // its return URL as domain + "/checkout-payresult-" + bill_id + ".html", such as
                // ".../checkout-payresult-42.html" for bill 42.
                case CALLBACK_SUCCESSFUL:
                    hideLoading();
                    JSONObject object = (JSONObject) msg.obj;
                    Bundle bundle= msg.getData();
                    if (object != null) {
                        String result=object.optString("result");
                        JSONObject data = object.optJSONObject("data");
                        String payType="";
                        String domain="";
                        if(bundle!=null){
                            payType=bundle.getString("payType");
                            domain=bundle.getString("domain");
                        }
                        if(data!=null) {
                            //支付宝支付
                            if ("aliapppay".equals(payType) && !"".equals(data)) {
                                String sign = data.optString("sign");
                                String bill_id=data.optString("bill_id");
                                ailpayReturnUrl = domain+"/checkout-payresult-"+bill_id+".html";
                                // The result returns later as SDK_PAY_FLAG.
                                alipay(sign);
                                //微信支付
                            } else if ("wxapppay".equals(payType) && !"".equals(data)) {
                                String bill_id=data.optString("bill_id");
                                wxpayReturnUrl = domain+"/checkout-payresult-"+bill_id+".html";
                                WXPayFeature wxPay = new WXPayFeature(activity);
                                // Completion comes back through the wxReceiver broadcast, compared
                                // against wxpayReturnUrl.
                                wxPay.pay(data,wxpayReturnUrl);
                                //招行支付
                            } else if ("cmbpay".equals(payType) && !"".equals(data)) {
                                Intent intent=new Intent(MyShopMallDetailWebView.this, ZhaoHangPayActivity.class);
                                String submit_str = data.optString("submit_str");
                                String bill_id=data.optString("bill_id");
                                cmbpayReturnUrl = domain+"/checkout-payresult-"+bill_id+".html";
                                intent.putExtra("type", "1");
                                intent.putExtra("data", submit_str);
                                // Request code 10 leads to onActivityResult, which opens the
                                // result page on RESULT_OK.
                                startActivityForResult(intent, 10);
                            }
                        }else{
                            Toast.makeText(activity, "支付失败,订单数据错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    BroadcastReceiver wxReceiver;
    /**
     * PayTask.pay blocks until the payment ends, so it runs on a new thread and its result string
     * is posted back as SDK_PAY_FLAG.
     */
    public void alipay(final String payInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Drops pending messages so none reach a destroyed activity, then unregisters the receiver
     * from onCreate.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeMessages(CALLBACK_FAILED);
        mHandler.removeMessages(CALLBACK_SUCCESSFUL);
        mHandler.removeMessages(SDK_CHECK_FLAG);
        mHandler.removeMessages(SDK_PAY_FLAG);
        unregisterReceiver(wxReceiver);
        super.onDestroy();
    }
}
