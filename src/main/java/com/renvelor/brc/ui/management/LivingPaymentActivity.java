/*
 * Hub for bill and top-up payments. It sizes and fills an advert carousel at the top, then routes
 * each tile click either to a native screen or to PaymentWebView with a url, a title and a numeric
 * type. Property and shop payments need a stored userType, otherwise LoginActivity opens. Property
 * payment also depends on AppConfig.APP_TYPE and on userType being "3". Advert data arrives
 * through adsCallback into adsList, and getAdsViewPager hands the pager to the carousel widget's
 * callback.
 */
package com.renvelor.brc.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ads;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.AutoLoopViewPager;
import com.renvelor.brc.widget.PageControl;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingPaymentActivity extends BaseActivity implements View.OnClickListener,AutoLoopViewPager.OnGetAdsViewPager {

	/**
	 * 广告
	 */
	@ViewInject(R.id.ads_auto_ViewPager)
	private AutoLoopViewPager ads_auto_ViewPager;// 自动轮播器
	private PageControl adsViewPagerPageControl;// 指示器
	@ViewInject(R.id.ll_page_indicate)
	private LinearLayout ll_page_indicate;// 指示器容器
	/**
	 * Cleared and refilled on each successful advert reply, then passed to the pager adapter.
	 */
	private ArrayList<Ads> adsList = new ArrayList<Ads>();

	
	@ViewInject(R.id.return_btn)
	private View back;

	@ViewInject(R.id.wuye_pay)
	private RelativeLayout wuye_pay;
	@ViewInject(R.id.water_pay)
	private RelativeLayout water_pay;
	@ViewInject(R.id.electric_pay)
	private RelativeLayout electric_pay;
	@ViewInject(R.id.gas_pay)
	private RelativeLayout gas_pay;
	@ViewInject(R.id.television_pay)
	private RelativeLayout television_pay;
	@ViewInject(R.id.traffic_pay)
	private RelativeLayout traffic_pay;
	@ViewInject(R.id.shop_pay)
	private RelativeLayout shop_pay;

	@ViewInject(R.id.phone_pay)
	private RelativeLayout phone_pay;
	@ViewInject(R.id.flow_pay)
	private RelativeLayout flow_pay;
	@ViewInject(R.id.fixed_broadband_pay)
	private RelativeLayout fixed_broadband_pay;
	@ViewInject(R.id.aipu_broadband_pay)
	private RelativeLayout aipu_broadband_pay;
	@ViewInject(R.id.qbi_pay)
	private RelativeLayout qbi_pay;

	/**
	 * The order matters: inject binds the annotated fields that init and initListener use, and the
	 * listeners are in place before initData starts the advert request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.living_payment_activity);
		ViewUtils.inject(this);
		init();
		initListener();
		initData();
	}

	
	private void init() {
		 // The pager height is four ninths of the screen width, e.g. 1080 px gives 480 px.
		 // payment_pic stays as its background until adverts arrive, or for good if none do.
		 int width =AppUtils.getWidth(activity);
		 ads_auto_ViewPager.setBackgroundResource(R.drawable.payment_pic);
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width*4/9);
		 ads_auto_ViewPager.setLayoutParams(lp);
		// In any build whose APP_TYPE is not "1", the shop tile is hidden. INVISIBLE keeps its
		// space in the layout, and a hidden view takes no clicks even though a listener is set
		// below.
		if(!"1".equals(AppConfig.APP_TYPE)){
			shop_pay.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		wuye_pay.setOnClickListener(this);
		water_pay.setOnClickListener(this);
		electric_pay.setOnClickListener(this);
		gas_pay.setOnClickListener(this);
		television_pay.setOnClickListener(this);
		traffic_pay.setOnClickListener(this);
		shop_pay.setOnClickListener(this);

		phone_pay.setOnClickListener(this);
		flow_pay.setOnClickListener(this);
		fixed_broadband_pay.setOnClickListener(this);
		aipu_broadband_pay.setOnClickListener(this);
		qbi_pay.setOnClickListener(this);
	}

	private void initData() {
		
		// Requests the "fee" adverts; the reply arrives in adsCallback.
		ApiClient.getInstance().getAds(this, "fee", adsCallback);
	}

	@Override
	public void onClick(View view) {

		// Built for every click but started only by the web-page cases; the native cases open
		// their own intents.
		Intent newIntent = new Intent(this, PaymentWebView.class);

		switch (view.getId()) {

		case R.id.wuye_pay:
			MobclickAgent.onEvent(activity, "Property_pay"); 
			String userType = new SpUtil(this).getStringValue("userType");
			// An empty stored userType counts as logged out, so the login screen opens instead of
			// any payment.
			if (StringUtils.isEmpty(userType)) {
				startActivity(new Intent(this, LoginActivity.class));

			} else {
				// When APP_TYPE is not "1", property payment goes to the shop payment screen and
				// also logs the shops_pay event. When APP_TYPE is "1", only userType "3" reaches
				// PropertyPaymentActivity, and any other user type gets showBoundHouseDialog.
				if(!"1".equals(AppConfig.APP_TYPE)){
					MobclickAgent.onEvent(activity, "shops_pay"); 
					startActivity(new Intent(this, ShopPaymentActivity.class));
				} else if (!"3".equals(userType)) {
					showBoundHouseDialog();
				} else {
					Intent intent = new Intent(this, PropertyPaymentActivity.class);
					startActivity(intent);
				}
				
			}

			break;

		case R.id.water_pay:
			MobclickAgent.onEvent(activity, "water_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/water/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("url", "https://www.uphsh.com/wap/water/MERCHANT_ID_PLACEHOLDER");
			// The first five web tiles carry the title 生活缴费 and the last five carry 便民充值. The type
			// string differs per tile, running from "1" for water to "10" for the last tile.
			newIntent.putExtra("title", "生活缴费");
			newIntent.putExtra("type", "1");
			startActivity(newIntent);

			break;
		case R.id.electric_pay:
			MobclickAgent.onEvent(activity, "electric_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/electric/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "生活缴费");
			newIntent.putExtra("type", "2");
			startActivity(newIntent);

			break;
		case R.id.gas_pay:
			MobclickAgent.onEvent(activity, "gas_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/gas/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "生活缴费");
			newIntent.putExtra("type", "3");
			startActivity(newIntent);

			break;
		case R.id.television_pay:
			MobclickAgent.onEvent(activity, "TV_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/tv/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "生活缴费");
			newIntent.putExtra("type", "4");
			startActivity(newIntent);

			break;
		case R.id.traffic_pay:
			MobclickAgent.onEvent(activity, "Traffic_fines_life");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/traffic/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "生活缴费");
			newIntent.putExtra("type", "5");
			startActivity(newIntent);

			break;
		case R.id.shop_pay:
			MobclickAgent.onEvent(activity, "shops_pay"); 

			// Same login rule as property payment: an empty userType opens LoginActivity, and any
			// stored value reaches ShopPaymentActivity with no check of its kind.
			String isLogin = new SpUtil(this).getStringValue("userType");
			if (StringUtils.isEmpty(isLogin)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, ShopPaymentActivity.class));
			}
			
			break;
		case R.id.phone_pay:
			MobclickAgent.onEvent(activity, "phone_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/phone/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "便民充值");
			newIntent.putExtra("type", "6");
			startActivity(newIntent);

			break;
		case R.id.flow_pay:
			MobclickAgent.onEvent(activity, "flow_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/flow/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "便民充值");
			newIntent.putExtra("type", "7");
			startActivity(newIntent);

			break;

		case R.id.fixed_broadband_pay:
			MobclickAgent.onEvent(activity, "broadband_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/broadband/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "便民充值");
			newIntent.putExtra("type", "8");
			startActivity(newIntent);

			break;

		case R.id.aipu_broadband_pay:
			MobclickAgent.onEvent(activity, "aipubroadband_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/aipu/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "便民充值");
			newIntent.putExtra("type", "9");
			startActivity(newIntent);

			break;

		case R.id.qbi_pay:
			MobclickAgent.onEvent(activity, "Q_pay");

			newIntent.putExtra("url", "https://www.uphsh.com/wap/qq/MERCHANT_ID_PLACEHOLDER");
			newIntent.putExtra("title", "便民充值");
			newIntent.putExtra("type", "10");
			startActivity(newIntent);

			break;
		}

	}
	
	/**
	 * 获取广告数据。
	 */
	OkHttpJsonCallback adsCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response abResponse) {

			// Only an HTTP 200 with a parsed body is read. Other replies, and errors through
			// onJsonError, leave the carousel as it was.
			if (abResponse.code() == 200 && response != null) {
				try {
					// getString turns a numeric r into text, so both 0 and "0" count as success. r
					// values other than "0" and "1" are ignored silently.
					if ("0".equals(response.getString("r"))) {
						adsList.clear();
						JSONArray ads = response.getJSONArray("ads");
						for (int i = 0; i < ads.length(); i++) {
							JSONObject Ad = (JSONObject) ads.get(i);
							adsList.add(Ads.parse(Ad));
						}
						// With no adverts the adapter is not set, so the pager keeps its
						// background picture.
						if (adsList.size() > 0) {
							ads_auto_ViewPager.setPagerAdapter(LivingPaymentActivity.this, adsList,"banner_pay");
						}
					} else if ("1".equals(response.getString("r"))) {
						// When r is "1", the server text under "msg" is shown as a long toast.
						Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析失败！请重新再试！", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call abCall, Response abResponse, Exception arg0) {

		}
	};

	/*
	 * 自动轮播器监听事件
	 *
	 * @see
	 * com.renvelor.brc.widget.AutoLoopViewPager.OnGetAdsViewPager#getAdsViewPager()
	 */
	@Override
	public AutoLoopViewPager getAdsViewPager() {
		// Gives the carousel widget, through OnGetAdsViewPager, the injected pager this activity
		// shows.
		return ads_auto_ViewPager;
	}
}
