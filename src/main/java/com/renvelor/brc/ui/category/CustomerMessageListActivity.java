/*
 * Lists the message history between one representative and the current user. The rep id and user
 * id arrive as keys "0" and "1". onCreate sends them to queryLeaveMessages and fills the ListView
 * from the reply's data.list, using Customer.parse and CustomerAdapter.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.CustomerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Customer;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title 历史留言记录
 */
public class CustomerMessageListActivity extends BaseActivity {
    /**
     * 列表展示
     */
    @ViewInject(R.id.datalistView)
    private ListView listView;

    /**
     * 为空时触发,显示暂无数据
     */
    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;

    /**
     * 返回按钮
     */
    @ViewInject(R.id.return_btn)
    private View returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_message_list);
        ViewUtils.inject(this);
        String repId = (String) getVo("0");
        String userId = (String) getVo("1");
        showLoading();
        ApiClient.getInstance().queryLeaveMessages(this, repId, userId, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A non-200 status shows a network error toast, while a 200 reply with a nonzero
                // "r" shows nothing.
                if (200 == status.getCode()) {
                    int r = object.optInt("r");
                    if (r == 0) {
                        JSONArray list = object.optJSONObject("data").optJSONArray("list");
                        List<Customer> customers = new ArrayList<Customer>();
                        // The adapter is set only for a non-empty list, so an empty reply leaves
                        // the list without any adapter.
                        if (list != null && list.length() != 0) {
                            for (int i = 0; i < list.length(); i++) {
                                customers.add(Customer.parse(list.optJSONObject(i)));
                            }
                            CustomerAdapter adapter = new CustomerAdapter(customers, CustomerMessageListActivity.this, R.layout.customer_item);
                            listView.setAdapter(adapter);
                        }
                    }
                } else {
                    toast(getString(R.string.network_error));
                }
                hideLoading();
                // This is set after each response rather than up front. A list with no adapter, or
                // with an empty one, shows emptyMsg instead of rows, so any failed or empty load
                // ends on that message.
                listView.setEmptyView(emptyMsg);
            }
        });

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
