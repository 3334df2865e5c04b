/*
 * Lets the user choose a city as the first step of the binding flow: from a lettered list loaded
 * from the server, from a search screen, or as the city found from the device location. Each path
 * ends in chooseCommunity, which writes the city name and id to the host activity and switches to
 * step 2. initData starts location and the list request side by side. The location listener stores
 * the coordinates, stops the client and asks the server to resolve the current city, which then
 * makes the current-city label selectable. The list response is flattened into one list of letter
 * header rows and city rows, plus a section map that the slide-bar adapter uses for index jumps.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.boundhouse.BindingProcessActivity;
import com.renvelor.brc.ui.boundhouse.CommonSearchActivity;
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityFragment extends BaseFragment implements View.OnClickListener {

    private BindingProcessActivity activity;

    private LinearLayout search_layout;
    private TextView current_city;
    private ImageView relocation;
    private SlideBarListView city_lv;

    /**
     * Flat display order of letter header rows (type 0) and city rows; both the adapter and the
     * click handler index into it.
     */
    private ArrayList<SlideBarListViewBean> city = new ArrayList<>();
    /**
     * section[i] is the letter of group i, and sectionMap[i] is the position of that group's
     * header row in city.
     */
    private String[] section;
    private HashMap<Integer, Integer> sectionMap = new HashMap<>();
    private SlideBarSelectAdapter adapter;

    private LocationClient locClient;
    private MyLocationListener myLocationListener;

    private RotateAnimation animation;
    private SlideBarListViewBean selectCity;

    /**
     * Coordinates as text; both stay null until the first location fix arrives.
     */
    private String Longitude;
    private String Latitude;

    private String currentCityId;
    private String currentCityName;
    /**
     * True only after the server has resolved the located city; startLocation clears it, so the
     * label cannot be chosen while a new lookup runs.
     */
    private boolean locationOk;

    @Override
    public int getContentView() {
        return R.layout.city_fragment_layout;
    }

    @Override
    public void initContentView(View viewContent) {
        search_layout = ((LinearLayout) viewContent.findViewById(R.id.search_layout));
        current_city = ((TextView) viewContent.findViewById(R.id.current_city));
        relocation = ((ImageView) viewContent.findViewById(R.id.relocation));
        city_lv = ((SlideBarListView) viewContent.findViewById(R.id.city_lv));

        search_layout.setOnClickListener(this);
        current_city.setOnClickListener(this);
        relocation.setOnClickListener(this);

        city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position maps straight into city, which holds the header rows as well as the
                // cities; a letter header (type 0) is not a city.
                selectCity = city.get(position);
                if (selectCity.getType() != 0) {
                    chooseCommunity(selectCity);
                }
            }
        });

        // The listener and options are registered once here; startLocation can start the client
        // again and reuses them.
        locClient = new LocationClient(activity.getApplicationContext());
        myLocationListener = new MyLocationListener();
        locClient.registerLocationListener(myLocationListener);
        locClient.setLocOption(AppUtils.getLocationOption());

        // Spins the relocate icon around its centre once per second until a location result or
        // failure cancels it.
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        relocation.setAnimation(animation);
    }

    @Override
    public void initData() {
        super.initData();
        // The list request does not wait for location, so it may go out without coordinates.
        startLocation();
        getCity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BindingProcessActivity) {
            this.activity = (BindingProcessActivity) activity;
        }
    }

    private void chooseCommunity(SlideBarListViewBean city) {
        activity.setStep(2);
        activity.setCity(city.getName());
        activity.setCityId(city.getId());
        activity.changeFragment(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_city:
                if (locationOk) {
                    // Passed with type 0, but chooseCommunity only reads name and id, so the type
                    // has no effect here.
                    SlideBarListViewBean city = new SlideBarListViewBean(currentCityId, currentCityName, "", 0);
                    chooseCommunity(city);
                }
                break;
            case R.id.search_layout:
                Intent intent = new Intent(activity, CommonSearchActivity.class);
                // The type and title set up the shared search screen; request code 1 is matched
                // again in onActivityResult.
                intent.putExtra("type", 1);
                intent.putExtra("title", "选择城市");
                startActivityForResult(intent, 1);
                break;
            case R.id.relocation:
                startLocation();
                break;
        }
    }

    private void startLocation() {
        locationOk = false;
        current_city.setText("正在定位中...");
        animation.start();
        // 正式启动定位
        locClient.start();
    }

    @Override
    public void reLoading() {
        super.reLoading();
        getCity();
    }

    private void getCity() {
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            try {
                showLoadingPage();
                JSONObject input = new JSONObject();
                JSONObject params = new JSONObject();
                // Before a fix both values are null, and putOpt then leaves those keys out of
                // params.
                params.putOpt("longitudes", Longitude);
                params.putOpt("latitudes", Latitude);
                params.putOpt("tenancyId", "1");

                input.putOpt("params", params);

                OkHttpUtils.post("http://service.example/api/query/division/city")
                        .tag(this)
                        .postJson(input.toString())
                        .execute(new OkHttpJsonCallback() {
                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                hideLoadingPage();
                                if (response.code() == 200 && object != null) {
                                    try {
                                        if ("1".equals(object.getString("status"))) {
                                            JSONArray data = object.getJSONArray("data");
                                            // Sized to the number of groups returned, one letter
                                            // per group.
                                            section = new String[data.length()];
                                            sectionMap.clear();
                                            city.clear();
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject citys = data.getJSONObject(i);
                                                section[i] = citys.getString("fristSpell");
                                                // Records where this group's header will sit before
                                                // adding it. With groups A (two cities) and B (one
                                                // city), the map becomes {0:0, 1:3} and city holds
                                                // A, c, c, B, c.
                                                sectionMap.put(i, city.size());
                                                // The header's id is its own position as text, and
                                                // type 0 marks it as a header for both the adapter
                                                // and the click handler.
                                                SlideBarListViewBean firstSpell = new SlideBarListViewBean(city.size() + "", section[i], "", 0);
                                                city.add(firstSpell);

                                                JSONArray perList = citys.getJSONArray("perList");

                                                for (int j = 0; j < perList.length(); j++) {
                                                    city.add(UtilJSONHelper.getSingleBean(perList.getJSONObject(j).toString(), SlideBarListViewBean.class));
                                                }
                                            }

                                            // Non-empty whenever at least one group arrived, since
                                            // each group adds a header row.
                                            if (city.size() > 0) {
                                                adapter = new SlideBarSelectAdapter(activity, city, section, sectionMap);
                                                city_lv.setAdapter(adapter);
                                            } else {
                                                showBlankPagePage();
                                            }
                                        } else if ("0".equals(object.getString("status"))) {
                                            // For this endpoint "0" is the failure status, the
                                            // reverse of the building request.
                                            Toast.makeText(activity, object.getString("message") , Toast.LENGTH_SHORT).show();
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
                // Reached when building the request body fails; it only logs, so the loading page
                // shown above stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 selects a city; its id and name come from the
        // result extras.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            SlideBarListViewBean city = new SlideBarListViewBean(data.getStringExtra("id"), data.getStringExtra("name"), "", 1);
            chooseCommunity(city);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the location client if it is still running when the fragment leaves its activity.
        locClient.stop();
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location counts as failure: the label shows the failure text, the spinner
            // stops and locationOk stays false.
            if (location == null) {
                current_city.setText("定位失败");
                animation.cancel();
            } else {
                try {
                    Longitude = String.valueOf(location.getLongitude());
                    Latitude = String.valueOf(location.getLatitude());

                    // The coordinates are also stored on the activity.
                    activity.setLongitude(Longitude);
                    activity.setLatitude(Latitude);

                    // Stopping after the first fix makes each lookup one-shot; the relocate button
                    // starts the client again.
                    locClient.stop();

                    ApiClient.getInstance().getCurrentCity(activity, Longitude, Latitude, new OkHttpJsonCallback() {
                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            if (response.code() == 200 && object != null) {
                                try {
                                    // Status "1" means the server resolved the city; its id and
                                    // name become the current-city choice.
                                    if ("1".equals(object.getString("status"))) {

                                        JSONObject position = object.getJSONObject("position");
                                        currentCityId = position.getString("cityId");
                                        currentCityName = position.getString("cityName");

                                        current_city.setText(currentCityName);
                                        relocation.setVisibility(View.GONE);
                                        animation.cancel();

                                        // Set last, so the label only becomes selectable once both
                                        // id and name are filled.
                                        locationOk = true;
                                    } else if ("0".equals(object.getString("status"))) {
                                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                                        current_city.setText("定位失败");
                                        animation.cancel();
                                    }
                                } catch (JSONException e) {
                                    current_city.setText("定位失败");
                                    animation.cancel();
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            animation.cancel();
                            current_city.setText("定位失败");
                        }
                    });
                } catch (Exception e) {
                    current_city.setText("定位失败");
                    animation.cancel();
                    e.printStackTrace();
                }

            }
        }

    }

}
