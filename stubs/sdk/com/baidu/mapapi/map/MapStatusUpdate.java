/* Stand-in for the map SDK (see README): a new centre and zoom for BaiduMap.animateMapStatus. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
