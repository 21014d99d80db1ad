/* Stand-in for the location SDK (see README): hands on to the platform's GPS provider. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	final Context context;
	final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	LocationClientOption option = new LocationClientOption();
	LocationListener platformListener;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		platformListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				for (BDLocationListener listener : listeners) listener.onReceiveLocation(new BDLocation(location));
			}
		};
		// A scan span below 1000 ms still gives repeated GPS updates in this stub, unlike the
		// Baidu SDK, which then locates only once.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, platformListener, Looper.getMainLooper());
	}

	public void stop() {
		if (platformListener != null) ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
		platformListener = null;
	}
}
