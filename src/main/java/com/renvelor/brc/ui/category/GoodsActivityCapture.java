/*
 * Scanner screen that reuses the capture handling of its parent class, adds a back button and
 * sends the decoded text to a web page screen. Each time it resumes it briefly opens the camera as
 * a probe; a RuntimeException from that probe is taken as missing camera permission and builds a
 * dialog offering to leave or to open the system settings. handleDecode receives each decoded
 * code, and onStop dismisses the permission dialog if it is still showing.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.renvelor.brc.ui.life.MipcaActivityCapture;
import com.renvelor.brc.ui.life.MyShopMallDetailWebView;
import com.renvelor.brc.widget.CommonDialog;
import com.vallevel.life.R;

/**
 * 初始化相机并处理二维码扫描结果
 */
public class GoodsActivityCapture extends MipcaActivityCapture {
    /**
     * Text of the last decoded code; handleDecode compares it against the empty string before
     * using it as a URL.
     */
    private String resultString;
    private String characterSet;
    /**
     * Built in onResume only when the camera probe fails; onStop dismisses it so it does not stay
     * up behind a stopped activity.
     */
    private CommonDialog permissionDialog;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_goods_capture);

        View return_btn = findViewById(R.id.return_btn);
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Camera 0 is opened and released at once only to test access; any RuntimeException
            // from open, orientation or release falls into the permission branch.
            Camera mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
            mCamera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The left button cancels and closes the scanner; the right one opens the system
            // settings but leaves this activity alive, so the next onResume probes the camera
            // again.
            permissionDialog = new CommonDialog.noIconBuilder(this).setMessage("您没有开启照相机权限！")
                    .setLeftButtonText("返回")
                    .setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.cancel();
                            finish();
                        }
                    }).setRightButtonText("去开启")
                    .setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.cancel();
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    }).create();
            // Touching outside cannot dismiss the dialog, so the user has to pick one of the two
            // buttons.
            permissionDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        resultString = result.getText();
        // An empty decode shows a toast; any other text, URL or not, is passed as the "url" extra
        // to the web view screen.
        if (resultString.equals("")) {
            Toast.makeText(GoodsActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent(GoodsActivityCapture.this, MyShopMallDetailWebView.class);
            resultIntent.putExtra("url", resultString);
            startActivity(resultIntent);
        }
        // Runs in both branches, so the scanner always closes after a single decode.
        finish();
    }
}
