/*
 * Shows a paged list of lottery activities, loading more pages on pull-up. Page 1 is requested on
 * creation. Each pull-up bumps pageNum and asks for the next page, and one shared callback parses
 * each reply into LotteryInfo items appended to orders. The adapter displays orders, and tapping
 * an item opens the detail screen with the item's activity id.
 */
package com.renvelor.brc.ui.category;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryListActivity extends BaseActivity{
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.title)
	private TextView titleTv;
	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView emptyMessage;
	@ViewInject(R.id.list)
	private PullToRefreshListView listview;
	private LotteryListAdapter adapter;
	List<LotteryInfo> orders = new ArrayList<LotteryInfo>();
	/**
	 * Current page. The callback reads it to tell the first page (clear the list, handle empty)
	 * from later pages (append).
	 */
	private int pageNum = 1;
	private boolean isMoreData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_list);
		ViewUtils.inject(activity);
		initViews();
		showLoading();
		queryList(pageNum);
	}

	private void initViews() {
		titleTv.setText("抽奖活动");
		// Only pulling up is enabled, so the gesture fetches the next page rather than reloading.
		listview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载中...");
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so the callback sees the page it asked for.
				pageNum++;
				queryList(pageNum);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LotteryInfo lotteryInfo = (LotteryInfo) parent.getAdapter().getItem(position);
				// The item comes from the list's own adapter and is checked for null before its id
				// is passed on.
				if(lotteryInfo != null){
					skip(LotteryListDetailActivity.class, lotteryInfo.getActivityId());
				}
			}
		});
	}

	private void queryList(int page) {
		ApiClient.getInstance().getActivityList(activity,page, dataCallback);
	}
	OkHttpJsonCallback dataCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonError(boolean isFromCache, Call call,
				Response jsonResponse, Exception exception) {
			// Both callbacks stop the spinner, so a failed page does not leave the list stuck
			// refreshing.
			hideLoading();
			listview.onRefreshComplete();
		}
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject json,
				Request request, Response jsonResponse) {
			hideLoading();
			listview.onRefreshComplete();
			if(200 == jsonResponse.code()&&json != null){
				try{
					JSONArray jsonArray = json.optJSONArray("data");
					// On the first page, old items are dropped. An empty reply shows the empty
					// message and returns before any adapter exists.
					if(pageNum==1){
						orders.clear();
						if(null == jsonArray || jsonArray.length() == 0){
							listview.onRefreshComplete();
							emptyMessage.setVisibility(View.VISIBLE);
							return;
						}
						emptyMessage.setVisibility(View.GONE);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray
								.getJSONObject(i);
						LotteryInfo lotteryInfo = LotteryInfo.parse(jsonObject);
						orders.add(lotteryInfo);
					}
					// The adapter is created once over the orders list itself; later pages only
					// add to orders and notify.
					if(adapter == null){
						adapter = new LotteryListAdapter(
								orders, activity, R.layout.item_lottery);
						listview.setAdapter(adapter);
					}
					// An empty later page turns off pulling, so no further pages are requested.
					if(jsonArray.length()<=0){
						listview.onRefreshComplete();
						listview.setPullToRefreshEnabled(false);
					} else {
						adapter.notifyDataSetChanged();
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	private static class LotteryListAdapter extends
			SimpleAdapter<LotteryInfo> {
		public LotteryListAdapter(List<LotteryInfo> data,
				Activity activity, int layout) {
			super(data, activity, layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and reused; the holder stored in the tag saves repeated
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = makeView();
				holder.activeImg = (ImageView) convertView
						.findViewById(R.id.active_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.active_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url = getItem(position).getUrl();
			// The placeholder image is shown when there is no URL and is also passed to the
			// loader.
			if(!StringUtils.isEmpty(url)){
				PhotoLoadUtil.loadImageView(getItem(position).getUrl(),
						holder.activeImg,R.drawable.active_testing
					);
			}else{
				holder.activeImg.setImageResource(R.drawable.active_testing);
			}
			holder.title.setText(getItem(position).geTitle());
			return convertView;
		}
		static class ViewHolder {
			ImageView activeImg;
			TextView title;
		}
	}
	/**
	 * One activity entry from the list reply. parse fills it from the keys id, pic, title,
	 * activeStatus and color.
	 */
	private static class LotteryInfo implements Serializable{
		private static final long serialVersionUID = 5465654954L;
		public String activityId;
		public String title; // 标题
		public String activeStatus;
		public String picUrl;
		public String color;//抽奖颜色

		public String getUrl() {
			return picUrl;
		}
		public void setUrl(String url) {
			this.picUrl = url;
		}
		public String geTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getActivityId() {
			return activityId;
		}
		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}
		
		public String getActiveStatus() {
			return activeStatus;
		}
		public void setActiveStatus(String activeStatus) {
			this.activeStatus = activeStatus;
		}
		public String getColo() {
			return color;
		}
		public void setColor(String color){
			this.color = color;
		}
		public static LotteryInfo parse(JSONObject jsonObject) {
			// Returns null for null input. A missing key gives an empty string, because optString
			// returns "" when the key is absent.
			if (jsonObject == null) {
				return null;
			} else {
				LotteryInfo lotteryInfo = new LotteryInfo();
				lotteryInfo.setActivityId(jsonObject.optString("id"));
				lotteryInfo.setUrl(jsonObject.optString("pic"));
				lotteryInfo.setTitle(jsonObject.optString("title"));
				lotteryInfo.setActiveStatus(jsonObject.optString("activeStatus"));
				lotteryInfo.setColor(jsonObject.optString("color"));
				return lotteryInfo;
			}
		}
	}
}
