/*
 * Runs as a started service that listens for system connectivity broadcasts while it is alive.
 * When one arrives and AppUtils.checkNet reports a connection, it sends NETWORK_ACTION as a local
 * broadcast.
 */
package com.renvelor.brc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.renvelor.brc.util.AppUtils;

/**
 * 监听网络状态，网络连上时发出 com.renvelor.brc.network.action 本地广播
 */
public class NetworkStateService extends Service {

	public static final String NETWORK_ACTION = "com.renvelor.brc.network.action";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the action and the live check must pass, so a broadcast that reports a lost
			// connection sends nothing.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
					&& AppUtils.checkNet(context)) {
				// A local broadcast reaches only receivers in this process that are registered
				// with LocalBroadcastManager.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NETWORK_ACTION));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the lifetime of the service and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is meant to be started.
		return null;
	}
}
