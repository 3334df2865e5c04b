// Stand-in for the Reformer BLE door SDK's service: "finds" the doors named in the system property
// reformer.ble.doors (comma-separated 18-hex-digit door ids) and answers open requests for them.
package cn.com.reformer.rfBleService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;

public class BleService extends Service {
	private final LocalBinder binder = new LocalBinder();
	private final RfBleKey rfBleKey = new RfBleKey();

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public RfBleKey getRfBleKey() {
		return rfBleKey;
	}

	public static class RfBleKey {
		private OnCompletedListener listener;

		public void init(ArrayList<byte[]> keys) {
		}

		public void setOnCompletedListener(OnCompletedListener listener) {
			this.listener = listener;
		}

		/** The doors in range: those named in reformer.ble.doors. */
		public ArrayList<BleDevContext> getDiscoveredDevices() {
			ArrayList<BleDevContext> devices = new ArrayList<BleDevContext>();
			for (String id : System.getProperty("reformer.ble.doors", "").split(",")) {
				if (id.trim().length() == 18) {
					byte[] mac = new byte[9];
					for (int i = 0; i < 9; i++)
						mac[i] = (byte) Integer.parseInt(id.trim().substring(i * 2, i * 2 + 2), 16);
					devices.add(new BleDevContext(mac));
				}
			}
			return devices;
		}

		/** Answers on another thread: 0 when a door in range has this key, 3 (timeout) when none does. */
		public int openDoor(final byte[] key, int timeOut) {
			boolean found = false;
			for (BleDevContext dev : getDiscoveredDevices()) {
				found |= Arrays.equals(dev.mac, key);
			}
			final int result = found ? 0 : 3;
			new Thread() {
				@Override
				public void run() {
					if (listener != null)
						listener.OnCompleted(key, result);
				}
			}.start();
			return 0;
		}
	}
}
