/*
 * Shows a local HTML lottery page in a WebView and fills it with prize data for the News item
 * passed in. After the page finishes loading, it fetches the prize list and the user's choice and
 * status, builds an HTML prize summary and calls a page function (setPrize or setPrize2) through a
 * javascript: URL. The winners list is requested separately at creation, and the two replies can
 * arrive in either order. So the script prefix is kept in prizeJsPrefix, and the winners can be
 * pushed again when they come in. When the page navigates to a URL ending in clickLottery, the
 * draw is recorded on the server, and on success the share panel opens.
 */
package com.renvelor.brc.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.PrizeItem;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.renvelor.brc.widget.UMengShare;
import com.vallevel.life.R;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryActivity extends BaseActivity{
	private View returnBtn;
	private WebView mWebView;
	private Button shareBtn;
	private UMSocialService mController;
	/**待分享的News*/
	private News news = null;
	/**
	 * Labels from a resource array; label n pairs with arrayPi item n, and its length caps how
	 * many prizes are shown.
	 */
	private String prizeLabel[] = null;
	/**
	 * Grows with one paragraph per winner; it stays empty until the winners reply arrives, so
	 * earlier pushes pass an empty third argument.
	 */
	private String prizeDataList = "";
	/**
	 * Position in arrayPi whose id equals the user's choice, or -1 when there is none; getLabel
	 * turns -1 into a "not drawn" string.
	 */
	private int prizeIndex = -1;
	/** 已推送到页面的奖品脚本前缀，获奖名单稍后到达时用于再次推送 */
	private String prizeJsPrefix = null;
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_webview_activity);
		initViews();
		news = (News)getVo("0");
		prizeLabel = getResources().getStringArray(R.array.lottery_array);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMengShare.initShare(mController);
		WebSettings mWebSettings = mWebView.getSettings(); 
		mWebSettings.setJavaScriptEnabled(true); 
        mWebSettings.setLightTouchEnabled(true);
        mWebView.setScrollBarStyle(0);
        mWebView.loadUrl("file:///android_asset/lottery.html");
        mWebView.setWebViewClient(new WebViewClient(){
			//页面加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The prize data is requested only once the page has loaded, so the page's
				// setPrize functions exist when the result is pushed.
				showLoading();
				AppContext.aq.ajax("http://jcp.lottery.example/api/album/app/query/list?contentType=1&contentId="
						+ news.getId() + "&token=" + getTokenString(), JSONObject.class,dataCallback);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Returning true stops the WebView from navigating; the page signals a draw by
				// going to a URL ending in clickLottery.
				if(url.endsWith("clickLottery")){
					ret = true;
					recordLottery();
				}
				return ret;
			}
		});
        // Runs alongside the page load, so the winners may arrive before or after the prize data.
        requstLotteryList();
	}	

	private void initViews() {
		returnBtn= findViewById(R.id.return_btn);
	    mWebView = (WebView) findViewById(R.id.webView);
	    shareBtn=(Button)findViewById(R.id.shareBtn);
	    returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	AjaxCallback<JSONObject> dataCallback = new SimpleCallback() {
		@Override
		public void doExtra(JSONObject json) {
			try{
				JSONArray jsonArray = json.optJSONObject("data")
						.optJSONArray("res");
				// Entry 1 of the res array carries the choice, the status and the prize list.
				String choice = jsonArray.optJSONObject(1).optString("choice");

				String lotteryStatus = jsonArray.optJSONObject(1).optString("status");
				JSONArray listArray = jsonArray.optJSONObject(1).optJSONArray("list");
				ArrayList<PrizeItem> arrayPi = new ArrayList<PrizeItem>();
				if(null != listArray && listArray.length() != 0){
					// The list is copied from last to first, so arrayPi is reversed. For example,
					// [a,b,c] gives [c,b,a], and label 0 pairs with c.
					for (int i = listArray.length() - 1; i >= 0; i--) {
						PrizeItem pi = new PrizeItem();
						pi.setSeq((listArray.optJSONObject(i).optString("seq")));
						pi.setId((listArray.optJSONObject(i).optString("id")));
						pi.setName((listArray.optJSONObject(i).optString("name")));
						arrayPi.add(pi);
					}
				}
				// Takes the first n, below both lengths, whose id equals choice. It stays -1 if
				// nothing matches.
				prizeIndex = -1;
				for(int n = 0; n < prizeLabel.length && n < listArray.length(); n++){			
					PrizeItem pi = arrayPi.get(n);
					if(pi.getId().equals(choice)){
						prizeIndex = n;
						break;
					}else{
						prizeIndex = -1;
					}
				}
				// On status 2 or 3, setPrize2 gets the label text and sharing opens right away.
				// Any other status calls setPrize with a numeric index.
				if("2".equals(lotteryStatus) || "3".equals(lotteryStatus)){
					String prize = "";
					for(int i = 0; i < prizeLabel.length && i < listArray.length(); i++){
						prize += "<p>"+prizeLabel[i]+"："+TextUtils.htmlEncode(arrayPi.get(i).getName())+"</p>";
					}
					// The prefix ends inside an open third string argument, so appending the
					// escaped winners plus "')" closes the call. With no winners yet, this gives a
					// final argument of ''.
					prizeJsPrefix = "javascript:setPrize2('"+escapeJs(getLabel(prizeLabel, prizeIndex))+"','"+escapeJs(prize)+"','";
					mWebView.loadUrl(prizeJsPrefix+escapeJs(prizeDataList)+"')");
					//已中奖要让用户分享
					news.setTitle(getString(R.string.str_dajialaiwanchoujiang));
					news.setText(getString(R.string.str_wozhongle)+"["+getLabel(prizeLabel, prizeIndex)+"]");
					UMengShare.showShare(mController,news, LotteryActivity.this);
					shareBtn.setVisibility(View.VISIBLE);
				}else{
					String prize = "";
					for(int i = 0; i < prizeLabel.length && i < listArray.length(); i++){
						prize += "<p>"+prizeLabel[i]+"："+TextUtils.htmlEncode(arrayPi.get(i).getName())+"</p>";
					}
					// One-based for the page: -1 becomes 0 (no match), and position 0 becomes 1.
					int index = prizeIndex + 1;
					prizeJsPrefix = "javascript:setPrize('"+index+"','"+escapeJs(prize)+"','";
					mWebView.loadUrl(prizeJsPrefix+escapeJs(prizeDataList)+"')");
				}
			}catch (Exception e) {
				// Any parse failure closes the screen; hideLoading below still runs.
				e.printStackTrace();
				finish();
			}
			hideLoading();
		}
	};
	
	private void requstLotteryList(){
		try {
			JSONObject json =new JSONObject();
			json.putOpt("T", getTokenString());
			AppContext.aq.ajax("http://pm.lottery.example:8098/xt/app/newLotteryTops.app?token=" + getTokenString()
					+ "&contentId=" + news.getId(), JSONObject.class,
					new SimpleCallback() {
						@Override
						public void doExtra(JSONObject json) {				
							try {
								JSONArray jsonArray = json.optJSONArray("data");
								if (null != jsonArray && jsonArray.length() != 0) {
									// Winners are appended from last to first.
									for(int i = jsonArray.length() - 1; i >= 0; i--){
										JSONObject o = jsonArray.getJSONObject(i);
										String phoneNumber = o.getString("contact_mobile");
										// Keeps characters 0-2 and 7-10 with four stars between.
										// For example, "12345678901" becomes "123****8901".
										String phone = phoneNumber.substring(0,3)+"****"+ phoneNumber.substring(7, 11);
										String name = o.getString("contact_name");
										String productName = o.getString("lottery_name");
										prizeDataList += "<p>"+TextUtils.htmlEncode(phone)+"      "+TextUtils.htmlEncode(name)+"      "+TextUtils.htmlEncode(productName)+"</p>";
									}
								}
								// If the prize script was already pushed, it is pushed again with
								// the full winners list. Otherwise the prize callback will include
								// prizeDataList when it runs.
								if (null != prizeJsPrefix) {
									mWebView.loadUrl(prizeJsPrefix+escapeJs(prizeDataList)+"')");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Each time focus returns, a new listener replaces the previous one on the share button.
		if(hasFocus && null != shareBtn){
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					mController.openShare(activity, false);
				}
			});
		}
	}
	
	
    private void recordLottery(){
		AppContext.aq.ajax("http://pm.lottery.example:8098/xt/app/userLottery.app?contentId=" + news.getId() + "&token="
				+ getTokenString(), JSONObject.class, new AjaxCallback<JSONObject>(){
        	@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Only HTTP 200 with r equal to 0 counts as a recorded draw. If r is nonzero, the
				// server message m is shown. Any other HTTP code shows an error and closes the
				// screen.
				if (200 == status.getCode()) {
					if (json.optInt("r") == 0) {
						news.setTitle(getString(R.string.str_dajialaiwanchoujiang));
						news.setText(getString(R.string.str_wozhongle)+"["+getLabel(prizeLabel, prizeIndex)+"]");
						UMengShare.showShare(mController,news, LotteryActivity.this);
						shareBtn.setVisibility(View.VISIBLE);
					} else {
						toast(json.optString("m"));
					}
				} else {
					toast(getString(R.string.network_error_try_again));
					finish();
				}
			}
		});
	}
	/**
	 * Maps -1 to the "not drawn" string and any other index to its prize label.
	 */
	private String getLabel(String[] prizeLabel,int prizeIndex) {
		return (prizeIndex == -1) ? getString(R.string.str_meiyouchouzhong) : prizeLabel[prizeIndex];
	}

	/** 转义后可安全放入javascript单引号字符串 */
	private static String escapeJs(String s) {
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled. For example, it's becomes it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
