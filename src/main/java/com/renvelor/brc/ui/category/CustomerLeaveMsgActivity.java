/*
 * Shows one customer representative's details and lets the user leave that representative a
 * message. onCreate takes the CustomerRep passed under key "0" and hands it to initViews, which
 * fills the text views and wires every click handler to that same rep. Submitting posts the text
 * through ApiClient and, on success, starts a TimeCount that blocks the submit button for ten
 * seconds. The phone, QQ and email views open the dialer or SMS app, the clipboard and a mail
 * chooser. The records button passes the rep id and the stored contact id to skip() with
 * CustomerMessageListActivity.
 */
package com.renvelor.brc.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.CustomerRep;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * @title 给客户代表留言
 */
public class CustomerLeaveMsgActivity extends BaseActivity {
    /**
     * 返回按钮
     */
    @ViewInject(R.id.return_btn)
    private View back;

    /**
     * 标题显示
     */
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    /**
     * 给客户代表留言
     */
    @ViewInject(R.id.et_content)
    private EditText etContent;

    /**
     * 客户代表姓名
     */
    @ViewInject(R.id.name)
    private TextView name;

    /**
     * 简介
     */
    @ViewInject(R.id.intro)
    private TextView intro;

    /**
     * 手机号
     */
    @ViewInject(R.id.mobileNo)
    private Button mobileNo;

    /**
     * qq
     */
    @ViewInject(R.id.qq)
    private TextView qq;

    /**
     * 邮箱
     */
    @ViewInject(R.id.email)
    private TextView email;

    /**
     * 提交留言
     */
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    /**
     * 查看历史留言信息
     */
    @ViewInject(R.id.btn_records)
    private Button btnRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_leave_message);
        // The @ViewInject fields are looked up in the layout set on the line above, so inject must
        // come after setContentView or the fields stay null.
        ViewUtils.inject(this);
        // initViews reads rep without a null check, so the caller must always pass a CustomerRep
        // under key "0".
        CustomerRep rep = (CustomerRep) getVo("0");
        initViews(rep);
    }

    private void initViews(final CustomerRep rep) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv.setText(getString(R.string.str_geikehudaibiaoliuyan));
        name.setText(rep.getName());
        intro.setText(rep.getIntro());
        mobileNo.setText(rep.getMobileNo());
        qq.setText(rep.getQq());
        email.setText(rep.getEmail());

        // 提交留言
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etContent.getText().toString();
                // Only a message that StringUtils counts as empty is rejected here; in that case a
                // prompt is shown and no request is sent.
                if (StringUtils.isEmpty(content)) {
                    toast(getString(R.string.str_shuruliuyan));
                } else {
                    // The loading indicator shown here is hidden at the end of the callback
                    // whatever the outcome.
                    showLoading();
                    ApiClient.getInstance().submitLeaveMessage(activity, rep.getId(),
                            content, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            // Only an HTTP 200 reply is inspected; any other status gives no
                            // message and just hides the loading indicator.
                            if (200 == status.getCode()) {
                                String r = object.optString("r");
                                // An "r" value of "0" means success. Any other value shows the
                                // server text from "m" and leaves the typed message in place so it
                                // can be resent.
                                if ("0".equals(r)) {
                                    toast(getString(R.string.str_liuyanchenggong));
                                    etContent.setText("");
                                    // 10 * 1000 = 10000 ms in total with a tick every 1000 ms, so
                                    // the button counts down in whole seconds before it accepts
                                    // another submit.
                                    TimeCount timeCount = new TimeCount(10 * 1000, 1000);
                                    timeCount.start();
                                } else {
                                    toast(object.optString("m"));
                                }
                            }
                            hideLoading();
                        }
                    });
                }
            }
        });

        // 给手机号添加事件
        mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order matters: position 0 is the call entry and position 1 the SMS entry,
                // matching the which cases below.
                new AlertDialog.Builder(CustomerLeaveMsgActivity.this).
                        setItems(new String[]{getString(R.string.str_bodadianhuagei) + rep.getName(),
                                        getString(R.string.str_fasongduanxingei) + rep.getName()},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                Uri uri_tel = Uri.parse("tel:" + rep.getMobileNo());
                                                // ACTION_DIAL only fills the number into the dialer;
                                                // the user still places the call.
                                                Intent intent_tel = new Intent(Intent.ACTION_DIAL, uri_tel);
                                                startActivity(intent_tel);
                                                break;
                                            case 1:
                                                Uri uri_sms = Uri.parse("smsto:" + rep.getMobileNo());
                                                Intent intent_sms = new Intent(Intent.ACTION_SENDTO, uri_sms);
                                                // An empty sms_body opens the compose screen
                                                // addressed to the rep's number with no preset text.
                                                intent_sms.putExtra("sms_body", "");
                                                startActivity(intent_sms);
                                                break;
                                            default:
                                                break;

                                        }
                                    }
                                }).show();
            }
        });

        // 查看历史留言记录
        btnRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read through SpUtil under "contactId". If it or the rep id is
                // empty, the tap does nothing and shows no message.
                String userId = new SpUtil(activity).getStringValue("contactId");
                String repId = rep.getId();
                if (!StringUtils.isEmpty(repId) && !StringUtils.isEmpty(userId)) {
                    // CustomerMessageListActivity reads getVo("0") as the rep id and getVo("1") as
                    // the user id, so this argument order must stay the same.
                    skip(CustomerMessageListActivity.class, repId, userId);
                }
            }
        });

        // qq点击按钮实现，弹出询问框是否复制qq
        qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CustomerLeaveMsgActivity.this).setTitle(R.string.dialog_title_copy)
                        .setMessage(R.string.dialog_message_copy)
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the text-only android.text.ClipboardManager, so setText
                                // places the QQ string on the clipboard; Cancel just closes the
                                // dialog.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(rep.getQq());
                            }
                        }).create().show();
            }
        });

        // 邮箱点击发送邮件
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("mailto:" + rep.getEmail()));
                // 使用chooser在有多个邮件客户端的情况下，使用户能够选择使用哪个客户端
                Intent chooser = Intent.createChooser(email, getText(R.string.send_email_cutom));
                // The flag is added to the chooser intent itself, because the chooser is the
                // intent actually started.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }
        });
    }

    /**
     * 提交留言后的倒计时
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Undoes what onTick does: the button becomes clickable again and the normal submit
            // label comes back.
            btnSubmit.setClickable(true);
            btnSubmit.setText(getString(R.string.str_tijiaoliuyan));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clicks stay disabled on every tick. The label shows whole seconds by integer
            // division, so 6800 ms left gives 6 followed by the countdown suffix string.
            btnSubmit.setClickable(false);
            btnSubmit.setText(millisUntilFinished / 1000 + getString(R.string.str_miaohoutijiaoliuyan));
        }
    }
}
