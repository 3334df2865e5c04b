/*
 * Shows a shop page in a web view, adds the stored user id and token to the shop's URLs, and turns
 * certain page links into native actions: login, dialing, closing, opening a further screen, and
 * payment. A payment link sends a signed multipart POST to the shop domain. The reply goes to
 * mHandler, which on the main thread starts Alipay, the WeChat pay feature or ZhaoHangPayActivity,
 * and records a pay-result URL for the chosen method. Results come back through onActivityResult
 * (request 0 for the pay-result screen, 3 for login, 10 for ZhaoHangPayActivity, 1 for the file
 * chooser) and through an ordered broadcast receiver that onCreate registers and onDestroy
 * removes. homeHost is taken from the first URL, and isShopUrl compares every host against it, so
 * init must run before any link check.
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
import java.util.Locale;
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

public class SecondMyShopMallDetailWebView extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview;
    /**
     * Read for "contactId" and "token" each time a URL is built, so credentials stored after a
     * login are picked up without recreating the screen.
     */
    private SpUtil spUtil;
    /**
     * Comes from the launching intent. When true, the my-orders link and the pay-result flow close
     * this screen, and the pay-result flow also reports RESULT_OK to the caller.
     */
    private boolean isFromMe;
    /**
     * Holds the start URL before credentials are added. It is only set when init finds no
     * contactId and the page is the orders or favourites page.
     */
    private String reloadUrl;
    /**
     * When true, a successful login (request 3) rebuilds reloadUrl with the new credentials
     * instead of reloading the page that has empty ones.
     */
    private boolean isNeedReload;
    /**
     * Set when a back step loads a rewritten URL instead of calling goBack. The next
     * onPageFinished clears the history once, so the entry without credentials can't be reached
     * again.
     */
    private boolean isGobackClear;
    /**
     * Once set it is never reset, so every later onPageFinished clears the web view history.
     */
    private boolean isPayProcessSuccess;
	@ViewInject(R.id.error_page) private View error_page;
	@ViewInject(R.id.tv_retry_my_web) private TextView tv_retry_my_web;
    /**
     * Message codes for mHandler. SDK_PAY_FLAG carries the Alipay result string, and the two
     * CALLBACK codes carry the order-pay server reply.
     */
    private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int CALLBACK_FAILED = 3;
	private static final int CALLBACK_SUCCESSFUL = 4;
	/**
	 * Start URL; after init it ends with the uid and userToken query parameters.
	 */
	private String url;
	   BroadcastReceiver wxReceiver;
	/**
	 * Wraps the signing string on both ends in okHttpPostRequest.
	 */
	private String appSecret = "YOUR_APP_SECRET";
    /**
     * The three return URLs are each built as domain + "/checkout-payresult-" + bill_id + ".html"
     * when the server reply arrives. They are nulled before every new order request so an older
     * result page is not opened.
     */
    private String ailpayReturnUrl;
    private String wxpayReturnUrl;
    private String cmbpayReturnUrl;
    /**
     * Lower-cased host of the start URL. When the URL has no host it is null, and isShopUrl then
     * rejects every URL.
     */
    private String homeHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopmall_detail_webview_activity);
		ViewUtils.inject(this);
		// init must run first because it finishes url, which initData then loads.
		init();
		initData();
		// Ordered-broadcast handler. For the matching action and a url extra on the shop's host,
		// it opens PaySuccessWebView with request code 0. It then aborts the broadcast so
		// lower-priority receivers don't also handle it.
		wxReceiver = new BroadcastReceiver() {  
			@Override  
			public void onReceive(Context paramContext, Intent paramIntent) {  
				if("com.renvelor.brc.ui.life.wxReceiver".equals(paramIntent.getAction())){  
					String url = paramIntent.getStringExtra("url");  
                    if(!TextUtils.isEmpty(url) && isShopUrl(url)){
                    	  Intent intent = new Intent(SecondMyShopMallDetailWebView.this,PaySuccessWebView.class);
             		      intent.putExtra("url", url);
             		      startActivityForResult(intent, 0);
             		      abortBroadcast();
                    }
				}  
			}  
		};  
		IntentFilter wxReceiverfilter = new IntentFilter();  
		wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");  
		// A higher priority makes this receiver see the ordered broadcast early enough for
		// abortBroadcast to stop it.
		wxReceiverfilter.setPriority(8888);  
		registerReceiver(wxReceiver, wxReceiverfilter);
		
	}


	private void init() {
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url","");
		String startHost = Uri.parse(url).getHost();
		homeHost = startHost == null ? null : startHost.toLowerCase(Locale.US);
		isFromMe = extras.getBoolean("isFromMe");
		spUtil = new SpUtil(this);
		// Runs before the credentials are appended, so reloadUrl keeps the bare URL. Without this,
		// after login a URL with an empty uid would be reloaded.
		if ("".equals(spUtil.getStringValue("contactId")) && (url.contains("mall.acme.example/m/my-orders.html") || url.contains("mall.acme.example/m/my-favorite.html"))) {
			reloadUrl = url;
			isNeedReload = true;
		}
		
		if (url.contains("?")) {
			url += "&";
		} else {
			url += "?";
	     }
		url += "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
		tv_retry_my_web.setOnClickListener(this);
	}
	private void initData() {
		// The suffix tags the page as running inside the app, and AppConfig.APP_TYPE "1" picks the
		// last tag. okHttpPostRequest rebuilds the same suffix so the pay API sees a matching
		// User-Agent.
		String ua = payment_webview.getSettings().getUserAgentString();
		if("1".equals(AppConfig.APP_TYPE)){
			payment_webview.getSettings().setUserAgentString(ua+",acme-app-wechat,acme-app-cmbpay,acmeapp");
		}else{
		payment_webview.getSettings().setUserAgentString(ua+",acme-app-wechat,acme-app-cmbpay,lianmengapp");
		}
		payment_webview.getSettings().setDomStorageEnabled(true);  
		payment_webview.getSettings().setGeolocationEnabled(true);  
	    payment_webview.requestFocus();  
	    payment_webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());  
	    payment_webview.setWebChromeClient(new SecondDetailWebChromeClient(payment_webview));
		payment_webview.loadUrl(url);
		payment_webview.setWebViewClient(new SecondDetailWebClient(payment_webview));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry view is shown by onReceivedError, and onPageStarted hides it again when the
		// reload begins.
		case R.id.tv_retry_my_web:
			payment_webview.reload();
			break;
		default:
			break;
		}
	}
	 public boolean isMainUrl(String strEmail) {  
	        String strPattern ="http://[0-9]+.mall.acme.example/m/";  
	        Pattern p = Pattern.compile(strPattern);  
	        Matcher m = p.matcher(strEmail);  
	        return m.matches();  
	 } 

	/**
	 * Accepts the exact home host or any subdomain of it. With homeHost "shop.example",
	 * "m.shop.example" passes, while "othershop.example" fails because the suffix test needs a
	 * leading dot.
	 */
	private boolean isShopUrl(String target) {
		if (target == null || TextUtils.isEmpty(homeHost)) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(homeHost) || host.endsWith("." + homeHost);
	}
	 
	 private ValueCallback<Uri> mUploadMessage;
	    private ValueCallback<Uri[]> mUploadCallbackAboveL;
	    private Uri imageUri;
	 private static final int FILECHOOSER_RESULTCODE = 1;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Request 0 is PaySuccessWebView. RESULT_OK closes this screen, and RESULT_FIRST_USER loads
       // the returned url here and marks payment done so the history gets cleared.
       if (requestCode == 0 && resultCode == RESULT_OK) {
       	if (isFromMe) {
       		setResult(RESULT_OK);
       	}
       	finish();
       } else if(requestCode == 0 && resultCode ==RESULT_FIRST_USER){
       	if (isFromMe) {
       		setResult(RESULT_OK);
       		finish();
				return;
			}
       	String url = data.getStringExtra("url");
       	payment_webview.loadUrl(url);
       	isPayProcessSuccess = true;
       	
       } else if (requestCode == 3 && resultCode == RESULT_OK) {
       	if (isNeedReload) {
       		if (reloadUrl.contains("?")) {
    			reloadUrl += "&";
    		} else {
    			reloadUrl += "?";
    	     }
       		reloadUrl += "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
    		isNeedReload = false;
       		payment_webview.loadUrl(reloadUrl);
       	} else {
			payment_webview.reload();
		}
       } else if (requestCode == 10 && resultCode == RESULT_OK) {
       	if (!TextUtils.isEmpty(cmbpayReturnUrl)) {
      	     Intent intent = new Intent(SecondMyShopMallDetailWebView.this,PaySuccessWebView.class);
  		        intent.putExtra("url", cmbpayReturnUrl);
  		        startActivityForResult(intent, 0);
			}
         return;
       } 
	       // Only file-chooser results with a pending callback get past this point. Requests 0, 3
	       // and 10 with other result codes also end here.
	       if (requestCode != FILECHOOSER_RESULTCODE || (mUploadMessage == null&& mUploadCallbackAboveL == null)) {
	            return;
	       }
	        Uri result = null;
	        if(data != null && resultCode == RESULT_OK){
	            result = data.getData();
	        }
	        if (mUploadCallbackAboveL != null) {
	            onActivityResultAboveL(requestCode, resultCode, data);
	        } else if (mUploadMessage != null) {
	            // When the picker returns no data, the camera was used, and it wrote to imageUri,
	            // so that file is delivered instead.
	            if (result == null) {
	                mUploadMessage.onReceiveValue(imageUri);
	                mUploadMessage = null;
	            } else {
	                mUploadMessage.onReceiveValue(result);
	                mUploadMessage = null;
	            }
	        }
    }

  
    /**
     * Callback for the multi-URI chooser. Each callback is cleared after one delivery so the next
     * chooser request starts fresh.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Several picked items arrive as ClipData. A single data string, when present,
                // replaces that list.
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
            results = new Uri[]{imageUri};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }
  
    /**
     * Builds a file name stamped with the current time under the public Pictures/MyApp folder and
     * keeps it as imageUri. One chooser then offers a content picker plus every camera app, each
     * told to write to that file. The answer returns with FILECHOOSER_RESULTCODE.
     */
    private void take() {
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                , "MyApp");
        if (!imageStorageDir.exists()){
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis())
                + ".jpg");
        imageUri = Uri.fromFile(file);
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);
        }
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the web view has history; otherwise the activity's
		// default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && payment_webview.canGoBack()) {
			// Index 0 is the oldest history entry, not the previous one. If it has empty
			// credentials and the user is now logged in, it is reloaded with them and the history
			// is cleared afterwards.
			String backUrl = payment_webview.copyBackForwardList().getItemAtIndex(0).getUrl();
			SpUtil spUtil = new SpUtil(SecondMyShopMallDetailWebView.this);
			if (backUrl.contains("uid=&userToken=") && isShopUrl(backUrl) && !"".equals(spUtil.getStringValue("contactId"))) {
				String newUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token"));
				isGobackClear = true;
				payment_webview.loadUrl(newUrl);
			} else {
				payment_webview.goBack();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	} 
	public class SecondDetailWebClient extends BaseWebClient {

		public SecondDetailWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url){
			if (isFromMe && url.contains("http://mall.acme.example/m/my-orders.html")) {
				finish();
				return true;
			} else if (url.contains("passport-login")) {
				Intent intent = new Intent(SecondMyShopMallDetailWebView.this, LoginActivity.class);
				intent.putExtra("isToMain", false);
				intent.putExtra("url", url.substring(0, url.indexOf("/m/passport-login")));
				startActivityForResult(intent, 3);
				return true;
			} else if (url.startsWith ("tel:")) {
				// A tel: link only dials after the user confirms with the right button; the left
				// button just dismisses the dialog.
				new CommonDialog.noIconBuilder(SecondMyShopMallDetailWebView.this).setMessage("您要拨打此号码吗？").setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					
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
				return true;
			} else if (url.contains("checkout-dopayment")) {
				if (url.contains("checkout-dopayment"+"-") && isShopUrl(url)) {
					String domain = url.substring(0, url.indexOf(".example")+((".example")).length());
					// Re-checks the cut-off domain, because the text before the first ".example"
					// may name a different host than the full URL does.
					if (!isShopUrl(domain)) {
						return false;
					}
					String order_id = url.substring(url.indexOf("checkout-dopayment"+"-")+("checkout-dopayment"+"-").length(), url.indexOf(".html"));
					String type=url.substring(url.indexOf("app_type=")+("app_type=").length());
					doPayment(domain,order_id,type);
					
					return true;
				}
			} else {
				if (isMainUrl(url)) {
					       finish();
					       	return true;
				} else if (url.contains("https://www.vmcshop.com/goback")) {
					if (payment_webview.canGoBack()) {
						String backUrl = payment_webview.copyBackForwardList().getItemAtIndex(0).getUrl();
						SpUtil spUtil = new SpUtil(SecondMyShopMallDetailWebView.this);
						if (backUrl.contains("uid=&userToken=") && isShopUrl(backUrl) && !"".equals(spUtil.getStringValue("contactId"))) {
							String newUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token"));
							isGobackClear = true;
							view.loadUrl(newUrl);
						} else {
							payment_webview.goBack();
						}
						return true;
					} else {
						finish();
						return true;
					}
					
				} else if  (url.contains("newview")) {
					Intent intent = new Intent(SecondMyShopMallDetailWebView.this,
							ThirdMyShopMallDetailWebView.class);
					intent.putExtra("url", url);
					startActivity(intent);
					return true;
				}
			}
			// Links that already carry uid=, checkout-payment pages and non-shop hosts load
			// unchanged.
			if (url.contains("uid=") || url.contains("checkout-payment")) {
				return false;
			}
			if (!isShopUrl(url)) {
				return false;
			}
			// Every other shop link is reloaded with the credentials appended. That load comes
			// back through this method and stops at the uid= check, so it does not loop.
			String newUrl;
			if (url.contains("?")) {
				newUrl = url + "&";
			} else {
				newUrl = url + "?";
			}
			newUrl += "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
			view.loadUrl(newUrl);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clearing history here, after the rewritten page has finished loading, drops the
			// entry that had empty credentials.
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
			error_page.setVisibility(View.VISIBLE);
		}
	}
	public class SecondDetailWebChromeClient extends  BaseWebChromeClient {
		public SecondDetailWebChromeClient(ProgressWebView webView) {
			super(webView);
		}

		/**
		 * Every overload stores the single-URI callback and opens the chooser through take.
		 * onActivityResult delivers exactly one value to it and then clears it.
		 */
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
		 * Formats the current time with the default time zone. The caller computes it once and
		 * uses the same string in the form field and in the signature, so the two match.
		 */
		public  static String getNowDateString() {
		    Date currentTime = new Date();
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String dateString = formatter.format(currentTime);
		return dateString;
	}
	public void doPayment(String domain,String orderId,String type){
		showLoading();
		okHttpPostRequest(domain,orderId,type);
		
	}
	public void okHttpPostRequest(final String domain,String orderId,final String type) {
	    // LinkedHashMap keeps the form parts in the order data, timestamp, v, sign.
	    Map<String, String> input = new LinkedHashMap<String, String>();
	    String time = getNowDateString();
	    String version = InitUtil.getVersion();
	    
	    JSONObject queryParam = new JSONObject();
	    try {
		    queryParam.putOpt("order_id", orderId);
		    queryParam.putOpt("sess_id", "acme");
		    queryParam.putOpt("app_type", type);
		    // Only cmbpay orders send the user id, read from the stored contactId.
		    if ("cmbpay".equals(type)) {
		    	String user_id = spUtil.getStringValue("contactId");
		    	queryParam.putOpt("user_id", user_id);
				}
			 input.put("data", queryParam.toString());
		     input.put("timestamp", time);
		     input.put("v", version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	    // The signed string is secret + "data" + json + "timestamp" + time + "v" + version +
	    // secret, taken as an upper-case MD5 hex digest. The json is the same queryParam text that
	    // is sent as the data field.
	    String sign = getSign(appSecret + "data" + queryParam.toString() + "timestamp" + time + "v" + version + appSecret,true);
	    input.put("sign", sign);
	    MultipartBody.Builder  formBody = new MultipartBody.Builder();
	    //添加键值对
	    formBody.setType(MultipartBody.FORM);
	    for (Map.Entry<String, String> entry : input.entrySet()) {
	    	formBody.addFormDataPart(entry.getKey(), entry.getValue());
        }
	    
	    String url = domain + "/openapi/payapp/orderpay";
	    String ua = payment_webview.getSettings().getUserAgentString();
	    if("1".equals(AppConfig.APP_TYPE)){
	    	 ua = ua + ",acme-app-wechat,acme-app-cmbpay,acmeapp";
	    }else{
	    	 ua = ua + ",acme-app-wechat,acme-app-cmbpay,lianmengapp";
	    }
	    Request request = new Request.Builder()
	            .url(url)
	            .addHeader("User-Agent", ua)
	            .post(formBody.build())
	            .build();
        // The return URLs are cleared before enqueueing so a late reply can only fill in values
        // for this order.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        ailpayReturnUrl = null;
        wxpayReturnUrl = null;
        cmbpayReturnUrl = null;
		// OkHttp runs these callbacks off the main thread, so they only build Messages. UI work
		// happens in mHandler.
		mOkHttpClient.newCall(request).enqueue(new OkHttpCallback() {
			@Override
			public void onFailure(Call paramCall, IOException paramIOException) {
				Message message = new Message();
				message.what =	CALLBACK_FAILED;
				message.obj="服务器异常";
				mHandler.sendMessage(message);
			}
		
			@Override
			public void onResponse(Call paramCall, Response paramResponse) throws IOException {
				 // A "success" result sends the whole JSON object, plus the pay type and domain in
				 // a Bundle. Any other result sends the server's msg text, and a parse error sends
				 // a generic failure text.
				 String Result = paramResponse.body().string();
			        try {
						JSONObject object = new JSONObject(Result.toString());
						if(object !=null ){
							String result = object.optString("result");
							if ("success".equals(result)) {
								Message message = new Message();
								Bundle bundle = new Bundle();
				                message.what =	CALLBACK_SUCCESSFUL;
				            	message.obj=object;
				            	bundle.putString("payType", type);
				            	bundle.putString("domain", domain);
				            	message.setData(bundle);
				            	mHandler.sendMessage(message);
							}else {
								 Message message = new Message();
								    message.what =	CALLBACK_FAILED;
					            	message.obj=object.optString("msg");
					            	mHandler.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what =	CALLBACK_FAILED;
						message.obj="服务器异常";
						mHandler.sendMessage(message);
					}
				
			}
		});
		
    }
		
	/**
	 * Each char is cast to a byte, so only its low 8 bits are hashed. Returns null if MD5 can't be
	 * obtained.
	 */
	public static String getSign(String str, boolean blGB) {
	  MessageDigest md5;
	  try {
	   md5 = MessageDigest.getInstance("MD5");
	  } catch (Exception e) {
	   e.printStackTrace();
	   return null;
	  }
	  char[] bChar = str.toCharArray();
	  byte[] bytes = new byte[bChar.length];
	  for (int iIndex = 0; iIndex < bChar.length; iIndex++) {
	    bytes[iIndex] = (byte) bChar[iIndex];
	  }
	  bytes = md5.digest(bytes);

	  StringBuffer md5Buffer = new StringBuffer();
	  for (int iIndex = 0; iIndex < bytes.length; iIndex++) {
	    // Masking with 0xFF turns negative bytes into 0..255. The padding keeps two digits per
	    // byte, so 0x0A gives "0a" and the digest is always 32 characters.
	    int iVal = bytes[iIndex] & 0xFF;
	    if (iVal < 0x10) {
	      md5Buffer.append("0");
	    }
	    md5Buffer.append(Integer.toHexString(iVal));
	  }

	  String sSign = blGB ? md5Buffer.toString().toUpperCase() : md5Buffer
	      .toString();
	  return sSign;
	} 
	
	/**
	 * Created on the main thread during construction, so every case runs there and may update the
	 * UI.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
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
	                    Intent intent = new Intent(SecondMyShopMallDetailWebView.this,PaySuccessWebView.class);
	                    intent.putExtra("url", ailpayReturnUrl);
	                    startActivityForResult(intent, 0);
					}
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						toast("正在处理中");
					} else if (TextUtils.equals(resultStatus, "4000")) {
						toast( "订单支付失败");
					} else if (TextUtils.equals(resultStatus, "6001")) {
						toast( "用户中途取消");
					} else if (TextUtils.equals(resultStatus, "6002")) {
						toast("网络连接出错");
					} else {
						// 其它值就可以判断为支付失败
						toast( "支付失败，");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				toast("检查结果为：" + msg.obj);
				
				break;
			}
				
			// Closes the loading indicator opened by doPayment and shows the text carried in
			// msg.obj.
			case CALLBACK_FAILED: {
				hideLoading();
				String info = (String) msg.obj;
				Toast.makeText(activity,info, Toast.LENGTH_SHORT).show();
				break;
			}
				
			case CALLBACK_SUCCESSFUL: {
				hideLoading();
				JSONObject object = (JSONObject) msg.obj;
				Bundle bundle = msg.getData();
				if(object !=null){
					String result = object.optString("result");
				
							JSONObject data =  object.optJSONObject("data");
							String payType = "";
							String domain = "";
						if(bundle!=null){
							 payType = bundle.getString("payType");
							 domain = bundle.getString("domain");
						}
						if(data !=null){
							if ("aliapppay".equals(payType)&&!"".equals(data)) {
								String sign = data.optString("sign");
								String bill_id = data.optString("bill_id");
								ailpayReturnUrl = domain + "/checkout-payresult-" + bill_id + ".html";
								alipay(sign);
							} else if ("wxapppay".equals(payType)&&!"".equals(data)) {
								String bill_id = data.optString("bill_id");
								wxpayReturnUrl = domain + "/checkout-payresult-" + bill_id + ".html";
								WXPayFeature wxPay = new WXPayFeature(
										activity);
								// Receives the whole data object and the return URL.
								wxPay.pay(data,wxpayReturnUrl);
							}else if ("cmbpay".equals(payType)&&!"".equals(data)) {
								Intent intent = new Intent(SecondMyShopMallDetailWebView.this, ZhaoHangPayActivity.class);
								String submit_str = data.optString("submit_str");
								String bill_id = data.optString("bill_id");
								cmbpayReturnUrl = domain + "/checkout-payresult-" + bill_id + ".html";
				        	    intent.putExtra("type", "1");
								intent.putExtra("data", submit_str);
								// Sends submit_str with type "1". The reply returns as request 10
								// in onActivityResult, which then opens cmbpayReturnUrl.
								startActivityForResult(intent, 10);
							}
						}else {
							Toast.makeText(activity,"支付失败,订单数据错误", Toast.LENGTH_SHORT).show();
						}
			        
			     }
				break;
			}

			default:
				break;
			}
		};
	};
	
	 /**
	  * Runs the Alipay pay call on its own thread and posts the returned string to mHandler as
	  * SDK_PAY_FLAG, where it is parsed into a status.
	  */
	 public void alipay(final String payInfo) {
	        Runnable payRunnable = new Runnable() {

	            @Override
	            public void run() {
	                // 构造PayTask 对象
	                PayTask alipay = new PayTask(activity);
	                // 调用支付接口，获取支付结果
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
	 

	    @Override
		protected void onDestroy() {
			// Drops queued messages so none is handled after the screen is gone. The receiver
			// registered in onCreate is removed here as well.
			mHandler.removeMessages(CALLBACK_FAILED);
			mHandler.removeMessages(CALLBACK_SUCCESSFUL);
			mHandler.removeMessages(SDK_CHECK_FLAG);
			mHandler.removeMessages(SDK_PAY_FLAG);
			unregisterReceiver(wxReceiver);
			super.onDestroy();
		}
}
