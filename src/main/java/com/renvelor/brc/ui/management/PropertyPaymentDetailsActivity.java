/*
 * Shows one month's property bill for a house, either as a read-only settled view or as an
 * outstanding view where the user ticks charges and pays for them. onCreate runs initView, which
 * registers a broadcast receiver and wires the list, the select-all row and the pay button. It
 * then runs initData, which reads the mode, the house and the bill bean from the launching Intent,
 * sums the amounts and attaches one of two list adapters. In outstanding mode the ticked rows feed
 * CalculatingCost, and the pay button passes them to a popup whose method buttons set
 * paymentMethod and call processPaymentMethod, which posts the arrear ids and hands the reply to
 * the matching payment path. The success branches of mHandler, wxReceiver and onActivityResult
 * each set result code 2 and finish.
 */
package com.renvelor.brc.ui.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PropertyBillBean;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both display modes; ishistory decides which list (historyBillDetail or billDetail) and
 * which adapter initData fills, and the list for the other mode stays null.
 */
public class PropertyPaymentDetailsActivity extends BaseActivity{
    private View return_btn;
    private LinearLayout payment_amount_ll;
    private TextView bill_type;
    private TextView total_cost;
    private TextView pay_cost;
    private TextView project_tv;
    private TextView room_no_tv;
    private TextView bill_title;
    private ListView bill_details;
    private RelativeLayout payment_fees;
    private LinearLayout select_all_layout;
    private CheckBox select_all;
    private TextView payment_received;
    private Button pay;
    /**
     * Read once from the Intent in initData; when true, the list and select-all listeners skip all
     * selection logic, and the pay button stops at its billDetail null check, because history mode
     * never fills billDetail.
     */
    private boolean ishistory;
    private BillDetailsListAdapter billAdapter;
    private BillHistoryDetailsListAdapter historyBillAdapter;
    /**
     * New list filled from the bean's arrearList in history mode only;
     * BillHistoryDetailsListAdapter reads it.
     */
    private ArrayList<PropertyBillBean.Bill> historyBillDetail;
    /**
     * House passed in the Intent; its projectName and resourceName fill the header, and its
     * resourceId is sent with the payment request. initData dereferences it without a null check
     * whenever a bill bean is present.
     */
    private PropertyHouseList currentHouse;

    /**
     * Outstanding-mode rows; each Bill's billDetailsCheck flag is the one selection state shared
     * by the row click, the select-all row, the adapter's checkbox, CalculatingCost and the pay
     * button. It stays null in history mode.
     */
    private ArrayList<PropertyBillBean.Bill> billDetail;

    /**
     * Header total: in history mode the sum of paidupFee, otherwise the sum of fee plus paidupFee
     * over every row, so rows (fee 120.50, paid 30) and (fee 0, paid 45) give 195.50.
     */
    private BigDecimal totalPayment;
    /**
     * Outstanding sum of fee over every row regardless of selection, set only in outstanding mode;
     * the example above gives 120.50, shown as 120.5 because it is printed through doubleValue().
     */
    private BigDecimal payPayment;

    /**
     * Method code set by a popup button (1, 3, 4 or 5) just before processPaymentMethod. The
     * response callback reads this field again when the reply arrives, so it must not change
     * between the request and the reply; it also decides whether pt is 3 or 4.
     */
    private int paymentMethod = 3;

    /**
     * Value of msg.what that mHandler treats as a payment result; any other what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 0x01;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's Looper; it is passed to PayFeature.payFroResult and expects msg.obj to be a String
     * for PayResult to parse.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        setResult(2);
                        finish();
                    } else {
                        // 8000 only shows a pending notice and leaves the screen open with no
                        // result set; any other status is reported as a failure and also leaves
                        // the screen open.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for the com.renvelor.brc.ui.life.wxReceiver action; an isSuccess extra of true ends
     * the screen with result 2, while false or a missing extra is ignored.
     */
    BroadcastReceiver wxReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_payment_details_layout);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {

        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.renvelor.brc.ui.life.wxReceiver".equals(intent.getAction())){
                    if (intent.getBooleanExtra("isSuccess",false)){
                        activity.setResult(2);
                        finish();
                    }
                }
            }
        };

        IntentFilter wxReceiverfilter = new IntentFilter();
        wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");
        // Registered here rather than in onResume, so it keeps receiving while other activities
        // are in front, until onDestroy unregisters it.
        registerReceiver(wxReceiver,wxReceiverfilter);

        return_btn = this.findViewById(R.id.return_btn);
        payment_amount_ll = (LinearLayout) this.findViewById(R.id.payment_amount_ll);
        bill_type = (TextView) this.findViewById(R.id.bill_type);
        total_cost = (TextView) this.findViewById(R.id.total_cost);
        pay_cost = (TextView) this.findViewById(R.id.pay_cost);
        project_tv = (TextView) this.findViewById(R.id.project_tv);
        room_no_tv = (TextView) this.findViewById(R.id.room_no_tv);
        bill_title = (TextView) this.findViewById(R.id.bill_title);
        bill_details = (ListView) this.findViewById(R.id.bill_details);
        payment_fees = (RelativeLayout) this.findViewById(R.id.payment_fees);
        select_all_layout = (LinearLayout) this.findViewById(R.id.select_all_layout);
        select_all = (CheckBox) this.findViewById(R.id.select_all);
        payment_received = (TextView) this.findViewById(R.id.payment_received);
        pay = (Button) this.findViewById(R.id.pay);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets every row to the opposite of the checkbox's current state, then recalculates and
        // redraws; with one of three rows unticked the box is unchecked, so a click ticks all
        // three. The listener sits on the surrounding row, not on the CheckBox itself.
        select_all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ishistory) {
                    if (select_all.isChecked()) {
                        for (int i = 0; i < billDetail.size(); i++) {
                            billDetail.get(i).billDetailsCheck = false;
                        }
                        select_all.setChecked(false);
                    } else {
                        for (int i = 0; i < billDetail.size(); i++) {
                            billDetail.get(i).billDetailsCheck = true;
                        }
                        select_all.setChecked(true);
                    }
                    CalculatingCost();
                    billAdapter.notifyDataSetChanged();
                }
            }
        });

        // Flips the tapped row's flag, syncs the select-all box through hasCheckAll, then
        // recalculates the amount and redraws the list so the row's checkbox shows the new flag.
        bill_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ishistory) {
                    if (billDetail.get(position).billDetailsCheck) {
                        billDetail.get(position).billDetailsCheck = false;
                    } else {
                        billDetail.get(position).billDetailsCheck = true;
                    }
                    if (hasCheckAll()) {
                        select_all.setChecked(true);
                    } else {
                        select_all.setChecked(false);
                    }
                    CalculatingCost();
                    billAdapter.notifyDataSetChanged();
                }
            }
        });

        // Collects the ticked rows into a new payingList, in list order, and opens the method
        // popup; the popup's buttons keep that list, so the selection is fixed once the popup
        // opens.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billDetail == null) {
                    return;
                } else {
                    // When AppUtils.networkFilter returns false, the click ends here and no popup
                    // is shown.
                    if (!AppUtils.networkFilter(activity)) {
                        return;
                    }
                    ArrayList<PropertyBillBean.Bill> payingList = new ArrayList<>();
                    for (PropertyBillBean.Bill pay : billDetail) {
                        if (pay.billDetailsCheck) {
                            payingList.add(pay);
                        }
                    }
                    PopupWindow window = showPayPopupWindow(activity,payingList);
                    window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    //设置背景半透明
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            }
        });
    }

    /**
     * Builds, but does not show, a full-width bottom popup with the amount and four method rows;
     * each row stores its code in paymentMethod, runs processPaymentMethod with the list given
     * here, then dismisses the popup, which also undoes the dimming.
     */
    private PopupWindow showPayPopupWindow(Context context, final ArrayList<PropertyBillBean.Bill> payingList){
        View popupView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_popup_window, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        //设置PopupWindow进入和退出动画
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置背景色
        ColorDrawable dw = new ColorDrawable(00000000);
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭PopupWindow时恢复背景
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
        // Copies whatever payment_received currently shows, that is, the figure last written by
        // initData or CalculatingCost.
        tv_money.setText(payment_received.getText().toString());

        ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);
        LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);
        LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);
        LinearLayout weixin_pay = (LinearLayout) popupView.findViewById(R.id.weixin_pay);
        LinearLayout zhaoshang_pay = (LinearLayout) popupView.findViewById(R.id.zhaoshang_pay);

        // The zhaoshang_pay row is forced visible here, whatever its visibility in the layout.
        zhaoshang_pay.setVisibility(View.VISIBLE);

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        yinlian_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod = 1;
                processPaymentMethod(payingList);

                mPopupWindow.dismiss();
            }
        });
        zhifubao_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod = 3;
                processPaymentMethod(payingList);

                mPopupWindow.dismiss();
            }
        });
        weixin_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod = 4;
                processPaymentMethod(payingList);

                mPopupWindow.dismiss();
            }
        });
        zhaoshang_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod = 5;
                processPaymentMethod(payingList);

                mPopupWindow.dismiss();
            }
        });
        return mPopupWindow;
    }


    /**
     * 处理不同的支付方式
     *
     * @param payingList 订单列表
     */
    private void processPaymentMethod(ArrayList<PropertyBillBean.Bill> payingList) {
        // An empty selection returns before showLoading, so there is no loading state to undo.
        if (payingList.isEmpty()) {
            return;
        }
        showLoading();
        // Builds a comma-separated arrearId list: each id gets a leading comma and the first
        // character is cut off in the call below, so ids 7 and 9 give ",7,9" and then "7,9". The
        // empty check above keeps that substring call valid.
        String arreaIds = "";
        JSONArray array = new JSONArray();
        for (PropertyBillBean.Bill pay : payingList) {
            arreaIds += "," + pay.arrearId;
        }
        // pt is 4 for method 5 and 3 for every other method; managementPaied receives both pt and
        // paymentMethod.
        int pt = 3;
        if (paymentMethod == 5) {
            pt = 4;
        }
        ApiClient.getInstance().managementPaied(activity, paymentMethod, pt, currentHouse.resourceId, arreaIds.substring(1, arreaIds.length()), new OkHttpJsonCallback() {

            @Override
            public void onJsonError(final boolean isFromCache, Call call, Response response, Exception e) {
                // Both callbacks hide the loading indicator first, so a reply or a failure always
                // ends the loading state shown above.
                hideLoading();
                toast("加载失败！请检查网络后重新再试！");
            }

            @Override
            public void onJsonResponse(final boolean isFromCache, final JSONObject object, Request request, Response response) {

                hideLoading();
                // Method 5 reads its own reply shape: an r of 0, which optInt also returns when r
                // is absent, means data holds a URL for ZhaoHangPayActivity, whose result returns
                // under request code 1111. Any other r shows the message field.
                if (paymentMethod == 5) {
                    if (object.optInt("r") == 0) {
                        String data = object.optString("data");
                        Intent intent = new Intent(activity, ZhaoHangPayActivity.class);
                        intent.putExtra("url", data);
                        startActivityForResult(intent, 1111);
                    } else {
                        toast(object.opt("message"));
                    }
                } else {
                    // Other methods need an r of exactly 0, where a missing r defaults to 1 and so
                    // fails, plus a non-null p; otherwise the m field is shown.
                    if (object.optInt("r", 1) == 0 && object.opt("p") != null) {
                        String result = null;
                        JSONObject data = null;
                        // p is read as a String for methods 1 and 2 and as a JSON object for the
                        // rest; optJSONObject gives null when p is not an object, and the method 3
                        // and 4 branches check for that null.
                        if (paymentMethod == 1 || paymentMethod == 2) {
                            result = (String) object.opt("p");
                        } else {
                            data = object.optJSONObject("p");
                        }
                        if (paymentMethod == 1) {//银联支付
                            if (!"".equals(result)) {
                                // The p string goes to startPay as its order argument; a return of
                                // -1 makes the code ask UPPayAssistEx to install its plugin
                                // instead.
                                int uppay = UPPayAssistEx.startPay(activity, null, null, result, "00");
                                if (uppay == -1) {
                                    UPPayAssistEx.installUPPayPlugin(activity);
                                }
                            } else {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (paymentMethod == 2 && result != null) {
                            // Method 2 hands the p string to CfpayActivity as the xml extra under
                            // request code 0; onActivityResult reads the outcome from the
                            // pay_result extra.
                            Intent intent = new Intent(activity, CfpayActivity.class);
                            intent.putExtra("xml", result);
                            intent.putExtra("istest", "0");
                            startActivityForResult(intent, 0);
                        } else if (paymentMethod == 3 && data != null) {//支付宝支付
                            String partner = data.optString("partner");
                            String seller = data.optString("seller_id");
                            String orderId = data.optString("out_trade_no");
                            String subject = data.optString("subject");
                            String body = data.optString("body");
                            String price = data.optString("total_fee");
                            String notify_url = data.optString("notify_url");
                            String sign = data.optString("sign");
                            String sign_type = data.optString("sign_type");
                            String service = data.optString("service");
                            String it_b_pay = data.optString("it_b_pay");
                            String input_charset = data.optString("_input_charset");
                            String payment_type = data.optString("payment_type");
                            String show_url = data.optString("show_url");
                            // Only partner, seller_id, out_trade_no and sign must be non-empty;
                            // the other fields pass through as empty strings when absent, since
                            // optString defaults to an empty string.
                            if (!TextUtils.isEmpty(partner) && !TextUtils.isEmpty(seller) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sign)) {
                                PayFeature pf = new PayFeature(activity);
                                // mHandler is the last argument; its SDK_PAY_FLAG case turns a
                                // status string into success, pending or failure.
                                pf.payFroResult(partner,
                                        seller,
                                        orderId,
                                        subject,
                                        body,
                                        price,
                                        notify_url,
                                        sign,
                                        sign_type,
                                        service,
                                        it_b_pay,
                                        input_charset,
                                        payment_type,
                                        show_url,
                                        mHandler
                                );
                            } else {
                                toast(getString(R.string.str_zhifushibai));
                            }
                        } else if (paymentMethod == 4) {//微信支付
                            if (data != null) {
                                // WXPayFeature.pay receives the whole p object; on this screen
                                // only wxReceiver ends the activity after such a payment.
                                WXPayFeature wxPay = new WXPayFeature(activity);
                                wxPay.pay(data);
                            } else {
                                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        toast(object.opt("m"));
                    }
                }

            }
        });

    }


    /**
     * Reads the mode, house and bill bean from the Intent, fills the header, computes the sums and
     * attaches exactly one adapter; a missing bean shows the error page and leaves the list
     * without an adapter.
     */
    private void initData() {
        Intent intent = getIntent();
        ishistory = intent.getBooleanExtra("ishistory", false);
        currentHouse = (PropertyHouseList) intent.getSerializableExtra("currentHouse");

        if (ishistory) {
            // The settled view hides the payment controls and pay_cost and uses its own header
            // colour and label.
            payment_fees.setVisibility(View.GONE);
            payment_amount_ll.setBackgroundColor(Color.parseColor("#2BB572"));
            bill_type.setText("已结清");
            PropertyBillBean bills = (PropertyBillBean) intent.getSerializableExtra("historyBillDetail");
            if (bills != null) {
                historyBillDetail = new ArrayList<>();
                historyBillDetail.addAll(bills.arrearList);
                totalPayment = new BigDecimal("0");
                for (PropertyBillBean.Bill bill : historyBillDetail) {
                    // Only paidupFee is summed here, so paid amounts 30 and 45 give 75, printed as
                    // 75.0 through doubleValue().
                    totalPayment = totalPayment.add(new BigDecimal(bill.paidupFee));
                }
                total_cost.setText(String.format(getResources()
                        .getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));

                pay_cost.setVisibility(View.GONE);
                project_tv.setText(currentHouse.projectName);
                room_no_tv.setText(currentHouse.resourceName);
                // A shareDate of the form year-month becomes year年month月账单详情; only hyphens are
                // replaced, so a date in any other format passes through unchanged.
                bill_title.setText(bills.shareDate.replace("-","年") + "月账单详情");

                historyBillAdapter = new BillHistoryDetailsListAdapter();
                bill_details.setAdapter(historyBillAdapter);
            } else {
                showCodeErrorPage();
            }
        } else {
            payment_amount_ll.setBackgroundColor(Color.parseColor("#F7B749"));
            bill_type.setText("未结清");
            PropertyBillBean bills = (PropertyBillBean) intent.getSerializableExtra("billDetail");
            if (bills != null) {
                billDetail = new ArrayList<>();
                billDetail.addAll(bills.arrearList);
                totalPayment = new BigDecimal("0");
                payPayment = new BigDecimal("0");
                // Each row adds both fee and paidupFee to the total but only fee to the amount
                // due.
                for (PropertyBillBean.Bill bill : billDetail) {
                    totalPayment = totalPayment.add(new BigDecimal(bill.fee));
                    totalPayment = totalPayment.add(new BigDecimal(bill.paidupFee));
                    payPayment = payPayment.add(new BigDecimal(bill.fee));
                }
                total_cost.setText(String.format(getResources()
                        .getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));

                pay_cost.setVisibility(View.VISIBLE);
                pay_cost.setText(String.format(getResources()
                        .getString(R.string.pay_cost_text), payPayment.doubleValue() + ""));
                // payment_received starts at the full outstanding sum whatever the row flags are;
                // CalculatingCost replaces it with the sum over ticked rows on the first selection
                // change.
                payment_received.setText(payPayment.doubleValue() + "");
                project_tv.setText(currentHouse.projectName);
                room_no_tv.setText(currentHouse.resourceName);
                bill_title.setText(bills.shareDate.replace("-","年") + "月账单详情");

                billAdapter = new BillDetailsListAdapter();
                bill_details.setAdapter(billAdapter);
            } else {
                showCodeErrorPage();
            }
        }
    }

    /**
     * Adapter over billDetail for the outstanding view; rows are recycled through ViewHolder tags,
     * and each row's checkbox mirrors the bill's billDetailsCheck flag rather than holding its own
     * state, so notifyDataSetChanged after a flag change redraws it.
     */
    class BillDetailsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return billDetail.size();
        }

        @Override
        public PropertyBillBean.Bill getItem(int position) {
            return billDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.billlist_details_item_layout, null);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.settle = (ImageView) convertView.findViewById(R.id.settle);
                holder.cost_type = (TextView) convertView.findViewById(R.id.cost_type);
                holder.payment_status = (TextView) convertView.findViewById(R.id.payment_status);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PropertyBillBean.Bill bill = getItem(position);
            holder.cost_type.setText(bill.accountName);
            if (!ishistory) {
                // A row whose fee is zero shows as settled, in grey, with its paidupFee; any other
                // fee shows as due, in orange, with the fee itself. Comparing doubleValue() with 0
                // also catches forms such as 0.00.
                if (new BigDecimal(bill.fee).doubleValue() == 0) {
                    holder.payment_status.setText("（已结清）");
                    holder.payment_status.setTextColor(Color.parseColor("#999999"));
                    holder.Amount.setText("￥" + bill.paidupFee);
                    holder.Amount.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.payment_status.setText("（待缴纳）");
                    holder.payment_status.setTextColor(Color.parseColor("#FF9515"));
                    holder.Amount.setText("￥" + bill.fee);
                    holder.Amount.setTextColor(Color.parseColor("#FF9515"));
                }
                holder.check.setVisibility(View.VISIBLE);
                holder.settle.setVisibility(View.GONE);
                // Both checked states are set explicitly, because convertView may be a recycled
                // row still showing another bill's state.
                if (bill.billDetailsCheck) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
            } else {
                holder.check.setVisibility(View.GONE);
                holder.settle.setVisibility(View.VISIBLE);
                holder.Amount.setTextColor(Color.parseColor("#999999"));
            }
            return convertView;
        }
    }

    /**
     * Read-only adapter over historyBillDetail; every row shows the settled label, the paidupFee
     * amount and the settle icon, with the checkbox hidden.
     */
    class BillHistoryDetailsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return historyBillDetail.size();
        }

        @Override
        public PropertyBillBean.Bill getItem(int position) {
            return historyBillDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.billlist_details_item_layout, null);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.settle = (ImageView) convertView.findViewById(R.id.settle);
                holder.cost_type = (TextView) convertView.findViewById(R.id.cost_type);
                holder.payment_status = (TextView) convertView.findViewById(R.id.payment_status);
                holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PropertyBillBean.Bill bill = getItem(position);
            holder.cost_type.setText(bill.accountName);

            holder.payment_status.setText("（已结清）");
            holder.payment_status.setTextColor(Color.parseColor("#999999"));
            holder.Amount.setText("￥" + bill.paidupFee);
            holder.Amount.setTextColor(Color.parseColor("#999999"));

            holder.check.setVisibility(View.GONE);
            holder.settle.setVisibility(View.VISIBLE);

            return convertView;
        }

    }

    /**
     * Shared by both adapters and stored as the inflated row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public CheckBox check;
        public ImageView settle;
        public TextView cost_type;
        public TextView payment_status;
        public TextView Amount;
    }

    /**
     * Returns false at the first unticked row; a null or empty billDetail counts as all ticked, so
     * the select-all box ends up checked in that case.
     */
    private boolean hasCheckAll() {
        if (billDetail != null && billDetail.size() > 0) {
            for (int i = 0; i < billDetail.size(); i++) {
                if (!billDetail.get(i).billDetailsCheck) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 算列支付列表总费用
     */
    private void CalculatingCost() {
        // Sums fee over ticked rows only, so ticked fees 120.50 and 15 give 135.50, shown as
        // 135.5. A zero sum, including the case of no ticked rows, shows 0.00 and disables the pay
        // button; this is the only place that changes the button's enabled state.
        BigDecimal currentPayment = new BigDecimal("0.00");
        if (billDetail.size() > 0) {
            for (PropertyBillBean.Bill billDetailsBean : billDetail) {
                if (billDetailsBean.billDetailsCheck) {
                    currentPayment = currentPayment.add(new BigDecimal(billDetailsBean.fee));
                }
            }
        }
        if (currentPayment.doubleValue() == 0) {
            payment_received.setText("0.00");
            pay.setEnabled(false);
        } else {
            payment_received.setText(currentPayment.doubleValue() + "");
            pay.setEnabled(true);
        }
    }

    @Override
    public void showCodeErrorPage() {
        initErrorPage();
        common_loading.setVisibility(View.GONE);
        loading_error_iv.setBackgroundResource(R.drawable.tag_fail);
        loading_error_tip.setText("数据好像出问题了！");
        reLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initView, then cancels OkHttp requests held under this
        // activity as tag, so a late reply is not delivered to a destroyed screen.
        if (wxReceiver != null){
            unregisterReceiver(wxReceiver);
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1111 with RESULT_OK comes from ZhaoHangPayActivity and counts as paid. Any
        // other result that carries data is checked for a pay_result extra, compared
        // case-insensitively with success, fail and cancel; an unknown value does nothing.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            setResult(2);
            finish();
        } else if (data != null) {
            String str = data.getExtras().getString("pay_result");
            if (str != null) {
                if (str.equalsIgnoreCase("success")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    setResult(2);
                    finish();
                } else if (str.equalsIgnoreCase("fail")) {
                    toast("支付失败！");
                } else if (str.equalsIgnoreCase("cancel")) {
                    toast("用户取消了支付");
                }
            }
        }
    }
}
