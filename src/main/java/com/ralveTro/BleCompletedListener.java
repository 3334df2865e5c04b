/*
 * Handles the finish of a Bluetooth door-open attempt. Result 0 vibrates the phone, plays the open
 * sound and logs success, while codes 1 to 3 are only logged. Every outcome is then sent as an
 * ordered broadcast with Config.OPENDOOR_RESULT_ACTION, followed by a door event submission. The
 * context and current owner are read from the shared LanOpenDoorUtils reached through the service
 * connection.
 */
package com.ralveTro;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import cn.com.reformer.rfBleService.OnCompletedListener;

/**
 * 蓝牙门禁操作后回调
 */
final class BleCompletedListener implements OnCompletedListener {
	/**
	 * Leads to the shared utils, whose context and currentOwner are read on each callback.
	 */
	final BleServiceConnection connection;

	BleCompletedListener(BleServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void OnCompleted(byte[] data, int result) {
		switch (result) {
		case 0:
			((Vibrator) this.connection.utils.context.getSystemService(Context.VIBRATOR_SERVICE))
					.vibrate(1000L);
			SoundPoolHandler.getSingle(this.connection.utils.context).playOpenSound();
			Log.i("onServiceConnected", "result_Success");
			break;
		case 1:
			Log.i("onServiceConnected", "result_password_error");
			break;
		case 2:
			Log.i("onServiceConnected", "result_bluetooth_break");
			break;
		case 3:
			Log.i("onServiceConnected", "result_timeout");
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setAction(Config.OPENDOOR_RESULT_ACTION);
		// Result 0 becomes broadcast extra 1 and event "1", but only when currentOwner is set;
		// with a null owner a success sends nothing.
		if (result == 0) {
			intent.putExtra("result", 1);
			if (this.connection.utils.currentOwner != null) {
				String doorTag = "door_"
						+ this.connection.utils.currentOwner.getProjectId() + "_"
						+ this.connection.utils.currentOwner.getUnitSsid();
				this.connection.utils.context.sendOrderedBroadcast(intent, null);
				Config.submitDoorEvent(this.connection.utils.context, "1",
						this.connection.utils.currentOwner);
			}
		} else {
			// Any nonzero result, including codes not listed above, becomes extra 0 and event "2",
			// and is broadcast even when currentOwner is null.
			intent.putExtra("result", 0);
			String doorTag = this.connection.utils.currentOwner == null ? null : "door_"
					+ this.connection.utils.currentOwner.getProjectId() + "_"
					+ this.connection.utils.currentOwner.getUnitSsid();
			this.connection.utils.context.sendOrderedBroadcast(intent, null);
			Config.submitDoorEvent(this.connection.utils.context, "2",
					this.connection.utils.currentOwner);
		}
	}
}
