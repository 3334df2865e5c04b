/*
 * Shows the repair records from queryRepairsRecordList under a fixed title, in pages loaded by
 * pull-to-refresh and load-more. LoadData forwards to loadDataList, which resets or advances
 * pageNum. queryList's callbacks then replace or extend the adapter's rows, set isMoreData, and
 * undo the page advance when a request fails. Tapping a row opens NewRepairCommentActivity with a
 * News holding the record's id, followed by the record itself. Pending requests are cancelled by
 * tag in onDestroy.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.NewRepairsRecordListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.News;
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

public class NewRepairsRecordListActivity extends BaseActivity
{

    private static final int CONTENT_TYPE = 14;
    private NewRepairsRecordListAdapter adapter;
    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.pullToRefreshListView)
    protected PullToRefreshListView listView;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Page last requested; starts at 1 and is stepped back by the error callback when a later page
     * fails.
     */
    private int pageNum = 1;
    /**
     * Set when a later page comes back empty; until the next refresh, load-more requests return
     * before querying.
     */
    private boolean isMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_repairs_record);
        ViewUtils.inject(activity);
        title.setText("报修记录");

        // The adapter starts empty; rows arrive only through queryList.
        adapter = new NewRepairsRecordListAdapter(new ArrayList<NewRepair>(), activity, R.layout.already_order_item);
        initListView(adapter, listView, showBlankPagePage());


        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is cast with no try block, so the adapter must hold NewRepair items; a
                // null item does nothing.
                NewRepair complaint= (NewRepair) parent.getAdapter().getItem(position);
                if(complaint!=null)
                {
                    News news=new News();
                    news.setId(complaint.getId());
                    news.setClassName("Repire");
                    // The News goes first and the record second, the same argument order
                    // NewRepairsListActivity passes to specialSkip.
                    skip(NewRepairCommentActivity.class,news,complaint);
                }
            }
        });
    }


    @Override
    public void LoadData(int type)
    {
        loadDataList(type);
    }

    /**
     * Type 0 resets the page and clears isMoreData before querying. Any other type shows the
     * loading footer and requests pageNum + 1, or returns if isMoreData is set.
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
     * The final parameter is the page this request asked for, which the error callback compares
     * with the field.
     */
    private void queryList(final int pageNum)
    {
        showLoading();
        ApiClient.getInstance().queryRepairsRecordList(activity, "" + pageNum, new OkHttpJsonCallback()
        {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e)
            {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                // The field is stepped back only while it still equals the failed page. For
                // example, field 3 after page 3 fails becomes 2, so the next load-more asks for 3
                // again; a refresh that reset it to 1 meanwhile is left alone.
                if (pageNum > 1 && NewRepairsRecordListActivity.this.pageNum == pageNum)
                {
                    NewRepairsRecordListActivity.this.pageNum = pageNum - 1;
                }
                Toast.makeText(NewRepairsRecordListActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response)
            {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                try
                {
                    // Rows sit in the top-level "Rows" array; any exception while reading or
                    // parsing is caught and printed.
                    JSONArray list = object.optJSONArray("Rows");
                    List<NewRepair> orders = new ArrayList<NewRepair>();
                    if (pageNum == 1)
                    {
                        // An empty first page clears the rows shown before the refresh and
                        // returns.
                        if (list == null
                                || list.length() == 0)
                        {
                            adapter.removeAll();
                            return;
                        }
                        // Page 1 replaces the old rows rather than appending to them.
                        adapter.removeAll();
                        for (int i = 0; i < list.length(); i++)
                        {
                            NewRepair complaint = NewRepair.parse(list.getJSONObject(i));
                            orders.add(complaint);
                        }
                        adapter.addItems(orders);
                    }
                    else
                    {
                        // An empty later page shows the no-more footer and sets isMoreData;
                        // pageNum stays on the empty page, so load-more requests nothing until a
                        // refresh.
                        if (list == null
                                || list.length() == 0)
                        {
                            tv_foot_more.setText(getString(R.string.str_wugengduotousu));
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;
                            return;
                        }
                        for (int i = 0; i < list.length(); i++)
                        {
                            NewRepair order = NewRepair.parse(list.getJSONObject(i));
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
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels OkHttpUtils requests that carry this activity as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
