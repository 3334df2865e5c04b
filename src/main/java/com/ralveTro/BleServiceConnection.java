/*
 * Receives the bind result for the Bluetooth service. It stores the service and its key object on
 * the shared LanOpenDoorUtils, loads the utils' keyList into that key, and attaches a
 * BleCompletedListener so open results come back through it.
 */
package com.ralveTro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.com.reformer.rfBleService.BleService;

/**
 * 蓝牙服务连接
 */

final class BleServiceConnection implements ServiceConnection {
	final LanOpenDoorUtils utils;

	BleServiceConnection(LanOpenDoorUtils utils) {
		this.utils = utils;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		Log.i("onServiceConnected", "Connected");
		this.utils.bleService = ((BleService.LocalBinder) iBinder).getService();
		this.utils.rfBleKey = this.utils.bleService.getRfBleKey();
		this.utils.rfBleKey.init(this.utils.keyList);
		this.utils.rfBleKey.setOnCompletedListener(new BleCompletedListener(this));
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		Log.i("onServiceConnected", "Disconnected");
		// Only the service reference is cleared; rfBleKey keeps its value on the utils.
		this.utils.bleService = null;
	}
}
