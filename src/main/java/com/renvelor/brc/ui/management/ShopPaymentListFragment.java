/*
 * Shows one shop's property bills inside ShopPaymentActivity, either as a checkable list of unpaid
 * bills or, when the "ishistory" argument is true, as a read-only list of settled ones, against
 * one of two billing backends chosen by payType ("1" or any other value). The host calls loadList,
 * which stores the house and posts a handler message; handleMessage sends a JSON request whose
 * callback fills bills or historyBills, sets a fresh adapter and reports totals back to the
 * activity. Toggling a bill's check flag, or calling selectAll or uncheckAll, re-sums the checked
 * amounts through CalculatingCost, and getYRPayingList or getTWPayingList hand the checked detail
 * items to the caller. payType must be set by loadList before any other member runs, since every
 * cast of a list element and every house lookup depends on it.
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
import com.renvelor.brc.bean.BillDetailsBean;
import com.renvelor.brc.bean.BillHistoryDetailsBean;
import com.renvelor.brc.bean.ShopHouseList;
import com.renvelor.brc.bean.TWBillDetailsBean;
import com.renvelor.brc.bean.TWBillHistoryDetailsBean;
import com.renvelor.brc.bean.TWShopHouseList;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商铺物业缴纳费用界面
public class ShopPaymentListFragment extends BaseFragment {

    /**
     * Pull-to-refresh list that hosts whichever adapter the mode uses; its item positions are read
     * with a one-row offset in the click handler.
     */
    private PullToRefreshListView bill_list;
    private BillListAdapter billAdapter;
    private HistoryBillListAdapter historyBillAdapter;
    private ShopPaymentActivity activity;
    private ShopHouseList currentYRHouse;
    private TWShopHouseList currenttwHouse;
    /**
     * Current bills as parsed from the response: every element is a BillDetailsBean when payType
     * is "1" and a TWBillDetailsBean otherwise, and the casts throughout this class rely on that.
     */
    private ArrayList<Object> bills = new ArrayList<>();
    /**
     * Settled bills, holding BillHistoryDetailsBean or TWBillHistoryDetailsBean elements under the
     * same payType rule as bills.
     */
    private ArrayList<Object> historyBills = new ArrayList<>();
    /**
     * Sum of the checked bills' detail amounts, rebuilt from zero on every CalculatingCost call.
     */
    private BigDecimal currentPayment;
    /**
     * Sum of all detail amounts of the last non-empty current-bill response, checked or not.
     */
    private BigDecimal totalPayment;
    /**
     * isPullRefresh tells the callbacks whether to end the pull spinner or hide the loading page;
     * ishistory is read once from the arguments and fixes which list, service and callback this
     * fragment uses.
     */
    private boolean isPullRefresh,  ishistory;
    /**
     * Left padding in pixels for current-bill rows, which keep the check area visible; h_left is
     * the wider padding for history rows, and top and bottom are shared by both kinds.
     */
    private int left;
    private int h_left;
    private int top;
    private int bottom;
    private TextView history_hit;
    /**
     * Backend selector passed to loadList; "1" picks the first set of bean types, service names
     * and endpoint, and any other value picks the TW set.
     */
    private String payType;

    @Override
    public int getContentView() {
        return R.layout.shop_payment_list_layout;
    }

    @Override
    public void initContentView(View viewContent) {
        bill_list = (PullToRefreshListView) viewContent.findViewById(R.id.bill_list);
        history_hit = (TextView) viewContent.findViewById(R.id.history_hit);
        // Converts dp to pixels once here so getView can set row padding without recomputing it
        // per row.
        left = AppUtils.dip2px(getActivity(), 5);
        top = bottom = AppUtils.dip2px(getActivity(), 10);
        h_left = AppUtils.dip2px(getActivity(), 15);
        // Opens the details screen for the tapped row, passing the bean from the list the mode
        // uses together with payType and the house, so the details screen can work against the
        // same backend.
        bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopPaymentDetailsActivity.class);
                if (!ishistory) {//当前账单
                    intent.putExtra("ishistory", false);
                    if ("1".equals(payType)) {
                        // The subtraction maps list position 1 to bills.get(0), which assumes
                        // exactly one leading row ahead of the adapter items.
                        intent.putExtra("billDetail", (BillDetailsBean) bills.get(position - 1));
                    } else {
                        intent.putExtra("billDetail", (TWBillDetailsBean) bills.get(position - 1));
                    }
                } else {//历史账单
                    intent.putExtra("ishistory", true);
                    if ("1".equals(payType)) {
                        intent.putExtra("historyBillDetail", (BillHistoryDetailsBean) historyBills.get(position - 1));
                    } else {
                        intent.putExtra("historyBillDetail", (TWBillHistoryDetailsBean) historyBills.get(position - 1));
                    }
                }
                // Only the house object matching payType was set by loadList, so that one is the
                // one sent.
                if ("1".equals(payType)) {
                    intent.putExtra("currentHouse", currentYRHouse);
                } else {
                    intent.putExtra("currentHouse", currenttwHouse);
                }
                intent.putExtra("payType", payType);
                startActivityForResult(intent, 2);
            }
        });
        bill_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without network the spinner is ended at once so the list does not stay in the
                // refreshing state.
                if (AppUtils.networkFilter(activity)) {
                    isPullRefresh = true;
                    // Marks the load as a pull refresh before posting, so the callbacks keep the
                    // current rows and toast errors instead of switching pages; a zero delay runs
                    // the request on the next pass of the handler's message loop.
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
        // loadList, CalculatingCost and both callbacks call methods on activity, so this fragment
        // needs a ShopPaymentActivity host; for any other host the field stays null.
        if (activity instanceof ShopPaymentActivity) {
            this.activity = (ShopPaymentActivity) activity;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments must hold a bundle here; a missing "ishistory" key means current-bill mode.
        ishistory = getArguments().getBoolean("ishistory", false);
    }

    /**
     * Entry point for the host: stores payType and casts currentHouse to the matching house type,
     * so the caller must pass a ShopHouseList for "1" and a TWShopHouseList otherwise. delytiem is
     * the delay in milliseconds before handleMessage sends the request.
     */
    public void loadList(Object currentHouse, int delytiem, String payType) {
        this.payType = payType;
        if ("1".equals(payType)) {
            currentYRHouse = (ShopHouseList) currentHouse;
        } else {
            currenttwHouse = (TWShopHouseList) currentHouse;
        }
        if (!AppUtils.checkNet(activity)) {
            // With no network only the error page is shown and no request is queued, though the
            // house and payType are already stored for reLoading.
            showNetErrorPage();
        } else {
            isPullRefresh = false;
            showLoadingPage();
            // The fee bar stays hidden from here until a current-bill response with a non-zero
            // total makes it visible again.
            activity.showOrHidePaymentFees(View.GONE);
            handler.sendEmptyMessageDelayed(0, delytiem);
        }
    }

    @Override
    public void reLoading() {
        // Repeats loadList with no delay, passing the house that matches the stored payType.
        super.reLoading();
        if ("1".equals(payType)) {
            loadList(currentYRHouse, 0, payType);
        } else {
            loadList(currenttwHouse, 0, payType);
        }
    }

    /**
     * Sums detail amounts of checked bills only and pushes the result to the activity. Example:
     * bill A checked with fees "12.5" and "7.5", bill B unchecked with "30", gives 20, passed on
     * as 20.0. Amounts are added as BigDecimal parsed from their strings and turned into double
     * only at the end; a string BigDecimal cannot parse throws NumberFormatException. An empty
     * list sends 0.0.
     */
    private void CalculatingCost() {
        currentPayment = new BigDecimal("0");
        if (bills.size() > 0) {
            if ("1".equals(payType)) {
                for (Object billDetailsBean : bills) {
                    BillDetailsBean bill = (BillDetailsBean) billDetailsBean;
                    if (bill.billCheck) {
                        for (BillDetailsBean.Bill detailbill : bill.bills) {
                            currentPayment = currentPayment.add(new BigDecimal(detailbill.fee));
                        }
                    }
                }
            } else {
                for (Object billDetailsBean : bills) {
                    TWBillDetailsBean bill = (TWBillDetailsBean) billDetailsBean;
                    if (bill.billCheck) {
                        for (TWBillDetailsBean.TWBill detailbill : bill.DetailList) {
                            currentPayment = currentPayment.add(new BigDecimal(detailbill.DebtsAmount));
                        }
                    }
                }
            }
        }
        activity.setCurrentPayment(currentPayment.doubleValue());
    }

    /**
     * Handles settled-bill responses; the pull spinner or the loading page is cleared first,
     * whatever the outcome.
     */
    private OkHttpJsonCallback historyBillCallback = new OkHttpJsonCallback() {

        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject result, Request request, Response response) {
            if (isPullRefresh) {
                bill_list.onRefreshComplete();
            } else {
                hideLoadingPage();
            }
            if ("200".equals(result.optString("resultCode"))) {
                try {
                    // For payType "1" resultData is itself the array; for the TW backend it is an
                    // object whose "bills" field holds the array, so the two branches read
                    // different response shapes.
                    if ("1".equals(payType)) {
                        JSONArray resultData = result.getJSONArray("resultData");
                        if (resultData.length() == 0) {
                            showBlankPagePage();
                        } else {
                            // A non-empty result replaces the previous list and gets a new adapter
                            // rather than a data-set refresh.
                            historyBills.clear();
                            historyBills.addAll(JSON.parseArray(resultData.toString(), BillHistoryDetailsBean.class));
                            historyBillAdapter = new HistoryBillListAdapter();
                            bill_list.setAdapter(historyBillAdapter);
                        }
                    } else {
                        JSONObject resultData = result.getJSONObject("resultData");
                        JSONArray resultDatas = resultData.getJSONArray("bills");
                        if (resultDatas.length() == 0) {
                            activity.setTotalPayment(new BigDecimal("0").doubleValue());
                            showBlankPagePage();
                        } else {
                            historyBills.clear();
                            historyBills.addAll(JSON.parseArray(resultDatas.toString(), TWBillHistoryDetailsBean.class));
                            historyBillAdapter = new HistoryBillListAdapter();
                            bill_list.setAdapter(historyBillAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // During a pull refresh a parse failure leaves the current rows on screen.
                    if (!isPullRefresh)
                        showCodeErrorPage();
                    e.printStackTrace();
                }
            } else if ("4001".equals(result.optString("resultCode"))) {
                // resultCode 4001 is handled like an empty result.
                showBlankPagePage();
            } else {
                // Any other code shows its resultMessage as a toast; the error page replaces the
                // content only on a non-pull load.
                if (!isPullRefresh)
                    showCodeErrorPage();
                Toast.makeText(activity, result.optString("resultMessage"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            if (isPullRefresh) {
                bill_list.onRefreshComplete();
                Toast.makeText(activity, "加载错误！请稍后重试！", Toast.LENGTH_LONG).show();
            } else {
                showCodeErrorPage();
            }
        }
    };

    /**
     * Handles current-bill responses, with the same two response shapes per payType as
     * historyBillCallback, and keeps the activity's total and fee bar in step with the list.
     */
    private OkHttpJsonCallback billCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject result, Request request, Response response) {
            if (isPullRefresh) {
                bill_list.onRefreshComplete();
            } else {
                hideLoadingPage();
            }
            if ("200".equals(result.optString("resultCode"))) {
                try {
                    if ("1".equals(payType)) {
                        JSONArray resultData = result.getJSONArray("resultData");
                        if (resultData.length() == 0) {
                            activity.setTotalPayment(new BigDecimal("0").doubleValue());
                            showBlankPagePage();
                        } else {
                            bills.clear();
                            bills.addAll(JSON.parseArray(resultData.toString(), BillDetailsBean.class));
                            // This total covers every bill, checked or not, while CalculatingCost
                            // later reports only the checked share. Example: details "40" and "60"
                            // across all bills give 100.0.
                            totalPayment = new BigDecimal("0");
                            for (Object billDetailsBean : bills) {
                                BillDetailsBean bill = (BillDetailsBean) billDetailsBean;
                                for (BillDetailsBean.Bill detailbill : bill.bills) {
                                    totalPayment = totalPayment.add(new BigDecimal(detailbill.fee));
                                }
                            }
                            // A list whose amounts add up to zero is treated like an empty one:
                            // the activity gets 0.0 and the blank page is shown instead of rows.
                            if (totalPayment.doubleValue() == 0) {
                                activity.setTotalPayment(totalPayment.doubleValue());
                                showBlankPagePage();
                            } else {
                                activity.showOrHidePaymentFees(View.VISIBLE);
                                activity.setTotalPayment(totalPayment.doubleValue());
                                billAdapter = new BillListAdapter();
                                bill_list.setAdapter(billAdapter);
                                // Runs after the adapter is set so the activity's current payment
                                // matches the check flags as parsed.
                                CalculatingCost();
                            }
                        }
                    } else {
                        JSONObject resultData = result.getJSONObject("resultData");
                        JSONArray resultDatas = resultData.getJSONArray("bills");

                        if (resultDatas.length() == 0) {
                            activity.setTotalPayment(new BigDecimal("0").doubleValue());
                            showBlankPagePage();
                        } else {
                            bills.clear();
                            bills.addAll(JSON.parseArray(resultDatas.toString(), TWBillDetailsBean.class));
                            totalPayment = new BigDecimal("0");
                            for (Object billDetailsBean : bills) {
                                TWBillDetailsBean bill = (TWBillDetailsBean) billDetailsBean;
                                for (TWBillDetailsBean.TWBill detailbill : bill.DetailList) {
                                    totalPayment = totalPayment.add(new BigDecimal(detailbill.DebtsAmount));
                                }
                            }
                            if (totalPayment.doubleValue() == 0) {
                                activity.setTotalPayment(totalPayment.doubleValue());
                                showBlankPagePage();
                            } else {
                                activity.showOrHidePaymentFees(View.VISIBLE);
                                activity.setTotalPayment(totalPayment.doubleValue());
                                billAdapter = new BillListAdapter();
                                bill_list.setAdapter(billAdapter);
                                CalculatingCost();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the history callback, a parse failure here shows the error page even
                    // during a pull refresh.
                    showCodeErrorPage();
                    e.printStackTrace();
                }
            } else if ("4001".equals(result.optString("resultCode"))) {
                // Resets the activity's total to 0.0 before showing the blank page.
                activity.setTotalPayment(new BigDecimal("0").doubleValue());
                showBlankPagePage();
            } else {
                if (!isPullRefresh)
                    showCodeErrorPage();
                Toast.makeText(activity, result.optString("resultMessage"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            if (isPullRefresh) {
                bill_list.onRefreshComplete();
                Toast.makeText(activity, "加载错误！请稍后重试！", Toast.LENGTH_LONG).show();
            } else {
                showCodeErrorPage();
            }
        }
    };

    /**
     * Runs the request on the thread that created the fragment; msg.what is not inspected, so each
     * message sends one request for the mode in ishistory.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (ishistory) {//历史账单
                // The history hint is shown only in history mode and hidden in current mode.
                history_hit.setVisibility(View.VISIBLE);
                try {
                    // Request body shape is {"service": name, "args": {"hash": house._hash}},
                    // where the service name depends on both payType and history mode.
                    JSONObject params = new JSONObject();
                    JSONObject args = new JSONObject();
                    if ("1".equals(payType)) {
                        params.putOpt("service", "cn.vallevel.payservice-x~api~G_FreeHistory");
                        args.putOpt("hash", currentYRHouse._hash);
                    } else {
                        params.putOpt("service", "cn.vallevel.payservice-tw~api~G_FreeHistory");
                        args.putOpt("hash", currenttwHouse._hash);
                    }
                    params.putOpt("args", args);
                    // The endpoint also follows payType, so service name and endpoint always
                    // switch together.
                    String url = "";
                    if ("1".equals(payType)) {
                        url = "https://pay.billing.example/api/v8";
                    } else {
                        url = "https://pay.billing.example/apitw/v8";
                    }
                    // Posts the JSON body; the response arrives in historyBillCallback.
                    OkHttpUtils
                            .post(url)
                            .tag(this)
                            .postJson(params.toString())
                            .execute(historyBillCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//当前账单
                history_hit.setVisibility(View.GONE);
                try {
                    JSONObject params = new JSONObject();
                    JSONObject args = new JSONObject();
                    if ("1".equals(payType)) {
                        params.putOpt("service", "cn.vallevel.payservice-x~api~G_Bill");
                        args.putOpt("hash", currentYRHouse._hash);
                    } else {
                        params.putOpt("service", "cn.vallevel.payservice-tw~api~G_Bill");
                        args.putOpt("hash", currenttwHouse._hash);
                    }
                    params.putOpt("args", args);
                    String url = "";
                    if ("1".equals(payType)) {
                        url = "https://pay.billing.example/api/v8";
                    } else {
                        url = "https://pay.billing.example/apitw/v8";
                    }
                    // Same body shape as the history branch, answered by billCallback.
                    OkHttpUtils
                            .post(url)
                            .tag(this)
                            .postJson(params.toString())
                            .execute(billCallback);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Replaces the base blank page with a state that has no spinner and no reload controls, a
     * fixed image and grey tip text, and returns the shared state view from BaseFragment.
     */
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

    //当前账单
    class BillListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public Object getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows for unpaid bills: each shows the month, the bill's own detail total and a checkbox
         * bound to the bean's billCheck flag. Views are inflated once per recycled row and reused
         * through the ViewHolder tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.billlist_item_layout, null);
                holder.check_layout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                holder.historical_layout = (RelativeLayout) convertView.findViewById(R.id.historical_layout);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Object billObject = getItem(position);
            if (billObject instanceof BillDetailsBean) {
                final BillDetailsBean bill = (BillDetailsBean) billObject;
                // Each dash in the year-month string becomes 年 and 月 is appended, so a "yyyy-MM"
                // value reads yyyy年MM月.
                holder.time.setText(bill.dt.replace("-", "年") + "月");
                BigDecimal totalDetailsPayment = new BigDecimal("0");
                for (BillDetailsBean.Bill detailbill : bill.bills) {
                    totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(detailbill.fee));
                }
                // The row amount is the sum of this bill's details shown in the double's text
                // form, so details "12.5" and "7.5" display as 20.0.
                holder.Amount.setText(String.format(getResources().getString(R.string.amount_details_text), (totalDetailsPayment.doubleValue() + "")));
                if (bill.billCheck) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
                // The listener is rebound on every getView so a recycled row always toggles the
                // bean it currently shows. After the toggle the activity's select-all state is
                // synced, the checked sum recomputed, and the list redrawn so the checkbox follows
                // the flag.
                holder.check_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bill.billCheck) {
                            bill.billCheck = false;
                        } else {
                            bill.billCheck = true;
                        }
                        if (hasCheckAll()) {
                            activity.setCheckAll(true);
                        } else {
                            activity.setCheckAll(false);
                        }
                        CalculatingCost();
                        billAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Same row logic for TW beans, reading YearMonth and DebtsAmount.
                final TWBillDetailsBean bill = (TWBillDetailsBean) billObject;
                holder.time.setText(bill.YearMonth.replace("-", "年") + "月");
                BigDecimal totalDetailsPayment = new BigDecimal("0");
                for (TWBillDetailsBean.TWBill detailbill : bill.DetailList) {
                    totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(detailbill.DebtsAmount));
                }
                holder.Amount.setText(String.format(getResources().getString(R.string.amount_details_text), (totalDetailsPayment.doubleValue() + "")));

                if (bill.billCheck) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
                holder.check_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bill.billCheck) {
                            bill.billCheck = false;
                        } else {
                            bill.billCheck = true;
                        }
                        if (hasCheckAll()) {
                            activity.setCheckAll(true);
                        } else {
                            activity.setCheckAll(false);
                        }
                        CalculatingCost();
                        billAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Both adapters inflate the same layout, so each sets its own padding, check-area
            // visibility and status text on every reuse.
            holder.historical_layout.setPadding(left, top, 0, bottom);
            holder.check_layout.setVisibility(View.VISIBLE);
            holder.type.setText("未结清");
            holder.type.setTextColor(Color.parseColor("#FF9515"));
            return convertView;
        }
    }

    //历史账单
    class HistoryBillListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return historyBills.size();
        }

        @Override
        public Object getItem(int position) {
            return historyBills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows for settled bills: the month plus the sum of paid amounts, paidupFee for payType
         * "1" and DueAmount for TW, with no checkbox and no click state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.billlist_item_layout, null);
                holder.check_layout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                holder.historical_layout = (RelativeLayout) convertView.findViewById(R.id.historical_layout);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Object historyBill = getItem(position);
            BigDecimal totalDetailsPayment = BigDecimal.ZERO;
            if (historyBill instanceof BillHistoryDetailsBean) {
                BillHistoryDetailsBean bill = (BillHistoryDetailsBean) historyBill;
                holder.time.setText(bill.dt.replace("-", "年") + "月");
                for (BillHistoryDetailsBean.HistoryBill detailbill : bill.bills) {
                    totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(detailbill.paidupFee));
                }
            } else {
                TWBillHistoryDetailsBean bill = (TWBillHistoryDetailsBean) historyBill;
                holder.time.setText(bill.YearMonth.replace("-", "年") + "月");
                for (TWBillHistoryDetailsBean.TWHistoryBill detailbill : bill.DetailList) {
                    totalDetailsPayment = totalDetailsPayment.add(new BigDecimal(detailbill.DueAmount));
                }
            }
            holder.Amount.setText(String.format(getResources().getString(R.string.amount_history_details_text), (totalDetailsPayment.doubleValue() + "")));
            // Uses h_left while the check area is hidden, mirroring how current rows set these
            // values the other way.
            holder.historical_layout.setPadding(h_left, top, 0, bottom);
            holder.check_layout.setVisibility(View.GONE);
            holder.type.setText("已结清");
            holder.type.setTextColor(Color.parseColor("#999999"));
            return convertView;
        }
    }

    /**
     * Clears every check flag, reports the new zero payment through CalculatingCost and redraws if
     * an adapter exists; does nothing on an empty list.
     */
    public void uncheckAll() {
        if (bills.size() > 0) {
            if ("1".equals(payType)) {
                for (int i = 0; i < bills.size(); i++) {
                    ((BillDetailsBean) bills.get(i)).billCheck = false;
                }
            } else {
                for (int i = 0; i < bills.size(); i++) {
                    ((TWBillDetailsBean) bills.get(i)).billCheck = false;
                }
            }
            CalculatingCost();
            if (billAdapter != null)
                billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every check flag and reports the full sum; unlike uncheckAll it does nothing until a
     * current-bill adapter exists.
     */
    public void selectAll() {
        if (bills.size() > 0 && billAdapter != null) {
            if ("1".equals(payType)) {
                for (int i = 0; i < bills.size(); i++) {
                    ((BillDetailsBean) bills.get(i)).billCheck = true;
                }
            } else {
                for (int i = 0; i < bills.size(); i++) {
                    ((TWBillDetailsBean) bills.get(i)).billCheck = true;
                }
            }
            CalculatingCost();
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when every bill is checked; an empty list also returns true because the loops never
     * run.
     */
    private boolean hasCheckAll() {
        if (bills.size() > 0) {
            if ("1".equals(payType)) {
                for (int i = 0; i < bills.size(); i++) {
                    if (!((BillDetailsBean) bills.get(i)).billCheck)
                        return false;
                }
            } else {
                for (int i = 0; i < bills.size(); i++) {
                    if (!((TWBillDetailsBean) bills.get(i)).billCheck)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Holds the views of one billlist_item_layout row, shared by both adapters.
     */
    public static class ViewHolder {
        public LinearLayout check_layout;
        public RelativeLayout historical_layout;
        public CheckBox check;
        public TextView time;
        public TextView Amount;
        public TextView type;
    }

    /**
     * Flattens the detail items of every checked bill into one new list, in bill order; an empty
     * list gives an empty result. Each element is cast to BillDetailsBean, so this applies only
     * when payType is "1".
     */
    public ArrayList<BillDetailsBean.Bill> getYRPayingList() {
        ArrayList<BillDetailsBean.Bill> list = new ArrayList<>();
        if (bills == null || bills.size() <= 0) {
        } else {
            for (Object billDetailsBean : bills) {
                BillDetailsBean bill = (BillDetailsBean) billDetailsBean;
                if (bill.billCheck) {
                    list.addAll(bill.bills);
                }
            }
        }
        return list;
    }

    /**
     * TW counterpart of getYRPayingList, gathering the DetailList entries of checked bills.
     */
    public ArrayList<TWBillDetailsBean.TWBill> getTWPayingList() {
        ArrayList<TWBillDetailsBean.TWBill> list = new ArrayList<>();
        if (bills == null || bills.size() <= 0) {
        } else {
            for (Object billDetailsBean : bills) {
                TWBillDetailsBean bill = (TWBillDetailsBean) billDetailsBean;
                if (bill.billCheck) {
                    list.addAll(((TWBillDetailsBean) billDetailsBean).DetailList);
                }
            }
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending load message so a delayed loadList request is not sent after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
