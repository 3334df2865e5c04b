/*
 * Shows a list of properties fetched from a payment service and hands the one the user taps back
 * to the calling screen. onCreate binds views and listeners, then loadData posts the request.
 * getPropertyCallback fills propertys and attaches a new BuildingAdapter. A tap stores
 * currentProperty, and goBack turns it into the activity result before finishing; the back button
 * and back key also go through goBack. Requests are tagged with the activity so onDestroy can
 * cancel any still pending.
 */
package com.renvelor.brc.ui.boundhouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.adapter.BuildingAdapter;
import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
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

public class ChoosePropertyActivity extends BaseActivity {
    private View return_back;
    private ListView property_lv;
    /**
     * Cleared before each successful refill, so a reload does not duplicate entries.
     */
    private ArrayList<BuildingBean> propertys=new ArrayList<BuildingBean>();
    private BuildingAdapter adapter;
    /**
     * Set only by a list tap; goBack returns a result only when this is non-null.
     */
    private BuildingBean currentProperty;

    /**
     * 获取物业接口回调
     */
    OkHttpJsonCallback getPropertyCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoadingPage();
            // optString does not throw on a missing key, so a reply without resultCode goes to the
            // error branch.
            if ("200".equals(object.optString("resultCode"))) {
                try {
                    JSONArray data = object.getJSONArray("resultData");
                    // An empty array shows the blank page and keeps whatever list was shown
                    // before.
                    if (data.length() == 0) {
                        showBlankPagePage();
                    } else {
                        propertys.clear();
                        for (int i = 0; i < data.length(); i++) {
                            // getString throws on a missing payType, name or id, which lands in
                            // the catch below; the last three constructor arguments are always
                            // empty here.
                            propertys.add(
                                    new BuildingBean(
                                            data.getJSONObject(i).getString("payType"),
                                            data.getJSONObject(i).getString("name"),
                                            data.getJSONObject(i).getString("id"),
                                            "", "", ""));
                        }
                        adapter = new BuildingAdapter(activity, propertys, "");
                        property_lv.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showCodeErrorPage();
                }
            } else {
                Toast.makeText(activity, object.optString("resultMessage"), Toast.LENGTH_LONG).show();
                showCodeErrorPage();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            showCodeErrorPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_property_layout);
        // initListener looks up property_lv, which the response callback started by initData
        // writes to, so this order must stay.
        initView();
        initListener();
        initData();
    }
    private void initView() {
        return_back = this.findViewById(R.id.return_back);
    }

    private void initListener() {
        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        property_lv = (ListView) findViewById(R.id.property_lv);
        property_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes propertys directly because the adapter was built from that
                // list.
                if(propertys.get(i) != null){
                    currentProperty = propertys.get(i);
                    goBack();
                }
            }
        });
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            showLoadingPage();
            try {
                JSONObject params = new JSONObject();
                params.putOpt("service", "cn.vallevel.payservice-tw~api~G_Tenantrys");
                // The tag links this call to the cancelTag call in onDestroy.
                OkHttpUtils.post("http://pay.example/apitw/v8")
                        .tag(this)
                        .postJson(params.toString())
                        .execute(getPropertyCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //返回上级页面
    public void goBack() {
        // With nothing tapped no result is set, so the caller gets the default cancelled result
        // with no extras.
        if (currentProperty != null) {
            Intent intent = new Intent();
            intent.putExtra("payType", currentProperty.getTypeName());
            intent.putExtra("id", currentProperty.getBuildId());
            intent.putExtra("name", currentProperty.getBuildName());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void reLoading() {
        super.reLoading();
        // Retries with the same request; a success rebuilds propertys.
        this.loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled; repeats from a held back key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
