/*
 * Shows a paged list of realty entries for the HomeInfo passed in, and opens a detail screen when
 * a row is tapped. loadDataList turns a direction into a page number: 0 restarts at page 1, and
 * any other value asks for the next page. queryData then fetches that page of content type 10, 20
 * rows at a time. Its callback replaces realtyList on page 1 and appends on later pages, then
 * notifies the adapter that shares that list. isMoreData is set when a later page comes back
 * empty, and it blocks load-more requests until a page-1 load that returns rows clears it.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvelor.brc.adapter.RealtyAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.Realty;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class RealtyActivity
 * @Desc {@link RealtyActivity 查看楼盘列表}
 */
public class RealtyActivity extends BaseActivity{

	/**
	 * Content type sent with every list query; queryData asks for 20 rows per page alongside it.
	 */
	private static final int CONTENT_TYPE = 10;
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView emptyMsg;
	@ViewInject(R.id.realty_list)
	private PullToRefreshListView listView;
	@ViewInject(R.id.realty_title)
	private TextView realtyTitle;
	private ArrayList<Realty> realtyList;
	private RealtyAdapter adapter;
	
	/**
	 * Last page requested. A load-more bumps it before the request is sent, so it holds the number
	 * of the page in flight.
	 */
	private int pageNum = 1;
	/**
	 * True once a later page came back empty; while true, loadDataList returns early for any
	 * nonzero direction.
	 */
	private boolean isMoreData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realty);
		ViewUtils.inject(activity);

		initListener();
		// The caller must pass a HomeInfo under key "0"; its name becomes the screen title.
		HomeInfo info = (HomeInfo) getVo("0");
		realtyTitle.setText(info.getName());

		// realtyList is the adapter's backing list, so the query callback edits it in place and
		// calls notifyDataSetChanged instead of building a new adapter.
		realtyList = new ArrayList<Realty>();
		adapter = new RealtyAdapter(realtyList, activity,R.layout.item_realty);
		initListView(adapter, listView, emptyMsg);
		
		showLoading();
	}
	

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Realty item = (Realty) parent.getAdapter().getItem(position);
					if(null!=item){
						skip(RealtyDetailActivity.class, item);
					}
				} catch (Exception e) {
					// Any exception, such as a failed cast of the item, is printed and the tap is
					// ignored.
					e.printStackTrace();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void LoadData(int direction) {
		loadDataList(direction);
	}

	public void loadDataList(int direction) {
		// Example: with pages 1 and 2 loaded, pageNum is 2; a refresh (direction 0) requests page
		// 1, while a load-more shows the loading footer and requests page 3.
		if (direction == 0) {
			pageNum = 1;
		} else {
			if (isMoreData) {
				return;
			}
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			pageNum = pageNum + 1;
		}
		queryData(pageNum);
	}

	private void queryData(final int pageNum) {
		ApiClient.getInstance().queryListContentNoParentId(activity, CONTENT_TYPE, pageNum, 20, new SimpleCallback() {
			@Override
			public void doExtra(JSONObject obj) {
				listView.onRefreshComplete();
				loadMore.setVisibility(View.GONE);
				hideLoading();
				JSONObject data = obj.optJSONObject("data");
				// A missing data object or list yields null, which both branches below treat as an
				// empty page.
				JSONArray mJSONArray = data == null ? null : data.optJSONArray("list");
				if (pageNum == 1) {
					// 下拉刷新
					if (mJSONArray == null || mJSONArray.length() == 0) {
						// With a data object but no rows, the old rows are cleared; with no data
						// object at all, the current rows stay on screen.
						if (data != null) {
							realtyList.clear();
							adapter.notifyDataSetChanged();
						}
						return;
					}

					// Rows are replaced only after a non-empty page 1 arrives; entries that are
					// not objects are skipped.
					realtyList.clear();
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject json = mJSONArray.optJSONObject(i);
						if (null != json) {
							realtyList.add(Realty.parse(json));
						}
					}
					adapter.notifyDataSetChanged();
					isMoreData = false;
				} else {
					// 上拉加载更多
					if (mJSONArray == null || mJSONArray.length() == 0) {
						// An empty later page shows the no-more-data footer and sets isMoreData,
						// so further load-more calls stop before changing pageNum.
						tv_foot_more.setText(getString(R.string.have_no_more_data));
						get_more_layout.setVisibility(View.VISIBLE);
						isMoreData = true;
						return;
					}
					// Non-object entries are skipped, and the new rows are appended after the
					// existing ones.
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject json = mJSONArray.optJSONObject(i);
						if (null != json) {
							realtyList.add(Realty.parse(json));
						}
					}
					adapter.notifyDataSetChanged();
					get_more_layout.setVisibility(View.GONE);
					isMoreData = false;
				}
			}
		});
	}

}
