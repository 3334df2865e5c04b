/*
 * Shows a property home screen: a header image carousel, three tiles that open HouseTypeActivity
 * with a type code, release and find buttons, and a list of listings. Fields marked ViewInject are
 * filled by ViewUtils.inject in onCreate, so initViews has to run after it. Each onResume re-reads
 * userType and calls queryData. Its callback stores pictureUrl, rebuilds flashes through
 * creatAdItem, sizes the page indicator and refills realtyList in place for houseInfoAdapter.
 * Tapping a row opens HouseDetailInfoActivity with that row's id and targetType.
 */
package com.renvelor.brc.ui.realty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.adapter.UrlImagePagerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.renvelor.brc.widget.PageControl;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseMainActivity extends BaseActivity
{
	/**
	 * Each ViewInject field stays null until ViewUtils.inject(activity) runs in onCreate.
	 */
	@ViewInject(R.id.return_btn)
	private View back;
	// 发布
	@ViewInject(R.id.layout_release_house)
	private LinearLayout	layout_release_house;
	@ViewInject(R.id.tv_release_house)
	private TextView		release_house;
	// 查询
	@ViewInject(R.id.layout_find_house)
	private LinearLayout	layout_find_house;
	@ViewInject(R.id.tv_find_house)
	private TextView		find_house;
	// 新房
	@ViewInject(R.id.layout_new_house)
	private LinearLayout	layout_new_house;
	@ViewInject(R.id.tv_new_house)
	private TextView		new_house;
	// 二手房
	@ViewInject(R.id.layout_old_house)
	private LinearLayout	layout_old_house;
	@ViewInject(R.id.tv_old_house)
	private TextView		old_house;
	// 出租
	@ViewInject(R.id.layout_rent_house)
	private LinearLayout	layout_rent_house;
	@ViewInject(R.id.tv_rent_house)
	private TextView		rent_house;
	
	@ViewInject(R.id.realty_list)
	private ListView		listView;

	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView		emptyMsg;

	/**
	 * Login marker read from SpUtil. An empty value gates the release, find and onFindClick paths
	 * to LoginActivity.
	 */
	private String	userType;
	private int		pageNum	= 1;

	private boolean	isMoreData	= false;
	
	/**
	 * The adapter is built over the same realtyList instance, so queryData clears and refills that
	 * list and then calls notifyDataSetChanged instead of assigning a new list.
	 */
	private houseInfoAdapter	adapter;
	private ArrayList<houseInfo>	realtyList;
	
	private static int CONTENT_TYPE=1;
	
	// 首页顶部轮播
	private ArrayList<Ad> flashes  = new ArrayList<Ad>();  //首页轮播内容

	/**
	 * flashes starts empty and is refilled only from a non-empty pictureUrl, so it keeps its last
	 * images between refreshes.
	 */
	@ViewInject(R.id.ads_viewpager)
	private AutoScrollViewPager	   adsViewPager;
	
	@ViewInject(R.id.ll_page_indicate)
	private LinearLayout adsViewPagerNum;
	/**
	 * Created on the first response with more than one image. Later responses only resize it.
	 */
	PageControl adsViewPagerPageControl;
	
	private String countXinFang;
	private String countErShou;
	private String countChuZu;
	/**
	 * Replaced only when imgData has entries. An empty imgData array leaves the previous URLs, and
	 * creatAdItem rebuilds them.
	 */
	private String[] pictureUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_main);
		// Must come before initViews, which calls methods on the injected views.
		ViewUtils.inject(activity);
		// Read here and again in onResume. An empty value sends taps on release and find to
		// LoginActivity instead of the menus.
		userType = new SpUtil(activity).getStringValue("userType");
        initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume so a userType stored while another screen was in front takes
		// effect. queryData then reloads the carousel and list each time the screen returns.
		userType = new SpUtil(activity).getStringValue("userType");
		queryData();
	}

	private void initViews()
	{
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		layout_new_house.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The codes "1", "2" and "3" match the targetType values that houseInfoAdapter
				// labels as new, second-hand and rental.
				skip(HouseTypeActivity.class, "1");
			}
		});
		layout_old_house.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				skip(HouseTypeActivity.class, "2");
			}
		});
		layout_rent_house.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				skip(HouseTypeActivity.class, "3");
			}
		});
		layout_release_house.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// With no stored userType the tap opens LoginActivity. The menu dialog opens only
				// once userType is set.
				if (StringUtils.isEmpty(userType)) {
					skip(LoginActivity.class);
				}else {
					showSelectReleaseMenu();
				}
			}
		});
		layout_find_house.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (StringUtils.isEmpty(userType)) {
					skip(LoginActivity.class);
				}else {
					showSelectFindMenu();
				}
			}
		});
		// Created before the adapter so both the adapter and queryData hold this one list.
		realtyList = new ArrayList<>();
		adapter = new houseInfoAdapter(realtyList, activity, R.layout.house_entrust_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// Any cast or lookup failure is caught and printed, so a bad tap does not
					// close the screen.
					houseInfo vo = (houseInfo) adapterView.getAdapter().getItem(position);
					if (vo != null) {
						skip(HouseDetailInfoActivity.class, vo.getId(), vo.getTargetType());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
        //首页头部轮播
        adsViewPager = (AutoScrollViewPager) findViewById(R.id.ads_viewpager);

        //设置头部滚动图片比例
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

		// Carousel height is four fifteenths of the screen width, computed in integer math. For
		// example, 1080 px wide gives 1080*4/15 = 288 px.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width*4 / 15));
		// Auto-scroll and cycling are set up here before any adapter exists. creatAdItem attaches
		// the adapter later, once images arrive.
		adsViewPager.setInterval(6000);
		adsViewPager.startAutoScroll();
		adsViewPager.setScrollDurationFactor(5);
		adsViewPager.setCycle(true);
		adsViewPager.setLayoutParams(lp);
	}
	/**
	 * Turns each pictureUrl entry into an Ad, using its index as id and a fixed title, then
	 * attaches a new UrlImagePagerAdapter whenever flashes is non-empty. If pictureUrl is null or
	 * empty, flashes keeps its old items and they are re-attached.
	 */
	private void creatAdItem(){
		if(pictureUrl!=null&&pictureUrl.length>0){
			flashes.clear();
			for(int i=0;i<pictureUrl.length;i++)
			{
				Ad flash = new Ad();
				flash.setId(Integer.toString(i));
				flash.setTitle("brc");
				flash.setPicUrl(pictureUrl[i]);
				flashes.add(flash);
			}

		}

		if(flashes!=null&&flashes.size()>0) {
			adsViewPager.setVisibility(View.VISIBLE);
			adsViewPager.setAdapter(new UrlImagePagerAdapter(this, flashes));
		}

	}

	/**
	 * Shows the loading view, then hides it in both the error and response callbacks.
	 */
	private void queryData() {
		showLoading();
		ApiClient.getInstance().queryHomeInfo(activity,new OkHttpJsonCallback() {
			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception error) {
				hideLoading();
				Toast.makeText(HouseMainActivity.this, "网络错误，稍后重试!", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject json, Request request, Response response) {
				hideLoading();
				// Only HTTP 200 is handled. Any other code hides the loading view and leaves the
				// screen unchanged.
				if (response.code() == 200) {
					if(json != null) {
						countXinFang = json.optString("countXinFang");/*新房数量*/
						countErShou = json.optString("countErShou");/*二手数量*/
						countChuZu = json.optString("countChuZu");/*出租数量*/

						JSONArray imgList = json.optJSONArray("imgData");//头部imge数组
						if (imgList!=null){
							int num = imgList.length();
							if (num>0){
								pictureUrl = new String[num];
								for (int i = 0; i<num;i++){
									JSONObject object = imgList.optJSONObject(i);
									pictureUrl[i] = object.optString("url");
								}
							}
							creatAdItem();
							// The indicator is only made or resized when there are at least two
							// images. For example, 3 images give a PageControl with 3 pages.
							if (flashes!=null && flashes.size()>1) {
								if (adsViewPagerPageControl == null) {
									adsViewPagerPageControl = new PageControl(activity,
											adsViewPagerNum, flashes.size());
									adsViewPager
											.setPageControl(adsViewPagerPageControl);
								} else {
									adsViewPagerPageControl.setPageSize(flashes.size());
								}
							}
						}

						JSONArray array = json.optJSONArray("houseDatas");
						if (array != null)
						{
							int count = array.length();
							// Rows are replaced when houseDatas has entries. An empty array
							// clears the rows and shows the empty message. A missing array
							// changes nothing.
							if (count > 0)
							{
								realtyList.clear();
								for (int i = 0; i < count; i++)
								{
									JSONObject object = array.optJSONObject(i);
									// Non-object entries are skipped, so the list can hold fewer
									// rows than count.
									if (object != null)
									{
										houseInfo realty = new houseInfo();
										// The new houseInfo only serves to call parse, which
										// returns a separate instance filled from the object.
										realtyList.add(realty.parse(object));
									}
								}
								adapter.notifyDataSetChanged();
								emptyMsg.setVisibility(View.GONE);
							}
							else
							{
								realtyList.clear();
								adapter.notifyDataSetChanged();
								emptyMsg.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});
	}


    /**
     * Same login gate as the find tile, but a logged-in user goes straight to
     * HelpFindHouseActivity with no menu.
     */
    public void onFindClick(View v) {
    	if (StringUtils.isEmpty(userType)) {
    		skip(LoginActivity.class);
    	}else {
    		skip(HelpFindHouseActivity.class);
    	}
    }

    // 发布
    public void showSelectReleaseMenu() {
        // Builds a one-off dialog from popmenu_release. ctv_rent opens CommitFindHouseinfoActivity
        // with "1" and ctv_sale with "2".
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设置一样样式
        final Dialog dialog = new Dialog(activity,R.style.Dialog);
        View layout = inflater.inflate(R.layout.popmenu_release, null);
        dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // 计算屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dialog width is the screen width minus 100 px, for example 1080 gives 980. It is applied
        // through onWindowAttributesChanged before show.
        wl.width = width - 100;

        wl.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        TextView ctv_rent = (TextView) layout.findViewById(R.id.ctv_rent);
        TextView ctv_sale = (TextView) layout.findViewById(R.id.ctv_sale);
        ctv_rent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog is dismissed before the new activity starts, so it is not still open
            	// when the user comes back.
            	dialog.dismiss();
            	skip(CommitFindHouseinfoActivity.class,"1");
            }
        });
        ctv_sale.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	skip(CommitFindHouseinfoActivity.class,"2");
            }
        });
        dialog.show();
    }
    
    public void showSelectFindMenu() {
        // Same dialog setup as the release menu, but built from popmenu_find and passing "3" and
        // "4". CommitFindHouseinfoActivity therefore receives four distinct codes across the two
        // menus.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设置一样样式
        final Dialog dialog = new Dialog(activity,R.style.Dialog);
        View layout = inflater.inflate(R.layout.popmenu_find, null);
        dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // 计算屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width - 100;

        wl.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        TextView ctv_rent = (TextView) layout.findViewById(R.id.ctv_rent);
        TextView ctv_sale = (TextView) layout.findViewById(R.id.ctv_sale);
        ctv_rent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	skip(CommitFindHouseinfoActivity.class,"3");
            }
        });
        ctv_sale.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	skip(CommitFindHouseinfoActivity.class,"4");
            }
        });
        dialog.show();
    }

	/**
	 * Renders houseInfo rows with a view holder, so child views are looked up once per inflated
	 * row.
	 */
	public class houseInfoAdapter extends SimpleAdapter<houseInfo> {
		public houseInfoAdapter(List<houseInfo> data, Activity activity, int layoutId) {
			super(data, activity, layoutId);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row gets its holder stored as the tag. A recycled row reads it back instead of
			// searching its children again.
			if (convertView == null) {
				holder = new Holder();
				convertView = makeView();
				holder.house_type_image = (TextView) convertView.findViewById(R.id.house_type);
				holder.demandTitle = (TextView) convertView.findViewById(R.id.item_realty_name);
				holder.housetype = (TextView) convertView.findViewById(R.id.tv_entrust_housetype);
				holder.housearea = (TextView) convertView.findViewById(R.id.tv_entrust_housearea);
				holder.housedecorate = (TextView) convertView.findViewById(R.id.tv_entrust_housedecorate);
				holder.housprice = (TextView) convertView.findViewById(R.id.tv_entrust_price);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			houseInfo vo = (houseInfo) getItem(position);
			if (vo != null){
				holder.house_type_image.setVisibility(View.VISIBLE);
				// targetType comes from optString, which returns an empty string rather than null
				// for a missing key, so these equals calls do not throw.
				if (vo.getTargetType().equals("1")) {
					holder.house_type_image.setText("新房");
					holder.house_type_image.setBackgroundResource(R.drawable.red_rectangle);
				}else if (vo.getTargetType().equals("2")) {
					holder.house_type_image.setText("二手房");
					holder.house_type_image.setBackgroundResource(R.drawable.orange_rectangle);
				}else if (vo.getTargetType().equals("3")) {
					holder.house_type_image.setText("出租");
					holder.house_type_image.setBackgroundResource(R.drawable.blue_rectangle);
				}else if (vo.getTargetType().equals("-1")) {
					holder.house_type_image.setText("求租/售");
					holder.house_type_image.setBackgroundResource(R.drawable.blue_rectangle);
				}


				holder.demandTitle.setText(vo.getDemandTitle());
				holder.housetype.setText(vo.getHouseUnits());
				holder.housearea.setText(vo.getHouseMeter());
				holder.housedecorate.setText(vo.getHouseDecorate());

				String price = vo.getHousePrice();
				// An empty price clears the text, so a recycled row does not keep the previous
				// listing's price.
				if (StringUtils.isEmpty(price)) {
					holder.housprice.setText("");
				} else if (!vo.getTargetType().equals("3")) {
					// For new and second-hand listings, housePrice is divided by 10000 and shown
					// with 万. For example, "1250000" shows as 125.0万. Rentals (type 3) show the
					// raw value with 元/月. A price that is not a number is shown as given.
					try {
						holder.housprice.setText(getResources().getString(R.string.yen)+ Double.toString(Double.parseDouble(price)/10000)+"万");
					} catch (NumberFormatException e) {
						holder.housprice.setText(price);
					}
				}else {
					holder.housprice.setText("¥"+price+"元/月");
				}

				// A head picture URL of 10 characters or fewer is treated as absent, and the
				// default picture is shown.
				if (vo.getHouseHeadPic()!=null && vo.getHouseHeadPic().length()>10) {
					holder.image.setVisibility(View.VISIBLE);
					PhotoLoadUtil.loadImageView(vo.getHouseHeadPic(),holder.image);
				}else {
					holder.image.setImageResource(R.drawable.default_pic);
				}
			}

			return convertView;
		}
		/**
		 * Caches the row's child views so getView does not call findViewById on every bind.
		 */
		class Holder {
			private TextView house_type_image;
			private TextView demandTitle;
			private TextView	housetype;
			private TextView	housearea;
			private TextView	housedecorate;
			private TextView	housprice;
			private ImageView		image;
		}
	}


	/**
	 * A non-static inner class, so each instance is tied to the activity. Only parse fills
	 * targetType and paymentMode.
	 */
	public class houseInfo implements Serializable {
		private static final long	serialVersionUID	= 15967473L;
		private String id;
		private String targetType;   //1新房2二手房3出租-1求租/售
		private String demandTitle;   //房源标题
		private String houseMeter;   //面积
		private String houseDecorate;	//装修
		private String housePrice;	//房源价格
		private String paymentMode;	//付款方式
		private String houseHeadPic;
		private String houseUnits;  //户型

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTargetType() {
			return targetType;
		}

		public String getDemandTitle() {
			return demandTitle;
		}
		public void setDemandTitle(String string) {
			this.demandTitle = string;
		}

		public String getHouseMeter() {
			return houseMeter;
		}
		public void setHouseMeter(String string) {
			this.houseMeter = string;
		}

		public String getHouseDecorate() {
			return houseDecorate;
		}
		public void setHouseDecorate(String string) {
			this.houseDecorate = string;
		}

		public String getHousePrice() {
			return housePrice;
		}
		public void setHousePrice(String price) {
			this.housePrice = price;
		}
		public String getHouseHeadPic() {
			return houseHeadPic;
		}
		public void setHouseHeadPic(String logoUrl) {
			this.houseHeadPic = logoUrl;
		}
		public String getPaymentMode() {
			return paymentMode;
		}
		public void setHouseUnits(String string) {
			this.houseUnits = string;
		}
		public String getHouseUnits() {
			return houseUnits;
		}
		/**
		 * Returns null for null input. Otherwise each field is read with optString, so a missing
		 * key becomes an empty string rather than null.
		 */
		public houseInfo parse(JSONObject data) {
			if (data == null) { return null; }
			houseInfo realty = null;
			try {
				realty = new houseInfo();
				realty.id = data.optString("id");
				realty.demandTitle = data.optString("demandTitle");
				realty.houseMeter = data.optString("houseMeter");
				realty.houseDecorate = data.optString("houseDecorate");
				realty.housePrice = data.optString("housePrice");
				realty.paymentMode = data.optString("paymentMode");
				realty.targetType = data.optString("targetType");
				realty.houseHeadPic = data.optString("houseHeadPic");
				realty.houseUnits = data.optString("houseUnits");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return realty;
		}
	}

}
