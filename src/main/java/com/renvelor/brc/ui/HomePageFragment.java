/*
 * Builds and refreshes the home screen of the tabbed main activity: an auto-looping banner, two
 * paged grids of feature buttons, weather, an emergency notice, a hot activity card, shop entries
 * and a shop ad list. initContentView binds the views, wires scroll, pull-to-refresh, click and
 * broadcast handlers, and starts location. initData runs on pull-to-refresh, on the network
 * broadcast and when the static isNeedRefresh flag is set, and fires independent requests whose
 * callbacks each fill their own part of the screen. Grid data comes from the network or, offline
 * or on error, from JSON cached in preferences under the request URL; after the grids are built,
 * unread flags are fetched, set on the HomeInfo items and the grid adapters are notified. Weather
 * waits for the first location fix, and the receivers registered in initEvent are unregistered in
 * onDestroy.
 */
package com.renvelor.brc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.belsalin.community.activity.PartyDetailActivity;
import com.belsalin.community.model.Party;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ListViewForScrollView;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.GridViewButtonAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ads;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.ui.category.GoodsActivityCapture;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.AutoLoopViewPager;
import com.renvelor.brc.widget.MyViewPagerAdapter;
import com.renvelor.brc.widget.ObservableScrollView;
import com.renvelor.brc.widget.PageControl;
import com.renvelor.brc.widget.SimpleCallback;
import com.renvelor.brc.widget.mainptr.PtrDefaultHandler;
import com.renvelor.brc.widget.mainptr.PtrFrameLayout;
import com.renvelor.brc.widget.mainptr.PtrHTFrameLayout;
import com.renvelor.brc.widget.mainptr.PtrHandler;
import com.renvelor.brc.widget.mainptr.RentalsSunHeaderView;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.ralveTro.LanOpenDoorUtils;
import com.ralveTro.Owners;
import com.threelib.shortcutbadger.ShortcutBadger;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements AutoLoopViewPager.OnGetAdsViewPager {
	private boolean isArticleUpdate = false;
	private boolean isGroupBuyingUpdate = false;
	private boolean isSellerUpdate = false;
	private RelativeLayout home_banner;
	private ObservableScrollView home_page_scroll;
	/**
	 * Set in initContentView from the screen width; together with scrollHeight it bounds the
	 * scroll range over which onScroll fades in the title bar color.
	 */
	private int frountHeight;
	private int scrollHeight;
	private ImageView scan_image;
	/**
	 * The host activity, stored only when it is a MainTabActivity; most handlers use it both as
	 * Context and for hideLoading, skipToActivity and showBoundHouseDialog, so any other host
	 * leaves it null.
	 */
	private MainTabActivity context;
	private ViewPager viewPager;
	private ViewPager viewPager2;
	/**
	 * One adapter per page of the middle grid, kept so updateGridView can redraw red dots on every
	 * page; it is cleared and refilled on each rebuild.
	 */
	private ArrayList<GridViewButtonAdapter> gAdapterList;
	/**
	 * One adapter per page of the top grid, kept and rebuilt the same way as gAdapterList.
	 */
	private ArrayList<GridViewButtonAdapter> gTopAdapterList;
	/**
	 * All grid items from the last load, middle entries followed by top entries; null until the
	 * first load, which the network receiver uses to decide whether to reload.
	 */
	private ArrayList<HomeInfo> homeInfoList;

	/**
	 * Number of grid columns; each column is the screen width divided by this value.
	 */
	private int rowNum = 4;
	/**
	 * Items per grid page, two rows of rowNum; kept as a float so the page-count division is not
	 * truncated before Math.ceil.
	 */
	private static final float APP_PAGE_SIZE = 8.0f;
	private ArrayList<NewsInfo> articleInfoList;
	private ArrayList<NewsInfo> groupBuyingInfoList;
	private ArrayList<NewsInfo> sellerInfoList;
	private HomeShopAdAdapter shopAdAdapter;

	private int width;
	private ViewGroup PageIndicate;
	private ViewGroup PageIndicate2;
	private TextView temper_text;
	public static final int HOMEPAGE = 0x01;
	private AutoLoopViewPager ads_auto_ViewPager;
	private TextView temperature;
	private TextView curLocation;
	private ImageView iv_shop_entry1;
	private ImageView iv_shop_entry2;
	private ImageView iv_shop_entry3;

	/**
	 * Hot activities from the last successful response; only the first is shown and opened.
	 */
	private List<Party> hotInfos = new ArrayList<Party>();
	private ListViewForScrollView shop_ad_lv;
	/**
	 * Banner ads for the auto-loop pager, cleared and refilled by getAds.
	 */
	private ArrayList<com.renvelor.brc.bean.Ads> flashes = new ArrayList<com.renvelor.brc.bean.Ads>();
	private LinearLayout group_buying;
	private LinearLayout high_grade;
	private LinearLayout select_goods;
	private LinearLayout ll_limit;
	private LinearLayout ll_weather;
	private LinearLayout emergencyLayout;
	private TextView emergencyNotice;
	private TextView limit;
	private LinearLayout hot_layout;
	private ImageView hot_image;
	private TextView hot_title;
	private TextView hot_content;
	/**
	 * Shop ad rows, sorted by location; HomeShopAdAdapter reads this list directly.
	 */
	private ArrayList<AdInfo> adInfoList = new ArrayList<AdInfo>();
	/**
	 * Shop entries sorted by location; the three entry click handlers read it by index 0, 1 and 2.
	 */
	private ArrayList<shopInfo> shopInfoList = new ArrayList<shopInfo>();
	LocationClient mLocClient;

	/**
	 * Last location as "longitude,latitude"; empty until the first fix, and initData skips the
	 * weather query while it is empty.
	 */
	private String loc = "";
	private TextView tv_project;
	private String userType;
	private String projectName;
	private TextView tv_default_weather;
	/**
	 * Initial weather values, replaced by the first successful weather response.
	 */
	private String currentCity = "成都";
	private String nowDate = "周六 09月05日 (实时：18℃)";
	private String weather = "小到中雨转阴";
	private String nowTemperature = "28℃";

	/**
	 * Static request flag read by onResume and onHiddenChanged; when set, the next time the
	 * fragment is resumed or shown it reloads all data and clears the flag.
	 */
	public static boolean isNeedRefresh;
	private PtrHTFrameLayout main_ptr_frame;
	private RentalsSunHeaderView header;
	/**
	 * Tracks the banner state so checkShow only toggles visibility when the header's show state
	 * actually changes.
	 */
	private boolean isHeadShow;
	LocationData locData = null;// 定位数据
	private String isBus;
	/**
	 * Cached grid JSON from the last offline or failed load; once set it stays non-null, which
	 * makes every later network broadcast trigger a reload.
	 */
	private String homeCacheJson;
	/**
	 * Grid request URL, also used as the preference key under which its last good response is
	 * cached.
	 */
	private String welink;
	private SpUtil sp;
	private int subType;
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver receiver;
	private BroadcastReceiver SearchDeviceReceiver;
	/**
	 * Counts weather queries started from a location fix so only the first fix triggers one.
	 */
	private int isInitWeather = 0;

	@Override
	public void onAttach(Activity context) {
		// The cast keeps context null for any host other than MainTabActivity.
		super.onAttach(context);
		if (context instanceof MainTabActivity)
			this.context = (MainTabActivity) context;
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_homepage;
	}

	@Override
	public void initContentView(View view) {

		// Binds the views, sizes the banner and hot image from the screen width, then wires
		// events, pull-to-refresh and the header callback before starting location; initEvent has
		// to run after these lookups because it attaches listeners to the found views.
		home_page_scroll = (ObservableScrollView) view.findViewById(R.id.home_page_scroll);
		home_banner = (RelativeLayout) view.findViewById(R.id.home_banner);
		scan_image = (ImageView) view.findViewById(R.id.iv_scan);
		tv_project = (TextView) view.findViewById(R.id.tv_project);
		ads_auto_ViewPager = (AutoLoopViewPager) view.findViewById(R.id.ads_auto_ViewPager);
		viewPager = (ViewPager) view.findViewById(R.id.myviewpager);
		PageIndicate = (ViewGroup) view.findViewById(R.id.viewGroup);
		tv_default_weather = (TextView) view.findViewById(R.id.tv_default_weather);
		ll_weather = (LinearLayout) view.findViewById(R.id.ll_weather);
		curLocation = (TextView) view.findViewById(R.id.location);
		temper_text = (TextView) view.findViewById(R.id.temper_text);
		temperature = (TextView) view.findViewById(R.id.temperature);
		ll_limit = (LinearLayout) view.findViewById(R.id.ll_limit);
		limit = (TextView) view.findViewById(R.id.limit);
		emergencyLayout = (LinearLayout) view.findViewById(R.id.emergency_layout);
		emergencyNotice = (TextView) view.findViewById(R.id.emergency_notice);
		viewPager2 = (ViewPager) view.findViewById(R.id.myviewpager2);
		PageIndicate2 = (ViewGroup) view.findViewById(R.id.viewGroup2);
		group_buying = (LinearLayout) view.findViewById(R.id.group_buying);
		iv_shop_entry1 = (ImageView) view.findViewById(R.id.iv_shop_entry1);
		high_grade = (LinearLayout) view.findViewById(R.id.high_grade);
		iv_shop_entry2 = (ImageView) view.findViewById(R.id.iv_shop_entry2);
		select_goods = (LinearLayout) view.findViewById(R.id.select_goods);
		iv_shop_entry3 = (ImageView) view.findViewById(R.id.iv_shop_entry3);
		hot_layout = (LinearLayout) view.findViewById(R.id.hot_layout);
		hot_image = (ImageView) view.findViewById(R.id.hot_image);
		hot_title = (TextView) view.findViewById(R.id.hot_title);
		hot_content = (TextView) view.findViewById(R.id.hot_content);
		shop_ad_lv = (ListViewForScrollView) view.findViewById(R.id.shop_ad_lv);
		width = AppUtils.getWidth(context);
		// Placeholder background shown until banner pages load.
		ads_auto_ViewPager.setBackgroundResource(R.drawable.home_ad);
		// Banner height is four ninths of the screen width, e.g. a 1080 px wide screen gives 480
		// px.
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 4
				/ 9);
		ads_auto_ViewPager.setLayoutParams(lp);

		// 最外层滑动隐藏时上下滑动达到的阈值
		frountHeight = width * 2 / 5 / 2;
		// 最外层滚动结束显示状态栏时滑动的距离阈值(计算得)
		scrollHeight = width * 2 / 5 + AppUtils.dip2px(context, 80);

		android.widget.LinearLayout.LayoutParams hotParams = (android.widget.LinearLayout.LayoutParams) hot_image
				.getLayoutParams();
		hotParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Eight fifteenths of the width, e.g. 1080 px gives 576 px; the shop ad rows use the same
		// ratio.
		hotParams.height = width * 8 / 15;
		hot_image.setLayoutParams(hotParams);

		initEvent();
		main_ptr_frame = (PtrHTFrameLayout) view.findViewById(R.id.main_ptr_frame);

		// header
		header = new RentalsSunHeaderView(getContext());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(AppUtils.dip2px(getContext(), 15), 0, AppUtils.dip2px(getContext(), 15), 0);
		header.setUp(main_ptr_frame);
		main_ptr_frame.setHeaderView(header);
		main_ptr_frame.addPtrUIHandler(header);
		main_ptr_frame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the scroll view itself is at its top, not when
				// the frame's own content is.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, home_page_scroll, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Without network the refresh ends at once so the header does not stay spinning;
				// otherwise homeCallBack ends it when the grid request finishes.
				if (!AppUtils.networkFilter(getActivity())) {
					main_ptr_frame.refreshComplete();
				} else {
					initData();
				}
			}
		});
		main_ptr_frame.setViewPager(ads_auto_ViewPager.getViewPager());

		header.setOnShowTitleListenr(new RentalsSunHeaderView.OnShowTitle() {
			@Override
			public void checkShow(boolean isShow) {
				// The banner hides while the refresh header shows its own title and returns when
				// it stops; isHeadShow filters repeated callbacks carrying the same state.
				if (isShow && !isHeadShow) {
					home_banner.setVisibility(View.GONE);
					isHeadShow = true;
				} else if (!isShow && isHeadShow) {
					home_banner.setVisibility(View.VISIBLE);
					isHeadShow = false;
				}
			}
		});

		initLocation();
	}

	private void initEvent() {
		// Registers three receivers: one through LocalBroadcastManager and two on the activity
		// context; onDestroy unregisters each from the same place it was registered.
		scan_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 扫一扫
				Intent intent = new Intent(context, GoodsActivityCapture.class);
				startActivity(intent);
			}
		});

		home_page_scroll.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScroll(int scrollY) {
				// Alpha rises linearly from 0 at frountHeight to 255 at scrollHeight and is capped
				// at 249; e.g. width 1080 gives frountHeight 216, and if the 80 dp term is 240 px
				// then scrollHeight is 672, so scrollY 444 yields (228 / 456) * 255 = 127.
				if (frountHeight <= scrollY && scrollY <= scrollHeight) {
					int alf = (int) ((scrollY - frountHeight) * 1.0 / ((scrollHeight - frountHeight) * 1.0) * 255);
					home_banner.setBackgroundColor(Color.argb(Math.min(alf, 249), 43, 178, 193));
				} else if (frountHeight > scrollY) {
					home_banner.setBackgroundColor(Color.argb(0, 43, 178, 193));
				} else if (scrollY > scrollHeight) {
					home_banner.setBackgroundColor(Color.argb(249, 43, 178, 193));
				}
			}
		});

		group_buying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 友盟统计
				MobclickAgent.onEvent(context, "banner_2");
				// 团购
				if (shopInfoList.size() > 0 && shopInfoList.get(0) != null && shopInfoList.get(0).linkAdd != null) {
					shopInfo shopInfo = shopInfoList.get(0);
					AppUtils.openUrl(context, shopInfo.mainTitle, shopInfo.url, shopInfo.urlType, true);
				}
				// shop_entry_1
				ApiClient.getInstance().submitCountData("1", "17",null);
			}
		});

		high_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 友盟统计
				MobclickAgent.onEvent(context, "banner_3");
				if (shopInfoList.size() > 1 && shopInfoList.get(1) != null && shopInfoList.get(1).linkAdd != null) {
					shopInfo shopInfo = shopInfoList.get(1);
					AppUtils.openUrl(context, shopInfo.mainTitle, shopInfo.url, shopInfo.urlType, true);
				}
				// shop_entry_2
				ApiClient.getInstance().submitCountData("1", "18",null);
			}
		});

		select_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 友盟统计
				MobclickAgent.onEvent(context, "banner_4");
				// 跳至精选
				if (shopInfoList.size() > 2 && shopInfoList.get(2) != null && shopInfoList.get(2).linkAdd != null) {
					shopInfo shopInfo = shopInfoList.get(2);
					AppUtils.openUrl(context, shopInfo.mainTitle, shopInfo.url, shopInfo.urlType, true);
				}
				// shop_entry_3
				ApiClient.getInstance().submitCountData("1", "19",null);
			}
		});

		hot_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PartyDetailActivity.class);
				// Passes the first hot activity through AppContext under the key "party" rather
				// than in the intent, so the detail screen must read it from there.
				AppContext.getInstance().setIntentObject("party", hotInfos.get(0));
				startActivity(intent);
				ApiClient.getInstance().submitCountData("1", "20",null);
			}
		});
		// 添加网络监听事件
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.renvelor.brc.network.action");
		// 注册广播
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.renvelor.brc.network.action")) {
					// Reloads only when the grid was never loaded or the last load came from the
					// cache.
					if (homeInfoList == null || homeCacheJson != null) {
						initData();
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, ifilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvelor.brc.updatehomepage.action");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("com.renvelor.brc.updatehomepage.action")) {
					if (homeInfoList != null) {
						// The extra carries a JSON object with the same red-dot keys
						// updateGridView reads; it is ignored before the first grid load since
						// there are no items to flag.
						String extra = intent.getStringExtra("extra");
						if (extra != null) {
							try {
								updateGridView(new JSONObject(extra));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		context.registerReceiver(receiver, filter);
		//增加开门广播接收
		SearchDeviceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context paramContext, Intent paramIntent) {
				Log.i("WifiAdmin", "SearchDeviceReceiver onReceive");
				Log.i("WifiAdmin", paramIntent.getAction());
				if ("com.renvelor.brc.openDoor.SearchDeviceReceiver".equals(paramIntent.getAction())) {
					 ArrayList<Owners>
					 listObj=(ArrayList<Owners>) paramIntent.getSerializableExtra("listobj");
					 if(listObj!=null){
						 showDoorAlert(listObj);
					 }
				} else if ("com.renvelor.brc.openDoor.result".equals(paramIntent.getAction())) {
					// Result 1 shows success, 0 failure and 2 no device found; other values show
					// nothing, and a missing extra reads as 0 and is reported as a failure.
					if(paramIntent.getIntExtra("result", 0)==1){
						Toast.makeText(paramContext, "开门成功！", Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(context, "doors_success");
					}else if(paramIntent.getIntExtra("result", 0)==0){
						Toast.makeText(paramContext, "开门失败！", Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(context, "doors_fail");
					}else if(paramIntent.getIntExtra("result", 0)==2){
						Toast.makeText(paramContext, "没有搜索到设备！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	    IntentFilter WifiReceiverfilter=new IntentFilter();
		WifiReceiverfilter.addAction("com.renvelor.brc.openDoor.SearchDeviceReceiver");//搜索到设备广播
		WifiReceiverfilter.addAction("com.renvelor.brc.openDoor.result");//开门结果广播
		// RECEIVER_NOT_EXPORTED (API 33 on) lets only this app's own door broadcasts in.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(SearchDeviceReceiver, WifiReceiverfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(SearchDeviceReceiver, WifiReceiverfilter);
		}
	}

	private AlertDialog.Builder builder=null;
	private AlertDialog dialog=null;
	
	public void showDoorAlert(final ArrayList<Owners> listObj){
		 // Lists the owners' names and opens the chosen door by 1-based position, e.g. tapping the
		 // second name calls openDoor(2). When a dialog already exists it is dismissed and rebuilt
		 // from the reused builder, so only the newest list is on screen.
		 int size=listObj.size();
		 String[] items=new String[size];
		 for(int i=0;i<size;i++){
			 items[i]=listObj.get(i).getName();
		 }
		 if(dialog==null){
			 if(builder==null){
				 builder=new AlertDialog.Builder(context, 3);
			 }
		 	builder.setTitle("选择要开的门").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 LanOpenDoorUtils.getSingle((AppContext)context.getApplicationContext()).openDoor(which+1);
				}
			});
		 	dialog=	builder.create();
		 	dialog.show();
		 }else{
			 dialog.dismiss();
			 builder.setTitle("选择要开的门").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 LanOpenDoorUtils.getSingle((AppContext)context.getApplicationContext()).openDoor(which+1);
					}
				});
			 dialog=builder.create();
			 dialog.show();
		 }
		 
	}


	@Override
	public void initData() {
		// Reloads every section; each request's callback fills its own views, so they may finish
		// in any order. Preferences are re-read on each call so a changed login or project takes
		// effect on refresh.
		super.initData();

		if(sp==null){
			sp = new SpUtil(context);
		}
		userType = sp.getStringValue("userType");
		isBus = sp.getStringValue("IsBus");
		projectName = sp.getStringValue("projectName");

		if(!StringUtils.isEmpty(projectName)){
			tv_project.setText(projectName);
		}
		getAds();
		// The emergency notice is skipped only when userType is "4" and IsBus is "1" together.
		if (!"4".equals(userType) || !"1".equals(isBus)) {
			getFlashes();
		}
		/*
		 * 初始天气
		 */
		if (!loc.equals("")) {
			// Before the first location fix loc is empty and the location listener starts the
			// first weather query instead.
			queryWeather();
		}
		loadViewPager();

		queryHotActivityByList();

		queryAdAndShops();


	}
	
	@Override
    public void onResume() {
		super.onResume();
		
		// Cleared after the reload so one request causes exactly one reload.
		if (isNeedRefresh) {
			initData();
			isNeedRefresh = false;
		}
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Covers the case where the fragment is shown again without being resumed, such as
		// switching tabs back to it.
		if (!hidden && isNeedRefresh) {
			System.out.println("csyl onHiddenChanged");
			initData();
			isNeedRefresh = false;
		}
	}
	
	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the empty catch lets super.onDestroy still run.
		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
			context.unregisterReceiver(receiver);
			context.unregisterReceiver(SearchDeviceReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}


	private void getAds(){

		// Loads banner ads for the "index" position. r "0" replaces flashes with the parsed ads
		// and hands them to the auto-loop pager with the event name "banner_1"; r "1" shows the
		// server's msg; errors and non-200 responses leave the banner as it was.
		ApiClient.getInstance().getAds(context, "index",
				new OkHttpJsonCallback(){

					@Override
					public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {

						if (response.code() == 200) {
							try {
								if (null != object) {
									if(("0").equals(object.getString("r"))){

										JSONArray ads = object.getJSONArray("ads");

										// Cleared before parsing so a reload does not append to
										// the previous ads.
										flashes.clear();

										for (int i = 0; i < ads.length(); i++) {
											JSONObject Ad = (JSONObject) ads.get(i);

											flashes.add(com.renvelor.brc.bean.Ads.parse(Ad));
										}

										// An empty ad list does not touch the pager adapter, so
										// the pages set earlier keep showing.
										if (flashes.size() > 0){
											ads_auto_ViewPager.setPagerAdapter(HomePageFragment.this, flashes,"banner_1");
										}

									}else if(("1").equals(object.getString("r"))){
										Toast.makeText(context, object.getString("msg"), Toast.LENGTH_LONG).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {

					}
				});

	}

	@Override
	public AutoLoopViewPager getAdsViewPager() {
		// Lets AutoLoopViewPager reach this fragment's banner instance through the
		// OnGetAdsViewPager interface.
		return ads_auto_ViewPager;
	}




	private void getFlashes() {
		// Requests the project's notice list with the stored token and projectId and shows the
		// first notice in the emergency bar; an empty or missing list hides the bar. Any exception
		// while building the request or handling the reply is only printed.
		final String token = sp.getStringValue("token");
		final String projectId = sp.getStringValue("projectId");
		try {
			JSONObject input = new JSONObject();
			JSONObject Param = new JSONObject();
			Param.putOpt("projectId", projectId);
			Param.putOpt("subType", "1");
			Param.putOpt("status", "2");
			input.put("params", Param);
			input.put("token", token);
			AppContext.aq.post("https://portal.example/api/album/app/query/list",
					input, JSONObject.class, new SimpleCallback() {

						@Override
						public void doExtra(JSONObject object) {
							int code = status.getCode();
							try {
								if (200 == code) {
									JSONObject data = object.optJSONObject("data");
									if (data != null) {
										JSONArray noticeList = data
												.optJSONArray("noticeList");
										if (noticeList != null
												&& noticeList.length() > 0) {
											ArrayList<News> newsList = new ArrayList<News>();
											for (int i = 0; i < noticeList.length(); i++) {
												newsList.add(News
														.parseNotice(noticeList
																.optJSONObject(i)));
											}
											// 多个紧急通知直接显示第一个
											final News news = newsList.get(0);
											if (news != null) {
												if (subType != 3) {
													emergencyLayout
															.setVisibility(View.VISIBLE);
												} else {
													emergencyLayout
															.setVisibility(View.GONE);
												}
												emergencyNotice.setText(news
														.getTitle());
												emergencyLayout
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View view) {
																// 紧急通知分为两种（newsType为0的url与newstype为1的url参数不同）
																Intent data = null;
																String curl;
																// newsType 0 opens NewsDetailActivity and 1 opens
																// ImagesPagerActivity; the stored value must parse
																// as an integer.
																int newsType = Integer
																		.parseInt(news
																				.getNewstype());
																if (newsType == 0) {// 用html显示
																	data = new Intent(
																			context,
																			NewsDetailActivity.class);
																} else if (1 == newsType) {// 用图集pager显示
																	data = new Intent(
																			context,
																			ImagesPagerActivity.class);
																}
																String url = news
																		.getUrl();
																if (url.endsWith("&token=")) {
																	news.setUrl(url
																			+ sp.getStringValue("token"));
																}
																String contactId = sp
																		.getStringValue("contactId");
																// The URL passed on is built from the notice id and
																// the stored contactId and replaces the notice's own
																// url before the notice goes out as the "curNews"
																// extra.
																curl = "http://portal.example/html/article/getArticleInfo?contentId="
																		+ news.getId()
																		+ "&contactId="
																		+ contactId;
																news.setUrl(curl);
																data.putExtra(
																		"curNews",
																		news);
																startActivity(data);

															}
														});
											}

										} else {
											emergencyLayout
													.setVisibility(View.GONE);
										}
									}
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

	private void queryWeather() {
		// Fills city, current temperature, weather text and the "xxnum" value of the "xx" object
		// when r is 0; any other r and all errors leave the previous values on screen.
		ApiClient.getInstance().queryWeather(context, loc, new OkHttpJsonCallback() {
			@Override
			public void onJsonError(boolean isFromCache, Call call, okhttp3.Response response, Exception e) {
			}
			
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {			
				if(object.optInt("r") == 0){
					currentCity = object.optString("city");
					nowTemperature = object.optString("cTemperature");
					weather = object.optString("weather");
					JSONObject xxObject = object.optJSONObject("xx");
					// A missing "xx" object leaves the limit text empty.
					String xxnum = xxObject != null ? xxObject.optString("xxnum") : "";
					// The default weather text hides when the temperature has 1 to 4 characters,
					// e.g. "28℃" has 3, and shows when it is empty or 5 or more long.
					if (nowTemperature.length() > 0 &&nowTemperature.length() < 5) {
						tv_default_weather.setVisibility(View.GONE);
					} else {
						tv_default_weather.setVisibility(View.VISIBLE);
					}
					
					ll_weather.setVisibility(View.VISIBLE);
					ll_limit.setVisibility(View.VISIBLE);
					temperature.setText(nowTemperature);
					curLocation.setText(currentCity);
					temper_text.setText(weather);
					limit.setText(xxnum);
				}
			}
		});
	}
	
	private void loadViewPager() {
		// 加载两个viewpager
		String Type;

		// userType "" maps to role type "22", "3" to "20", and any other value to "21"; the type
		// ends the roleid parameter of the request URL.
		if (userType.equals("")) {
			Type = "22";
		} else if (userType.equals("3")) {
			Type = "20";
		} else {
			Type = "21";
		}
		welink = "";
		// The tenancyId preference, defaulting to AppConfig.APP_TYPE, picks the first of two
		// picture hosts when it is "1" and the second otherwise.
		if("1".equals(sp.getStringValue("tenancyId", AppConfig.APP_TYPE))){
			welink = "http://pics.portal.example/"
				+ "getPicByRoleIdAndType.action?roleid=role_" + Type;
		}else{
			welink = "http://pics2.portal.example/"
				+ "getPicByRoleIdAndType.action?roleid=role_" + Type;
		}
		if(AppUtils.checkNet(getActivity())){
			// Tagged with the fragment so OkHttpUtils can cancel the request by tag; homeCallBack
			// handles both outcomes.
			OkHttpUtils.post(welink).tag(this).execute(homeCallBack);
		}else{
			// Offline, the last good response stored under the URL is shown instead, and
			// homeCacheJson stays set so the network broadcast reloads later.
			homeCacheJson = sp.getStringValue(welink);
			if(homeCacheJson != null){
				try {
					initHomeDate(new JSONObject(homeCacheJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (!StringUtils.isEmpty(userType)) {
			// Only userType "3" loads the contact charge resources.
			if("3".equals(userType)){
				getQueryCondition();
			}
		}

	}
	private OkHttpJsonCallback homeCallBack = new OkHttpJsonCallback() {
		// Ends the loading indicator and the pull-to-refresh on both paths. A body is cached under
		// welink only after initHomeDate has parsed it, so a body without "middle" or "top" arrays
		// is never cached; on error the cached body is shown instead.
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {
			context.hideLoading();
			main_ptr_frame.refreshComplete();
			if(response.code() == 200){
				if(object!=null){
					try {
						initHomeDate(object);
						sp.setValue(welink, object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			context.hideLoading();
			main_ptr_frame.refreshComplete();
			homeCacheJson = sp.getStringValue(welink);
			if(homeCacheJson != null){
				try {
					initHomeDate(new JSONObject(homeCacheJson));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	};
	
	
	private void initHomeDate(JSONObject object) throws JSONException {
		// Rebuilds homeInfoList from the "middle" array and then the "top" array; getJSONArray
		// throws if either is missing and the callers print the exception, leaving the previous
		// grids in place. The unread flags are fetched only after the grids exist so the red dots
		// land on the new items.
		JSONArray json = object.getJSONArray("middle");
		JSONArray jsonTop = object.getJSONArray("top");
		homeInfoList = new ArrayList<HomeInfo>();
		for (int j = 0; j < json.length(); j++) {
			homeInfoList.add(HomeInfo.parse(json.optJSONObject(j)));
		}
		for (int j2 = 0; j2 < jsonTop.length(); j2++) {
			homeInfoList.add(HomeInfo.parse(jsonTop.optJSONObject(j2)));
		}
		if (homeInfoList != null) {
			initViewPagerAdapter();
			// 功能格建好后再取未读红点
			fetchUnreadEvent();
		}
	}
	/*
	 * 加载首页的viewpager
	 */
	private void initViewPagerAdapter() {
		// Splits items by their position field, not by the array they came from, into the top
		// pager and the middle pager. For each group up to 4 items use one row and more use two,
		// and pages = ceil(n / 8), e.g. 11 items give 2 rows and 2 pages; a page indicator is made
		// only for more than one page.
		int itemNum = homeInfoList.size();
		ArrayList<HomeInfo> mTopList = new ArrayList<HomeInfo>();
		ArrayList<HomeInfo> mMiddleList = new ArrayList<HomeInfo>();
		HomeInfo iteminfo;
		for (int i = 0; i < itemNum; i++) {
			iteminfo = homeInfoList.get(i);
			if ("top".equals(iteminfo.getPosition())){
				mTopList.add(iteminfo);
			}else if ("middle".equals(iteminfo.getPosition())){
				mMiddleList.add(iteminfo);
			}
		}
		int mTopListNum = mTopList.size();
		int mMiddlepListNum = mMiddleList.size();
		if (mTopListNum > 0) {
			int lineNum = 1;
			if (mTopListNum > 4) {
				lineNum = 2;
			}
			int pageCount = (int) Math.ceil((float) mTopListNum / APP_PAGE_SIZE);
			PageControl pControl = null;
			if (pageCount > 1) {
				pControl = new PageControl(context, (LinearLayout) PageIndicate, pageCount);
			}
			// The adapter list is reused and cleared so updateGridView only notifies the current
			// pages.
			if (gTopAdapterList == null) {
				gTopAdapterList = new ArrayList<GridViewButtonAdapter>();
			} else {
				gTopAdapterList.clear();
			}
			//type  0为顶部，1为中部
			creatViewPage(pControl, mTopList, viewPager, gTopAdapterList, pageCount, lineNum, 0);
		}
		if (mMiddlepListNum > 0) {
			int lineNum = 1;
			if (mMiddlepListNum > 4) {
				lineNum = 2;
			}
			int pageCount = (int) Math.ceil((float) mMiddlepListNum
					/ APP_PAGE_SIZE);
			PageControl pControl = null;
			if (pageCount > 1) {
				pControl = new PageControl(context, (LinearLayout) PageIndicate2,
						pageCount);
			}
			if (gAdapterList == null) {
				gAdapterList = new ArrayList<GridViewButtonAdapter>();
			} else {
				gAdapterList.clear();
			}
			creatViewPage(pControl, mMiddleList, viewPager2, gAdapterList,
					pageCount, lineNum,1);
		}
	}
	private void creatViewPage(PageControl control, ArrayList<HomeInfo> list,
			ViewPager pager, ArrayList<GridViewButtonAdapter> gvAdapter,
			int pageNum, int lineNum, int type) {

		// Builds one GridView per page showing pagePart(list, i), wraps them in MyViewPagerAdapter
		// keyed by page index, and sizes the pager to the screen width and 94 dp per row, e.g. two
		// rows give 188 dp. type 0 uses the top item layout and any other value the middle layout;
		// every adapter is appended to gvAdapter.
		int gridItemHeight = AppUtils.dip2px(context, 94);
		int gridViewHeight =   gridItemHeight * lineNum;
		ArrayList<HomeInfo> pageItem;
		GridView gridViewPage;
		Map<Integer, GridView> map = new HashMap<Integer, GridView>();

		for (int i = 0; i < pageNum; i++) {			
			gridViewPage = (GridView) LayoutInflater.from(context).inflate(
					R.layout.gridview_layout, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.getWidth(context), gridViewHeight);
			gridViewPage.setLayoutParams(params);
			pageItem = pagePart(list, i);
			final  GridViewButtonAdapter adapter;
			if(type == 0){
				adapter = new GridViewButtonAdapter(context, pageItem,R.layout.homepage_button_item_top,1);
			}else{
				adapter = new GridViewButtonAdapter(context, pageItem,R.layout.homepage_button_item_middle,1);
			}
			gvAdapter.add(adapter);
			gridViewPage.setAdapter(adapter);
			gridViewPage.setNumColumns(rowNum);
			gridViewPage.setColumnWidth(AppUtils.getWidth(context) / rowNum);
			gridViewPage.setStretchMode(GridView.NO_STRETCH);
			gridViewPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long l) {
					// Module 1 always opens, even when disabled, and never clears its red dot.
					// Other modules whose enable is "禁用" show the bound-house dialog only to
					// logged-in users. Enabled items open with their URLs completed by
					// fixHomeInfo, modules 2 and 10 with preset URLs, and the red dot is then
					// cleared locally and, if it was shown, on the server.
					HomeInfo curInfo = (HomeInfo) adapterView.getAdapter()
							.getItem(position);
					HomeInfo Info;
					String enable = curInfo.getEnable();
					int module = Integer.parseInt(curInfo.getModule());
					if (module == 1) {
						Info = HomeInfo.CphomeInfo(curInfo);
						fixHomeInfo(Info);
						context.skipToActivity(Info);
					} else {
						if (enable != null && enable.equals("禁用")) {
							// 跳出提示框
							if (AppUtils.checkLogin(context)) {
								context.showBoundHouseDialog();
							}
						} else {
							
								if (module == 2) {
									Info = HomeInfo.CphomeInfo(curInfo);
									fixHomeInfo(Info);
									Info.setUrl("http://portal.example/api/article/app/query/map");
									context.skipToActivity(Info);
								} else if (module == 10){
									Info = HomeInfo.CphomeInfo(curInfo);
									fixHomeInfo(Info);
									Info.setUrl("http://content.portal.example:8098/xt/app/listContent.app?contentType=1&amp;classId=8");
									context.skipToActivity(Info);
								}else {
									Info = HomeInfo.CphomeInfo(curInfo);
									fixHomeInfo(Info);
									context.skipToActivity(Info);
								}
								// The server is asked to clear the dot only when it was shown; the
								// local flag is reset and redrawn in either case.
								if(curInfo.getDisplayUpdateStatus()){//有状态更新
									processCancelUnreadEvent(curInfo.getModule());
								}
								curInfo.setDisplayUpdateStatus(false);
								adapter.notifyDataSetChanged();
							
						}
					}
				}
			});
			map.put(i, gridViewPage);
			adapter.notifyDataSetChanged();
			gridViewPage.requestLayout();
		}
		MyViewPagerAdapter mvPageradapter = new MyViewPagerAdapter(context, map);
		pager.setAdapter(mvPageradapter);
		mvPageradapter.notifyDataSetChanged();
		pager.setOnPageChangeListener(new MyListener(control));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.getWidth(context), gridViewHeight);
		pager.setLayoutParams(params);
	}

	public ArrayList<HomeInfo> pagePart(ArrayList<HomeInfo> list, int page) {
		ArrayList<HomeInfo> mList = new ArrayList<HomeInfo>();
		// Returns the slice for one page, e.g. page 1 covers indices 8 to 15, so a list of 11
		// gives items 8, 9 and 10; a page past the end gives an empty list.
		int i = (int) (page * APP_PAGE_SIZE);
		int iEnd = (int) (i + APP_PAGE_SIZE);
		for (; i < list.size() && i < iEnd; i++) {
			mList.add(list.get(i));
		}

		return mList;
	}

	private void fixHomeInfo(HomeInfo homeInfo) {
		// Completes the image and link URLs of the item and, recursively, of all its sub-items in
		// place.
		if (homeInfo != null) {
			homeInfo.setImg(fixUrl(homeInfo.getImg()));
			homeInfo.setUrl(fixUrl(homeInfo.getUrl()));
			List<HomeInfo> homeInfos = homeInfo.getSubs();
			if (homeInfos != null && homeInfos.size() > 0) {
				for (HomeInfo item : homeInfos) {
					fixHomeInfo(item);
				}
			}
		}
	}

	private String fixUrl(String url) {
		// Empty input becomes null and absolute http URLs pass unchanged; other paths get the
		// content base prefix, with a leading "./" first losing its dot, e.g. "./news/a.html"
		// becomes base + "/news/a.html", while "news/a.html" is appended as is.
		if (StringUtils.isEmpty(url)) {
			return null;
		} else if (!url.startsWith("http")) {
			url = "http://content.portal.example:8098/xt"
					+ (url.startsWith("./") ? url.replaceFirst(".", "") : url);
		}
		return url;
	}
	/**
	 * 取消事件提醒
	 * @param module
	 */
	private void processCancelUnreadEvent(String module) {
		// Maps the module to its red-dot key: 2 xqgg, 3 zxbx, 4 zxjf, 6 wyts, 9 wdyb, 7 fwzs;
		// other modules send nothing. This mapping must stay in step with updateGridView, since
		// the reply goes to UnreadEventCallBack and redraws the grid from the server's remaining
		// dots.
		String type = null;
		if ("2".equals(module)) {
			type = "xqgg";
		} else if ("3".equals(module)) {
			type = "zxbx";
		} else if ("4".equals(module)) {
			type = "zxjf";
		} else if ("6".equals(module)) {
			type = "wyts";
		} else if ("9".equals(module)) {
			type = "wdyb";
		}else if ("7".equals(module)) {
			type = "fwzs";
		}
		if(type != null){
			ApiClient.getInstance().cancelUnreadEvent(context, type, UnreadEventCallBack);
		}
	}
	private OkHttpJsonCallback UnreadEventCallBack =  new OkHttpJsonCallback() {
		// Shared by the fetch and cancel requests. When r is "0" it expects a "data" object,
		// redraws the dots from "reddot", and sets the launcher badge from "all": "0" removes the
		// badge, any other non-empty value is parsed as the count, and an empty value leaves the
		// badge untouched.
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {
			if("0".equals(object.optString("r"))){//操作成功
				JSONObject data = object.optJSONObject("data");
				String all = data.optString("all");
				JSONObject reddot = data.optJSONObject("reddot");
				updateGridView(reddot);
				if("0".equals(all)){
					ShortcutBadger.removeCount(context);
				}else if(!"0".equals(all) && !"".equals(all)){
					int allUnread = Integer.parseInt(all);
					ShortcutBadger.applyCount(context, allUnread);
				}
			}
		}
		
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
		}
	};
	/**
	 * 获取未读事件
	 */
	public void fetchUnreadEvent() {
		// Called after each grid build; results arrive through UnreadEventCallBack.
		ApiClient.getInstance().fetchUnreadEvent(context, UnreadEventCallBack);
	}
	/**
	 * 更新Gridview
	 * @param reddot
	 */
	private void updateGridView(JSONObject reddot) {
		
		// Each key reading "1" turns the matching module's dot on; any other value, including a
		// missing key read as "", turns it off. Afterwards every adapter of both pagers is
		// notified so all pages redraw.
		String xqgg = reddot.optString("xqgg");
		if ("1".equals(xqgg)) {
			setHomeInfoReadStatus(true, "2");
		} else {
			setHomeInfoReadStatus(false, "2");
		}

		String zxbx = reddot.optString("zxbx");
		if ("1".equals(zxbx)) {
			setHomeInfoReadStatus(true, "3");
		} else {
			setHomeInfoReadStatus(false, "3");
		}

		String zxjf = reddot.optString("zxjf");
		if ("1".equals(zxjf)) {
			setHomeInfoReadStatus(true, "4");
		} else {
			setHomeInfoReadStatus(false, "4");
		}

		String wyts = reddot.optString("wyts");
		if ("1".equals(wyts)) {
			setHomeInfoReadStatus(true, "6");
		} else {
			setHomeInfoReadStatus(false, "6");
		}

		String wdyb = reddot.optString("wdyb");
		if ("1".equals(wdyb)) {
			setHomeInfoReadStatus(true, "9");
		} else {
			setHomeInfoReadStatus(false, "9");
		}

		String fwzs = reddot.optString("fwzs");
		if ("1".equals(fwzs)) {
			setHomeInfoReadStatus(true, "7");
		} else {
			setHomeInfoReadStatus(false, "7");
		}

		if (gAdapterList != null) {
			for (int i = 0; i < gAdapterList.size(); i++) {
				gAdapterList.get(i).notifyDataSetChanged();
			}
		}
		if (gTopAdapterList != null) {
			for (int i = 0; i < gTopAdapterList.size(); i++) {
				gTopAdapterList.get(i).notifyDataSetChanged();
			}
		}
	}
	
	public void setHomeInfoReadStatus(boolean isUpdate, String module) {
		// Flags only the first item with that module and returns, so later items with the same
		// module keep their state; nothing happens before the first grid load.
		if(homeInfoList != null){
			HomeInfo homeInfo;
			for(int i = 0;i<homeInfoList.size();i++){
				homeInfo = homeInfoList.get(i);
				String m = homeInfo.getModule();
				if(module.equals(m)){
					homeInfo.setDisplayUpdateStatus(isUpdate);
					return ;
				}
			}
		}
	}

	
	private void queryHotActivityByList() {
		// A status of 100 from ResponsePraseUtil counts as success, and its data string is parsed
		// with fastjson into Party objects that replace hotInfos; other statuses and errors leave
		// the card unchanged.
		ApiClient.getInstance().queryHotActivityByList(context, null, new OkHttpJsonCallback() {
			
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {
				String responseStr = object.toString();
				if(!TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100){
					String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
					hotInfos.clear();
					hotInfos.addAll(JSON.parseArray(dataStr, Party.class));
					updateHotUi();
				}
			}
			
			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			}
		});
	}

	private void updateHotUi() {
		int hotsize = hotInfos.size();
		// The card shows the first activity's first picture and title and hides when the list is
		// empty.
		if(hotsize > 0){
			hot_layout.setVisibility(View.VISIBLE);
			Party party = hotInfos.get(0);
			PhotoLoadUtil.loadImageView(Utils.getFirstUrl(party.getPictures()), hot_image, R.drawable.common_white_bg);
			String hotName = party.getTitle();
			hot_title.setText(hotName);

		}else{
			hot_layout.setVisibility(View.GONE);
		}
	}

	public static class ShopHolder {
		/**
		 * View holder stored in the row's tag so recycled rows skip the findViewById calls.
		 */
		public ImageView ad_image;
		public TextView ad_title;
		public TextView ad_content;
	}

	class HomeShopAdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adInfoList.size();
		}

		@Override
		public AdInfo getItem(int position) {
			return adInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Only new rows inflate and build a holder; recycled rows reuse the holder from their
			// tag.
			if (convertView == null) {
				ShopHolder holder = new ShopHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_shop_ads_item, null);
				holder.ad_title = (TextView) convertView
						.findViewById(R.id.ad_title);
				holder.ad_content = (TextView) convertView
						.findViewById(R.id.ad_content);
				holder.ad_image = (ImageView) convertView
						.findViewById(R.id.ad_image);
				convertView.setTag(holder);
			}
			ShopHolder holder = (ShopHolder) convertView.getTag();
			holder.ad_title.setText(getItem(position).mainTitle);
			holder.ad_content.setText(getItem(position).subTitle);

			android.widget.LinearLayout.LayoutParams hotParams = (android.widget.LinearLayout.LayoutParams) holder.ad_image
					.getLayoutParams();
			hotParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Same eight-fifteenths-of-width ratio as the hot image, e.g. 576 px on a 1080 px
			// screen.
			hotParams.height = width * 8 / 15;
			holder.ad_image.setLayoutParams(hotParams);
			holder.ad_image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.ad_image.setBackgroundColor(Color.WHITE);
			// The listener captures this row's position, so each bind replaces it and a recycled
			// row opens its current ad.
			holder.ad_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(context, "banner_5");
					AppUtils.openUrl(context, getItem(position).mainTitle,
							getItem(position).url, getItem(position).urlType,
							true);
					ApiClient.getInstance().submitCountData("1", "20",null);
				}
			});

			PhotoLoadUtil.loadImageView(Utils.getFirstUrl(getItem(position).imgUrl), holder.ad_image, R.drawable.common_white_bg);
			return convertView;
		}

	}

	class MyListener implements ViewPager.OnPageChangeListener {
		/**
		 * Moves the page indicator to the selected page; the control is null for single-page
		 * grids, so nothing happens there.
		 */
		private PageControl mPageControl;

		public MyListener(PageControl pc) {
			mPageControl = pc;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mPageControl != null)
				mPageControl.selectPage(position);
		}
	}

	private void queryAdAndShops() {
		// On r 0, rebuilds adInfoList from "ad" and shopInfoList from "shop", each sorted by
		// location ascending, then calls updateShopUi. A missing array leaves its list empty
		// because it was cleared first; other r values and errors change nothing.
		ApiClient.getInstance().getAdAndShopsData(context, new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {
				if(object.optInt("r") == 0){
					//处理广告
					JSONArray ad = object.optJSONArray("ad");
					adInfoList.clear();
					if (ad != null) {
						for (int i = 0; i < ad.length(); i++) {
							JSONObject jsAd = ad.optJSONObject(i);
							AdInfo adItem = new AdInfo();
							adItem.mainTitle = jsAd.optString("mainTitle");//主标题
							adItem.subTitle = jsAd.optString("subTitle");
							adItem.content = jsAd.optString("content");
							adItem.imgUrl = jsAd.optString("imgUrl");
							adItem.location = jsAd.optInt("location");
							adItem.type = jsAd.optString("type");
							adItem.url = jsAd.optString("url");
							adItem.urlType = jsAd.optString("urlType");
							adInfoList.add(adItem);
						}
						if (adInfoList.size() > 0) {
							// Ascending by location, e.g. ads with locations 3, 1, 2 display as 1,
							// 2, 3.
							Collections.sort(adInfoList, new Comparator<AdInfo>() {
								@Override
								public int compare(AdInfo lhs, AdInfo rhs) {
									int order1 = lhs.location;
									int order2 = rhs.location;
									return order1 > order2 ? 1 : -1;
								}
							});
						}
					}
					//处理shops
					JSONArray shop = object.optJSONArray("shop");
					shopInfoList.clear();
					if (shop != null) {
						for (int i = 0; i < shop.length(); i++) {
							JSONObject jsShop = shop.optJSONObject(i);
							shopInfo shopItem = new shopInfo();
							shopItem.imgUrl = jsShop.optString("imgUrl");
							shopItem.mainTitle = jsShop.optString("mainTitle");//主标题
							shopItem.subTitle = jsShop.optString("subTitle");
							shopItem.linkAdd = jsShop.optString("linkAdd");
							shopItem.location = jsShop.optInt("location");
							shopItem.urlType = jsShop.optString("urlType");
							shopItem.url = jsShop.optString("url");
							shopInfoList.add(shopItem);
						}
						if (shopInfoList.size() > 0) {
							// The order matters beyond display: the entry click handlers in
							// initEvent pick shops by list index.
							Collections.sort(shopInfoList, new Comparator<shopInfo>() {
								@Override
								public int compare(shopInfo lhs, shopInfo rhs) {
									int order1 = lhs.location;
									int order2 = rhs.location;
									return order1 > order2 ? 1 : -1;
								}
							});
						}
					}
					updateShopUi();
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			}

		});
	}
	private void updateShopUi() {
		//顶部店铺入口
		int size = shopInfoList.size();
		// Each shop fills the entry image matching its location 1, 2 or 3 with its own
		// placeholder; shops at other locations are not shown.
		for (int i = 0; i < size; i++) {
			final shopInfo shopItem = shopInfoList.get(i);
			if (shopItem.location == 1) {
				PhotoLoadUtil.loadImageView(Utils.getFirstUrl(shopItem.imgUrl), iv_shop_entry1, R.drawable.xianshi);
			} else if (shopItem.location == 2) {
				PhotoLoadUtil.loadImageView(Utils.getFirstUrl(shopItem.imgUrl), iv_shop_entry2, R.drawable.shengxian);
			} else if (shopItem.location == 3) {
				PhotoLoadUtil.loadImageView(Utils.getFirstUrl(shopItem.imgUrl), iv_shop_entry3, R.drawable.haitao);
			}
		}

		int shopAdSize = adInfoList.size();
		// The ad list is shown only when there is at least one ad.
		if(shopAdSize > 0){
			for (int i = 0; i < shopAdSize; i++) {
				shop_ad_lv.setVisibility(View.VISIBLE);
				shopAdAdapter= new HomeShopAdAdapter();
				shop_ad_lv.setAdapter(shopAdAdapter);
			}
		}else{
			shop_ad_lv.setVisibility(View.GONE);
		}


	}

	private class shopInfo implements Serializable {
		/**
		 * One shop entry from the "shop" array; location both sorts the list and picks which entry
		 * image it fills.
		 */
		private static final long serialVersionUID = 188622662L;
		public String subTitle;
		public String url;
		public int location;
		public String mainTitle;
		public String imgUrl;
		public String linkAdd;
		public String urlType;
	}

	private class AdInfo implements Serializable {
		/**
		 * One ad row from the "ad" array; location sets its place in the list.
		 */
		private static final long serialVersionUID = 665519881L;
		public String subTitle;
		public String url;
		public int location;
		public String type;
		public String content;
		public String mainTitle;
		public String imgUrl;
		public String urlType;
	}

	private void initLocation() {
		// 定位初始化
		mLocClient = new LocationClient(context.getApplicationContext());
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(AppUtils.getLocationOption());
		mLocClient.start();

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the fix as "longitude,latitude", e.g. 120.5 and 30.25 give "120.5,30.25",
			// stops further updates and starts the weather query only for the first fix; a null
			// location is ignored.
			if (location != null) {
				double latitude = location.getLatitude(); // 获取纬度信息
				double longitude = location.getLongitude(); // 获取经度信息
				String sLatitude = String.valueOf(latitude);
				String sLongitude = String.valueOf(longitude);
				loc = sLongitude + "," + sLatitude;

				mLocClient.stop();
				if(isInitWeather == 0){
					isInitWeather ++;
					queryWeather();
				}
				
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * English-locale 12-hour formatter whose pattern matches the form of the two default times
	 * below.
	 */
	private final SimpleDateFormat SUNRISE_TIME_FORMATTER = new SimpleDateFormat(
			"h:mm aa", Locale.ENGLISH);
	private final String DEFAULT_SUNRISE = "6:00 am";
	private final String DEFAULT_SUNSET = "8:00 pm";

	public static class NewsInfo implements Serializable {
		/**
		 * Id plus read flag; equality compares ids only, so two entries for the same news are
		 * equal whatever their read state, and list lookups match on the id.
		 */
		private static final long serialVersionUID = 123L;
		private String ID;
		private boolean isRead = false;

		public NewsInfo(String id, boolean isread) {
			this.ID = id;
			isRead = isread;
		}

		public String getId() {
			return ID;
		}

		public void setId(String id) {
			ID = id;
		}

		public boolean getNewsReadState() {
			return isRead;
		}

		public void setNewsReadState(boolean isread) {
			isRead = isread;
		}

		@Override
		public boolean equals(Object obj) {
			boolean equals = true;
			if (obj instanceof NewsInfo) {
				NewsInfo u = (NewsInfo) obj;
				equals = this.ID.equals(u.ID);
			} else {
				equals = super.equals(obj);
			}
			return equals;
		}

	}

	/**
	 * 获取联系人收费资源
	 */
	private void getQueryCondition() {
		// Parses each object of the "ma" array into a Model and saves the list; a missing or empty
		// array saves nothing, leaving any earlier file, and entries that fail to parse are
		// skipped.
		ApiClient.getInstance().queryContactChargeResource(context, new OkHttpJsonCallback() {
			@Override
			public void onJsonError(boolean isFromCache, Call call, okhttp3.Response response, Exception e) {
			}

			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, okhttp3.Response response) {
				List<Model> mds = new ArrayList<Model>();
				JSONArray ma = object.optJSONArray("ma");
				if (ma == null || ma.length() == 0) {
				} else {
					for (int i = 0; i < ma.length(); i++) {
						JSONObject json;
						try {
							json = ma.getJSONObject(i);
							if (json != null) {
								Model model = Model.parse(json);
								mds.add(model);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					saveResource(mds);
				}

			}
		});
	}

	private void saveResource(List<Model> mds) {
		// Each Model must carry at least two data items: the first item's content becomes the
		// resource value and the second's its content. The list is saved through AppContext under
		// the name "resource_file".
		List<Resource> datas = new ArrayList<Resource>();
		Resource r;
		for (int i = 0; i < mds.size(); i++) {
			r = new Resource();
			r.setValue(((DataItem) mds.get(i).getDataItemList().get(0)).getContent());
			r.setContent(((DataItem) mds.get(i).getDataItemList().get(1)).getContent());
			datas.add(r);
		}
		AppContext.getInstance().saveObject((Serializable) datas,
				"resource_file");
	}
	

}
