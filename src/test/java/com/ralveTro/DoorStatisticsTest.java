package com.ralveTro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvelor.brc.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AppContext.class)
public class DoorStatisticsTest {

	/** An open statistic the server did not take waits in the queue and goes out on the next start. */
	@Test
	public void queuedStatisticSentOnNextStart() throws Exception {
		Backend.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Config.saveDoorDataStatistics(app, new JSONObject().put("doorName", "东门").put("openResults", "1"));
		SharedPreferences queue = app.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
		assertTrue(queue.getString("DoorDataStatistics", "").contains("东门"));

		Config.uploadingDoorDataStatistics(app);
		for (int i = 0; i < 100 && !queue.getString("DoorDataStatistics", "").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("", queue.getString("DoorDataStatistics", ""));
	}
}
