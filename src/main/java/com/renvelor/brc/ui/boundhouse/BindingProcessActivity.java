/*
 * Runs one step of the house-binding selection for a caller that starts it for a result. initData
 * reads the requested step and the selections made so far from the launching intent, and
 * changeFragment(int) swaps that step's fragment into R.id.content and sets the title. The step
 * and selection fields have public accessors and changeFragment(int) is public, so code holding
 * this activity can change them while it is open. goBack packs the current step and the eight
 * selection strings into the result and finishes, and both the return button and the back key go
 * through it.
 */
package com.renvelor.brc.ui.boundhouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.fragment.BuildingFragment;
import com.renvelor.brc.ui.boundhouse.fragment.CityFragment;
import com.renvelor.brc.ui.boundhouse.fragment.CommunityFragment;
import com.renvelor.brc.ui.boundhouse.fragment.HouseNoFragment;
import com.vallevel.life.R;

public class BindingProcessActivity extends BaseActivity {
    private TextView title;
    private View return_back;

    /**
     * fragmentManager is set in initData and must exist before any changeFragment call;
     * transaction is overwritten by a new one on every call.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Each step's fragment is created on first use and kept, so returning to a step within the
     * same activity instance reuses the same fragment object.
     */
    private CityFragment cityFragment;
    private CommunityFragment communityFragment;
    private BuildingFragment buildingFragment;
    private HouseNoFragment buildingNoFragment;
    /**
     * Current step, one of the BoundHouseActivity STEP_ constants; whatever it holds when goBack
     * runs is what the caller reads back as NOW_STEP.
     */
    private int step;

    private String city;//城市
    private String cityId;//城市id
    private String community;//社区
    private String projectId;//物业id
    private String buildingNo;//楼栋号
    private String buildId;//楼栋id
    private String unitRoomNo;//单元和房号
    private String resourceId;//房间资源id
    /**
     * Longitude and Latitude are reachable only through their accessors; goBack does not put them
     * in the result.
     */
    private String Longitude;
    private String Latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_process_layout);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        return_back = findViewById(R.id.return_back);
    }

    private void initListener() {
        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initData() {
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "step" extra starts at the city step; when getIntent() returns null no
            // fragment is shown and every selection stays null.
            step = intent.getIntExtra("step", BoundHouseActivity.STEP_CITY);
            changeFragment(step, intent);
        }
    }

    private void changeFragment(int step, Intent intent) {
        // Absent extras come back as null; BoundHouseActivity sends no selections for the city
        // step, so there every field starts null.
        city = intent.getStringExtra("city");
        cityId = intent.getStringExtra("cityId");
        community = intent.getStringExtra("community");
        projectId = intent.getStringExtra("projectId");
        buildingNo = intent.getStringExtra("buildingNo");
        buildId = intent.getStringExtra("buildId");
        unitRoomNo = intent.getStringExtra("unitRoomNo");
        resourceId = intent.getStringExtra("resourceId");
        changeFragment(step);
    }

    public void changeFragment(int step) {
        // A fresh transaction is begun per call because a committed FragmentTransaction cannot be
        // committed again.
        transaction = fragmentManager.beginTransaction();
        // A step outside the four cases leaves the title and content as they were and commits an
        // empty transaction.
        switch (step) {
            case BoundHouseActivity.STEP_CITY:
                title.setText("选择城市");
                if (cityFragment == null) {
                    cityFragment = new CityFragment();
                }
                // replace removes whatever fragment was in R.id.content, so only one step's
                // fragment is shown at a time.
                transaction.replace(R.id.content, cityFragment);
                break;
            case BoundHouseActivity.STEP_COMMUNITY:
                title.setText("选择社区");
                if (communityFragment == null) {
                    communityFragment = new CommunityFragment();
                }
                transaction.replace(R.id.content, communityFragment);
                break;
            case BoundHouseActivity.STEP_BUILDING_NO:
                title.setText("选择楼栋");
                if (buildingFragment == null) {
                    buildingFragment = new BuildingFragment();
                }
                transaction.replace(R.id.content, buildingFragment);
                break;
            case BoundHouseActivity.STEP_UNIT_ROOM_NUMBER:
                title.setText("选择单元和房号");
                if (buildingNoFragment == null) {
                    buildingNoFragment = new HouseNoFragment();
                }
                transaction.replace(R.id.content, buildingNoFragment);
                break;
        }
        transaction.commit();
    }

    public void goBack() {
        // All eight keys are always written, even when a value is null, and the code is
        // HOUSE_RESULTCODE rather than RESULT_OK because that is the code
        // BoundHouseActivity.onActivityResult checks.
        Intent data = new Intent();
        data.putExtra(BoundHouseActivity.NOW_STEP, step);
        data.putExtra("city", city);
        data.putExtra("cityId", cityId);
        data.putExtra("community", community);
        data.putExtra("projectId", projectId);
        data.putExtra("buildingNo", buildingNo);
        data.putExtra("buildId", buildId);
        data.putExtra("unitRoomNo", unitRoomNo);
        data.putExtra("resourceId", resourceId);
        setResult(BoundHouseActivity.HOUSE_RESULTCODE, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is taken over, so the result is set before finishing;
        // repeat events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getUnitRoomNo() {
        return unitRoomNo;
    }

    public void setUnitRoomNo(String unitRoomNo) {
        this.unitRoomNo = unitRoomNo;
    }

    /**
     * Overrides a BaseActivity method, so any call to getResourceId() on this activity, including
     * from BaseActivity code, returns the resource id held here.
     */
    @Override
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }
}
