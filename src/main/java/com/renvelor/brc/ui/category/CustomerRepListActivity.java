/*
 * Shows a paged, pull-to-refresh list of customer representatives and opens
 * CustomerLeaveMsgActivity for the tapped one; the title comes from the HomeInfo passed under key
 * "0". LoadData overrides a BaseActivity method and routes to loadDataList, where type 0 restarts
 * at page 1 and any other type fetches the next page. queryList requests that page with
 * CONTENT_TYPE. It replaces the adapter's items for page 1 or appends them otherwise, with pageNum
 * and isMoreData carrying the paging state between calls.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvelor.brc.adapter.ClientListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.CustomerRep;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title 给客户代表留言的列表界面
 */
public class CustomerRepListActivity extends BaseActivity {
    // 想要获取的内容类型
    private final static int CONTENT_TYPE = 16;

    /**
     * 返回按钮
     */
    @ViewInject(R.id.return_btn)
    private View back;

    /**
     * 标题显示
     */
    @ViewInject(R.id.title)
    private TextView titleTv;

    /**
     * 下拉刷新列表
     */
    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView listView;

    /**
     * 为空时触发,显示暂无数据
     */
    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;

    /**
     * 记录列表页
     */
    private int pageNum = 1;
    /**
     * 标识是否还有更多数据
     */
    private boolean isMoreData = false;

    // 数据填充
    private ClientListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        ViewUtils.inject(activity);
        HomeInfo homeInfo = (HomeInfo) getVo("0");
        titleTv.setText(homeInfo.getName());

        // The adapter starts empty and is filled only by queryList; it is handed to initListView
        // together with the list and the empty message.
        adapter = new ClientListAdapter(new ArrayList(), activity, R.layout.news_item_text);
        initListView(adapter, listView, emptyMsg);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击获取到的信息填充
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The item is read through the adapter that the clicked view holds, so the
                // position is resolved there; a null item is skipped.
                CustomerRep rep = (CustomerRep) adapterView.getAdapter().getItem(i);
                if (rep != null) {
                    skip(CustomerLeaveMsgActivity.class, rep);
                }
            }
        });
        // The matching hideLoading call is in queryList's callback.
        showLoading();
    }

    @Override
    public void LoadData(int type) {
        loadDataList(type);
    }

    public void loadDataList(int type) {
        // 0 表示刷新
        if (type == 0) {
            // A refresh resets paging to page 1 and clears the end-of-list flag, so load-more
            // works again afterwards.
            pageNum = 1;
            isMoreData = false;
        } else {
            // 先判断当前是否已经获取过数据
            if (isMoreData) {
                return;
            }
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            // The footer shows the loading text and the page advances before the request, so
            // pageNum already holds the page being asked for.
            pageNum++;
        }
        queryList(pageNum);
    }

    private void queryList(final int pageNum) {
        ApiClient.getInstance().queryClientList(activity, CONTENT_TYPE, pageNum, new SimpleCallback() {
            @Override
            public void doExtra(JSONObject object) {
                // Every reply first ends the pull-to-refresh animation and hides the loading
                // footer, whatever data it carries.
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                try {
                    JSONArray list = object.optJSONObject("data").optJSONArray("list");
                    List<CustomerRep> orders = new ArrayList<CustomerRep>();
                    // pageNum here is the parameter captured for this request, not the field,
                    // which may have moved on since.
                    if (pageNum == 1) {
                        // An empty first page leaves the current items in place; only a non-empty
                        // one clears and replaces them.
                        if (list != null && list.length() != 0) {
                            adapter.removeAll();
                            for (int i = 0; i < list.length(); i++) {
                                CustomerRep complaint = CustomerRep.parse(list.getJSONObject(i));
                                orders.add(complaint);
                            }
                            adapter.addItems(orders);
                        }
                    } else {
                        // An empty later page marks the end: the footer shows the no-more text and
                        // isMoreData blocks further load-more calls.
                        if (list == null || list.length() == 0) {
                            tv_foot_more.setText(getString(R.string.str_wugengduokehudaibiao));
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;
                        } else {
                            for (int i = 0; i < list.length(); i++) {
                                CustomerRep order = CustomerRep.parse(list.getJSONObject(i));
                                orders.add(order);
                            }
                            adapter.addItems(orders);
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        }
                    }
                } catch (Exception ex) {
                    // Errors such as a missing data object are printed and swallowed. Rows parsed
                    // before the failure are not added, and hideLoading still runs.
                    ex.printStackTrace();
                }
                hideLoading();
            }
        });

    }
}
