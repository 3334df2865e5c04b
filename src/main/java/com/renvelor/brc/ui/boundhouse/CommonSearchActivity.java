/*
 * Runs a live keyword search whose target is chosen by the intent extra type. Types 1 and 2 query
 * one address endpoint with that type number, and type 4 queries room numbers within the project
 * given by the projectId extra. initView wires the views, reads the extras and registers a text
 * watcher that sends a request on every edit; initData then sends one with an empty keyword. An
 * accepted response rebuilds the shared search list, which backs a single SearchAdapter created on
 * first use. Tapping a row returns its id and name as the activity result and finishes.
 */
package com.renvelor.brc.ui.boundhouse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.adapter.SearchAdapter;
import com.renvelor.brc.ui.boundhouse.bean.SearchBean;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.UtilJSONHelper;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 复用activity 通过type区别
// type:1 -> 地址搜索（二手房、新房）
// type:2 -> 地址搜索（租房）
// type:4 -> 楼栋号搜索
public class CommonSearchActivity extends BaseActivity {
    private View return_back;
    private EditText input_serach;
    private TextView title_tv;
    private TextView cancel;
    private int type;//搜索的类型
    private SearchAdapter adapter;
    private ListView query_results_lv;
    private String title;
    private String key;//搜索关键词
    /**
     * Cleared and refilled by whichever search response is accepted; both the adapter and the row
     * click read from this one list.
     */
    private ArrayList<SearchBean> search = new ArrayList<>();
    /**
     * Read from the intent only when type is 4; otherwise it stays null.
     */
    private String projectId;//房源所在项目id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_search_layout);
        // initView must run first: it reads type from the intent, and the initial search in
        // initData switches on it.
        initView();
        initData();

    }

    private void initView() {
        return_back = findViewById(R.id.return_back);
        title_tv = (TextView) findViewById(R.id.title);
        input_serach = (EditText) findViewById(R.id.input_serach);
        cancel = (TextView) findViewById(R.id.cancel);
        query_results_lv = (ListView) findViewById(R.id.query_results_lv);

        //返回上一个页面
        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonSearchActivity.this.finish();
            }
        });
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonSearchActivity.this.finish();
            }
        });

        //监听输入框中的内容变化情况
        input_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends a new request with the whole field text. Only a response whose
                // keyword still matches the field replaces the list.
                key = input_serach.getText().toString();
                searchKey(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //点击条目选择
        query_results_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Position i indexes search directly since the adapter was constructed with that
                // same list.
                intent.putExtra("id", search.get(i).getId());
                intent.putExtra("name", search.get(i).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Intent intent = this.getIntent();
        // A missing type extra falls back to 1, the address search.
        type = intent.getIntExtra("type", 1);
        title = intent.getStringExtra("title");
        title_tv.setText(title);
        if (type == 4) {//如果是楼栋号的type，则需要传递projectId
            projectId = intent.getStringExtra("projectId");
        }
    }

    private void initData() {
        // The field is still empty here, so this empty keyword matches it and its response is
        // shown; if the user types before it returns, the response is stale and is dropped.
        searchKey("");
    }


    //根据搜索的类型加载
    private void searchKey(String key) {
        switch (type) {
            case 1:
                searchCity(key, "1");
                break;
            case 2:
                searchCity(key, "2");
                break;
            case 4:
                searchBuildNo(key);
                break;
            // Any other type sends no request and leaves the list empty.
            default:
                break;
        }
    }


    //搜索楼栋号
    private void searchBuildNo(final String key) {
        // Without a network no request is sent for this keystroke and the network error page is
        // shown instead.
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            try {
                // The loading page is shown for every request; only a response whose keyword still
                // matches the field hides it.
                showLoadingPage();
                // The token is read from shared preferences under the key token and sent at the
                // top level beside params: {"params":{"projectId":..,"roomNum":key},"token":..}.
                String token = new SpUtil(this).getStringValue("token");
                JSONObject input = new JSONObject();
                JSONObject Param = new JSONObject();
                // putOpt skips a null value, so without a projectId extra that key is left out of
                // params.
                Param.putOpt("projectId", projectId);
                Param.putOpt("roomNum", key);
                input.put("params", Param);
                input.put("token", token);
                OkHttpUtils.post("https://jcp.example/api/resource/app/query/roomnum")
                        .tag(this)
                        .postJson(input.toString())
                        .execute(new OkHttpJsonCallback() {
                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                // A response for a keyword no longer in the field is ignored.
                                if (!key.equals(input_serach.getText().toString())) {
                                    return;
                                }
                                hideLoadingPage();
                                // A non-200 code or missing body does nothing further, leaving the
                                // previous list on screen.
                                if (response.code() == 200 && object != null) {
                                    try {
                                        // Status 1 replaces the list, status 0 shows the server
                                        // message and the error page, and any other status leaves
                                        // the list as it was.
                                        if ("1".equals(object.getString("status"))) {
                                            JSONArray data = object.getJSONArray("data");
                                            search.clear();
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject room = data.getJSONObject(i);
                                                // Each room must have resourceId and resourceName; a
                                                // missing one throws into the catch below, which
                                                // shows the error page.
                                                SearchBean roomBean = new SearchBean(
                                                        room.getString("resourceId"),
                                                        room.getString("resourceName"),
                                                        "");
                                                search.add(roomBean);
                                            }
                                            // The adapter is created and attached only once; later
                                            // responses just call notifyDataSetChanged on the
                                            // adapter that was built with this same search list
                                            // object.
                                            if(adapter == null){
                                                adapter = new SearchAdapter(activity, search);
                                                query_results_lv.setAdapter(adapter);
                                            }else{
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else if ("0".equals(object.getString("status"))) {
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
                            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                if (!key.equals(input_serach.getText().toString())) {
                                    return;
                                }
                                showCodeErrorPage();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //搜索小区
    private void searchCity(final String key, String type) {
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            try {
                showLoadingPage();
                JSONObject input = new JSONObject();
                JSONObject params = new JSONObject();
                params.putOpt("type", type);//1:二手房/新房 搜索地址 2:租房
                params.putOpt("keyword", key);
                // Body shape: {"params":{"type":..,"keyword":key}}; unlike the room search, no
                // token is sent.
                input.putOpt("params", params);
                OkHttpUtils.post("http://jcp.example/api/query/division/keword")
                        .tag(this)
                        .postJson(input.toString())
                        .execute(new OkHttpJsonCallback() {
                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                if (!key.equals(input_serach.getText().toString())) {
                                    return;
                                }
                                hideLoadingPage();
                                if (response.code() == 200 && object != null) {
                                    try {
                                        if ("1".equals(object.getString("status"))) {
                                            JSONArray data = object.getJSONArray("data");
                                            search.clear();
                                            for (int i = 0; i < data.length(); i++) {
                                                data.getJSONObject(i);
                                                // Each array entry is passed as JSON text to
                                                // UtilJSONHelper.getSingleBean to build a
                                                // SearchBean, rather than read field by field as in
                                                // the room search.
                                                search.add(UtilJSONHelper.getSingleBean(data.getJSONObject(i).toString(), SearchBean.class));
                                            }
                                            if(adapter == null){
                                                adapter = new SearchAdapter(activity, search);
                                                query_results_lv.setAdapter(adapter);
                                            }else{
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else if ("0".equals(object.getString("status"))) {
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
                            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                // Stale failures are ignored just like stale responses, so an
                                // error for an old keyword does not replace the current results.
                                if (!key.equals(input_serach.getText().toString())) {
                                    return;
                                }
                                showCodeErrorPage();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
