/* Stand-in for the map SDK (see README). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;

	Marker(MarkerOptions options) {
		super(options);
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Null is stored here, while the SDK's Marker.setPosition throws IllegalArgumentException.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}

	public Bundle getExtraInfo() {
		return ((MarkerOptions) options).extraInfo;
	}
}
