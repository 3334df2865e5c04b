package com.ralveTro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Shake to open: the shake service the switch starts opens the door in range, and the home page says so. */
public class SenSorServiceTest extends DoorTestBase {

	@Test
	public void shakeOpensTheDoorInRange() throws Exception {
		TestSupport.login();
		ble(FRONT_KEY);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Robolectric.buildService(SenSorService.class).create().startCommand(0, 1);

		// the service lets no shake count in its first 3 s; a gentle move does not open
		Thread.sleep(3100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 300, 300, -300 }).build());
		TestSupport.idleUntil(() -> "开门成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
