/* Stand-in for the map SDK (see README): MapView pixels to LatLng on a Mercator map of 256-px tiles. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	final double world, centreX, centreY, halfWidth, halfHeight;

	Projection(MapView view, MapStatus status) {
		// This uses Web Mercator with 256-px tiles, while the SDK projects its own coordinates
		// through its own Mercator, so pixel positions differ.
		world = 256 * Math.pow(2, status.zoom);
		centreX = x(status.target);
		centreY = y(status.target);
		halfWidth = view.width() / 2.0;
		halfHeight = view.height() / 2.0;
	}

	double x(LatLng ll) {
		return (ll.longitude + 180) / 360 * world;
	}

	double y(LatLng ll) {
		double lat = Math.toRadians(ll.latitude);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
	}

	public LatLng fromScreenLocation(Point point) {
		double px = centreX + point.x - halfWidth, py = centreY + point.y - halfHeight;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		return new LatLng(lat, px / world * 360 - 180);
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(x(ll) - centreX + halfWidth), (int) Math.round(y(ll) - centreY + halfHeight));
	}
}
