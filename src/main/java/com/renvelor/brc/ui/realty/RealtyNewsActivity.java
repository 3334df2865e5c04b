/*
 * Lists news items fetched from a URL passed under key "0", with a title chosen by the code passed
 * under key "1". The first load in onCreate builds a local list and adapter, so the arrayList and
 * newsAdapter fields stay null until the first pull-to-refresh. Each refresh fetches the same URL
 * through newsCallBack, which keeps its list and adapter in those fields and refills the list on
 * every later refresh. Tapping a row opens a text detail screen or an image pager, depending on
 * the item's news type.
 */
package com.renvelor.brc.ui.realty;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.NewsListAdapter;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 楼盘新闻、进度
 * 
 * @类名称：RealtyNewsActivity
 * @Desc：楼盘新闻、进度
 */
public class RealtyNewsActivity extends BaseActivity {
	private PullToRefreshListView newsList;
	private TextView titleName;
	private TextView emptyMsg;
	private View returnBtn;

	/** 列表适配器 */
	private NewsListAdapter newsAdapter = null;
	/**
	 * Filled only by newsCallBack and cleared before each refill, so a refresh replaces rows
	 * rather than appending them.
	 */
	private ArrayList<News> arrayList = null;
	/** 数据请求地址 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realty_news_activity);
		initViews();
		url = (String) getVo("0");
		String name = (String) getVo("1");
		// "1" selects the news title and "2" the progress title; any other value leaves the title
		// from the layout.
		if ("1".equals(name)) {
			titleName.setText(getString(R.string.text_loupanxinwen));
		} else if ("2".equals(name)) {
			titleName.setText(getString(R.string.text_loupanjindu));
		}
		
		// 第一次进入
		showLoading();
		// The first load uses the shared AQuery instance on AppContext to fetch the URL as JSON
		// asynchronously.
		AppContext.aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// The refresh state and loading indicator are reset whatever the status, but the
				// list is set only on a 200.
				newsList.onRefreshComplete();
				if(200 == status.getCode()){
					JSONObject data = object.optJSONObject("data");
					JSONArray list = data == null ? null : data.optJSONArray("list");
					ArrayList<News> arrayList = new ArrayList<News>();
					// The null check sits in the loop condition, so a missing list gives an empty
					// adapter, and the empty view then shows.
					for (int i = 0; list != null && i < list.length(); i++) {
						arrayList.add(News.parse(list.optJSONObject(i)));
					}
					NewsListAdapter newsAdapter = new NewsListAdapter(arrayList, RealtyNewsActivity.this,R.layout.news_item_text);
					newsList.setAdapter(newsAdapter);
				}
				hideLoading();
			}
		});
		
		newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form as the
				// last-updated text.
				String label = DateUtils.formatDateTime(RealtyNewsActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Every refresh reloads the whole list from the same URL; there is no paging.
				AppContext.aq.ajax(url, JSONObject.class, newsCallBack);
			}

		});
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					News curNews = (News) adapterView.getAdapter().getItem(i);
					if (curNews != null) {

						// Type 0 opens the text detail screen and type 1 the image pager. Any
						// exception, including a news type that is not a number, is caught and
						// printed, and the tap is ignored.
						int newType = Integer.parseInt(curNews.getNewstype());
						Intent intent = null;
						if (newType == 0) {
							intent = new Intent(RealtyNewsActivity.this, NewsDetailActivity.class);
						} else if (1 == newType) {
							intent = new Intent(RealtyNewsActivity.this, ImagesPagerActivity.class);
						}
						intent.putExtra("curNews", curNews);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initViews() {
		returnBtn = this.findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleName = (TextView) this.findViewById(R.id.news_title_name);
		newsList = (PullToRefreshListView) this.findViewById(R.id.news_listview);
		emptyMsg = (TextView) this.findViewById(R.id.tv_fill_emptymsg);
		// The list shows emptyMsg whenever its adapter has no rows.
		newsList.setEmptyView(emptyMsg);// 设置数据为空时的显示控件
	}

	AjaxCallback<JSONObject> newsCallBack = new AjaxCallback<JSONObject>() {

		@Override
		public void callback(String url, JSONObject result, AjaxStatus status) {
			newsList.onRefreshComplete();
			hideLoading();
			if (200 == status.getCode()) {
				JSONObject data = result.optJSONObject("data");
				JSONArray list = data == null ? null : data.optJSONArray("list");
				// A missing list keeps the current rows on screen, while a present but empty list
				// clears them.
				if (list == null)
					return;
				if (arrayList == null) {
					arrayList = new ArrayList<News>();
				}
				arrayList.clear();
				for (int i = 0; i < list.length(); i++) {
					arrayList.add(News.parse(list.optJSONObject(i)));
				}
				// The first refresh creates an adapter over arrayList and replaces the one set in
				// onCreate; later refreshes only notify it.
				if (newsAdapter == null) {
					newsAdapter = new NewsListAdapter(arrayList, RealtyNewsActivity.this,R.layout.news_item_text);
					newsList.setAdapter(newsAdapter);
				} else {
					newsAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
