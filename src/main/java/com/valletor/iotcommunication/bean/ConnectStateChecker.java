package com.valletor.iotcommunication.bean;

import android.util.Log;

import java.net.Socket;

/**
 * ConnectStateChecker
 * 
 * 
 */
public class ConnectStateChecker extends Thread {
	private final String TAG = ConnectStateChecker.class.getSimpleName();
	private Socket socket;
	private String mac;
	private volatile boolean isConnected = true;

	/**
	 * Constructor
	 * 
	 * @param socket
	 *            the socket connection corresponding device
	 * @param mac
	 */
	public ConnectStateChecker(Socket socket, String mac) {
		this.socket = socket;
		this.mac = mac;
	}

	@Override
	public void run() {
		while (true) {
			try {
				// Send a urg data to check the connect state
				socket.sendUrgentData(0xFF);
				Log.d(TAG, "connect------------>mac:" + mac);
				Thread.sleep(3000);
			} catch (Exception e) {
				// If this thread couldn't use the sendurgentdata function,
				// the connect has broken.
				Log.e(TAG, "------------>mac:" + mac + " connect has broken");
				isConnected = false;
				e.printStackTrace();
				break;
			}
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

}
