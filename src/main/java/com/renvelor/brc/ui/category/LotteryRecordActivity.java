/*
 * Shows a paged list of LetteryRecord entries fetched from queryAwardHistory, with pull-to-refresh
 * and load-more driven through BaseActivity's list helpers. LoadData forwards to loadDataList,
 * which picks the page number, and queryList sends the request and merges the parsed rows into the
 * adapter from its callbacks. pageNum and isMoreData are shared between the loader and the
 * callbacks. The loader advances pageNum before a request, and the callbacks step it back on
 * failure or set isMoreData once a later page comes back empty. Pending requests are cancelled by
 * tag in onDestroy.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.LotteryRecordAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.LetteryRecord;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryRecordActivity extends BaseActivity {

    private LotteryRecordAdapter adapter;
    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.pullToRefreshListView)
    protected PullToRefreshListView listView;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Page last requested; starts at 1 and grows by one per load-more.
     */
    private int pageNum = 1;
    /**
     * When true, load-more returns before querying; only a refresh (type 0) or a non-empty later
     * page clears it.
     */
    private boolean isMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_record);
        ViewUtils.inject(activity);

        // The adapter starts empty and is filled only by queryList's callback.
        adapter = new LotteryRecordAdapter(new ArrayList<LetteryRecord>(), activity, R.layout.item_lottery_record);
        initListView(adapter, listView, showBlankPagePage());


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }


    @Override
    public void LoadData(int type)
    {
        loadDataList(type);
    }

    /**
     * Type 0 restarts at page 1 and clears isMoreData. Any other type shows the loading footer and
     * asks for the next page, e.g. after page 2 it requests 3, unless an earlier empty page set
     * isMoreData.
     */
    public void loadDataList(int type)
    {
        if (type == 0)
        {
            pageNum = 1;
            isMoreData = false;
        }
        else
        {
            if (isMoreData)
                return;
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum += 1;
        }
        queryList(pageNum);
    }

    /**
     * The parameter shadows the field, so the callbacks see the page this request was for while
     * the field may have moved on.
     */
    private void queryList(final int pageNum)
    {
        showLoading();
        ApiClient.getInstance().queryAwardHistory(activity, "" + pageNum, new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                hideLoading();
                // A non-200 status or a null body only ends the refresh and hides the spinner; the
                // list and pageNum stay as they were.
                if (response.code() == 200
                        && object != null)
                {
                    try
                    {
                        // Rows sit under data.result; a missing data object throws inside the try
                        // and is only printed.
                        JSONArray list = object.optJSONObject("data").optJSONArray("result");
                        List<LetteryRecord> orders = new ArrayList<LetteryRecord>();
                        if (pageNum == 1)
                        {
                            // An empty first page returns before removeAll, so rows shown before
                            // the refresh stay on screen.
                            if (list == null
                                    || list.length() == 0)
                            {
                                return;
                            }
                            // On page 1 the old rows are dropped first so a refresh replaces
                            // rather than appends.
                            adapter.removeAll();
                            for (int i = 0; i < list.length(); i++)
                            {
                                LetteryRecord complaint = LetteryRecord.parse(list.getJSONObject(i));
                                orders.add(complaint);
                            }
                            adapter.addItems(orders);
                        }
                        else
                        {
                            // An empty later page shows the no-more footer and sets isMoreData;
                            // pageNum stays on that empty page until a refresh resets it.
                            if (list == null
                                    || list.length() == 0)
                            {
                                tv_foot_more.setText("暂无更多中奖记录");
                                get_more_layout.setVisibility(View.VISIBLE);
                                isMoreData = true;
                                return;
                            }
                            for (int i = 0; i < list.length(); i++)
                            {
                                LetteryRecord order = LetteryRecord.parse(list.getJSONObject(i));
                                orders.add(order);
                            }
                            adapter.addItems(orders);
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                hideLoading();
                // Step back so the next load-more asks for the page that failed.
                if (pageNum > 1 && LotteryRecordActivity.this.pageNum == pageNum)
                {
                    LotteryRecordActivity.this.pageNum = pageNum - 1;
                }
                Toast.makeText(LotteryRecordActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkHttpUtils requests that carry this activity as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
