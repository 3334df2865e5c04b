/*
 * Shows a paged, pull-to-refresh list of the user's complaint records and opens a complaint's
 * comment screen on tap. LoadData forwards to loadDataList, which either resets to page 1 (refresh
 * mode 0) or advances pageNum and shows the loading footer. queryList then fetches that page and
 * replaces or appends adapter items. pageNum and isMoreData are shared between the request and its
 * callbacks, and a failed load rolls pageNum back so the same page is asked for again.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.ComplaintRecordListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Complaint;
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

public class ComplaintRecordListActivity extends BaseActivity{
    @ViewInject(R.id.return_btn)
	private View back;
    @ViewInject(R.id.title)
    private TextView title;

	@ViewInject(R.id.pullToRefreshListView)
	protected PullToRefreshListView listView;

    private int pageNum=1;    //当前要请求的页码
    private ComplaintRecordListAdapter adapter;//适配器
    /**
     * Set when a later page comes back empty. While true, load-more calls return early; a refresh
     * (mode 0) clears it.
     */
    private boolean isMoreData=false;//是否是请求到底部，没有数据了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_record);
        // Injection has to run after setContentView so the @ViewInject fields resolve against the
        // inflated layout, and the adapter setup below already uses listView.
        ViewUtils.inject(activity);
        adapter = new ComplaintRecordListAdapter(new ArrayList<Complaint>(), activity, R.layout.already_order_item);
        initListView(adapter, listView, showBlankPagePage());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter the list view reports, and a position that
                // yields null is ignored.
                final Complaint repair = (Complaint) adapterView.getAdapter().getItem(i);
                if (repair!=null){
                    // The comment screen receives the Complaint itself plus a News that carries
                    // only the complaint id and the class name "Complaint".
                    News news = new News();
                    news.setId(repair.getId());
                    news.setClassName("Complaint");
                    skip(ComplainCommentActivity.class, news ,repair);
                }
            }
        });
        showLoading();
	}

    @Override
    public void LoadData(int refreshModel) {
        loadDataList(refreshModel);
    }

    /**
     * 加载数据列表
     *
     * @param refreshModel 刷新类型
     */
    public void loadDataList(int refreshModel){
        // Mode 0 is a full refresh: it starts again at page 1 and allows load-more again. Any
        // other mode is load-more, so pageNum 2 becomes 3 before the request, unless isMoreData
        // says the end was already reached.
        if (refreshModel== 0){
            pageNum=1;
            isMoreData=false;
        }else{
            if (isMoreData){//表示没有更多数据了，不再加载
                return;
            }
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum++;
        }

        queryList(pageNum);
	}

    /**
     * 请求列表
     * @param pageNum 页码
     */
    private void queryList(final int pageNum){
        ApiClient.getInstance().queryComplainListUnio(activity, 3, pageNum, new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFormCahe, JSONObject response, Request request, Response response1) {
                // Both callbacks end the pull-to-refresh and hide the footer spinner first, so the
                // UI settles even when the parsing below fails.
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                hideLoading();

                // A non-200 reply or a null body changes nothing else. A missing "data" object
                // makes the chained call throw, which the catch absorbs, leaving the list as it
                // was.
                if (response1.code() == 200 && response != null) {
                    try {
                        JSONArray rows = response.optJSONObject("data").optJSONArray("result");
                        final List<Complaint> data = new ArrayList<Complaint>();
                        // Page 1 replaces the adapter contents, but only when rows exist; an empty
                        // first page leaves the previous items in place.
                        if (pageNum == 1) {
                            if (rows == null || rows.length() == 0) {
                                //无数据，显示空白界面
                            } else {
                                adapter.removeAll();
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject row = rows.getJSONObject(i);
                                    final Complaint complaint = Complaint.parse(row);
                                    data.add(complaint);
                                }
                                adapter.addItems(data);
                            }
                        } else {
                            // An empty later page marks the end: the footer shows the no-more text
                            // and stays visible, and isMoreData blocks further load-more.
                            if (rows == null || rows.length() == 0) {//到底部了，没有数据了
                                tv_foot_more.setText(getString(R.string.str_wugengduotousu));
                                get_more_layout.setVisibility(View.VISIBLE);
                                isMoreData=true;//表示没有更多数据了，不再加载
                            } else {
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject row = rows.getJSONObject(i);
                                    final Complaint order = Complaint.parse(row);
                                    data.add(order);
                                }
                                adapter.addItems(data);
                                get_more_layout.setVisibility(View.GONE);
                                isMoreData=false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onJsonError(boolean isFormCahe, Call call, Response response, Exception e) {
                listView.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                get_more_layout.setVisibility(View.GONE);
                // Example: loading page 3 fails, the field drops back to 2, and the next load-more
                // asks for page 3 again. Page 1 is never rolled back.
                if (pageNum > 1) {
                    ComplaintRecordListActivity.this.pageNum--;
                }
                hideLoading();
                Toast.makeText(ComplaintRecordListActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkHttpUtils requests tagged with this activity when it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
