/*
 * Loads Bluetooth doors of the given type. Mode 3 tries type 1, then type 2, and opens the first
 * entry of the first type that has any doors; other modes only load.
 */
package com.ralveTro;

/**
 * 开门指令
 */
final class DoorCommandRunnable implements Runnable {

	final LanOpenDoorUtils utils;
	private int mode;

	public DoorCommandRunnable(LanOpenDoorUtils utils, int mode) {
		this.utils = utils;
		this.mode = 0;
		this.mode = mode;
	}

	@Override
	public final void run() {
		if (this.mode == 3) {
			if (this.utils.loadBleDoorsByType(1) > 0) {
				this.utils.openSelectedDoor(1, 1);
				return;
			}
			if (this.utils.loadBleDoorsByType(2) > 0) {
				this.utils.openSelectedDoor(2, 1);
				return;
			}
			return;
		}
		this.utils.loadBleDoorsByType(this.mode);
	}
}
