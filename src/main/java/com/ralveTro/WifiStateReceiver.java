/*
 * Watches WiFi state broadcasts. When the network reaches CONNECTED and the connected SSID equals
 * the one given at construction, it sets WifiAdmin.connectFailed to true, which
 * ConnectWifiRunnable polls before opening the door. Other actions and states are only logged.
 */
package com.ralveTro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Wifi状态监控广播
 */
final class WifiStateReceiver extends BroadcastReceiver {
	final WifiAdmin wifiAdmin;
	/**
	 * Must not be null, since it is dereferenced whenever a CONNECTED state arrives with a
	 * non-null connected SSID.
	 */
	private String ssid = null;

	public WifiStateReceiver(WifiAdmin admin, String ssid) {
		this.wifiAdmin = admin;
		this.ssid = ssid;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Config.isDebug) {
			Log.i("WifiAdmin", "onReceive");
		}
		Log.i("WifiAdmin", intent.getAction());
		if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra("networkInfo");
			if (networkInfo != null) {
				Log.i("WifiAdmin",
						"onReceive isSpecifiedSSIDConnected State="
								+ networkInfo.getState());
			}
			if ((networkInfo != null)
					&& (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
				String cSsid = WifiAdmin.getConnectedSsid();
				if ((cSsid != null) && (this.ssid.equals(cSsid))) {
					WifiAdmin.connectFailed = true;
					if (Config.isDebug) {
						Log.i("WifiAdmin",
								"onReceive isSpecifiedSSIDConnected= true");
					}
				}
			}
		}
	}
}
