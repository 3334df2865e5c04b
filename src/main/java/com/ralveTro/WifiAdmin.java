/*
 * Wraps the system WifiManager for a door-opening flow: switching Wi-Fi on, adding and finding
 * saved networks by SSID, scanning for an SSID, connecting to it while a state receiver watches,
 * and opening the door through the wifikey library or a LAN login task. getSingle creates the
 * single instance, and its constructor sets the static wifiManager that every static method reads,
 * so getSingle must run before any of them. The instance also holds a Wi-Fi lock taken on
 * creation, a five-thread pool for login tasks, and the current state receiver, which
 * connectSpecifiedSsid replaces on each call. Saved configurations store SSIDs in double quotes,
 * and each lookup either adds or strips them before comparing.
 */
package com.ralveTro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.com.reformer.wifikey.RfWifiKey;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiAdmin {
    /**
     * Static but assigned in the private constructor, so it is null until the first getSingle.
     */
    private static WifiManager wifiManager;
    /**
     * Public static flag that connectSpecifiedSsid resets to false before each connection attempt.
     */
    public static boolean connectFailed = false;
    private static WifiAdmin instance;
    Context context = null;
    private List configuredNetworks;
    private List scanResults;
    /**
     * Soft reference to the receiver registered by connectSpecifiedSsid; null when none has been
     * registered or after a successful unregister.
     */
    private SoftReference stateReceiver = null;
    /**
     * Runs the LanDoorConnection tasks from loginRouter off the caller's thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    Vibrator vibrator;
    WifiManager.WifiLock wifiLock;

    private WifiAdmin(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The lock is acquired once here, and no method in this class releases it.
        wifiLock = wifiManager.createWifiLock("com.vallevel");
        wifiLock.acquire();
    }

    public static String getConnectedSsid() {
        String str = null;

        try {
            if (null != wifiManager.getConnectionInfo()) {
                // getSSID returns the name wrapped in double quotes, which are stripped; the
                // result stays null when there is no connection info or an exception occurs.
                str = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return str;
    }


    private static void addWifiConfiguration(WifiConfiguration wifiConfiguration) {
        wifiManager.addNetwork(wifiConfiguration);
    }

    public static void disconnectWifi(String paramString) {
        if (paramString != null && !TextUtils.isEmpty(paramString)) {
            // Saved configurations keep the SSID in quotes, so the argument is quoted before
            // comparing.
            String quotedSsid = "\"" + paramString + "\"";
            List networks = wifiManager.getConfiguredNetworks();
            if (networks != null) {
                Iterator iter = networks.iterator();

                WifiConfiguration wifiConfig;
                // Stops at the first saved network whose SSID matches and disables only that one;
                // with no match it returns silently.
                do {
                    if (!iter.hasNext()) {
                        return;
                    }

                    wifiConfig = (WifiConfiguration) iter.next();
                } while (!quotedSsid.equals(wifiConfig.SSID));

                wifiManager.disableNetwork(wifiConfig.networkId);
            } else {
                Log.i("WifiAdmin", "disConnectionWifiForSSID ConfigList==null");
            }
        }

    }

    public static void addWifiConfig(String ssid, String pwd) {
        if (Config.isDebug)
            Log.i("WifiAdmin", "addWifiConfig1:ssid:" + ssid);
        // Matching uses the unquoted SSID, so any saved network of that name, secured or open,
        // prevents a new entry.
        boolean isExist = isWifiConfigExist(ssid);
        if (!isExist) {
            if (Config.isDebug)
                Log.i("WifiAdmin", "addWifiConfig2:ssid:" + ssid);
            // A non-blank password selects a WPA/WPA2-PSK entry; a null or all-space password
            // selects an open network.
            if (pwd != null && !TextUtils.isEmpty(pwd.trim())) {
                WifiConfiguration wpaConfig = new WifiConfiguration();
                wpaConfig.SSID = "\"" + ssid + "\"";
                wpaConfig.preSharedKey = "\"" + pwd + "\"";
                // The bit indices are WifiConfiguration constants: group ciphers 2 and 3 are TKIP
                // and CCMP, key management 1 is WPA_PSK, pairwise ciphers 1 and 2 are TKIP and
                // CCMP, and protocols 0 and 1 are WPA and RSN; status 2 is Status.ENABLED, and
                // hiddenSSID lets the network be probed even when it does not broadcast.
                wpaConfig.hiddenSSID = true;
                wpaConfig.status = 2;
                wpaConfig.allowedGroupCiphers.set(2);
                wpaConfig.allowedGroupCiphers.set(3);
                wpaConfig.allowedKeyManagement.set(1);
                wpaConfig.allowedPairwiseCiphers.set(1);
                wpaConfig.allowedPairwiseCiphers.set(2);
                wpaConfig.allowedProtocols.set(0);
                wpaConfig.allowedProtocols.set(1);
                addWifiConfiguration(wpaConfig);
            } else {
                WifiConfiguration openConfig = new WifiConfiguration();
                openConfig.SSID = "\"" + ssid + "\"";
                openConfig.hiddenSSID = false;
                openConfig.status = 2;
                // Auth algorithms 0 and 1 are OPEN and SHARED and key management 0 is NONE, so no
                // key is sent; hiddenSSID stays false for this entry.
                openConfig.allowedAuthAlgorithms.set(0);
                openConfig.allowedAuthAlgorithms.set(1);
                openConfig.allowedPairwiseCiphers.set(1);
                openConfig.allowedPairwiseCiphers.set(2);
                openConfig.allowedProtocols.set(1);
                openConfig.allowedProtocols.set(0);
                openConfig.allowedKeyManagement.set(0);
                addWifiConfiguration(openConfig);
            }

        }
    }

    private void unregisterStateReceiver() {
        try {
            // If the receiver was never registered, the IllegalArgumentException is logged and
            // stateReceiver keeps its value.
            this.context.unregisterReceiver((BroadcastReceiver) this.stateReceiver.get());
            this.stateReceiver = null;
        } catch (IllegalArgumentException e) {
            Log.i("WifiAdmin", e.getMessage());
        }
    }

    public static boolean isWifiConfigExist(String ssid) {
        boolean isExist = false;
        if (ssid != null && !TextUtils.isEmpty(ssid)) {
            List networks = wifiManager.getConfiguredNetworks();
            if (networks == null) {
                Log.i("WifiAdmin", "isWifiConfigExist ConfigList==null");
                return isExist;
            }

            Iterator iter = networks.iterator();

            do {
                if (!iter.hasNext()) {
                    isExist = false;
                    break;
                }

                WifiConfiguration wifiConfig = (WifiConfiguration) iter.next();
                // Saved SSIDs are unquoted here before comparing, whereas disconnectWifi and
                // connectToWifiForSsid quote the argument instead.
                String str = wifiConfig.SSID.replace("\"", "");
                if (!ssid.equals(str)) {
                    continue;
                }

                isExist = true;
                break;
            } while (true);
        }

        Log.i("WifiAdmin", "isWifiConfigExist isExist=" + isExist);
        return isExist;
    }

    private static boolean connectToWifiForSsid(String paramString) {
        if ((paramString == null) || (TextUtils.isEmpty(paramString)))
            return false;
        String quotedSsid = "\"" + paramString + "\"";

        List networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            Log.i("WifiAdmin", "connectToWifiForSSID ConfigList==null");
            return false;
        }

        Iterator iter = networks.iterator();
        if (Config.isDebug) {

            Log.i("WifiAdmin", "str=" + quotedSsid);
            Log.i("WifiAdmin", "paramString=" + paramString);

        }
        boolean result = false;
        while (true) {
            if (!iter.hasNext()) {
                result = false;
                break;
            }

            WifiConfiguration wifiConfig = (WifiConfiguration) iter.next();
            if (Config.isDebug) {

                Log.i("WifiAdmin", "connectToWifiForSSID SSID:" + wifiConfig.SSID + ",status:" + wifiConfig.status + ",networkId:" + wifiConfig.networkId);

            }
            if (quotedSsid.equals(wifiConfig.SSID)) {
                int networkId = wifiConfig.networkId;
                Log.i("WifiAdmin", "connetionConfiguration networkId=" + networkId);
                // Passing true also disables the other saved networks; the result only says the
                // request was accepted, not that a connection was made.
                result = wifiManager.enableNetwork(networkId, true);
                if (Config.isDebug)
                    Log.i("WifiAdmin", "connectToWifiForSSID  bool= " + result);
                // Only the first matching saved network is tried.
                break;

            }
        }
        return result;
    }

    /**
     * Blocks the caller while polling scan results. With Wi-Fi off it makes up to 50 attempts,
     * sleeping 200 ms after a failed attempt, so at most about 50 × 200 ms = 10 s. With Wi-Fi
     * on it makes a single attempt. An exception while reading results counts as a failed attempt.
     * On a match it also refreshes configuredNetworks.
     */
    private boolean waitForScanResult(String paramString) {
        Log.i("WifiAdmin", "startScan");
        wifiManager.startScan();
        Log.i("WifiAdmin", "startScan 11");
        // Poll longer when Wi-Fi is still being switched on
        int attempts;
        if (!wifiManager.isWifiEnabled()) {
            attempts = 50;
        } else {
            attempts = 1;
        }
        while (true) {
            // count is the number of attempts left after this one. With Wi-Fi on, attempts 1 gives
            // count 0: one pass, no sleep, then attempts becomes 0 and the next loop returns
            // false.
            int count = attempts - 1;
            if (attempts <= 0)
                return false;
            Log.i("WifiAdmin", "startScan count=" + count);
            this.scanResults = wifiManager.getScanResults();
            if (null != this.scanResults) {
                try {
                    for (int i = 0; i < this.scanResults.size(); i++) {
                        if (Config.isDebug)
                            Log.i("WifiAdmin", "startScan ssid=" + ((ScanResult) this.scanResults.get(i)).SSID);
                        // ScanResult SSIDs carry no quotes, so paramString is compared as given
                        // and must match exactly, case included.
                        if (((ScanResult) this.scanResults.get(i)).SSID.equals(paramString)) {
                            this.configuredNetworks = wifiManager.getConfiguredNetworks();
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
                // There is no sleep after the last attempt, so a failed single attempt returns at
                // once.
                if (count > 0) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                attempts = count;
            } else {
                try {
                    Log.i("WifiAdmin", "startScan mWifiList == null");
                    // A null result list sleeps even on the last attempt before the loop ends.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                attempts = count;
            }
        }
    }

    public static WifiAdmin getSingle(Context context) {
        if (instance == null) {
            // The context from the first call is kept; contexts passed later are ignored.
            instance = new WifiAdmin(context);
        }
        // Runs on every call, so each getSingle switches Wi-Fi back on if it was turned off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        return instance;
    }

    public final void openDoorByKey(Owners paramOwners) {
        RfWifiKey wk = RfWifiKey.getKey();
        // The outcome arrives through WifiCompletedListener together with the owner.
        wk.setOnCompletedListener(new WifiCompletedListener(this, paramOwners));
        // context is the one stored by the first getSingle call.
        wk.openDoor(context, 50);
    }

    /**
     * Runs asynchronously and always returns 0; the result goes to WifiStateCallback.
     */
    public final int loginRouter() {
        // The host can be overridden with the door.lan.host system property; otherwise a fixed
        // default is used.
        String router = System.getProperty("door.lan.host", "10.10.100.254");

        String str = "admin";
        LanDoorConnection loginTask = new LanDoorConnection(router, "null", str, new WifiStateCallback(this));
        executor.execute(loginTask);
        return 0;
    }

    public final boolean isScanSsidExist(String paramString) {
        Log.i("WifiAdmin", "isScanSSIDExist:" + paramString);
        boolean isExist = false;
        // A null or empty SSID returns false without scanning; otherwise the caller blocks for up
        // to about 10 s while Wi-Fi is off, which stalls the UI if this runs on the main thread.
        if (paramString != null && !TextUtils.isEmpty(paramString)) {
            isExist = this.waitForScanResult(paramString);
        }

        Log.i("WifiAdmin", "isScanSSIDExist existSSID = " + isExist);
        return isExist;
    }

    /**
     * Replaces any earlier state receiver and clears connectFailed before connecting. Returns true
     * if enableNetwork accepted the network; connectFailed turns true once the SSID is connected.
     * On success the receiver stays registered; on failure it is unregistered.
     */
    public final boolean connectSpecifiedSsid(String paramString) {
        // The new receiver is built before the old one is removed, and only the reference to the
        // latest is kept.
        WifiStateReceiver ssidStateReceiver = new WifiStateReceiver(this, paramString);
        if (this.stateReceiver != null) {
            this.unregisterStateReceiver();
        }

        this.stateReceiver = new SoftReference(ssidStateReceiver);
        connectFailed = false;
        IntentFilter ssidFilter = new IntentFilter();
        ssidFilter.addAction("android.net.wifi.STATE_CHANGE");
        ssidFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        ssidFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ssidFilter.setPriority(Integer.MAX_VALUE);
        // Registered before connecting, so no state broadcast from the connection attempt is
        // missed.
        this.context.registerReceiver((BroadcastReceiver) this.stateReceiver.get(), ssidFilter);
        Log.i("WifiAdmin", "registerSpecifiedSSIDStateReceiver over");
        boolean isSuccess = false;
        // Fails when the SSID has no saved configuration or enableNetwork refuses, so
        // addWifiConfig must have saved the network first.
        if (connectToWifiForSsid(paramString)) {
            isSuccess = true;
        } else {
            this.unregisterStateReceiver();
        }

        return isSuccess;
    }

}
