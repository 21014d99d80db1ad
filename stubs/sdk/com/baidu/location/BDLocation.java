/* Stand-in for the location SDK (see README): a fix from the platform's LocationManager. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}
}
