// Stand-in for the Reformer WiFi key SDK: the door is the WiFi the phone is on; it answers for the
// SSIDs named in the system property reformer.wifi.doors (comma-separated) and fails otherwise.
package cn.com.reformer.wifikey;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;

public class RfWifiKey {
	private static RfWifiKey key;
	private OnCompletedListener listener;

	public static synchronized RfWifiKey getKey() {
		if (key == null)
			key = new RfWifiKey();
		return key;
	}

	public void setOnCompletedListener(OnCompletedListener listener) {
		this.listener = listener;
	}

	/** Answers on another thread: 0 when the connected SSID is a known door, 1 (no door) otherwise. */
	public void openDoor(Context context, int timeOut) {
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
		final int result = Arrays.asList(System.getProperty("reformer.wifi.doors", "").split(",")).contains(ssid) && ssid.length() > 0 ? 0 : 1;
		final OnCompletedListener l = listener;
		new Thread() {
			@Override
			public void run() {
				if (l != null)
					l.OnCompleted(result);
			}
		}.start();
	}
}
