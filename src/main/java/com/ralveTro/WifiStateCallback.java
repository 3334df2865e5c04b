/*
 * Turns a LAN session outcome into the same feedback as the key listeners. An open door vibrates
 * and plays the sound. Then result 1 or 0 is broadcast and event "1" or "2" is submitted for the
 * currentOwner of the shared LanOpenDoorUtils singleton.
 */
package com.ralveTro;

import android.content.Intent;
import android.util.Log;

/**
 * 门禁状态回调
 */
final class WifiStateCallback implements DoorStateCallback {
	final WifiAdmin wifiAdmin;

	WifiStateCallback(WifiAdmin wifiAdmin) {
		this.wifiAdmin = wifiAdmin;
	}

	@Override
	public final void onStateChanged(Boolean isOpen) {
		if (Config.isDebug) {
			Log.i("WifiAdmin", "DeviceState CallBack IsOpen= " + isOpen);
		}
		if (isOpen) {
			this.wifiAdmin.vibrator.vibrate(1000L);
			SoundPoolHandler.getSingle(this.wifiAdmin.context).playOpenSound();
		}
		Intent intent = new Intent(Config.OPENDOOR_RESULT_ACTION);
		intent.putExtra("result", isOpen ? 1 : 0);
		this.wifiAdmin.context.sendOrderedBroadcast(intent, null);
		Config.submitDoorEvent(this.wifiAdmin.context, isOpen ? "1" : "2", LanOpenDoorUtils.getSingle().currentOwner);
	}
}
