/*
 * Hosts a four-tab main screen on a FragmentTabHost with custom bottom-bar indicators,
 * highlighting the chosen tab and recording analytics events and count data on each switch. The
 * neighbours tab is gated: a user who is not logged in, or whose stored userType is "2", is sent
 * back to the previously accepted tab held in currentPage. On creation it also starts a
 * network-state service, listens for red-dot broadcasts, logs in again with saved credentials,
 * checks for updates and fetches ad settings, whose image is downloaded on a worker thread into
 * the app's files directory. A second back press within one second exits the app.
 */
package com.renvelor.brc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.NeighboursFragment;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.AppManager;
import com.renvelor.brc.NetworkStateService;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.life.LifeFragment;
import com.renvelor.brc.ui.me.MeFragment;
import com.renvelor.brc.update.UpdateUtils;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.ralveTro.Config;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseActivity {
	FragmentTabHost mTabHost;
	/**
	 * Parallel to cls: index i gives both the tab tag and its fragment class, and the same index
	 * selects the case in getImageView, changeIcons and the tab-change listener.
	 */
	String[] mFragmentTags = new String[] { 
			"HomePageFragment",
			"NeighboursFragment", 
			"LifeFragment", 
			"MeFragment", };
	Class[] cls = new Class[] { 
			HomePageFragment.class,
			NeighboursFragment.class, 
			LifeFragment.class, 
			MeFragment.class, };
	private ImageView homeImg;// 生活家
	private ImageView lifeImg;// 商城
	private ImageView stewardImg;// 邻里
	private ImageView meImg;// 我的
	private TextView homeTv;// 生活家
	private TextView lifeTv;// 商城
	private TextView stewardTv;// 邻里
	private TextView meTv;// 我的
	/**
	 * red_dot belongs to the "me" tab (index 3) and sc_red_dot to the shop tab (index 2); both are
	 * found by R.id.sc_red_dot, but each in its own inflated indicator view.
	 */
	private ImageView red_dot;
	private ImageView sc_red_dot;
	private Intent service;
	private SpUtil sp;
	public String globalAdImage = "globalAdImage.png";
	/**
	 * Holds the last tab the listener accepted, so a rejected switch to the neighbours tab can
	 * return to it.
	 */
	private int currentPage=0;//当前选中的tab下标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);
		// initViews must run first, because getImageView fills the icon, text and dot fields that
		// changeIcons and the receiver below dereference.
		initViews();
		// An absent "firstShow" extra opens tab 0.
		currentPage=getIntent().getIntExtra("firstShow", 0);
		mTabHost.setCurrentTab(currentPage);
		changeIcons(currentPage);

		MobclickAgent.onEvent(this, "login");
		service = new Intent(this, NetworkStateService.class);
		startService(service);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvelor.brc.updatemepage.action");
		RedDotReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.renvelor.brc.updatemepage.action")) {

					String extra = intent.getStringExtra("extra");

					// A null extra is ignored.
					if (extra == null) {

					} else {
						if ("clear".equals(extra)) {
							red_dot.setVisibility(View.GONE);
						} else {
							// Any other extra is parsed as JSON; the dot is only ever shown here,
							// never hidden. For example {"reddot":{"csds":"3"}} shows it, while
							// "0" or "" leaves it unchanged. A missing "reddot" or "csds" key
							// throws JSONException, which is caught and logged.
							try {
								JSONObject json = new JSONObject(extra);
								JSONObject reddot=json.getJSONObject("reddot");
								if(!"0".equals(reddot.getString("csds"))&&!"".equals(reddot.getString("csds"))){
									red_dot.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							
						}
					}
				}
			}

		};
		registerReceiver(RedDotReceiver, filter);
		
		// This local shadows the sp field set in initViews; both read the same stored values.
		SpUtil sp=new SpUtil(this);
		
		// A saved contactId, phone and password trigger a fresh login; loginCallback stores the
		// returned data for later use.
		if(!"".equals(sp.getStringValue("contactId"))){
			
			String phone = sp.getStringValue("loginPhone");
			String pwd = sp.getStringValue("loginPass");
			if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(pwd)) {
				ApiClient.getInstance().login(MainTabActivity.this, phone, pwd,loginCallback);
			}
			
		}
		
		UpdateUtils.checkVersion(this);
		
		getAdData();
		
		Config.uploadingDoorDataStatistics(MainTabActivity.this);
		
	}

	private void initViews() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		sp=new SpUtil(MainTabActivity.this);

		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		// Four tabs, one per entry in mFragmentTags and cls; each indicator gets a white
		// background.
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mFragmentTags[i])
					.setIndicator(getImageView(i));
			mTabHost.addTab(tabSpec, cls[i], null);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackground(new ColorDrawable(Color.parseColor("#ffffff")));
		}
		mTabHost.getTabWidget().setStripEnabled(false);
		// This runs after the loop because red_dot is only assigned when the index-3 indicator is
		// built.
		if(sp.getDFBoolValue("mseeageReddot")){
			red_dot.setVisibility(View.VISIBLE);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (mFragmentTags[0].equals(tabId)) {
					changeIcons(0);
					MobclickAgent.onEvent(MainTabActivity.this, "home_page");
					Intent it = new Intent();
					it.setAction("com.renvelor.brc.updatehomepage.action");
					sendBroadcast(it);
					
					ApiClient.getInstance().submitCountData("1", "11", null);
					currentPage=0;
				} else if (mFragmentTags[1].equals(tabId)) {

					SpUtil sp=new SpUtil(MainTabActivity.this);
					String userType=sp.getStringValue("userType");
					// Switching back with setCurrentTab raises this listener again for the
					// previous tab, so that tab's branch (analytics and count data) runs once
					// more.
					if(!AppUtils.checkLogin(MainTabActivity.this)){
						mTabHost.setCurrentTab(currentPage);
					}
					else{
						if("2".equals(userType)){
							mTabHost.setCurrentTab(currentPage);
							showBoundHouseDialog();
						}
						else
						{
							
							changeIcons(1);
							MobclickAgent.onEvent(MainTabActivity.this, "online_neighborhood");
							BrcApplication.setUserInfo(AppContext.getInstance());
							ApiClient.getInstance().submitCountData("1", "12", null);
							currentPage=1;
						}
					}
				} else if (mFragmentTags[2].equals(tabId)) {
					changeIcons(2);
					SpUtil spUtil = new SpUtil(
							getApplicationContext());
					Map<String, String> map_value = new HashMap<String, String>();
					// An empty projectName is reported under the fixed placeholder value instead.
					if ("".equals(spUtil.getStringValue("projectName"))) {
						map_value.put("project", "其它");
					} else {
						map_value.put("project",
								spUtil.getStringValue("projectName"));
					}
					MobclickAgent.onEvent(MainTabActivity.this, "online_shopping", map_value);
					// The shop dot is made visible when its indicator is built and is hidden on
					// the first visit; it is not shown again while this activity lives.
					sc_red_dot.setVisibility(View.GONE);
					
					ApiClient.getInstance().submitCountData("1", "13", null);
					currentPage=2;
				} else if (mFragmentTags[3].equals(tabId)) {
					changeIcons(3);
					MobclickAgent.onEvent(MainTabActivity.this, "Personal_center");
					
					ApiClient.getInstance().submitCountData("1", "14", null);
					currentPage=3;
				}
			}
		});

	}

	/**
	 * Builds one tab indicator from item_home_table in its unselected look and keeps its views in
	 * the fields for that index; indexes outside 0 to 3 return the view unchanged.
	 */
	private View getImageView(int index) {
		View view = getLayoutInflater().inflate(R.layout.item_home_table, null);
		int normal_color = getResources().getColor(R.color.tab_text_normal);

		switch (index) {

		case 0:
			homeImg = (ImageView) view.findViewById(R.id.img);
			homeImg.setImageResource(R.drawable.home_n);
			homeTv = (TextView) view.findViewById(R.id.title);
			homeTv.setTextColor(normal_color);
			homeTv.setText("生活家");
			break;
		case 1:
			stewardImg = (ImageView) view.findViewById(R.id.img);
			stewardImg.setImageResource(R.drawable.steward_n);
			stewardTv = (TextView) view.findViewById(R.id.title);
			stewardTv.setTextColor(normal_color);
			stewardTv.setText("邻里");
			break;
		case 2:
			lifeImg = (ImageView) view.findViewById(R.id.img);
			lifeImg.setImageResource(R.drawable.life_n);
			
			sc_red_dot=(ImageView)view.findViewById(R.id.sc_red_dot);
			sc_red_dot.setVisibility(View.VISIBLE);
			
			lifeTv = (TextView) view.findViewById(R.id.title);
			lifeTv.setTextColor(normal_color);
			lifeTv.setText("商城");
			break;
		case 3:
			meImg = (ImageView) view.findViewById(R.id.img);
			
			meImg.setImageResource(R.drawable.me_n);
			red_dot=(ImageView)view.findViewById(R.id.sc_red_dot);
			meTv = (TextView) view.findViewById(R.id.title);
			meTv.setTextColor(normal_color);
			meTv.setText("我的");
			break;
		}

		return view;

	}

	/**
	 * Resets all four tabs to the normal look, then highlights tabNum; any other value leaves
	 * every tab unhighlighted.
	 */
	public void changeIcons(int tabNum) {
		initTabIcons();
		switch (tabNum) {
		case 0: // 生活家
			homeImg.setImageResource(R.drawable.home_p);
			homeTv.setTextColor(getResources().getColor(R.color.tab_text));
			break;
		case 1:// 邻里
			stewardImg.setImageResource(R.drawable.steward_p);
			stewardTv.setTextColor(getResources().getColor(R.color.tab_text));
			break;
		case 2:// 商城
			lifeImg.setImageResource(R.drawable.life_press);
			lifeTv.setTextColor(getResources().getColor(R.color.tab_text));
			
			break;
		case 3:// 我的
			meImg.setImageResource(R.drawable.me_p);
			meTv.setTextColor(getResources().getColor(R.color.tab_text));
			
			break;
		}
	}

	private void initTabIcons() {
		homeImg.setImageResource(R.drawable.home_n);
		stewardImg.setImageResource(R.drawable.steward_n);
		// The shop tab uses life_unpress here but life_n when first built, so its resting icon
		// changes after the first call.
		lifeImg.setImageResource(R.drawable.life_unpress);
		meImg.setImageResource(R.drawable.me_n);
		
		
		homeTv.setTextColor(getResources().getColor(R.color.tab_text_normal));
		stewardTv.setTextColor(getResources().getColor(R.color.tab_text_normal));
		lifeTv.setTextColor(getResources().getColor(R.color.tab_text_normal));
		meTv.setTextColor(getResources().getColor(R.color.tab_text_normal));
		
	}

	@Override
	public Serializable getVo(String key) {
		Intent myIntent = getIntent();
		Bundle bundle = myIntent.getExtras();
		if (bundle == null)
			return null;
		else {
			return bundle.getSerializable(key);
		}
	}

	

	private BroadcastReceiver RedDotReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures from unregistering are swallowed, so stopping the service below still runs.
		try {
			unregisterReceiver(RedDotReceiver);
		} catch (Exception e) {
			
		}
		stopService(service);
	}

	/**
	 * This goes through the tab-change listener, so the same login and userType checks apply to
	 * index 1.
	 */
	public void setCurrentTab(int tab) {
		mTabHost.setCurrentTab(tab);
	}

	private long beforeTime; // 记录时间

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		boolean keyEvent = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long nowTime = System.currentTimeMillis();
			if (Math.abs(nowTime - beforeTime) > 1000) {
				toast("再按一次返回键退出生活家");
			} else {
				AppManager.getAppManager().AppExit(getApplicationContext());
			}
			beforeTime = nowTime;
			keyEvent = true;
		} else {
			keyEvent = super.dispatchKeyEvent(event);
		}

		return keyEvent;

	}

	/**
	 * Stores ad settings in the "Token" preferences. When data, images or images.android is
	 * missing, only the start and end times are blanked, and the older link, URL and duration stay
	 * stored.
	 */
	private void getAdData() {
		ApiClient.getInstance().getAdData(this, new OkHttpJsonCallback() {

			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request,
					Response response) {

				try {
					SharedPreferences spf = getApplicationContext()
							.getSharedPreferences("Token",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit();
					JSONObject data = object.optJSONObject("data");
					if (data == null) {
						editor.putString("AdStartTime", "");
						editor.putString("AdEndTime", "");
						editor.commit();
					} else {
						JSONObject images = data.optJSONObject("images");
						if (images == null) {
							editor.putString("AdStartTime", "");
							editor.putString("AdEndTime", "");
							editor.commit();
						} else {
							String dt_start = data.optString("dt_start");
							String dt_end = data.optString("dt_end");
							String stop_over_second = data.optString("stop_over_second");
							JSONObject androidImage = images
									.optJSONObject("android");
							if (androidImage == null) {
								editor.putString("AdStartTime", "");
								editor.putString("AdEndTime", "");
								editor.commit();
							} else {
								String link = androidImage.optString("link");

								String url = androidImage.optString("url");
								editor.putString("AdStartTime", dt_start);
								editor.putString("AdEndTime", dt_end);
								editor.putString("AdStopOverSecond", stop_over_second);
								editor.putString("AdLink", link);
								editor.putString("AdUrl", url);
								editor.commit();
								// The download runs off the main thread; the image is saved under
								// globalAdImage in the files directory, replacing any earlier
								// copy.
								new Thread(new getImageRunnable(url,
										globalAdImage)).start();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			
			}

			// Errors are ignored, so the previously saved ad settings stay in place.
			@Override
			public void onJsonError(boolean isFromCache, Call call,
					Response response, Exception e) {
				
				
			}
		});
	}

	/**
	 * Waits at most 5 seconds to connect. A status other than 200 closes the connection and
	 * returns null, and the caller then decodes no bitmap.
	 */
	private static InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;
	}

	/**
	 * Creates the files directory if needed, then writes the bitmap as PNG, overwriting any file
	 * of the same name.
	 */
	private static void saveFile(Bitmap bm, String fileName) throws IOException {

		String ALBUM_PATH = AppContext.getInstance().getFilesDir() + "/";

		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File logoFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(logoFile));

		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	private static class getImageRunnable implements Runnable {

		private String mImageUrl;
		private String mFileName;

		public getImageRunnable(String url, String name) {
			mImageUrl = url;
			mFileName = name;
		}

		@Override
		public void run() {
			Bitmap mBitmap;

			try {
				// The stream is closed in the finally block even when decoding fails; a null
				// bitmap skips saving.
				InputStream is = getImageStream(mImageUrl);
				try {
					mBitmap = BitmapFactory.decodeStream(is);
				} finally {
					if (is != null) {
						is.close();
					}
				}
				if (mBitmap != null) {
					saveFile(mBitmap, mFileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Only a 200 response whose status field is "1" stores the data object as JSON text under
	 * DoorData in the "DoorConfig" preferences. A missing status or data key is caught and logged,
	 * and errors are ignored.
	 */
	OkHttpJsonCallback loginCallback= new OkHttpJsonCallback() {
		
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			
			if(response.code()==200&&object!=null){
				
				try {
					String status=object.getString("status");
					
					if("1".equals(status)){
						
						JSONObject data=object.getJSONObject("data");
						
						SharedPreferences spf = getSharedPreferences("DoorConfig", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("DoorData", data.toString());
						editor.commit();
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
		}
		
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response,
				Exception e) {
			
			
		}
	};
	

}
