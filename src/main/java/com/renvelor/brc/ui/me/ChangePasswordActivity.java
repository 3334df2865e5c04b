/*
 * Lets a signed-in user change their password. The user types the current and new password; focus
 * colours an underline under each field, and a checkbox shows or hides both fields together. On
 * submit, the inputs are checked locally, then a JSON request carrying both passwords and the
 * stored token is posted. The activity closes when the server reports success, or shows the
 * server's message when it does not.
 */
package com.renvelor.brc.ui.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    private View returnBtn;
    private EditText now_pwdEdit, new_pwdEdit;
    private Button btnNext;
    private CheckBox hide_or_show_passworld;
    private View now_password_line, new_password_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_activity);
        initViews();
    }

    private void initViews() {
        returnBtn = findViewById(R.id.return_btn);
        now_pwdEdit = (EditText) findViewById(R.id.now_pwdEdit);
        now_password_line = findViewById(R.id.now_password_line);
        new_pwdEdit = (EditText) findViewById(R.id.new_pwdEdit);
        new_password_line = findViewById(R.id.new_password_line);
        hide_or_show_passworld = (CheckBox) findViewById(R.id.hide_or_show_passworld);
        btnNext = (Button) findViewById(R.id.btn_next);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // A focused field's underline turns to the accent colour and returns to grey when focus
        // leaves, so only the active field is highlighted.
        now_pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    now_password_line.setBackgroundColor(Color.parseColor("#2BB2C1"));
                } else {
                    now_password_line.setBackgroundColor(Color.parseColor("#dfdfdf"));
                }
            }
        });
        new_pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new_password_line.setBackgroundColor(Color.parseColor("#2BB2C1"));
                } else {
                    new_password_line.setBackgroundColor(Color.parseColor("#dfdfdf"));
                }
            }
        });

        // A single checkbox drives both fields, so they are always masked or unmasked together.
        // HideReturnsTransformationMethod shows plain text, and PasswordTransformationMethod masks
        // it.
        hide_or_show_passworld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    now_pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    new_pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    now_pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    new_pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nowPwd = now_pwdEdit.getText().toString();
                String newPwd = new_pwdEdit.getText().toString();
                // Empty fields are rejected first, so the length check below only ever sees a
                // non-empty new password.
                if (StringUtils.isEmpty(nowPwd) || StringUtils.isEmpty(newPwd)) {
                    toast(getString(R.string.str_shurubuweikong));
                    return;
                }
                // Only the lower bound is enforced here. For example, "abc12" has length 5, which
                // shows the toast and moves focus to the new-password field. The current password
                // has no length check.
                if (newPwd.length() < 6) {
                    toast("密码长度不够，请输入6至20位密码", 0);
                    new_pwdEdit.requestFocus();
                    return;
                }

                // networkFilter decides whether to send. When it returns false, no request is made
                // and no loading indicator is shown.
                if (AppUtils.networkFilter(ChangePasswordActivity.this)){
                    changePw(nowPwd, newPwd);
                }
            }

        });
    }

    /**
     * Sends the new password as "p", the old one as "op", and the token saved in SpUtil under
     * "token" as "T".
     */
    private void changePw(String OldPw, String newPw) {
        JSONObject input=new JSONObject();
        try {
            input.putOpt("p",newPw);
            input.putOpt("op",OldPw);
            input.putOpt("T",new SpUtil(this).getStringValue("token"));
            // showLoading comes after the putOpt calls, so a JSONException from them goes to the
            // catch without ever showing the indicator. Both callbacks hide it again.
            showLoading();
            // The request is tagged with this activity, which lets OkHttpUtils find it by tag.
            OkHttpUtils.post("http://pm.example:8098/xt/app/modifyPassword.app").tag(this).postJson(input.toString())
                    .execute(new OkHttpJsonCallback() {

                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            // A non-200 code or a null body ends with only the indicator hidden
                            // and no message.
                            if (response.code() == 200 && object != null) {
                                // "r" equal to 0 means success. Any other value shows the
                                // server-supplied "m" text and keeps the screen open so the user
                                // can retry.
                                if (object.optInt("r")==0){
                                    toast(getString(R.string.change_pwd_success));
                                    finish();
                                }else {
                                    toast(object.optString("m"));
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
            e.printStackTrace();
        }

    }


}
