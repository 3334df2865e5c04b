/*
 * Shows a paged list of houses for the building chosen in BindingProcessActivity, and for a unit
 * query also a grid of cen entries that narrows the list to one cen. The first list comes from the
 * "houseList" JSON argument in initData. getHouse switches to a whole-building or unit query, and
 * tapping a grid item switches to a cen query. The three modes share page, houses and currentType,
 * which the load-more footer and reLoading read to repeat the right request. Each callback parses
 * rows into BuildingBean objects appended to houses, and tapping a house hands it to a
 * HouseNoFragment through finishProcess.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.adapter.BuildingAdapter;
import com.renvelor.brc.ui.boundhouse.adapter.CenAdapter;
import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.widget.CommonFooterView;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseNoListFragment extends BaseFragment {
	private LinearLayout floor_layout;
	private GridView floor_gv;// 层
	private ListView house_no_lv;
	private CommonFooterView footerView;

	/**
	 * One-based page number, sent as a string. Load-more increments it before the request, and the
	 * callbacks decrement it when a later page fails, so the next try asks for the same page
	 * again.
	 */
	private int page = 1; 
	/**
	 * Backing list shared with houseAdapter: cleared when page 1 arrives and appended for later
	 * pages, so an existing adapter only needs notifyDataSetChanged.
	 */
	private ArrayList<BuildingBean> houses = new ArrayList<>();
	private ArrayList<BuildingBean> cens = new ArrayList<>();
	private BuildingAdapter houseAdapter;
	private CenAdapter cenAdapter;
	private BindingProcessActivity activity;
	private int currentType = 0;//0代表楼号，1代表单元号，2代表楼层
	/**
	 * Set by getHouse; load-more and reLoading read its build id whenever currentType is 1, so it
	 * must be set before that mode is used.
	 */
	private BuildingBean currentUnit;
	/**
	 * Set by a grid tap and read the same way when currentType is 2.
	 */
	private BuildingBean currentCen;
	/**
	 * True makes the next unit response rebuild the cen grid. getHouse sets it for each new unit,
	 * and a successful unit response clears it, so later pages of the same unit keep the grid and
	 * its selection.
	 */
	private boolean isNeedRefreshCen = true;
	
	@Override
	public int getContentView() {
		return R.layout.house_no_list_layout;
	}

	@Override
	public void initContentView(View viewContent) {
		floor_layout = (LinearLayout) viewContent.findViewById(R.id.floor_layout);
		floor_gv = (GridView) viewContent.findViewById(R.id.floor_gv);
		house_no_lv = (ListView) viewContent.findViewById(R .id.house_no_lv);
		// Needs activity, which onAttach assigns before the view is built when the host is a
		// BindingProcessActivity.
		footerView = new CommonFooterView(activity);
		house_no_lv.addFooterView(footerView);

		// Reveals the footer once scrolling stops with the last row in view. Example: first
		// visible 10 plus 8 visible gives 18, and with 18 items in total, the footer counted, the
		// end is reached.
		house_no_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastVisibleItemCount;
			private int mTotalItemCount;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mLastVisibleItemCount == mTotalItemCount
						&& scrollState == SCROLL_STATE_IDLE) {
					footerView.setVisibility(View.VISIBLE);
				}
			};

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastVisibleItemCount = firstVisibleItem + visibleItemCount;
				mTotalItemCount = totalItemCount;
			}
		});
		footerView.setOnLoadMoreListener(new CommonFooterView.LoadMoreListener() {
			@Override
			public void loading() {
				// The request is chosen by currentType, so a load-more continues whichever mode is
				// active. Without a network, the page number is left unchanged.
				if (AppUtils.checkNet(activity)) {
					page++;
					switch (currentType) {
					case 0:
						ApiClient.getInstance().getHouseByBuild(activity,activity.getBuildId(), (page) + "", getHouseCallback);
						break;
					case 1:
						ApiClient.getInstance().getUnitHouseAndCenByUnitId(activity,currentUnit.getBuildId(), (page) + "", getUnitHouseCallback);
						break;
					case 2:
						ApiClient.getInstance().getCenHouseAndCenByCenId(activity,currentCen.getBuildId(), (page) + "", getCenHouseCallback);
						break;
					}
				} else {
					showNetErrorPage();
				}
			}
		});
		floor_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the already selected grid item does nothing. Any other tap restarts
				// paging at page 1 in mode 2, with the footer reset and the loading page shown.
				if (position != cenAdapter.getSeclection()) {
					footerView.reset();
					showLoadingPage();
					page = 1;
					currentType =2;
					currentCen = cens.get(position);
					ApiClient.getInstance().getCenHouseAndCenByCenId(activity,currentCen.getBuildId(),(page) + "", getCenHouseCallback);
					cenAdapter.setSeclection(position);
					cenAdapter.notifyDataSetChanged();
				}
			}
		});

		house_no_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped house to the first HouseNoFragment the activity's fragment
				// manager holds. If there is none, the tap has no effect.
				FragmentManager fragments = activity.getSupportFragmentManager();
				List<Fragment> fragmentLists = fragments.getFragments();
				for (Fragment f:fragmentLists) {
					if (f instanceof HouseNoFragment) {
						((HouseNoFragment)f).finishProcess(houses.get(position));
						break;
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// The argument is a JSON array string. Each element is re-serialised and parsed by
		// fastjson into a BuildingBean. A malformed array shows the code error page instead of the
		// list.
		String house = getArguments().getString("houseList");
		try {
			// The grid is hidden here because this first list is not tied to a unit.
			floor_layout.setVisibility(View.GONE);
			houses.clear();
			JSONArray houseList = new JSONArray(house);
			for (int i = 0; i < houseList.length(); i++) {
				houses.add(JSON.parseObject(houseList.get(i).toString(),
						BuildingBean.class));
			}

			if (houses.size() <= 0) {
				showBlankPagePage();
			} else {
				if (houseAdapter == null) {
					houseAdapter = new BuildingAdapter(activity, houses, activity.getCity() + activity.getCommunity() + activity.getBuildingNo());
					house_no_lv.setAdapter(houseAdapter);
				} else {
					houseAdapter.notifyDataSetChanged();
				}

				// Fewer than 40 rows is taken to mean the whole list fit on one page, so the
				// footer is shown already marked as having no more data.
				if (houses.size() < 40) {
					footerView.setVisibility(View.VISIBLE);
					footerView.noMoreData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showCodeErrorPage();
		}
	}

	/**
	 * Position 0 loads the whole building from activity.getBuildId(). Any other position loads the
	 * given unit and asks for its cen grid to be rebuilt. Paging and the footer are reset in both
	 * cases.
	 */
	public void getHouse(int position,BuildingBean currentUnit) {
		page = 1;
		showLoadingPage();
		footerView.reset();
		if (position == 0) {
			currentType = 0;
			ApiClient.getInstance().getHouseByBuild(activity,activity.getBuildId(), (page) + "", getHouseCallback);
		} else {
			currentType = 1;
			this.currentUnit = currentUnit;
			isNeedRefreshCen = true;
			ApiClient.getInstance().getUnitHouseAndCenByUnitId(activity, currentUnit.getBuildId(), (page) + "", getUnitHouseCallback);
		}
	}

	OkHttpJsonCallback getHouseCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			hideLoadingPage();
			footerView.loadingComplete();
			if (response.code() == 200 && object != null) {
				try {
					// Status "0" is success. Status "1" with data "{}" means nothing more to load,
					// and status "1" with other data shows the server message. Any other status
					// only ends the loading state.
					if ("0".equals(object.getString("status"))) {
						if (1 == page) {
							houses.clear();
						}

						floor_layout.setVisibility(View.GONE);

						JSONObject data = object.getJSONObject("data");
						JSONArray houseList = data.getJSONArray("houseList");
						for (int i = 0; i < houseList.length(); i++) {
							houses.add(JSON.parseObject(houseList.get(i).toString(),BuildingBean.class));
						}

						// The blank page appears only when page 1 is empty. The 40-row test below
						// uses the accumulated total in houses.
						if (1 == page && houses.size() <= 0) {
							showBlankPagePage();
						} else {
							if (houses.size() < 40) {
								footerView.noMoreData();
							}
							
							if (houseAdapter == null) {
								houseAdapter = new BuildingAdapter(activity, houses,
										activity.getCity() + activity.getCommunity() + activity.getBuildingNo());
								house_no_lv.setAdapter(houseAdapter);
							} else {
								houseAdapter.notifyDataSetChanged();
							}
						}
					} else if ("1".equals(object.getString("status"))) {
						if("{}".equals(object.getString("data"))) {//没数据了
							footerView.noMoreData();
						} else {
							Toast.makeText(activity, object.getString("message"),Toast.LENGTH_LONG).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure on page 1 leaves nothing to show, so the error page appears.
					// On a later page, the page number is stepped back and the rows already loaded
					// stay visible.
					if (page == 1) {
						showCodeErrorPage();
					} else {
						page--;
						Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response,
				Exception e) {
			footerView.loadingComplete();
			// A transport failure follows the same page 1 versus later page rule as a parse
			// failure.
			if (page == 1) {
				showCodeErrorPage();
			} else {
				page--;
				Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
			}
		}
	};

	OkHttpJsonCallback getUnitHouseCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			hideLoadingPage();
			footerView.loadingComplete();
			if (response.code() == 200 && object != null) {
				try {
					if ("0".equals(object.getString("status"))) {
						JSONObject data = object.getJSONObject("data");
						// The grid is rebuilt only for the first successful response of a unit,
						// not for its later pages.
						if (isNeedRefreshCen) {
							cens.clear();
							JSONArray cen = data.getJSONArray("cen");
							if (cen.length() > 0) {
								floor_layout.setVisibility(View.VISIBLE);
								for (int i = 0; i < cen.length(); i++) {
									cens.add(JSON.parseObject(cen.get(i).toString(),BuildingBean.class));
									cens.get(i).setBuildName(cens.get(i).getBuildName());
								}

								cenAdapter  = new CenAdapter(activity, cens);
								floor_gv.setAdapter(cenAdapter);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floor_gv.getLayoutParams();
								// Rows is the cen count divided by the number of whole columns
								// that fit the fragment width. Example: width 1080 and column
								// width 270 give 4 columns. With 14 entries that is 3.5 rows, so
								// the grid is capped at 130dp and scrolls, while 12 entries give
								// exactly 3 rows and wrap content.
								double rows = cen.length()/(1.0*(getView().getWidth()/floor_gv.getRequestedColumnWidth()));
								if (rows > 3) {
									layoutParams.height = AppUtils.dip2px(activity, 130);
								} else {
									layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
								}
								floor_gv.setLayoutParams(layoutParams);
								floor_gv.requestLayout();
							} else {
								floor_layout.setVisibility(View.GONE);
							}
						}

						if (1 == page) {
							houses.clear();
						}
						JSONArray houseList = data.getJSONArray("houseList");
						for (int i = 0; i < houseList.length(); i++) {
							houses.add(JSON.parseObject(houseList.get(i).toString(),BuildingBean.class));
						}
						// Unlike the building callback, this test counts only the rows of this
						// page.
						if (houseList.length() < 40) {
							footerView.noMoreData();
						}
						
						if (houseAdapter == null) {
							houseAdapter = new BuildingAdapter(activity, houses, activity.getCity() + activity.getCommunity() + activity.getBuildingNo());
							house_no_lv.setAdapter(houseAdapter);
						} else {
							houseAdapter.notifyDataSetChanged();
						}
						// Cleared only after every step succeeds. A response that throws before
						// this point leaves it set, so a retry rebuilds the grid.
						isNeedRefreshCen = false;
					} else if ("1".equals(object.getString("status"))) {
						if("{}".equals(object.getString("data"))) {//没数据了
							footerView.noMoreData();
						} else {
							Toast.makeText(activity, object.getString("message"),Toast.LENGTH_LONG).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					if (page == 1) {
						showCodeErrorPage();
					} else {
						page--;
						Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response,
				Exception e) {
			footerView.loadingComplete();
			if (page == 1) {
				showCodeErrorPage();
			} else {
				page--;
				Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Loads one cen's houses and leaves the grid untouched. The inner catch takes any exception
	 * while rows are appended and refreshes the adapter so rows added before the failure are
	 * shown. It then applies the usual page rollback.
	 */
	OkHttpJsonCallback getCenHouseCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			hideLoadingPage();
			footerView.loadingComplete();
			if (response.code() == 200 && object != null) {
				try {
					if ("0".equals(object.getString("status"))) {
						JSONObject data = object.getJSONObject("data");
						
						if (1 == page) {
							houses.clear();
						}
						try {
							JSONArray houseList = data.getJSONArray("houseList");
							for (int i = 0; i < houseList.length(); i++) {
								houses.add(JSON.parseObject(houseList.get(i).toString(),BuildingBean.class));
							}
							if (houseList.length() < 40) {
								footerView.noMoreData();
							}
							
							if (houseAdapter == null) {
								houseAdapter = new BuildingAdapter(activity, houses, activity.getCity() + activity.getCommunity() + activity.getBuildingNo());
								house_no_lv.setAdapter(houseAdapter);
							} else {
								houseAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (houseAdapter != null) {
								houseAdapter.notifyDataSetChanged();
							}
							if (page == 1) {
								showCodeErrorPage();
							} else {
								page--;
								Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
							}
						}
					} else if ("1".equals(object.getString("status"))) {
						// Same "{}" test as the other callbacks: data equal to an empty object
						// marks the end of the list.
						if(("{}").equals(object.getString("data"))) {//没数据了
							footerView.noMoreData();
						} else {
							Toast.makeText(activity, object.getString("message"),Toast.LENGTH_LONG).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					if (page == 1) {
						showCodeErrorPage();
					} else {
						page--;
						Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response,
				Exception e) {
			footerView.loadingComplete();
			if (page == 1) {
				showCodeErrorPage();
			} else {
				page--;
				Toast.makeText(activity, "加载失败！请重试！",Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BindingProcessActivity){
			this.activity = (BindingProcessActivity) activity;
		}
	}
	
	@Override
	public void reLoading() {
		super.reLoading();
		if (AppUtils.checkNet(activity)) {
			showLoadingPage();
			switch (currentType) {
			case 0:
				ApiClient.getInstance().getHouseByBuild(activity, activity.getBuildId(), (page) + "", getHouseCallback);
				break;
			case 1:
				ApiClient.getInstance().getUnitHouseAndCenByUnitId(activity,currentUnit.getBuildId(), (page) + "", getUnitHouseCallback);
				break;
			case 2:
				ApiClient.getInstance().getCenHouseAndCenByCenId(activity,currentCen.getBuildId(), (page) + "", getCenHouseCallback);
				break;
			}
		} else {
			showNetErrorPage();
		}
		
	}
}
