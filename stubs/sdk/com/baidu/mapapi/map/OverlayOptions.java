/* Stand-in for the map SDK (see README): what BaiduMap.addOverlay draws. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
