/*
 * Shows one shop's details. onCreate reads the Shop via getVo("0") and fills the name, address and
 * phone views. It loads the shop's URL into the WebView and fetches the album JSON to fill an
 * auto-scrolling image pager. A News object copied from the shop is what the comment and collect
 * buttons act on, so both are keyed by the shop id with class name "Seller". The share button's
 * click handler is bound again each time the window regains focus.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.ImagePagerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.renvelor.brc.widget.SimpleCallback;
import com.renvelor.brc.widget.UMengShare;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *商家信息 
 */
public class ShopDetailIntro extends BaseActivity {
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.shop_address) private TextView shopAddress;
	@ViewInject(R.id.shop_phonenum) private TextView shopPhoneNum;
	@ViewInject(R.id.webView) private WebView webView;
	@ViewInject(R.id.progress) private TextView progress;
	@ViewInject(R.id.return_btn) private View returnBtn;
	@ViewInject(R.id.goods_btn) private TextView goodsBtn;
	@ViewInject(R.id.ads_viewpager) private AutoScrollViewPager adsViewPager;
	
	private RelativeLayout comment;
	private RelativeLayout collect;
	private Shop shop;
	/**
	 * Mirrors the shop's id, URL, logo, name and description so the comment screen and the collect
	 * call can treat the shop like an article.
	 */
	private News news ;
	private ArrayList<Ad> flashes ;
	// 首先在您的Activity中添加如下成员变量
	UMSocialService mController;
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_intro_activity); 
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMengShare.initShare(mController);
		// Fills every @ViewInject field; title, webView, adsViewPager and the other injected views
		// may only be used after this call, which is why initViews comes later.
		ViewUtils.inject(this);
		//通过ViewUtils来注解bundle
		shop = (Shop)getVo("0");
		news = new News();
		news.setId(""+shop.getId());
		news.setUrl(shop.getUrl());
		news.setPic(shop.getLogourl());
		news.setClassName("Seller");
		news.setTitle(shop.getName());
		news.setText(shop.getDes()); 
		initViews();
		goodsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip(ShopGoodsActivity.class, shop);
			}
		});
		if(shop != null) {
			title.setText(shop.getName());
			shopAddress.setText(shop.getAddress());
			shopPhoneNum.setText(shop.getMobile());
			// Links tapped inside the page load in this same WebView; returning true marks the URL
			// as handled here.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(shop.getUrl());
			
			AppContext.aq.ajax(shop.getAlbum_url(), JSONObject.class, new SimpleCallback() {	
				@Override
				public void doExtra(JSONObject json) { 
					JSONArray modellist = json.optJSONArray("photolist");		
					// The pager is made visible only when the album has at least one photo; a
					// missing or empty "photolist" leaves it as the layout set it.
					if (modellist != null && modellist.length() != 0) {
						adsViewPager.setVisibility(View.VISIBLE);
						// flashes is created once and cleared on later replies, then each photo is
						// parsed into an Ad and the list is given to a new ImagePagerAdapter.
						if (flashes == null)
							flashes = new ArrayList<Ad>();
						else
							flashes.clear();

						for (int i = 0; i < modellist.length(); i++) {
							flashes.add(Ad.parse(modellist.optJSONObject(i)));
						}
						
						adsViewPager.setAdapter(new ImagePagerAdapter(ShopDetailIntro.this,flashes));
					}
				}
			});
			
		}
	}

	private void initViews() {
		Utils.initWebViewConfig(webView, progress, this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// Pager height is 9/16 of the screen width with integer division, e.g. a 1080 px wide
		// screen gives 1080*9/16 = 607 px.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mScreenWidth*9/16);
		// Pages advance every 6000 ms and wrap around from the last to the first; the scroll
		// animation is stretched by a factor of 5.
		adsViewPager.setInterval(6000);
		adsViewPager.startAutoScroll();
		adsViewPager.setScrollDurationFactor(5);
		adsViewPager.setCycle(true);
		adsViewPager.setLayoutParams(linearParams);
	    
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		comment=(RelativeLayout)findViewById(R.id.news_detail_comment);
		collect=(RelativeLayout)findViewById(R.id.news_detail_collect);
		
    	//评论
	    comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skip(CommentActivity.class, news);
			}
		});
	    
	    //收藏
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				ApiClient.getInstance().collect(activity, news.getId(), news.getClassName(), new SimpleCallback() {
					@Override
					public void doExtra(JSONObject data) {
						hideLoading();
						String m = data.optString("m");
						// A missing "r" defaults to 1, so only an explicit r of 0 counts as
						// success; any other reply shows the server's message "m".
						int r = data.optInt("r",1);
						if(r==0){
							activity.toast(getString(R.string.str_shoucangchenggong));
						}else{
							toast(m);
						}
					}
				});
			}
		});

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		// Looked up on each focus change; the listener is set only when focus is gained and the
		// view exists, and any exception from opening the share panel is swallowed.
		RelativeLayout shareImg=(RelativeLayout)findViewById(R.id.news_detail_share);
		if(hasFocus && shareImg != null) {
			shareImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						mController.openShare(activity, false);	
					}catch(Exception e){
						
					}
				}
			});
		}
	};
}
