/*
 * Robolectric tests of AddrMapsActivity, each opened from the launcher's address button through
 * Phone, which then feeds it GPS fixes, drags and taps and reads back the map's overlays, status
 * and result. Most tests first give the fix 23.1252, 113.3277 and wait until four markers are
 * drawn, so every later check starts from that settled map. The expected names, prices and record
 * numbers come from the backend that Phone starts, so changing that data changes these assertions.
 */
package com.torberel.main;

import static com.torberel.main.Phone.markers;
import static com.torberel.main.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.torberel.main.util.AjaxJsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddrMapsActivityTest {
	MainActivity main;
	AddrMapsActivity map;

	@Before
	public void openFromLauncher() throws Exception {
		main = Phone.launch();
		map = Phone.open(main, R.id.addrMapBtn);
	}

	/** Opens at the first fix (花城大道 85号 in the stand-in's places) once the records there are drawn. */
	void settleAtFirstFix() throws InterruptedException {
		Phone.fix(23.1252, 113.3277);
		// Four markers in all. Later tests rely on this count and on the map being centred on this
		// fix.
		until(() -> markers(map.bm).size() == 4);
	}

	@Test
	public void firstFixRecentresAtZoom16AndLaterFixesMoveOnlyTheDot() throws Exception {
		Phone.fix(23.1252, 113.3277);
		until(() -> map.addr.length() > 0);
		assertEquals(new LatLng(23.1252, 113.3277), map.bm.getMapStatus().target);
		assertEquals(16f, map.bm.getMapStatus().zoom, 0);
		// Idling five seconds lets any delayed work from the first fix run, so the second fix is
		// checked against a settled map: it may move only the location dot, not the centre.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		Phone.fix(23.1300, 113.3300);
		assertEquals(new LatLng(23.1252, 113.3277), map.bm.getMapStatus().target);
		assertEquals(23.13, map.bm.myLocationData.latitude, 0);
	}

	@Test
	public void dragKeepsPinOnCentreAndGeocodesTheSettledCentre() throws Exception {
		settleAtFirstFix();
		// The drag pans the map through MapView's move events. The pin must follow the new centre,
		// and the geocoder's name for that centre must show as a toast and end up in addr.
		Phone.drag((MapView) map.findViewById(R.id.bmapView), 200, -250);
		LatLng centre = map.bm.getMapStatus().target;
		assertEquals(centre, map.centerMarker.getPosition());
		until(() -> "天河区, 珠江西路, 5号".equals(ShadowToast.getTextOfLatestToast()));
		// addr joins the name, longitude and latitude with "|", longitude first, e.g.
		// "...|113.3277|23.1252" for the first fix.
		assertEquals("天河区, 珠江西路, 5号|" + centre.longitude + "|" + centre.latitude, map.addr);
	}

	@Test
	public void recordsInViewBecomeMarkersByGenderOnce() throws Exception {
		settleAtFirstFix();
		for (Marker marker : markers(map.bm)) {
			if (marker == map.centerMarker) continue;
			String hzbh = marker.getExtraInfo().getString("hzbh");
			// Record 2002 uses the m icon and every other record the w icon. hzbh is the assertion
			// message, so a failure names the record.
			assertEquals(hzbh, hzbh.equals("2002") ? R.drawable.m : R.drawable.w, ((MarkerOptions) marker.options).icon.resourceId);
		}
		// Fetching again for the same view must leave the count at four, so records that are
		// already drawn are not added twice.
		map.fetchHzData();
		Thread.sleep(500);
		until(() -> true);
		assertEquals(4, markers(map.bm).size());
	}

	@Test
	public void tappedRecordShowsTipsUntilClosed() throws Exception {
		settleAtFirstFix();
		LatLng record = new LatLng(23.1240, 113.3285);
		// Tapping the record opens the tips panel with its text and recentres the map on it. close
		// hides the panel as INVISIBLE, not GONE.
		Phone.tap((MapView) map.findViewById(R.id.bmapView), record);
		View tips = map.findViewById(R.id.tipsLayout);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("　无房(价格：1100)", ((TextView) map.findViewById(R.id.xqmc)).getText().toString());
		assertEquals("　地址：珠江西路12号", ((TextView) map.findViewById(R.id.xqdz)).getText().toString());
		assertEquals(record, map.bm.getMapStatus().target);
		map.findViewById(R.id.close).performClick();
		assertEquals(View.INVISIBLE, tips.getVisibility());
	}

	@Test
	public void sendReturnsTheRecordAndDoneReturnsTheAddress() throws Exception {
		settleAtFirstFix();
		// A tapped record sent with sendReq returns HZ_MAP_BACK_CODE with only hzbh, which the
		// launcher prints as a single line.
		Phone.tap((MapView) map.findViewById(R.id.bmapView), new LatLng(23.1255, 113.3281));
		map.findViewById(R.id.sendReq).performClick();
		assertEquals(MainActivity.HZ_MAP_BACK_CODE, shadowOf(map).getResultCode());
		Phone.back(main, map);
		assertEquals("hzbh: 2001", ((TextView) main.findViewById(R.id.result)).getText().toString());

		// Each part opens a fresh screen because back has destroyed the previous one.
		map = Phone.open(main, R.id.addrMapBtn);
		settleAtFirstFix();
		until(() -> map.addr.length() > 0);
		// The done item returns addr under bv, together with the req extra the launcher sent.
		assertTrue(shadowOf(map).clickMenuItem(R.id.addrSelDone));
		assertEquals(MainActivity.ADDR_MAP_BACK_CODE, shadowOf(map).getResultCode());
		Phone.back(main, map);
		assertEquals("bv: 天河区, 花城大道, 85号|113.3277|23.1252\nreq: addr", ((TextView) main.findViewById(R.id.result)).getText().toString());

		map = Phone.open(main, R.id.addrMapBtn);
		// Home finishes without a result. Once the screen is destroyed, a new fix must not reach
		// its map, so its location updates have stopped.
		assertTrue(shadowOf(map).clickMenuItem(android.R.id.home));
		Phone.back(main, map);
		Phone.fix(23.1252, 113.3277);
		assertNull(map.bm.myLocationData);
	}

	@Test
	public void aPlaceTheGeocoderCannotNameKeepsTheAddress() throws Exception {
		// The map still moves to a point that the geocoder gives no name for, but addr keeps its
		// starting value.
		Phone.fix(21.0, 113.3);
		until(() -> new LatLng(21.0, 113.3).equals(map.bm.getMapStatus().target));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", map.addr);
	}

	@Test
	public void answerThatIsNotJsonDrawsNoMarker() throws Exception {
		// A reply that is not a JSON array parses to null, as AjaxJsonUtilTest checks. The handler
		// must then draw nothing rather than fail.
		Message msg = new Message();
		msg.obj = AjaxJsonUtil.analysisJSON("<html>busy</html>");
		map.handler.handleMessage(msg);
		assertEquals(0, markers(map.bm).size());
	}
}
