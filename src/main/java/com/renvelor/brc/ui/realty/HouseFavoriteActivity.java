/*
 * Shows a paged, pull-to-refresh list of houses fetched with ApiClient.queryHousePublish, 20 rows
 * per request, and opens a detail screen when a row is tapped. onCreate injects the views, then
 * initViews builds the adapter over realtyList, and initListView wires the pull-down and last-row
 * listeners and starts the first load. Both listeners go through loadDataList, which adjusts
 * pageNum before queryData sends the request. The response callback fills realtyList in place and
 * updates pageNum, isMoreData and isLoading, and requestSeq makes it drop any reply that is not
 * from the latest request.
 */
package com.renvelor.brc.ui.realty;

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

import com.renvelor.brc.adapter.HouseListInfo;
import com.renvelor.brc.adapter.HouseListInfoAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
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
import org.json.JSONObject;

/**
 * 我发布的房源界面
 */
public class HouseFavoriteActivity extends BaseActivity {

    /**
     * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.return_btn)
    private View back;

    @ViewInject(R.id.title)
    private TextView titleText;

    @ViewInject(R.id.realty_list)
    private PullToRefreshListView listView;
    /**
     * Built over realtyList, so adding to that list and calling notifyDataSetChanged is how new
     * rows appear.
     */
    private HouseListInfoAdapter adapter;

    //用于加载分页功能
    private int pageNum = 1;
    /**
     * Created once in initViews and then only cleared or appended, so the adapter keeps seeing the
     * same list object.
     */
    private ArrayList<HouseListInfo> realtyList;
    //是否已无更多数据，默认为false
    private boolean isMoreData = false;
    //是否有请求正在进行
    private boolean isLoading = false;
    //最近一次请求的序号，用于丢弃过期的响应
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_favorites);
        // Injection needs the layout from setContentView, and initViews needs the injected fields,
        // so these three calls must stay in this order.
        ViewUtils.inject(activity);

        initViews();
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        realtyList = null;
        // The list must exist before the adapter is constructed around it.
        realtyList = new ArrayList<>();

        adapter = new HouseListInfoAdapter(realtyList, activity, R.layout.house_entrust_list_item);
        //配置listView
        initListView(adapter, listView, showBlankPagePage());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The parent adapter is used because header and footer rows shift positions.
                    // Tapping the footer gives a null item, which the check below skips.
                    HouseListInfo houseListInfo = (HouseListInfo) parent.getAdapter().getItem(position);
                    if (houseListInfo != null) {
                        skip(HouseDetailInfoActivity.class, houseListInfo.getId(), houseListInfo.getTargetType());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Any footer added by an earlier call is removed first, so calling this again does not stack
     * footers. It also triggers the first load, so the adapter must be ready before the call.
     */
    protected void initListView(BaseAdapter adapter, PullToRefreshListView listView, View emptyMessage) {
        if (listView != null) {
            if (lv_footer != null) {
                listView.getRefreshableView().removeFooterView(lv_footer);
            }
            lv_footer = makeView(R.layout.listview_footer);
            listView.getRefreshableView().addFooterView(lv_footer);
            //添加尾部加载控件
            get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
            tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
            // The footer text stays hidden until a load-more request starts.
            tv_foot_more.setVisibility(View.GONE);
            loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);

            // The empty view replaces the list whenever the adapter has no rows.
            listView.setEmptyView(emptyMessage);
            //绑定页面下拉刷新
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    // Abbreviated date and time of this refresh, shown as the pull header's
                    // last-updated label.
                    String label = DateUtils.formatDateTime(activity,
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // A refresh always goes back to page 1.
                    LoadData(0);
                }
            });
            //绑定页面上拉加载更多
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                @Override
                public void onLastItemVisible() {
                    // This can fire many times while scrolling. loadDataList ignores the extra
                    // calls while a request is running or once the end has been reached.
                    LoadData(1);
                }
            });

            listView.setAdapter(adapter);
            //初始化数据
            LoadData(0);
        }
    }


    @Override
    public void LoadData(int where) {
        loadDataList(where);
    }


    /**
     * @param where 区分是刷新，还是加载更多。0：刷新，其他：加载更多
     */
    public void loadDataList(int where) {
        // A refresh is not blocked by isLoading. The new request raises requestSeq, so any reply
        // still in flight for an older page is dropped.
        if (where == 0) {
            pageNum = 1;
        } else {

            // isMoreData becomes true only after an empty later page, and only a first-page
            // response clears it again.
            if (isMoreData || isLoading) {
                return;
            }
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            // For example, page 2 becomes 3 here. A failed request puts it back to 2, so the next
            // scroll asks for page 3 again.
            pageNum += 1;
        }
        queryData(pageNum);
    }

    /**
     * 请求网络数据
     * @param pageNumber 请求数据所在页
     */
    private void queryData(final int pageNumber) {
        showLoading();
        isLoading = true;
        // Each request keeps its own number. Any newer request raises requestSeq, so the checks
        // below let only the latest callback act.
        final int seq = ++requestSeq;
        ApiClient.getInstance().queryHousePublish(activity, String.valueOf(pageNumber), "20", new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                // A stale reply is ignored completely, including its list changes and the loading
                // indicators.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                // The pull indicator and footer spinner stop on every current response, before the
                // status is checked.
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                HouseFavoriteActivity.this.hideLoading();
                // If the status is not 200 or the body is null, page 1 keeps the current rows and
                // pageNum, and a later page falls to the rollback below.
                if (response1.code() == 200 && response != null) {
                    JSONArray arrayList = response.optJSONArray("data");
                    // A first page replaces the whole list, also when it is empty. A missing
                    // first page leaves the current items in place.
                    if (pageNumber == 1) {
                        if (arrayList != null) {
                            realtyList.clear();
                            for (int i = 0; i < arrayList.length(); i++) {
                                JSONObject object = arrayList.optJSONObject(i);
                                if (object != null) {
                                    HouseListInfo houseListInfo = HouseListInfo.parse(object);
                                    realtyList.add(houseListInfo);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // A successful refresh allows loading more pages again.
                            isMoreData = false;
                        }
                    } else {
                        // A missing or empty later page marks the end of the data.
                        if (arrayList != null && arrayList.length() != 0) {
                            for (int i = 0; i < arrayList.length(); i++) {
                                JSONObject object = arrayList.optJSONObject(i);
                                if (object != null) {
                                    HouseListInfo houseListInfo = HouseListInfo.parse(object);
                                    realtyList.add(houseListInfo);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        } else {
                            // The footer stays visible with the no-more-data text, and isMoreData
                            // blocks further loads until the next refresh.
                            tv_foot_more.setText(getString(R.string.have_no_more_data));
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;
                        }
                    }
                } else if (pageNumber != 1) {
                    get_more_layout.setVisibility(View.GONE);
                    // Rolls back the increment from loadDataList so the failed page can be
                    // requested again.
                    pageNum = pageNumber - 1;
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                // An error on page 1 leaves the list and pageNum as they are.
                if (pageNumber != 1) {
                    get_more_layout.setVisibility(View.GONE);
                    pageNum = pageNumber - 1;
                }
                HouseFavoriteActivity.this.hideLoading();
                Toast.makeText(HouseFavoriteActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkHttpUtils requests tagged with this activity, so their callbacks do
        // not touch views after the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
