/*
 * Collects a house selection step by step, then submits it for binding after a phone check.
 * Tapping a row starts BindingProcessActivity for that step with the selections above it; its
 * result carries back the step reached and all selection strings, which replace the old ones
 * before the rows are refilled. At STEP_FINISH the phone panel appears and getMobileCallback loads
 * the room's numbers on file. The user types the last four digits of the shown number, and
 * startVerify posts them with the stored ids; on success the returned house data goes to
 * preferences and the activity finishes with RESULT_OK.
 */
package com.renvelor.brc.ui.boundhouse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.HomePageFragment;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.DataCleanManager;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundHouseActivity extends BaseActivity {
    /**
     * Request code used to start BindingProcessActivity and the result code it sends back;
     * onActivityResult handles only this pair, so a result coming back any other way is ignored.
     */
    public static final int HOUSE_REQUESTCODE = 1;
    public static final int HOUSE_RESULTCODE = 2;
    public static final String NOW_STEP = "Step";
    /**
     * Steps are numbered in selection order so row clicks can gate with <=. onActivityResult
     * treats a step value as meaning the selections before it are made, e.g. 3 shows city and
     * community. STEP_FINISH has no picker of its own; it unlocks phone verification.
     */
    public static final int STEP_CITY = 1;
    public static final int STEP_COMMUNITY = 2;
    public static final int STEP_BUILDING_NO = 3;
    public static final int STEP_UNIT_ROOM_NUMBER = 4;
    public static final int STEP_FINISH = 5;

    private final String url = "https://service.example/api/saveRenZhen";
    private SpUtil spUtil;

    private View return_back;
    private LinearLayout city_layout;
    private TextView city_tv;
    private LinearLayout community_layout;
    private TextView community_tv;
    private LinearLayout building_no_layout;
    private TextView building_no_tv;
    private LinearLayout unit_room_number_layout;
    private TextView unit_room_number;
    private LinearLayout verify_phone_layout;
    private TextView front_phone;
    private EditText last_phone_no_et;
    private Button start_verify_bt;
    private Button next_verify_phone_bt;

    /**
     * Starts at STEP_CITY, so only the city row opens until a result raises it.
     */
    private int step = STEP_CITY;

    private String resourceId;//房间资源id
    private String city;//城市
    private String cityId;//城市id
    private String community;//社区
    private String projectId;//物业id
    private String buildingNo;//楼栋号
    private String buildId;//楼栋id
    private String unitRoomNo;//单元和房号

    //=======获取认证手机数据=============
    private ArrayList<String> mobiles = new ArrayList<>();
    /**
     * Index into mobiles advanced by the change button; it is read modulo the list size so it
     * wraps, e.g. with three numbers it goes 0, 1, 2, then 3 % 3 = 0.
     */
    private int currentPhoneIndex;
    private String currentPhone;//当前显示的手机号
    /**
     * True only after the last number lookup answered with status "0"; it decides whether the next
     * button refetches or cycles.
     */
    private boolean isPhoneOk;
    /**
     * Callback shared by both number lookups, from onActivityResult and from the next button.
     * onBefore clears isPhoneOk so a failed or non-"0" reply leaves the button in refetch mode,
     * and onAfter hides the loading indicator shown in onBefore.
     */
    OkHttpJsonCallback getMobileCallback = new OkHttpJsonCallback() {
        @Override
        public void onBefore(BaseRequest request) {
            showLoading();
            isPhoneOk = false;
        }

        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            if (response.code() == 200 && object != null) {
                try {
                    if ("0".equals(object.getString("status"))) {
                        isPhoneOk = true;
                        // Once numbers load, the button switches from refetching to cycling
                        // through them.
                        next_verify_phone_bt.setText("换一个");

                        JSONArray data = object.getJSONArray("data");
                        // The list is replaced rather than appended to, so repeated fetches never
                        // pile up duplicates.
                        mobiles.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject mobile = (JSONObject) data.get(i);
                            mobiles.add(mobile.optString("mobile"));
                        }
                        // With an empty list currentPhone keeps its previous value; after
                        // onActivityResult has cleared it, it stays null and startVerify refuses
                        // to submit.
                        if (mobiles.size() > 0) {
                            currentPhone = mobiles.get(0);
                            currentPhoneIndex = 0;
                            // Only the first seven characters are shown, in 3-4 groups, e.g.
                            // "12345678901" shows "123-4567-", and the user supplies the rest;
                            // substring needs at least seven characters.
                            front_phone.setText(currentPhone.substring(0, 3) + "-"
                                    + currentPhone.substring(3, 7) + "-");
                        }
                    } else if ("1".equals(object.getString("status"))) {
                        // Status "1" shows the server's message; any other status, a non-200 code
                        // or a null object changes nothing beyond onAfter hiding the loading
                        // indicator.
                        Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "数据解析失败！请重新再试！", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            Toast.makeText(activity, "网络错误，稍后重试!",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAfter(boolean isFromCache, JSONObject t, Call call, Response response, Exception e) {
            hideLoading();
        }
    };
    //======================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bound_house_layout);
        initView();
        InitListener();
    }

    private void initView() {
        return_back = findViewById(R.id.return_back);
        city_layout = (LinearLayout) findViewById(R.id.city_layout);
        city_tv = (TextView) findViewById(R.id.city);
        community_layout = (LinearLayout) findViewById(R.id.community_layout);
        community_tv = (TextView) findViewById(R.id.community);
        building_no_layout = (LinearLayout) findViewById(R.id.building_no_layout);
        building_no_tv = (TextView) findViewById(R.id.building_no);
        unit_room_number_layout = (LinearLayout) findViewById(R.id.unit_room_number_layout);
        unit_room_number = (TextView) findViewById(R.id.unit_room_number);
        verify_phone_layout = (LinearLayout) findViewById(R.id.verify_phone_layout);
        front_phone = (TextView) findViewById(R.id.front_phone);
        last_phone_no_et = (EditText) findViewById(R.id.last_phone_no);
        next_verify_phone_bt = (Button) findViewById(R.id.next_verify_phone);
        start_verify_bt = (Button) findViewById(R.id.start_verify);
    }

    private void InitListener() {
        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city row is always open and puts step back to STEP_CITY.
                step = STEP_CITY;
                startBinding(step);
            }
        });

        community_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each later row opens only when step is past the previous row's step; clicking it
                // sets step to that row's own value, which lowers it when an earlier row is picked
                // again.
                if (step <= STEP_CITY) {
                    Toast.makeText(activity, "您还没有选择城市哦！", Toast.LENGTH_LONG).show();
                } else {
                    step = STEP_COMMUNITY;
                    startBinding(step);
                }
            }
        });

        building_no_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step <= STEP_COMMUNITY) {
                    Toast.makeText(activity, "您还没有选择社区哦！", Toast.LENGTH_LONG).show();
                } else {
                    step = STEP_BUILDING_NO;
                    startBinding(step);
                }
            }
        });

        unit_room_number_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step <= STEP_BUILDING_NO) {
                    Toast.makeText(activity, "您还没有选择楼栋哦！", Toast.LENGTH_LONG).show();
                } else {
                    step = STEP_UNIT_ROOM_NUMBER;
                    startBinding(step);
                }
            }
        });

        next_verify_phone_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No good lookup yet means refetch with the current resourceId; a single number
                // cannot be changed; with two or more the next one is shown and the typed digits
                // cleared, since they belonged to the old number. An empty loaded list matches no
                // case and does nothing.
                if (!isPhoneOk) {
                    next_verify_phone_bt.setText("重新获取");
                    ApiClient.getInstance().getRenZhenMobile(BoundHouseActivity.this, resourceId, getMobileCallback);
                } else if (mobiles.size() == 1) {
                    Toast.makeText(activity, "没有更多手机号码了！", Toast.LENGTH_LONG).show();
                } else if (mobiles.size() > 1) {
                    currentPhoneIndex = currentPhoneIndex + 1;
                    currentPhone = mobiles.get(currentPhoneIndex % mobiles.size());
                    front_phone.setText(currentPhone.substring(0, 3) + "-"
                            + currentPhone.substring(3, 7) + "-");
                    last_phone_no_et.setText("");
                }
            }
        });

        start_verify_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission happens only at STEP_FINISH, and startBinding and reset also disable
                // the button outside it. Empty and shorter-than-four input is rejected; longer
                // input passes unchanged.
                if (step == STEP_FINISH) {
                    if ("".equals(last_phone_no_et.getText().toString())) {
                        Toast.makeText(activity, "请填写后四位手机号码！", Toast.LENGTH_LONG).show();
                    } else if (last_phone_no_et.getText().toString().length() < 4) {
                        Toast.makeText(activity, "请将后四位号码填写完整！", Toast.LENGTH_LONG).show();
                    } else {
                        startVerify(last_phone_no_et.getText().toString());
                    }
                }
            }
        });
    }

    private void startVerify(String lastMobile) {
        // The network and loaded-number checks come first; showLoading runs only once both pass.
        if (!AppUtils.checkNet(activity)) {
            Toast.makeText(this, "网络不给力哦！", Toast.LENGTH_LONG).show();
        } else if (currentPhone == null) {
            Toast.makeText(this, "请先获取验证手机号！", Toast.LENGTH_LONG).show();
        } else {
            try {
                showLoading();
                JSONObject input = new JSONObject();
                // contactId is read from preferences through SpUtil; the other ids come from the
                // last selection result.
                spUtil = new SpUtil(activity);
                final JSONObject params = new JSONObject();
                params.putOpt("resourceId", resourceId);
                params.putOpt("projectId", projectId);
                params.putOpt("contactId", spUtil.getStringValue("contactId"));
                // The submitted number is the first seven characters of the shown number plus the
                // typed digits, e.g. "1234567" + "8901" gives "12345678901".
                params.putOpt("mobile", currentPhone.substring(0, 7) + lastMobile);
                // The body is {"params": {resourceId, projectId, contactId, mobile}}, posted as
                // JSON to url and tagged with this activity.
                input.putOpt("params", params);
                OkHttpUtils.post(url).tag(this).postJson(input.toString()).execute(new OkHttpJsonCallback() {
                    @Override
                    public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                        // Loading is hidden on every response path here, including non-200 and
                        // unparsable replies, which show no message.
                        hideLoading();
                        if (response.code() == 200 && object != null) {
                            try {
                                if ("0".equals(object.getString("status"))) {
                                    JSONObject data = object.getJSONObject("data");
                                    // On status "0" the bound house's ids and names overwrite the
                                    // stored ones and balanceId is cleared to "".
                                    SpUtil sp = new SpUtil(BoundHouseActivity.this);
                                    sp.setValue("userType", data.getString("userType"));
                                    sp.setValue("projectId", data.getString("projectId"));
                                    sp.setValue("resourceId", data.getString("resourceId"));
                                    sp.setValue("projectName", data.getString("projectName"));
                                    sp.setValue("resourceName", data.getString("resourceName"));
                                    sp.setValue("tenancyId", data.getString("tenancyId"));
                                    sp.setValue("balanceId", "");

                                    // The home page is flagged to refresh and its cached
                                    // "HomeInfo.data" file deleted so it reloads for the new
                                    // house; the whole data object is also kept under "DoorData"
                                    // in the "DoorConfig" preferences, and commit writes it
                                    // synchronously before finishing.
                                    HomePageFragment.isNeedRefresh = true;//清空并刷新缓存
                                    DataCleanManager.deleteFileByFileName(activity, "HomeInfo.data");
                                    SharedPreferences spf = activity.getSharedPreferences("DoorConfig", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = spf.edit();
                                    editor.putString("DoorData", data.toString());
                                    editor.commit();

                                    Toast.makeText(activity, "绑定房屋成功！", Toast.LENGTH_LONG).show();
                                    // RESULT_OK tells whoever started this activity for a result
                                    // that binding succeeded.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if ("1".equals(object.getString("status"))) {
                                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                        hideLoading();
                        Toast.makeText(activity, "绑定房屋失败！", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startBinding(int step) {
        // Earlier verification is hidden and disabled because the selection is about to change;
        // only a STEP_FINISH result shows it again.
        verify_phone_layout.setVisibility(View.GONE);
        start_verify_bt.setEnabled(false);

        Intent intent = new Intent(this, BindingProcessActivity.class);
        intent.putExtra("step", step);
        // Each step gets the selections above it; the city step gets none, and STEP_FINISH or any
        // other value likewise sends only the step.
        switch (step) {
            case STEP_COMMUNITY:
                intent.putExtra("city", city);
                intent.putExtra("cityId", cityId);
                break;
            case STEP_BUILDING_NO:
                intent.putExtra("city", city);
                intent.putExtra("cityId", cityId);
                intent.putExtra("community", community);
                intent.putExtra("projectId", projectId);
                break;
            case STEP_UNIT_ROOM_NUMBER:
                intent.putExtra("city", city);
                intent.putExtra("cityId", cityId);
                intent.putExtra("community", community);
                intent.putExtra("projectId", projectId);
                intent.putExtra("buildingNo", buildingNo);
                intent.putExtra("buildId", buildId);
                break;
        }
        startActivityForResult(intent, HOUSE_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's HOUSE_RESULTCODE with non-null data is handled; anything else leaves
        // step, selections and rows untouched.
        if (requestCode == HOUSE_REQUESTCODE && resultCode == HOUSE_RESULTCODE && data != null) {
            // A missing step extra counts as STEP_CITY.
            step = data.getIntExtra(NOW_STEP, 1);
            System.out.println("aaaaaaaa:step" + step);
            // reset runs before setResultData so old selections never survive: each field takes
            // the returned value, which is null when the picker had none.
            reset();
            setResultData(data);
            // Rows fill cumulatively up to the one before the returned step, each showing the
            // chain of names so far, e.g. the building row shows city + community + buildingNo;
            // STEP_CITY fills nothing.
            switch (step) {
                case STEP_CITY:
                    break;
                case STEP_COMMUNITY:
                    city_tv.setText(city);
                    break;
                case STEP_BUILDING_NO:
                    city_tv.setText(city);
                    community_tv.setText(city + community);
                    break;
                case STEP_UNIT_ROOM_NUMBER:
                    city_tv.setText(city);
                    community_tv.setText(city + community);
                    building_no_tv.setText(city + community + buildingNo);
                    break;
                case STEP_FINISH:
                    city_tv.setText(city);
                    community_tv.setText(city + community);
                    building_no_tv.setText(city + community + buildingNo);
                    unit_room_number.setText(city + community + buildingNo + unitRoomNo);
                    verify_phone_layout.setVisibility(View.VISIBLE);
                    start_verify_bt.setEnabled(true);
                    //获取认证过的手机号
                    mobiles.clear();
                    // Clearing currentPhone and the shown prefix makes startVerify refuse until
                    // the lookup for the new resourceId loads a number, so a number from the
                    // previous room cannot be submitted.
                    currentPhone = null;
                    front_phone.setText("");
                    ApiClient.getInstance().getRenZhenMobile(this, resourceId, getMobileCallback);
                    break;
            }
        }
    }

    /**
     * Copies all eight strings; getStringExtra returns null for any key that is absent.
     */
    private void setResultData(Intent data) {
        city = data.getStringExtra("city");
        cityId = data.getStringExtra("cityId");
        community = data.getStringExtra("community");
        projectId = data.getStringExtra("projectId");
        buildingNo = data.getStringExtra("buildingNo");
        buildId = data.getStringExtra("buildId");
        unitRoomNo = data.getStringExtra("unitRoomNo");
        resourceId = data.getStringExtra("resourceId");
    }

    private void reset() {
        // Fields are set to "" here, but setResultData then overwrites each one, possibly with
        // null.
        city = "";
        cityId = "";
        community = "";
        projectId = "";
        buildingNo = "";
        buildId = "";
        unitRoomNo = "";
        resourceId = "";

        // Texts are emptied so the hints show; verification stays hidden and the submit button
        // disabled until a STEP_FINISH result turns them back on.
        city_tv.setText("");
        city_tv.setHint("请选择城市");
        community_tv.setText("");
        community_tv.setHint("请选择社区");
        building_no_tv.setText("");
        building_no_tv.setHint("请选择楼栋号");
        unit_room_number.setText("");
        unit_room_number.setHint("请选择单元和房号");
        verify_phone_layout.setVisibility(View.GONE);
        start_verify_bt.setEnabled(false);
    }
}
