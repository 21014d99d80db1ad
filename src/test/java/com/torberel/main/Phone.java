/*
 * Test helpers that drive the app as a phone would. A static block starts the backend when the
 * class loads, and launch builds whatever activity the launcher intent names. open and back pair
 * each screen started for a result with its ActivityController, kept in screens. fix feeds a GPS
 * location through the shadow LocationManager, while touch, drag and tap send MotionEvents to a
 * MapView. Each helper idles the main looper afterwards so posted work has run before the caller
 * asserts, and until polls for work that finishes later.
 */
package com.torberel.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Does the phone's part for the tests and the start: backend stand-in, launcher, taps, drags and fixes. */
class Phone {
	/**
	 * Holds the controllers of screens started by open, so back can take them through pause, stop
	 * and destroy. Calling back for a screen that open did not start makes remove return null and
	 * throws a NullPointerException.
	 */
	static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	static {
		try {
			// A failed start fails class initialisation, so every test that uses Phone fails at
			// once instead of later on a missing reply.
			backend.Backend.start("stubs/server/data.tsv");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the launcher intent names. */
	@SuppressWarnings("unchecked")
	static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Going through the launcher intent checks that the manifest really names MainActivity;
		// the cast throws if it names another activity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so views and click listeners
		// are ready before a test touches them.
		return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Taps one of MainActivity's buttons and starts the screen that it asks for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(MainActivity main, int button) throws Exception {
		main.findViewById(button).performClick();
		// Peeking leaves the intent queued, so back can take it later with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		T activity = controller.get();
		screens.put(activity, controller);
		// Runs work the screen posted while starting before the test sees it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Hands what a finished screen set as its result back to MainActivity, and destroys the screen a little later. */
	static void back(MainActivity main, Activity screen) throws InterruptedException {
		// Only a screen that has already called finish may be handed back.
		assertTrue(screen.isFinishing());
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Takes the request that open peeked at, so calls to open and back must alternate one to
		// one.
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The pause gives work the screen started time to post its results, and the idle runs them
		// before the screen is destroyed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		screens.remove(screen).pause().stop().destroy();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give the ten-second cap. The condition is checked before each round,
		// so one that already holds returns without idling.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void fix(double latitude, double longitude) {
		// A GPS fix with 20 m accuracy and current wall and elapsed-realtime stamps.
		// simulateLocation passes it to the registered listeners, and the idle runs them on the
		// main looper.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; callers send the whole DOWN, MOVE, UP sequence
		// themselves.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void drag(MapView view, float dx, float dy) {
		// The gesture starts at the view's centre and moves half the distance, then all of it.
		// MapView starts a drag only once a move is 10 px or more from the down point, so
		// drag(view, 5, 5), about 7 px in all, ends as a tap at the centre.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(MapView view, LatLng where) {
		// The map's projection turns the point into pixels, so the tap hits a marker drawn there
		// within MapView's hit radius.
		android.graphics.Point p = view.getMap().getProjection().toScreenLocation(where);
		touch(view, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(view, MotionEvent.ACTION_UP, p.x, p.y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only Marker overlays count; price labels and other overlays are skipped.
	 */
	static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) markers.add((Marker) overlay);
		}
		return markers;
	}
}
