/* Stand-in for the map SDK (see README): the map's state, overlays and listeners; it draws nothing. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	final MapView view;
	volatile MapStatus status = new MapStatus(new LatLng(0, 0), 4);
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	OnMapStatusChangeListener statusListener;
	OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Applies the update on the main looper, then reports start, change and finish. */
	public void animateMapStatus(final MapStatusUpdate update) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (statusListener != null) statusListener.onMapStatusChangeStart(status);
				// The status jumps to the target at once with a single change call, unlike the
				// SDK, which animates through intermediate states.
				status = new MapStatus(update.status.target, update.status.zoom);
				if (statusListener != null) {
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	void moveTo(LatLng target) {
		status = new MapStatus(target, status.zoom);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public Projection getProjection() {
		return new Projection(view, status);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
