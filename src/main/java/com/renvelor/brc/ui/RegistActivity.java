/*
 * Drives one screen for three flows chosen by the integer requestType intent extra: registration
 * (22, the default) and the two password flows (33 and 44), which hide the agreement row and
 * relabel the title, prompt and button. The get-code button checks the phone number, posts to the
 * verification-code endpoint and, on a status of "1", starts a 60-second TimeCount that locks the
 * button. The next button checks the inputs and calls regist or findPwd. regist posts the new
 * account and hands mobile, password and contactId to WelcomeActivity; findPwd posts the new
 * password and closes the screen on success.
 */
package com.renvelor.brc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private View returnBtn;
    private TextView mTextViewTitle;
    private EditText registPhone;
    private EditText pwdEdit;
    private ImageView clear_regist_phone;
    private View phone_line;
    private CheckBox hide_or_show_passworld;
    private View password_line;
    private EditText registCode;
    private Button btnGetCode;
    private Button btnNext;
    private View verify_line;
    /**
     * Flow selector read from the intent in onCreate, where 22 is registration and 33 or 44 are
     * the password flows. Any other value keeps the registration layout, and the next button then
     * does nothing because neither of its branches matches.
     */
    private int requestType;
    private TextView password_tip;
    private TextView agreement_text;
    private LinearLayout agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);
        // A missing extra falls back to 22, so launching without it opens registration.
        requestType = getIntent().getIntExtra("requestType", 22);
        // initViews branches on requestType, so the value must be read before it runs.
        initViews();
    }

    private void initViews() {
        mTextViewTitle = (TextView) findViewById(R.id.title);
        returnBtn = findViewById(R.id.return_btn);
        registPhone = (EditText) findViewById(R.id.regist_phone);
        clear_regist_phone = (ImageView) findViewById(R.id.clear_regist_phone);
        phone_line = findViewById(R.id.phone_line);
        registCode = (EditText) findViewById(R.id.regist_verify_code);
        verify_line = findViewById(R.id.verify_line);
        btnGetCode = (Button) findViewById(R.id.btn_verifyCode);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        password_tip = (TextView) findViewById(R.id.password_tip);
        hide_or_show_passworld = (CheckBox) findViewById(R.id.hide_or_show_passworld);
        password_line = findViewById(R.id.password_line);
        agreement = (LinearLayout) findViewById(R.id.agreement);
        agreement_text = (TextView) findViewById(R.id.agreement_text);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Only the password flows change labels; registration keeps the layout's texts and the
        // agreement link. 33 takes its title from the text_back_pwd resource and 44 uses a literal
        // "change password" title. Both set the prompt to "set new password" and the button to
        // "confirm".
        if (requestType == 33 || requestType == 44) {
            if(requestType == 33) {
                mTextViewTitle.setText(R.string.text_back_pwd);
            } else if(requestType == 44) {
                mTextViewTitle.setText("修改密码");
            }
            agreement.setVisibility(View.GONE);
            password_tip.setText("设置新密码");
            btnNext.setText("确定");
        }

        agreement_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement link opens ProtocolActivity on top of this screen without
                // finishing it.
                Intent intent = new Intent(RegistActivity.this.activity, ProtocolActivity.class);
                RegistActivity.this.startActivity(intent);
            }
        });

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RegistActivity.this.finish();
            }
        });

        // The three focus listeners share one pattern: the underline below the focused field turns
        // #2BB2C1 and returns to #dfdfdf when focus leaves.
        registPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phone_line.setBackgroundColor(Color.parseColor("#2BB2C1"));
                } else {
                    phone_line.setBackgroundColor(Color.parseColor("#dfdfdf"));
                }
            }
        });
        // Gives the phone field initial focus, which highlights its underline through the listener
        // above.
        registPhone.requestFocus();

        registCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verify_line.setBackgroundColor(Color.parseColor("#2BB2C1"));
                } else {
                    verify_line.setBackgroundColor(Color.parseColor("#dfdfdf"));
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_line.setBackgroundColor(Color.parseColor("#2BB2C1"));
                } else {
                    password_line.setBackgroundColor(Color.parseColor("#dfdfdf"));
                }
            }
        });

        clear_regist_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the phone field; the code and password are kept.
                registPhone.setText("");
            }
        });


        hide_or_show_passworld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text by swapping the transformation method,
                // and unchecked masks it again.
                if (isChecked) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are read as typed, without trimming.
                String phone = registPhone.getText().toString();
                String password = pwdEdit.getText().toString();
                String code = registCode.getText().toString();
                // Registration checks run in this order: phone and code non-empty, then password
                // non-empty, then at least 6 characters. The first failure shows a toast, and for
                // password problems it also moves focus to the password field. Example: a
                // 5-character password stops at the length check. regist is called only when every
                // check passes and AppUtils.networkFilter returns true.
                if (requestType == 22) {
                    // 注册
                    if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(code)) {
                        if (StringUtils.isEmpty(password)) {
                            toast(getString(R.string.please_input_pwd));
                            pwdEdit.requestFocus();
                        } else if (password.length() < 6) {
                            toast(getString(R.string.short_password));
                            pwdEdit.requestFocus();
                        } else {
                            if (AppUtils.networkFilter(RegistActivity.this)) {
                                regist(phone, password, code);
                            }
                        }
                    } else {
                        toast(getString(R.string.str_shurubuweikong));
                    }
                } else if (requestType == 33 || requestType == 44) {
                    // 找回或修改密码
                    if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(code) ) {
                        // The password flows check only phone and code here; the password rules
                        // run inside findPwd.
                        if (AppUtils.networkFilter(RegistActivity.this)) {
                            findPwd(phone, code);
                        }
                    } else {
                        toast(getString(R.string.str_shurubuweikong));
                    }
                }
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code is requested only for a non-empty phone that passes isPhoneNum; otherwise
                // a toast is shown and nothing is sent.
                String phoneNum = registPhone.getText().toString();
                if (!StringUtils.isEmpty(phoneNum)) {
                    if (!isPhoneNum(phoneNum)) {
                        toast(getString(R.string.str_shuruzhengquehaoma));
                    } else {
                        JSONObject input = new JSONObject();
                        try {
                            JSONObject params = new JSONObject();
                            params.putOpt("mobile", phoneNum);
                            // verifyType separates registration ("0") from both password flows
                            // ("3").
                            if (requestType == 22) {
                                params.putOpt("verifyType", "0");
                            } else {
                                params.putOpt("verifyType", "3");
                            }
                            // The body has the shape {"params": {"mobile": ..., "verifyType":
                            // ...}}; regist and findPwd use the same wrapping under params.
                            input.putOpt("params", params);
                            // showLoading is paired with hideLoading in both callbacks, so the
                            // loader is dismissed whether the request completes or fails.
                            showLoading();
                            com.lzy.okhttputils.OkHttpUtils.post("https://api.service.example/api/query/vcode")
                                    .tag(RegistActivity.this)
                                    .postJson(input.toString())
                                    .execute(new OkHttpJsonCallback() {

                                        @Override
                                        public void onJsonResponse(boolean isFromCache,
                                                                   JSONObject object, Request request,
                                                                   Response response) {
                                            hideLoading();
                                            // Only HTTP 200 with a parsed body is acted on. Status
                                            // "1" means the code was sent, and any other status
                                            // shows the server's message. Any other response only
                                            // dismisses the loader.
                                            if (response.code() == 200 && object != null) {
                                                if ("1".equals(object.optString("status"))) {
                                                    // 验证码已发送，开始计时
                                                    time = new TimeCount(60 * 1000, 1000);
                                                    time.start();
                                                    // Orange text marks the waiting state;
                                                    // TimeCount.onFinish sets it back to #666666.
                                                    btnGetCode.setTextColor(Color.parseColor("#FF9515"));
                                                    toast(getString(R.string.str_dengdaijieshouduanxin));
                                                } else {
                                                    toast(object.optString("message"));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                            hideLoading();
                                            toast("网络错误，稍后重试!");
                                        }

                                    });

                        } catch (JSONException e) {
                            // A JSON error while building the body is only logged; showLoading is
                            // not reached and no request is sent.
                            e.printStackTrace();
                        }
                    }
                } else {
                    toast(getString(R.string.str_shurushoujihaomatishi));
                }
            }
        });
    }

    /**
     * 找回密码并重置密码
     * @param phoneNum
     * @param verfyCode
     */
    public void findPwd(final String phoneNum, final String verfyCode) {
        // The new password is read from the field here rather than passed in. An empty value shows
        // a toast without moving focus, and fewer than 6 characters shows a toast and focuses the
        // field. Example: "abc12" is rejected and "abc123" is sent.
        String pwd = pwdEdit.getText().toString();
        if (pwd.equals("")) {
            toast("密码输入为空！", Toast.LENGTH_SHORT);
        } else if (pwd.length() < 6) {
            toast("密码长度不够，请输入6至20位密码", Toast.LENGTH_SHORT);
            pwdEdit.requestFocus();
        } else {
            try {
                JSONObject input = new JSONObject();
                JSONObject params = new JSONObject();
                // The phone number is sent as loginName, together with the new password and the
                // verification code.
                params.putOpt("password", pwd);
                params.putOpt("loginName", phoneNum);
                params.putOpt("verifyCode", verfyCode);
                input.putOpt("params", params);
                showLoading();
                com.lzy.okhttputils.OkHttpUtils.post("https://api.service.example/api/modify/password")
                        .tag(this)
                        .postJson(input.toString())
                        .execute(new OkHttpJsonCallback() {

                            @Override
                            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                hideLoading();
                                toast("网络错误，稍后重试!");
                            }

                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                hideLoading();
                                if (response.code() == 200 && object != null) {
                                    // Status "1" shows a success toast and finish() returns to the
                                    // previous screen. Any other status shows the server's message
                                    // and leaves the screen open.
                                    if ("1".equals(object.optString("status"))) {
                                        toast(getString(R.string.reset_pwd_success));
                                        finish();
                                    } else {
                                        toast(object.optString("message"));
                                    }
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts mobile, password and vCode under params to the registration endpoint. The caller has
     * already checked that all three are non-empty and that the password has at least 6
     * characters. On status "1" it reads data.contactId and starts WelcomeActivity with mobile,
     * password and contactId as extras. If data or contactId is absent, getJSONObject or getString
     * throws, the exception is logged and nothing opens.
     */
    private void regist(final String mobile, final String password, String vCode) {
        try {
            JSONObject input = new JSONObject();
            JSONObject params = new JSONObject();
            params.putOpt("mobile", mobile);
            params.putOpt("password", password);
            params.putOpt("vCode", vCode);
            input.putOpt("params", params);
            showLoading();
            com.lzy.okhttputils.OkHttpUtils.post("https://api.service.example/api/save/registerNew")
                    .tag(this)
                    .postJson(input.toString())
                    .execute(new OkHttpJsonCallback() {

                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            hideLoading();
                            toast("网络错误，稍后重试!");
                        }

                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            if (response.code() == 200 && object != null) {
                                if ("1".equals(object.optString("status"))) {
                                    try {
                                        String contactId = object.getJSONObject("data").getString("contactId");
                                        Intent intent = new Intent(RegistActivity.this.activity, WelcomeActivity.class);
                                        intent.putExtra("mobile", mobile);
                                        intent.putExtra("password", password);
                                        intent.putExtra("contactId", contactId);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    toast(object.optString("message"));
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是手机号码
     *
     * @param phone
     * @return
     */
    private boolean isPhoneNum(String phone) {
        // Accepts exactly 11 digits: a prefix of 13x, 14x, 15x except 154, 17x or 18x, followed by
        // 8 more digits. The class [^4,\D] excludes 4, the comma and every non-digit. Example:
        // "13812345678" matches, while "15412345678", "12345678901" and any 10-digit string do
        // not. The whole string must match, so surrounding spaces or a leading +86 fail.
        String expression = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$";

        CharSequence inputStr = phone;
        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(inputStr);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        /**
         * Passes the total duration and the tick interval through to CountDownTimer; the only
         * caller uses 60000 ms and 1000 ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the idle colour, label and enabled state of the button once the count ends.
            btnGetCode.setTextColor(Color.parseColor("#666666"));
            btnGetCode.setText(getString(R.string.text_get_verify_code));
            btnGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            // Disabling the button on every tick keeps it locked for the whole count. The label
            // shows whole seconds by integer division: with 42500 ms left it shows 42 followed by
            // the str_miao suffix.
            btnGetCode.setEnabled(false);
            btnGetCode.setText(millisUntilFinished / 1000 + getString(R.string.str_miao));
        }
    }

    /**
     * Countdown started after a successful code request. It is null before any code has been sent
     * and after onDestroy.
     */
    private TimeCount time;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from updating btnGetCode after the activity
        // is destroyed.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

}
