/*
 * Shows a swipeable set of photos for one news item, loaded as JSON from the item's URL. onCreate
 * reads the News and its flags from the intent, sets the title, and shows the questionnaire button
 * when the item has a model id. It then starts an asynchronous request. picsCallBack turns
 * "photolist" into Photo objects, installs a WebViewPagerAdapter, and moves the pager and
 * indicator to pagerPosition. The return button and the back key share one rule: when opened from
 * a notification they first go to MainTabActivity, then finish.
 */
package com.renvelor.brc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.WebViewPagerAdapter;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Photo;
import com.renvelor.brc.ui.category.FormsDetail;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.threelib.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesPagerActivity extends BaseActivity{
	/**
	 * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private View returnBtn;
	private TextView newsTitle;
	private Button quesBtn;//问卷详情
	private ViewPager viewPager;
	private CirclePageIndicator mIndicator;
	private WebViewPagerAdapter pagerAdapter;
	private int pagerPosition;
	private ArrayList<Photo> photoes;
	private News curNews;
	/**
	 * Set only when the "Notify" extra is exactly the string "Notify". Any other value, or a
	 * missing extra, keeps it false.
	 */
	private boolean isFromNotify=false;
	MediaScannerConnection msc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_images_pager);
		initViews();
		
		Bundle bundle = this.getIntent().getExtras();
		assert(bundle != null);
		// curNews is used without a null check for its URL, title and model id, so callers must
		// always pass it.
		curNews = (News) this.getIntent().getSerializableExtra("curNews");
		String temp = (String) this.getIntent().getSerializableExtra("Notify");
		String titleName = this.getIntent().getStringExtra("title");
		if(temp != null && temp.length()>0) {
			if(temp.equals("Notify")) {
				isFromNotify=true;
			}
		}
		// Before the request, every "&amp;" in this URL is turned into "&".
		String url = curNews.getUrl();
		// A "title" extra of "1" forces the fixed heading. Otherwise the news title is shown.
		if("1".equals(titleName)) {
			newsTitle.setText("详情");
		} else {
			newsTitle.setText(curNews.getTitle());
		}
		//判断咨询是否有答题表单ID，如果有，显示按钮，否则不显示
		if (!StringUtils.isEmpty(curNews.getModelid())) {
			quesBtn.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 此处请求图集信息
		 */
		AppContext.aq.ajax(url.replace("&amp;", "&"), JSONObject.class, picsCallBack);
		
		// Defaults to page 0. A saved state then overrides it, so after recreation the page the
		// user was on wins over the intent's position.
		pagerPosition = bundle.getInt("com.renvelor.drc.IMAGE_POSITION", 0);
		
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
	}

	private AjaxCallback<JSONObject> picsCallBack = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			// Only HTTP 200 is parsed. Any JSON error is logged and reported, and the pager stays
			// empty.
			if (200 == status.getCode()) {
				try {
					// getJSONArray throws when "photolist" is absent. That lands in the catch and
					// shows the network error toast.
					JSONArray photolist = object.getJSONArray("photolist");
					if (photolist == null || photolist.length() == 0)
						return;
					// The list is created once and then appended to, never cleared.
					if(photoes == null)
						photoes = new ArrayList<Photo>();

					for (int i = 0; i < photolist.length(); i++) {
						photoes.add(Photo.parse(photolist.optJSONObject(i)));
					}
					pagerAdapter = new WebViewPagerAdapter(ImagesPagerActivity.this , photoes);
					// The adapter is set before the current item, and the indicator is attached
					// only after the pager has its adapter and page.
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(pagerPosition);
					mIndicator.setViewPager(viewPager);
					mIndicator.setCurrentItem(pagerPosition);
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.network_error));
				}
			} else {
				toast(getString(R.string.network_error));
			}
 		}
	};

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.newsImgPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		returnBtn = findViewById(R.id.return_btn);
		quesBtn = (Button) findViewById(R.id.questionary_btn);
		newsTitle = (TextView) findViewById(R.id.news_title_name);
		
		
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View view) {
				
				if(isFromNotify) {
					skip(MainTabActivity.class);
				}
				// finish runs in both cases, so a notification launch opens the main tabs and
				// still closes this screen.
				finish(); 
			}
		});
		
		quesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ImagesPagerActivity.this, FormsDetail.class);
				// The token is empty when none has been saved under "Token".
				SharedPreferences sharedPref = getSharedPreferences("Token", Context.MODE_PRIVATE);
				String token = sharedPref.getString("token", "");
				intent.putExtra("flag", 2);
				intent.putExtra("token", token);
				intent.putExtra("modelId", curNews.getModelid());
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pager's live position so a recreated activity reopens on the same photo.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromNotify) {
				skip(MainTabActivity.class);
			}
			finish(); 
			// Returning true consumes the back key, so the default back handling does not also run
			// after finish.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
