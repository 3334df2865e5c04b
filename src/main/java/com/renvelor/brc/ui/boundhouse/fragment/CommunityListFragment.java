/*
 * Loads the communities of one city district and shows them as a list grouped by initial letter,
 * passing taps up to the CommunityFragment parent. getCommunity posts the host's coordinates, the
 * city id and the district, then flattens the reply's groups into one list. In that list each
 * group adds a header row of type 0 followed by its members. section holds the group letters and
 * sectionMap maps each group to its header's position, and both go to SlideBarSelectAdapter with
 * the list. currentArea remembers the last district, so initData and reLoading repeat that query.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.adapter.SlideBarSelectAdapter;
import com.renvelor.brc.ui.boundhouse.bean.SlideBarListViewBean;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.UtilJSONHelper;
import com.renvelor.brc.widget.SlideBarListView;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListFragment extends BaseFragment {

	private BindingProcessActivity activity;
	private SlideBarListView community_lv;
	private SlideBarSelectAdapter communityAdapter;
	private ArrayList<SlideBarListViewBean> community = new ArrayList<SlideBarListViewBean>();
	/**
	 * Group initials in reply order; its length equals the number of groups.
	 */
	private String[] section;
	/**
	 * Maps a group index to its header's list position. For groups A (2 members) and B (1 member),
	 * community is [A, a1, a2, B, b1], section is {A, B} and the map is {0→0, 1→3}.
	 */
	private HashMap<Integer, Integer> sectionMap = new HashMap<Integer, Integer>();
	/**
	 * Empty at first, so initData's first load passes an empty district.
	 */
	private String currentArea = "";

	@Override
	public int getContentView() {
		return R.layout.community_list_fragment_layout;
	}

	@Override
	public void initContentView(View viewContent) {
		community_lv = (SlideBarListView) viewContent.findViewById(R.id.community_lv);
		community_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows have type 0 and ignore taps.
				if (community.get(position).getType() == 0) {
					return;
				}
				FragmentManager manager = activity.getSupportFragmentManager();
				List<Fragment> fragments =manager.getFragments();
				// The parent is found by scanning the host's fragments, and the first
				// CommunityFragment found receives the pick.
				for(Fragment fragment:fragments) {
					if (fragment instanceof CommunityFragment) {
						((CommunityFragment)fragment).chooseBuilding(community.get(position));
						break;
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		getCommunity(currentArea);
	}
	
	public void getCommunity(String area) {
		// Stored before the connectivity check, so a retry from the network error page repeats
		// this district.
		currentArea = area;
		if (!AppUtils.checkNet(getActivity())) {
			showNetErrorPage();
			return;
		}
		try {
			showLoadingPage();
			JSONObject input = new JSONObject();
			JSONObject params = new JSONObject();
			// The body is {"params":{longitudes, latitudes, cityArea, administrativeArea}}; putOpt
			// leaves out null values.
			params.putOpt("longitudes", activity.getLongitude());
			params.putOpt("latitudes", activity.getLatitude());
			params.putOpt("cityArea", activity.getCityId());
			params.putOpt("administrativeArea", area);
			
			input.putOpt("params", params);
			
			OkHttpUtils.post("http://api.example/api/query/division/project")
					.tag(this).postJson(input.toString())
					.execute(new OkHttpJsonCallback() {
								@Override
								public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
									hideLoadingPage();
									if (response.code() == 200 && object != null) {
										try {
											if ("1".equals(object.getString("status"))) {
												JSONArray data = object.getJSONArray("data");
												// The arrays and the map are reset before refilling,
												// so a new district replaces the previous contents
												// entirely.
												section = new String[data.length()];
												sectionMap.clear();
												community.clear();
												for (int i=0;i<data.length();i++) {
													JSONObject communitys = data.getJSONObject(i);
													section[i] = communitys.getString("fristSpell");
													// A header's position is the list size just before
													// it is added.
													sectionMap.put(i, community.size());
													// A header bean takes its own list position as its
													// id, the initial as its name, and type 0.
													SlideBarListViewBean firstSpell = new SlideBarListViewBean(community.size()+"", section[i], "", 0);
													community.add(firstSpell);
													
													JSONArray perList = communitys.getJSONArray("perList");
													for (int j=0;j < perList.length();j++) {
														// Each member object is mapped onto a
														// SlideBarListViewBean; only a non-zero type lets it
														// pass the tap check above.
														SlideBarListViewBean bean = UtilJSONHelper.getSingleBean(perList.getJSONObject(j).toString(), SlideBarListViewBean.class);
														community.add(bean);
													}
												}
												
												// Every group adds a header, so the list is empty
												// only when "data" has no groups, which shows the
												// blank page.
												if (community.size() > 0) {														
													communityAdapter = new SlideBarSelectAdapter(activity,community,section,sectionMap);
													community_lv.setAdapter(communityAdapter);
												}else{
													showBlankPagePage();
												}
												
											}else if ("0".equals(object.getString("status"))) {
												// Status "0" shows the server's message before the
												// error page.
												Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
												showCodeErrorPage();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											showCodeErrorPage();
										}
									}
								}

								@Override
								public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
									showCodeErrorPage();
								}
							});
		} catch (Exception e) {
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
	public void reLoading() {
		// A retry runs initData, which repeats the query for currentArea.
		super.reLoading();
		initData();
	}
}
