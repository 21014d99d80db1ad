/* Stand-in for the map SDK (see README): an overlay that a BaiduMap keeps until clear(). */
package com.baidu.mapapi.map;

public class Overlay {
	public final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}
}
