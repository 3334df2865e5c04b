package com.ralveTro;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.device.LanDoor;

public class LanDoorConnectionTest {

	/** The router door: login, handshake says closed, the open frame opens it and the callback hears so. */
	@Test
	public void opensClosedLanDoor() throws Exception {
		LanDoor door = new LanDoor(0, "admin");
		System.setProperty("door.lan.port", String.valueOf(door.getPort()));
		List<Boolean> states = new ArrayList<Boolean>();
		new LanDoorConnection("127.0.0.1", "null", "admin", states::add).run();
		assertEquals(1, door.opens);
		assertEquals(List.of(true), states);

		// a refused login ends the session before any frame
		new LanDoorConnection("127.0.0.1", "null", "wrong", states::add).run();
		assertEquals(1, door.opens);
		assertEquals(1, states.size());
		door.close();
	}
}
