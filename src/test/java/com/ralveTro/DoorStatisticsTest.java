package com.ralveTro;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DoorStatisticsTest extends DoorTestBase {

	/** An open statistic the server did not take waits in the queue and goes out when the main tabs start next */
	@Test
	public void queuedStatisticSentOnNextStart() throws Exception {
		Config.saveDoorDataStatistics(app, new JSONObject().put("doorName", "东大门").put("openResults", "2"));
		SharedPreferences queue = app.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
		assertTrue(queue.getString("DoorDataStatistics", "").contains("东大门"));

		Robolectric.buildActivity(MainTabActivity.class).setup();
		TestSupport.idleUntil(() -> queue.getString("DoorDataStatistics", "").isEmpty());
		assertEquals("东大门", lastStat().getString("doorName"));
	}
}
