/*
 * Shows a paged, pull-to-refresh list of shops fetched from a server URL passed in as a fragment
 * argument, with an optional distance filter chosen from a popup. onCreate starts a Baidu location
 * client, and the first location fix stops it and sends the first request with the new
 * coordinates. Pull-to-refresh and the distance popup reset to page 1, while scrolling to the last
 * row asks for the next page. All requests share shopsCallBack, which reads the shared pageNo to
 * decide whether to replace or append rows and steps pageNo back when a later page fails.
 */
package com.renvelor.brc.ui.category.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.adapter.SpinnerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.category.ShopDetailIntro;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.UIHelper;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopsFragment extends Fragment {

	private Activity context;
	private PullToRefreshListView listview;
	private ListView lv;
	private TextView emptymsg;
	/**
	 * One-based page of the latest request; each request path writes it and shopsCallBack reads it
	 * to choose between replacing and appending.
	 */
	private int pageNo = 1;
	private View lv_footer;
	private int pageSize = 20;
	private ShopsAdapter shopsAdapter;
	private ProgressBar progressBar, loadMore;
	private ArrayList<Shop> shopList;
	private Button sp;
	private PopupWindow popup;
	private ListView popupList;
	SpinnerAdapter spAdapter;
	/**
	 * Starting coordinates sent with every request until onReceiveLocation overwrites them.
	 */
	private double lat = 30.661803, lgt = 104.067923;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	/**
	 * Value of the chosen distance entry from getData, where "0" is the "all" entry; ">5000"
	 * selects op distanceGt and any other value selects distanceLt.
	 */
	private String lastSelectValue = "0";
	private String op = "";
    private String url = null;
    private ImageView adPic;
	
	
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/*
	 * 适用于sellerType =1 和 sellerType=2的 商家
	 * */
    public static ShopsFragment newInstance(String url) {
    	// The url travels in the arguments Bundle so onCreateView can read it back with
    	// getArguments.
    	ShopsFragment f = new ShopsFragment();
         Bundle b = new Bundle();
         b.putString("url", url);
         f.setArguments(b);
         return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The first list request is sent from the location listener, so nothing loads until a
		// location fix arrives.
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(AppUtils.getLocationOption());
		mLocClient.start();
		locData = new LocationData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bestshop_fragment, container, false);
		LinearLayout middle = (LinearLayout) view.findViewById(R.id.middle);
		listview = (PullToRefreshListView) view.findViewById(R.id.bestShopsListview);
		sp = (Button) view.findViewById(R.id.sp);
		lv = listview.getRefreshableView();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// --加载更多脚布局绑定
		lv_footer = context.getLayoutInflater().inflate(R.layout.listview_footer, null);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);
		// The footer is added before any adapter is set, which older ListView versions require for
		// footers.
		lv.addFooterView(lv_footer);
		emptymsg = (TextView) view.findViewById(R.id.tv_fill_emptymsg);
		// The spinner stays visible until the first response reaches doExtra.
		progressBar.setVisibility(progressBar.VISIBLE);
		
		Bundle bundle = getArguments();
		
        if (bundle != null) {
        	
	         url = bundle.getString("url");
	         // sellerType=1 hides the middle area and sellerType=2 shows it; any other url leaves
	         // it as laid out.
	         if(url.contains("sellerType=1")){
	        	 middle.setVisibility(View.GONE);
	         }else if(url.contains("sellerType=2")){
	        	 middle.setVisibility(View.VISIBLE);
	         }
         }
        
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 点击列表项进入商家详情
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The adapter comes from parent so that position counts header and footer
					// rows; a footer row gives no Shop, which the null check and the catch absorb.
					Shop coupons = (Shop) parent.getAdapter().getItem(position);
					if (coupons != null) {
						((BaseActivity) context).skip(ShopDetailIntro.class, coupons);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// -- 刷新第一页
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 makes shopsCallBack clear and refill the list instead of
				// appending.
				pageNo = 1;
				// sellerType=1 requests always use filter "0" with distanceLt; only sellerType=2
				// applies the popup choice.
				if(url.contains("sellerType=1")){
					ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, "0", "distanceLt", shopsCallBack);
				}else if (url.contains("sellerType=2")){
					if(">5000".equals(lastSelectValue)){
						op="distanceGt";
						} else {
							op = "distanceLt";
						}
						ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, lastSelectValue, op, shopsCallBack);
				}
				
			}
		});
		// ---上拉更多刷新
		listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Once a later page comes back empty, doExtra sets the footer to the no-more text,
				// and this check then blocks further page requests until a page-1 response resets
				// the text.
				if (!getString(R.string.str_wugengduoshangpu).equals(tv_foot_more.getText())) {
					get_more_layout.setVisibility(View.VISIBLE);
					loadMore.setVisibility(View.VISIBLE);
					tv_foot_more.setText(getString(R.string.str_jiazaizhong));
					// pageNo moves ahead before the request, and shopsCallBack.callback moves it
					// back if that page fails.
					pageNo += 1;
					if(url.contains("sellerType=1")){
						ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, "0", "distanceLt", shopsCallBack);
					}else if (url.contains("sellerType=2")){
						if(">5000".equals(lastSelectValue)){
							op="distanceGt";
						} else {
							op = "distanceLt";
						}
						ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, lastSelectValue, op, shopsCallBack);
					}
				}
			}
		});
		
		sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupwindow();
			}
		});
	}
	
	private AjaxCallback<JSONObject> shopsCallBack = new SimpleCallback() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			// A failed later page is asked for again by the next load-more.
			if (200 != status.getCode() && pageNo > 1) {
				pageNo -= 1;
				// The footer is hidden here because doExtra only hides the spinner and not
				// get_more_layout on a failed status.
				loadMore.setVisibility(View.GONE);
				get_more_layout.setVisibility(View.GONE);
			}
			super.callback(url, object, status);
		}

		@Override
		public void doExtra(JSONObject object) {
			// Ends the refresh animation and hides both progress views whatever the outcome.
			listview.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			loadMore.setVisibility(View.GONE);

			if (200 == status.getCode()) {
				// An "r" of "1" is shown as a toast with the "m" message, and the early return
				// skips setEmptyView.
				if ("1".equals(object.optString("r"))) {
					Toast.makeText(context, object.optString("m"), Toast.LENGTH_LONG).show();
					return;
				} else {
					JSONObject data = object.optJSONObject("data");
					// A page-1 response clears the rows and resets the footer text from no-more to
					// loading, which lets onLastItemVisible ask for pages again.
					if (pageNo == 1) {
						if (shopsAdapter != null)
							shopsAdapter.removeAll();
						tv_foot_more.setText(getString(R.string.str_jiazaizhong));
						get_more_layout.setVisibility(View.GONE);
						JSONArray jsons = data.optJSONArray("list");

						// An empty first page leaves the list cleared, so the empty view set at
						// the end shows.
						if (jsons == null || jsons.length() == 0) {

						} else {
							// The same shopList object is refilled because the adapter was built
							// on it, so notifyDataSetChanged is enough after the first load.
							if (shopList == null)
								shopList = new ArrayList<Shop>();
							else
								shopList.clear();
							for (int i = 0; i < jsons.length(); i++) {
								shopList.add(Shop.parse(jsons.optJSONObject(i)));
							}
							if (shopsAdapter == null) {
								shopsAdapter = new ShopsAdapter(shopList, context,R.layout.groupon_shop_item);
								listview.setAdapter(shopsAdapter);
							} else {
								shopsAdapter.notifyDataSetChanged();
							}
						}
					} else {
						JSONArray jsons = (JSONArray) data.optJSONArray("list");
						if (jsons == null || jsons.length() == 0) {
							// The no-more text set here is what the guard in onLastItemVisible
							// compares against.
							tv_foot_more.setText(getString(R.string.str_wugengduoshangpu));
							get_more_layout.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < jsons.length(); i++) {
								shopsAdapter.addItem(Shop.parse(jsons.optJSONObject(i)), 0);
							}
							get_more_layout.setVisibility(View.GONE);
						}
					}
				}
			} else {
				UIHelper.ToastMessage(context, getString(R.string.network_error));
			}
			// Runs after every response except the "r" equals "1" case.
			listview.setEmptyView(emptymsg);
		}
	};

	
	


	public static class ShopsAdapter extends SimpleAdapter<Shop> {

		public ShopsAdapter(List<Shop> data, Activity activity, int layoutId) {
			super(data, activity, layoutId);
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {
			ViewHolder holder;
			// A new row builds a ViewHolder and stores it as the tag, and a recycled row reuses it
			// so findViewById runs once per row view.
			if (v == null) {
				holder = new ViewHolder();
				v = makeView();
				holder.shopImg = (ImageView) v.findViewById(R.id.news_image);
				holder.shopTitle = (TextView) v.findViewById(R.id.news_title);
				holder.shopDes = (TextView) v.findViewById(R.id.news_intro);
				holder.distance = (TextView) v.findViewById(R.id.news_time);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Rows without a logo URL hide the image instead of showing the placeholder.
			if (!StringUtils.isEmpty(getItem(i).getLogourl())) {
				holder.shopImg.setVisibility(View.VISIBLE);
				// AQuery loads the logo with memory and file caching, no target width and
				// default_pic as the fallback image.
				AppContext.aq.id(holder.shopImg).image(getItem(i).getLogourl(), true, true, 0, R.drawable.default_pic);
			} else {
				holder.shopImg.setVisibility(View.GONE);
			}

			holder.shopTitle.setText(getItem(i).getName());
			holder.shopDes.setText(getItem(i).getDes());
			// The distance view is shown again on recycled rows because a previous row may have
			// hidden it.
			if(StringUtils.isEmpty(getItem(i).getDistance())){
				holder.distance.setVisibility(View.GONE);
			}
			else {
				holder.distance.setVisibility(View.VISIBLE);
				try {
					// 距离以米为单位，换算成保留一位小数的公里数
					int number = Integer.parseInt(getItem(i).getDistance().split("\\.")[0]);
					// Example: "1234.5" becomes 1234, 1234/100.0 is 12.34, rounding gives 12 and
					// dividing by 10 gives 1.2km; 1250 gives 12.5, which rounds to 13, so 1.3km.
					double shopDistance = (double) Math.round(number/100.0)/10;
					holder.distance.setText(shopDistance + "km");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return v;
		}

		/**
		 * 优化listview
		 */
		class ViewHolder {
			ImageView shopImg;
			TextView shopTitle;
			TextView shopDes;
			TextView time;
			TextView distance;
		}
	}
	
	//-----------筛选-------------------
	private void showPopupwindow() {
		View view = ((BaseActivity) context).makeView(R.layout.fragment_around_popup);
		// The popup and its adapter are built on the first call only; later calls just toggle it.
		if (popup == null) {
			popup = new PopupWindow(view, AppUtils.getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
			spAdapter = new SpinnerAdapter(getData(), context, R.layout.item_spinner);
			popupList = (ListView) view.findViewById(R.id.fragment_arount_popup);
			popupList.setAdapter(spAdapter);
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popup.dismiss();
					sp.setText(spAdapter.getItem(position).getContent());
					// The chosen value is kept so later refresh and load-more requests reuse the
					// same filter.
					lastSelectValue = spAdapter.getItem(position).getValue();
					pageNo = 1;
					
					if(">5000".equals(lastSelectValue)){
						op="distanceGt";
					} else {
						op = "distanceLt";
					}
					// The popup request is sent whatever the sellerType in url.
					ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, lastSelectValue, op, shopsCallBack);
				}
			});
			//将PopupWindow设为可以获得焦点
			popup.setFocusable(true);
			//随便点击外面即可消失
			popup.setOutsideTouchable(true);  
			//将PopupWindow的背景设为透明色
			popup.setBackgroundDrawable(new BitmapDrawable());
		}

		// A second tap on the button closes the open popup instead of showing it again.
		if (popup.isShowing())
			popup.dismiss();
		else
			popup.showAsDropDown(sp);
	}
	
	/**
	 * Builds the five filter entries shown in the popup: the first shows the "all" string with
	 * value "0", three are upper limits in metres used with distanceLt, and ">5000" is used with
	 * distanceGt.
	 */
	private List<Resource> getData() {
		List<Resource> list = new ArrayList<Resource>();

		Resource resource = new Resource();
		resource.setContent(getString(R.string.all));
		resource.setValue("0");
		list.add(resource);

		Resource resource1 = new Resource();
		resource1.setContent("500 M");
		resource1.setValue("500");
		list.add(resource1);

		Resource resource2 = new Resource();
		resource2.setContent("2000 M");
		resource2.setValue("2000");
		list.add(resource2);

		Resource resource3 = new Resource();
		resource3.setContent("5000 M");
		resource3.setValue("5000");
		list.add(resource3);

		Resource resource4 = new Resource();
		resource4.setContent("> 5000 M");
		resource4.setValue(">5000");
		list.add(resource4);

		return list;
	}
	/**
	 * Receives location fixes from mLocClient, saves the coordinates and sends the first list
	 * request with them.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running until a real fix or onDestroy.
			if (location == null)
				return;
			
			lat = location.getLatitude();
			lgt = location.getLongitude();

	        // Stopping after the first fix limits location-triggered requests to one; it uses
	        // whatever pageNo currently holds.
	        mLocClient.stop();
	        if(url.contains("sellerType=1")){
				ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, "0", "distanceLt", shopsCallBack);
			}else if (url.contains("sellerType=2")){
				op = ">5000".equals(lastSelectValue) ? "distanceGt" : "distanceLt";
				ApiClient.getInstance().getBestShops(context, url + "&token=" + AppContext.sToken, pageNo, pageSize, lgt, lat, lastSelectValue, op, shopsCallBack);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the client in case no fix arrived to stop it in onReceiveLocation.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
	
}
