package com.ralveTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.vallevel.life.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** One-tap door opening (OkoDoorActivity) from the home grid, its shake switch, and the rules of an open. */
public class OkoDoorActivityTest extends DoorTestBase {

	/** Home grid → door screen: for the verified resident the one door in range opens over BLE, the backend counts it, the screen closes after 5 s */
	@Test
	public void homeGridOpensTheDoorInRange() throws Exception {
		TestSupport.login();
		ble(FRONT_KEY);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View[] cell = new View[1];
		TestSupport.idleUntil(() -> (cell[0] = doorCell(tabs.getWindow().getDecorView())) != null);
		GridView grid = (GridView) cell[0];
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("1".equals(((HomeInfo) grid.getAdapter().getItem(i)).getModule()))
				grid.performItemClick(null, i, i);
		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertEquals(OkoDoorActivity.class.getName(), started.getComponent().getClassName());

		int before = stats();
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class, started).setup().get();
		TextView state = door.findViewById(R.id.tv_state_info);
		TestSupport.idleUntil(() -> text(state).equals("开门成功，主人欢迎回家！"));
		TestSupport.idleUntil(() -> stats() > before);
		assertEquals("东大门", lastStat().getString("doorName"));
		assertEquals("1", lastStat().getString("openResults"));
		assertEquals("1", lastStat().getString("openSignModel"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(door.isFinishing());
	}

	/** A resident without a verified house is asked to bind one */
	@Test
	public void unverifiedResidentIsAskedToBindAHouse() {
		TestSupport.login("13900139000", "654321");
		ble("");
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class).setup().get();
		assertEquals(View.VISIBLE, door.findViewById(R.id.ll_bound).getVisibility());
		door.findViewById(R.id.bt_bound).performClick();
		Intent bind = shadowOf(door).getNextStartedActivity();
		assertEquals(BoundHouseActivity.class.getName(), bind.getComponent().getClassName());
	}

	/** The shake switch starts the shake service and stops it again, and keeps the choice */
	@Test
	public void shakeSwitchStartsAndStopsTheShakeService() {
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class).setup().get();
		assertEquals(View.VISIBLE, door.findViewById(R.id.ll_login).getVisibility());
		door.findViewById(R.id.refresh).performClick();
		assertEquals(SenSorService.class.getName(), last(shadowOf(app).getAllStartedServices()).getComponent().getClassName());
		assertEquals(1, app.getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE).getInt("IsSensorOpenDoor", 0));
		assertEquals("关闭摇一摇", text(door.findViewById(R.id.tv_shake)));

		door.findViewById(R.id.refresh).performClick();
		assertEquals(SenSorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, app.getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE).getInt("IsSensorOpenDoor", 0));
		assertEquals("开启摇一摇", text(door.findViewById(R.id.tv_shake)));
	}

	/** No door in range is said and counted; a door that refuses shows the failure; an open within 2 s of the last is dropped, a later one goes through */
	@Test
	public void noDoorRefusedOpenAndThrottle() throws Exception {
		TestSupport.login();
		ble("");
		ActivityController<OkoDoorActivity> first = Robolectric.buildActivity(OkoDoorActivity.class).setup();
		TextView state = first.get().findViewById(R.id.tv_state_info);
		TestSupport.idleUntil(() -> text(state).equals("没有检测到设备，请靠近门禁"));
		TestSupport.idleUntil(() -> "3".equals(lastStat().optString("openResults")));
		first.pause().stop().destroy();

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		wifi(FRONT_SSID);
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class).setup().get();
		TextView wifiState = door.findViewById(R.id.tv_state_info);
		TestSupport.idleUntil(() -> text(wifiState).equals("开门超时，请重试"));
		TestSupport.idleUntil(() -> "2".equals(lastStat().optString("openResults")));

		System.setProperty("reformer.wifi.doors", FRONT_SSID);
		int before = stats();
		door.findViewById(R.id.bt_door_an).performClick();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在开门，请稍后...", text(wifiState));
		assertEquals(before, stats());

		Thread.sleep(1100);
		door.findViewById(R.id.bt_door_an).performClick();
		TestSupport.idleUntil(() -> text(wifiState).equals("开门成功，主人欢迎回家！"));
	}

	/** The LAN door on the phone's WiFi does not answer: the screen says the open failed, and the failure is counted for that door */
	@Test
	public void unreachableLanDoorFails() throws Exception {
		TestSupport.login();
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("door.lan.port", String.valueOf(gone.getLocalPort()));
		gone.close();
		wifi(CELL_SSID);
		int before = stats();
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class).setup().get();
		TextView state = door.findViewById(R.id.tv_state_info);
		TestSupport.idleUntil(() -> text(state).equals("开门超时，请重试"));
		TestSupport.idleUntil(() -> stats() > before);
		assertEquals("2", lastStat().getString("openResults"));
		assertEquals("1栋单元门", lastStat().getString("doorName"));
	}

	private static Intent last(java.util.List<Intent> started) {
		return started.get(started.size() - 1);
	}

	/** Two doors in range are listed; the one tapped opens, and its statistic names it and its community */
	@Test
	public void severalDoorsAreListedAndTheTappedOneOpens() {
		TestSupport.login();
		ble(FRONT_KEY + "," + CELL_KEY);
		OkoDoorActivity door = Robolectric.buildActivity(OkoDoorActivity.class).setup().get();
		ListView list = door.findViewById(R.id.list_door);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, door.findViewById(R.id.ll_list_door).getVisibility());
		assertEquals("东大门", text(list.getAdapter().getView(0, null, list)));
		assertEquals("1栋单元门", text(list.getAdapter().getView(1, null, list)));

		int before = stats();
		shadowOf(list).performItemClick(1);
		TextView state = door.findViewById(R.id.tv_state_info);
		TestSupport.idleUntil(() -> text(state).equals("开门成功，主人欢迎回家！"));
		TestSupport.idleUntil(() -> stats() > before);
		assertEquals("1栋单元门", lastStat().optString("doorName"));
		assertEquals("翠湖花园", lastStat().optString("projectName"));
	}

	/** The home grid page that holds the door cell (module 1) */
	static View doorCell(View v) {
		if (v instanceof GridView && ((GridView) v).getAdapter() != null)
			for (int i = 0; i < ((GridView) v).getAdapter().getCount(); i++)
				if ("1".equals(((HomeInfo) ((GridView) v).getAdapter().getItem(i)).getModule()))
					return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = doorCell(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
