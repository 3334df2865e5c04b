/*
 * Lists repair requests page by page and opens the comment screen for a tapped one. loadDataList
 * tracks the page in pageNum and stops once a later page comes back empty. The reply handler in
 * queryList either replaces the adapter's rows for page one or appends them, and a button opens
 * FormsDetail.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.renvelor.brc.adapter.RepairsListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Repair;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairsListActivity extends BaseActivity {
	/**
	 * Content type passed with every list query.
	 */
	private static final int CONTENT_TYPE = 13;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.button)
	private Button button;

	@ViewInject(R.id.list)
	private PullToRefreshListView listview;
	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView emptyMessage;
	private RepairsListAdapter adapter;

	/**
	 * The page most recently requested; a reload resets it to 1.
	 */
	private int pageNum = 1;

	/**
	 * True after an empty later page, meaning the last page was reached.
	 */
	private boolean isMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_respairs);
		ViewUtils.inject(activity);
		HomeInfo homeInfo = (HomeInfo) getVo("0");
		title.setText(homeInfo.getName());
		adapter = new RepairsListAdapter(new ArrayList<Repair>(), activity, R.layout.order_item);
		initListView(adapter, listview, emptyMessage);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it12 = new Intent(activity, FormsDetail.class);
				it12.putExtra("flag", 4);
				startActivity(it12);
			}
		});
		// Hidden again at the end of queryList's reply handler.
		showLoading();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// Any failure while reading the tapped row is printed and the tap does
					// nothing.
					Repair repair = (Repair) arg0.getAdapter().getItem(arg2);
					if (repair != null) {
						// The News carries the repair id and class name "Repire", which
						// RepairCommentActivity uses to query and submit comments; the Repair goes
						// along for its fields and status.
						News news = new News();
						news.setId(repair.getId());
						news.setClassName("Repire");
						skip(RepairCommentActivity.class, news,repair);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void LoadData(int what) {
		loadDataList(what);
	}

	public void loadDataList(int what) {
		// 0 reloads from page one; other values fetch the next page unless the end was already
		// reached. Example: with pageNum 3, a load-more asks for page 4.
		if (what == 0) {
			pageNum = 1;
			isMoreData = false;
		} else {
			if (isMoreData)
				return;
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			pageNum++;
		}
		queryList(pageNum);
	}

	/**
	 * 查询报修列表
	 * 
	 * @param pageNum
	 */
	private void queryList(final int pageNum) {
		// pageNum here is the final parameter, fixed when the request is made, so the handler
		// checks the page that was actually requested.
		ApiClient.getInstance().queryComplainList(activity, CONTENT_TYPE,
				pageNum, new SimpleCallback() {
					@Override
					public void doExtra(JSONObject obj) {
						listview.onRefreshComplete();
						loadMore.setVisibility(View.GONE);
						try {
							JSONObject data = obj.optJSONObject("data");
							JSONArray list = data.optJSONArray("list");
							List<Repair> orders = new ArrayList<Repair>();

							if (pageNum == 1) {// 第一页请求
								// An empty first page keeps the rows already shown.
								if (list == null || list.length() == 0) {
									;
								} else {
									// A non-empty first page clears the adapter, then adds all
									// parsed rows in one call.
									adapter.removeAll();
									for (int i = 0; i < list.length(); i++) {
										Repair complaint = Repair.parse(list.getJSONObject(i));
										orders.add(complaint);
									}
									adapter.addItems(orders);
								}
							} else {
								// An empty later page shows the no-more text and sets isMoreData,
								// ending paging until a reload.
								if (list == null || list.length() == 0) {
									tv_foot_more
											.setText(getString(R.string.have_no_more_data));
									get_more_layout.setVisibility(View.VISIBLE);
									isMoreData = true;
								} else {
									for (int i = 0; i < list.length(); i++) {
										Repair order = Repair.parse(list.getJSONObject(i));
										orders.add(order);
									}
									adapter.addItems(orders);
									get_more_layout.setVisibility(View.GONE);
									isMoreData = false;
								}
							}
						} catch (Exception e) {
							// On a parse error the rows from this reply are not added, though
							// removeAll may already have run for page one; hideLoading still runs.
							e.printStackTrace();
						}
						hideLoading();
					}
				});
	}

}
