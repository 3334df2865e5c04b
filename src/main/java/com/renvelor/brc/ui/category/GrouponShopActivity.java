/*
 * Paged list of group-buy entries. onCreate injects the annotated views, reads a HomeInfo passed
 * under key "0" for the title and a numeric module, builds the adapter over grouponList and hands
 * it to the base list setup. LoadData with 0 reloads from page 1 and with any other value asks for
 * the next page; both paths go through queryList, and grouponCallBack writes the reply into
 * grouponList. pageNo and isMoreData are shared between the request side and the callback: the
 * callback reads pageNo to decide between replacing the list and appending to it. Tapping an item
 * opens BuyActivity only when the module is 2.
 */
package com.renvelor.brc.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.GrouponBean;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrouponShopActivity extends BaseActivity {

    @ViewInject(R.id.return_btn)
    private View returnBtn;

    @ViewInject(R.id.grouponTitle)
    private TextView title;

    @ViewInject(R.id.middle)
    private LinearLayout middle;

    /**
     * Not annotated, so initViews looks it up with findViewById instead of relying on injection.
     */
    private LinearLayout layout;

    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView listView;

    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;

    private ArrayList<GrouponBean> grouponList;
    private GrouponAdapter grouponAdapter;
    /**
     * Parsed from HomeInfo; the value 2 hides the middle bar, shows loading and enables item taps.
     */
    private int module;

    /**
     * Pages are counted from 1 and each request asks for pageSize (20) entries.
     */
    private int pageNo = 1, pageSize = 20;

    /**
     * Set true when a later page comes back empty; while it is true, load-more requests return at
     * once until a refresh resets it.
     */
    private boolean isMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_activity);
        // Injection has to run before initViews, which uses the injected returnBtn and listView.
        ViewUtils.inject(this.activity);

        initViews();

        HomeInfo homeInfo = (HomeInfo) getVo("0");
        title.setText(homeInfo.getName());
        // Integer.parseInt throws NumberFormatException if the module string is not a plain
        // integer, ending onCreate there.
        module = Integer.parseInt(homeInfo.getModule());

        if (2 == module) {
            middle.setVisibility(View.GONE);
            showLoading();
        }

        grouponList = new ArrayList<GrouponBean>();
        grouponAdapter = new GrouponAdapter(grouponList, this.activity, R.layout.groupon_item);

        initListView(grouponAdapter, listView, emptyMsg);
    }

    private void initViews() {
        layout = (LinearLayout) findViewById(R.id.layout_buttons);
        layout.setVisibility(View.GONE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrouponShopActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // For any module other than 2 taps are ignored; the try block also swallows a
                    // failing cast or a null field.
                    if (2 == module) {
                        GrouponBean clickItem = (GrouponBean) parent.getAdapter()
                                .getItem(position);
                        if (clickItem != null) {
                            Intent intent = new Intent(GrouponShopActivity.this,
                                    BuyActivity.class);
                            intent.putExtra("title", clickItem.getName());
                            intent.putExtra("pic", clickItem.getLogourl());
                            intent.putExtra("url", clickItem.getUrl());
                            // Numeric ids and prices are turned into strings with + "", so every
                            // extra sent to BuyActivity is a String.
                            intent.putExtra("id", clickItem.getId() + "");
                            intent.putExtra("price_one", clickItem.getPrice() + "");
                            intent.putExtra("price_two", clickItem.getOprice() + "");
                            intent.putExtra("mobile", clickItem.getMobile());
                            intent.putExtra("bizCode", "GroupBuying");
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void LoadData(int what) {
        loadDataList(what);
    }

    public void loadDataList(int what) {
        // A refresh (what 0) resets to page 1 and clears the end flag; a load-more shows the
        // footer with the loading text and moves to the next page, so after a refresh and two
        // load-mores pageNo is 3.
        if (what == 0) {
            pageNo = 1;
            isMoreData = false;
        } else {
            if (isMoreData) {
                return;
            }
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNo++;
        }
        queryList(pageNo);
    }

    private AjaxCallback<JSONObject> grouponCallBack = new SimpleCallback() {

        @Override
        public void doExtra(JSONObject rawJson) {
            try {
                JSONObject data = rawJson.optJSONObject("data");
                // On page 1 the list is replaced only when the reply has entries; an empty first
                // page leaves the current list on screen unchanged.
                if (pageNo == 1) {
                    JSONArray arr = data.optJSONArray("list");
                    if (arr != null && arr.length() != 0) {
                        grouponList.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.optJSONObject(i);
                            GrouponBean bean = GrouponBean.parse(object);
                            grouponList.add(bean);
                        }
                        grouponAdapter.notifyDataSetChanged();
                    }
                } else {
                    JSONArray arr = data.optJSONArray("list");
                    // An empty later page shows the footer with the end text and sets isMoreData;
                    // pageNo keeps its incremented value, and further load-mores are blocked until
                    // a refresh.
                    if (arr == null || arr.length() == 0) {
                        tv_foot_more.setText(getString(R.string.str_wugengduotuangou));
                        get_more_layout.setVisibility(View.VISIBLE);
                        isMoreData = true;
                    } else {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.optJSONObject(i);
                            GrouponBean bean = GrouponBean.parse(object);
                            grouponAdapter.addItem(bean, 0);
                        }
                        get_more_layout.setVisibility(View.GONE);
                        isMoreData = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These run after the try/catch, so the loading indicator, footer spinner and
            // pull-to-refresh state are reset even when parsing throws.
            hideLoading();
            loadMore.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    private void queryList(int pageNum) {
        String url = "http://api.example:8098/xt/app/listContent.app";
        // Requests page pageNo with a size of pageSize; because the callback reads pageNo, it must
        // not change between this request and its reply.
        ApiClient.getInstance().getCommonContent(this, url, 3, pageNo, pageSize, grouponCallBack);
    }

    public static class GrouponAdapter extends SimpleAdapter<GrouponBean> {
        public GrouponAdapter(List<GrouponBean> data, Activity activity, int layoutId) {
            super(data, activity, layoutId);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: a new row view is inflated once and its child views cached in
            // the tag; recycled rows reuse that holder.
            if (view == null) {
                holder = new ViewHolder();
                view = makeView();
                holder.grouponImg = (ImageView) view.findViewById(R.id.groupon_item_image);
                holder.grouponTitle = (TextView) view.findViewById(R.id.groupon_title);
                holder.grouponPrice = (TextView) view.findViewById(R.id.groupon_price);
                holder.grouponOldPrice = (TextView) view.findViewById(R.id.groupon_old_price);
                holder.grouponTime = (TextView) view.findViewById(R.id.groupon_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows without a logo URL hide the image; otherwise AQuery loads it with memory and
            // file caching and default_pic as the fallback image.
            if (!StringUtils.isEmpty(getItem(position).getLogourl())) {
                holder.grouponImg.setVisibility(View.VISIBLE);
                AppContext.aq.id(holder.grouponImg)
                        .image(getItem(position).getLogourl(), true, true, 0, R.drawable.default_pic);
            } else {
                holder.grouponImg.setVisibility(View.GONE);
            }
            holder.grouponTitle.setText(getItem(position).getName());
            // Each value is prefixed with its label from the string resources, so a price of 9.9
            // shows as that label followed by 9.9.
            holder.grouponPrice.setText(activity.getString(R.string.str_tuangoujia) + getItem(position).getPrice());
            holder.grouponOldPrice.setText(activity.getString(R.string.str_tuangouyuanjia) + getItem(position).getOprice());
            holder.grouponTime.setText(activity.getString(R.string.str_jiezhishijian) + getItem(position).getTime());

            return view;
        }

        class ViewHolder {
            ImageView grouponImg;
            TextView grouponTitle;
            TextView grouponPrice;
            TextView grouponOldPrice;
            TextView grouponTime;
        }
    }
}
