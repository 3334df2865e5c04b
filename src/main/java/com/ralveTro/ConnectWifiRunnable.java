/*
 * Puts the phone on the owner's door WiFi and then triggers the open. If the phone is already on
 * the area or unit SSID, it acts at once. Otherwise it tries the area SSID, then the unit SSID,
 * and polls WifiAdmin.connectFailed, which WifiStateReceiver sets when the expected network
 * connects. Controller type 1 logs into the router; other types open the door by key.
 */
package com.ralveTro;

import android.util.Log;

/**
 * 连接门禁wifi
 */
final class ConnectWifiRunnable implements Runnable {
	final LanOpenDoorUtils utils;
	private Owners owners;

	public ConnectWifiRunnable(LanOpenDoorUtils utils, Owners owners) {
		this.utils = utils;
		this.owners = null;
		this.owners = owners;
	}

	@Override
	public final void run() {
		if (this.owners != null) {
			utils.wifiAdmin = WifiAdmin.getSingle(this.utils.context);
			String cSsid = WifiAdmin.getConnectedSsid();
			if ((cSsid != null)
					&& ((this.owners.getAreaSsid().equals(cSsid)) || (this.owners.getUnitSsid().equals(cSsid)))) {
				Log.i("WifiAdmin",
						"当前已经连接到这个WIFI:" + this.owners.getAreaSsid() + " || " + this.owners.getUnitSsid());
				Owners.getSingle().setAreaSsid(this.owners.getAreaSsid());
				if (this.owners.getControllerType() == 1) {
					utils.wifiAdmin.loginRouter();
				} else {
					utils.wifiAdmin.openDoorByKey(this.owners);
				}
				return;
			}
			// The unit SSID is tried only when connecting to the area SSID returns false.
			boolean result = utils.connectWifi(owners.getAreaSsid(), owners.getWifiPwd())
					|| utils.connectWifi(owners.getUnitSsid(), owners.getWifiPwd());
			if (result) {
				Log.i("WifiAdmin", "");
				Owners.getSingle().setAreaSsid(owners.getAreaSsid());
				
				// Polls up to 50 times with 200 ms sleeps, about 10 seconds in all; if the flag
				// never turns true, the loop ends without opening.
				int max = 50;
				while (max-- > 0) {
					if (WifiAdmin.connectFailed) {
						Log.i("WifiAdmin", ""); 
						if (owners.getControllerType() == 1) {
							utils.wifiAdmin.loginRouter();
						} else {
							utils.wifiAdmin.openDoorByKey(owners);
						}
						break;
					}
					try {
						Log.i("WifiAdmin", "run num=" + max);
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			Log.i("WifiAdmin", "没有连接到这个WIFI:");
		}
	}
}
