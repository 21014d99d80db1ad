/* Stand-in for the map SDK (see README). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	public LatLng position;
	public BitmapDescriptor icon;
	public String title;
	public Bundle extraInfo;
	public int zIndex;

	/**
	 * Null is stored without a check, while the SDK's position and icon setters throw
	 * IllegalArgumentException.
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(this);
	}
}
