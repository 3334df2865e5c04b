/*
 * Searches for doors and acts on what it finds: Bluetooth doors when Config reports BLE support,
 * otherwise front WiFi doors. A single door is opened directly. Several doors are sent as a
 * serializable list in an ordered broadcast so one can be chosen. When none is found, a result
 * broadcast carries code 2.
 */
package com.ralveTro;

import android.content.Intent;
import android.os.Bundle;

/**
 * 搜索门禁列表
 */
final class DoorSearchRunnable implements Runnable {
	final LanOpenDoorUtils utils;

	DoorSearchRunnable(LanOpenDoorUtils utils) {
		this.utils = utils;
	}

	@Override
	public final void run() {
		if (Config.isSupporBle()) {
			this.utils.bindBleService();
			int count = this.utils.loadBleDoorCount();
			if (count == 1) {
				this.utils.openBleDoor(1);
			} else if (count > 1) {
				Intent intent = new Intent();
				intent.setAction("com.renvelor.brc.openDoor.SearchDeviceReceiver");
				Bundle bundle = new Bundle();
				// The list is sent under the key "listobj" to the SearchDeviceReceiver action, so
				// the receiver must read that key.
				bundle.putSerializable("listobj", this.utils.doorResults);
				intent.putExtras(bundle);
				this.utils.context.sendOrderedBroadcast(intent, null);
			} else {
				Intent intent = new Intent();
				intent.setAction(Config.OPENDOOR_RESULT_ACTION);
				// Code 2 means no door was found, set apart from 1 for opened and 0 for failed
				// used by the completion listeners.
				intent.putExtra("result", 2);
				this.utils.context.sendOrderedBroadcast(intent, null);
			}
		} else {
			int count = this.utils.loadFrontDoorCount();
			if (count == 1) {
				this.utils.openWifiDoor(1);
			} else if (count > 1) {
				Intent intent = new Intent();
				intent.setAction("com.renvelor.brc.openDoor.SearchDeviceReceiver");
				Bundle bundle = new Bundle();
				bundle.putSerializable("listobj", this.utils.doorResults);
				intent.putExtras(bundle);
				this.utils.context.sendOrderedBroadcast(intent, null);
			} else {
				Intent intent = new Intent();
				intent.setAction(Config.OPENDOOR_RESULT_ACTION);
				intent.putExtra("result", 2);
				this.utils.context.sendOrderedBroadcast(intent, null);
			}
		}
	}
}
