/*
 * Settings screen that toggles sensor door opening, shows and clears the cache size, and offers
 * change-password and logout only when a token is stored. The toggle is stored as 1 or 0 in the
 * "IsSensorOpenDoor" preferences and binds or unbinds a service on AppContext. Cache clearing and
 * logout run on background threads and report to the main-thread handler with code 1 or 2. Logout
 * also loads the mall logout page in a hidden WebView, blanks the stored user fields and common
 * HTTP headers, and clears cache and cookies.
 */
package com.renvelor.brc.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.AppManager;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.RegistActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.FileOperator;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.CommonDialog;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingActivity extends BaseActivity {

    /**
     * Sent as the requestType extra when the change-password row opens RegistActivity.
     */
    public static final int CHANGE_PWD = 44;
    /**
     * Mirrors the toggle as 1 for on and 0 for off before it is written to preferences.
     */
    private int isOpenDoorCheckedFlag;
    private SharedPreferences.Editor openDoorEditor;
    private TextView OpenDoorText;
    private TextView cache_size;
    private LinearLayout layoutClearCache;
    private LinearLayout layoutQuitApp;//退出当前帐号
    private View back;

    private ToggleButton isOpenDoorOnBtn;
    /**
     * Never shown; it only loads the mall logout address, and its client keeps every redirect
     * inside this view.
     */
    private WebView wv_login_out;// 隐藏 用作退出登录
    private String loginOut = "http://mall.sampleco.example/Mobile/Client/LoginOut";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initViews();
        SharedPreferences sp = this.getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE);
        // Defaults to 0, so a setting never saved shows as off.
        int isSensorOpenDoor = sp.getInt("IsSensorOpenDoor", 0);
        // initViews has already attached the listener, so if this changes the toggle's state the
        // listener fires, binding or unbinding the service and rewriting the preference.
        isOpenDoorOnBtn.setChecked(isSensorOpenDoor == 1);
        if (isSensorOpenDoor == 1) {
            OpenDoorText.setText(getString(R.string.text_senor_open_door_state_open));
        } else {
            OpenDoorText.setText(getString(R.string.text_senor_open_door_state_close));
        }
        getFileSize();
    }

    private void initViews() {
        wv_login_out = (WebView) findViewById(R.id.wv_login_out);
        wv_login_out.getSettings().setJavaScriptEnabled(true);
        wv_login_out.getSettings().setUseWideViewPort(true);
        wv_login_out.getSettings().setLoadWithOverviewMode(true);
        wv_login_out.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_login_out.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        back = findViewById(R.id.return_btn);
        layoutQuitApp = (LinearLayout) findViewById(R.id.layout_quit_app);
        isOpenDoorOnBtn = (ToggleButton) findViewById(R.id.OpenDoorOnBtn);
        OpenDoorText = (TextView) findViewById(R.id.OpenDoorText);
        layoutClearCache = (LinearLayout) findViewById(R.id.layout_clear_cache);
        cache_size = (TextView) findViewById(R.id.cache_size);
        layoutClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog.noIconBuilder(SettingActivity.this).setMessage(getString(R.string.str_shifouqingchuhuancun))


                        .setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {

                        // Clearing files runs off the main thread; message 1 brings the toast and
                        // the new size back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.clearLocalCache(SettingActivity.this);
                                Message m = Message.obtain();
                                m.what = 1;
                                handler.sendMessage(m);
                            }
                        }).start();
                        dialog.dismiss();
                    }
                }).create();

            }
        });


        /**
         * 修改密码
         */
        LinearLayout change_pwd = (LinearLayout) findViewById(R.id.layout_change_pwd);
        // An empty token hides both change password and logout, since neither applies without a
        // login.
        String token = new SpUtil(activity).getStringValue("token");


        if (StringUtils.isEmpty(token)) {
            change_pwd.setVisibility(View.GONE);

            layoutQuitApp.setVisibility(View.GONE);
        } else {
            change_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SettingActivity.this, RegistActivity.class);
                    intent.putExtra("requestType", CHANGE_PWD);
                    startActivity(intent);
                }
            });

        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each change updates the label, binds or unbinds the service, then saves the flag.
        isOpenDoorOnBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean b) {
                if (b) {
                    isOpenDoorCheckedFlag = 1;
                    OpenDoorText.setText(getString(R.string.text_senor_open_door_state_open));
                    // 开启体感开门
                    AppContext.getInstance().bindService();
                } else {
                    isOpenDoorCheckedFlag = 0;
                    OpenDoorText.setText(getString(R.string.text_senor_open_door_state_close));
                    AppContext.getInstance().unBind();
                }
                SharedPreferences sharedPreferencesIsSensorOpenDoor = getSharedPreferences("IsSensorOpenDoor", SettingActivity.this.MODE_PRIVATE);
                openDoorEditor = sharedPreferencesIsSensorOpenDoor.edit();
                openDoorEditor.putInt("IsSensorOpenDoor", isOpenDoorCheckedFlag);
                // commit writes synchronously, so the value is stored before the listener returns.
                openDoorEditor.commit();
            }
        });
        layoutQuitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new CommonDialog.noIconBuilder(SettingActivity.this).setMessage("是否退出登录？")
                        .setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {
                        // 退出商城帐号登录
                        wv_login_out.loadUrl(loginOut);


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SpUtil spUtil = new SpUtil(activity);
                                spUtil.setValue("token", "");
                                spUtil.setValue("userType", "");
                                spUtil.setValue("loginPhone", "");
                                spUtil.setValue("contactId", "");
                                spUtil.setValue("nichen", "");
                                spUtil.setValue("projectName", "");
                                spUtil.setValue("projectId", "");
                                spUtil.setValue("sHeadImg", "");
                                // tenancyId is reset to the app type rather than emptied, unlike
                                // the other fields.
                                spUtil.setValue("tenancyId", AppConfig.APP_TYPE);
                                spUtil.setValue("comPic", "");
                                spUtil.setValue("isQy", "");

                                // Empty token and userId replace the common headers, so later
                                // OkHttpUtils requests no longer carry the old login.
                                HttpHeaders mHeader = new HttpHeaders();
                                mHeader.put("token", "");
                                mHeader.put("userId", "");
                                OkHttpUtils.getInstance().addCommonHeaders(mHeader);

                                //清空数据
                                AppUtils.clearLocalCache(SettingActivity.this);

                                // 清除cookie
                                CookieSyncManager.createInstance(SettingActivity.this);
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.removeAllCookie();

                                // Code 2 makes the handler open login and run AppLogout on the
                                // main thread.
                                Message m = Message.obtain();
                                m.what = 2;
                                handler.sendMessage(m);
                            }
                        }).start();
                    }
                }).create();
            }
        });
    }

    /**
     * Sums the sizes of two folders on external storage and shows the total labelled as MB.
     */
    private void getFileSize() {
        double size = 0.0;

        size = FileOperator.getSize(new File(Environment.getExternalStorageDirectory(), "BrcAQuery"));
        size += FileOperator.getSize(new File(Environment.getExternalStorageDirectory() + File.separator + "brc/Cache"));


        // English symbols keep "." as the decimal separator so parseDouble can read the text back;
        // e.g. 3.14159 formats to "3.14" and shows "3.14MB", while 2.0 formats to "2" and shows
        // "2.0MB".
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        double get_double = Double.parseDouble(df.format(size));
        cache_size.setText(get_double + "MB");
    }

    /**
     * Created while the activity is built on the main thread, so it uses the main looper and
     * worker messages are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 follows cache clearing: toast, then recompute the size shown.
            if (msg.what == 1) {
                toast(getString(R.string.str_qingchuwancheng));
                getFileSize();
            } else if (msg.what == 2) {
                // Opens login before AppLogout runs with the application context.
                skip(LoginActivity.class);

                AppManager.getAppManager().AppLogout(getApplicationContext());
            }
        }
    };
}
