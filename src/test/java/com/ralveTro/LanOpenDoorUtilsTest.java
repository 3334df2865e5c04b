package com.ralveTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renvelor.brc.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.com.reformer.rfBleService.BleService;
import stub.device.LanDoor;

/** The door search and open of OkoDoorActivity, HomePageFragment and SenSorService, through the door stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class LanOpenDoorUtilsTest {
	static final String DOORS = "{\"projectDoorList\":[{\"ROUTE_NAME\":\"door-a\",\"ROUTE_PASS\":\"\",\"ROUTE_MAC\":\"door-a2\",\"CONTROL_SN\":\"@SN\","
			+ "\"CONTROL_PASS\":\"010203040506070809\",\"COMMUNITY_NAME\":\"翠园\",\"DOOR_NAME\":\"东门\",\"PROJECT_ID\":\"p1\"}]}";
	final List<Integer> results = new ArrayList<Integer>();
	AppContext app;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { LanOpenDoorUtils.class, WifiAdmin.class, SoundPoolHandler.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = (AppContext) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { results.add(i.getIntExtra("result", -1)); }
		}, new IntentFilter(com.ralveTro.Config.OPENDOOR_RESULT_ACTION));
	}

	private void doors(String controlSn) {
		app.getSharedPreferences("DoorConfig", Context.MODE_PRIVATE).edit().putString("DoorData", DOORS.replace("@SN", controlSn)).commit();
	}

	/** BLE: an open within 2 s of the last is refused and answers nothing; then the door opens; with no door in range the search says so. */
	@Test
	public void bleOpenThrottleAndNoDoor() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				Robolectric.setupService(BleService.class).onBind(null));
		doors("1001");
		System.setProperty("reformer.ble.doors", "010203040506070809");
		LanOpenDoorUtils utils = LanOpenDoorUtils.getSingle(app);
		utils.SearchAndOpenDoor();
		await(1000, () -> false);
		assertEquals(List.of(), results);

		Thread.sleep(2100);
		utils.SearchAndOpenDoor();
		await(3000, () -> results.size() == 1);
		assertEquals(List.of(1), results);

		System.setProperty("reformer.ble.doors", "");
		utils.SearchAndOpenDoor();
		await(5000, () -> results.size() == 2);
		assertEquals(List.of(1, 2), results);
	}

	/** WiFi: on the door's WiFi, a router door (CONTROL_SN 0) is opened over the LAN, a key door through the WiFi key. */
	@Test
	public void wifiRouterAndKeyDoors() throws Exception {
		LanDoor door = new LanDoor(0, "admin");
		System.setProperty("door.lan.host", "127.0.0.1");
		System.setProperty("door.lan.port", String.valueOf(door.getPort()));
		System.setProperty("reformer.wifi.doors", "door-a");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult sr = new ScanResult();
		sr.SSID = "door-a";
		shadowOf(wm).setScanResults(List.of(sr));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("door-a");
		shadowOf(wm).setConnectionInfo(info);
		doors("0");
		LanOpenDoorUtils utils = LanOpenDoorUtils.getSingle(app);
		Thread.sleep(2100);
		utils.SearchAndOpenDoor();
		await(5000, () -> door.opens == 1);
		assertEquals(1, door.opens);

		doors("1001");
		Thread.sleep(2100);
		utils.SearchAndOpenDoor();
		await(3000, () -> results.size() == 1);
		assertEquals(List.of(1), results);
		assertEquals(1, door.opens);
		door.close();
	}

	private static void await(long ms, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
