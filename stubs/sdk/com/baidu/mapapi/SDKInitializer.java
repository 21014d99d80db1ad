/* Stand-in for the map SDK (see README): keeps the application context for the other stand-in classes. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context;
	}
}
