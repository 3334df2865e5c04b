// Stand-in for the Baidu location SDK: the position comes from the system properties baidu.latitude,
// baidu.longitude (degrees) and baidu.city; without both coordinates there is no fix and listeners get null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) return;
			BDLocation location = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * The context is ignored here, while Baidu's client uses it to reach the device's location
	 * services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	static BDLocation currentLocation() {
		String lat = System.getProperty("baidu.latitude"), lng = System.getProperty("baidu.longitude");
		if (lat == null || lng == null) return null;
		try {
			// Accuracy is fixed at 30 metres here, while Baidu reports each fix's own radius.
			return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng), 30f,
					System.getProperty("baidu.city"));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
