/*
 * Lists repair entries from queryRepairsList page by page, titled with the HomeInfo passed in
 * under key "0". LoadData forwards to loadDataList, which sets the page, and queryList's callbacks
 * replace or extend the adapter's rows and maintain isMoreData and pageNum. One button leads to
 * the repair submission screen and another view to the record list. Tapping a row opens
 * NewRepairCommentActivity through specialSkip. The submission and comment screens are both
 * started for a result, and onActivityResult reloads page 1 when either returns RESULT_OK.
 */
package com.renvelor.brc.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.NewRepairsListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRepairsListActivity extends BaseActivity
{

    private static final int CONTENT_TYPE = 13;
    private NewRepairsListAdapter adapter;
    @ViewInject(R.id.return_btn)
    private View back;

    @ViewInject(R.id.list)
    private PullToRefreshListView listview;


    @ViewInject(R.id.complaint_area)
    private View complaint_area;


    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Page last requested; the error callback steps it back when a later page fails.
     */
    private int pageNum = 1;
    /**
     * When true, load-more returns before querying; here it is cleared when page 1 responds rather
     * than when the refresh starts.
     */
    private boolean isMoreData = false;

    @ViewInject(R.id.button)
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_respairs);
        ViewUtils.inject(activity);
        // getVo("0") must yield a HomeInfo; its name becomes the title.
        HomeInfo homeInfo= (HomeInfo) getVo("0");
        title.setText(homeInfo.getName());//设置标题
        adapter=new NewRepairsListAdapter(new ArrayList<NewRepair>(), activity, R.layout.new_repairs_item);
        initListView(adapter,listview,showBlankPagePage());


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 4 is passed to CommitRepairInfo as it stands; request code 1 routes the
                // result back through onActivityResult.
                Intent intent=new Intent(activity,CommitRepairInfo.class);
                intent.putExtra("flag",4);//报修
                startActivityForResult(intent,1);
            }
        });

        //查看提交过的类容
        complaint_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(NewRepairsRecordListActivity.class);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter item is cast to NewRepair; a failed cast or launch is caught and
                    // printed.
                    NewRepair repair= (NewRepair) parent.getAdapter().getItem(position);
                    if(repair!=null)
                    {
                        // The News carries only the repair id and the class name "Repire". It is
                        // passed first, so it lands under key "0" and the repair under "1".
                        News news=new News();
                        news.setId(repair.getId());
                        news.setClassName("Repire");
                        specialSkip(NewRepairCommentActivity.class,news,repair);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }




    /**
     * Puts each argument in one Bundle under its position as a string ("0", "1", ...), the keys
     * the activities here read with getVo. It starts cls for request code 1, so a RESULT_OK return
     * triggers a reload.
     */
    public void specialSkip(Class<? extends Activity> cls, Serializable... serializ)
    {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        for (int i = 0; i < serializ.length; i++)
        {
            Serializable s = serializ[i];
            bundle.putSerializable("" + i, s);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }



    @Override
    public void LoadData(int type)
    {
        loadDataList(type);
    }

    /**
     * Type 0 restarts at page 1 but leaves isMoreData alone until page 1 answers. Other types show
     * the footer with the loading text, hide loadMore, and move to the next page unless isMoreData
     * is set.
     */
    public void loadDataList(int type)
    {
        if (type == 0)
        {
            pageNum = 1;
        }
        else
        {
            if (isMoreData)
                return;
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.GONE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum += 1;
        }
        queryList(pageNum);
    }

    /**
     * The final parameter holds the page this call asked for; the field of the same name may
     * change before the callback runs.
     */
    private void queryList(final int pageNum)
    {
        showLoading();
        ApiClient.getInstance().queryRepairsList(activity, "" + pageNum, new OkHttpJsonCallback()
        {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e)
            {
                hideLoading();
                listview.onRefreshComplete();
                // Only a failed later page touches the footer and pageNum. The step-back happens
                // only if no newer load has moved pageNum, e.g. field 4 with failed page 4 becomes
                // 3, so the next load-more retries page 4.
                if (pageNum > 1)
                {
                    get_more_layout.setVisibility(View.GONE);
                    if (NewRepairsListActivity.this.pageNum == pageNum)
                        NewRepairsListActivity.this.pageNum = pageNum - 1;
                }
                Toast.makeText(NewRepairsListActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response)
            {
                hideLoading();
                listview.onRefreshComplete();
                loadMore.setVisibility(View.GONE);
                try
                {
                    // Rows come from the top-level "Rows" array, with no status check; any
                    // exception while reading or parsing is printed.
                    JSONArray list = object.optJSONArray("Rows");
                    List<NewRepair> orders = new ArrayList<NewRepair>();
                    if (pageNum == 1)
                    {
                        // Page 1 clears isMoreData so load-more works again after a refresh.
                        isMoreData = false;
                        if (list == null
                                || list.length() == 0)
                        {
                            // An empty or missing first page clears the shown rows before
                            // returning, leaving the list empty.
                            adapter.removeAll();
                            return;
                        }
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
                        // An empty later page shows the no-more-data footer and sets isMoreData;
                        // pageNum stays on that empty page.
                        if (list == null
                                || list.length() == 0)
                        {
                            tv_foot_more.setText(getString(R.string.have_no_more_data));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests resultCode only, so any screen started here that returns RESULT_OK
        // reloads from page 1.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                LoadData(0);//刷新data
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkHttpUtils requests that carry this activity as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
