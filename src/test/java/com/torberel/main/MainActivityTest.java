/*
 * Checks the launcher end to end: the address button starts AddrMapsActivity with req "addr" and a
 * cus extra, leaving it by home shows no_result, and the price button starts PricMapsActivity.
 */
package com.torberel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launcherOpensBothMapsAndShowsWhatComesBack() throws Exception {
		MainActivity main = Phone.launch();
		AddrMapsActivity addr = Phone.open(main, R.id.addrMapBtn);
		Intent opened = addr.getIntent();
		assertEquals("addr", opened.getStringExtra("req"));
		assertTrue(opened.hasExtra("cus"));
		// Home finishes the screen without data, which is the no_result branch of
		// onActivityResult.
		assertTrue(shadowOf(addr).clickMenuItem(android.R.id.home));
		Phone.back(main, addr);
		assertEquals(main.getString(R.string.no_result), ((TextView) main.findViewById(R.id.result)).getText().toString());

		assertEquals(PricMapsActivity.class, Phone.open(main, R.id.pricMapBtn).getClass());
	}
}
