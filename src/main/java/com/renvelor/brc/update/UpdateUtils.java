/*
 * Decides whether to offer an app update and starts its download. checkVersion asks ApiClient for
 * version data and, when the version is newer, calls showForceAlert in forced or optional mode.
 * The optional path downloads in the background through DownloadingService, the forced path opens
 * DownloadDialogActivity, and both send non-wifi connections through the showIsDownload
 * confirmation first. The constants supply the intent key, action codes and notification id that
 * DownloadingService reads, and the remaining helpers open the installer, locate the download
 * directory and format byte counts.
 */
package com.renvelor.brc.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.brc.AppManager;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.CommonDialog;
import com.vallevel.life.R;

import java.io.File;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdateUtils {
    /**
     * The extra key for the download command, whose value DownloadingService compares with
     * START_DOWN and CANCEL_DOWN.
     */
    public static final String DATA_ACTION = "action";
    public static final String DATA_UPDATE = "update";


    public static final int DOWN_ACTION=11;
    /**
     * The id of the single download notification that DownloadingService posts, updates and
     * cancels.
     */
    public static final int NOTIFICATION_ACTION=10;
    public static final int START_DOWN = 0;
    public static final int PAUSE_DOWN = 1;
    public static final int CANCEL_DOWN =2;
    public static final int UPDATE_TIE = 0;
    public static final int UPDATE_INSTALL = 1;

    public static final String SAVE_PATH = "save_path";

    public static void checkVersion(final Activity context) {

        ApiClient.getInstance().checkVersion(context,new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject t, Request request, Response response) {
                // Only status 1 is handled; any other response, and any error, leaves the app as
                // it is.
                if (t != null && 1 == t.optInt("status")) {
                    JSONObject jsonObject = t.optJSONObject("data");
                    String isForce = jsonObject.optString("isForce");
                    String minVersion = jsonObject.optString("minVersion");
                    String updateDesc = jsonObject.optString("updateDesc");
                    String appVersion = jsonObject.optString("appVersion");
                    String downloadUrl = jsonObject.optString("url");
                    // A missing minVersion, appVersion or url skips the update silently.
                    if(StringUtils.isEmpty(minVersion)||StringUtils.isEmpty(appVersion)||StringUtils.isEmpty(downloadUrl))
                        return;
                    String curVersion = InitUtil.getVersionCode(context);
                    // Versions are compared as floats, so a non-numeric string makes Float.valueOf
                    // throw NumberFormatException.
                    float fCurVersion = Float.valueOf(curVersion);
                    float fMinVersion = Float.valueOf(minVersion);
                    float fAppVersion = Float.valueOf(appVersion);
                    // With current version 5, min 6 and app 7 is forced. Min 4 and app 7 is forced
                    // with isForce "1", optional with "2" and ignored with any other value. An app
                    // version of 5 or lower never prompts.
                    if(fAppVersion>fCurVersion&&fMinVersion>fCurVersion){
                        // Adding "" prints the float, so app version 7 is shown as V7.0.
                        showForceAlert(context, downloadUrl,updateDesc,true,fAppVersion+"");
                    }else if(fAppVersion>fCurVersion&&fMinVersion<=fCurVersion&&"1".equals(isForce)){
                        showForceAlert(context, downloadUrl,updateDesc,true,fAppVersion+"");
                    }else if(fAppVersion>fCurVersion&&fMinVersion<=fCurVersion&&"2".equals(isForce)){
                        showForceAlert(context, downloadUrl,updateDesc,false,fAppVersion+"");
                    }
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {

            }
        });
    }
    public static void showForceAlert(final Activity context, final String url,String message,final boolean isForce,String fAppVersion) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Size and content are applied to the window after show(), and the height comes from
        // AppUtils.getHeight.
        dialog.show();
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.height= AppUtils.getHeight(context);
        dialog.getWindow().setAttributes(params);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.update_layout);
        ImageView close = (ImageView) window.findViewById(R.id.close);
        Button update = (Button) window.findViewById(R.id.update);
        TextView version = (TextView) window.findViewById(R.id.version);
        version.setText("V"+fAppVersion);
        TextView tips = (TextView) window.findViewById(R.id.tips);
        tips.setText(message);
        // For an optional update, close only dismisses, and the download runs in
        // DownloadingService with only the notification to watch.
        if(!isForce){
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // On wifi the download starts at once; on any other connection showIsDownload
                    // asks first.
                    if(AppUtils.isConnectedByWifi(context)){
                        Intent intent = new Intent(context, DownloadingService.class);
                        intent.putExtra(DATA_ACTION,START_DOWN);
                        intent.putExtra("url",url);
                        context.startService(intent);
                    }else{
                        showIsDownload(context,isForce,url);
                    }
                }
            });
        }else{
            // For a forced update, back cannot dismiss, close exits the app, and the download
            // moves to DownloadDialogActivity.
            dialog.setCancelable(false);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppManager.getAppManager().AppExit(context.getApplicationContext());
                }
            });
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(AppUtils.isConnectedByWifi(context)){
                        Intent intenta = new Intent(context, DownloadDialogActivity.class);
                        intenta.putExtra("url", url);
                        context.startActivity(intenta);
                    }else {
                        showIsDownload(context,isForce,url);
                    }
                }
            });
        }
    }
    /**
     * Asks before downloading over a non-wifi connection. The left button exits the app only when
     * the update is forced, and the right button continues the same way showForceAlert does on
     * wifi.
     */
    public static void showIsDownload(final Context context, final boolean isForce, final String url) {
        new CommonDialog.noIconBuilder(context)
                .setMode(1)
                .setLeftButtonText("退出")
                .setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        if (isForce) {
                            AppManager.getAppManager().AppExit(context.getApplicationContext());
                        }
                    }
                }).setRightButtonText("继续").setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    dialog.dismiss();
                    if (isForce) {
                        Intent intenta = new Intent(context, DownloadDialogActivity.class);
                        intenta.putExtra("url", url);
                        context.startActivity(intenta);
                    } else {
                        Intent intent = new Intent(context, DownloadingService.class);
                        intent.putExtra(DATA_ACTION, START_DOWN);
                        intent.putExtra("url", url);
                        context.startService(intent);
                    }
                }
            })
                .setMessage
                        ("您正在使用流量下载，是否继续？")
                .create().setCancelable(false);

    }
    public static void installApk(Context context,File file) {
        Intent intent = new Intent();
        // NEW_TASK is needed because DownloadingService calls this with a service context, which
        // cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    /**
     * Prefers the external cache and falls back to the internal cache when that is null; returns
     * the update subdirectory path without creating it.
     */
    public static File getCacheDir(Context context) {
        File cacheDirectory = context.getExternalCacheDir();
        if (cacheDirectory == null)
            cacheDirectory = context.getCacheDir();
        File file = new File(cacheDirectory, "update");
        return file;
    }

    public static String HumanReadableFilesize(double size) {

        String[] units = {
                "B",
                "KB",
                "MB",
                "GB",
                "TB",
                "PB"
        };

        double mod = 1024.0;
        int i = 0;
        // Divides by 1024 for each unit step, so 5242880 becomes 5120 (KB) and then 5 (MB), giving
        // 5.00MB. Values under 1024 stay in bytes, so 512 gives 512.00B.
        while (size >= mod) {
            size /= mod;
            // Keeps i at the last index so units[i] cannot run past the array.
            if(i>=units.length-1){
                break;
            }
            i++;
        }

        String str = "";
        try {
            // Going through the string form and rounding half-up to 2 places gives two fixed
            // decimals. NaN or infinite sizes make the constructor throw, and the method then
            // returns an empty string.
            BigDecimal bd = new BigDecimal("" + size);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            str = bd + units[i];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
