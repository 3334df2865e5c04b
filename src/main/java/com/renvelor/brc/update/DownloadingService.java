/*
 * Downloads an update package into the update cache directory through OkHttpUtils and reports on
 * it in two ways: a notification with a progress bar and a cancel button, and local broadcasts
 * whose type is 0 for progress, 1 for failure or cancellation and 2 for a new start.
 * DownloadCallback runs the request and passes its events to handler as State_ messages. The
 * handler updates the notification and the broadcasts, and on State_FINISH it opens the installer
 * and stops the service. isDownload blocks a second start while a request runs, and isCancel tells
 * the end-of-request step whether the user stopped it.
 */
package com.renvelor.brc.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadingService extends Service {
    private RemoteViews contentView;
    private Notification notification;
    private Context mContext;
    private NotificationManager notificationManager;
    private File destFileDir;
    private String destFileName;
    private String url;
    /**
     * Set by a CANCEL_DOWN command, cleared by createNotification at the start of each request,
     * and read in onAfter.
     */
    private boolean isCancel;
    /**
     * True from a start until failure, cancel or destruction; while it is set, further START_DOWN
     * intents are ignored.
     */
    private boolean isDownload;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        destFileDir = UpdateUtils.getCacheDir(mContext);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing action extra defaults to 0, which is START_DOWN.
            int action = intent.getIntExtra(UpdateUtils.DATA_ACTION,0);
            if(action==UpdateUtils.START_DOWN){
                url = intent.getStringExtra("url");
                // Duplicate starts are dropped, but url has already been replaced by the new
                // intent's value, and State_FINISH later reads that field.
                if (!TextUtils.isEmpty(url) && !isDownload) {
                    startDownload(url);
                    isDownload = true;
                }
            }else if(action==UpdateUtils.CANCEL_DOWN){
                isCancel = true;
                cancleNotification();
                isDownload = false;
            }
        }

        // If the process is killed while the service is started, the system recreates it and
        // redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    public void startDownload(String url) {
        // Drops any request still tagged with this service, so only one download writes the file.
        OkHttpUtils.getInstance().cancelTag(this);
        // The name is the text after the last slash, so "a/b/app.apk" gives "app.apk"; with no
        // slash, lastIndexOf is -1 and the whole URL is used.
        destFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        OkHttpUtils.get(url).tag(this).execute(new DownloadCallback(destFileDir.getAbsolutePath(), destFileName));
    }

    /**
     * Message codes that the callback posts to handler; State_WAIT comes first, from onBefore.
     */
    public static final int State_DOWNLOAD = 1;
    public static final int State_FINISH = 2;
    public static final int State_CANCEL = 3;
    public static final int State_WAIT =4;

    /**
     * Created as a field while the service is built on the main thread, so messages are handled on
     * the main looper and every notification and broadcast change happens there.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case State_FINISH:
                    File fil = new File(destFileDir, url.substring(url.lastIndexOf("/") + 1, url.length()));
                    UpdateUtils.installApk(mContext, fil);
                    // Progress 100 with zero sizes tells DownloadDialogActivity to switch its
                    // button to install.
                    sendBroadcastType(0,100,0,0);
                    if (notificationManager == null)
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(UpdateUtils.NOTIFICATION_ACTION);
                    // Stopping runs onDestroy, which clears the preferences and the download flag.
                    stopSelf();
                    break;
                case State_DOWNLOAD:
                    Bundle bundle = msg.getData();
                    int progress = bundle.getInt("progress");
                    long currentSize = bundle.getLong("currentSize");
                    long totalSize = bundle.getLong("totalSize");
                    notifyNotification(progress);
                    sendBroadcastType(0,progress,currentSize,totalSize);
                    break;
                case State_CANCEL:
                    failNotification();
                    break;
                case State_WAIT:
                    createNotification();
                    break;
            }
        }

        ;
    };

    /**
     * Must run before notifyNotification or failNotification, which reuse the contentView and
     * notification built here.
     */
    public void createNotification() {
        isCancel = false;
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any earlier failure notification under the same id before the new one is posted.
        notificationManager.cancel(UpdateUtils.NOTIFICATION_ACTION);
        sendBroadcastType(2,0,0,0);
        notification = new Notification(getApplicationInfo().icon, "安装包正在下载...", System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(getPackageName(), R.layout.shenghuojia_download_notification);
        contentView.setProgressBar(R.id.update_progress_bar, 100, 0, false);

        Intent intent_pause = new Intent(this, DownloadingService.class);
        intent_pause.putExtra(UpdateUtils.DATA_ACTION,UpdateUtils.CANCEL_DOWN);
        // Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier cancel intent.
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 2, intent_pause, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.update_rich_notification_cancel, pendingIntent2);
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(UpdateUtils.NOTIFICATION_ACTION, notification);
    }

    /**
     * Turns the existing notification into a retry prompt, where tapping the title sends
     * START_DOWN with the same url. Clearing isDownload lets that retry pass the duplicate check
     * in onStartCommand.
     */
    private void failNotification() {
        Intent intent_pause = new Intent(this, DownloadingService.class);
        intent_pause.putExtra(UpdateUtils.DATA_ACTION,UpdateUtils.START_DOWN);
        intent_pause.putExtra("url",url);
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.update_title, pendingIntent2);
        contentView.setTextViewText(R.id.update_title, "下载失败！点击重新下载");
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification.contentView = contentView;
        notificationManager.notify(UpdateUtils.NOTIFICATION_ACTION, notification);
        sendBroadcastType(1,0,0,0);
        isDownload = false;
    }

    /**
     * Reached from a CANCEL_DOWN command and from onAfter when isCancel is set; stopSelf then
     * leads to onDestroy.
     */
    private void cancleNotification() {
        OkHttpUtils.getInstance().cancelTag(this);
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UpdateUtils.NOTIFICATION_ACTION);
        sendBroadcastType(1,0,0,0);
        stopSelf();
    }

    private void notifyNotification(int progress) {
        contentView.setProgressBar(R.id.update_progress_bar, 100, progress, false);
        notification.contentView = contentView;
        notificationManager.notify(UpdateUtils.NOTIFICATION_ACTION, notification);
    }

    private void sendBroadcastType(int type,int progress,long currentSize,long totalSize){
        Intent intent = new Intent("com.shenghuojia.update.downloadBroadcast");
        intent.putExtra("type",type);
        intent.putExtra("progress",progress);
        intent.putExtra("currentSize",currentSize);
        intent.putExtra("totalSize",totalSize);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private class DownloadCallback extends FileCallback {
        /**
         * The last percentage reported, from 0 to 100; completion is recognised only when it
         * equals 100.
         */
        private int currentProgress;

        public DownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            currentProgress = 0;
            handler.sendEmptyMessage(State_WAIT);
        }

        @Override
        public void onResponse(boolean isFromCache, File file, Request request, Response response) {
            // The installer opens only when the server answered 200 and the progress reached
            // exactly 100.
            if(response.code()==200&&currentProgress==100){
                handler.sendEmptyMessage(State_FINISH);
            }
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
            // progress is a fraction and the cast truncates, so 0.999 gives 99.
            currentProgress = (int) (progress * 100);
            Bundle bundle = new Bundle();
            bundle.putInt("progress", currentProgress);
            bundle.putLong("currentSize", currentSize);
            bundle.putLong("totalSize", totalSize);
            Message message = handler.obtainMessage();
            message.what = State_DOWNLOAD;
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
            super.onError(isFromCache, call, response, e);
        }

        @Override
        public void onAfter(boolean isFromCache, File t, Call call, Response response, Exception e) {
            super.onAfter(isFromCache, t, call, response, e);

            // Any end below 100 percent is either the user's cancel, which tears everything down,
            // or a failure, which leaves a retry notification.
            if(currentProgress!=100){
                if(isCancel){
                    cancleNotification();
                }else {
                    handler.sendEmptyMessage(State_CANCEL);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the keys that DownloadDialogActivity sets in initData.
        SharedPreferences sp = this.getSharedPreferences(DownloadingService.class.getName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("isDownloadForce", false)
                .putString("donwloadurl", "").commit();
        OkHttpUtils.getInstance().cancelTag(this);
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UpdateUtils.NOTIFICATION_ACTION);
        isDownload = false;
    }
}
