/*
 * Shows a full-screen download screen for a required update. On creation it starts
 * DownloadingService with the URL from its launching intent, records in shared preferences that a
 * forced download is under way, and listens for the service's local broadcasts. Broadcast type 0
 * drives the percentage, bar and size text, type 1 switches to a retry state, and type 2 resets to
 * the in-progress state. The single button either retries or installs, depending on the success
 * flag that reaching 100 percent sets. The back key is consumed and only offers leaving the whole
 * app.
 */
package com.renvelor.brc.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvelor.brc.AppManager;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.widget.CommonDialog;
import com.vallevel.life.R;

import java.io.File;

public class DownloadDialogActivity extends BaseActivity {

    private BroadcastReceiver mItemViewListClickReceiver;
    private TextView hit;
    private TextView precent;
    private TextView appSize;
    private ProgressBar my_progress;
    private Button button;
    private String url;
    /**
     * True once a progress broadcast of 100 or more arrives, which makes the button install
     * instead of retry; a failure broadcast sets it back to false.
     */
    private boolean success;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);

        hit = (TextView) findViewById(R.id.hit);
        precent = (TextView) findViewById(R.id.precent);
        appSize = (TextView) findViewById(R.id.appSize);
        my_progress = (ProgressBar) findViewById(R.id.my_progress);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(success){
                    // Rebuilds the path the service wrote to, which is the URL text after the last
                    // slash inside UpdateUtils.getCacheDir, so "a/b/app.apk" gives app.apk in the
                    // update cache directory.
                    File fil = new File(UpdateUtils.getCacheDir(activity), url.substring(url.lastIndexOf("/") + 1, url.length()));
                    UpdateUtils.installApk(activity, fil);
                }else if(AppUtils.networkFilter(activity)){
                    button.setVisibility(View.GONE);
                    hit.setText("正在下载请稍后...");
                    hit.setTextColor(Color.parseColor("#666666"));
                    precent.setVisibility(View.VISIBLE);
                    precent.setText("0%");
                    my_progress.setProgress(0);
                    appSize.setText("0M/0M");
                    Intent intent = new Intent(DownloadDialogActivity.this, DownloadingService.class);
                    // Key "action" with value 0 matches UpdateUtils.DATA_ACTION and START_DOWN;
                    // the service ignores it while its own download flag is still set.
                    intent.putExtra("action", 0);
                    intent.putExtra("url", url);
                    startService(intent);
                }
            }
        });
        initData();
    }

    private void initData() {
        url = getIntent().getStringExtra("url");
        Intent intent = new Intent(this, DownloadingService.class);
        intent.putExtra("action", 0);
        intent.putExtra("url", url);
        startService(intent);
        // Same preference file and keys that DownloadingService.onDestroy resets to false and an
        // empty string, so they read true only while the service started for this download lives.
        SharedPreferences sp = this.getSharedPreferences(DownloadingService.class.getName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("isDownloadForce", true)
                .putString("donwloadurl", url).commit();
        // Registration still finishes inside onCreate, before the main thread can run the
        // service's onStartCommand, so no broadcast from this download is missed.
        broadcast();
    }

    /**
     * Handles type 0 broadcasts. On completion the service sends progress 100 with both sizes 0,
     * so the size text then reads 0.00B/0.00B.
     */
    private void updateProgress(int progress, float currentSize, float totalSize) {
        if (precent != null) {
            precent.setText(progress + "%");
            my_progress.setProgress(progress);
            appSize.setText(UpdateUtils.HumanReadableFilesize(currentSize) + "/" + UpdateUtils.HumanReadableFilesize(totalSize));
        }
        if(progress>=100){
            button.setVisibility(View.VISIBLE);
            hit.setText("下载完成");
            success = true;
            button.setText("安装应用");
        }
    }



    private void broadcast() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.shenghuojia.update.downloadBroadcast");

        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type defaults to 0, so a broadcast without it is treated as progress.
                int type = intent.getIntExtra("type",0);
                switch (type){
                    case 0:
                        updateProgress((int) intent.getIntExtra("progress", 0), intent.getLongExtra("currentSize", 0), intent.getLongExtra("totalSize", 0));
                        break;
                    // Failure or cancellation shows the retry button and hides the percentage.
                    case 1:
                        button.setVisibility(View.VISIBLE);
                        success = false;
                        button.setText("重新下载");
                        precent.setVisibility(View.GONE);
                        hit.setText("下载失败，请重试");
                        hit.setTextColor(Color.parseColor("#ff9515"));
                        break;
                    case 2:
                        button.setVisibility(View.GONE);
                        hit.setText("正在下载请稍后...");
                        hit.setTextColor(Color.parseColor("#666666"));
                        precent.setVisibility(View.VISIBLE);
                        precent.setText("0%");
                        my_progress.setProgress(0);
                        appSize.setText("0M/0M");
                        break;
                }
            }
        };
        // A local registration only receives broadcasts sent through LocalBroadcastManager in this
        // process, which is how the service sends them.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mItemViewListClickReceiver!=null){
            broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        }
    }

    /**
     * Back is always reported as handled, so it never closes the screen by itself. The right
     * button exits the app through AppManager and finishes this screen, while the left button only
     * dismisses the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dispatched = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new CommonDialog.noIconBuilder(this).setMessage(getString(R.string.app_menu_surelogout))
                    .setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    }).setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            AppManager.getAppManager().AppExit(activity);
                            finish();
                        }
                    }).create();
        } else {
            dispatched = super.onKeyDown(keyCode, event);
        }
        return dispatched;
    }
}
