/*
 * Shows the page given by the intent's "url" and "title" extras in a ProgressWebView, with a back
 * button and an error view that has a retry link. Setup runs in onResume, not onCreate, gated by
 * two global AppContext flags that are reset to false after every resume. The WebViewClient sends
 * the mall OAuth link on with the stored login phone or opens login, opens order-detail links in
 * OrderDetailActivity, and loads other links itself.
 */
package com.renvelor.brc.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

public class MyWebActivity extends BaseActivity implements View.OnClickListener {
	private static final String ORDER_PAY = "Mobile/Order/Pay?orderId";
	private static final String ORDER_PAY_GROUP = "Mobile/Order/GroupOrderPay"; // 智能生活 团购支付
	private static final String PARCEL = "/Mobile/Package/DeliverToHome";//送代办
	private static final String COMMENT = "Mobile/Order/Comment.html?iOrderID";//智能生活评价

	@ViewInject(R.id.ll_error_page_web)
	private LinearLayout ll_error_page;
	@ViewInject(R.id.wv_orderlist)
	private ProgressWebView wv_orderlist;  // 加ProgressWebView
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry;  //重试按钮
	@ViewInject(R.id.img_back)
	private View left_title_layout;// 返回
	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题
	private String url = "";
	private String titleName = "";
	/**
	 * Read from preferences on every initView, so a login done elsewhere is picked up on the next
	 * resume.
	 */
	private String phone = "";
	private String submitUrl = "http://mall.sampleco.example/Mobile/Order/Index";
	// 个人界面未登录商城
	private String unLoginUrl = "http://mall.sampleco.example/Mobile/Client/Oauth?";
	private String goodsDetailUrl = "http://mall.sampleco.example/Mobile/Query/GoodDetail"; // 商城 商品详情
	private String shopDetailUrl = "http://mall.sampleco.example/Mobile/Query/ShopDetail";  // 商城 店铺详情
	/**
	 * Matched with contains, so any link starting with this address, query included, opens the
	 * native detail screen.
	 */
	private String orderDetailUrl = "http://mall.sampleco.example/Mobile/Order/MyOrderDetail"; // 商城个人中心订单详情
	private String groupOrderUrl = "http://mall.sampleco.example/Mobile/Order/GroupOrderConfirmSecond"; // 商城智能生活确认订单
	private String detailListUrl = "http://mall.sampleco.example/Mobile/Member/DetailList"; // 我的收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderlist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taken together, the two branches set up the page in every case except isParcelPay true
		// with isPay false, e.g. a parcel flow left without paying skips the reload.
		if (AppContext.isParcelPay && AppContext.isPay) {
			// 送代办
			initView();
		} else if (!AppContext.isParcelPay || AppContext.isPay) {
			initView();
		}

		// Cleared after the check so each flag affects only the resume that follows it.
		AppContext.isParcelPay = false;
		AppContext.isPay = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		// Injection and loading repeat on each qualifying resume, so returning here reloads the
		// url from the intent.
		ViewUtils.inject(this);

		tv_retry.setOnClickListener(this);
		// Sets the paint flags to underline only; this replaces any flags the paint had.
		tv_retry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_retry.getPaint().setAntiAlias(true);//抗锯齿

		url = getIntent().getStringExtra("url");
		phone = new SpUtil(this).getStringValue("loginPhone");
		titleName = getIntent().getStringExtra("title");
		tv_title.setText(titleName);
		left_title_layout.setOnClickListener(this);
		wv_orderlist.loadUrl(url);
		wv_orderlist.setWebViewClient(new AboutWebClient(wv_orderlist));

	}

	//点击事件的接口
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_retry_my_web:
				//重新加载
				wv_orderlist.reload();
				break;
		}
	}


	//重写WebViewClient类
	public class AboutWebClient extends BaseWebClient {
		public AboutWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		/*
		 * 重写shouldOverrideUrlLoading()方法
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Appends with "&", relying on the "?" that ends unLoginUrl; e.g. a phone 12345 yields
			// "...Oauth?...&sPhone=12345".
			if (url.contains(unLoginUrl)) {// 个人界面未登录状态下打开商城url
				if (phone != null && !phone.equals("")) {
					url = url + "&sPhone=" + phone;
					view.loadUrl(url);
					return true;
				} else {
					// With no stored phone the user is sent to login and the link is not loaded.
					Intent intent = new Intent(MyWebActivity.this, LoginActivity.class);
					startActivity(intent);
					return true;
				}
			} else if (url.contains(orderDetailUrl)) { // 查看订单 详情
				Intent intent = new Intent(MyWebActivity.this, OrderDetailActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			} else {
				view.loadUrl(url);
			}
			return false;
		}

		//开始加载网页时要做的工作
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Hides the error view from an earlier failure as soon as a new page starts.
			ll_error_page.setVisibility(View.GONE);
		}

		//加载错误时执行的方法
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the error view whose retry link calls reload.
			ll_error_page.setVisibility(View.VISIBLE);
		}
	}

}
