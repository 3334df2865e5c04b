package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.management.ShopDealResultActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.SimpleCallback;
import com.renvelor.brc.widget.UMengShare;
import com.vallevel.life.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Shows a goods detail page in a WebView and offers buy, comment, collect and share actions for
 * it. The session token and user type come from SpUtil, and the page details come from intent
 * extras. The token is appended to the URL as a query parameter. One News object built from these
 * values is shared by the comment, collect and share actions. Its class name, together with the
 * user type, picks the buy button label. The buy button forwards the same extras to
 * ShopDealResultActivity. The WebView's onPause and onResume are called through reflection in the
 * matching lifecycle steps, and the back key walks back through the WebView history before it
 * leaves the screen.
 */
public class BuyActivity extends BaseActivity {

	private String title = null;
	private String url = null;
	private String token = null;
	private String picUrl = null;// 图片路径
	private String userType;
	private View btnBack;
	private WebView webView;
	private Button buy;
	private TextView priceOne;
	private TextView priceTwo;
	private RelativeLayout comment;
	private RelativeLayout collect;
	private String id;
	private String bizCode;
	private TextView tvProgress;
	private TextView tvTitle;
	private String mobile;
	private News news;
	private static final String TAG = "EmptyWebView";
	UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity);
		// The share service is created and configured first, because onPageFinished, the share
		// button and onActivityResult all use mController.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		UMengShare.initShare(mController);

		SpUtil sp = new SpUtil(this);
		token = sp.getStringValue("token");
		userType = sp.getStringValue("userType");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		picUrl = getIntent().getStringExtra("pic");
		id = getIntent().getStringExtra("id");
		bizCode = getIntent().getStringExtra("bizCode");
		mobile = getIntent().getStringExtra("mobile");

		// The "url" extra must be present, because a null value throws here. Example with token T:
		// "item" becomes "item?token=T" and "item?id=5" becomes "item?id=5&token=T". A null token
		// is appended as the text "null".
		url = url.replace("&amp;", "&");
		if (url.indexOf("?") == -1) {
			url += "?token=" + token;
		} else {
			url += "&token=" + token;
		}
		// the token is masked so it does not end up in the log
		Log.d(TAG, "request url:" + url.replace("token=" + token, "token=***"));

		initViews();

		// The News URL already carries the token, so comments, collecting and sharing all see the
		// tokenized address.
		news = new News();
		news.setId(id);
		news.setUrl(url);
		news.setClassName(bizCode);
		news.setTitle(title);
		news.setPic(picUrl);
		news.setText(title);
		// User type "4" takes priority over the class name. The classes Goods and GroupBuying get
		// their own labels, and any other class keeps the label from the layout.
		if ("4".equals(userType)) {
			buy.setText(getString(R.string.str_goumailiebiao));
		} else if ("Goods".equals(news.getClassName())) {
			buy.setText(getString(R.string.str_dinggou));
		} else if ("GroupBuying".equals(news.getClassName())) {
			buy.setText(getString(R.string.str_woyaocantuan));
		}
		MobclickAgent.onEvent(this, "goods");
	}

	private void initViews() {
		btnBack = findViewById(R.id.return_btn);
		webView = (WebView) findViewById(R.id.webView);
		tvProgress = (TextView) findViewById(R.id.progress);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);
		priceOne = (TextView) findViewById(R.id.price_one);
		priceTwo = (TextView) findViewById(R.id.price_two);
		buy = (Button) findViewById(R.id.buy);
		comment = (RelativeLayout) findViewById(R.id.news_detail_comment);
		collect = (RelativeLayout) findViewById(R.id.news_detail_collect);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				skip(CommentActivity.class, news);
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				// The loading indicator shown above is hidden only when the callback runs. The "r"
				// field defaults to 1, so a reply without it counts as a failure and toasts the
				// "m" text, which can be empty.
				ApiClient.getInstance().collect(activity, news.getId(),
						news.getClassName(), new SimpleCallback() {
							@Override
							public void doExtra(JSONObject object) {
								hideLoading();
								String m = object.optString("m");
								if(object.optInt("r",1)==0){
									toast(getString(R.string.str_shoucangchenggong));
									return;
								}
								toast(m);
							}
						});
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BuyActivity.this,
						ShopDealResultActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("pic", picUrl);
				intent.putExtra("url", url);
				intent.putExtra("id", id);
				// Concatenating with "" turns a missing price_one extra into the text "null"
				// rather than a null extra.
				intent.putExtra("price_one", getIntent().getStringExtra("price_one")+"");
				intent.putExtra("mobile", mobile);
				intent.putExtra("bizCode", bizCode);
				startActivity(intent);
			}
		});
		// A missing price extra is shown as the text "null" after the label.
		priceTwo.setText(getString(R.string.str_yuanjia)
				+ getIntent().getStringExtra("price_two"));
		priceOne.setText(getString(R.string.str_xianjia)
				+ getIntent().getStringExtra("price_one"));

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Utils.initWebViewConfig(webView, tvProgress, this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The share content is set again each time any page in the WebView finishes
				// loading, including pages reached through links.
				UMengShare.showShare(mController, news, BuyActivity.this);
			}

		});
		// The page is loaded only after the client is set, so even the first navigation goes
		// through the overrides above.
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Looking the method up by name means that, if it cannot be found or called, only a
			// stack trace is printed and the activity keeps running.
			Method resume = webView.getClass().getMethod("onResume");
			resume.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// This mirrors onResume: if the pause call fails, a stack trace is printed and the
			// activity continues.
			Method pause = webView.getClass().getMethod("onPause");
			pause.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The share view may be absent from the layout, so it is null-checked. Each time the
		// window gains focus, the listener is set again, replacing the earlier one.
		RelativeLayout share = (RelativeLayout) findViewById(R.id.news_detail_share);
		if (hasFocus) {
			if (share != null) {
				share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mController.openShare(activity, false);
					}
				});
			}
		}
	}

	private void recordData() {
		// A non-200 status shows a network error toast, while a 200 reply with "r" equal to 0
		// takes no further action.
		ApiClient.getInstance().buyGoods(activity, bizCode, id,
				new SimpleCallback() {
					@Override
					public void doExtra(JSONObject object) {
						if (200 == status.getCode()) {
							if (object.optInt("r",1) == 0) {
							}
						} else {
							toast(getString(R.string.network_error));
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share configuration returns the sign-on handler for this request code. When one is
		// found, it receives the result so that an authorization started from sharing can finish.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back in the WebView while there is history, and only with no history
		// left does the default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
