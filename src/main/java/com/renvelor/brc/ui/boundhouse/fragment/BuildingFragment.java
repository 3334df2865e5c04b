/*
 * Lists the buildings of the project chosen in earlier steps and passes the tapped building on to
 * step 4 of the binding flow. The host activity is captured in onAttach. initData then reads city,
 * community and project id from it, fills the header texts and requests the building list. The
 * response callback turns each record into a BuildingBean with a composed display name, refills
 * the shared buildings list and sets a new adapter on it, or shows a blank, error or message
 * state. A row tap reads the same list by position and records the building name and id on the
 * activity before switching fragments.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.adapter.BuildingAdapter;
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

public class BuildingFragment extends BaseFragment {

    /**
     * Set only in onAttach when the host is a BindingProcessActivity; every later use assumes that
     * host.
     */
    private BindingProcessActivity activity;

    private String city;
    private String community;
    private String projectId;

    private TextView city_tv;
    private TextView community_tv;
    private ListView building_lv;

    private BuildingAdapter adapter;

    /**
     * Backs both the adapter and the tap handler; it is cleared and refilled on each successful
     * load, so row positions match list indexes.
     */
    private ArrayList<BuildingBean> buildings = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.building_fragment_layout;
    }

    @Override
    public void initContentView(View viewContent) {
        city_tv = ((TextView) viewContent.findViewById(R.id.current_city));
        community_tv = ((TextView) viewContent.findViewById(R.id.community));
        building_lv = ((ListView) viewContent.findViewById(R.id.building_lv));
        building_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes buildings directly because the adapter is built on this same
                // list.
                if (buildings.get(position) != null) {
                    activity.setStep(4);
                    activity.setBuildingNo(((BuildingBean) buildings.get(position)).getBuildName());
                    activity.setBuildId((((BuildingBean) buildings.get(position)).getBuildId()));
                    activity.changeFragment(4);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        city = activity.getCity();
        community = activity.getCommunity();
        projectId = activity.getProjectId();
        city_tv.setText(city);
        // The community label is the city followed directly by the community, with no separator.
        community_tv.setText(city + community);
        loadData();
    }

    private void loadData() {
        // With no network only the error page is shown and nothing is requested; reLoading retries
        // through this same path.
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            showLoadingPage();
            ApiClient.getInstance().getBuilding(activity, projectId, getBuildingCallback);
        }
    }

    @Override
    public void reLoading() {
        super.reLoading();
        loadData();
    }

    OkHttpJsonCallback getBuildingCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            // Runs first for every response; a code other than 200 or a null body then changes
            // nothing else.
            hideLoadingPage();
            if (response.code() == 200 && object != null) {
                try {
                    // For this endpoint "0" means success and "1" shows the server's message; any
                    // other status does nothing.
                    if ("0".equals(object.getString("status"))) {
                        buildings.clear();
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            BuildingBean build = JSON.parseObject(data.get(i).toString(),BuildingBean.class);
                            String buildName;
                            // A null parent name is treated as empty, so the label then starts
                            // with the build name.
                            String parentName = build.getParentName() == null ? "" : build.getParentName();
                            // A one-character parent name gets the 期 suffix, so "3" becomes "3期";
                            // longer names are used unchanged.
                            if (parentName.length() == 1) {
                                buildName = parentName + "期";
                            } else {
                                buildName = parentName;
                            }
                            // A numeric build name also gets typeName appended: parent "3", build
                            // "12" and type T give "3期12T", while "A" gives "3期A". A null build
                            // name fails parsing and takes the catch branch.
                            try {
                                Integer.parseInt(build.getBuildName());
                                buildName = buildName + build.getBuildName() + build.getTypeName();
                            } catch (Exception e) {
                                buildName = buildName + build.getBuildName();
                            } finally {
                                // finally runs after both branches, so every parsed record is
                                // stored with its composed label.
                                build.setBuildName(buildName);
                                buildings.add(build);
                            }
                        }
                        if (buildings.size() > 0) {
                            // A fresh adapter is created on each load instead of notifying an
                            // existing one.
                            adapter = new BuildingAdapter(activity,buildings,community);
                            building_lv.setAdapter(adapter);
                        } else {
                            showBlankPagePage();
                        }
                    } else if ("1".equals(object.getString("status"))) {
                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped key anywhere in the body, including inside the loop,
                    // lands here.
                    showCodeErrorPage();
                }
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            // Failures reported by the callback itself show the error page.
            showCodeErrorPage();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BindingProcessActivity) {
            this.activity = (BindingProcessActivity) activity;
        }
    }

}
