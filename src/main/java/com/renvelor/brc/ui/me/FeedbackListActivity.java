/*
 * Shows the user's submitted feedback as a paged pull-to-refresh list, with a button that opens
 * ExpressFeedbackActivity for a new entry. LoadData(0) reloads from page 1 and clears the adapter;
 * any other type asks for the next page and shows a loading footer. The pageNum and isMoreData
 * fields carry paging state between requests and callbacks. When a new entry comes back with
 * RESULT_OK, the list reloads from the first page.
 */
package com.renvelor.brc.ui.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.renvelor.brc.adapter.FeedbackListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Feedback;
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

public class FeedbackListActivity extends BaseActivity {
    @ViewInject(R.id.list)
    private PullToRefreshListView listview;

    @ViewInject(R.id.return_btn)
    private View back ;

    @ViewInject(R.id.button)
    private Button button ;


    /**
     * Page currently requested, starting at 1. The network error callback steps it back after a
     * failed later page.
     */
    private int pageNum=1;
    /**
     * Despite its name, true means paging has reached the end. It is set when a later page returns
     * empty, and only a type 0 reload clears it.
     */
    private boolean isMoreData = false ;
    private ProgressDialog ajaxDialog;
    private FeedbackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ViewUtils.inject(activity);

        adapter = new FeedbackListAdapter(new ArrayList<Feedback>(),activity,R.layout.feedback_item);
        initListView(adapter,listview,showBlankPagePage());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        }) ;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, ExpressFeedbackActivity.class);
                // The request code is not checked on return; onActivityResult reacts only to the
                // result code.
                startActivityForResult(it,1);
            }

        }) ;

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

    }

    @Override
    public void LoadData(int type) {
        loadDataList(type);
    }

    /**
     * Example: a refresh sets page 1. The first load-more moves to 2. If page 2 is empty,
     * isMoreData becomes true and further load-more calls return at once until the next refresh.
     */
    public void loadDataList(int type) {
        if (type == 0) {
            pageNum = 1;
            isMoreData = false;
        } else {
            // Returning here sends no request and leaves the footer showing its "no more data"
            // text.
            if (isMoreData) {

                return;
            } else {
                get_more_layout.setVisibility(View.VISIBLE);
                tv_foot_more.setText(getString(R.string.str_jiazaizhong));
                pageNum++;
            }
        }

        queryList(pageNum);
    }

    /**
     * The parameter shadows the field, so the callbacks test the page this request was made for.
     * The field is reached explicitly as FeedbackListActivity.this.pageNum.
     */
    private void queryList(final int pageNum){
        showLoading();
        ApiClient.getInstance().queryFeedBackList(activity, String.valueOf(pageNum), new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                // The refresh spinner and loading indicator are stopped first, so they end even if
                // parsing below throws.
                listview.onRefreshComplete();
                hideLoading();
                try {
                    JSONArray list = object.optJSONArray("Rows") ;
                    List<Feedback> orders = new ArrayList<Feedback>();

                    // Page 1 always clears the adapter, so an empty or missing "Rows" leaves an
                    // empty list. Items are added only after the whole page parses, so a parse
                    // exception drops the entire page.
                    if (pageNum==1){
                        adapter.removeAll();
                        if (list != null && list.length() != 0) {
                            for(int i=0;i<list.length();i++){
                                Feedback complaint = Feedback.parse(list.getJSONObject(i));
                                orders.add(complaint);
                            }
                            adapter.addItems(orders);
                        }
                    }else {
                        if (list != null && list.length() != 0) {

                            for(int i=0;i<list.length();i++){
                                Feedback order = Feedback.parse(list.getJSONObject(i));
                                orders.add(order);
                            }
                            adapter.addItems(orders);
                            // A non-empty later page hides the footer and keeps paging open.
                            get_more_layout.setVisibility(View.GONE);
                            isMoreData = false;
                        } else {
                            tv_foot_more.setText(getString(R.string.have_no_more_data));
                            get_more_layout.setVisibility(View.VISIBLE);
                            isMoreData = true;

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                listview.onRefreshComplete();
                hideLoading();
                // Only a later page is rolled back. For example, a failed page 3 returns the field
                // to 2, so the next load-more asks for page 3 again. A failed page 1 keeps page 1.
                if (pageNum > 1) {
                    FeedbackListActivity.this.pageNum--;
                    get_more_layout.setVisibility(View.GONE);
                }
                Toast.makeText(FeedbackListActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity returning RESULT_OK reloads from page 1, whatever its request code.
        switch (resultCode) {
            case Activity.RESULT_OK:
                LoadData(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops OkHttpUtils requests tagged with this activity so their callbacks do not touch
        // views after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
