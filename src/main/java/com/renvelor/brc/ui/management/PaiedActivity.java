/*
 * Lists paid payments for one resource as an expandable list, with one group per payment and its
 * fee details as children. Extras "0" to "3" give the query value, the title and the start and end
 * times. queryDeats loads pages of PaymentRow into one shared list. queryPaiedDetail fills a
 * group's detail rows the first time it is tapped, then expands it. Only one group stays open,
 * since each expansion collapses all the others. Scrolling to the last row loads the next page
 * while the last reported total is at least 20.
 */
package com.renvelor.brc.ui.management;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PaymentDetailRow;
import com.renvelor.brc.bean.PaymentRow;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaiedActivity extends BaseActivity {

    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.paied_list)
    ExpandableListView paiedListView;
    PaiedsExpandableAdapter paiedsAdapter;
    @ViewInject(R.id.detail_title)
    private TextView title;
    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;


    private String resource;
    /**
     * Server "Total" from the latest page response, 0 when absent; it decides whether reaching the
     * bottom loads another page.
     */
    private int total;
    /**
     * Sent both as the page query value and as roomId in detail queries.
     */
    private String value = "";
    private String lastStartTime = "", lastEndTime = "";
    /**
     * Accumulates rows across pages; page 1 or a null list starts it fresh, and every new adapter
     * is built over this list.
     */
    ArrayList<PaymentRow> paymentRowList = null;

    /**
     * Page sent to queryPaied; also read in the callback to decide whether to start a new list.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.management_paied_activity);
        ViewUtils.inject(this);
        MobclickAgent.onEvent(this, "paied");
        value = getVo("0").toString();
        resource = getVo("1").toString();
        lastStartTime = getVo("2").toString();
        lastEndTime = getVo("3").toString();
        title.setText(resource);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Returning true for a collapsed group consumes the click, so expansion happens only here
        // or after the detail response. Returning false for an expanded group lets the list
        // collapse it normally. For example, the first tap on a group with no detail rows queries
        // details, and the group opens only if rows come back.
        paiedListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {
                boolean isExpanded = false;
                if (!parent.isGroupExpanded(position)) {
                    PaymentRow pList = (PaymentRow) paiedsAdapter.getGroup(position);

                    if (pList != null) {
                        if (pList.getDetailRows() == null || pList.getDetailRows().size() == 0) {
                            queryPaiedDetail(value, pList.getPaymentId(), position, pList);
                        } else {
                            paiedListView.expandGroup(position);
                        }
                    }
                    // Set even when the group is null, so such a click is consumed with no
                    // expansion.
                    isExpanded = true;
                }
                return isExpanded;
            }
        });
        paiedListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group keeps at most one group open at a time.
                for (int j = 0; j < paiedsAdapter.getGroupCount(); j++) {
                    if (groupPosition != j) {
                        paiedListView.collapseGroup(j);
                    }
                }
            }
        });
        paiedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row visible. With 20 groups the count
                // is 20 and the check needs position 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (total >= 20) {
                        queryDeats(value, lastStartTime, lastEndTime, 1);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        queryDeats(value, lastStartTime, lastEndTime, 0);
    }

    /**
     * Flag 0 resets to page 1 and any other flag moves to the next page before the request is
     * sent.
     */
    private void queryDeats(String value, String startTime, String endTime, int flag) {
        if (flag == 0) {
            pageNum = 1;
        } else {
            pageNum++;
        }

        ApiClient.getInstance().queryPaied(this, value, startTime, endTime, pageNum, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (200 == status.getCode()) {
                    // Read before the r check, so it updates even when r is not "0".
                    total = object.optInt("Total", 0);
                    if ("0".equals(object.opt("r"))) {
                        JSONArray jsonArray = object.optJSONArray("Rows");
                        // Page 1 starts a fresh list; a later page adds its rows to it. A new
                        // adapter over the list is set for each non-empty page; an empty page
                        // keeps the previous adapter.
                        if (pageNum == 1 || paymentRowList == null) {
                            // With a non-empty page, the new rows are added below and a fresh
                            // adapter is set, which redraws the list with every group collapsed.
                            paymentRowList = new ArrayList<>();
                        }
                        if (jsonArray != null && jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PaymentRow paymentRow = PaymentRow.parse(jsonArray.optJSONObject(i));
                                paymentRowList.add(paymentRow);
                            }
                            paiedsAdapter = new PaiedsExpandableAdapter(PaiedActivity.this, paymentRowList);
                            paiedListView.setAdapter(paiedsAdapter);
                        }
                    }
                }
                // Set after every response; AdapterView shows it while no adapter exists or the
                // adapter has no groups, including after failed requests.
                paiedListView.setEmptyView(emptyMsg);
            }
        });
    }


    /**
     * Always asks for detail page 1. The room value and the payment id pick the rows, and position
     * is the group expanded on success.
     */
    private void queryPaiedDetail(String roomId, String supplyId, final int position, final PaymentRow paymentRow) {
        ApiClient.getInstance().queryPaiedDetail(this, roomId, supplyId, 1, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (200 == status.getCode()) {
                    if ("0".equals(object.optString("r"))) {
                        JSONArray jsonArray = object.optJSONArray("Rows");

                        if (jsonArray == null || jsonArray.length() == 0) {
                            // With no rows the user gets a toast and the group stays collapsed.
                            toast(getString(R.string.have_no_data));
                        } else {
                            // Old detail rows are cleared first, so a repeated query replaces the
                            // rows instead of duplicating them.
                            paymentRow.getDetailRows().clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PaymentDetailRow paymentDetailRow = PaymentDetailRow.parse(jsonArray.optJSONObject(i));
                                paymentRow.getDetailRows().add(paymentDetailRow);
                            }
                            // Expanding here fires the expand listener, which collapses every
                            // other group.
                            paiedListView.expandGroup(position);
                        }
                    }
                }
            }
        });

    }

    /**
     * Adapter over the shared payment list, with payments as groups and each payment's detail rows
     * as children; positions serve as ids.
     */
    class PaiedsExpandableAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<PaymentRow> payList;

        public PaiedsExpandableAdapter(Context context, ArrayList<PaymentRow> list) {
            this.context = context;
            this.payList = list;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, and getGroup returns null for it.
            return payList == null ? 0 : payList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with a null detail list reports no children, so it opens without child rows.
            return payList.get(groupPosition).getDetailRows() == null ? 0 : payList.get(groupPosition).getDetailRows().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return payList == null ? null : payList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return payList.get(groupPosition).getDetailRows() == null ? null : payList.get(groupPosition).getDetailRows().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift when pages are added, so they are declared unstable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A recycled view reuses the holder in its tag; a new one is inflated and its text
            // views cached.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_paied_parent, null);
                holder.money = (TextView) view.findViewById(R.id.paied_money);
                holder.moneyType = (TextView) view.findViewById(R.id.paied_type);
                holder.receiptType= (TextView) view.findViewById(R.id.tv_receiptType);
                holder.paiedId= (TextView) view.findViewById(R.id.paied_id);
                holder.time = (TextView) view.findViewById(R.id.paied_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            PaymentRow paymentRow = (PaymentRow) getGroup(groupPosition);
            if (paymentRow != null) {
                holder.money.setText(paymentRow.getTotalFee());
                holder.moneyType.setText(paymentRow.getPayModeName());
                // The receipt section is hidden when the receipt type is empty and shown again
                // otherwise, since recycled rows may still have it hidden.
                if (StringUtils.isEmpty(paymentRow.getReceiptType())){
                    (view.findViewById(R.id.paied_layout)).setVisibility(View.GONE);
                }else{
                    (view.findViewById(R.id.paied_layout)).setVisibility(View.VISIBLE);
                    holder.receiptType.setText(paymentRow.getReceiptType());
                    // Appending "" makes the id text before it is set on the view.
                    holder.paiedId.setText(paymentRow.getPaiedId()+"");

                }
                holder.time.setText(paymentRow.getOperateDate());

            }
            return view;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

            // Child rows have no holder; their five text views are looked up on every bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_paied_child, null);
            }
            PaymentDetailRow paymentDetailRow = (PaymentDetailRow) getChild(groupPosition, childPosition);
            if (paymentDetailRow != null) {
                TextView accountName = (TextView) view.findViewById(R.id.tv_accountName);
                TextView accrualDate = (TextView) view.findViewById(R.id.tv_accrualDate);
                TextView receivable = (TextView) view.findViewById(R.id.tv_receivable);
                TextView penalty = (TextView) view.findViewById(R.id.tv_penalty);
                TextView paidupFee = (TextView) view.findViewById(R.id.tv_paidupFee);

                accountName.setText(paymentDetailRow.getAccountName());
                accrualDate.setText(paymentDetailRow.getAccrualDate());
                receivable.setText(paymentDetailRow.getReceivable());
                penalty.setText(paymentDetailRow.getPenalty());
                paidupFee.setText(paymentDetailRow.getPaidupFee());
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected; they only show the fee breakdown.
            return false;
        }


        /**
         * Caches the group row's text views; the receipt layout is not cached and is looked up on
         * each bind.
         */
        class ViewHolder {
            TextView money;
            TextView moneyType;
            TextView time;
            TextView receiptType;
            TextView paiedId;
        }
    }
}
