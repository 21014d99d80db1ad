/* Stand-in for the map SDK (see README). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the SDK's class, this has no SearchResult error field.
 */
public class GeoCodeResult {
	final String address;
	final LatLng location;

	GeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
