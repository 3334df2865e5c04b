/*
 * Opens the cell door over the LAN through openDoorActivity in DoorType 2. A local door listener
 * answers the open, and the test checks the single door button, the state text, the listener's
 * count of opens and the backend statistic recorded for that open.
 */
package com.ralveTro;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;
import com.vallevel.life.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.device.LanDoor;

/** The front-door and cell-door opener, from its manifest entry: the cell door on the phone's WiFi opens over the LAN, the screen says so and the statistic names the door. */
public class openDoorActivityTest extends DoorTestBase {

	@Test
	public void cellDoorOpensOverTheLan() throws Exception {
		LanDoor lan = new LanDoor(0, "admin");
		// The listener's own port reaches the app through the door.lan.port property, so the open
		// goes to this listener.
		System.setProperty("door.lan.port", String.valueOf(lan.getPort()));
		TestSupport.login();
		wifi(CELL_SSID, FRONT_SSID);
		openDoorActivity screen = Robolectric.buildActivity(openDoorActivity.class, new Intent().putExtra("DoorType", 2)).setup().get();
		TextView first = screen.findViewById(R.id.btnOpenDoor1);
		TestSupport.idleUntil(() -> first.getVisibility() == View.VISIBLE);
		assertEquals("1栋单元门", text(first));
		// Two SSIDs are visible, yet only the cell door gets a button; the second button stays
		// gone.
		assertEquals(View.GONE, screen.findViewById(R.id.btnOpenDoor2).getVisibility());
		assertEquals(screen.getString(R.string.text_have_search_sn), text(screen.findViewById(R.id.stateinfo)));

		int before = stats();
		first.performClick();
		// Waits for exactly one open at the listener before the state text is checked.
		TestSupport.idleUntil(() -> lan.opens == 1);
		TestSupport.idleUntil(() -> text(screen.findViewById(R.id.stateinfo)).equals(screen.getString(R.string.open_door_succeed)));
		TestSupport.idleUntil(() -> stats() > before);
		assertEquals("1", lastStat().getString("openResults"));
		assertEquals("1栋单元门", lastStat().getString("doorName"));
		// Mode 2 marks a LAN open; the BLE opens in OkoDoorActivityTest record 1.
		assertEquals("2", lastStat().getString("openSignModel"));
		lan.close();
	}
}
