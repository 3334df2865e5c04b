/*
 * Shows the app's about screen, with the installed version and entries that open the member
 * handbook and help pages in MyWebActivity. Tapping the check-version row asks ApiClient for the
 * latest release and compares three version numbers in the JSON reply against the installed one.
 * Depending on the result, it either opens an update dialog through UpdateUtils or shows a toast
 * saying the app is current. A failed request shows a toast asking the user to check the network.
 */
package com.renvelor.brc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.update.UpdateUtils;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private View returnBtn;
    private LinearLayout layout_member, layout_help,check_version;
    private TextView versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about_activity);
        initViews();
    }

    private void initViews() {
        layout_member = (LinearLayout) findViewById(R.id.member);
        layout_help = (LinearLayout) findViewById(R.id.help);
        check_version= (LinearLayout) findViewById(R.id.check_version);
        versionCode= (TextView) findViewById(R.id.info);
        // The label is the app_version string followed directly by the installed version from
        // InitUtil, with no separator added here.
        String version=getString(R.string.app_version)+InitUtil.getVersionCode(activity);
        versionCode.setText(version);
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both web rows start MyWebActivity with the same two extras, "url" and "title"; the help
        // row below differs only in their values.
        layout_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this, MyWebActivity.class);
                intent.putExtra("url","http://mall.example/Mobile/UserInfo/Handbook");
                intent.putExtra("title","会员手册");
                startActivity(intent);
            }
        });
        layout_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this, MyWebActivity.class);
                intent.putExtra("url","http://mall.example/Mobile/HelpCenter/Detail");
                intent.putExtra("title","帮助");
                startActivity(intent);
            }
        });
        check_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is handled in a callback on the activity, so repeated taps each send
                // their own request and may each open a dialog.
                ApiClient.getInstance().checkVersion(activity, new OkHttpJsonCallback() {
                    @Override
                    public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                        // Only status 1 is acted on. Any other status, or a missing status, which
                        // optInt reads as 0, ends the callback without a toast.
                        if (1==object.optInt("status")){
                            JSONObject data=object.optJSONObject("data");
                            String isForce=data.optString("isForce");
                            String minVersion=data.optString("minVersion");
                            String updateDesc=data.optString("updateDesc");
                            String appVersion=data.optString("appVersion");
                            String downloadUrl=data.optString("url");
                           //限制条件
                            if (StringUtils.isEmpty(minVersion)||StringUtils.isEmpty(appVersion)||StringUtils.isEmpty(downloadUrl)){
                                toast("当前为最新版本哦！");
                            }else {
                                String curVersion=InitUtil.getVersionCode(activity);
                                // All three versions are compared as floats, so each must be a
                                // plain decimal string; Float.valueOf throws NumberFormatException
                                // for anything else. For example, "2.1" becomes 2.1f.
                                float fCurVersion=Float.valueOf(curVersion);
                                float fMinVersion=Float.valueOf(minVersion);
                                float fAppVersion=Float.valueOf(appVersion);

                                // A newer release whose minimum is also above the installed
                                // version opens the dialog with true. For example, installed 1.0,
                                // latest 1.2 and minimum 1.1 take this branch.
                                if (fAppVersion>fCurVersion&&fMinVersion>fCurVersion){
                                    // The version argument is the float printed back as text, so
                                    // "1.2" is shown as "1.2", while "1.20" would also be shown as
                                    // "1.2".
                                    UpdateUtils.showForceAlert(activity,downloadUrl,updateDesc,true,""+fAppVersion);
                                }else if (fAppVersion>fCurVersion&&fMinVersion<=fCurVersion&&"1".equals(isForce)){
                                    UpdateUtils.showForceAlert(activity,downloadUrl,updateDesc,true,""+fAppVersion);
                                }else if (fAppVersion>fCurVersion&&fMinVersion<=fCurVersion&&"2".equals(isForce)){
                                    UpdateUtils.showForceAlert(activity,downloadUrl,updateDesc,false,""+fAppVersion);
                                }else {
                                    toast("当前为最新版本哦！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                        toast("检查更新失败，请检查网络后重试");
                    }
                });
            }
        });
    }
}
