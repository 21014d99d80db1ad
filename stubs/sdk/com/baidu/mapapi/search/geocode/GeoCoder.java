/* Stand-in for the map SDK's geocoding service (see README): answers from a small table of places. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	// city, district, street, street number, name, latitude, longitude
	static final String[][] PLACES = {
		{"广州市", "天河区", "花城大道", "85号", "花城广场", "23.1252", "113.3277"},
		{"广州市", "天河区", "珠江西路", "5号", "国际金融中心", "23.1198", "113.3226"},
		{"广州市", "天河区", "天河路", "208号", "天河城", "23.1325", "113.3262"},
		{"广州市", "海珠区", "阅江西路", "222号", "广州塔", "23.1066", "113.3245"},
		{"广州市", "越秀区", "中山五路", "33号", "北京路", "23.1280", "113.2700"},
		{"深圳市", "福田区", "深南大道", "6008号", "市民中心", "22.5431", "114.0579"},
	};

	// A reverse lookup farther than this, in degrees, from every place finds no address.
	static final double REACH = 1;
	OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	static LatLng location(String[] place) {
		return new LatLng(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
	}

	/** The nearest place's address; no address detail when no place is within reach. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		// Returns nothing, unlike the SDK's reverseGeoCode and geocode, which return whether the
		// search was sent.
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] place : PLACES) {
			LatLng ll = location(place);
			double d = Math.hypot(ll.latitude - option.location.latitude, ll.longitude - option.location.longitude);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(best > REACH ? null : new ReverseGeoCodeResult.AddressComponent(nearest));
		answer(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	/** A place in the city whose street or name holds the address; no location when none does. */
	public void geocode(GeoCodeOption option) {
		String[] found = null;
		for (String[] place : PLACES) {
			if (place[0].startsWith(option.city) && (place[2].contains(option.address) || place[4].contains(option.address))) {
				found = place;
				break;
			}
		}
		// A miss shows only as a null location; results here carry no error code, unlike the
		// SDK's, which report one.
		final GeoCodeResult result = new GeoCodeResult(option.address, found == null ? null : location(found));
		answer(new Runnable() {
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	/** Answers on the main looper, unless destroyed by then. */
	void answer(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) r.run();
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
