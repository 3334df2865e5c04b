/*
 * Last step of the binding flow: shows the units of the chosen building and, through a child
 * HouseNoListFragment, its rooms. loadData asks ApiClient for the houses of the host's build id. A
 * success fills the left list with a "全部" row plus one row per unit, and the first success
 * attaches the child with the reply's houseList JSON as an argument. Picking a unit calls the
 * child's getHouse with the position and the unit, and each later reload resets the child with
 * getHouse(0, null). A room chosen in CommonSearchActivity (request code 4) goes to finishProcess,
 * which stores it on the host and returns control to it.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.CommonSearchActivity;
import com.renvelor.brc.ui.boundhouse.adapter.LeftSelectAdapter;
import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseNoFragment extends BaseFragment {

	private TextView no;
	private ListView partition_lv;
	private BindingProcessActivity activity;
	private LeftSelectAdapter unitAdapter;
	private ArrayList<BuildingBean> units = new ArrayList<BuildingBean>();
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private HouseNoListFragment listFragment;
	/**
	 * Copied from the host in initData; reLoading reuses it without reading the host again.
	 */
	private String buildId;
	/**
	 * The unit last picked in the left list.
	 */
	private BuildingBean currentUnit;
	private TextView city_tv;
	private String city;
	private String community;
	private String builiding;
	private LinearLayout input_serach;

	@Override
	public int getContentView() {
		return R.layout.building_no_fragment_layout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BindingProcessActivity) {
			this.activity = (BindingProcessActivity) activity;
		}
	}

	@Override
	public void initContentView(View viewContent) {
		input_serach=(LinearLayout) viewContent.findViewById(R.id.input_serach);
		city_tv = (TextView) viewContent.findViewById(R.id.city);
		no = (TextView) viewContent.findViewById(R.id.no);
		partition_lv = (ListView) viewContent.findViewById(R.id.partition_lv);
		input_serach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,CommonSearchActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("title", "选择单元和房号");
				// The search is limited to the project id that CommunityFragment stored when the
				// community was chosen.
				intent.putExtra("projectId", activity.getProjectId());
				startActivityForResult(intent, 4);
			}
		});
		
		partition_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-tapping the highlighted unit sends nothing. Row 0 passes the "全部" bean
				// itself, so the child gets both the index and the bean.
				if (position != unitAdapter.getSeclection()) {
					currentUnit = units.get(position);
					listFragment.getHouse(position, currentUnit);
					unitAdapter.setSeclection(position);
					unitAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		city = activity.getCity();
		community = activity.getCommunity();
		builiding = activity.getBuildingNo();
		city_tv.setText(city);
		// The header joins the community name and the building number with no separator.
		no.setText(community + builiding);
		buildId = activity.getBuildId();
		loadData();
	}
	
	private void loadData(){
		if (!AppUtils.checkNet(activity)) {
			showNetErrorPage();
			return;
		}
		showLoadingPage();
		// The reply is handled by getHouseCallback.
		ApiClient.getInstance().getHouseByBuild(activity, buildId, "1",getHouseCallback);
	}
	
	@Override
	public void reLoading() {
		super.reLoading();
		loadData();
	}
	
	/**
	 * Kept in a field so that loadData and reLoading share one callback.
	 */
	OkHttpJsonCallback getHouseCallback=new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			hideLoadingPage();
			if (response.code() == 200 && object != null) {
				try {
					// Here status "0" is the success branch and "1" carries a message, the reverse
					// of the codes the community fragments check.
					if ("0".equals(object.getString("status"))) {
						units.clear();
						// The reply holds data.unit, the unit array, and data.houseList, the first
						// room list given to the child.
						JSONObject data = object.getJSONObject("data");
						JSONArray unit = data.getJSONArray("unit");
						units.add(new BuildingBean("all", "全部", "", "", "", ""));
						for (int i=0;i < unit.length();i++) {
							BuildingBean unitbean = JSON.parseObject(unit.get(i).toString(), BuildingBean.class);
							try {
								// A purely numeric unit name gets its type name appended, so
								// buildName "3" with typeName T becomes "3T". A name such as "A"
								// throws NumberFormatException, which is caught and ignored, and
								// the name is kept as it is.
								Integer.parseInt(unitbean.getBuildName());
								unitbean.setBuildName(unitbean.getBuildName() + unitbean.getTypeName());
							} catch (Exception e) {
							}finally{								
								// The finally block adds the bean whether or not the name was
								// numeric.
								units.add(unitbean);
							}
						}
						
						unitAdapter = new LeftSelectAdapter(activity, units);
						partition_lv.setAdapter(unitAdapter);
						unitAdapter.setSeclection(0);
						unitAdapter.notifyDataSetChanged();
						
						fragmentManager = activity.getSupportFragmentManager();
						transaction = fragmentManager.beginTransaction();
						if (listFragment == null) {
							listFragment = new HouseNoListFragment();
							Bundle bundle = new Bundle();
							// houseList is passed only when the child is first created; later
							// loads refresh it through getHouse(0, null) instead.
							bundle.putString("houseList", data.getJSONArray("houseList").toString());
							listFragment.setArguments(bundle );
							transaction.add(R.id.houselist_content, listFragment);
						} else {
							listFragment.getHouse(0, null);
						}
						// commitAllowingStateLoss does not throw if the reply arrives after the
						// activity has saved its state.
						transaction.commitAllowingStateLoss(); 
					}else if ("1".equals(object.getString("status"))) {
						Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
						showCodeErrorPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showCodeErrorPage();
				}
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call,
				Response response, Exception e) {
			showCodeErrorPage();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			if (resultCode == activity.RESULT_OK) {
				// The room's name and id go into the fields that finishProcess reads back through
				// getBuildName() and getBuildId().
				BuildingBean bean = new BuildingBean("", data.getStringExtra("name"), data.getStringExtra("id"), "", "", "");
				finishProcess(bean);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 完成绑定流程
	 */
	public void finishProcess(BuildingBean bean){
		// Stores the room label and its resource id on the host as step 5, then hands control back
		// through goBack.
		activity.setStep(5);
		activity.setUnitRoomNo(bean.getBuildName());
		activity.setResourceId(bean.getBuildId());
		activity.goBack();
	}

}
