package com.ralveTro;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.TestSupport;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.Backend;
import cn.com.reformer.rfBleService.BleService;

/** Door tests: the seeded doors of stubs/data.json, a phone with BLE or with WiFi only, the statistics the stand-in got. */
@RunWith(RobolectricTestRunner.class)
public abstract class DoorTestBase {
	/** 东大门, a key door (CONTROL_SN 1001): its BLE id and WiFi SSID */
	static final String FRONT_KEY = "0A1B2C3D4E5F607182", FRONT_SSID = "CUIHU-DOOR-1";
	/** 北门, a second key door: its BLE id */
	static final String NORTH_KEY = "2A3B4C5D6E7F8091A2";
	/** 1栋单元门, a router door (CONTROL_SN 0) on the LAN: its WiFi SSID and BLE id */
	static final String CELL_SSID = "CUIHU-B1", CELL_KEY = "1A2B3C4D5E6F708192";
	AppContext app;

	@Before
	public void resetDoors() throws Exception {
		for (Class<?> c : new Class<?>[] { LanOpenDoorUtils.class, WifiAdmin.class, SoundPoolHandler.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		System.setProperty("reformer.ble.doors", "");
		System.setProperty("reformer.wifi.doors", "");
		app = (AppContext) RuntimeEnvironment.getApplication();
		TestSupport.startBackend();
	}

	/** A phone with Bluetooth LE switched on, and the door SDK's service */
	void ble(String doorsInRange) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				Robolectric.setupService(BleService.class).onBind(null));
		System.setProperty("reformer.ble.doors", doorsInRange);
	}

	/** A phone without BLE that sees the door WiFi ssids and is on the first of them */
	void wifi(String... ssids) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		ScanResult[] seen = new ScanResult[ssids.length];
		for (int i = 0; i < ssids.length; i++) {
			seen[i] = new ScanResult();
			seen[i].SSID = ssids[i];
		}
		shadowOf(wm).setScanResults(List.of(seen));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssids[0]);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** The newest door-open statistic the backend stand-in received */
	static JSONObject lastStat() {
		JSONArray all = doorStats();
		return all.length() == 0 ? new JSONObject() : all.optJSONArray(0).optJSONObject(0);
	}

	static int stats() {
		return doorStats().length();
	}

	private static JSONArray doorStats() {
		try {
			return new JSONArray(Backend.doorStats());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
