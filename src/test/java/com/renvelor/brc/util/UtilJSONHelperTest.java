package com.renvelor.brc.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilJSONHelperTest {

	/** Only a boolean true "success" counts; malformed replies are no success. */
	@Test
	public void successFlag() {
		assertTrue(UtilJSONHelper.isSuccess("{\"success\":true}"));
		assertFalse(UtilJSONHelper.isSuccess("{\"success\":false}"));
		assertFalse(UtilJSONHelper.isSuccess("not json"));
	}
}
