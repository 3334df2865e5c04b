/*
 * Shows the user's house arrears list and prestore balance, and opens the recharge or
 * arrears-record screens. onCreate injects the views and wires the listeners, the list and its
 * footer. Each onResume fires two independent requests. searchBalanceMoney fills the total label
 * and saves balanceId into the "Token" preferences, and the recharge button later reads that id
 * back. queryData replaces the list adapter's rows. Pull-to-refresh goes through LoadData(0),
 * which resets pageNum before querying again.
 */
package com.renvelor.brc.ui.management;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.HouseArrearageAdapter;
import com.renvelor.brc.adapter.HouseArrearageInfo;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.UIHelper;
import com.renvelor.brc.util.Utils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementActivity extends BaseActivity {

    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.list)
    private PullToRefreshListView listView;

    private HouseArrearageAdapter adapter;

    @ViewInject(R.id.recharge_layout)
    private TextView recharge_layout;

    /**
     * Backing list owned by the adapter; queryData clears and refills this same instance in place,
     * so it must never be reassigned after initViews.
     */
    private ArrayList<HouseArrearageInfo> houseArrearageInfo;

    /**
     * Shown balance text, passed on to PrestoreActivity; it stays "￥0.00" until a balance response
     * with r "0" replaces it.
     */
    private String totalFee = "￥0.00";

    /**
     * pageNum is reset to 1 by flag 0 and raised by any other flag; isMoreData, when true, makes
     * non-zero-flag loads return at once.
     */
    private int pageNum = 1;
    private boolean isMoreData = false;

    /**
     * Kept as a field so either balance callback can cancel it, but only while it is still
     * showing.
     */
    private ProgressDialog searchBalanceMoneyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinepay_activity);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        recharge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String id = new SpUtil(ManagementActivity.this).getStringValue("balanceId");
                // A blank id or "0" means no prestore account, so a toast is shown instead of
                // opening PrestoreActivity.
                if (id.equals("") || "0".equals(id)) {
                    toast("无预存款账户");
                } else {
                    skip(PrestoreActivity.class, totalFee);
                }
            }
        });
        houseArrearageInfo = new ArrayList<>();
        adapter = new HouseArrearageAdapter(houseArrearageInfo, activity, R.layout.item_arrearage);
        // Calls the override below, which adds the footer, empty view and refresh listener before
        // the adapter is attached.
        initListView(adapter, listView, showBlankPagePage());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The item comes from the list view's own adapter, so the position counts the
                    // added footer; the footer row gives null and is ignored, and a failed cast is
                    // caught and logged.
                    HouseArrearageInfo info = (HouseArrearageInfo) adapterView.getAdapter().getItem(position);
                    if (info != null)
                        skip(ArrearageRecordActivity.class, info.getresourceId(), info.getprojectName() + info.getresourceName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void initListView(BaseAdapter adapter, PullToRefreshListView listView, View blankPage) {
        if (listView != null) {

            // Fills the footer fields that loadDataList and queryData toggle later, so this must
            // run before any load.
            lv_footer = makeView(R.layout.listview_footer);
            listView.getRefreshableView().addFooterView(lv_footer);
            get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
            tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
            loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);

            listView.setEmptyView(blankPage);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The pull header's last-updated label gets the current date and time in
                    // abbreviated form before the reload.
                    String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    LoadData(0);
                }
            });
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                }
            });
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every return to the screen, so balance and arrears are fresh after
        // coming back from recharge or record screens.
        searchBalanceMoney();
        LoadData(0);
    }

    @Override
    public void LoadData(int flag) {
        loadDataList(flag);
    }

    /**
     * Flag 0 means a full reload from page 1. Any other flag is a next-page load, which shows the
     * footer's progress bar and loading text before raising pageNum.
     */
    public void loadDataList(int flag) {
        if (flag == 0) {
            pageNum = 1;
        } else {
            if (isMoreData) {
                return;
            }
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum++;
        }
        queryData();

    }

    private void queryData() {

        // Both callbacks undo the loading state: they hide the loading view, end the pull
        // animation and hide the footer bar, so the list never stays in refresh mode after an
        // error.
        showLoading();
        ApiClient.getInstance().queryArrayList(activity, new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject obj,
                                       Request request, Response response) {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                // Only HTTP 200 with r "0" touches the list; any other r value leaves the old rows
                // on screen.
                if (response.code() == 200) {

                    if (obj != null && "0".equals(obj.optString("r"))) {
                        JSONArray jsonArray = obj.optJSONArray("data");
                        houseArrearageInfo.clear();
                        if (jsonArray != null && jsonArray.length() != 0) {
                            // Old rows are cleared before the new array is parsed. An empty
                            // response leaves the list empty and calls the blank-page view
                            // instead.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.optJSONObject(i);
                                if (temp != null) {
                                    houseArrearageInfo.add(HouseArrearageInfo.parse(temp));
                                }
                            }
                            // Entries that are not JSON objects are skipped, so a data array such
                            // as [1, 2] still ends with an empty list and the blank page.
                            if (Utils.isEmpty(houseArrearageInfo)) {
                                showBlankPagePage();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Needed so the adapter drops the rows cleared above before the blank
                            // page shows.
                            adapter.notifyDataSetChanged();
                            showBlankPagePage();
                        }
                    }
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception error) {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);

                // Shows a short "network error, try again later" toast.
                Toast.makeText(ManagementActivity.this,
                        "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }

        });

    }

    private void searchBalanceMoney() {
        // The dialog is built with UIHelper before the request and cancelled in whichever callback
        // runs first.
        searchBalanceMoneyDialog = UIHelper.createProgressDialog(this, null, "加载中", false);
        ApiClient.getInstance().searchBalanceMoney(activity, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception error) {
                if (searchBalanceMoneyDialog != null && searchBalanceMoneyDialog.isShowing()) {
                    searchBalanceMoneyDialog.cancel();
                }
                Toast.makeText(ManagementActivity.this,
                        "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject obj, Request request, Response response) {
                if (searchBalanceMoneyDialog != null && searchBalanceMoneyDialog.isShowing()) {
                    searchBalanceMoneyDialog.cancel();
                }
                if (response.code() == 200 && obj != null) {
                    try {
                        // obj.get throws JSONException when "r" is missing; it is caught and
                        // logged, and the label keeps its old value.
                        if (!"".equals(obj.get("r"))) {
                            if ("0".equals(obj.optString("r"))) {
                                JSONObject data = obj.optJSONObject("data");
                                // A response with r "0" has its data object read for balance and
                                // balanceId.
                                totalFee = data.optString("balance");
                                String balanceId = data.optString("balanceId");
                                SharedPreferences spf = getSharedPreferences("Token", MODE_PRIVATE);
                                SharedPreferences.Editor editor = spf.edit();
                                editor.putString("balanceId", balanceId);
                                // commit writes synchronously, so the saved id is in place before
                                // the recharge button can read it.
                                editor.commit();
                                // For example, a balance of "12.50" becomes "￥12.50", which is
                                // both shown here and passed on by the recharge button.
                                totalFee = "￥" + totalFee;
                                total.setText(totalFee);
                            } else if ("1".equals(obj.optString("r"))) {
                                // With r "1" the server's message text in "m" is shown as a toast.
                                String code = obj.optString("m");
                                Toast.makeText(ManagementActivity.this, code, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 codes and null bodies share this generic network error toast.
                    toast("网络错误");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkHttpUtils requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
