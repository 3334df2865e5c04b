/*
 * Shows a paged, pull-to-refresh list of property listings that switches between a sale mode and a
 * rent mode, with an area and price filter popup. Changing mode or picking a filter rebuilds the
 * list through initHouseForSale or initHouseForRent, which call initListView, which at once loads
 * page 1 through LoadData and loadDataList. queryData sends the current mode, area id and price
 * range to the list API and merges the reply into realtyList, using requestSeq to drop replies
 * from loads that a newer reload has replaced. The area choices come from an org-list request made
 * in onCreate and are kept in cities, and the filter popup opens only after that reply has filled
 * them.
 */
package com.renvelor.brc.ui.realty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.PopMenuAdapter;
import com.renvelor.brc.adapter.PopMenuSubAdapter;
import com.renvelor.brc.adapter.RentAndSaleAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.RentAndSale;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.threelib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房产交易模式-租客版本-租和售翻页
 * 
 */
public class RentAndSaleActivity extends BaseActivity {

	@ViewInject(R.id.realty_list)
	private PullToRefreshListView listView;
	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView emptyMsg;
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.realty_title)
	private TextView realtyTitle;
	@ViewInject(R.id.home_tab1)
	private RadioButton homeTab1;
	@ViewInject(R.id.home_tab2)
	private RadioButton homeTab2;
	@ViewInject(R.id.filter)
	private TextView filter;  //筛选对话框

	@ViewInject(R.id.tv_house_rent)
	private TextView houseRentTV; // 右上角的租房按钮
	@ViewInject(R.id.tv_house_sale)
	private TextView houseSaleTV; // 右上角的售房按钮

	private RentAndSaleAdapter adapter; // rent adapter
	/**
	 * Last page number whose rows were actually added; it moves only when a page comes back with
	 * data.
	 */
	private int pageNum = 1; // 分页数
	/**
	 * True while a next-page request is pending, or after a page came back empty; while true,
	 * scrolling to the end sends no request until a reload resets it.
	 */
	private boolean isMoreData = false; // 是否为更多数据
	/**
	 * Bumped on every page-1 reload; each reply carries the value from when it was sent and is
	 * ignored if the value has moved on.
	 */
	private int requestSeq = 0; // 列表请求批次
	/**
	 * Static, so the mode is shared by every instance of this activity and outlives it.
	 */
	private static int CONTENT_TYPE = 1;  //1为售,2为租 
	private PopMenuAdapter pAdapter;//菜单一级adapter
	private PopMenuSubAdapter pSubAdapter;//菜单二级类adapter
	private ListView pListView;
	private ListView pSubListView;

	private ArrayList<RentAndSale> realtyList;
	private String[] title = { "区域", "价格" }; // 标题
	private String[] sTitle = { "区域" }; // 标题
	/**
	 * Each row is {id, name}; row 0 is always {"0", "不限"}, so row i of this array lines up with
	 * row i of the area column in filterItem.
	 */
	private String[][] cities;           //服务的小区      OrgCallback
	/**
	 * One column per heading in the filter menu: area names, plus the price list in sale mode
	 * only.
	 */
	private String[][] filterItem;//存放的是小区名和价格
	private ArrayAdapter prcieAdapter;
	//=========检索要用
	private String CurrPriceRegion;  //当前价格区间
	/**
	 * Null means no area filter; picking a price clears it, and picking an area clears the price.
	 */
	private Long CurrOrgId; //当前小区ID
	//=========================
	
	private String[] price = { "不限", "50W以下", "50W-80W", "80W-120W", "120W以上" };
	//查询小区选择用的  对话框中显示
	private AjaxCallback<JSONObject> OrgCallback= new SimpleCallback() {
		// Checks the status code itself, and leaves cities null when the reply is not 200 or holds
		// no rows.
		public void doExtra(JSONObject obj) {
			RentAndSaleActivity.this.hideLoading();
			if (200 == status.getCode()) {
				JSONArray list = obj.optJSONArray("d");
				if (list == null || list.length() == 0)
					return;
				int num = list.length();
				if (num > 0) {
					// One extra row for the "不限" entry, e.g. 3 orgs give 4 rows with the orgs at
					// rows 1 to 3.
					cities = new String[num +1][2];
					cities[0][0] = "0";
					cities[0][1] ="不限";
					for (int i = 1; i < (num+1); i++) {
						JSONObject job;
						try {
							job = list.getJSONObject(i-1);
							cities[i][0] = job.optString("ID");
							cities[i][1] = job.optString("ORGNAME");
						} catch (JSONException e) {
							// A row that fails to parse keeps null strings.
							e.printStackTrace();
						}
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_trade_floor);
		// Fills the @ViewInject fields, so it must run before initHouseForSale touches any of the
		// views.
		ViewUtils.inject(activity);
		CurrOrgId=null;
		CurrPriceRegion=null;
		// Starts in sale mode, which also sends the first page-1 request.
		initHouseForSale();
		//区间选择框
		filter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// cities is filled only by OrgCallback, so until that reply arrives the filter
				// shows a network error toast instead of the popup.
				if (cities != null)
					areaPopupWindow(RentAndSaleActivity.this).showAtLocation(
							v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				else {
					toast(getString(R.string.network_error_try_again));
				}
			}
		});
		// Runs after the list load has started, so the two requests are in flight together and
		// both replies call hideLoading.
		ApiClient.getInstance().queryOrgList(this, OrgCallback);
	}

	/**
	 * Switches to sale mode: a fresh list and adapter, re-wired listeners, tab labels and header
	 * colours, and a page-1 reload through initListView that also makes any reply still pending
	 * from the other mode stale.
	 */
	private void initHouseForSale() {
		CONTENT_TYPE = 1;
		realtyList= null;
		realtyList = new ArrayList<RentAndSale>();
		adapter = new RentAndSaleAdapter(realtyList, activity,
				R.layout.house_entrust_list_item);
		initListView(adapter, listView, emptyMsg);
		showLoading();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Reads the row through the parent's adapter so positions stay aligned with
					// any header or footer rows the list adds; rows that are not listings are
					// skipped by the null check or the catch.
					RentAndSale item = (RentAndSale) parent.getAdapter()
							.getItem(position);
					if (item != null)
						skip(HouseTradeRecordDetailActivity.class, item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeTab1.setText(R.string.house_agent_buy);
		homeTab2.setText(R.string.house_agent_sell);
		homeTab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RentAndSaleActivity.this, 
						HouseTradeOrderActivity.class);
				// Sale mode sends source 4 and 2 for its two tabs; rent mode sends 1 and 3.
				intent.putExtra("source", 4);
				startActivity(intent);
			}
		});
		homeTab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RentAndSaleActivity.this, 
						HouseTradeOrderActivity.class);
				intent.putExtra("source", 2);
				startActivity(intent);
			}
		});
		// Red marks the active mode's button in the header.
		houseSaleTV.setTextColor(Color.RED);
		houseRentTV.setTextColor(getResources().getColor(
				R.color.text_normal_black));
	}

	/**
	 * Rent-mode twin of initHouseForSale; only the mode value, tab labels, source extras and
	 * header colours differ.
	 */
	private void initHouseForRent() {
		CONTENT_TYPE = 2;
		realtyList = null;
		realtyList = new ArrayList<RentAndSale>();
		adapter = new RentAndSaleAdapter(realtyList, activity,
				R.layout.house_entrust_list_item);
		initListView(adapter, listView, emptyMsg);
		showLoading();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					RentAndSale item = (RentAndSale) parent.getAdapter()
							.getItem(position);
					if (item != null)
						skip(HouseTradeRecordDetailActivity.class, item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeTab1.setText(R.string.house_agent_let);
		homeTab2.setText(R.string.house_agent_wanted);
		homeTab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RentAndSaleActivity.this, 
						HouseTradeOrderActivity.class);
				intent.putExtra("source", 1);
				startActivity(intent);
			}
		});
		homeTab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RentAndSaleActivity.this, 
						HouseTradeOrderActivity.class);
				intent.putExtra("source", 3);
				startActivity(intent);
			}
		});
		houseRentTV.setTextColor(Color.RED);
		houseSaleTV.setTextColor(getResources().getColor(
				R.color.text_normal_black));
	}

	// 租房
	public void onRentClick(View v) {
		CONTENT_TYPE = 2;
		isMoreData = false;
		// Rent mode's filter menu has only the area column, so a price chosen in sale mode could
		// not be cleared there otherwise; the area filter is kept.
		CurrPriceRegion = null;
		initHouseForRent();
	}

	// 售房
	public void onSaleClick(View v) {
		CONTENT_TYPE = 1;
		isMoreData = false;
		// Both area and price filters carry over into sale mode.
		initHouseForSale();
	}

	@SuppressLint("InflateParams")
	protected void initListView(BaseAdapter adapter, PullToRefreshListView mListView,
			TextView emptyMessage) {
		if (mListView != null) {
			// Removing the old footer first stops footers piling up, since every mode switch or
			// filter pick runs this again.
			if (lv_footer != null)
				mListView.getRefreshableView().removeFooterView(lv_footer); // 先移除掉旧的底部视图
			lv_footer = makeView(R.layout.listview_footer);
			mListView.getRefreshableView().addFooterView(lv_footer);
			get_more_layout = (LinearLayout) lv_footer
					.findViewById(R.id.get_moretweet_layout);// 底要加载的视图
			tv_foot_more = (TextView) lv_footer
					.findViewById(R.id.listview_foot_more);
			tv_foot_more.setVisibility(View.GONE);
			loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);
			mListView.setEmptyView(emptyMessage);
			mListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(activity,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// 设置更新时间
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// A pull reloads from page 1 and makes any pending reply stale.
							LoadData(0);
						}
					});
			mListView
					.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
						@Override
						public void onLastItemVisible() {
							// Reaching the end asks for the next page; loadDataList drops the call
							// while one is pending or after the last page.
							LoadData(1);
						}
					});
			mListView.setAdapter(adapter);
			// Every call loads page 1 right away, so a mode switch or filter pick needs no
			// separate load call.
			LoadData(0);
		}
	}

	@Override
	public void LoadData(int action) {
		loadDataList(action);
	}

	// action 为0时重新加载第一页，否则加载下一页
	public void loadDataList(int action) {
		if (action == 0) {
			pageNum = 1;
			isMoreData = false;
			// Any reply still pending from an earlier request now fails the seq check and is
			// dropped.
			requestSeq++;
		} else {
			if (isMoreData) { // 请求更多数据，防止重复点击
				return;
			}
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			// The page counter advances only once the next page arrives, and the flag holds off
			// further requests until then.
			isMoreData = true;
		}
		// Flips the mode into the value queryData expects: sale mode 1 becomes 2, rent mode 2
		// becomes 1.
		int contentType = 1;
		if ( CONTENT_TYPE==1){
			contentType = 2;
		}else if(CONTENT_TYPE==2){
			contentType = 1;
		}
		// Example: with pageNum 3, a reload asks for page 1 and a load-more asks for page 4.
		queryData(action == 0 ? pageNum : pageNum + 1, contentType);
       
	}
   //租赁列表详情
	private void queryData(final int pageNum, int contentType) {
		// 列表接口的 targetType：2 为二手房出售，3 为出租
		final int seq = requestSeq;
		// Asks for 20 rows per page; the area id is sent as a decimal string, or null when no area
		// is chosen.
		ApiClient.getInstance().queryHouseForSaleOrRentListContent(activity, contentType == 2 ? "2" : "3",
				CurrOrgId == null ? null : CurrOrgId.toString(), CurrPriceRegion, String.valueOf(pageNum), "20",
				new SimpleCallback() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						super.callback(url, object, status);
						// On a failed current request the load-more lock and footer are released
						// so scrolling can retry.
						if (200 != status.getCode() && seq == requestSeq) {
							isMoreData = false;
							get_more_layout.setVisibility(View.GONE);
						}
					}

					@Override
					public void doExtra(JSONObject object) {
						// A stale reply must not touch the list, or it would mix rows from an old
						// mode or filter into the new one.
						if (seq != requestSeq)
							return;
						listView.onRefreshComplete();
						loadMore.setVisibility(View.GONE);
						hideLoading();
						JSONArray list = object.optJSONArray("data");
						if (list != null && list.length() != 0) {
							// Example: a load-more for page 4 that returns rows sets pageNum to 4;
							// an empty page 4 leaves it at 3.
							RentAndSaleActivity.this.pageNum = pageNum;
							if (pageNum == 1) {
								// Clearing only once page 1 has rows keeps the old rows on screen
								// until the new ones arrive.
								realtyList.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								RentAndSale item = RentAndSale.parse(list.optJSONObject(i));
								if (item != null) {
									realtyList.add(item);
								}
							}
							adapter.notifyDataSetChanged();
							get_more_layout.setVisibility(View.GONE);
							isMoreData = false;
						} else if (pageNum > 1) {
							tv_foot_more.setText(getString(R.string.have_no_more_data));
							get_more_layout.setVisibility(View.VISIBLE);
							isMoreData = true;
						} else if (list != null) {
							realtyList.clear();
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	// 选择价格
	public PopupWindow PricePopupWindow(Context context) {
		// Builds a bottom popup with a single-choice list of the price labels; both OK and cancel
		// only dismiss it.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.price_popup_window, null);
		final PopupWindow mPopupWindow = new PopupWindow(mMenuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		ListView list = (ListView) mMenuView.findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Stored in a field, so each call replaces the adapter from any earlier popup.
		prcieAdapter = new ArrayAdapter<String>(this,
				R.layout.price_item, price);
		list.setAdapter(prcieAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int ps, long id) {
			}
		});
		mPopupWindow.setContentView(mMenuView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		return mPopupWindow;
	}

	// 选择区间
	public PopupWindow areaPopupWindow(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.area_popup_window,
				null);
		final PopupWindow mPopupWindow = new PopupWindow(mMenuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(mMenuView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Needs cities to be non-null; the filter click handler checks this before calling here.
		init(context, mMenuView);
		return mPopupWindow;
	}

	/**
	 * Builds the same menu as a transparent, outside-touchable popup from the popmenu layout,
	 * filled by init.
	 */
	private PopupWindow createPopupWindow(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popmenu, null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final PopupWindow mPopupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		init(context, popupView);
		return mPopupWindow;
	}

	// 填充数据
	// 传过来的是view 和 context
	private void init(final Context context,View popupView) {
		// Fills the two-level menu: headings on the left, choices for the selected heading on the
		// right, and each choice resets the filters and reloads.
		pListView = (ListView) popupView.findViewById(R.id.listView);
		pSubListView = (ListView) popupView.findViewById(R.id.subListView);
		// Sale mode shows the area and price headings; rent mode shows only the area heading.
		if(CONTENT_TYPE==1){
			pAdapter = new PopMenuAdapter(context, R.layout.popmenu_list_item, title,null);
		}else{
		   pAdapter = new PopMenuAdapter(context, R.layout.popmenu_list_item, sTitle,null);
		}
		pListView.setAdapter(pAdapter);
		pListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				final int location=position;
				pAdapter.setSelectedPosition(position);
				pAdapter.notifyDataSetInvalidated();
				// The sub-list is rebuilt for the chosen heading's column of filterItem.
				pSubAdapter = new PopMenuSubAdapter(context,R.layout.popmenu_sublist_item, filterItem, position);
				pSubListView.setAdapter(pSubAdapter);               
				pSubListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,View view, int ps, long id) {	
						pSubAdapter.setSelectedPosition(ps);
						pSubAdapter.notifyDataSetInvalidated();
						// Column 0 is areas; the row index ps also indexes cities, because both
						// arrays start with the "不限" row.
						if(location==0){
							String Id=cities[ps][0];
							// Example: row 0 holds id "0", which parses, and is then set back to
							// null because its label is "不限".
							CurrOrgId =Long.parseLong(Id);
							if(filterItem[location][ps].equals("不限")){
								CurrOrgId =null;
							}
							CurrPriceRegion =null;
							
						}else{
							CurrOrgId =null;
							// price and filterItem[1] are the same array, so ps picks the matching
							// label.
							CurrPriceRegion =price[ps];
							if(filterItem[location][ps].equals("不限")){
								CurrPriceRegion =null;
							}
						}
						
						// Rebuilding the current mode reloads page 1 with the new filters.
						if(CONTENT_TYPE==1){
							initHouseForSale();
						}else if(CONTENT_TYPE==2){
							initHouseForRent();
						}
					}
				});
			}
		});
		// Starts on the first heading, so the first sub-list shows area names.
		pAdapter.setSelectedPosition(0);
		pAdapter.notifyDataSetInvalidated();
		// cities must be non-null here; its length is at least 1 because of the "不限" row.
		int num =cities.length;
		if (num > 0) {
			String[] temp =new String[num];
			for (int i = 0; i < num; i++) {
				temp[i] = cities[i][1];
			}
			if(CONTENT_TYPE==1){
				filterItem =new String[2][];
				filterItem[0] = temp;
				filterItem[1] = price;
			}else{
				filterItem =new String[1][];
				filterItem[0] = temp;
			}
		}
		if (filterItem != null) {
			// The first sub-list listener assumes column 0, so it only sets the area filter.
			pSubAdapter = new PopMenuSubAdapter(context,R.layout.popmenu_sublist_item, filterItem, 0);     
			pSubListView.setAdapter(pSubAdapter);
			pSubListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int ps, long id) {
					pSubAdapter.setSelectedPosition(ps);
					pSubAdapter.notifyDataSetInvalidated();
					
					    // Same area handling as the column-0 branch above: the "不限" row clears the
					    // area filter, and the price filter is always cleared.
					    String Id=cities[ps][0];
						CurrOrgId =Long.parseLong(Id);
						if(filterItem[0][ps].equals("不限")){
							CurrOrgId =null;
						}
						CurrPriceRegion =null;
						
					if(CONTENT_TYPE==1){
						initHouseForSale();
					}else if(CONTENT_TYPE==2){
						initHouseForRent();
					}
				}
			});
		}
	}
}
