/*
 * Shows the track records of one repair, the NewRepair passed under key "0", and uses its id to
 * query queryRepairsTrackRecord page by page. LoadData forwards to loadDataList, which resets or
 * advances pageNum. The SimpleCallback's doExtra replaces or extends the adapter's rows and sets
 * isMoreData when a later page comes back empty. The loading indicator is shown once at the end of
 * onCreate and hidden in doExtra; queryList itself never shows it. Taps on rows do nothing.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvelor.brc.adapter.NewRepairsTrackRecordListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.NewRepairTrackRecord;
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

public class NewRepairsTrackRecordActivity extends BaseActivity {

    private static final int CONTENT_TYPE = 14;
    private NewRepairsTrackRecordListAdapter adapter;
    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.pullToRefreshListView)
    protected PullToRefreshListView listView;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMessage;
    /**
     * Page last requested; no code here steps it back after a request.
     */
    private int pageNum = 1;
    private boolean isMoreData = false;
    /**
     * Set from getVo("0") in onCreate and read by every query for its id, so it must be non-null
     * before LoadData runs.
     */
    NewRepair repair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_track_record);
        ViewUtils.inject(activity);
        repair= (NewRepair) getVo("0");
        adapter = new NewRepairsTrackRecordListAdapter(new ArrayList<NewRepairTrackRecord>(), activity, R.layout.track_record_item);
        // This layout's own empty-message view is handed to the list in place of
        // showBlankPagePage().
        initListView(adapter, listView, emptyMessage);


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
                //进入详情不需要
            }
        });

        // Shown once here; doExtra hides it after handling any page.
        showLoading();
    }


    @Override
    public void LoadData(int type) {
        loadDataList(type);
    }

    /**
     * Type 0 resets the page and isMoreData. Other types show the loading footer and request the
     * next page unless isMoreData is set.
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

    private void queryList(final int pageNum)
    {
        // The query arguments are the repair's id and the page number as a string.
        ApiClient.getInstance().queryRepairsTrackRecord(activity,repair.getId(), "" + pageNum, new SimpleCallback(){
            @Override
            public void doExtra(JSONObject object)
            {
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                try
                {
                    JSONArray list = object.optJSONArray("Rows");
                    List<NewRepairTrackRecord> orders = new ArrayList<NewRepairTrackRecord>();
                    if (pageNum == 1)
                    {
                        // A missing list leaves existing rows in place; an empty one clears them.
                        if (list != null)
                        {
                            adapter.removeAll();
                            for (int i = 0; i < list.length(); i++)
                            {
                                NewRepairTrackRecord complaint = NewRepairTrackRecord.parse(list.getJSONObject(i));
                                orders.add(complaint);
                            }
                            adapter.addItems(orders);
                        }
                    }
                    else
                    {
                        // An empty later page shows the no-more footer and sets isMoreData; this
                        // branch has no return, so control still reaches hideLoading.
                        if (list == null
                                || list.length() == 0)
                        {
                            tv_foot_more.setText("无更多记录");
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;
                        }
                        else
                        {
                            for (int i = 0; i < list.length(); i++)
                            {
                                NewRepairTrackRecord order = NewRepairTrackRecord.parse(list.getJSONObject(i));
                                orders.add(order);
                            }
                            adapter.addItems(orders);
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Sits after the try so the indicator is hidden even when parsing throws.
                hideLoading();
            }
        });
    }

}
