package com.ralveTro;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.device.LanDoor;

public class LanDoorConnectionTest {

	/** The LAN door refuses a wrong login: the session ends before any frame, the door stays shut and the failure is reported */
	@Test
	public void wrongLoginOpensNothing() throws Exception {
		LanDoor door = new LanDoor(0, "admin");
		System.setProperty("door.lan.port", String.valueOf(door.getPort()));
		List<Boolean> states = new ArrayList<Boolean>();
		new LanDoorConnection("127.0.0.1", "null", "wrong", states::add).run();
		assertEquals(0, door.opens);
		assertEquals(List.of(false), states);
		door.close();
	}

	/** A door still open from the last session: the next session asks its state and reports it */
	@Test
	public void doorAlreadyOpenReportsItsState() throws Exception {
		LanDoor door = new LanDoor(0, "admin");
		System.setProperty("door.lan.port", String.valueOf(door.getPort()));
		List<Boolean> states = new ArrayList<Boolean>();
		new LanDoorConnection("127.0.0.1", "null", "admin", states::add).run();
		new LanDoorConnection("127.0.0.1", "null", "admin", states::add).run();
		assertEquals(1, door.opens);
		assertEquals(List.of(true, true), states);
		door.close();
	}
}
