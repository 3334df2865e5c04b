/*
 * Shows the user's bound houses and their bills, and pays the checked unpaid bills. On create it
 * posts a request for the bound houses, makes the first one current and has two
 * ShopPaymentListFragment pages (unpaid and history) load bills for it. payType decides which
 * house field, bill list type, service name and endpoint are used, so it must be set together with
 * the matching current house before refreshCurrentHouse runs. The fragments report totals and
 * selection back through the public setters. Paying posts the checked bills, hands the signed
 * order to PayFeature, and mHandler reloads the house after a successful result.
 */
package com.renvelor.brc.ui.management;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.bean.BillDetailsBean;
import com.renvelor.brc.bean.ShopHouseList;
import com.renvelor.brc.bean.TWBillDetailsBean;
import com.renvelor.brc.bean.TWShopHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.BoundPayHouseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *已购物业详情
 */

public class ShopPaymentActivity extends BaseActivity {

    /**
     * Request code for the house binding screen opened from the blank page; its OK result leads
     * straight into the house chooser.
     */
    private static final int BOUND_PAY_HOUSE = 0;
    private View return_btn;
    private RelativeLayout current_shop_rl;//当前缴费房产所在项目
    private TextView project_tv;//项目名称
    private TextView room_no_tv;
    private TextView payment_amount;//待缴费金额
    /**
     * Request code for the house chooser; its result carries payType and the chosen house.
     */
    private static final int CHANGE_PAY_HOUSE = 1;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult, so any returning screen
     * that sets this result triggers a delayed reload.
     */
    public static final int PAY_DETAIL_COST_HOUSE = 2;
    private RadioGroup type_selection;
    private RadioButton paying_bills;
    private RadioButton historical_bills;
    private LinearLayout payment_amount_ll;//待缴费外层
    private View line;
    /**
     * Kept as a field so the page scroll listener can move the indicator line by changing its
     * leftMargin.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Half the screen width, both the indicator's width and its full travel distance.
     */
    private int width;
    private ViewPager content;
    private ShopPaymentPagerAdapter adapter;
    /**
     * Backs the pager adapter; its order fixes the pages, index 0 for unpaid bills and index 1 for
     * history, matching the tab switch and onPageSelected.
     */
    private ArrayList<ShopPaymentListFragment> list = new ArrayList<>();
    private ShopPaymentListFragment payingListFragment;
    private ShopPaymentListFragment historicalListFragment;
    private RelativeLayout payment_fees;//实收缴费
    private LinearLayout select_all_layout;
    private CheckBox select_all;//列表项全选checkbox
    private TextView payment_received;//实收
    private Button pay;//缴费按钮
    /**
     * Holds a mix of TWShopHouseList and ShopHouseList objects, hence the Object element type;
     * cleared and refilled on each house response.
     */
    private ArrayList<Object> shopHouseList = new ArrayList<>();
    /**
     * Used when payType is "1"; currenttwHouse is used for every other payType.
     */
    private ShopHouseList currentYRHouse;
    private TWShopHouseList currenttwHouse;
    private String payType;
    /**
     * Set when binding starts from the empty page and passed to the chooser, then reset once the
     * chooser returns with the new house.
     */
    private boolean isNewHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_payment_layout);
        initView();
        initData();
    }

    /**
     * 获取缴费已绑定房产信息
     */
    private void initData() {
        // Without a network the error page is shown and no request is made; reLoading calls this
        // method again.
        if (!AppUtils.checkNet(activity)) {
            showNetErrorPage();
        } else {
            showLoadingPage();
            try {
                SpUtil sp = new SpUtil(this);
                JSONObject params = new JSONObject();

                params.putOpt("service", "cn.vallevel.payservice-tw~api~G_AlreadyBindHouse");

                JSONObject args = new JSONObject();
                // The user id comes from the stored contactId value.
                args.putOpt("uid", sp.getStringValue("contactId"));
                args.putOpt("manageType", AppConfig.APP_TYPE);
                params.putOpt("args", args);
                // Tagged with this activity so onDestroy can cancel the request and its callback
                // does not run after the activity is gone.
                OkHttpUtils.post("https://pay.payments.example/apitw/v8").tag(this)
                        .postJson(params.toString())
                        .execute(houseCallback);
            } catch (JSONException e) {
                // If building the JSON fails the loading page stays up, because no callback will
                // ever run to replace it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reLoading() {
        super.reLoading();
        initData();
    }

    private void initView() {
        return_btn = findViewById(R.id.return_btn);
        current_shop_rl = (RelativeLayout) findViewById(R.id.current_shop_rl);
        project_tv = (TextView) findViewById(R.id.project_tv);
        room_no_tv = (TextView) findViewById(R.id.room_no_tv);
        payment_amount = (TextView) findViewById(R.id.payment_amount);
        type_selection = (RadioGroup) findViewById(R.id.type_selection);
        paying_bills = (RadioButton) findViewById(R.id.paying_bills);
        historical_bills = (RadioButton) findViewById(R.id.historical_bills);
        payment_amount_ll = (LinearLayout) findViewById(R.id.payment_amount_ll);
        line = findViewById(R.id.line);
        // The indicator line gets half the screen width so it covers exactly one of the two tabs.
        layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        width = AppUtils.getWidth(activity) / 2;
        layoutParams.width = width;
        line.setLayoutParams(layoutParams);
        content = (ViewPager) findViewById(R.id.content);
        payingListFragment = new ShopPaymentListFragment();
        Bundle payingBundle = new Bundle();
        // The ishistory argument is the only thing that tells the two otherwise identical
        // fragments which bill list to show.
        payingBundle.putBoolean("ishistory", false);
        payingListFragment.setArguments(payingBundle);
        historicalListFragment = new ShopPaymentListFragment();
        Bundle historicalBundle = new Bundle();
        historicalBundle.putBoolean("ishistory", true);
        historicalListFragment.setArguments(historicalBundle);
        list.add(payingListFragment);
        list.add(historicalListFragment);
        adapter = new ShopPaymentPagerAdapter(getSupportFragmentManager());
        content.setAdapter(adapter);
        payment_fees = (RelativeLayout) findViewById(R.id.payment_fees);
        select_all_layout = (LinearLayout) findViewById(R.id.select_all_layout);
        select_all = (CheckBox) findViewById(R.id.select_all);
        payment_received = (TextView) findViewById(R.id.payment_received);
        pay = (Button) findViewById(R.id.pay);
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        current_shop_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChoosePaymentHoustActivity.class);
                // The chooser's result is handled under CHANGE_PAY_HOUSE in onActivityResult.
                startActivityForResult(intent, CHANGE_PAY_HOUSE);
            }
        });
        select_all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is toggled by hand and the paying fragment is told to select or
                // clear every bill; the history list is never affected.
                if (select_all.isChecked()) {
                    //current all checked
                    if (payingListFragment != null) {
                        select_all.setChecked(false);
                        payingListFragment.uncheckAll();
                    }
                } else {
                    //current not checked
                    if (payingListFragment != null) {
                        select_all.setChecked(true);
                        payingListFragment.selectAll();
                    }
                }
            }
        });
        type_selection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the pager in step with the tabs; the pager listener below does the reverse
                // when the user swipes.
                switch (checkedId) {
                    case R.id.paying_bills://待缴费
                        paying_bills.setTextColor(Color.parseColor("#2BB2C1"));
                        historical_bills.setTextColor(Color.parseColor("#666666"));
                        content.setCurrentItem(0);
                        break;
                    case R.id.historical_bills://已缴费账单
                        paying_bills.setTextColor(Color.parseColor("#666666"));
                        historical_bills.setTextColor(Color.parseColor("#2BB2C1"));
                        content.setCurrentItem(1);
                        break;
                }
            }
        });
        content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While moving between the two pages the pager reports position 0 with an offset
                // from 0 to 1, so the margin slides from 0 to width. For example, with a 1080 px
                // screen width is 540 and an offset of 0.5 gives a 270 px margin.
                if (position == 0) {
                    layoutParams.leftMargin = (int) (width * positionOffset);
                    line.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        paying_bills.setTextColor(Color.parseColor("#2BB2C1"));
                        paying_bills.setChecked(true);
                        historical_bills.setTextColor(Color.parseColor("#666666"));
                        //缴费费用布局
                        if (Float.parseFloat(payment_amount.getText().toString()) == 0) {
                            payment_fees.setVisibility(View.GONE);
                        } else {
                            payment_fees.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        paying_bills.setTextColor(Color.parseColor("#666666"));
                        historical_bills.setTextColor(Color.parseColor("#2BB2C1"));
                        historical_bills.setChecked(true);
                        // The history page never shows the fee bar, whatever is owed.
                        payment_fees.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //支付
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the paying fragment exists and AppUtils.networkFilter
                // returns true.
                if ((payingListFragment != null) && (AppUtils.networkFilter(activity))) {
                    String payType1 = payType;
                    PopupWindow popupWindow = null;
                    // payType "1" takes the fragment's YR bill list and every other value takes
                    // the TW list; processPaymentMethod casts the list on the same rule.
                    if ("1".equals(payType1)) {
                        popupWindow = showPayPopupWindow(payingListFragment.getYRPayingList(), payType1);
                    } else {
                        popupWindow = showPayPopupWindow(payingListFragment.getTWPayingList(), payType1);
                    }
                    popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the activity to 0.7 alpha while the popup is up; the popup's dismiss
                    // listener restores alpha 1 and clears the dim flag.
                    lp.alpha = 0.7f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            }
        });
    }

    /**
     * 底部弹出的popupwindow
     */
    private PopupWindow showPayPopupWindow(Object payingList, String payType) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.pay_popup_window, null);
        // Created focusable so it takes key and touch focus; the width is then widened to the full
        // screen.
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable is set, here fully transparent, because PopupWindow on older
        // platform versions needs one to dismiss on outside touches.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        // Restores the window's dimming however the popup closes: close icon, the payment option
        // or an outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
        // Shows the received amount as the pay bar displays it, copied once when the popup is
        // built.
        tv_money.setText(payment_received.getText().toString());//实收：
        ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);//关闭
        LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);//支付宝支付
        View line2 = popupView.findViewById(R.id.line2);//线2
        LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);//银联支付(已取消)
        View line3 = popupView.findViewById(R.id.line3);//线3
        LinearLayout weixin_pay = (LinearLayout) popupView.findViewById(R.id.weixin_pay);//微信支付(已取消)
        // Two of the three payment options and their separators are hidden, so only the
        // zhifubao_pay option can start a payment.
        line2.setVisibility(View.GONE);
        yinlian_pay.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        weixin_pay.setVisibility(View.GONE);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        zhifubao_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the list and payType captured when the popup was built, so the bills'
                // checked flags are read only now, at tap time.
                processPaymentMethod(payingList, payType);
                mPopupWindow.dismiss();
            }
        });
        return mPopupWindow;
    }

    /**
     * tw缴费_YR_支付宝
     */
    private void processPaymentMethod(Object payingList, String payType) {
        // The loading indicator is hidden by payInfoCallback on both its success and error paths.
        showLoading();
        try {
            JSONArray selectHouse = new JSONArray();
            if ("1".equals(payType)) {
                // Unchecked cast: the list must be of the type that matches payType, which the pay
                // button ensures by choosing the fragment's list with the same test.
                ArrayList<BillDetailsBean.Bill> bills = (ArrayList<BillDetailsBean.Bill>) payingList;
                for (BillDetailsBean.Bill pay : bills) {
                    // Only bills whose billDetailsCheck flag is set are sent; with none checked an
                    // empty bills array is still posted.
                    if (pay.billDetailsCheck) {
                        selectHouse.put(BillDetailsBean.Bill.makeJSONObject(pay));
                    }
                }
            } else {
                ArrayList<TWBillDetailsBean.TWBill> bills = (ArrayList<TWBillDetailsBean.TWBill>) payingList;
                for (TWBillDetailsBean.TWBill pay : bills) {
                    if (pay.billDetailsCheck) {
                        // TW bills are further limited to those whose IsCharge is "0"; checked
                        // bills with any other value are left out of the request.
                        if ("0".equals(pay.IsCharge)) {
                            selectHouse.put(TWBillDetailsBean.TWBill.makeJSONObject(pay));
                        }
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject params = new JSONObject();
            if ("1".equals(payType)) {
                jsonObject.putOpt("service", "cn.vallevel.payservice-x~api~P_Pay_Ali");
            } else {
                jsonObject.putOpt("service", "cn.vallevel.payservice-tw~api~P_Pay_Ali");
                // Only TW payments send the current house's _hash, so currenttwHouse must be set
                // whenever payType is not "1".
                params.putOpt("hash", currenttwHouse._hash);
            }
            params.putOpt("manageType", AppConfig.APP_TYPE);
            params.putOpt("bills", selectHouse);
            jsonObject.putOpt("args", params);
            String url;
            // The endpoint path differs by payType, as the service name does above.
            if ("1".equals(payType)) {
                url = "https://pay.payments.example/api/v8";
            } else {
                url = "https://pay.payments.example/apitw/v8";
            }
            OkHttpUtils.post(url).tag(this)
                    .postJson(jsonObject.toString())
                    .execute(payInfoCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only message type mHandler handles; mHandler is passed into PayFeature.payFroResult, and
     * a message's obj is read as the raw result string.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the main thread with the field initialisers, so handleMessage runs on it and can
     * show toasts and refresh views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string and gives the status compared below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // The one-second delay is passed on to both fragments' loadList before
                        // they reload the bills.
                        refreshCurrentHouse(1000);
                    } else {
                        // A pending status only shows a toast; bills are not reloaded, so the
                        // lists keep their state until a later refresh.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    private OkHttpJsonCallback payInfoCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoading();
            // Only a resultCode of "200" is treated as success; anything else shows the server's
            // resultMessage.
            if ("200".equals(object.optString("resultCode"))) {
                try {
                    // optString yields an empty string for a missing key, so only the four fields
                    // checked below stop the payment when absent.
                    JSONObject data = object.getJSONObject("resultData");
                    String sign = data.optString("sign");
                    String body = data.optString("body");
                    String input_charset = data.optString("_input_charset");
                    String it_b_pay = data.optString("it_b_pay");
                    String price = data.optString("total_fee");
                    String subject = data.optString("subject");
                    String sign_type = data.optString("sign_type");
                    String service = data.optString("service");
                    String notify_url = data.optString("notify_url");
                    String seller = data.optString("seller_id");
                    String partner = data.optString("partner");
                    String orderId = data.optString("out_trade_no");
                    String payment_type = data.optString("payment_type");
                    String show_url = data.optString("show_url");
                    // partner, seller_id, out_trade_no and sign must all be present and non-null
                    // before the payment SDK is called; otherwise a failure toast is shown.
                    if (!data.isNull("partner") && !data.isNull("seller_id")
                            && !data.isNull("out_trade_no") && !data.isNull("sign")) {
                        PayFeature pf = new PayFeature(activity);
                        pf.payFroResult(partner, seller, orderId, subject, body, price, notify_url, sign, sign_type
                                , service, it_b_pay, input_charset, payment_type, show_url, mHandler);
                    } else {
                        toast(getString(R.string.str_zhifushibai));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, object.optString("resultMessage"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            // Network or parse failures also hide the loading indicator so the screen stays
            // usable.
            hideLoading();
            toast("网络好像出问题啦！");
        }
    };

    private OkHttpJsonCallback houseCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            if ("200".equals(object.optString("resultCode"))) {
                // The loading page is hidden only on success; every failure path replaces it with
                // the error page.
                hideLoadingPage();
                try {
                    // Cleared first so that reloading after an error does not add the houses
                    // twice.
                    shopHouseList.clear();
                    JSONArray resultData = object.getJSONArray("resultData");
                    if (resultData.length() == 0) {
                        showBlankPagePage();
                    } else {
                        for (int i = 0; i < resultData.length(); i++) {
                            JSONObject house = resultData.getJSONObject(i);
                            // A _payType of "2" parses as TWShopHouseList and any other value as
                            // ShopHouseList.
                            if ("2".equals(house.optString("_payType"))) {
                                shopHouseList.add(JSON.parseObject(house.toString(), TWShopHouseList.class));
                            } else {
                                shopHouseList.add(JSON.parseObject(house.toString(), ShopHouseList.class));
                            }
                        }
                        // The first house in the response becomes current, and payType is copied
                        // from its own _payType field.
                        Object currentHouse = shopHouseList.get(0);
                        if (currentHouse instanceof TWShopHouseList) {
                            currenttwHouse = (TWShopHouseList) currentHouse;
                            payType = currenttwHouse._payType;
                        } else {
                            currentYRHouse = (ShopHouseList) currentHouse;
                            payType = currentYRHouse._payType;
                        }
                        // Loads with no delay, unlike the refresh after a payment.
                        refreshCurrentHouse(0);
                    }
                } catch (JSONException e) {
                    // Thrown when resultData is missing, not an array, or holds a non-object
                    // entry.
                    showCodeErrorPage();
                    e.printStackTrace();
                }
            } else {
                showCodeErrorPage();
                Toast.makeText(activity, object.optString("resultMessage"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            showCodeErrorPage();
        }
    };


    /**
     * 刷新当前缴费房产及更新费用列表
     *
     * @param delaytiem 延时时间
     */
    private void refreshCurrentHouse(int delaytiem) {
        // Totals are reset and the fee bar hidden before the fragments reload; they then report
        // new values through setTotalPayment, setCurrentPayment and showOrHidePaymentFees.
        setTotalPayment(0);
        payment_received.setText("0.00");
        showOrHidePaymentFees(View.GONE);
        if ("1".equals(payType)) {
            // Both fragments get the same house, delay and payType; loadList receives the house
            // typed as YR or TW by the same payType rule.
            payingListFragment.loadList(currentYRHouse, delaytiem, payType);
            historicalListFragment.loadList(currentYRHouse, delaytiem, payType);
            project_tv.setText(currentYRHouse.obj.area + " " + currentYRHouse.obj.project);
            room_no_tv.setText(currentYRHouse.obj.build + " " + currentYRHouse.obj.floor +
                    " " + currentYRHouse.obj.houseName);
        } else {
            payingListFragment.loadList(currenttwHouse, delaytiem, payType);
            historicalListFragment.loadList(currenttwHouse, delaytiem, payType);
            project_tv.setText(currenttwHouse.obj.CommName);
            room_no_tv.setText(currenttwHouse.obj.RoomSign);
        }
    }

    /**
     * 显示或隐藏待缴费列表的底部缴费费用
     */
    public void showOrHidePaymentFees(int visibility) {
        // The null check lets fragments call this even before initView has found the view.
        if (payment_fees != null) {
            payment_fees.setVisibility(visibility);
        }
    }

    public void setTotalPayment(double totalPayment) {
        // Exact compare: only a total of exactly zero gets the "0.00" text and the first
        // background colour. Other values use Java's default double text, so 125.5 shows "125.5"
        // and 10000000.0 shows "1.0E7", both of which Float.parseFloat in onPageSelected still
        // reads.
        if (totalPayment == 0) {
            payment_amount_ll.setBackgroundColor(Color.parseColor("#2BB572"));
            payment_amount.setText("0.00");
        } else {
            payment_amount_ll.setBackgroundColor(Color.parseColor("#F7B749"));
            payment_amount.setText("" + totalPayment);
        }
    }

    public void setCheckAll(boolean check) {
        // Lets the paying fragment keep the select-all box in step when single bills are checked
        // or unchecked.
        select_all.setChecked(check);
    }

    public void setCurrentPayment(Double currentPayment) {
        // A received amount of zero disables the pay button, so the popup cannot open with nothing
        // selected; other values use the same default double text as setTotalPayment.
        if (currentPayment == 0) {
            payment_received.setText("0.00");
            pay.setEnabled(false);
        } else {
            payment_received.setText("" + currentPayment);
            pay.setEnabled(true);
        }
    }

    @Override
    public View showBlankPagePage() {
        initErrorPage();
        common_loading.setVisibility(View.GONE);
        loading_error_iv.setBackgroundResource(R.drawable.empty_tips);
        loading_error_tip.setText("暂时没有数据");
        reLoading_hit.setText("点击按钮添加房屋信息吧~");
        reLoading.setText("添加房屋");
        reLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNewHouse = true;
                startActivityForResult(new Intent(ShopPaymentActivity.this, BoundPayHouseActivity.class), BOUND_PAY_HOUSE);
            }
        });
        return common_page_state;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful binding goes straight to the chooser, passing isNewHouse so the chooser can
        // report it back.
        if (requestCode == BOUND_PAY_HOUSE && resultCode == RESULT_OK) {
            Intent intent = new Intent(activity, ChoosePaymentHoustActivity.class);
            intent.putExtra("isNewHouse", isNewHouse);
            startActivityForResult(intent, CHANGE_PAY_HOUSE);
        }
        // The chooser returns payType and a serialized house, stored in the field that payType
        // selects before the refresh.
        if ((requestCode == CHANGE_PAY_HOUSE) && (resultCode == RESULT_OK) && (data != null)) {
            boolean newHouse = data.getBooleanExtra("isNewHouse", false);
            if (newHouse) {
                // Removes the blank or error page only when the house came from the binding flow
                // started on the empty page.
                hidePage();
                isNewHouse = false;
            }
            payType = data.getStringExtra("payType");
            if ("1".equals(payType)) {
                currentYRHouse = (ShopHouseList) data.getSerializableExtra("currentHouse");
            } else {
                currenttwHouse = (TWShopHouseList) data.getSerializableExtra("currentHouse");
            }
            refreshCurrentHouse(0);
        }
        // Checked for every request code; a two-second delay is passed to the fragments' reload.
        if (resultCode == PAY_DETAIL_COST_HOUSE) {
            refreshCurrentHouse(2000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity so no callback touches its views
        // afterwards.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Serves the fragments already built in list, so the activity's payingListFragment and
     * historicalListFragment references point at the very instances the pager shows;
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not yet in the
     * FragmentManager.
     */
    class ShopPaymentPagerAdapter extends FragmentPagerAdapter {

        public ShopPaymentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
