/* Stand-in for the map SDK (see README). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		if (target == null) throw new NullPointerException("no target for the map update");
		return new MapStatusUpdate(new MapStatus(target, zoom));
	}
}
