/* Stand-in for the map SDK (see README): decodes icons from the app's drawables. */
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// A missing drawable throws Resources.NotFoundException, as on a phone.
		return new BitmapDescriptor(resourceId, BitmapFactory.decodeResource(SDKInitializer.context.getResources(), resourceId));
	}
}
