/*
 * Lets the user pick a point on a Baidu map and returns either that point's address or a selected
 * listing to the caller. A marker follows the map centre, and each finished pan reverse-geocodes
 * the centre into addr. Each pan also starts a background POST with the screen's corner
 * coordinates. The JSON reply goes to handler, which adds one marker per unseen hzbh. Tapping a
 * marker fills the tips panel and sets hzbh, which the send button returns, while the menu's done
 * item returns req and addr.
 */
package com.torberel.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torberel.main.util.AjaxJsonUtil;
import com.torberel.main.util.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddrMapsActivity extends Activity {
	
	MapView bmv = null;
	BaiduMap bm = null;
	/**
	 * Created on the first finished pan, then moved to the map centre on every status change.
	 */
	Marker centerMarker = null;
	public LocationClient locationClient = null;
	BitmapDescriptor mCurrentMarker = null;
	/**
	 * Only the first location fix moves the camera, so later fixes do not pull the map away from
	 * where the user panned.
	 */
	boolean isFirstLoc = true;
	BitmapDescriptor bitmap;
	Toast toast;
	/**
	 * Keyed by hzbh, so a listing seen in an earlier fetch is not drawn again when its area is
	 * fetched once more.
	 */
	Map<String, JSONObject> cache = new HashMap<String, JSONObject>();
	LinearLayout tipsLayout = null;
	String req = "";
	/**
	 * Holds "district, street, number|longitude|latitude" from the latest reverse geocode, and
	 * stays empty until one succeeds.
	 */
	String addr = "";
	/**
	 * Holds the listing of the last tapped marker; the send button returns it, empty if none was
	 * tapped.
	 */
	String hzbh = "";
	
	/**
	 * Pans to the marker at the current zoom, then reads the four extras that handler stored in
	 * the marker's bundle. It always returns true, even when reading fails, so the map treats the
	 * tap as handled.
	 */
	public boolean showXqSelectByBmMarker(Marker marker){
		try {
			LatLng latLng = marker.getPosition();
			bm.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, bm.getMapStatus().zoom));
			// Concatenating with "" turns a missing value into the text "null" instead of
			// throwing.
			String hzbh = marker.getExtraInfo().get("hzbh")+"";
			String sfyf = marker.getExtraInfo().getString("sfyf");
			String jzwz = marker.getExtraInfo().getString("jzwz");
			String hzjg = marker.getExtraInfo().getString("hzjg");
			showXqSelect(hzbh, sfyf, jzwz, hzjg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void showXqSelect(String hzbh, String sfyf, String jzwz, String hzjg){
		tipsLayout.setVisibility(View.VISIBLE);
		this.hzbh = hzbh;
		TextView tview = (TextView) findViewById(R.id.xqmc);
		TextView xqdz = (TextView) findViewById(R.id.xqdz);
		tview.setText("　"+sfyf+"(价格："+hzjg+")");
		xqdz.setText("　地址："+jzwz);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.addr_map);
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc_sel);
	
		// The caller must supply extras; without them bundle is null and getString throws.
		Bundle bundle = getIntent().getExtras();
		req = bundle.getString("req");
		String cus = bundle.getString("cus");
		
		// One Toast is reused, and its text is replaced before each show.
		toast = Toast.makeText(this, "234", Toast.LENGTH_LONG);
		bmv = (MapView) findViewById(R.id.bmapView);
		bmv.showScaleControl(false);
		bm = bmv.getMap();
		tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
		
		
		bm.setMyLocationEnabled(true);
		locationClient = new LocationClient(getApplicationContext());
		// The listener is registered and the options set before start, so the first fix reaches
		// myListener.
		locationClient.registerLocationListener(myListener);
		setLocationOption();
		locationClient.start();
		
		BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				LatLng center = bm.getMapStatus().target;
				if(centerMarker!=null){
					centerMarker.setPosition(center);
				}
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Final so the geocode callback can put this centre's coordinates into addr.
				final LatLng center = bm.getMapStatus().target;
				if(centerMarker==null){
					OverlayOptions option = new MarkerOptions().position(center).icon(bitmap);
					centerMarker = (Marker) bm.addOverlay(option);
				}
				
				GeoCoder gc = GeoCoder.newInstance(); 
				ReverseGeoCodeOption rgco = new ReverseGeoCodeOption();
				rgco.location(center);
				gc.reverseGeoCode(rgco);
				gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
					@Override
					public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
						Toast.makeText(AddrMapsActivity.this, geoCodeResult.getAddress(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
						// Each finished pan makes its own coder, which is released once it has
						// answered.
						gc.destroy();
						ReverseGeoCodeResult.AddressComponent ac = reverseGeoCodeResult.getAddressDetail();
						// A failed lookup has no address detail and keeps the last address.
						if (ac == null)
							return;
						// For example, district "D", street "S", number "8" at 116.4, 39.9 gives
						// "D, S, 8|116.4|39.9".
						addr = ac.district + ", " + ac.street + ", " + ac.streetNumber + "|" + center.longitude + "|" + center.latitude;
						
						toast.setText(ac.district + ", " + ac.street + ", " + ac.streetNumber);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
					}
				});
				// Runs on every finished pan, separately from the geocode, so markers load for
				// each new view.
				fetchHzData();
			}
		};
		
		Button bt = (Button) findViewById(R.id.sendReq);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("hzbh", hzbh);
				// The send button's result carries only hzbh, under HZ_MAP_BACK_CODE as the result
				// code.
				setResult(MainActivity.HZ_MAP_BACK_CODE, resultIntent);
				finish();
			}
		});
		
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE hides the panel but keeps its space in the layout.
				tipsLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		bm.setOnMapStatusChangeListener(listener);
	}
	
	/**
	 * Created with the activity, so it handles messages on the activity's thread, where overlays
	 * can be added. msg.obj is the array from fetchHzData. A null obj throws at the length log,
	 * and the outer catch then ends the call. A bad element is skipped by the inner catch without
	 * stopping the loop.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONArray ja = (JSONArray)msg.obj;
				Log.i("mydebug", "handleMessage..." + msg.obj);
				Log.i("mydebug", "ja.length()..." + ja.length());
				if(ja!=null && ja.length()>0){
					for(int i = 0 ; i < ja.length(); i ++){
						try {
							JSONObject obj = (JSONObject) ja.get(i);
							if(AddrMapsActivity.this.cache.get(obj.getString("hzbh"))==null){
								AddrMapsActivity.this.cache.put(obj.getString("hzbh"), obj);
								// Prefixing "" accepts the coordinate whether the JSON holds it as
								// a number or as a string.
								double lng = Double.parseDouble("" + obj.get("jzjd"));
								double lat = Double.parseDouble("" + obj.get("jzwd"));
								BitmapDescriptor w = BitmapDescriptorFactory.fromResource(R.drawable.w);
								BitmapDescriptor m = BitmapDescriptorFactory.fromResource(R.drawable.m);

								MarkerOptions option = new MarkerOptions().position(new LatLng(lat, lng)).icon(m).title(obj.get("sfyf")+"");
								// Listings whose yhxb is "女" get the w icon; all others keep m.
								if(obj.get("yhxb").equals("女")){
									option.icon(w);
								}
								Bundle bundle = new Bundle();
								bundle.putString("sfyf", obj.get("sfyf")+"");
								bundle.putString("hzbh", obj.get("hzbh")+"");
								bundle.putString("jzwz", obj.get("jzwz")+"");
								bundle.putString("hzjg", obj.get("hzjg")+"");
								// These extras are what showXqSelectByBmMarker reads back when the
								// marker is tapped.
								option.extraInfo(bundle);
								bm.addOverlay(option);
							}else{
								Log.i("mydebug", "缓存。。。");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Set after each handled reply, so marker taps are not handled before the first
				// reply.
				bm.setOnMarkerClickListener(markerListener);
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Runs the request on a new thread so networking stays off the activity's thread. It maps the
	 * screen corners (0,0) and (width,height) to map coordinates. The top-left gives the north
	 * latitude and west longitude, and the bottom-right gives the south latitude and east
	 * longitude.
	 */
	public void fetchHzData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = Constants.SERVER_PATH + "/r.do?mdata";
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Point pt = new Point(0, 0);
				LatLng leftTop = bmv.getMap().getProjection().fromScreenLocation(pt);
				Point pty = new Point(dm.widthPixels, dm.heightPixels);
				LatLng rightDown = bmv.getMap().getProjection().fromScreenLocation(pty);
				HttpPost post = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// "a" is the north-east corner (east longitude, north latitude) and "b" is the
				// south-west corner.
				params.add(new BasicNameValuePair("alng", "" + rightDown.longitude));
				params.add(new BasicNameValuePair("alat", "" + leftTop.latitude));
				params.add(new BasicNameValuePair("blng", "" + leftTop.longitude));
				params.add(new BasicNameValuePair("blat", "" + rightDown.latitude));
				try {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient  client = new DefaultHttpClient();
					HttpResponse res = client.execute(post);
					// A reply with any status but 200 is dropped, and no markers are added.
					if (res.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(res.getEntity());
						Message msg = new Message();
						msg.obj = AjaxJsonUtil.analysisJSON(result);
						handler.sendMessage(msg);
					}
					// Closes the client's connections once the reply has been read or dropped.
					client.getConnectionManager().shutdown();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Sends a message with no obj, so handleMessage gets a null array.
			handler.sendMessage(msg);
		}
	};

	BaiduMap.OnMarkerClickListener markerListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning true marks the tap as handled.
			return showXqSelectByBmMarker(marker);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the map view is destroyed; the map view also needs onResume
		// and onPause passed on.
		locationClient.stop();
		bmv.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bmv.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		bmv.onPause();
	}
	
	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || bm == null)
				return;
			// Every fix moves the my-location dot, and its direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			bm.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				// The first fix centres the map at zoom 16 and reverse-geocodes it only to log the
				// city.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16.0f);
				bm.animateMapStatus(u);
				
				//反地理编码
				GeoCoder gc = GeoCoder.newInstance(); 
				ReverseGeoCodeOption rgco = new ReverseGeoCodeOption();
				rgco.location(ll);
				gc.reverseGeoCode(rgco);
				gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
					@Override
					public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
						Toast.makeText(AddrMapsActivity.this, geoCodeResult.getAddress(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
						gc.destroy();
						if (reverseGeoCodeResult.getAddressDetail() != null)
							Log.d("mydebug", reverseGeoCodeResult.getAddressDetail().city);
					}
				});
			}
		}

	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addr_btn, menu);
		// Shows the up arrow and colours the action bar orange.
		getActionBar().setDisplayHomeAsUpEnabled(true); 
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff6000")));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Runs for every item, so all overlays, the centre marker included, are removed before the
		// choice is handled.
		bm.clear();
		switch (item.getItemId()) {
		// Returns the caller's req with addr as "bv" under ADDR_MAP_BACK_CODE; addr is empty if no
		// geocode succeeded.
		case R.id.addrSelDone:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("req", req);
			resultIntent.putExtra("bv", addr);
			setResult(MainActivity.ADDR_MAP_BACK_CODE, resultIntent);
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Asks for GPS at high accuracy with bd09ll coordinates, a fix every 5000 ms, address and
	 * device direction; it must run before start.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
	}

}
