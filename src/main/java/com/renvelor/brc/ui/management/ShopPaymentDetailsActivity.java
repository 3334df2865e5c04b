/*
 * Shows one month's shop bill for a house, either as a read-only settled history or as an unpaid
 * bill whose line items the user can select and pay. initData reads the mode, payType and beans
 * from the launching Intent, fills the header totals and attaches one of two list adapters;
 * payType "1" makes every step use the BillDetailsBean/BillHistoryDetailsBean types and any other
 * value the TW types. Selection lives on each unpaid bean's billDetailsCheck flag, which the
 * select-all row, item clicks, CalculatingCost and the pay flow all read and write. Paying runs
 * from the pay button to a popup, then processPaymentMethod, payInfoCallback, PayFeature and
 * finally mHandler, which finishes the screen with result 2 on success.
 */
package com.renvelor.brc.ui.management;

import android.content.Intent;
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

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.bean.BillDetailsBean;
import com.renvelor.brc.bean.BillHistoryDetailsBean;
import com.renvelor.brc.bean.ShopHouseList;
import com.renvelor.brc.bean.TWBillDetailsBean;
import com.renvelor.brc.bean.TWBillHistoryDetailsBean;
import com.renvelor.brc.bean.TWShopHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPaymentDetailsActivity extends BaseActivity {

    /**
     * Value of Message.what that mHandler acts on; messages with any other what value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView payment_received,total_cost,pay_cost,project_tv,room_no_tv,bill_title,bill_type;
    private Button pay;
    private ListView bill_details;
    private RelativeLayout payment_fees;
    private View return_btn;
    private LinearLayout payment_amount_ll,select_all_layout;
    private CheckBox select_all;
    private BillHistoryDetailsListAdapter historyBillAdapter;
    private BillDetailsListAdapter billAdapter;
    /**
     * True for the settled-history view; the select-all and item-click listeners do nothing while
     * it is set.
     */
    private boolean ishistory;
    /**
     * Unpaid line items, filled only when ishistory is false and the "billDetail" extra is
     * present; the element type is BillDetailsBean.Bill when payType is "1" and
     * TWBillDetailsBean.TWBill otherwise, so every cast below must follow the same payType test.
     */
    private ArrayList<Object> billDetail;
    /**
     * History line items, filled only in history mode, with HistoryBill or TWHistoryBill elements
     * chosen by payType.
     */
    private ArrayList<Object> historyBillDetail;
    /**
     * Only one of these two house fields is set, picked by payType; the other stays null, so code
     * reading them must branch on payType first.
     */
    private ShopHouseList currentYRHouse;
    private TWShopHouseList currenttwHouse;
    /**
     * Header total of the whole bill, paid and outstanding parts together.
     */
    private BigDecimal totalPayment;
    /**
     * Sum of all outstanding amounts, used for the pay_cost line and the first payable amount.
     */
    private BigDecimal payPayment;
    private String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_payment_details_layout);
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        return_btn=findViewById(R.id.return_btn);
        payment_amount_ll=(LinearLayout) findViewById(R.id.payment_amount_ll);
        bill_type=(TextView) findViewById(R.id.bill_type);
        total_cost=(TextView) findViewById(R.id.total_cost);
        pay_cost=(TextView) findViewById(R.id.pay_cost);
        project_tv=(TextView) findViewById(R.id.project_tv);
        room_no_tv=(TextView) findViewById(R.id.room_no_tv);
        bill_title=(TextView) findViewById(R.id.bill_title);
        bill_details=(ListView) findViewById(R.id.bill_details);
        payment_fees=(RelativeLayout)findViewById(R.id.payment_fees);
        select_all_layout=(LinearLayout) findViewById(R.id.select_all_layout);
        select_all=(CheckBox) findViewById(R.id.select_all);
        payment_received=(TextView) findViewById(R.id.payment_received);
        pay=(Button) findViewById(R.id.pay);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Flips every bean to the opposite of the checkbox's current state, so a tap with the box
        // checked clears all rows and a tap with it unchecked selects all rows.
        select_all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ishistory){
                    if("1".equals(payType)){
                        if(select_all.isChecked()){
                            for (int i = 0; i <billDetail.size(); i++) {
                                ((BillDetailsBean.Bill)billDetail.get(i)).billDetailsCheck=false;
                            }
                            select_all.setChecked(false);
                        }else{
                            for (int i = 0; i <billDetail.size(); i++) {
                                ((BillDetailsBean.Bill)billDetail.get(i)).billDetailsCheck=true;
                            }
                            select_all.setChecked(true);
                        }
                    }else{
                        if(select_all.isChecked()){
                            for (int i = 0; i <billDetail.size(); i++) {
                                ((TWBillDetailsBean.TWBill)billDetail.get(i)).billDetailsCheck=false;
                            }
                            select_all.setChecked(false);
                        }else{
                            for (int i = 0; i <billDetail.size(); i++) {
                                ((TWBillDetailsBean.TWBill)billDetail.get(i)).billDetailsCheck=true;
                            }
                            select_all.setChecked(true);
                        }
                    }
                    // CalculatingCost reads the flags just written, so it must follow the loops;
                    // notifyDataSetChanged then redraws the row checkboxes from those flags.
                    CalculatingCost();
                    billAdapter.notifyDataSetChanged();
                }
            }
        });

        bill_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean's flag is inverted, then the select-all box is brought in line
                // with the whole list.
                if(!ishistory){
                    if("1".equals(payType)){
                        if(((BillDetailsBean.Bill)billDetail.get(position)).billDetailsCheck){
                            ((BillDetailsBean.Bill)billDetail.get(position)).billDetailsCheck=false;
                        }else{
                            ((BillDetailsBean.Bill)billDetail.get(position)).billDetailsCheck=true;
                        }
                    }else{
                        if(((TWBillDetailsBean.TWBill)billDetail.get(position)).billDetailsCheck){
                            ((TWBillDetailsBean.TWBill)billDetail.get(position)).billDetailsCheck=false;
                        }else{
                            ((TWBillDetailsBean.TWBill)billDetail.get(position)).billDetailsCheck=true;
                        }
                    }

                    // With three rows where only the tapped one was unchecked, the toggle leaves
                    // all three checked, so hasCheckAll returns true and the select-all box gets
                    // ticked; unticking any row clears it again.
                    if(hasCheckAll()){
                        select_all.setChecked(true);
                    }else{
                        select_all.setChecked(false);
                    }
                    CalculatingCost();
                    billAdapter.notifyDataSetChanged();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // billDetail stays null in history mode or when the bill extra was missing, so the
                // button has no effect there; AppUtils.networkFilter adds a second gate before
                // anything is built.
                if (billDetail != null && AppUtils.networkFilter(activity)) {
                    // Only the beans whose billDetailsCheck flag is set go to the popup and on to
                    // the payment request.
                    final ArrayList<Object> payingList = new ArrayList<>();
                    if ("1".equals(payType)){
                        for (Object bill : billDetail) {
                            BillDetailsBean.Bill billBean= (BillDetailsBean.Bill) bill;
                            if(billBean.billDetailsCheck){
                                payingList.add(bill);
                            }
                        }
                    } else {
                        for (Object bill : billDetail) {
                            TWBillDetailsBean.TWBill billBean = (TWBillDetailsBean.TWBill) bill;
                            if (billBean.billDetailsCheck) {
                                payingList.add(bill);
                            }
                        }
                    }
                    // The popup is shown at the bottom of the screen, and the activity window is
                    // dimmed to 0.7 alpha with FLAG_DIM_BEHIND; the popup's dismiss listener
                    // undoes both.
                    final PopupWindow mPopupWindow = showPayPopupWindow(payingList);
                    mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            }
        });
    }

    /**
     * Builds the payment-method popup for the chosen items; the caller is responsible for showing
     * it and dimming the window.
     */
    private PopupWindow showPayPopupWindow(final ArrayList<Object> payingList) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.pay_popup_window, null);
        // The final true makes the popup focusable, so it takes key and touch focus while open.
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置pop获取焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A ColorDrawable of color 0 gives the popup a fully transparent background.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets alpha to 1.0 and clears the dim flag set by the pay button, so the screen
                // looks normal again however the popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        final TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
        // The amount is copied as displayed text from payment_received, which initData or
        // CalculatingCost last set, not recomputed from payingList.
        tv_money.setText(payment_received.getText().toString());
        final ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);
        final LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);
        final View line2 = popupView.findViewById(R.id.line2);
        final LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);
        final View line3 = popupView.findViewById(R.id.line3);
        final LinearLayout weixin_pay = (LinearLayout) popupView.findViewById(R.id.weixin_pay);
        // Hides two of the three payment options and their divider lines, leaving zhifubao_pay and
        // the close button as the only active controls.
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
                // The request is started before the popup closes; the loading indicator that
                // processPaymentMethod shows stays up until payInfoCallback hides it.
                ShopPaymentDetailsActivity.this.processPaymentMethod(payingList);
                mPopupWindow.dismiss();
            }
        });

        return mPopupWindow;
    }

    /**
     * Builds the order request from the selected beans and posts it; the reply is handled by
     * payInfoCallback.
     */
    private void processPaymentMethod(ArrayList<Object> payingList) {
        showLoading();
        try {
            JSONArray selectHouse = new JSONArray();
            if("1".equals(payType)){
                for (Object pay : payingList) {
                    BillDetailsBean.Bill payBean=(BillDetailsBean.Bill) pay;
                    // The flag is checked again here even though payingList already holds only
                    // checked beans.
                    if(payBean.billDetailsCheck){
                        selectHouse.put(BillDetailsBean.Bill.makeJSONObject(payBean));
                    }
                }
            } else {
                for (Object pay : payingList) {
                    TWBillDetailsBean.TWBill payBean = (TWBillDetailsBean.TWBill) pay;
                    // TW items also need IsCharge equal to "0", so a checked TW bill with any
                    // other IsCharge value is left out of the request.
                    if (payBean.billDetailsCheck && "0".equals(payBean.IsCharge)) {
                        selectHouse.put(TWBillDetailsBean.TWBill.makeJSONObject(payBean));
                    }
                }
            }
            // The request body takes the form {"service": ..., "args": {"manageType", "bills", and
            // "hash" for TW}}, where the service name and the endpoint both depend on payType.
            JSONObject params = new JSONObject();
            JSONObject args = new JSONObject();
            if ("1".equals(payType)) {
                params.putOpt("service", "cn.vallevel.payservice-x~api~P_Pay_Ali");
            } else {
                params.putOpt("service", "cn.vallevel.payservice-tw~api~P_Pay_Ali");
                // Only the TW request carries the house's _hash; for payType "1" currentYRHouse is
                // not consulted here.
                args.putOpt("hash", currenttwHouse._hash);
            }
            args.putOpt("manageType", AppConfig.APP_TYPE);
            args.putOpt("bills", selectHouse);
            params.putOpt("args", args);
            String url;
            if ("1".equals(payType)) {
                url = "https://pay.service.example/api/v8";
            } else {
                url = "https://pay.service.example/apitw/v8";
            }
            // tag(this) ties the request to this activity so that onDestroy can cancel it.
            OkHttpUtils.post(url).tag(this).postJson(params.toString()).execute(payInfoCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Intent extras "ishistory", "payType", "currentHouse", "historyBillDetail" and
     * "billDetail", then fills the header and attaches the adapter for the chosen mode.
     */
    private void initData() {
        Intent intent=getIntent();
        ishistory=intent.getBooleanExtra("ishistory",false);
        payType=intent.getStringExtra("payType");
        if("1".equals(payType)){
            currentYRHouse=(ShopHouseList) intent.getSerializableExtra("currentHouse");
        } else {
            currenttwHouse=(TWShopHouseList) intent.getSerializableExtra("currentHouse");
        }
        if(ishistory){
            // History mode hides the payment_fees area, changes the header colour and sets the
            // settled status label.
            payment_fees.setVisibility(View.GONE);
            payment_amount_ll.setBackgroundColor(Color.parseColor("#2BB572"));
            bill_type.setText("已结清");
            if("1".equals(payType)){
                BillHistoryDetailsBean bills=(BillHistoryDetailsBean) intent.getSerializableExtra("historyBillDetail");
                if(bills!=null){
                    historyBillDetail=new ArrayList<>();
                    historyBillDetail.addAll(bills.bills);
                    // The history total is the sum of paidupFee, for example "12.5" and "7.5"
                    // giving 20.0; doubleValue()+"" prints it as "20.0".
                    totalPayment=new BigDecimal("0");
                    for (Object bill : historyBillDetail) {
                        BillHistoryDetailsBean.HistoryBill historyBill= (BillHistoryDetailsBean.HistoryBill) bill;
                        totalPayment=totalPayment.add(new BigDecimal(historyBill.paidupFee));
                    }
                    total_cost.setText(String.format(getResources().getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));
                    pay_cost.setVisibility(View.GONE);
                    project_tv.setText(currentYRHouse.obj.area+" "+currentYRHouse.obj.project);
                    room_no_tv.setText(currentYRHouse.obj.build+" "+currentYRHouse.obj.floor+" "+currentYRHouse.obj.houseName);
                    // The dt string has its hyphen replaced and a suffix appended, so "A-B"
                    // becomes "A年B月账单详情".
                    bill_title.setText(bills.dt.replace("-","年")+"月账单详情");
                    historyBillAdapter=new BillHistoryDetailsListAdapter();
                    bill_details.setAdapter(historyBillAdapter);
                }else{
                    // With no bean the adapter is never set and the shared error page is shown
                    // instead.
                    showCodeErrorPage();
                }
            } else {
                TWBillHistoryDetailsBean bills = (TWBillHistoryDetailsBean) intent.getSerializableExtra("historyBillDetail");
                if (bills != null) {
                    historyBillDetail = new ArrayList<>();
                    historyBillDetail.addAll(bills.DetailList);
                    totalPayment = new BigDecimal("0");
                    for (Object bill : historyBillDetail) {
                        TWBillHistoryDetailsBean.TWHistoryBill historyBill = (TWBillHistoryDetailsBean.TWHistoryBill) bill;
                        // For TW history rows the total adds each DueAmount instead of paidupFee.
                        totalPayment = totalPayment.add(new BigDecimal(historyBill.DueAmount));
                    }
                    total_cost.setText(String.format(getResources().getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));
                    pay_cost.setVisibility(View.GONE);
                    project_tv.setText(currenttwHouse.obj.CommName);
                    room_no_tv.setText(currenttwHouse.obj.RoomSign);
                    bill_title.setText(bills.YearMonth.replace("-", "年") + "月账单详情");
                    historyBillAdapter = new BillHistoryDetailsListAdapter();
                    bill_details.setAdapter(historyBillAdapter);
                } else {
                    showCodeErrorPage();
                }
            }
        }else{
            payment_amount_ll.setBackgroundColor(Color.parseColor("#F7B749"));
            bill_type.setText("未结清");
            if("1".equals(payType)){
                BillDetailsBean bills=(BillDetailsBean) intent.getSerializableExtra("billDetail");
                if(bills!=null){
                    // Unpaid mode: the total adds fee plus paidupFee for every row, while
                    // payPayment adds only fee. Rows of fee "30" / paidupFee "0" and fee "0" /
                    // paidupFee "20" give a total of 50.0 and a payable amount of 30.0.
                    billDetail=new ArrayList<>();
                    billDetail.addAll(bills.bills);
                    totalPayment=new BigDecimal("0");
                    payPayment=new BigDecimal("0");
                    for (Object bill : billDetail) {
                        BillDetailsBean.Bill billBean= (BillDetailsBean.Bill) bill;
                        totalPayment=totalPayment.add(new BigDecimal(billBean.fee));
                        totalPayment=totalPayment.add(new BigDecimal(billBean.paidupFee));
                        payPayment=payPayment.add(new BigDecimal(billBean.fee));
                    }
                    total_cost.setText(String.format(getResources().getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));
                    pay_cost.setVisibility(View.VISIBLE);
                    pay_cost.setText(String.format(getResources().getString(R.string.pay_cost_text), payPayment.doubleValue() + ""));
                    // payment_received starts at the full outstanding sum; it is recomputed from
                    // the flags only once a selection change calls CalculatingCost.
                    payment_received.setText(payPayment.doubleValue() + "");
                    project_tv.setText(currentYRHouse.obj.area+" "+currentYRHouse.obj.project);
                    room_no_tv.setText(currentYRHouse.obj.build+" "+currentYRHouse.obj.floor+" "+currentYRHouse.obj.houseName);
                    bill_title.setText(bills.dt.replace("-","年")+"月账单详情");
                    billAdapter=new BillDetailsListAdapter();
                    bill_details.setAdapter(billAdapter);
                }else{
                    showCodeErrorPage();
                }
            } else {
                TWBillDetailsBean bills = (TWBillDetailsBean) intent.getSerializableExtra("billDetail");
                if (bills != null) {
                    billDetail = new ArrayList<>();
                    billDetail.addAll(bills.DetailList);
                    totalPayment = new BigDecimal("0");
                    payPayment = new BigDecimal("0");
                    for (Object bill : billDetail) {
                        TWBillDetailsBean.TWBill billBean = (TWBillDetailsBean.TWBill) bill;
                        totalPayment = totalPayment.add(new BigDecimal(billBean.DebtsAmount));
                        // A null PaidAmount counts as zero toward the total, while DebtsAmount is
                        // parsed directly.
                        if (billBean.PaidAmount == null) {
                            totalPayment = totalPayment.add(new BigDecimal("0"));
                        } else {
                            totalPayment = totalPayment.add(new BigDecimal(billBean.PaidAmount));
                        }
                        payPayment = payPayment.add(new BigDecimal(billBean.DebtsAmount));
                    }
                    total_cost.setText(String.format(getResources().getString(R.string.total_cost_text), totalPayment.doubleValue() + ""));
                    pay_cost.setVisibility(View.VISIBLE);
                    pay_cost.setText(String.format(getResources().getString(R.string.pay_cost_text), payPayment.doubleValue() + ""));
                    payment_received.setText(payPayment.doubleValue() + "");
                    project_tv.setText(currenttwHouse.obj.CommName);
                    room_no_tv.setText(currenttwHouse.obj.RoomSign);
                    bill_title.setText(bills.YearMonth.replace("-", "年") + "月账单详情");
                    billAdapter = new BillDetailsListAdapter();
                    bill_details.setAdapter(billAdapter);
                } else {
                    showCodeErrorPage();
                }
            }
        }
    }

  /**
   * Row adapter for the unpaid bill; each row shows the item name, a settled or pending status
   * with its amount, and a checkbox that mirrors billDetailsCheck.
   */
  class BillDetailsListAdapter extends BaseAdapter{

      @Override
      public int getCount() {
          return billDetail.size();
      }

      @Override
      public Object getItem(int position) {
          return billDetail.get(position);
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          // Rows are recycled: a new row inflates the layout and caches its views in a ViewHolder
          // tag, and a reused row takes them back from that tag.
          if(convertView==null){
              holder=new ViewHolder();
              convertView= LayoutInflater.from(activity).inflate(R.layout.billlist_details_item_layout,null);
              holder.check=(CheckBox)convertView.findViewById(R.id.check);
              holder.settle=(ImageView) convertView.findViewById(R.id.settle);
              holder.cost_type=(TextView) convertView.findViewById(R.id.cost_type);
              holder.payment_status=(TextView) convertView.findViewById(R.id.payment_status);
              holder.Amount=(TextView) convertView.findViewById(R.id.Amount);
              convertView.setTag(holder);
          }else{
              holder=(ViewHolder) convertView.getTag();
          }

          Object billDetails = getItem(position);
          if("1".equals(payType)){
              holder.cost_type.setText(((BillDetailsBean.Bill)billDetails).accountName);
          } else {
              holder.cost_type.setText(((TWBillDetailsBean.TWBill)billDetails).CostName);
          }
          if(!ishistory) {
              if ("1".equals(payType)) {
                  // A fee of zero, "0.00" included because the test uses doubleValue, marks the
                  // row settled in grey with paidupFee shown; any other fee shows it as pending in
                  // orange.
                  if(new BigDecimal(((BillDetailsBean.Bill)billDetails).fee).doubleValue()==0){
                      holder.payment_status.setText("（已结清）");
                      holder.payment_status.setTextColor(Color.parseColor("#999999"));
                      holder.Amount.setText("￥"+((BillDetailsBean.Bill)billDetails).paidupFee);
                      holder.Amount.setTextColor(Color.parseColor("#999999"));
                  }else{
                      holder.payment_status.setText("（待缴纳）");
                      holder.payment_status.setTextColor(Color.parseColor("#FF9515"));
                      holder.Amount.setText("￥"+ ((BillDetailsBean.Bill) billDetails).fee);
                      holder.Amount.setTextColor(Color.parseColor("#FF9515"));
                  }
                  // The checkbox is set on both paths because a recycled row may still carry the
                  // previous item's state.
                  if(((BillDetailsBean.Bill)billDetails).billDetailsCheck){
                      holder.check.setChecked(true);
                  }else{
                      holder.check.setChecked(false);
                  }
              } else {
                  // TW rows apply the same test to DebtsAmount and show DueAmount when it is zero.
                  if (new BigDecimal(((TWBillDetailsBean.TWBill)billDetails).DebtsAmount).doubleValue() ==0) {
                      holder.payment_status.setText("（已结清）");
                      holder.payment_status.setTextColor(Color.parseColor("#999999"));
                      holder.Amount.setText("￥" + ((TWBillDetailsBean.TWBill)billDetails).DueAmount);
                      holder.Amount.setTextColor(Color.parseColor("#999999"));
                  } else {
                      holder.payment_status.setText("（待缴纳）");
                      holder.payment_status.setTextColor(Color.parseColor("#FF9515"));
                      holder.Amount.setText("￥" + ((TWBillDetailsBean.TWBill)billDetails).DebtsAmount);
                      holder.Amount.setTextColor(Color.parseColor("#FF9515"));
                  }
                  if (((TWBillDetailsBean.TWBill) billDetails).billDetailsCheck) {
                      holder.check.setChecked(true);
                  } else {
                      holder.check.setChecked(false);
                  }
              }
              holder.check.setVisibility(View.VISIBLE);
              holder.settle.setVisibility(View.GONE);
          }else{
              holder.check.setVisibility(View.GONE);
              holder.settle.setVisibility(View.VISIBLE);
              holder.Amount.setTextColor(Color.parseColor("#999999"));
          }
          return convertView;
      }
  }

  /**
   * Row adapter for the settled history, sharing the row layout and ViewHolder with the unpaid
   * adapter.
   */
  class BillHistoryDetailsListAdapter extends BaseAdapter{

      @Override
      public int getCount() {
          return historyBillDetail.size();
      }

      @Override
      public Object getItem(int position) {
          return historyBillDetail.get(position);
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          if(convertView==null){
              holder=new ViewHolder();
              convertView= LayoutInflater.from(activity).inflate(R.layout.billlist_details_item_layout,null);
              holder.check=(CheckBox)convertView.findViewById(R.id.check);
              holder.settle=(ImageView) convertView.findViewById(R.id.settle);
              holder.cost_type=(TextView) convertView.findViewById(R.id.cost_type);
              holder.payment_status=(TextView) convertView.findViewById(R.id.payment_status);
              holder.Amount=(TextView) convertView.findViewById(R.id.Amount);
              convertView.setTag(holder);
          }else{
              holder=(ViewHolder) convertView.getTag();
          }

          Object billDetails = getItem(position);
          // The amount comes from paidupFee for payType "1" and from DueAmount for TW, matching
          // what initData summed for the header.
          if ("1".equals(payType)) {
              holder.cost_type.setText(((BillHistoryDetailsBean.HistoryBill) billDetails).accountName);
              holder.Amount.setText("￥" + ((BillHistoryDetailsBean.HistoryBill)billDetails).paidupFee);
          } else {
              holder.cost_type.setText(((TWBillHistoryDetailsBean.TWHistoryBill) billDetails).CostName);
              holder.Amount.setText("￥" + ((TWBillHistoryDetailsBean.TWHistoryBill)billDetails).DueAmount);
          }
          // Every history row is shown as settled in grey, with the checkbox hidden.
          holder.payment_status.setText("（已结清）");
          holder.payment_status.setTextColor(Color.parseColor("#999999"));
          holder.Amount.setTextColor(Color.parseColor("#999999"));
          holder.check.setVisibility(View.GONE);
          holder.settle.setVisibility(View.VISIBLE);
          return convertView;
      }
  }

    /**
     * Caches the row's views so that getView avoids repeated findViewById calls on recycled rows.
     */
    public static class ViewHolder {
        public CheckBox check;
        public ImageView settle;
        public TextView cost_type;
        public TextView payment_status;
        public TextView Amount;
    }
    /**
     * Returns true when every bean is checked, stopping at the first unchecked one; a null or
     * empty billDetail also yields true.
     */
    private boolean hasCheckAll(){
        boolean hasCheck=true;
        if(billDetail!=null&&billDetail.size()>0){
            if("1".equals(payType)){
                for (int i = 0; i <billDetail.size() ; i++) {
                    if(!((BillDetailsBean.Bill)billDetail.get(i)).billDetailsCheck){
                        hasCheck=false;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < billDetail.size(); i++) {
                    if (!((TWBillDetailsBean.TWBill) billDetail.get(i)).billDetailsCheck) {
                        hasCheck = false;
                        break;
                    }
                }
            }
        }
        return hasCheck;
    }

    /**
     * Sums the outstanding amount of the checked beans only (fee for payType "1", DebtsAmount for
     * TW), shows it in payment_received, and enables the pay button only when that sum is
     * non-zero. billDetail must be non-null here, which holds for its callers because they run
     * only outside history mode.
     */
    private void CalculatingCost(){
        BigDecimal currentPayment=new BigDecimal("0.00");
        if(billDetail.size()>0){
            if("1".equals(payType)){
                for (Object billDetailsBean : billDetail) {
                    BillDetailsBean.Bill billBean= (BillDetailsBean.Bill) billDetailsBean;
                    if(billBean.billDetailsCheck){
                        currentPayment=currentPayment.add(new BigDecimal(billBean.fee));
                    }
                }
            } else {
                for (Object billDetailsBean : billDetail) {
                    TWBillDetailsBean.TWBill billBean = (TWBillDetailsBean.TWBill) billDetailsBean;
                    if (billBean.billDetailsCheck) {
                        currentPayment = currentPayment.add(new BigDecimal(billBean.DebtsAmount));
                    }
                }
            }
        }
        // Checked fees of "10" and "5.5" show "15.5" with pay enabled; with nothing checked the
        // sum is 0, so "0.00" is shown and pay is disabled, and an empty selection cannot reach
        // the popup.
        if (currentPayment.doubleValue() == 0) {
            payment_received.setText("0.00");
            pay.setEnabled(false);
        }else{
            payment_received.setText(currentPayment.doubleValue()+"");
            pay.setEnabled(true);
        }
    }

    /**
     * Handles the order-request reply. On resultCode "200" it reads the signed order fields from
     * resultData and hands them to PayFeature; any other code shows the error page and the
     * server's resultMessage.
     */
    private OkHttpJsonCallback payInfoCallback=new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoading();
            if ("200".equals(object.optString("resultCode"))) {
                try {
                    // getJSONObject throws when resultData is missing, which lands in the catch
                    // below with only a stack trace printed.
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
                    // isNull is true both for a missing key and for JSON null, so the payment call
                    // needs partner, seller_id, out_trade_no and sign all present; the other
                    // fields fall back to empty strings through optString.
                    if (data.isNull("partner") || data.isNull("seller_id") || data.isNull("out_trade_no") || data.isNull("sign")) {
                        toast(getString(R.string.str_zhifushibai));
                    } else {
                        PayFeature pf = new PayFeature(activity);
                        // mHandler is passed so that the payment result comes back as a Message on
                        // the main thread.
                        pf.payFroResult(partner, seller, orderId, subject, body, price, notify_url, sign, sign_type, service, it_b_pay, input_charset, payment_type, show_url, mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showCodeErrorPage();
                Toast.makeText(activity, object.optString("resultMessage"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            // Transport or parse failures only hide the loading indicator and show a network
            // toast; the page itself stays as it was.
            hideLoading();
            toast("网络好像出问题啦！");
        }
    };

    @Override
    public void showCodeErrorPage() {
        initErrorPage();
        common_loading.setVisibility(View.GONE);
        loading_error_iv.setBackgroundResource(R.drawable.tag_fail);
        loading_error_tip.setText("数据好像出问题了！");
        reLoading.setVisibility(View.GONE);
    }

    /**
     * Receives the payment outcome: msg.obj must be the raw result string, which PayResult parses
     * for its status.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" is treated as success; the activity sets result code 2 before
                    // finishing so the caller can tell that a payment went through.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        setResult(2);
                        ShopPaymentDetailsActivity.this.finish();
                    } else {
                        // Status "8000" shows a still-confirming message and every other status
                        // shows a failure toast; in both cases the screen stays open.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag, which processPaymentMethod
        // set when posting.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
