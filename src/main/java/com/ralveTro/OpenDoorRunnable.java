/*
 * Loads doors of the given type through loadDoorsByType. Mode 3 opens the first door of type 1, or
 * else of type 2, if either has any; other modes only load.
 */
package com.ralveTro;

/**
 * 开门指令
 */
final class OpenDoorRunnable implements Runnable {

	final LanOpenDoorUtils utils;
	private int mode;

	public OpenDoorRunnable(LanOpenDoorUtils utils, int mode) {
		this.utils = utils;
		this.mode = 0;
		this.mode = mode;
	}

	@Override
	public final void run() {
		if (this.mode == 3) {
			if (this.utils.loadDoorsByType(1) > 0) {
				this.utils.openDoor(1, 1);
				return;
			}
			if (this.utils.loadDoorsByType(2) > 0) {
				this.utils.openDoor(2, 1);
				return;
			}
			return;
		}
		this.utils.loadDoorsByType(this.mode);
	}
}
