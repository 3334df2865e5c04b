/*
 * Sends one Bluetooth open request for the given owner through the utils' rfBleKey, converting the
 * owner's controller SN password from hex to bytes. The returned code is only logged, and a null
 * owner does nothing.
 */
package com.ralveTro;

import android.util.Log;

/**
 * 蓝牙开门
 */
final class BtOpenDoorRunnable implements Runnable {
	final LanOpenDoorUtils utils;
	private Owners owners;

	public BtOpenDoorRunnable(LanOpenDoorUtils utils, Owners owners) {
		this.utils = utils;
		this.owners = null;
		this.owners = owners;
	}

	@Override
	public final void run() {
		if (this.owners != null) {
			int re = this.utils.rfBleKey.openDoor(LanOpenDoorUtils.hexToBytes(this.owners
					.getControllerSNPwd()), 50);
			Log.i("WifiAdmin", "openBtDoorRunnable re=" + re);
		}
	}
}
