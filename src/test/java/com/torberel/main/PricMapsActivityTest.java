/*
 * Robolectric tests of PricMapsActivity, opened from the launcher's price button. Setup waits
 * until the first load has drawn four community markers around the starting centre. The tests
 * cover moving to a GPS fix, price labels and markers per community, the room-count buttons,
 * switching between price and shared-rent records, returning a tapped item, and the search list
 * with its geocoding fallback. Small helpers read the TextOptions labels and a TextView's text,
 * and type a search key.
 */
package com.torberel.main;

import static com.torberel.main.Phone.markers;
import static com.torberel.main.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PricMapsActivityTest {
	/**
	 * The centre the screen opens on; tests compare against it to show that the map did not move.
	 */
	static final LatLng GUANGZHOU = new LatLng(23.125212, 113.327690);
	MainActivity main;
	PricMapsActivity map;
	MapView view;

	@Before
	public void openFromLauncher() throws Exception {
		main = Phone.launch();
		map = Phone.open(main, R.id.pricMapBtn);
		view = (MapView) map.findViewById(R.id.bmapView);
		// Four markers means the first load has been drawn, and every test starts from that state.
		until(() -> markers(map.bm).size() == 4);
	}

	/**
	 * A sorted set, so drawing order does not matter and equal label texts collapse into one
	 * entry.
	 */
	TreeSet<String> labels() {
		TreeSet<String> labels = new TreeSet<String>();
		for (Overlay overlay : map.bm.overlays) {
			if (overlay.options instanceof TextOptions) labels.add(((TextOptions) overlay.options).text);
		}
		return labels;
	}

	String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/**
	 * Typing alone starts the search. The list is waited for because the results arrive later.
	 */
	ListView search(String key) throws InterruptedException {
		((EditText) map.findViewById(R.id.search)).setText(key);
		ListView list = (ListView) map.findViewById(R.id.searchList);
		until(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void opensOnGuangzhouAndMovesToAFixThere() throws Exception {
		assertEquals(GUANGZHOU, map.bm.getMapStatus().target);
		assertEquals(16f, map.bm.getMapStatus().zoom, 0);
		// A fix near GUANGZHOU shows a toast and moves the map there. After a drag, mylocbtn must
		// bring the map back to that same fix, so the screen keeps the last fix it accepted.
		Phone.fix(23.1198, 113.3226);
		until(() -> "切换到你的位置".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> new LatLng(23.1198, 113.3226).equals(map.bm.getMapStatus().target));
		Phone.drag(view, 100, 100);
		map.findViewById(R.id.mylocbtn).performClick();
		until(() -> new LatLng(23.1198, 113.3226).equals(map.bm.getMapStatus().target));
	}

	@Test
	public void aFixOutsideGuangzhouKeepsTheMap() throws Exception {
		// A fix at 22.5431, 114.0579 only shows a toast and leaves the centre, and mylocbtn then
		// returns to GUANGZHOU rather than to the rejected fix.
		Phone.fix(22.5431, 114.0579);
		until(() -> "当前位置不在广州市".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(GUANGZHOU, map.bm.getMapStatus().target);
		map.findViewById(R.id.mylocbtn).performClick();
		until(() -> GUANGZHOU.equals(map.bm.getMapStatus().target));
	}

	@Test
	public void aFixTheGeocoderCannotNameKeepsTheMap() throws Exception {
		// For 21.0, 113.3, which the geocoder cannot name, the fix is dropped and the map stays
		// put, unlike the address map, which still recentres.
		Phone.fix(21.0, 113.3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(GUANGZHOU, map.bm.getMapStatus().target);
	}

	@Test
	public void communitiesInViewGetAPriceLabelAndAMarkerOnce() throws Exception {
		// Each label is a price followed by a space, one per community in view.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("3800 ", "4300 ", "4500 ", "4800 ")), labels());
		for (Marker marker : markers(map.bm)) assertEquals(R.drawable.loc_un, ((MarkerOptions) marker.options).icon.resourceId);
		// This short drag stays under the tap slop and acts as a tap at the centre, not a pan; the
		// marker count must stay four.
		Phone.drag(view, 5, 5);
		Thread.sleep(500);
		until(() -> true);
		assertEquals(4, markers(map.bm).size());
	}

	@Test
	public void roomCountButtonsHighlightAndReload() throws Exception {
		// The opening load uses fjgs 2, as the returned result in the next test shows. topBtn0
		// reloads with "0", which brings a 1800 label and still four labels, and swaps to the
		// selected colours while topBtn2 goes back to the default.
		int sel = map.getResources().getColor(R.color.btn_bg_sel), def = map.getResources().getColor(R.color.btn_bg_def);
		map.findViewById(R.id.topBtn0).performClick();
		until(() -> labels().contains("1800 "));
		assertEquals("0", map.fjgs);
		assertEquals(4, labels().size());
		assertEquals(sel, ((ColorDrawable) map.findViewById(R.id.topBtn0).getBackground()).getColor());
		assertEquals(def, ((ColorDrawable) map.findViewById(R.id.topBtn2).getBackground()).getColor());
		assertEquals(map.getResources().getColor(R.color.btn_txt_sel), ((Button) map.findViewById(R.id.topBtn0)).getCurrentTextColor());
	}

	@Test
	public void tappedCommunitySendsItsNumberAndRoomCount() throws Exception {
		// Tapping community 1001 shows its average price and address and relabels sendReq. Sending
		// returns PRIC_MAP_BACK_CODE with xqbh and the current fjgs, printed in sorted key order.
		Phone.tap(view, new LatLng(23.1262, 113.3270));
		assertEquals("　花城汇(均价：4500)", text(R.id.xqmc));
		assertEquals("　地址：花城大道68号", text(R.id.xqdz));
		assertEquals(" 发求租需求 ", text(R.id.sendReq));
		map.findViewById(R.id.sendReq).performClick();
		assertEquals(MainActivity.PRIC_MAP_BACK_CODE, shadowOf(map).getResultCode());
		Phone.back(main, map);
		assertEquals("fjgs: 2\nxqbh: 1001", ((TextView) main.findViewById(R.id.result)).getText().toString());
		// The destroyed screen must ignore later fixes.
		Phone.fix(23.1198, 113.3226);
		assertNull(map.bm.myLocationData);
	}

	@Test
	public void sharedRentButtonShowsRecordsAndPriceButtonSwitchesBack() throws Exception {
		// myhzbtn swaps the four communities for three shared-rent records and the two button
		// images; tapping record 2002 shows its m icon and price and relabels sendReq. mypricbtn
		// brings back the four price labels. After switching back, sending a record returns
		// HZ_MAP_BACK_CODE with its hzbh.
		ImageView hz = (ImageView) map.findViewById(R.id.myhzbtn), pric = (ImageView) map.findViewById(R.id.mypricbtn);
		hz.performClick();
		until(() -> markers(map.bm).size() == 3);
		assertEquals(R.drawable.myhzbtn, shadowOf(hz.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.mypricbtn_n, shadowOf(pric.getDrawable()).getCreatedFromResId());
		Phone.tap(view, new LatLng(23.1247, 113.3268));
		assertEquals(R.drawable.m, ((MarkerOptions) markers(map.bm).get(1).options).icon.resourceId);
		assertEquals("　有房(价格：1500)", text(R.id.xqmc));
		assertEquals(" 发合租需求 ", text(R.id.sendReq));
		pric.performClick();
		until(() -> labels().size() == 4);
		assertEquals(R.drawable.mypricbtn, shadowOf(pric.getDrawable()).getCreatedFromResId());
		hz.performClick();
		until(() -> markers(map.bm).size() == 3);
		Phone.tap(view, new LatLng(23.1247, 113.3268));
		map.findViewById(R.id.sendReq).performClick();
		assertEquals(MainActivity.HZ_MAP_BACK_CODE, shadowOf(map).getResultCode());
		assertEquals("2002", shadowOf(map).getResultIntent().getStringExtra("hzbh"));
	}

	@Test
	public void searchListsCommunitiesAndTheTypedText() throws Exception {
		// A key that matches one community lists two rows: that community, then a last row whose
		// xqdz invites a search for the typed text. Clearing the text hides the list.
		ListView list = search("花城");
		assertEquals(2, list.getCount());
		assertEquals("花城汇", ((Map<?, ?>) list.getItemAtPosition(0)).get("xqmc"));
		assertEquals("点击进行搜索", ((Map<?, ?>) list.getItemAtPosition(1)).get("xqdz"));
		((EditText) map.findViewById(R.id.search)).setText("");
		assertEquals(View.INVISIBLE, list.getVisibility());
		// The list is hidden by hand; the searchOrBtn menu item must show it again. No community
		// matches, so only the typed-text row remains, with the text as its xqmc.
		search("无此小区").setVisibility(View.INVISIBLE);
		assertTrue(shadowOf(map).clickMenuItem(R.id.searchOrBtn));
		until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getCount());
		assertEquals("无此小区", ((Map<?, ?>) list.getItemAtPosition(0)).get("xqmc"));
	}

	@Test
	public void pickedResultIsShownAndTypedTextIsGeocoded() throws Exception {
		// Picking a community shows its tips and moves the map to it. Picking the last row
		// geocodes the typed text and moves there, and a text the geocoder cannot place leaves the
		// map where it was.
		ListView list = search("天河城");
		list.performItemClick(null, 0, 0);
		until(() -> text(R.id.xqmc).equals("　天河城公寓(均价：4100)"));
		assertEquals(new LatLng(23.1325, 113.3262), map.bm.getMapStatus().target);
		list = search("广州塔");
		list.performItemClick(null, list.getCount() - 1, 0);
		until(() -> new LatLng(23.1066, 113.3245).equals(map.bm.getMapStatus().target));
		list = search("无此小区");
		list.performItemClick(null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(new LatLng(23.1066, 113.3245), map.bm.getMapStatus().target);
	}
}
