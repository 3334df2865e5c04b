/*
 * Splash screen that reads saved login, project and ad settings, shows the app version, and may
 * show a stored ad image and company logo while the root view fades in. One delayed handler
 * message, sent after overTime seconds, routes to either the guide screen or the main tab screen.
 * The skip button and ad click cancel that message before navigating themselves. A location client
 * runs in parallel and copies each reported position into static coordinates on AppContext.
 * onDestroy stops that client and drops any pending redirect.
 */
package com.renvelor.brc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.category.AdDetailActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用启动页面
 */
public class AppStart extends BaseActivity {

    private ImageView ad_turn;
    private ImageView ad_image;
    private ImageView logo;
    private TextView version;

    private MyLocationListener myLocationListener;
    private LocationClient locClient = null;
    /**
     * Any message received here triggers redirectTo. Only message 0 is ever sent, and it is
     * removed whenever the screen is left another way, so the redirect cannot fire after manual
     * navigation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            redirectTo();
        }
    };

    /**
     * Names of image files inside the app's internal files directory, which getImagePath reads.
     */
    public String globalAdImage = "globalAdImage.png";
    public String projectAdImage = "projectAdImage.png";

    public String adStartTime;
    public String adEndTime;
    public String adStopOverSecond;
    public String adLink;
    public String adUrl;
    /**
     * These are static, so they are shared by every AppStart instance and keep their values after
     * the activity finishes.
     */
    public static String login_phone;
    public static String contactId;
    public String projectId;
    public String comPic;
    public String isQy;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.app_start, null);
        SpUtil sp = new SpUtil(activity);
        login_phone = sp.getStringValue("loginPhone");
        projectId = sp.getStringValue("projectId");
        contactId = sp.getStringValue("contactId");
        // compareTime parses the start and end times as epoch milliseconds, so a non-numeric saved
        // value makes Long.parseLong throw during initViews.
        adStartTime = sp.getStringValue("AdStartTime");
        adEndTime = sp.getStringValue("AdEndTime");
        adStopOverSecond = sp.getStringValue("AdStopOverSecond");
        adLink = sp.getStringValue("AdLink");
        adUrl = sp.getStringValue("AdUrl");
        comPic = sp.getStringValue("comPic");
        isQy = sp.getStringValue("isQy");
        setContentView(rootView);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped only if it was started, so the listener does not keep receiving
        // fixes after the screen is gone.
        if (locClient != null && locClient.isStarted()) {
            locClient.stop();
        }
        // Drops a pending redirect, so a destroyed splash does not still launch the next screen.
        mHandler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Returns null when the file is missing or cannot be opened. BitmapFactory also returns null
     * for data it cannot decode. The finally block closes the stream even on the early return.
     */
    private Bitmap getImagePath(String bitName) {
        File f = new File(activity.getFilesDir(), bitName);
        FileInputStream fis = null;
        try {
            if (f.exists()) {
                String path = f.getAbsolutePath();
                fis = new FileInputStream(path);
                return BitmapFactory.decodeStream(fis);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void initViews() {
        version = (TextView) findViewById(R.id.version);
        version.setText("V." + InitUtil.getVersionCode(activity));

        ad_image = (ImageView) findViewById(R.id.ad_image);
        ad_turn = (ImageView) findViewById(R.id.ad_turn);
        ad_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the timed redirect; otherwise it would later open a second main screen.
                mHandler.removeMessages(0);
                skip(MainTabActivity.class);
                finish();
            }
        });
        ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad only navigates when a link was saved. With no link, the click does
                // nothing and the timer keeps running.
                if (!StringUtils.isEmpty(adLink)) {
                    mHandler.removeMessages(0);
                    skip(AdDetailActivity.class, adLink);
                    finish();
                }
            }
        });

        // Fades from half to full opacity over the same period as the redirect delay.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1f);

        //设置默认超时时间
        int overTime = 2;
        // The ad is considered only when both times are saved, no database update is pending, and
        // now lies strictly between them. Example: start=1000, end=5000, now=3000 gives
        // compareTime(start)=1 and compareTime(end)=-1, so the ad is shown.
        if (!StringUtils.isEmpty(adEndTime) && !StringUtils.isEmpty(adStartTime) && !InitUtil.needUpdateDb(activity) && compareTime(adStartTime) > 0 && compareTime(adEndTime) < 0) {
            Bitmap bitmap = getImagePath(globalAdImage);

            if (!StringUtils.isEmpty(adStopOverSecond)) {
                // Applies even if the image file is missing, e.g. "5" makes both the fade and the
                // redirect take 5000 ms. A non-numeric value throws NumberFormatException.
                overTime = Integer.parseInt(adStopOverSecond);
            }

            if (bitmap != null) {
                // The skip button is made visible only when the display lasts 3 seconds or more.
                // With the default of 2 this branch is never taken.
                if (overTime >= 3) {
                    ad_turn.setVisibility(View.VISIBLE);
                }
                ad_image.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }

        // The company logo is loaded only when isQy is "1" and comPic is non-empty; the image
        // comes from logo.png in internal storage.
        if ("1".equals(isQy) && !comPic.equals("")) {
            logo = (ImageView) findViewById(R.id.logo);
            Bitmap bitmap = getImagePath("logo.png");
            if (bitmap != null) {
                logo.setImageBitmap(bitmap);
            }
        }
        alphaAnim.setDuration(overTime * 1000);
        rootView.startAnimation(alphaAnim);
        // Message 0 is the redirect; its delay matches the animation so navigation happens as the
        // fade completes.
        mHandler.sendEmptyMessageDelayed(0, overTime * 1000);

        //百度定位
        locClient = new LocationClient(getApplicationContext());
        myLocationListener = new MyLocationListener();
        locClient.registerLocationListener(myLocationListener);
        locClient.setLocOption(AppUtils.getLocationOption());
        locClient.start();
    }

    private void redirectTo() {
        // A pending database update sends the user to the guide screen instead of the main tabs.
        // finish removes the splash from the back stack either way.
        if (InitUtil.needUpdateDb(activity)) {
            skip(GuideActivity.class);
        } else {
            startActivity(new Intent(this, MainTabActivity.class));
        }
        finish();
    }

    /**
     * 百度定位监听器
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                try {
                    // GeoPoint takes microdegrees, e.g. latitude 39.9 becomes 39900000.
                    GeoPoint myPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
                    Drawable myMarker = getResources().getDrawable(R.drawable.client);
                    OverlayItem myItem = new OverlayItem(myPoint, "", "");
                    myItem.setMarker(myMarker);
                    // Only the raw coordinates are stored for other code. Any exception while
                    // building the point is printed and the fix is ignored.
                    AppContext.Longitude = location.getLongitude();
                    AppContext.Latitude = location.getLatitude();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 比较现在时间与服务器时间
     */
    private int compareTime(String serverTime) {
        // Both times are formatted to whole seconds and parsed back, so milliseconds are dropped
        // before comparing. Example: server 1000 ms and now 1500 ms fall in the same second and
        // return 0.
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date sd = new Date(Long.parseLong(serverTime));
        String st = sformat.format(sd);

        long cTime = System.currentTimeMillis();
        SimpleDateFormat cformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date cd = new Date(cTime);
        String ct = cformat.format(cd);

        Calendar nowCalendar = Calendar.getInstance();
        Calendar serverCalendar = Calendar.getInstance();
        try {
            nowCalendar.setTime(cformat.parse(ct));
            serverCalendar.setTime(sformat.parse(st));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // The sign of compareTo is normalized to 1 when now is later, -1 when earlier, and 0 when
        // in the same second.
        int result = nowCalendar.compareTo(serverCalendar);
        int i = 0;
        if (result == 0) {
            i = 0;
        } else if (result < 0) {
            i = -1;
        } else {
            i = 1;
        }
        return i;
    }
}
