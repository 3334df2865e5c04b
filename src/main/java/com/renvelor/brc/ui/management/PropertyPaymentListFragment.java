/*
 * Shows one house's property bills in a pull-to-refresh list, in one of two modes fixed by the
 * "ishistory" argument: outstanding arrears that can be checked for payment, or settled history.
 * The host activity calls loadList, which posts a message to the handler. The handler sends the
 * mode's JSON request, and the matching callback fills bills or historyBills, sets a new adapter
 * and pushes totals, panel visibility and pay-button state back to the activity. Checking rows, or
 * calling selectAll or uncheckAll, flips billCheck on the beans, recomputes the selected amount in
 * CalculatingCost and redraws the list; getPayingList then turns the checked months into
 * individual bills.
 */
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.bean.PropertyBillBean;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseFragment for the loading, blank, code-error and network-error pages, and for the
 * inherited views reused in showBlankPagePage.
 */
public class PropertyPaymentListFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host is a PropertyPaymentActivity; the callbacks, loadList and
     * the selection code call into it for balance, totals, panels and the pay button.
     */
    private PropertyPaymentActivity activity;
    private PullToRefreshListView bill_list;
    /**
     * Visible only in history mode; the handler toggles it before each request.
     */
    private TextView history_hit;

    private BillListAdapter billAdapter;
    private HistoryBillListAdapter historyBillAdapter;

    /**
     * One bean per month, holding that month's arrearList and the billCheck flag the rows toggle;
     * cleared and refilled on each non-empty arrears response.
     */
    private ArrayList<PropertyBillBean> bills = new ArrayList<>();
    /**
     * Settled months for history mode; replaced only when the history response has at least one
     * entry.
     */
    private ArrayList<PropertyBillBean> historyBills = new ArrayList<>();
    /**
     * Sum of every fee across all months in bills, rebuilt from zero on each arrears response.
     */
    private BigDecimal totalPayment;
    /**
     * Sum of fees in checked months only, rebuilt by CalculatingCost after any change to
     * billCheck.
     */
    private BigDecimal currentPayment;
    /**
     * Read once in initData; selects the request, the adapter and the extras sent when a row is
     * tapped.
     */
    private boolean ishistory;
    /**
     * Stored by loadList and reused by reLoading and by both requests, so loadList must run before
     * any message reaches the handler.
     */
    private PropertyHouseList currentHouse;
    /**
     * The message content is ignored: any message, sent with or without a delay, starts a load for
     * the current mode. This is how loadList and pull-to-refresh schedule work.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (ishistory){
                history_hit.setVisibility(View.VISIBLE);
                try {
                    JSONObject params = new JSONObject();
                    params.putOpt("resourceId", currentHouse.resourceId);
                    // History needs only the house's resourceId; the response goes to
                    // historyBillCallback.
                    OkHttpUtils.post("http://pm.property.example:8098/xt/app/paymentListHistory.app").tag(this)
                            .postJson(params.toString())
                            .execute(historyBillCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                history_hit.setVisibility(View.GONE);
                try {
                    SpUtil sp = new SpUtil(activity);
                    JSONObject params = new JSONObject();
                    // contactId comes from the values SpUtil keeps under the key "contactId";
                    // resourceId and projectId come from the current house.
                    params.putOpt("contactId", sp.getStringValue("contactId"));
                    params.putOpt("resourceId", currentHouse.resourceId);
                    params.putOpt("projectId", currentHouse.projectId);
                    OkHttpUtils.post("http://pm.property.example:8098/xt/app/queryArrearByResourceId.app").tag(this)
                            .postJson(params.toString())
                            .execute(billCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * True when the load began with a pull gesture. The callbacks then end the refresh animation
     * instead of hiding the loading page, and on failure they keep the current list and show a
     * toast instead of the error page.
     */
    private boolean isPullRefresh;

    private OkHttpJsonCallback historyBillCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            if (isPullRefresh)
                bill_list.onRefreshComplete();
            else
                hideLoadingPage();
            // An "r" of "0" marks success; any other value shows the server's "m" text as a toast.
            if ("0".equals(object.optString("r"))) {
                try {
                    JSONArray resultData= object.getJSONArray("data");
                    // An empty array shows the blank page and leaves historyBills and the old
                    // adapter as they were.
                    if (resultData.length() == 0){
                        showBlankPagePage();
                    }else {
                        historyBills.clear();
                        historyBills.addAll(JSON.parseArray(resultData.toString(), PropertyBillBean.class));
                        // A new adapter is set on each success rather than notifying the old one.
                        historyBillAdapter = new HistoryBillListAdapter();
                        bill_list.setAdapter(historyBillAdapter);
                    }
                } catch (JSONException e) {
                    // Reached when "data" is missing or is not an array.
                    if (!isPullRefresh)
                        showCodeErrorPage();
                    e.printStackTrace();
                }
            }else {
                if (!isPullRefresh)
                    showCodeErrorPage();
                Toast.makeText(activity, object.optString("m"), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            // Transport or parse failure: a pull refresh keeps the list and shows a toast, while a
            // first load switches to the error page.
            if (isPullRefresh){
                bill_list.onRefreshComplete();
                Toast.makeText(activity, "加载错误！请稍后重试！", Toast.LENGTH_LONG).show();
            }else
                showCodeErrorPage();
        }
    };

    private OkHttpJsonCallback billCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            if (isPullRefresh)
                bill_list.onRefreshComplete();
            else
                hideLoadingPage();
            if ("0".equals(object.optString("r"))) {
                try {
                    // "data" must hold balanceInfo with balance and balanceId. A missing key
                    // throws and lands in the catch, which shows the error page even during a pull
                    // refresh.
                    JSONObject resultData = object.getJSONObject("data");
                    JSONObject balanceInfo = resultData.getJSONObject("balanceInfo");
                    activity.setBalanceInfo(balanceInfo.getString("balance"), balanceInfo.getString("balanceId"));
                    activity.showOrHidePaymentFees(View.VISIBLE);

                    JSONArray arrayList = resultData.getJSONArray("arrearList");
                    // An empty arrears array is treated like a zero total: panel hidden, pay
                    // disabled, both amounts set to zero and the blank page shown.
                    if (arrayList != null && arrayList.length() != 0){
                        bills.clear();
                        bills.addAll(JSON.parseArray(arrayList.toString(), PropertyBillBean.class));
                        // Sums every bill in every month. Example: month A with fees 120.50 and
                        // 80.00 and month B with 50 gives a totalPayment of 250.50.
                        totalPayment = new BigDecimal("0");
                        for (PropertyBillBean propertyDetailsBean : bills) {
                            for (PropertyBillBean.Bill bill: propertyDetailsBean.arrearList) {
                                totalPayment = totalPayment.add(new BigDecimal(bill.fee));
                            }
                        }
                        // Compared as a double, so months whose fees add up to exactly zero count
                        // as nothing owed and get the same blank page as an empty list.
                        if (totalPayment.doubleValue() == 0d){
                            activity.setTotalPayment(0);
                            activity.setCurrentPayment(0d);
                            showBlankPagePage();
                            activity.showPanle(View.GONE);
                            activity.payEnable(false);
                        }else {
                            activity.showPanle(View.VISIBLE);
                            activity.payEnable(true);
                            activity.setTotalPayment(totalPayment.doubleValue());
                            billAdapter = new BillListAdapter();
                            bill_list.setAdapter(billAdapter);
                            // Uses whatever billCheck values the parsed beans carry, so the
                            // selected amount matches the checkboxes the new adapter will draw.
                            CalculatingCost();
                        }
                    }else {
                        activity.showPanle(View.GONE);
                        activity.payEnable(false);
                        activity.setTotalPayment(0);
                        activity.setCurrentPayment(0d);
                        activity.showPanle(View.GONE);
                        showBlankPagePage();
                    }
                } catch (JSONException e) {
                    showCodeErrorPage();
                    e.printStackTrace();
                }
            }else {
                if (!isPullRefresh)
                    showCodeErrorPage();
                Toast.makeText(activity, object.optString("m"), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            if (isPullRefresh){
                bill_list.onRefreshComplete();
                Toast.makeText(activity, "加载错误！请稍后重试！", Toast.LENGTH_LONG).show();
            }else
                showCodeErrorPage();
        }
    };

    @Override
    public int getContentView() {
        return R.layout.shop_payment_list_layout;
    }

    @Override
    public void initContentView(View viewContent) {
        bill_list = (PullToRefreshListView) viewContent.findViewById(R.id.bill_list);
        history_hit = (TextView) viewContent.findViewById(R.id.history_hit);
        // Row paddings in pixels: arrears rows get a 5dp left inset, history rows 15dp, and both
        // get 10dp top and bottom.
        left = AppUtils.dip2px(getActivity(), 5);
        top = bottom = AppUtils.dip2px(getActivity(), 10);
        h_left = AppUtils.dip2px(getActivity(), 15);
        bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PropertyPaymentDetailsActivity.class);
                // the pull-to-refresh header occupies position 0
                if (!ishistory){
                    intent.putExtra("ishistory", false);
                    // Unchecked cast: the bean must be Serializable for the extra to hold it.
                    intent.putExtra("billDetail", (Serializable) bills.get(position - 1));
                }else {
                    intent.putExtra("ishistory", true);
                    intent.putExtra("historyBillDetail", (Serializable) historyBills.get(position - 1));
                }
                intent.putExtra("currentHouse", currentHouse);
                // Request code 2 is what identifies this detail screen's result.
                startActivityForResult(intent, 2);
            }
        });
        bill_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the network filter fails, the refresh animation is stopped at once and no
                // request is sent.
                if (AppUtils.networkFilter(activity)){
                    isPullRefresh = true;
                    // Zero delay still goes through the handler, so the request starts on a later
                    // pass of the message loop.
                    handler.sendEmptyMessageDelayed(0, 0);
                } else {
                    bill_list.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PropertyPaymentActivity)
            this.activity = (PropertyPaymentActivity) activity;
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments must not be null here; history mode defaults to off.
        ishistory = getArguments().getBoolean("ishistory", false);
    }

    /**
     * delytiem is the delay in milliseconds before the request is sent. The house is stored even
     * when there is no network, so reLoading can retry it later. The fee panel and pay button stay
     * hidden or disabled until billCallback turns them back on.
     */
    public void loadList(PropertyHouseList currentHouse, int delytiem){
        this.currentHouse = currentHouse;
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            isPullRefresh = false;
            showLoadingPage();
            activity.showOrHidePaymentFees(View.GONE);
            activity.showPanle(View.GONE);
            activity.payEnable(false);
            handler.sendEmptyMessageDelayed(0, delytiem);
        }
    }

    @Override
    public void reLoading() {
        super.reLoading();
        // Retries with the stored house and no delay.
        loadList(currentHouse, 0);
    }

    /**
     * Example: with month A (120.50 and 80.00) checked and month B (50) unchecked, currentPayment
     * is 200.50, and that value is pushed to the activity.
     */
    private void CalculatingCost(){
        currentPayment = new BigDecimal("0");
        if (bills.size() > 0){
            for (PropertyBillBean billDetailsBean : bills) {
                if (billDetailsBean.billCheck)
                    for (PropertyBillBean.Bill bill: billDetailsBean.arrearList) {
                        currentPayment = currentPayment.add(new BigDecimal(bill.fee));
                    }
            }
        }
        activity.setCurrentPayment(currentPayment.doubleValue());
    }

    @Override
    public View showBlankPagePage() {
        initErrorPage();
        common_loading.setVisibility(View.GONE);
        reLoading_hit.setVisibility(View.GONE);
        reLoading.setVisibility(View.GONE);
        loading_error_iv.setBackgroundResource(R.drawable.laud_up);
        loading_error_tip.setTextColor(Color.parseColor("#999999"));
        loading_error_tip.setText("君子两清，江湖再见");
        return common_page_state;
    }

    /**
     * Clears every month's flag and recomputes, redrawing only if an adapter exists. The
     * activity's check-all state is left to the caller.
     */
    public void uncheckAll(){
        if (bills.size() > 0){
            for (int i = 0; i < bills.size(); i++) {
                bills.get(i).billCheck = false;
            }
            CalculatingCost();
            if (billAdapter != null)
                billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until an arrears adapter has been created, so calling it before the first
     * successful load has no effect.
     */
    public void selectAll(){
        if (bills.size() > 0 && billAdapter != null){
            for (int i = 0; i < bills.size(); i++) {
                bills.get(i).billCheck = true;
            }
            CalculatingCost();
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list as well as when every month is checked.
     */
    private boolean hasCheckAll(){
        if (bills.size() > 0){
            for (int i = 0; i < bills.size(); i++) {
                if (!bills.get(i).billCheck)
                    return false;
            }
        }
        return true;
    }

    private int left;
    private int top;
    private int bottom;
    private int h_left;
    /**
     * Flattens checked months into their individual bills. Example: month A (two bills) checked
     * and month B (one bill) unchecked gives a two-element list. If nothing is checked, the list
     * is empty.
     */
    public ArrayList<PropertyBillBean.Bill> getPayingList(){
        ArrayList<PropertyBillBean.Bill> payingList = new ArrayList<>();
        if (bills != null && bills.size() > 0){
            for (PropertyBillBean billDetailsBean : bills) {
                if (billDetailsBean.billCheck)
                    payingList.addAll(billDetailsBean.arrearList);
            }
        }
        return payingList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any load still waiting on a delay so it cannot run after destroy. A request
        // already sent is not touched here.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Arrears rows: each row shows one month's total and a checkbox bound to that bean's
     * billCheck.
     */
    class BillListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public PropertyBillBean getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates once per recycled view and caches the child views in a ViewHolder stored as
            // the view's tag.
            if(convertView==null){
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.billlist_item_layout,null);
                holder.check_layout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                holder.historical_layout = (RelativeLayout) convertView.findViewById(R.id.historical_layout);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            PropertyBillBean billDetails = getItem(position);
            // Expects shareDate as year and month joined by a hyphen, shown with the year
            // character in place of the hyphen and the month character appended.
            holder.time.setText(billDetails.shareDate.replace("-", "年") + "月");
            // The row total sums fee over the month's bills whether or not the month is checked.
            BigDecimal totalDetailsPayment = BigDecimal.ZERO;
            for (PropertyBillBean.Bill bill: billDetails.arrearList) {
                totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(bill.fee));
            }
            holder.Amount.setText(String.format(getResources().getString(R.string.amount_details_text), "" + totalDetailsPayment.doubleValue()));
            holder.historical_layout.setPadding(left, top, 0, bottom);
            holder.check_layout.setVisibility(View.VISIBLE);
            holder.type.setText("未结清");
            holder.type.setTextColor(Color.parseColor("#FF9515"));

            // The checkbox is set on every bind because recycled views keep the previous row's
            // state.
            if (bills.get(position).billCheck)
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);
            // Clicks go to the enclosing layout, not the CheckBox itself. The final position ties
            // each listener to the bean it was bound for.
            holder.check_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bills.get(position).billCheck)
                        bills.get(position).billCheck = false;
                    else
                        bills.get(position).billCheck = true;
                    // Keeps the activity's check-all control in step after each toggle.
                    if (hasCheckAll())
                        activity.setCheckAll(true);
                    else
                        activity.setCheckAll(false);
                    CalculatingCost();
                    billAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Settled rows: no selection, checkbox area hidden, amounts taken from each bill's paidupFee.
     */
    class HistoryBillListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return historyBills.size();
        }

        @Override
        public PropertyBillBean getItem(int position) {
            return historyBills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.billlist_item_layout,null);
                holder.check_layout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                holder.historical_layout = (RelativeLayout) convertView.findViewById(R.id.historical_layout);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            PropertyBillBean billDetails = getItem(position);
            holder.time.setText(billDetails.shareDate.replace("-", "年") + "月");
            BigDecimal totalDetailsPayment = BigDecimal.ZERO;
            for (PropertyBillBean.Bill bill: billDetails.arrearList) {
                totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(bill.paidupFee));
            }
            holder.Amount.setText(String.format(getResources().getString(R.string.amount_history_details_text), "" + totalDetailsPayment.doubleValue()));
            holder.historical_layout.setPadding(h_left, top, 0, bottom);
            holder.check_layout.setVisibility(View.GONE);
            holder.type.setText("已结清");
            holder.type.setTextColor(Color.parseColor("#999999"));
            return convertView;
        }

    }

    /**
     * Shared by both adapters; which fields are used depends on the mode.
     */
    public static class ViewHolder {
        public RelativeLayout historical_layout;

        public LinearLayout check_layout;
        public CheckBox check;

        public TextView time;
        public TextView Amount;
        public TextView type;
    }
}
