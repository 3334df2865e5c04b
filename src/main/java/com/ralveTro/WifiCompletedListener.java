/*
 * Handles the result of a WiFi-key open. Result 0 vibrates for one second, plays the open sound,
 * broadcasts result 1 and submits event "1". Any other code broadcasts result 0 and submits event
 * "2". The owner reported is the one given at construction.
 */
package com.ralveTro;

import android.content.Intent;

import cn.com.reformer.wifikey.OnCompletedListener;

/**
 * 开门完成后回调
 */
final class WifiCompletedListener implements OnCompletedListener {
	private final Owners owners;
	final WifiAdmin wifiAdmin;

	WifiCompletedListener(WifiAdmin wifiAdmin, Owners owners) {
		this.wifiAdmin = wifiAdmin;
		this.owners = owners;
	}

	@Override
	public final void OnCompleted(int result) {
		switch (result) {
		case 0:
			this.wifiAdmin.vibrator.vibrate(1000L);
			SoundPoolHandler.getSingle(this.wifiAdmin.context).playOpenSound();
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setAction(Config.OPENDOOR_RESULT_ACTION);
		if (result == 0) {
			intent.putExtra("result", 1);
			this.wifiAdmin.context.sendOrderedBroadcast(intent, null);
			Config.submitDoorEvent(this.wifiAdmin.context, "1", this.owners);
		} else {
			intent.putExtra("result", 0);
			this.wifiAdmin.context.sendOrderedBroadcast(intent, null);
			Config.submitDoorEvent(this.wifiAdmin.context, "2", this.owners);
		}
	}
}
