/*
 * Reports the outcome of a LAN door session, true when the door is read as open.
 */
package com.ralveTro;

/**
 * 门禁状态回调
 */
public abstract interface DoorStateCallback {
	
	void onStateChanged(Boolean isOpen);
}
