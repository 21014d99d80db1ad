/*
 * Checks that analysisJSON returns a JSONArray only for array text and null for an object, and
 * that analysisJSONObject returns null for text that is not JSON, which the address-map test hands
 * to its handler.
 */
package com.torberel.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AjaxJsonUtilTest {
	@Test
	public void parsesArraysAndObjectsAndGivesNullForOtherText() throws Exception {
		assertEquals("1001", AjaxJsonUtil.analysisJSON("[{\"xqbh\":\"1001\"}]").getJSONObject(0).getString("xqbh"));
		assertEquals(2, AjaxJsonUtil.analysisJSONObject("{\"fjgs\":2}").getInt("fjgs"));
		assertNull(AjaxJsonUtil.analysisJSON("{\"fjgs\":2}"));
		assertNull(AjaxJsonUtil.analysisJSONObject("<html>busy</html>"));
	}
}
