package com.ralveTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Shake to open: the shake service the switch starts opens the door in range, and the home page says so. */
public class SenSorServiceTest extends DoorTestBase {
	private SensorManager sensors;
	private Sensor accelerometer;

	@Test
	public void shakeOpensTheDoorInRange() throws Exception {
		TestSupport.login();
		ble(FRONT_KEY);
		startOnTheHomePage();
		shake();
		TestSupport.idleUntil(() -> "开门成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Several doors in range: the home page's chooser lists each search's own doors, and the door tapped opens */
	@Test
	public void homeChooserListsTheDoorsOfEachSearch() throws Exception {
		TestSupport.login();
		ble(FRONT_KEY + "," + CELL_KEY);
		startOnTheHomePage();
		shake();
		TestSupport.idleUntil(() -> chooser() != null);
		AlertDialog first = chooser();
		assertArrayEquals(new CharSequence[] { "东大门", "1栋单元门" }, shadowOf(first).getItems());
		first.cancel();

		System.setProperty("reformer.ble.doors", FRONT_KEY + "," + NORTH_KEY);
		shake();
		TestSupport.idleUntil(() -> chooser() != null);
		AlertDialog second = chooser();
		assertArrayEquals(new CharSequence[] { "北门", "东大门" }, shadowOf(second).getItems());
		int before = stats();
		shadowOf(second).clickOnItem(0);
		TestSupport.idleUntil(() -> stats() > before);
		assertEquals("北门", lastStat().getString("doorName"));
		assertEquals("1", lastStat().getString("openResults"));
	}

	/** The home page's door chooser, while it shows */
	private static AlertDialog chooser() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && "选择要开的门".contentEquals(shadowOf(d).getTitle()) ? d : null;
	}

	/** The main tabs, and the shake service the switch starts */
	private void startOnTheHomePage() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Robolectric.buildService(SenSorService.class).create().startCommand(0, 1);
	}

	/** The service lets no shake count within 3 s of its start or of the last shake; a gentle move does not open, a shake does */
	private void shake() throws InterruptedException {
		Thread.sleep(3100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 300, 300, -300 }).build());
	}
}
