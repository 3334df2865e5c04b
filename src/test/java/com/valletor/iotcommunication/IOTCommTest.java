/*
 * Exercises IOTComm against a local IotDevice. commFor sets the search host and port system
 * properties and installs a delegate that records callbacks into events and found. One test
 * searches and then links. The other links first, then searches again, and checks that data still
 * passes. await polls without failing, so each wait is followed by an assertion.
 */
package com.valletor.iotcommunication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valletor.iotcommunication.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.IotDevice;

@RunWith(RobolectricTestRunner.class)
public class IOTCommTest {
	/**
	 * Holds entries such as "finish", "connected <mac>" and "data <text>", which the tests wait
	 * on.
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * Raw bytes of the latest search result; each result overwrites the last one.
	 */
	byte[] found;

	/** The README's example: search the LAN, then link to the device found and talk through the pipe. */
	@Test
	public void searchThenLink() throws Exception {
		IotDevice device = new IotDevice(0, new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0x01, 0x02, 0x03 }, "door-1", "pw");
		Context context = RuntimeEnvironment.getApplication();
		IOTComm comm = commFor(device);

		comm.searchDevicesWithTimeout(context, 500);
		await(() -> events.contains("finish"));
		assertNotNull(found);
		// The six bytes the device was built with come back as dash-separated uppercase hex: AC CF
		// 23 01 02 03 gives AC-CF-23-01-02-03.
		String mac = DeviceInfoUtil.getMacFromByte(found, 9);
		assertEquals("AC-CF-23-01-02-03", mac);

		// Returns true on success; "pw" matches the password the device was created with, and it
		// connects to the device's TCP port on loopback.
		assertTrue(comm.connectDeviceWithMAC(context, true, mac, "pw", "127.0.0.1", device.getTcpPort(), 3000));
		comm.sendData(mac, "hello".getBytes());
		await(() -> events.contains("data hello"));
		assertTrue(events.contains("connected AC-CF-23-01-02-03"));
		assertTrue(events.contains("info Success to send data"));
		// The library exits before the device closes.
		comm.exit();
		device.close();
	}

	/** A search run again while linked to the device keeps the link: data still goes through the pipe. */
	@Test
	public void searchAgainKeepsTheLink() throws Exception {
		IotDevice device = new IotDevice(0, new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0x01, 0x02, 0x04 }, "door-2", "pw");
		Context context = RuntimeEnvironment.getApplication();
		IOTComm comm = commFor(device);
		String mac = "AC-CF-23-01-02-04";
		assertTrue(comm.connectDeviceWithMAC(context, true, mac, "pw", "127.0.0.1", device.getTcpPort(), 3000));

		comm.searchDevicesWithTimeout(context, 500);
		await(() -> events.contains("finish"));
		// The search still reports the linked device's MAC.
		assertEquals(mac, DeviceInfoUtil.getMacFromByte(found, 9));
		comm.sendData(mac, "again".getBytes());
		await(() -> events.contains("data again"));
		// Needed because await returns silently on timeout.
		assertTrue(events.contains("data again"));
		comm.exit();
		device.close();
	}

	/** Points the search at the device stand-in and records what the library reports. */
	private IOTComm commFor(IotDevice device) {
		// Set before getIOTCommInstance so the library's search goes to the device's search port
		// on loopback.
		System.setProperty("iotcomm.search.host", "127.0.0.1");
		System.setProperty("iotcomm.search.port", String.valueOf(device.getSearchPort()));
		IOTComm comm = IOTComm.getIOTCommInstance(RuntimeEnvironment.getApplication());
		comm.setcDelegete(new IOTCommDelegate() {
			public void iotCommunicateInfo(String info, String mac) { events.add("info " + info); }
			public void receivedSearchResultData(byte[] data) { found = data; }
			public void searchFinish() { events.add("finish"); }
			public void tcpDidConnectSuccessWithMAC(String mac) { events.add("connected " + mac); }
			public void tcpDidReceivedData(byte[] data, String mac) { events.add("data " + new String(data)); }
		});
		return comm;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of idling plus a 50 ms sleep, about 5 s; on timeout it simply
		// returns, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
