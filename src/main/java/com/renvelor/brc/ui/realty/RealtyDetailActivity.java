/*
 * Shows the detail screen for one Realty passed under key "0". onCreate asks for content type 7
 * with that Realty's id, and on success parses the first entry of data.res into detail. Only then
 * does setListenner set the title, attach a click handler to each section row and start the album
 * carousel. Until then the section rows have no handlers. Each handler either opens another screen
 * with a field of detail, or shows a "none available" toast when the field it needs is empty.
 */
package com.renvelor.brc.ui.realty;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.adapter.ImagePagerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Realty;
import com.renvelor.brc.bean.RealtyDetail;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.SnapshootActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.renvelor.brc.widget.SimpleCallback;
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

/**
 * @class RealtyDetailActivity
 * 
 * @Desc {@link RealtyDetailActivity  房地产 地区-楼盘-详情 }
 */
public class RealtyDetailActivity extends BaseActivity {
	// 标题
	@ViewInject(R.id.realty_title)
	private TextView title; 
	// 返回
	@ViewInject(R.id.return_btn)
	private View back; 
	// 最新动态
	@ViewInject(R.id.news)
	private RelativeLayout news;
	// 视频
	@ViewInject(R.id.video)
	private RelativeLayout video;
	// 照片墙
	@ViewInject(R.id.photo_name)
	private RelativeLayout photo;
	// 楼盘简介
	@ViewInject(R.id.introduction)
	private RelativeLayout introduction;
	// 项目简介
	@ViewInject(R.id.project_introduction)
	private RelativeLayout project_introduction;
	// 楼盘进度
	@ViewInject(R.id.loupan_progress)
	private RelativeLayout progress;
	// 交通设施
	@ViewInject(R.id.transport_facilities)
	private RelativeLayout transport_facilities;
	// 地理位置
	@ViewInject(R.id.location)
	private ImageButton localtion;
	// 活动
	@ViewInject(R.id.act)
	private RelativeLayout act;
	// 户型图集 
	@ViewInject(R.id.snapshoot)
	private RelativeLayout snapshoot;
	// 专属顾问
	@ViewInject(R.id.consultant)
	private RelativeLayout consultant;
	
	/**
	 * Set once, from the detail response. Every handler attached in setListenner reads it, which
	 * is why they are attached only after parsing succeeds.
	 */
	private RealtyDetail detail;
	
	@ViewInject(R.id.ads_viewpager)
	private AutoScrollViewPager adsViewPager;
	/** 广告数据 */
	private ArrayList<Ad> flashes = new ArrayList<Ad>();
	
	/**
	 * The Realty passed in under key "0". Its id keys the detail query, the floor-plan request,
	 * and the activity and consultant screens.
	 */
	private Realty vo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_realty_detail);
		ViewUtils.inject(activity);
		vo =(Realty) getVo("0");
		// Records a Umeng analytics event named "house" each time this screen is created.
		MobclickAgent.onEvent(this, "house");
		showLoading();
		ApiClient.getInstance().queryContentDetail(activity, 7, vo.getId(), new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject jsonData, Request request, Response response) {
				// The loading indicator is hidden in both the success and error callbacks; the
				// error path shows no toast.
				hideLoading();
				JSONObject data = jsonData.optJSONObject("data");
				if(null!=data){
					try {
						// Only the first element of "res" is used. A missing or empty array throws
						// JSONException, which leads to the failure toast, leaves detail unset and
						// leaves the section rows without handlers.
						JSONArray res = data.getJSONArray("res");
						detail = RealtyDetail.parse(res.getJSONObject(0));
						setListenner();
					} catch (JSONException e) {
						e.printStackTrace();
						toast(getString(R.string.data_quering_failure));
					} 
				}else{
					toast(getString(R.string.data_quering_failure));
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				hideLoading();
			}
		});

		// The back handler is attached at once, so the screen can be left even if the detail never
		// loads.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @Title: setListenner
	 */
	private void setListenner() {
		title.setText(detail.getTitle());

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The overall-view URL is passed on without any emptiness check.
			    skip(PhotoActivity.class,detail.getOverallViewUrl());
			}
		});
		
		news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty news URL gives a toast. Otherwise RealtyNewsActivity gets the URL plus
				// "1", which it uses to pick the news title.
				if(StringUtils.isEmpty(detail.getNewsUrl())){
					toast(getString(R.string.str_zanwuloupanxinwen));
				}else{
				     skip(RealtyNewsActivity.class,detail.getNewsUrl(),"1");
				}
			}
		});
		
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A video URL counts as present only when it is longer than five characters; a
				// five-character value such as "a.mp4" still gives the toast.
				if(detail.getVideoUrl()!=null && detail.getVideoUrl().length()>5){
				     skip(VideoActivity.class,detail.getVideoUrl());
				}else{
					toast(getString(R.string.str_zanwushipin));
				}
			}
		});
		
		introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     // The introduction, project introduction and transport texts all go to
			     // InfoActivity with a section title, and none of them is checked for emptiness.
			     skip(InfoActivity.class,detail.getIntroduction(),getString(R.string.text_loupanjianjie));
			}
		});
		
		project_introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     skip(InfoActivity.class,detail.getProjectIntroduction(),getString(R.string.text_xiangmujianjie));
			}
		});
		
		progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(detail.getProgressUrl())){
					toast(getString(R.string.str_zanwujinduxinxi));
				}else{
				     // "2" makes RealtyNewsActivity show the progress title instead of the news
				     // title.
				     skip(RealtyNewsActivity.class,detail.getProgressUrl(),"2");
				}
			}
		});
		
		transport_facilities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     skip(InfoActivity.class,detail.getTransportFacilities(),getString(R.string.text_jiaotongpeitao));
			}
		});
		
		localtion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title, latitude and longitude must all be non-empty before the map screen opens;
				// a missing one gives the toast.
				if(!StringUtils.isEmpty(detail.getTitle()) && !StringUtils.isEmpty(detail.getLat()) && !StringUtils.isEmpty(detail.getLgt())){
				     skip(LocaltionActivity.class,detail.getTitle(),detail.getLat(),detail.getLgt());
				}else{
					toast(getString(R.string.str_zanwudilixinxi));
				}
			}
		});
		
		act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     // The activity and consultant screens receive this Realty's id converted to a
			     // String.
			     skip(ActActivity.class,""+vo.getId());
			}
		});
		
		snapshoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The floor-plan request puts the current token, content type 8 and this Realty's
				// id (as parentId) into the query string.
				String url = "http://pm.realty.example:8098/xt/app/listContent.app?token=" + getTokenString() + "&contentType=8"
						+ "&parentId=" + vo.getId();
			     skip(SnapshootActivity.class,url,getString(R.string.text_huxingtuji));
			}
		});
		
		consultant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     skip(ConsultantActivity.class,""+vo.getId());
			}
		});
		
		// The album is started last, after every section handler is attached.
		showAlbum();
	}

	private void getNewsUrlAndMoveTo(String web3dUrl){
		if(!StringUtils.isEmpty(web3dUrl)){
			showLoading();
			ApiClient.getInstance().query3DPhoto(web3dUrl,new SimpleCallback() {
				@Override
				public void doExtra(JSONObject object) {
					hideLoading();
					if (200 == status.getCode()) {
						JSONObject obj = object.optJSONObject("data");
				        if(obj!=null){
							try {
								JSONObject result = obj.getJSONArray("list").getJSONObject(0);
								News content = News.parse(result);
				                int newType = Integer.parseInt(content.getNewstype());
				                Intent intent = null;
				                if (newType == 0) {
				                    intent = new Intent(activity, NewsDetailActivity.class);
				                } else if (1 == newType) {
				                    intent = new Intent(activity,
				                            ImagesPagerActivity.class);
				                } else {
				                    return;
				                }
				                intent.putExtra("curNews", content);
				                startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
					} else {
						toast(getString(R.string.network_error));
					}
				}
			});
		}
	}
	
	
	/**
	 * @Title: showAlbum
	 */
	private void showAlbum() {
		// The carousel is set up only when an album URL is present. Otherwise the pager keeps its
		// layout size and gets no adapter.
		if(!StringUtils.isEmpty(detail.getAlbum_url())){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Height is 9/16 of the screen width. For example, a 1080-pixel-wide screen gives 1080
			// * 9 / 16 = 607 pixels, since integer division drops the .5.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 9 / 16);
			// The pager scrolls every 3000 ms and wraps around, with the scroll animation
			// stretched by a factor of 5. Auto-scroll starts before an adapter exists, so pages
			// only appear once the queryAd callback sets one.
			adsViewPager.setInterval(3000);
			adsViewPager.startAutoScroll();
			adsViewPager.setScrollDurationFactor(5);// 如果需要更快的轮播（或更慢）
			adsViewPager.setCycle(true);
			adsViewPager.setLayoutParams(lp);

			ApiClient.getInstance().queryAd(detail.getAlbum_url(), new SimpleCallback() {
				@Override
				public void doExtra(JSONObject object) {
					// Only a 200 status is used; any other result leaves the pager empty, and no
					// message is shown.
					if (200 == status.getCode()) {
						// Each non-null object in "photolist" is parsed and appended to flashes.
						// The list is never cleared here.
						JSONArray arr = object.optJSONArray("photolist");
						if(arr != null && arr.length() > 0){
							for (int i = 0; i < arr.length(); i++) {
								JSONObject json = arr.optJSONObject(i);
								if(null != json){
									Ad model = Ad.parse(json);
									flashes.add(model);
								}
							}
							// A new ImagePagerAdapter is built over the whole flashes list. If
							// photolist is missing or empty, no adapter is set.
							adsViewPager.setAdapter(new ImagePagerAdapter(activity, flashes));
						}
					}
				}
			});
		}
	}
}
