package com.renvelor.brc.util;

import static org.junit.Assert.*;

import com.renvelor.brc.bean.EhecdHouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilJSONHelperTest {

	/** My houses reads each house of the reply as a bean; defRes tells the current one. */
	@Test
	public void readsHouseReplyIntoBean() throws Exception {
		EhecdHouse house = UtilJSONHelper.getSingleBean("{\"defRes\":\"0\",\"projectName\":\"翠园\",\"resourceName\":\"1-101\"}", EhecdHouse.class);
		assertEquals("0", house.defRes);
		assertEquals("翠园", house.projectName);
		assertEquals("1-101", house.resourceName);
		assertNull(house.contactId);
	}

	/** Only a boolean true "success" counts; malformed replies are no success. */
	@Test
	public void successFlag() {
		assertTrue(UtilJSONHelper.isSuccess("{\"success\":true}"));
		assertFalse(UtilJSONHelper.isSuccess("{\"success\":false}"));
		assertFalse(UtilJSONHelper.isSuccess("not json"));
	}
}
