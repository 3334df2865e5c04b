/*
 * Background service that opens a door when the phone is shaken while the screen is on.
 * onStartCommand registers an accelerometer listener and, on first setup, a screen on/off receiver
 * plus the BLE binding on the shared LanOpenDoorUtils. The listener turns successive readings into
 * a speed figure and calls openDoor once it reaches the threshold and the cooldown has passed. The
 * screen receiver stops the listener and unbinds when the screen goes off and restores both when
 * it comes on; onDestroy undoes everything. The static isScreenOn flag, written by the receiver,
 * gates every reading.
 */
package com.ralveTro;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class SenSorService extends Service {
    private static final String TAG = "SenSorService";
    /**
     * Minimum milliseconds between processed readings; the listener compares against the literal
     * 70L, which has the same value.
     */
    private static final int UPTATE_INTERVAL_TIME = 70;
    /**
     * Compared with the speed figure from onSensorChanged, whose units are change in m/s² per
     * millisecond, times 10000.
     */
    private static final int SPEED_SHRESHOLD = 3000;
    /**
     * Static, so it is shared by all instances in the process; it starts true so readings count
     * before any screen broadcast arrives.
     */
    private static boolean isScreenOn = true;
    private SensorManager sensorManager;
    private Application app = null;
    /**
     * Time of the last door opening; it is initialized at construction, so no shake opens the door
     * in the first three seconds after the service object is created.
     */
    private long lastTime = System.currentTimeMillis();
    /**
     * Starts at 0, so the first reading sees an interval equal to the current epoch time; that
     * passes the 70 ms check but yields a speed near zero.
     */
    private long lastUpdateTime;
    /**
     * Previous accepted reading per axis; starting at 0 makes the first delta the full reading,
     * which the huge first interval cancels out.
     */
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    private float lastZ = 0.0F;
    Sensor sensor = null;
    private SenSorService.WakeLockStateReceiver wakeLockStateReceiver = null;
    private SenSorService.MyBinder myBinder = new SenSorService.MyBinder();
    private LanOpenDoorUtils localLanOpenDoorUtils;
    private WifiAdmin wifiAdmin = null;
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor paramAnonymousSensor, int paramAnonymousInt) {
        }

        public void onSensorChanged(SensorEvent paramAnonymousSensorEvent) {
            if (Config.isDebug)
                Log.i("SenSorService", "onSensorChanged");
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - SenSorService.this.lastUpdateTime;
            if (Config.isDebug)
                Log.i("SenSorService", "onSensorChanged timeInterval=" + timeInterval + "SenSorService.isScreenOn=" + SenSorService.isScreenOn);
            // Readings less than 70 ms apart are dropped without touching lastX/Y/Z, so each
            // accepted reading is compared with the previous accepted one, not the previous
            // sample.
            if ((timeInterval >= 70L) && (SenSorService.isScreenOn)) {
                SenSorService.this.lastUpdateTime = currentUpdateTime;
                float x = paramAnonymousSensorEvent.values[0];
                float y = paramAnonymousSensorEvent.values[1];
                float z = paramAnonymousSensorEvent.values[2];
                float deltaX = x - SenSorService.this.lastX;
                float deltaY = y - SenSorService.this.lastY;
                float deltaZ = z - SenSorService.this.lastZ;
                SenSorService.this.lastX = x;
                SenSorService.this.lastY = y;
                SenSorService.this.lastZ = z;
                // Speed is the length of the change vector divided by the elapsed milliseconds,
                // scaled by 10000. Example: deltas 3, 4, 0 give length 5, and over 100 ms that is
                // 5 / 100 × 10000 = 500, below 3000; reaching 3000 in 100 ms takes a change of
                // length 30.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000.0D;
                if (Config.isDebug)
                    Log.i("SenSorService", "onSensorChanged speed=" + speed);
                // A shake opens the door at most once every three seconds
                if ((speed >= SPEED_SHRESHOLD) && (System.currentTimeMillis() - SenSorService.this.lastTime > 3000)) {
                    if (Config.isDebug)
                        Log.i("SenSorService", "onSensorChanged speed >= SPEED_SHRESHOLD");
                    // The cooldown restarts at the moment of triggering, before openDoor runs.
                    SenSorService.this.lastTime = System.currentTimeMillis();
                    SenSorService.this.openDoor();
                    return;
                }
            }
        }
    };

    private void openDoor() {
        Log.i("SenSorService", "openDoor");
        // Without BLE support, getSingle creates the Wi-Fi helper on first use and switches Wi-Fi
        // on if it is off, before the LAN search runs.
        if (!Config.isSupporBle()) {
            this.wifiAdmin = WifiAdmin.getSingle(getBaseContext());
        }
        if (this.localLanOpenDoorUtils != null) {
            Log.i("SenSorService", "openDoor1");
            this.localLanOpenDoorUtils.SearchAndOpenDoor();
        }
    }

    public void onCreate() {
        super.onCreate();
        this.app = getApplication();
        // Obtained once per service creation; registerSensor, unRegisterSensor and the screen
        // receiver all call into this instance without a null check.
        this.localLanOpenDoorUtils = LanOpenDoorUtils.getSingle(this.app);
        Log.i("SenSorService", "onCreate");
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the listener, the screen receiver and the BLE binding before the service goes
        // away.
        unRegisterSensor();
        Log.i("SenSorService", "onDestroy");
    }

    public void onStart(Intent paramIntent, int paramInt) {
        super.onStart(paramIntent, paramInt);
        Log.i("SenSorService", "onStart");
    }

    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        Log.i("SenSorService", "onStartCommand");
        // Runs on every start request; registerListener is called each time, but the receiver and
        // BLE binding are added only on the first pass because of the wakeLockStateReceiver check.
        registerSensor();
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }

    public void registerSensor() {
        Log.i("SenSorService", "registerSensor");
        if (!Config.isSupporBle()) {
            this.wifiAdmin = WifiAdmin.getSingle(getBaseContext());
        }

        // "sensor" is the value of Context.SENSOR_SERVICE, and sensor type 1 is
        // Sensor.TYPE_ACCELEROMETER.
        this.sensorManager = (SensorManager) getSystemService("sensor");
        if (null != this.sensorManager) {
            this.sensor = this.sensorManager.getDefaultSensor(1);
            if (Config.isDebug)
                Log.i("SenSorService", "onStart Sensor.TYPE_ACCELEROMETER");
            if (null != this.sensor) {
                if (Config.isDebug)
                    Log.i("SenSorService", "onStart sensor!=null");
                SensorManager manager = this.sensorManager;
                SensorEventListener listener = this.sensorEventListener;
                Sensor accelerometer = this.sensor;
                SensorManager manager1 = this.sensorManager;
                // SENSOR_DELAY_GAME delivers readings more often than every 70 ms, so the 70 ms
                // gate in the listener sets the processing rate.
                manager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                // A non-null receiver field marks that first-time setup has already run.
                if (null == this.wakeLockStateReceiver) {
                    this.wakeLockStateReceiver = new SenSorService.WakeLockStateReceiver();
                    this.registerWakeLockReceiver();
                    this.localLanOpenDoorUtils.bindBleService();
                }
                return;
            }

            // No accelerometer: nothing is registered and the service stays idle.
            if (Config.isDebug)
                Log.i("SenSorService", "onStart TYPE_GRAVITY");
        }
    }


    public void unRegisterSensor() {
        Log.i("SenSorService", "unRegisterSensor");
        if (null != this.sensorManager) {
            SensorManager manager = this.sensorManager;
            SensorEventListener listener = this.sensorEventListener;
            manager.unregisterListener(listener);
        }

        if (null != this.wakeLockStateReceiver) {
            this.unRegisterWakeLockReceiver();
        }

        // Called unconditionally, including when no sensor was found and bindBleService never ran.
        this.localLanOpenDoorUtils.unBindBleService();
    }

    private void registerWakeLockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        this.registerReceiver(this.wakeLockStateReceiver, filter);
    }

    private void unRegisterWakeLockReceiver() {
        try {
            // Any error, such as the receiver not being registered, is ignored.
            this.unregisterReceiver(this.wakeLockStateReceiver);
        } catch (Throwable e) {
        }

    }

    public IBinder onBind(Intent paramIntent) {
        Log.i("SenSorService", "onBind");
        // Binding does not register the sensor; only onStartCommand does.
        return this.myBinder;
    }

    public boolean onUnbind(Intent paramIntent) {
        Log.i("SenSorService", "onUnbind");
        return super.onUnbind(paramIntent);
    }

    /**
     * Keeps the shake listener and BLE binding active only while the screen is on.
     */
    private class WakeLockStateReceiver extends BroadcastReceiver {
        public void onReceive(Context paramContext, Intent paramIntent) {
            String str = paramIntent.getAction();
            if (Config.isDebug)
                Log.i("SenSorService", "WakeLockStateReceiver.onReceive:" + str);
            if ("android.intent.action.SCREEN_OFF".equals(str)) {
                // Set before unregistering, so any reading still delivered is rejected by the
                // isScreenOn check.
                SenSorService.isScreenOn = false;
                if (null != SenSorService.this.sensorManager)
                    SenSorService.this.sensorManager.unregisterListener(SenSorService.this.sensorEventListener);
                SenSorService.this.localLanOpenDoorUtils.unBindBleService();
                return;
            } else if ("android.intent.action.SCREEN_ON".equals(str)) {
                SenSorService.isScreenOn = true;
                // sensor is null when registerSensor found no accelerometer, in which case only
                // the BLE binding is restored.
                if ((null != SenSorService.this.sensorManager) && (null != SenSorService.this.sensor)) {
                    SensorManager manager = SenSorService.this.sensorManager;
                    SensorEventListener listener = SenSorService.this.sensorEventListener;
                    Sensor accelerometer = SenSorService.this.sensor;
                    SensorManager manager1 = SenSorService.this.sensorManager;
                    manager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                }

                SenSorService.this.localLanOpenDoorUtils.bindBleService();
                return;
            }
        }
    }

    /**
     * onBind returns this, so a bound client can reach the service instance directly through
     * getService.
     */
    public class MyBinder extends Binder {
        public SenSorService getService() {
            return SenSorService.this;
        }
    }
}
