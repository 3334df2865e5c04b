/*
 * Shows handbag records page by page in a pull-to-refresh list, filled from
 * ApiClient.queryHandbagList responses. LoadData passes its argument to loadDataList: 0 resets to
 * page 1, and any other value moves to the next page unless the end has been reached. queryList
 * sends the request, and its callback either replaces the adapter's items (page 1) or appends to
 * them (later pages). The fields pageNum and isMoreData carry state between calls, along with the
 * inherited footer views get_more_layout, loadMore and tv_foot_more. A failed later page steps
 * pageNum back, so the next load-more asks for the same page again.
 */
package com.renvelor.brc.ui.management;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvelor.brc.adapter.HandbagRecordAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Handbag;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandbagRecordActivity extends BaseActivity {

    @ViewInject(R.id.pullToRefreshListView)
    protected PullToRefreshListView listView;

    @ViewInject(R.id.return_btn)
    private View back;

    @ViewInject(R.id.title)
    private TextView title;

    private HandbagRecordAdapter adapter;
    private static final int CONTENT_TYPE = 14;
    /**
     * The page most recently requested, counting from 1; it is raised before a load-more request
     * and lowered again if that request fails.
     */
    private int pageNum = 1;
    /**
     * True once a later page comes back empty, and while it is set, load-more requests return
     * early. A non-empty later page or a refresh clears it.
     */
    private boolean isMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handbag_record);
        // Must run after setContentView so the @ViewInject fields resolve against the inflated
        // layout; otherwise listView is still null when it is used below.
        ViewUtils.inject(activity);

        // The adapter starts empty, and rows arrive only through queryList's callback.
        adapter = new HandbagRecordAdapter(new ArrayList<Handbag>(),  activity,R.layout.handbag_item);
        initListView(adapter,listView,showBlankPagePage());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    @Override
    public void LoadData(int limit) {
        // The argument is used as a mode flag, not a count: 0 means refresh from the first page,
        // and any other value means load more.
        loadDataList(limit);
    }

    //初始化加载  上拉加载更多 下拉加载最新
    public void loadDataList( int tag) {
        if (tag == 0) {
            pageNum = 1;
            isMoreData = false;
        } else {
            if (isMoreData) {
                return;
            } else {
                // The footer shows the loading text while the next page is fetched, and the
                // callback hides or rewrites it.
                get_more_layout.setVisibility(View.VISIBLE);
                loadMore.setVisibility(View.VISIBLE);
                tv_foot_more.setText(getString(R.string.str_jiazaizhong));
                // For example, pageNum 2 becomes 3 here, and if the request for page 3 fails, the
                // error callback sets it back to 2.
                pageNum += 1;
            }
        }

        queryList(pageNum);
    }

    /**
     * 获取记录数据
     */

    private void queryList(final int pageNum) {
        showLoading();
        // The final parameter shadows the field, so the callback sees the page this request asked
        // for even if the field changes meanwhile.
        ApiClient.getInstance().queryHandbagList(activity,String.valueOf(pageNum),new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call request, Response response, Exception call) {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                if (pageNum > 1) {
                    get_more_layout.setVisibility(View.GONE);
                    // The rollback happens only if the field still equals the failed page, so a
                    // refresh that reset pageNum to 1 in the meantime is not overwritten.
                    if (HandbagRecordActivity.this.pageNum == pageNum) {
                        HandbagRecordActivity.this.pageNum = pageNum - 1;
                    }
                }
                toast("暂无记录");
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject json, Request request, Response response) {
                hideLoading();
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);

                try {
                    // A missing "Rows" key gives null, which is handled the same way as an empty
                    // array.
                    JSONArray results = json.optJSONArray("Rows");
                    List<Handbag> handbagList = new ArrayList<>();
                    if (pageNum == 1) {
                        // An empty first page skips removeAll, so items already in the list stay
                        // on screen.
                        if (results == null || results.length() == 0) {
                            //TODO 显示空白页面
                        } else {
                            adapter.removeAll();
                            for (int i = 0; i < results.length(); i++) {
                                Handbag complaint = Handbag.parse(results.getJSONObject(i));
                                handbagList.add(complaint);
                            }
                            adapter.addItems(handbagList);
                        }
                    } else {
                        // An empty later page leaves pageNum at that page number, and isMoreData
                        // stops further load-more calls until a refresh clears it.
                        if (results == null || results.length() == 0) {
                            tv_foot_more.setText("无更多记录");
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;
                        } else {
                            for (int i = 0; i < results.length(); i++) {
                                Handbag handbag = Handbag.parse(results.getJSONObject(i));
                                handbagList.add(handbag);
                            }
                            adapter.addItems(handbagList);
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //TODO 显示空白页面
                }
            }
        });
    }


}
