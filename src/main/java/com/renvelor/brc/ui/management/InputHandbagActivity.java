/*
 * Lets the stored contact prepay an entered amount against one of their houses through UnionPay,
 * Alipay or WeChat. After the views are injected, a house query fills the house list and picks the
 * first house as the default project and resource. The user taps a type button, which sets type to
 * a code, and enters an amount. Tapping the prepay button checks both and opens a bottom popup of
 * pay channels. Each channel sets paymentMethod and asks createHandbagPayInfo for order data from
 * type, amount, projectId and resourceId. It then starts that channel's SDK. Alipay results come
 * back through mHandler and UnionPay results through onActivityResult.
 */
package com.renvelor.brc.ui.management;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.InputHandbagHouseChouseDialog;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputHandbagActivity extends BaseActivity {
    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.record)
    private View record;// 交易记录
    @ViewInject(R.id.btn_zz)
    private RadioButton btn_zz;
    @ViewInject(R.id.btn_dg)
    private RadioButton btn_dg;
    @ViewInject(R.id.btn_dj)
    private RadioButton btn_dj;
    @ViewInject(R.id.btn_dzj)
    private RadioButton btn_dzj;
    @ViewInject(R.id.btn_qt)
    private RadioButton btn_qt;
    @ViewInject(R.id.prestore_edt)
    private EditText prestore_edt;// 金额串
    @ViewInject(R.id.rmb)
    private TextView rmb;// 金额￥
    @ViewInject(R.id.house_change)
    private LinearLayout houseChange;// 选择房产
    @ViewInject(R.id.house_address)
    private TextView houseAddress;// 地址
    @ViewInject(R.id.prestore_btn)
    private Button prestore_btn;// 预充值按钮

    /**
     * Preference store; contactId is the only value read from it here.
     */
    private SpUtil sp;
    /**
     * Read once in initDate; it is the only field of the house query.
     */
    private String contactId;// 联系人Id
    /**
     * Pay type code "1" to "5", set by onClick; it stays empty until a type button is tapped, and
     * every pay path refuses to start while it is empty.
     */
    String type = "";// 充值类型
    /**
     * projectId and resourceId stay null until the house query returns a house or refreshAddress
     * runs; they are passed unchanged to createHandbagPayInfo.
     */
    private String projectId;
    private String resourceId;
    /**
     * Channel code read by the pay requests and their callbacks: 1 UnionPay, 3 Alipay, 4 WeChat,
     * as set by the popup handlers; it starts as 3.
     */
    private int paymentMethod = 3; // 付款方式
    /**
     * The same list instance is filled by houseCallback and handed to the house dialog, so the
     * dialog sees whatever the last query loaded.
     */
    private List<PropertyHouseList> ehecdHouses = new ArrayList<PropertyHouseList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_handbag_activity);
        // Injection must come before initViews and initDate, because both use the injected views.
        ViewUtils.inject(this);
        initViews();
        initDate();
    }

    private void initDate() {
        // Matched by hideLoading in both branches of houseCallback.
        showLoading();
        sp = new SpUtil(this);
        contactId = sp.getStringValue("contactId");
        try {
            SpUtil sp = new SpUtil(this);
            JSONObject object = new JSONObject();
            // putOpt skips a null value, so a contact that was never stored sends an empty JSON
            // object.
            object.putOpt("contactId", contactId);
            // The request is tagged with this activity so onDestroy can cancel it before the
            // callback touches destroyed views.
            OkHttpUtils.post("http://api.property.example:8098/xt/app/queryArrayHouse.app").tag(this)
                    .postJson(object.toString())
                    .execute(houseCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same result and finish as the back key in onKeyDown.
                setResult(RESULT_OK);
                finish();
            }
        });
        record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skip(HandbagRecordActivity.class);
            }
        });
        houseChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the house chooser over the loaded list; if the query has not returned yet
                // the list is empty.
                new InputHandbagHouseChouseDialog(InputHandbagActivity.this, ehecdHouses);
            }
        });
        prestore_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The currency sign is shown only while the amount field has text.
                if (s.length() == 0) {
                    rmb.setVisibility(View.INVISIBLE);
                } else {
                    rmb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        prestore_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // On focus, a non-empty amount gets its cursor moved to position 0.
                    if(prestore_edt.getText().length()>0)
                    prestore_edt.setSelection(0);
                }
            }
        });
        prestore_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String money = prestore_edt.getText().toString();
                // Same amount-then-type checks as the three pay methods, so the popup opens only
                // when a request could be sent.
                if (StringUtils.isEmpty(money)) {
                    toast("充值金额为空");
                } else if (StringUtils.isEmpty(type)) {
                    toast("充值类型为空");
                } else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard first so it does not cover the bottom popup.
                    imm.hideSoftInputFromWindow(prestore_edt.getWindowToken(),0);
                    // A new popup is built on every tap, so its amount label shows the text
                    // entered at that moment.
                    createAreaPopupWindow(InputHandbagActivity.this)
                            .showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the activity behind the popup; the popup's dismiss listener sets alpha
                    // back to 1 and clears the flag.
                    lp.alpha = 0.7f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            }
        });

    }

    /**
     * Sets the selected house that later pay requests send, replacing the default the house query
     * picked; public, so it can be called from outside this class.
     */
    public void refreshAddress(PropertyHouseList selectHouse) {
        projectId = selectHouse.projectId;
        resourceId = selectHouse.resourceId;
        houseAddress.setText(selectHouse.projectName + selectHouse.resourceName);
    }

    /**
     * redioButton 恢复默认状态
     */
    private void resetType() {
        btn_zz.setChecked(false);
        btn_dg.setChecked(false);
        btn_dj.setChecked(false);
        btn_dzj.setChecked(false);
        btn_qt.setChecked(false);
    }

    /**
     * Not an override; it works as a single selection over the five type buttons by clearing all
     * of them and checking only the tapped one. For example, tapping btn_dj leaves just it checked
     * and sets type to "3". An id outside the five leaves every button unchecked but keeps the
     * previous type.
     */
    public void onClick(View v) {
        AppUtils.hideSoftInputMethod(this, v);
        resetType();
        switch (v.getId()) {
            case R.id.btn_zz:
                btn_zz.setChecked(true);
                type = "1";
                break;
            case R.id.btn_dg:
                btn_dg.setChecked(true);
                type = "2";
                break;
            case R.id.btn_dj:
                btn_dj.setChecked(true);
                type = "3";
                break;
            case R.id.btn_dzj:
                btn_dzj.setChecked(true);
                type = "4";
                break;
            case R.id.btn_qt:
                btn_qt.setChecked(true);
                type = "5";
                break;
        }
    }

    // 支付宝支付
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Passed to PayFeature.payFroResult; a message whose what is SDK_PAY_FLAG must carry the raw
     * Alipay result string in obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the string; only its status code is used here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        Toast.makeText(activity, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                    }else {
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /*支付宝*/
    private void zhifubaoPay() {
        String money = prestore_edt.getText().toString();
        // Repeats the button's checks because this method reads the field again after the popup
        // opens.
        if (StringUtils.isEmpty(money)) {
            toast("充值金额为空");
        } else if (StringUtils.isEmpty(type)) {
            toast("充值类型为空");
        } else {
            showLoading();
            // Sends paymentMethod, which the popup has just set to 3.
            ApiClient.getInstance().createHandbagPayInfo(activity, paymentMethod, type, money, projectId, resourceId,
                    new OkHttpJsonCallback() {
                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            hideLoading();
                            // Shows the HTTP status message when a response exists, otherwise a
                            // generic retry text.
                            toast(response != null ? response.message() : "网络错误，稍后重试!");

                        }

                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            // A missing r defaults to 1, so a reply without it is treated as an
                            // error and its m text is shown.
                            if (object.optInt("r", 1) == 0 && (object.opt("p") != null)) {
                                JSONObject data = object.optJSONObject("p");
                                // Acts only when p is a JSON object and the channel is still
                                // Alipay.
                                if (paymentMethod == 3 && (data != null)) {
                                    // optString gives an empty string for a missing key, so the
                                    // check below catches missing required keys as empty ones.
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
                                    // partner, seller_id, out_trade_no and sign must all be
                                    // present; the other values are passed even when empty.
                                    if (!TextUtils.isEmpty(partner) && !TextUtils.isEmpty(seller) && !TextUtils.isEmpty(orderId)
                                            && !TextUtils.isEmpty(sign)) {
                                        // The result comes back asynchronously through mHandler,
                                        // not through this callback.
                                        PayFeature pf = new PayFeature(activity);
                                        pf.payFroResult(partner, seller, orderId, subject, body, price, notify_url, sign, sign_type, service,
                                                it_b_pay, input_charset, payment_type, show_url, mHandler);
                                    } else {
                                        toast(getString(R.string.str_zhifushibai));
                                    }
                                }
                            } else {
                                // Shows the server's m value as the error text.
                                toast(object.opt("m"));
                            }
                        }
                    });
        }
    }

    private PopupWindow createAreaPopupWindow(Context context) {
        View popupView = ((LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pay_popup_window, null);
        // systemService is not read anywhere below.
        final WindowManager systemService = (WindowManager) getSystemService("window");
        // The popup takes focus at construction and again via setFocusable below, so it receives
        // the back key and touches first.
        final PopupWindow mPopupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setContentView(popupView);
        // Full screen width; the height follows its content.
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent background, which PopupWindow needs in order to dismiss on outside touches
        // on older platform versions.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        // Runs on every dismissal, including the one after a channel is chosen, so the dim is
        // always undone.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);// 支付金额
        // Shows the raw entered text, with no formatting.
        tv_money.setText(prestore_edt.getText().toString());
        ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);// 关闭弹出框
        LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);// 银联支付
        LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);// 支付宝支付
        LinearLayout weixin_pay = (LinearLayout) popupView.findViewById(R.id.weixin_pay);// 微信支付

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // 银联支付
        yinlian_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must be set before the call, because yinlianPay and its callback both
                // read paymentMethod.
                paymentMethod = 1;
                yinlianPay();
                // Dismissed right after the request starts; the reply arrives later on the
                // callback.
                mPopupWindow.dismiss();
            }
        });

        // 支付宝支付
        zhifubao_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alipay path; zhifubaoPay handles its reply only while paymentMethod is still 3.
                paymentMethod = 3;
                zhifubaoPay();
                mPopupWindow.dismiss();
            }
        });

        // 微信支付
        weixin_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat path; weixinPay does not check paymentMethod when its reply arrives.
                paymentMethod = 4;
                weixinPay();
                mPopupWindow.dismiss();
            }
        });

        return mPopupWindow;
    }

    private void weixinPay() {
        String money = prestore_edt.getText().toString();
        if (StringUtils.isEmpty(money)) {
            toast("充值金额为空");
        } else if (StringUtils.isEmpty(type)) {
            toast("充值类型为空");
        } else {
            showLoading();
            // Same request as the other channels; only paymentMethod differs, here 4.
            ApiClient.getInstance().createHandbagPayInfo(activity, paymentMethod, type, money, projectId, resourceId,
                    new OkHttpJsonCallback() {
                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            hideLoading();
                            toast(response != null ? response.message() : "网络错误，稍后重试!");

                        }

                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            // Same success test as the Alipay path: r must be 0 and p present.
                            if (object.optInt("r", 1) == 0 && (object.opt("p") != null)) {
                                JSONObject data = object.optJSONObject("p");
                                if (data != null) {
                                    WXPayFeature wxPay = new WXPayFeature(activity);
                                    // The whole p object goes to WXPayFeature unchanged; no keys
                                    // are checked here.
                                    wxPay.pay(data);
                                } else {
                                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                toast(object.opt("m"));
                            }
                        }
                    });
        }
    }

    /**
     * Built when the activity is constructed, so it exists before initDate posts the house query.
     */
    OkHttpJsonCallback houseCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            hideLoading();
            Toast.makeText(InputHandbagActivity.this, "网络错误，稍后重试!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoading();
            // Comparing as a string accepts r sent either as the number 0 or as the text "0".
            if ("0".equals(object.optString("r"))) {
                try {
                    // The old list is cleared before the array is read; if data is missing or not
                    // an array, getJSONArray throws and the list stays empty.
                    ehecdHouses.clear();
                    JSONArray resultData = object.getJSONArray("data");
                    if (resultData.length() == 0) {
                        toast("亲，您没有房产");
                    } else {
                        // fastjson maps each array element onto PropertyHouseList fields.
                        ehecdHouses.addAll(com.alibaba.fastjson.JSON.parseArray(resultData.toString(), PropertyHouseList.class));
                        if (ehecdHouses.size() > 0) {
                            // The first house becomes the default. For example, a project name "A"
                            // and a resource name "101" show as "A101", and their ids are used for
                            // paying.
                            PropertyHouseList propertyHouseList = ehecdHouses.get(0);
                            projectId = propertyHouseList.projectId;
                            resourceId = propertyHouseList.resourceId;
                            houseAddress.setText(propertyHouseList.projectName + propertyHouseList.resourceName);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any r other than "0" shows the server's m text.
                Toast.makeText(activity, object.optString("m"), Toast.LENGTH_LONG).show();
            }
        }

    };

    private void yinlianPay() {
        String money = prestore_edt.getText().toString();
        if (StringUtils.isEmpty(money)) {
            toast("充值金额为空");
        } else if (StringUtils.isEmpty(type)) {
            toast("充值类型为空");
        } else {
            showLoading();
            // Same request as the other channels, with paymentMethod set to 1 by the popup.
            ApiClient.getInstance().createHandbagPayInfo(activity, paymentMethod, type, money, projectId, resourceId,
                    new OkHttpJsonCallback() {
                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            hideLoading();
                            toast(response != null ? response.message() : "网络错误，稍后重试!");

                        }

                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            if (object.optInt("r", 1) == 0 && (object.opt("p") != null)) {
                                // Here p is read as a single string, the UnionPay transaction
                                // data, not as an object.
                                String result = (String) object.opt("p");
                                // The reply is acted on only while the channel is still UnionPay.
                                if (paymentMethod == 1) {
                                    if (!result.equals("")) {
                                        // Starts the UnionPay SDK with that string; its outcome
                                        // arrives later in onActivityResult.
                                        int b = UPPayAssistEx.startPay(activity, null, null, result, "00");
                                        // -1: 未安装银联支付插件
                                        if (b == -1) {
                                            // The SDK then offers to install its plugin; the
                                            // payment is not retried.
                                            UPPayAssistEx.installUPPayPlugin(activity);
                                        }
                                    } else {
                                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                toast(object.opt("m"));
                            }
                        }

                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes, the same as the return button. Other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 接收银行卡支付返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means no payment data came back, so nothing is shown.
        if (data == null) {
            return;
        }
        // Read for every request code. If the Intent has no extras, getExtras returns null and
        // this line throws.
        String str = data.getExtras().getString("pay_result");
        if (str != null) {
            // Matching ignores case; any pay_result other than success, fail or cancel shows no
            // message.
            if (str.equalsIgnoreCase("success")) {
                toast("支付成功！");
            } else if (str.equalsIgnoreCase("fail")) {
                toast("支付失败！");
            } else if (str.equalsIgnoreCase("cancel")) {
                toast("用户取消了支付");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this activity, which is the house query; the ApiClient
        // pay requests pass the activity but may not be tagged with it.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
