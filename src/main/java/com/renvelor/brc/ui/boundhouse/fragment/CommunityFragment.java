/*
 * Lets the user pick a city district and then a community, as one step of the binding flow hosted
 * by BindingProcessActivity. initData shows the host's city and requests the districts whose
 * parent is the host's city id. A successful reply fills the left list with a leading "全部" row
 * and, on the first success, attaches a CommunityListFragment into R.id.content_list. Tapping
 * another district makes that child reload communities for the district's id, and the search box
 * opens CommonSearchActivity with request code 2. A search result or a tap in the child both end
 * in chooseBuilding, which records the community on the host and switches it to fragment 3.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.CommonSearchActivity;
import com.renvelor.brc.ui.boundhouse.adapter.LeftSelectAdapter;
import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
import com.renvelor.brc.ui.boundhouse.bean.SlideBarListViewBean;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:社区
 */
public class CommunityFragment extends BaseFragment {

	/**
	 * Set only in onAttach, and stays null if the host is not a BindingProcessActivity.
	 */
	private BindingProcessActivity activity;
	private LinearLayout input_serach;
	private TextView current_city;
	private ListView left_community_lv;
	private LeftSelectAdapter urbanAreaAdapter;
	/**
	 * Rows of the left list; after a successful load index 0 is the "全部" row, so a list position
	 * is also an index into this list.
	 */
	private ArrayList<BuildingBean> urbanAreas = new ArrayList<BuildingBean>();
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Child community list; null until the first successful district load, then reused by every
	 * later load.
	 */
	private CommunityListFragment listFragment;
	@Override
	public int getContentView() {
		return R.layout.community_fragment_layout;
	}

	@Override
	public void initContentView(View viewContent) {
		input_serach = (LinearLayout) viewContent.findViewById(R.id.input_serach);
		current_city = (TextView) viewContent.findViewById(R.id.current_city);
		left_community_lv = (ListView) viewContent.findViewById(R.id.left_community_lv);
		input_serach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,CommonSearchActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", "选择社区");
				// CommonSearchActivity reads the "type" and "title" extras; request code 2 is the
				// case onActivityResult handles below.
				startActivityForResult(intent, 2);
			}
		});
		left_community_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the highlighted row sends no request. With selection 0, tapping row 0 is
				// ignored, while tapping row 3 reloads with urbanAreas.get(3).getBuildId().
				if (position != urbanAreaAdapter.getSeclection()) {
					// The highlight moves only when the child exists, so it never points at a
					// district the child has not been asked to load.
					if (listFragment != null) {
						if (position == 0) {
							// Row 0 is the "全部" row, and an empty string is passed as the area.
							listFragment.getCommunity("");
						}else{
							listFragment.getCommunity(urbanAreas.get(position).getBuildId());
						}
						urbanAreaAdapter.setSeclection(position);
						urbanAreaAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * 根据首字母选择社区
	 * @param bean
	 */
	public void chooseBuilding(SlideBarListViewBean bean){
		// The search result's or tapped row's id is stored as the project id, which
		// HouseNoFragment later sends to the room search.
		activity.setStep(3);
		activity.setCommunity(bean.getName());
		activity.setProjectId(bean.getId());
		activity.changeFragment(3);
	}

	@Override
	public void initData() {
		super.initData();
		// The city label and the district request both read the host's current city, so they
		// always match.
		current_city.setText(activity.getCity());
		getUrbanArea();
	}
	
	@Override
	public void reLoading() {
		// A retry runs all of initData, so the city label is refreshed along with the districts.
		super.reLoading();
		initData();
	}
	
	/**
	 * 获取行政区
	 */
	private void getUrbanArea() {
		// Offline, the network error page is shown and nothing is sent; reLoading is the way back.
		if (!AppUtils.checkNet(activity)) {
			showNetErrorPage();
			return;
		}
		try {
			showLoadingPage();
			JSONObject input = new JSONObject();
			JSONObject params = new JSONObject();
			// The body is {"params":{"parentId":<city id>}}; putOpt leaves the key out when the
			// value is null.
			params.putOpt("parentId", activity.getCityId());
			
			input.putOpt("params", params);
			
			OkHttpUtils.post("http://api.example/api/query/division/area")
					.tag(this).postJson(input.toString())
					.execute(new OkHttpJsonCallback() {
								@Override
								public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
									hideLoadingPage();
									// Success needs HTTP 200, a parsed body and status "1". Status
									// "0" shows the server's message before the error page, and
									// any other status shows only the error page.
									if (response.code() == 200 && object != null) {
										try {
											if ("1".equals(object.getString("status"))) {
												// The list is rebuilt from empty on each success, so
												// a reload does not duplicate rows.
												urbanAreas.clear();
												urbanAreas.add(new BuildingBean("all", "全部", "", "", "", ""));
												JSONArray data = object.getJSONArray("data");
												for (int i=0;i < data.length();i++) {
													JSONObject area = (JSONObject) data.getJSONObject(i);
													// Each district's name and id go into a
													// BuildingBean, and the click handler reads this id
													// back through getBuildId().
													urbanAreas.add(new BuildingBean("all", area.getString("name"), area.getString("id"), "", "", ""));
												}
												
												// A fresh adapter with selection 0 puts the
												// highlight back on "全部", matching the child's
												// getCommunity("") on a reload.
												urbanAreaAdapter = new LeftSelectAdapter(activity, urbanAreas);
												left_community_lv.setAdapter(urbanAreaAdapter);
												urbanAreaAdapter.setSeclection(0);
												urbanAreaAdapter.notifyDataSetChanged();
												
												fragmentManager = activity.getSupportFragmentManager();
												transaction = fragmentManager.beginTransaction();
												// The list fragment instance is kept across reloads
												// and added only once; a reload shows "全部" again.
												if (listFragment == null) {
													listFragment = new CommunityListFragment();
													transaction.add(R.id.content_list, listFragment);
												} else {
													listFragment.getCommunity("");
												}
												// commitAllowingStateLoss does not throw if the
												// reply arrives after the activity has saved its
												// state. When the child already exists, the
												// transaction is committed with no operations.
												transaction.commitAllowingStateLoss(); 
											}else if ("0".equals(object.getString("status"))) {
												Toast.makeText(activity, object.getString("message"),Toast.LENGTH_LONG).show();
												showCodeErrorPage();
											} else {
												showCodeErrorPage();
											}
										} catch (JSONException e) {
											// A missing "status", "data", "name" or "id" key lands
											// here and shows the error page.
											e.printStackTrace();
											showCodeErrorPage();
										}
									} else {
										showCodeErrorPage();
									}
								}

								@Override
								public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
									showCodeErrorPage();
								}
							});
		} catch (Exception e) {
			// Only failures while building the request body reach here; the reply itself is
			// handled asynchronously in the callback.
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BindingProcessActivity) {
			this.activity = (BindingProcessActivity) activity;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only RESULT_OK is used. The returned id and name become a bean of type 1, a type
			// CommunityListFragment also treats as selectable, because only type 0 rows are
			// skipped.
			if (resultCode == activity.RESULT_OK) {
				SlideBarListViewBean bean = new SlideBarListViewBean(data.getStringExtra("id"), data.getStringExtra("name"), "", 1);
				chooseBuilding(bean);
			}
			break;
		default:
			break;
		}
	}
}
