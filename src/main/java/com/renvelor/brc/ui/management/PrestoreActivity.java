/*
 * Screen that shows a prestored balance above a list of records, with a button that opens the
 * top-up screen. onCreate binds the views, shows a starting total and builds the adapter over an
 * empty list. Each time the screen resumes it sends two independent requests. One writes the
 * balance into the total text. The other refills the shared record list in place and tells the
 * adapter to redraw. Because initViews runs in onCreate, the list and adapter already exist before
 * the first onResume callback can use them.
 */
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.ProstoreAdapter;
import com.renvelor.brc.adapter.ProstoreInfo;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.UIHelper;
import com.renvelor.brc.util.Utils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrestoreActivity extends BaseActivity {
    @ViewInject(R.id.return_btn)
    private View back;

    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.recharge)
    private Button recharge;
    @ViewInject(R.id.list)
    private ListView listView;

    /**
     * Text shown in the total view: first the value passed in under key "0", then "￥" followed by
     * the balance from the server.
     */
    private String totalFee;
    private ProstoreAdapter adapter;

    private ProgressDialog searchBalanceMoneyDialog;
    /**
     * The adapter was built on this exact instance, so queryData changes it in place and must
     * never reassign it.
     */
    private ArrayList<ProstoreInfo> prostoreInfos;
    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prestore_activity);
        ViewUtils.inject(this);

        // The value stored under "0" is cast to String and shown until the balance request
        // replaces it.
        totalFee = (String) getVo("0");
        initViews();
    }

    private void initViews() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the started screen gets an empty bundle and request
                // code 1.
                specialSkip(InputPrestoreActivity.class);
            }
        });

        total.setText(totalFee);

        prostoreInfos = new ArrayList<>();
        // The adapter shares prostoreInfos rather than a copy, which is why queryData only has to
        // mutate the list and call notifyDataSetChanged.
        adapter = new ProstoreAdapter(prostoreInfos, activity, R.layout.item_prestore_record);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void queryData() {
        ApiClient.getInstance().searchPayLine(activity, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A non-200 status, or an "r" other than "0", leaves both the rows and the empty
                // message as they were.
                if (200 == status.getCode()) {
                    if ("0".equals(object.optString("r"))) {
                        JSONArray list = object.optJSONArray("data");
                        if (list != null && list.length() != 0) {
                            // Old rows are cleared before the new rows are added. A missing or
                            // empty array also clears the previous rows and shows the empty
                            // message.
                            prostoreInfos.clear();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject json = list.optJSONObject(i);
                                if (json != null) {
                                    prostoreInfos.add(ProstoreInfo.parse(json));
                                }
                            }
                            // The message is hidden only if at least one element was a JSON
                            // object. If every element is skipped, the list is empty and the
                            // message keeps its earlier visibility.
                            if (!Utils.isEmpty(prostoreInfos)) {
                                emptyMsg.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            prostoreInfos.clear();
                            adapter.notifyDataSetChanged();
                            emptyMsg.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });
    }


    private void searchBalanceMoney() {
        // A new dialog is created on every call and is cancelled in both callbacks, whether the
        // request succeeds or fails.
        searchBalanceMoneyDialog = UIHelper.createProgressDialog(this, null, "加载中", false);
        ApiClient.getInstance().searchBalanceMoney(activity, new OkHttpJsonCallback() {

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                if (searchBalanceMoneyDialog != null && searchBalanceMoneyDialog.isShowing()) {
                    searchBalanceMoneyDialog.cancel();
                }
                Toast.makeText(PrestoreActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                if (searchBalanceMoneyDialog != null && searchBalanceMoneyDialog.isShowing()) {
                    searchBalanceMoneyDialog.cancel();
                }
                // For example, a balance of "12.50" is shown as "￥12.50". A non-200 code only
                // shows a toast and leaves the total unchanged.
                if (response.code() == 200 && object != null) {
                    if ("0".equals(object.optString("r"))) {
                        JSONObject data = object.optJSONObject("data");
                        totalFee = data.optString("balance");
                        totalFee = "￥" + totalFee;
                        total.setText(totalFee);
                    }
                } else {
                    toast("网络错误");
                }
            }
        });
    }

    /**
     * Each extra is stored under its index as a string key. Two values go under "0" and "1", which
     * is the key scheme onCreate reads with "0".
     */
    public void specialSkip(Class<? extends Activity> cls, Serializable... serializable) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        for (int i = 0; i < serializable.length; i++) {
            Serializable value = serializable[i];
            bundle.putSerializable("" + i, value);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running both requests here refreshes the balance and records on first display and on
        // every return, including coming back from the top-up screen.
        searchBalanceMoney();
        queryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result code is acted on. Any refresh after returning comes from onResume.
        switch (resultCode) {
            default:
                break;
        }
    }
}
