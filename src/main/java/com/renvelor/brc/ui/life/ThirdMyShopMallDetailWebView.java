/*
 * Hosts a shop-mall order or favorites page in a ProgressWebView and turns certain page
 * navigations into native actions: login, dialing, closing, history fix-ups and in-app payment.
 * The start URL, and same-shop links that lack a uid, get uid and userToken query parameters from
 * SpUtil. A checkout-dopayment link triggers a signed multipart POST. Its background callback
 * hands the JSON reply to mHandler, which dispatches to the Alipay SDK, WXPayFeature or
 * ZhaoHangPayActivity and stores a payment-result URL. A reported success opens PaySuccessWebView
 * with request code 0, and onActivityResult then decides whether to finish or load the URL it
 * returns.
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
 * 我的的商城订单或者收藏
 */
public class ThirdMyShopMallDetailWebView extends BaseActivity implements View.OnClickListener{
	/**
	 * Start URL from the launching intent. init appends the uid and userToken parameters, and
	 * isShopUrl compares link hosts against this URL's host.
	 */
	private String url;
	/**
	 * Request code for the image chooser started by take. onActivityResult routes results with
	 * this code back to the pending upload callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Shown by onReceivedError and hidden again at each page start.
	 */
	@ViewInject(R.id.error_page)
	private View error_page;    
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;
	
	@ViewInject(R.id.payment_webview)
	private ProgressWebView payment_webview;
	
	/**
	 * Pending upload callback from openFileChooser. It is answered once and then set to null, so
	 * the page never receives two answers.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * File URI the camera apps are told to write to. It is returned to the page when the camera
	 * result carries no data of its own.
	 */
	private Uri imageUri;
	// 是否从我的页面跳转过来
	private boolean isFromMe;
	
	/**
	 * Set when a back navigation reloads a rewritten history URL. The next onPageFinished clears
	 * the history and resets the flag, so the reloaded page becomes the new root.
	 */
	private boolean isGobackClear;
	/**
	 * Unmodified start URL, kept when no contactId was stored, so credentials can be appended
	 * after a login returns with request code 3.
	 */
	private String reloadUrl;
	private SpUtil spUtil;
	private boolean isNeedReload;
	/**
	 * Set after PaySuccessWebView returns result code 1. Nothing here clears it, so every later
	 * onPageFinished also clears the history.
	 */
	private boolean isPayProcessSuccess;

	/**
	 * Placed at both ends of the string that getSign hashes in okHttpPostRequest.
	 */
	private String appSecret = "YOUR_APP_SECRET";
	// 招行支付需要的参数返回url
	private String cmbpayReturnUrl;
	/**
	 * Payment-result URLs are built from the server domain and bill_id, and each is cleared before
	 * a new payment request. A success path opens PaySuccessWebView only when its matching URL is
	 * set: Alipay in mHandler, WXPayFeature through wxReceiver, cmbpay in onActivityResult.
	 */
	private  String ailpayReturnUrl;
	private String wxpayReturnUrl;
	
	
	/**
	 * Message codes for mHandler. Codes 1 and 2 come from the Alipay thread and a check result,
	 * and codes 3 and 4 come from the payment HTTP callback; onDestroy removes all four.
	 */
	private static final int SDK_PAY_FLAG = 1;  
	private static final int SDK_CHECK_FLAG = 2;
	
	private static final int CALLBACK_FAILED = 3;
	
	private static final int CALLBACK_SUCCESSFUL = 4;
	/**
	 * 广播
	 */
	BroadcastReceiver wxReceiver;
	
	/**
	 * Built with the no-argument Handler constructor on the thread that creates the activity.
	 * Messages sent from the Alipay thread and the OkHttp callback are therefore handled there,
	 * where toasts and startActivityForResult can run.
	 */
	public Handler mHandler = new Handler() {  //处理支付结果及支付接口请求的回调
		@Override
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
			case SDK_PAY_FLAG: {   
				// obj is the raw string returned by PayTask.pay, and only its status code decides
				// which toast is shown.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();// 同步返回需要验签的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					toast("支付成功");
					
					// Set only by the aliapppay branch of CALLBACK_SUCCESSFUL. When it is empty,
					// the success toast is all that happens.
					if(!TextUtils.isEmpty(ailpayReturnUrl)){
						Intent intent=new Intent(ThirdMyShopMallDetailWebView.this, PaySuccessWebView.class);
						intent.putExtra("url", ailpayReturnUrl);
						startActivityForResult(intent, 0);
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					toast("正在处理中");
				} else if (TextUtils.equals(resultStatus, "4000")) {
					// “4000”订单支付失败
					toast("订单支付失败");
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// “6001”用户中途取消
					toast("用户中途取消");
				} else if (TextUtils.equals(resultStatus, "6002")) {
					// “6002”网络连接出错
					toast("网络连接出错");
				}else{
					// 其他值就可以判断为支付失败
					toast("支付失败，");
				}
			}
			break;
			case SDK_CHECK_FLAG: {   
				toast("检查结果为：" + msg.obj);
			}
			break;
			case CALLBACK_FAILED : {
				// obj is a message string: either the fixed server-error text or the reply's msg
				// field.
				hideLoading();
				Object info = msg.obj;
				Toast.makeText(activity, (String)info, Toast.LENGTH_SHORT).show();
			}
			break;
			case CALLBACK_SUCCESSFUL: {
				hideLoading();
				// obj is the parsed reply whose result was "success". The data bundle carries
				// payType (the app_type that was sent) and domain from okHttpPostRequest.
				JSONObject ObjectData = (JSONObject) msg.obj;
				Bundle data = msg.getData();
				if (ObjectData != null) {
					ObjectData.optString("result");
					JSONObject objData = ObjectData.optJSONObject("data");
					String payType = "";
					String backDomain = "";
					if (data != null) {
						payType = data.getString("payType");
						backDomain = data.getString("domain");
					}
					if (objData != null) {
						// 支付宝
						if ("aliapppay".equals(payType) && !"".equals(objData)) {
							// 支付宝，获取内容的sign字段
							String sign = objData.optString("sign");
							String billId = objData.optString("bill_id");
							// Example: domain D and bill_id 55 give D/checkout-payresult-55.html.
							// The WXPayFeature and cmbpay branches use the same pattern.
							ailpayReturnUrl = backDomain + "/checkout-payresult-" + billId + ".html";
							alipay(sign);
						
						}else
							// 微信支付
							if ("wxapppay".equals(payType) && !"".equals(objData)) {
								String billId = objData.optString("bill_id");
								wxpayReturnUrl = backDomain + "/checkout-payresult-" + billId + ".html";
								WXPayFeature pay = new WXPayFeature(activity);
								// WXPayFeature receives the return URL. wxReceiver later matches a
								// broadcast url against wxpayReturnUrl to open the success page.
								pay.pay(objData,wxpayReturnUrl);
							}else
								//招行支付
								 if ("cmbpay".equals(payType) && !"".equals(objData)) {
									Intent intent=new Intent(ThirdMyShopMallDetailWebView.this, ZhaoHangPayActivity.class);
									String submit_str = objData.optString("submit_str");
									String billId = objData.optString("bill_id");
									cmbpayReturnUrl = backDomain + "/checkout-payresult-" + billId + ".html";
									intent.putExtra("type", "1");
									intent.putExtra("data", submit_str);
									// onActivityResult handles request code 10 and opens
									// PaySuccessWebView with cmbpayReturnUrl on RESULT_OK.
									startActivityForResult(intent, 10);
							}
					}else {
						Toast.makeText(activity,"支付失败,订单数据错误",Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			default:   
			break;   
			}   
		}   
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopmall_detail_webview_activity);
		ViewUtils.inject(ThirdMyShopMallDetailWebView.this);
		// init must run before initData, because initData loads the URL that init builds with the
		// credentials.
		init();
		initData();
		
		// Registered with priority 9999 so it runs early in an ordered broadcast. When the
		// broadcast url equals wxpayReturnUrl, it opens PaySuccessWebView and aborts the broadcast
		// so lower-priority receivers never get it. Any other url passes on untouched.
		wxReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.renvelor.brc.ui.life.wxReceiver".equals(intent.getAction())) {
					String url=intent.getStringExtra("url");
					if(!TextUtils.isEmpty(url) && url.equals(wxpayReturnUrl)){
						Intent intent2=new Intent(ThirdMyShopMallDetailWebView.this, PaySuccessWebView.class);
						intent2.putExtra("url", url);
						startActivityForResult(intent2, 0);
						abortBroadcast();
					}
				}
			}
		};
		IntentFilter wxReceiverfilter = new IntentFilter();
		wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");
		wxReceiverfilter.setPriority(9999);
		registerReceiver(wxReceiver, wxReceiverfilter);
	}
	
	private void init(){
		// Assumes the launching intent has extras. A missing url extra becomes the empty string.
		Bundle extras = getIntent().getExtras();
		url=extras.getString("url", "");
		isFromMe =extras.getBoolean("isFromMe");
		spUtil = new SpUtil(ThirdMyShopMallDetailWebView.this);
		// With no stored contactId, order and favorites pages are remembered in reloadUrl so they
		// can be reopened with credentials after login.
		if ("".equals(spUtil.getStringValue("contactId")) && (url.contains("mall.shopsite.example/m/my-orders.html")
				|| url.contains("mall.shopsite.example/m/my-favorite.html"))) {
			reloadUrl = url;
			isNeedReload = true;
			
		}
		// Example: "…/list.html?p=2" becomes "…/list.html?p=2&uid=<contactId>&userToken=<token>".
		// A URL without "?" gets "?uid=…" instead.
		if (url.contains("?")) {
			url+="&";
		}else{
			url+="?";
		}
		url+=  "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
		tv_retry_my_web.setOnClickListener(this);
	}
	
	private void initData() {
		String ua = payment_webview.getSettings().getUserAgentString();
		// Both app types add the same wechat and cmbpay markers to the user agent and differ only
		// in the last token. okHttpPostRequest builds the same suffix for its request header.
		if ("1".equals(AppConfig.APP_TYPE)) {
			payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,jiaobaoapp");
		}else{
			payment_webview.getSettings().setUserAgentString(ua+",vallevel-app-wechat,vallevel-app-cmbpay,lianmengapp");
		}		
		payment_webview.getSettings().setDomStorageEnabled(true);
		
		// 开启定位
		payment_webview.getSettings().setGeolocationEnabled(true);
		payment_webview.requestFocus();  
		payment_webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		
		payment_webview.setWebChromeClient(new ThirdDetailWebChromeClient(payment_webview));
		
		payment_webview.loadUrl(url);
		
		payment_webview.setWebViewClient(new ThirdDetailWebClient(payment_webview));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry_my_web:
				payment_webview.reload();
				break;
	
			default:
				break;
		}
	}
	
	//判断是否为商城首页地址
	public boolean isMainUrl(String strUrl){
		// matches requires the whole URL to fit: a numeric first host label, then the mall host,
		// then "/m/" with nothing after it.
		String strPattern = "http://[0-9]+.mall.shopsite.example/m/";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strUrl);
		return m.matches();
	}

	//判断是否为本商城的地址
	private boolean isShopUrl(String target) {
		// Only hosts are compared; scheme, port and path are ignored. A target or start URL
		// without a parseable host gives false.
		String host = Uri.parse(target).getHost();
		String homeHost = Uri.parse(url).getHost();
		if (host == null || homeHost == null) {
			return false;
		}
		// Accepts the start URL's host and its subdomains, plus the fixed mall host and its
		// subdomains.
		return host.equals(homeHost) || host.endsWith("." + homeHost)
				|| host.equals("mall.shopsite.example") || host.endsWith(".mall.shopsite.example");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is PaySuccessWebView. RESULT_OK closes this screen, passing RESULT_OK up
		// when it was opened from the "me" page.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (isFromMe) {
				setResult(RESULT_OK);
			}
			ThirdMyShopMallDetailWebView.this.finish();
		}else 
		if (requestCode == 0 && resultCode == 1) {
			// Result code 1 needs data with a url extra. That URL is loaded here, unless the
			// screen came from the "me" page, in which case the screen just closes.
			if (isFromMe) {
				setResult(RESULT_OK);
				ThirdMyShopMallDetailWebView.this.finish();
				return;
			}
			String url = data.getStringExtra("url");
			payment_webview.loadUrl(url);
			isPayProcessSuccess = true;
		} else
		// 登录成功后返回
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// After a login (request code 3), the remembered start URL gets fresh credentials
			// once. Otherwise the current page is simply reloaded.
			if (isNeedReload) {
				if (reloadUrl.contains("?")) {
					reloadUrl+="&";
				}else{
					reloadUrl+="?";
				}
				reloadUrl+=  "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
				isNeedReload = false;
				payment_webview.loadUrl(reloadUrl);
			} else {
				payment_webview.reload();
			}
		} else 
			//招行支付
			if (requestCode == 10 && resultCode == RESULT_OK) {
				if(!TextUtils.isEmpty(cmbpayReturnUrl)){
					Intent intent=new Intent(ThirdMyShopMallDetailWebView.this, PaySuccessWebView.class);
					intent.putExtra("url", cmbpayReturnUrl);
					startActivityForResult(intent, 0);
				}
				// The return keeps the cmbpay result away from the file-chooser check below, which
				// is not part of the else chain.
				return;
			}
			//拍照
			if (requestCode == FILECHOOSER_RESULTCODE && (mUploadMessage != null || mUploadCallbackAboveL != null)) {
				// The chooser result goes to whichever upload callback is pending. For the
				// single-URI callback, a data-less result gives imageUri on RESULT_OK and null on
				// cancel.
				Uri result;
				if (data == null || resultCode != RESULT_OK) {
					result = null;
				} else {
					result = data.getData();
				}
				if (mUploadCallbackAboveL != null) {
					onActivityResultAboveL(requestCode, resultCode, data);
				} else if (mUploadMessage != null){
					if (result == null) {
						mUploadMessage.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
						mUploadMessage = null;
					}else{
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
				}
		}
	}
	
	/**
	 * With RESULT_OK and no intent, the camera file is returned. Otherwise ClipData items fill the
	 * array, then a data string replaces them when one exists, so a single picked item wins over
	 * the clip list. A cancel delivers null. The callback is always cleared after being answered.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (intent == null) {
				results = new Uri[] { imageUri };
			} else {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}
		}
		if (results != null) {
			mUploadCallbackAboveL.onReceiveValue(results);
			mUploadCallbackAboveL = null;
		}else{
			results = resultCode == RESULT_OK ? new Uri[] { imageUri } : null;
			mUploadCallbackAboveL.onReceiveValue(results);
			mUploadCallbackAboveL = null;
		}
	}
	//拍照或相册
	private void take() {
		// Each call names a new file after the current milliseconds, as IMG_<millis>.jpg, so
		// captures never overwrite one another.
		File imageStorageDir = new File(
	     Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
	     , "MyApp");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}
		File file = new File(imageStorageDir + File.separator + "IMG_"
		 + String.valueOf(System.currentTimeMillis())
		 + ".jpg");
		imageUri = Uri.fromFile(file);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
		 MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// One explicit capture intent per installed camera activity, each told to write to
		// imageUri, is offered beside the gallery picker.
		for (ResolveInfo res : listCam) {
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
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
		// The result returns to onActivityResult under FILECHOOSER_RESULTCODE.
		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
	}
	
	public class ThirdDetailWebClient extends BaseWebClient{

		public ThirdDetailWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isFromMe && url.contains("http://mall.shopsite.example/m/my-orders.html")) {
				ThirdMyShopMallDetailWebView.this.finish();
				
				return true;
			}else
			// 处理登陆
			if (url.contains("passport-login")) {
				Intent intent = new Intent(ThirdMyShopMallDetailWebView.this, LoginActivity.class);
				intent.putExtra("isToMain", false);
				// Passes the part of the URL before "/m/passport-login" as the site base. The
				// login result arrives with request code 3.
				intent.putExtra("url", url.substring(0, url.indexOf("/m/passport-login")));
				startActivityForResult(intent, 3);
				return true;
			}else
			// 处理拨打电话
			if (url.startsWith("tel:")) {
				// The number is dialled only from the dialog's right button; the left button just
				// closes the dialog.
				new CommonDialog.noIconBuilder(ThirdMyShopMallDetailWebView.this).setMessage("您要拨打此号码吗？")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
					}
				}).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
						Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				}).create();
				return true;
			}else 
				// 处理支付系列接口
				if (url.contains("checkout-dopayment")) {
					// A URL that contains checkout-dopayment but fails this check is not handled
					// here. It falls through to the credential step below.
					if (url.contains("checkout-dopayment-") && isShopUrl(url.substring(0, url.indexOf(".example") + (".example").length()))) {
						// 当前接入系统的域名
						String domain = url.substring(0, url.indexOf(".example") + (".example").length());
						// Example: a URL ending "/m/checkout-dopayment-77.html?app_type=cmbpay"
						// gives order_id "77" and appType "cmbpay". appType takes everything after
						// "app_type=", so any later parameters stay in it.
						String order_id = url.substring(url.indexOf("checkout-dopayment-") + ("checkout-dopayment-").length(), url.indexOf(".html"));
						String appType = url.substring(url.indexOf("app_type=") + ("app_type=").length());
						doPayment(domain,order_id,appType);
						return true;
					}
				}else
					// 处理返回
					if (isMainUrl(url)) {
						ThirdMyShopMallDetailWebView.this.finish();
						return true;
					}else
						if (url.contains("https://www.mallvendor.example/goback")) {
						if (payment_webview.canGoBack()) {
							// Index 0 is the oldest history entry, so goback returns to the first
							// page, not the previous one. A blank uid in that URL is filled with
							// stored credentials and the page is reloaded; isGobackClear then
							// makes that reload the only history entry.
							String backUrl = payment_webview.copyBackForwardList().getItemAtIndex(0).getUrl();
							SpUtil spUtil = new SpUtil(ThirdMyShopMallDetailWebView.this);
							if (backUrl.contains("uid=&userToken=") && !"".equals(spUtil.getStringValue("contactId"))) {
								backUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token"));
								isGobackClear = true;
								view.loadUrl(backUrl);
							}else {
								payment_webview.goBack();
							}
							return true;
						}else {
							// With no history, goback closes the screen.
							ThirdMyShopMallDetailWebView.this.finish();
							return true;
						}
					}
			// 有确定的跳转要传递uid
			if (!url.contains("uid=") 
					&& !url.contains("checkout-payment") && isShopUrl(url)) {
				// Same-shop links without a uid get credentials appended and are reloaded.
				// checkout-payment URLs are left as they are.
				String newUrl;
				if (url.contains("?")) {
					newUrl = url + "&";
				}else{
					newUrl = url + "?";
				}
				newUrl+=  "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token");
				view.loadUrl(newUrl);
				return true;
			}
			return false;
		}
			
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Both flags clear history after a page finishes. isGobackClear resets itself;
			// isPayProcessSuccess does not.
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
			// Each new page start hides the error page, so a retry followed by a successful load
			// restores the content.
			error_page.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_page.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * All three openFileChooser overloads store the single-URI callback and call take. The answer
	 * arrives through onActivityResult.
	 */
	public class ThirdDetailWebChromeClient extends BaseWebChromeClient {
			public ThirdDetailWebChromeClient(ProgressWebView webView) {
				super(webView);
			}

			// For Android 3.0-
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	    mUploadMessage = uploadMsg;
	    take();
			}
			// For Android 3.0+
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
	public static String getNowDateString() {
		// Local time as year-month-day hour:minute:second. The same value is sent as timestamp and
		// hashed into the signature.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * 发起支付请求
	 */
	
	public void doPayment(String domain , String order_id , String appType){
		// Pairs with hideLoading in both CALLBACK cases of mHandler.
		showLoading();
		okHttpPostRequest(domain , order_id , appType);
	}
	
	public void okHttpPostRequest(final String domain , String order_id , final String appType) {
	
		// LinkedHashMap keeps data, timestamp, v and sign in insertion order, which becomes the
		// order of the form parts.
		Map<String, String> input = new LinkedHashMap<String, String>();
		String timestamp = getNowDateString();
		String v = InitUtil.getVersion();
		JSONObject jsonParams = new JSONObject();
		try {
			// sess_id is a fixed value, and user_id is added only for cmbpay.
			jsonParams.putOpt("order_id", order_id); 
			jsonParams.putOpt("sess_id", "vallevel"); 
			jsonParams.putOpt("app_type", appType); 
			//个人信息
			if ("cmbpay".equals(appType)) {
				String user_id = spUtil.getStringValue("contactId");
				jsonParams.putOpt("user_id", user_id); 
			}
			
			input.put("data", jsonParams.toString());
			input.put("timestamp", timestamp);
			input.put("v", v);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The hashed string is the secret, then each key followed by its value in the order data,
		// timestamp, v, then the secret again. getSign returns it as upper-case MD5 hex.
		String sign = getSign(appSecret + "data" + jsonParams.toString() + "timestamp" + timestamp + "v" + v + appSecret,true);
		input.put("sign", sign);

		MultipartBody.Builder formBody = new MultipartBody.Builder();
		formBody.setType(MultipartBody.FORM);
		for (Map.Entry<String, String> entry : input.entrySet()) {
			formBody.addFormDataPart(entry.getKey(), entry.getValue());		
		}

		String url = domain+"/openapi/payapp/orderpay";
		String ua = payment_webview.getSettings().getUserAgentString();
		
		if ("1".equals(AppConfig.APP_TYPE)) {
			ua = ua + ",vallevel-app-wechat,vallevel-app-cmbpay,jiaobaoapp";
		}else{
			ua = ua + ",vallevel-app-wechat,vallevel-app-cmbpay,lianmengapp";
		}
		
		Request request = new Request.Builder()
		.url(url)
		.addHeader("User-Agent", ua)
		.post(formBody.build())
		.build();
		
		OkHttpClient mOkHttpClient = new OkHttpClient();
		// Clearing all three return URLs first keeps a success from an earlier payment from
		// opening a stale result page.
		ailpayReturnUrl = null;
		wxpayReturnUrl = null;
		cmbpayReturnUrl = null;
		// Callbacks run on an OkHttp background thread, so each outcome is posted to mHandler
		// instead of touching views here.
		mOkHttpClient.newCall(request).enqueue(new OkHttpCallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg = new Message();
				msg.what= CALLBACK_FAILED ;
				msg.obj = "服务器异常";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only a reply with result "success" goes to CALLBACK_SUCCESSFUL. Other results
				// send their msg text, and unparseable bodies send the fixed server-error text.
				String result = response.body().string();
				try {
					JSONObject ObjectData = new JSONObject(result.toString());
					if (ObjectData != null) {
						String msgState = ObjectData.optString("result");
						if ("success".equals(msgState)) {
							Message msg = new Message();
							Bundle bd = new Bundle();
							msg.what= CALLBACK_SUCCESSFUL ;

							msg.obj = ObjectData;
							bd.putString("payType", appType);
							bd.putString("domain", domain);
							msg.setData(bd);
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what=CALLBACK_FAILED;
							msg.obj = ObjectData.optString("msg");
							mHandler.sendMessage(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = CALLBACK_FAILED;
					msg.obj = "服务器异常";
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Returns null if MD5 is unavailable. Each char is cast to one byte, keeping only its low 8
	 * bits, before hashing.
	 */
	public static String getSign(String str,boolean isUpperCase) {
		MessageDigest md5=null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff treats bytes as unsigned, and values below 16 get a leading zero
			// so each byte yields two digits. For example, 10 becomes "0a", then "0A" in upper
			// case, so the result is 32 characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		if (isUpperCase) {
			return hexValue.toString().toUpperCase();
		}else{
			return hexValue.toString();
		}
	}
	
	/**
	 * PayTask.pay blocks until the payment flow finishes, so it runs on a new thread. Its result
	 * string goes to mHandler as SDK_PAY_FLAG.
	 */
	public void alipay(final String payInfo){
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			PayTask alipay = new PayTask(ThirdMyShopMallDetailWebView.this.activity);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the same rule as the goback link: the oldest history entry with a blank uid is
		// reloaded with credentials, otherwise a normal goBack runs. Without history, the key goes
		// to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && payment_webview.canGoBack()) {
			boolean isGoBack = true;
			String backUrl = payment_webview.copyBackForwardList().getItemAtIndex(0).getUrl();
			SpUtil spUtil = new SpUtil(ThirdMyShopMallDetailWebView.this);
			if (backUrl.contains("uid=&userToken=") && !"".equals(spUtil.getStringValue("contactId"))) {
				isGoBack = false;
				backUrl = backUrl.replace("uid=&userToken=", "uid=" + spUtil.getStringValue("contactId") + "&userToken=" + spUtil.getStringValue("token"));
				isGobackClear = true;
				payment_webview.loadUrl(backUrl);
			}
			if (isGoBack) {
				payment_webview.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Removes pending messages for all four codes so no handler work runs after the activity
		// is gone. The receiver registered in onCreate is unregistered here.
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
		mHandler.removeMessages(2);
		mHandler.removeMessages(1);
		unregisterReceiver(wxReceiver);
		super.onDestroy();
	}
}
