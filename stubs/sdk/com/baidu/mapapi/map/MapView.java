/* Stand-in for the map SDK (see README): a blank view whose drags pan the map and whose taps hit markers. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	static final int TAP_SLOP = 10, MARKER_RADIUS = 24;
	final BaiduMap map = new BaiduMap(this);
	float downX, downY, lastX, lastY;
	boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * This and the lifecycle calls below do nothing in this stub, while the SDK's MapView shows a
	 * scale bar and starts, pauses and frees its rendering.
	 */
	public void showScaleControl(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	// Before layout the view is taken to fill the screen.
	int width() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int height() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		BaiduMap.OnMapStatusChangeListener listener = map.statusListener;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) < TAP_SLOP) return true;
			if (!dragging && listener != null) listener.onMapStatusChangeStart(map.status);
			dragging = true;
			Point centre = new Point((int) (width() / 2 - (e.getX() - lastX)), (int) (height() / 2 - (e.getY() - lastY)));
			map.moveTo(map.getProjection().fromScreenLocation(centre));
			lastX = e.getX();
			lastY = e.getY();
			if (listener != null) listener.onMapStatusChange(map.status);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (listener != null) listener.onMapStatusChangeFinish(map.status);
			} else {
				tap(e.getX(), e.getY());
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	void tap(float x, float y) {
		Projection projection = map.getProjection();
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			if (!(map.overlays.get(i) instanceof Marker)) continue;
			Marker marker = (Marker) map.overlays.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - x, p.y - y) <= MARKER_RADIUS && map.markerListener != null) {
				map.markerListener.onMarkerClick(marker);
				return;
			}
		}
	}
}
