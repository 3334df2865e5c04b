/*
 * Lets the user link houses to a payment account. The user picks a property company, enters a
 * mobile number and gets an SMS code, then submits to look up houses not yet bound. The company
 * picker returns the company name, id and payType. payType decides which service names and
 * endpoint every request here uses, and both buttons refuse to act until a company is chosen. When
 * the lookup finds houses, the list goes to BoundPayHouseCheckActivity. If that screen reports
 * success, this one closes with RESULT_OK as well. A countdown locks the code button for a minute
 * after each code is sent.
 */
package com.renvelor.brc.ui.boundhouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundPayHouseActivity extends BaseActivity {

    /**
     * Display name of the chosen company, shown in property_tv and forwarded to the check screen
     * as "property".
     */
    private String property = "";
    private View return_back;

    private LinearLayout property_layout;
    private TextView property_tv;
    private EditText phone_no;
    private ImageView clear_regist_phone;
    private EditText regist_verify_code;
    private Button start_verify;
    private Button btn_verifyCode;

    /**
     * Countdown for the code button; it is replaced on every successful send and cancelled in
     * onDestroy.
     */
    private TimeCount time;

    /**
     * Request code for the company picker, matched in onActivityResult.
     */
    public static final int HOUSE_REQUESTCODE = 1;
    /**
     * Request code for the house check screen; a RESULT_OK under this code closes this screen too.
     */
    public static final int HOUSE_LIST_REQUESTCODE = 2;

    /**
     * Null until a company is chosen; both button handlers stop with a toast while it is null or
     * empty.
     */
    private String propertyId;
    /**
     * "1" selects one service prefix and endpoint pair; any other value, including null before a
     * company is picked, selects the other.
     */
    private String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bound_pay_house_layout);
        // Views must be looked up before InitListener attaches handlers to them.
        initView();
        InitListener();
    }

    private void initView() {
        return_back = findViewById(R.id.return_back);
        property_layout = (LinearLayout) findViewById(R.id.property_layout);
        property_tv = (TextView) findViewById(R.id.property_tv);
        phone_no = (EditText) findViewById(R.id.phone_no);
        clear_regist_phone = (ImageView) findViewById(R.id.clear_regist_phone);
        regist_verify_code = (EditText) findViewById(R.id.regist_verify_code);
        btn_verifyCode = (Button) findViewById(R.id.btn_verifyCode);
        start_verify = (Button) findViewById(R.id.start_verify);
    }

    private void InitListener(){
        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        property_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoundPayHouseActivity.this, ChoosePropertyActivity.class);
                // The chosen company comes back in onActivityResult under HOUSE_REQUESTCODE.
                startActivityForResult(intent, HOUSE_REQUESTCODE);
            }
        });
        clear_regist_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_no.setText("");
            }
        });
        btn_verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInputMethod(activity, v);
                // Checks run in order: company chosen, phone non-empty, phone format; the first
                // failure shows a toast and sends nothing.
                if(propertyId == null || "".equals(propertyId)){
                    toast("请先选择物业企业");
                    return;
                }
                String phoneNum = phone_no.getText().toString();
                if (StringUtils.isEmpty(phoneNum)) {
                    toast(getString(R.string.str_shurushoujihaomatishi));
                    return;
                }

                if (!isPhoneNum(phoneNum)) {
                    toast(getString(R.string.str_shuruzhengquehaoma));
                    return;
                }
                try {
                    // Moves the cursor to the code field so the user can type the SMS code next.
                    regist_verify_code.requestFocus();
                    final JSONObject input = new JSONObject();
                    final JSONObject args = new JSONObject();

                    // The service name and the URL below are chosen by the same payType test, so
                    // both always point at the same backend.
                    if("1".equals(payType)){
                        input.putOpt("service", "cn.vallevel.payservice-x~api~P_NotBindHouseList_VerifyCode");
                    }else{
                        input.putOpt("service", "cn.vallevel.payservice-tw~api~P_NotBindHouseList_VerifyCode");
                    }
                    input.putOpt("args", args);
                    args.putOpt("mobile", phoneNum);

                    showLoading();
                    String url = null;
                    if("1".equals(payType)){
                        url = "https://pay.example/api/v8";
                    }else{
                        url = "https://pay.example/apitw/v8";
                    }
                    // The tag lets onDestroy cancel this request if the screen closes first.
                    OkHttpUtils.post(url)
                            .tag(BoundPayHouseActivity.this)
                            .postJson(input.toString())
                            .execute(new OkHttpJsonCallback() {
                                @Override
                                public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                    hideLoading();
                                    // A non-200 HTTP status or an unparsed body only hides the
                                    // loading view, with no message.
                                    if (response.code() == 200 && object != null) {
                                        // resultCode is compared as the string "200"; any other
                                        // value shows the server's resultMessage.
                                        if ("200".equals(object.optString("resultCode"))) {
                                            // 60000 ms total with 1000 ms ticks, so the button
                                            // counts down from about 60 seconds.
                                            time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                            time.start();//开始计时
                                            btn_verifyCode.setTextColor(Color.parseColor("#FF9515"));
                                            toast(getString(R.string.str_dengdaijieshouduanxin));
                                        } else {
                                            toast(object.optString("resultMessage"));
                                        }
                                    }
                                }

                                @Override
                                public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                    hideLoading();
                                    // Transport failures show a generic retry message.
                                    toast("网络错误，稍后重试!");
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        start_verify.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInputMethod(activity, v);
                if(propertyId == null || "".equals(propertyId)){
                    Toast.makeText(activity, "请选择物业公司！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The phone is checked again here because it may have changed since the code was
                // requested.
                if ("".equals(phone_no.getText().toString())) {
                    Toast.makeText(activity, "请输入业主手机号码！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isPhoneNum(phone_no.getText().toString())) {
                    toast(getString(R.string.str_shuruzhengquehaoma));
                    return;
                }

                // Only emptiness is checked locally; the code itself is checked by the server.
                if (regist_verify_code.getText().toString().length() <= 0) {
                    Toast.makeText(activity, "请填写验证码！", Toast.LENGTH_LONG).show();
                    return;
                }
                startVerify();
            }
        });
    }

    /***
     * 开始验证
     */
    private void startVerify() {
        // When offline, no loading view is shown and nothing is sent.
        if(!AppUtils.checkNet(activity)){
            Toast.makeText(this, "网络不给力哦！", Toast.LENGTH_LONG).show();
        }else{
            try {
                showLoading();
                final SpUtil spUtil = new SpUtil(activity);
                final JSONObject input = new JSONObject();
                final JSONObject args = new JSONObject();

                if("1".equals(payType)){
                    input.putOpt("service", "cn.vallevel.payservice-x~api~G_NotBindHouseList");
                }else{
                    input.putOpt("service", "cn.vallevel.payservice-tw~api~G_NotBindHouseList");
                }

                input.putOpt("args", args);

                // The lookup sends the mobile number, the app type, the company id as tenantryId,
                // the typed code and the stored contactId as uid.
                args.putOpt("mobile", phone_no.getText().toString());
                args.putOpt("manageType", AppConfig.APP_TYPE);
                args.putOpt("tenantryId", propertyId);
                args.putOpt("verifyCode", regist_verify_code.getText().toString());
                args.putOpt("uid", spUtil.getStringValue("contactId"));
                String url = null;
                if("1".equals(payType)){
                    url = "https://pay.example/api/v8";
                }else{
                    url = "https://pay.example/apitw/v8";
                }
                OkHttpUtils.post(url)
                        .tag(this)
                        .postJson(input.toString())
                        .execute(new OkHttpJsonCallback() {
                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                hideLoading();
                                try {
                                    if (response.code() == 200 && object != null) {
                                        // getString and getJSONArray throw if resultCode or
                                        // resultData is missing; the catch below only logs it.
                                        if ("200".equals(object.getString("resultCode"))) {
                                            JSONArray array = object.getJSONArray("resultData");
                                            // An empty result keeps the user here with a toast.
                                            if(array.length() == 0){
                                                Toast.makeText(activity, "没有查询到房屋！", Toast.LENGTH_LONG).show();
                                            }else{
                                                // The found houses are passed as a JSON string
                                                // together with the company, phone and payType,
                                                // which the check screen reads in initData.
                                                Intent intent = new Intent(activity, BoundPayHouseCheckActivity.class);
                                                intent.putExtra("propertyId",propertyId);
                                                intent.putExtra("property",property);
                                                intent.putExtra("houseList",array.toString());
                                                intent.putExtra("Phone", phone_no.getText().toString());
                                                intent.putExtra("payType",payType);
                                                startActivityForResult(intent,HOUSE_LIST_REQUESTCODE);
                                            }
                                        } else {
                                            Toast.makeText(activity, object.getString("resultMessage"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                // Lookup failures only hide the loading view.
                                hideLoading();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HOUSE_REQUESTCODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The old selection is cleared first, then overwritten by the picker's extras; a
                // missing extra reads as null.
                property = "";
                propertyId = "";
                property_tv.setHint("请选择合作物业企业");
                // Later requests take their service names and endpoint from this value.
                payType = data.getStringExtra("payType");
                property = data.getStringExtra("name");
                propertyId = data.getStringExtra("id");
                property_tv.setText(property);
            }
        }

        if(requestCode == HOUSE_LIST_REQUESTCODE && resultCode == RESULT_OK){
            // Passes the check screen's success on to this screen's caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 验证电话号码
     */
    private boolean isPhoneNum(String phone) {
        // Accepts 11-digit numbers starting 13, 14, 15, 17 or 18, except 154; for example
        // 13812345678 matches, while 15412345678 and 1381234567 do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer update the button after the screen is gone.
        if(time != null){
            time.cancel();
            time = null;
        }
        // Cancels requests tagged with this activity so their callbacks do not run after destroy.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * 验证码计时器
     */
    private class TimeCount extends CountDownTimer {
        /**
         * Drives the code button: each tick disables it and shows the seconds left, and onFinish
         * restores its colour, label and enabled state.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Resets the grey colour that replaced the orange set when the code was sent.
            btn_verifyCode.setTextColor(Color.parseColor("#666666"));
            btn_verifyCode.setText(getString(R.string.text_get_verify_code));
            btn_verifyCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_verifyCode.setEnabled(false);
            // Whole seconds are shown by integer division; for example, 42300 ms left gives 42
            // followed by the seconds label.
            btn_verifyCode.setText(millisUntilFinished / 1000 + getString(R.string.str_miao));
        }
    }
}
