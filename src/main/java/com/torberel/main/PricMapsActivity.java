/*
 * Shows rental listings as markers on a map and lets the user pick one to return to the calling
 * screen. Every time the map stops moving, a background thread posts the visible corner
 * coordinates to the server, and the parsed JSON array comes back through the Handler. The Handler
 * draws markers only if the batch matches the current mode flag, isHzdata. Tapping a marker fills
 * the bottom tips bar and stores the picked id, which the tips button returns through setResult. A
 * search box in the action bar queries community names on another thread, and picking a result
 * moves the map there.
 */
package com.torberel.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torberel.main.util.AjaxJsonUtil;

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
import org.json.JSONException;
import org.json.JSONObject;

public class PricMapsActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	/**
	 * Map view from the layout; its lifecycle is forwarded from onResume, onPause and onDestroy,
	 * and its projection gives the visible bounds for each fetch.
	 */
	MapView bmv = null;
	
	/**
	 * Mode flag: false shows community price markers, true shows hz markers. The Handler and
	 * showXqSelectByBmMarker both read it, so it must change together with bm.clear() and a new
	 * cache.
	 */
	boolean isHzdata = false;
	
	BaiduMap bm=null;
	
	double alng = 0;
	double alat = 0;
	double blng = 0;
	double blat = 0;
	
	/**
	 * Category code sent as fjgs with every community fetch and returned on selection; it starts
	 * as "2", the same value topBtn2 sets.
	 */
	String fjgs = "2";
	
	/**
	 * Ids of the last tapped marker in each mode, filled by showPricXqSelect and showHzXqSelect
	 * and put into the result Intent by the sendReq button.
	 */
	String xqbh = "";
	String hzbh = "";
	
	//初始化全局定位的对象
	public LocationClient locationClient = null;
	BitmapDescriptor mCurrentMarker = null;
	
	
	boolean isFirstLoc = true; //标记是否是第一次定位
	EditText txtSearch = null;
	
	LinearLayout tipsLayout = null;
	LinearLayout topBtn = null;
	
	int size = 1;
	/**
	 * Row objects already drawn, keyed by xqbh or hzbh, so refetching after a small pan adds no
	 * duplicate overlays; it is replaced by an empty map whenever bm.clear() wipes the overlays.
	 */
	Map<String, JSONObject> cache = new HashMap<String, JSONObject>();
	
	/**
	 * Community name chosen in the search list; when a later batch contains a row with this exact
	 * xqmc, that marker is selected automatically.
	 */
	String autoShow = "";
	
	LatLng nowLocation = null;
	/**
	 * Target of the my-location button; it is replaced by the device fix once reverse geocoding
	 * places it in the expected city.
	 */
	LatLng defaultLocation = new LatLng(23.125212,113.327690);
	
	/**
	 * Values of Message.what that tell the Handler which renderer a batch belongs to.
	 */
	final int PRIC_DATA = 0;
	final int HZ_DATA = 1;
	
	List<String> data;
	Button scrollInfo;
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				//丢弃切换模式前发出的请求的结果
				if(msg.what == PRIC_DATA && !isHzdata){
					showPricData(msg);
				}
				
				if(msg.what == HZ_DATA && isHzdata){
					showHzData(msg);
				}
				// The click listener is set again after every batch; any exception from rendering
				// is swallowed here, so a bad batch draws nothing more and shows no error.
				bm.setOnMarkerClickListener(markerListener);
			} catch (Exception e) {
			}
		}
	};
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			Message msg=new Message();
			handler.sendMessage(msg);
		}
	};
	/**
	 * Draws one price label and one marker per new community row, skipping xqbh keys already in
	 * cache; a row that throws is printed and skipped while the rest of the batch continues.
	 */
	public void showPricData(Message msg) throws JSONException{
		JSONArray ja = (JSONArray)msg.obj;
		if(ja != null && ja.length() > 0){
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject obj = (JSONObject)ja.get(i);
					//检查是否已经缓存
					if(cache.get(obj.getString("xqbh")) == null){
						cache.put(obj.getString("xqbh"), obj);
					}else{
						continue;
					}
					// Coordinates go through string concatenation, so the JSON value may be either
					// a number or a numeric string; wzjd is longitude and wzwd latitude.
					double lng = Double.parseDouble(obj.get("wzjd")+"");//坐标
					double lat = Double.parseDouble(obj.get("wzwd")+"");
					//添加文字
					LatLng llText = new LatLng(lat,lng);
					TextOptions textOption = new TextOptions()
											.bgColor(0xFF60A710)
											.fontSize(40)
											.fontColor(0xFFFFFFFF)
											.text(obj.get("zfjj") + " ")
											.position(llText);
					// The label is centred horizontally with its bottom edge on the coordinate.
					textOption.align(TextOptions.ALIGN_CENTER_HORIZONTAL, TextOptions.ALIGN_BOTTOM);
					bm.addOverlay(textOption);
					//定义Maker坐标点
					LatLng pty = new LatLng(lat,lng);
					//构建MarkerOption，用于在地图上添加Marker  
					MarkerOptions option = new MarkerOptions()
										    .position(pty)
										    .icon(pric_def)
										    .title(obj.get("xqmc")+"");
					// These extras are the only data a marker carries; showXqSelectByBmMarker
					// reads them back when the marker is tapped.
					Bundle bundle = new Bundle();
					bundle.putString("xqbh", obj.get("xqbh")+"");
					bundle.putString("xqmc", obj.get("xqmc")+"");
					bundle.putString("fwdz", obj.get("fwdz")+"");
					bundle.putString("zfjj", obj.get("zfjj")+"");
					option.extraInfo(bundle);
					option.zIndex(1);
				
					// 在地图上添加Marker，并显示  
					final Marker mk = (Marker)bm.addOverlay(option);
				
				
					// Example: picking "X" in the search list sets autoShow to "X" and pans the
					// map; the pan triggers a fetch, and when the row named "X" arrives its new
					// marker is selected without a tap.
					if(autoShow.equals(obj.get("xqmc").toString())){
						showXqSelectByBmMarker(mk);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hz counterpart of showPricData, using hzbh as the cache key and jzjd/jzwd as
	 * longitude/latitude; no text label is drawn.
	 */
	public void showHzData(Message msg) throws JSONException{
		JSONArray ja = (JSONArray)msg.obj;
		if(ja != null && ja.length() > 0){
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject obj = (JSONObject)ja.get(i);
					//检查是否已经缓存
					if(cache.get(obj.getString("hzbh")) == null){
						cache.put(obj.getString("hzbh"), obj);
					}else{
						continue;
					}
					double lng = Double.parseDouble(obj.get("jzjd")+"");//坐标
					double lat = Double.parseDouble(obj.get("jzwd")+"");
				
					// Both icon descriptors are loaded again for every row.
					BitmapDescriptor w = BitmapDescriptorFactory.fromResource(R.drawable.w);
					BitmapDescriptor m = BitmapDescriptorFactory.fromResource(R.drawable.m);
				
					//定义Maker坐标点
					LatLng pty = new LatLng(lat,lng);
					//构建MarkerOption，用于在地图上添加Marker  
					MarkerOptions option = new MarkerOptions()
										    .position(pty)
										    .icon(m)
										    .title(obj.get("sfyf")+"");
					// Rows whose yhxb equals the fixed value get icon w; all other rows keep icon
					// m.
					if(obj.get("yhxb").equals("女")){
						option.icon(w);
					}
				
					Bundle bundle = new Bundle();
					bundle.putString("sfyf", obj.get("sfyf")+"");
					bundle.putString("hzbh", obj.get("hzbh")+"");
					bundle.putString("jzwz", obj.get("jzwz")+"");
					bundle.putString("hzjg", obj.get("hzjg")+"");
					option.extraInfo(bundle);
				
					// 在地图上添加Marker，并显示  
					bm.addOverlay(option);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The click listener is installed here as well as in the Handler, so markers drawn by a
		// direct call are clickable too.
		bm.setOnMarkerClickListener(markerListener);
	}
	
	//标记地图的图片
	BitmapDescriptor pric_def;
	
	/**
	 * Wires up the map, location tracking, the category and mode buttons, and the search result
	 * list. No fetch is called directly here; markers first load when a map move finishes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化地图SDK
		SDKInitializer.initialize(getApplicationContext());
		// The map SDK is initialised on the line above, before the layout containing the MapView
		// is inflated.
		setContentView(R.layout.pric_map);
		bmv = (MapView)findViewById(R.id.bmapView);
		bmv.showScaleControl(false);
		// Default marker icon used by showPricData; it is loaded here, before any fetch can
		// deliver data.
		pric_def = BitmapDescriptorFactory.fromResource(R.drawable.loc_un);
		bm = bmv.getMap();
		//打开定位事件
		bm.setMyLocationEnabled(true);
		//定位初始化
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		//设置定位参数
		setLocationOption();
		// The options were applied by setLocationOption just before, so updates follow them (5000
		// ms interval, bd09ll coordinates).
		locationClient.start();	
		
		//初始化界面大小
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(defaultLocation,16);
		// Opens at zoom 16 on the default point until the first device fix arrives.
		bm.animateMapStatus(u);
		
		//底部tips条
		tipsLayout = (LinearLayout)this.findViewById(R.id.tipsLayout);
		//地图上面的分类条
		topBtn = (LinearLayout)this.findViewById(R.id.topBtn);
		
		//地图状态改变相关的监听
		BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {}
			public void onMapStatusChange(MapStatus status) {}
			// Every pan or zoom that ends reloads markers for the new bounds; the cache stops rows
			// already drawn from being added twice.
			public void onMapStatusChangeFinish(MapStatus status) {
				fetchData();
			}
		};
		bm.setOnMapStatusChangeListener(listener);
		
		Button bt = (Button)this.findViewById(R.id.sendReq);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the id picked in the current mode: hzbh with HZ_MAP_BACK_CODE, or xqbh
				// plus the category fjgs with PRIC_MAP_BACK_CODE. If nothing was tapped, the id is
				// still the empty string.
				if(isHzdata){
					//合租
					Intent resultIntent = new Intent();  
					resultIntent.putExtra("hzbh", hzbh);  
					setResult(MainActivity.HZ_MAP_BACK_CODE,resultIntent);
				}else{
					//整租
					Intent resultIntent = new Intent();  
					resultIntent.putExtra("xqbh", xqbh);  
					resultIntent.putExtra("fjgs", fjgs);  
					setResult(MainActivity.PRIC_MAP_BACK_CODE,resultIntent);
				}
				finish();
			}
		});
		
		/** 设置分类条的监听 */
		Button topBtn1 = (Button)this.findViewById(R.id.topBtn1);
		// Each category button highlights itself, clears the overlays and cache, sets fjgs, and
		// refetches. setTopBtnAction also forces community mode, so the handler accepts the
		// PRIC_DATA reply.
		topBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTopBtnAction(R.id.topBtn1);
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				fjgs = "1";
				fetchCommunity();
			}
		});
		
		/** 设置分类条的监听 */
		Button topBtn2 = (Button)this.findViewById(R.id.topBtn2);
		topBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTopBtnAction(R.id.topBtn2);
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				fjgs = "2";
				fetchCommunity();
			}
		});
		
		/** 设置分类条的监听 */
		Button topBtn3 = (Button)this.findViewById(R.id.topBtn3);
		topBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTopBtnAction(R.id.topBtn3);
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				fjgs = "3";
				fetchCommunity();
			}
		});
		
		/** 设置分类条的监听 */
		Button topBtn0 = (Button)this.findViewById(R.id.topBtn0);
		topBtn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTopBtnAction(R.id.topBtn0);
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				fjgs = "0";
				fetchCommunity();
			}
		});

		/** 设置关闭tips的监听 */
		ImageView close = (ImageView)this.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tipsLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		
		
		// Search suggestions list. It stays hidden until DataLoadThread fills it, and it hides
		// again when an item is picked or the text is emptied.
		lv = (ListView)findViewById(R.id.searchList);
		lv.setOnScrollListener(this);
		searchReturnData = new ArrayList<Map<String, Object>>();
		// Each row shows the xqmc and xqdz map entries; the wzwd and wzjd entries are kept for
		// onItemClick.
		adapter = new SimpleAdapter(PricMapsActivity.this, searchReturnData, R.layout.search_results, 
						new String[]{
							"xqmc","xqdz"
						}, new int[] {
							R.id.xqmc,R.id.xqdz
						});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		
		ImageView mylocbtn = (ImageView)this.findViewById(R.id.mylocbtn);
		mylocbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Recentres on defaultLocation but keeps the current zoom.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(defaultLocation,bm.getMapStatus().zoom);
				bm.animateMapStatus(u);
			}
		});
		
		
		final ImageView mypricbtn = (ImageView)this.findViewById(R.id.mypricbtn);
		
		final ImageView myhzbtn = (ImageView)this.findViewById(R.id.myhzbtn);
		
		mypricbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching to community mode: the flag is cleared first so that PRIC_DATA replies
				// are no longer dropped by the handler.
				isHzdata = false;
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				fetchCommunity();
				mypricbtn.setImageResource(R.drawable.mypricbtn);
				myhzbtn.setImageResource(R.drawable.myhzbtn_n);
			}
		});
		
		myhzbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bm.clear();
				cache = new HashMap<String, JSONObject>();
				// The flag is set before fetchHzData starts, so its HZ_DATA reply passes the
				// handler check; PRIC_DATA replies still in flight are discarded.
				isHzdata = true;
				fetchHzData();
				myhzbtn.setImageResource(R.drawable.myhzbtn);
				mypricbtn.setImageResource(R.drawable.mypricbtn_n);
			}
		});
	}
	
	/**
	 * Reloads whichever marker kind the current mode shows.
	 */
	private void fetchData(){
		if(isHzdata){
			fetchHzData();
		}else{
			fetchCommunity();
		}
	}
	
	/** 复位分类条的按钮状态 **/
	private void resetTopBtnDef(){
		int txt_def = getResources().getColor(R.color.btn_txt_def);
		int bg_def = getResources().getColor(R.color.btn_bg_def);
		
		Button topBtn0 = (Button)this.findViewById(R.id.topBtn0);
		Button topBtn1 = (Button)this.findViewById(R.id.topBtn1);
		Button topBtn2 = (Button)this.findViewById(R.id.topBtn2);
		Button topBtn3 = (Button)this.findViewById(R.id.topBtn3);
		//设置背景色和前景色
		topBtn0.setBackgroundColor(bg_def);
		topBtn0.setTextColor(txt_def);
		
		topBtn1.setBackgroundColor(bg_def);
		topBtn1.setTextColor(txt_def);
		
		topBtn2.setBackgroundColor(bg_def);
		topBtn2.setTextColor(txt_def);
		
		topBtn3.setBackgroundColor(bg_def);
		topBtn3.setTextColor(txt_def);
	}
	
	/**
	 * Resets all four category buttons, colours the chosen one, and puts the mode icons back to
	 * community mode.
	 */
	private void setTopBtnAction(int id){
		resetTopBtnDef();
		int txt_sel = getResources().getColor(R.color.btn_txt_sel);
		int bg_sel = getResources().getColor(R.color.btn_bg_sel);
		Button selBtn = (Button)this.findViewById(id);
		selBtn.setBackgroundColor(bg_sel);
		selBtn.setTextColor(txt_sel);
		
		isHzdata = false;
		((ImageView)this.findViewById(R.id.mypricbtn)).setImageResource(R.drawable.mypricbtn);
		((ImageView)this.findViewById(R.id.myhzbtn)).setImageResource(R.drawable.myhzbtn_n);
	}
	
	Marker nowMarker;
	/**
	 * Delegates taps to showXqSelectByBmMarker, which always returns true, so the tap counts as
	 * handled.
	 */
	BaiduMap.OnMarkerClickListener markerListener = new BaiduMap.OnMarkerClickListener(){
		@Override
		public boolean onMarkerClick(Marker marker) {
			return showXqSelectByBmMarker(marker);
		}
	};
	
	/**
	 * Centres the map on the marker at the current zoom, then fills the tips bar from the marker's
	 * extras. The mode flag decides which keys are read, so markers on the map must belong to the
	 * current mode.
	 */
	public boolean showXqSelectByBmMarker(Marker marker){
		try {
			bm.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), bm.getMapStatus().zoom));
			
			if(isHzdata){
				String hzbh =  marker.getExtraInfo().get("hzbh")+"";
				String sfyf = marker.getExtraInfo().getString("sfyf");
				String jzwz = marker.getExtraInfo().getString("jzwz");
				String hzjg = marker.getExtraInfo().getString("hzjg");
				
				showHzXqSelect(hzbh, sfyf, jzwz, hzjg);
			}else{
				String xqbh =  marker.getExtraInfo().get("xqbh")+"";
				String xqmc = marker.getExtraInfo().getString("xqmc");
				String zfjj = marker.getExtraInfo().getString("zfjj");
				String fwdz = marker.getExtraInfo().getString("fwdz");
				
				showPricXqSelect(xqbh, xqmc, zfjj, fwdz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even when reading the extras failed.
		return true;
	}
	
	/**
	 * Shows the tips bar for a community. Name and average price go on the first line, the address
	 * on the second, and the id is kept for the sendReq button.
	 */
	public void showPricXqSelect(String xqbh,String xqmc,String zfjj,String fwdz){
		tipsLayout.setVisibility(View.VISIBLE);
		TextView tview = (TextView)findViewById(R.id.xqmc);
		TextView xqdz = (TextView)findViewById(R.id.xqdz);
		Button bt = (Button)findViewById(R.id.sendReq);
		tview.setText("　" + xqmc + "(均价："+zfjj+")");
		xqdz.setText("　地址："+fwdz);
		bt.setText(" 发求租需求 ");
		this.xqbh = xqbh;
	}
	
	/**
	 * Hz counterpart: stores hzbh for the result and shows sfyf with the price and the address
	 * jzwz.
	 */
	public void showHzXqSelect(String hzbh,String sfyf,String jzwz,String hzjg){
		tipsLayout.setVisibility(View.VISIBLE);
		this.hzbh = hzbh;
		TextView tview = (TextView)findViewById(R.id.xqmc);
		TextView xqdz = (TextView)findViewById(R.id.xqdz);
		Button bt = (Button)findViewById(R.id.sendReq);
		bt.setText(" 发合租需求 ");
		tview.setText("　" + sfyf + "(价格："+hzjg+")");
		xqdz.setText("　地址："+jzwz);
	}
	

	/****************************** 自动显示当前地址 ***********************************/
	/**
	 * 设置定位参数包括：定位模式（高精度定位模式、低功耗定位模式和仅用设备定位模式），
	 * 返回坐标类型，是否打开GPS等。
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps  
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
		option.setCoorType("bd09ll");     //返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);   //设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); //反编译获得具体位置，只有网络定位才可以
		option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头的方向
		// Must run before locationClient.start(), as onCreate does.
		locationClient.setLocOption(option);
	}
	/**
	 * 定位SDK监听函数
	 */
	public BDLocationListener myListener = new BDLocationListener(){
		// Called on every location update. The blue dot is refreshed each time, but only the first
		// fix triggers reverse geocoding.
		public void onReceiveLocation(BDLocation location) {
			// Ignores empty fixes and any update that arrives before the map exists.
			if (location==null || bm==null)
				return;
			// Accuracy comes from the fix radius; the heading is the constant 100.
			MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
			bm.setMyLocationData(locData);
			// The flag is cleared before the reverse geocode starts, so later updates never start
			// another.
			if (isFirstLoc) {
				isFirstLoc = false;
				nowLocation = new LatLng(location.getLatitude(),location.getLongitude());
				// A separate GeoCoder per lookup, destroyed in its own callback once the result
				// arrives.
				final GeoCoder gc = GeoCoder.newInstance();
				final ReverseGeoCodeOption rgco = new ReverseGeoCodeOption();
				rgco.location(nowLocation);
				gc.reverseGeoCode(rgco);
				
				gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
						gc.destroy();
						ReverseGeoCodeResult.AddressComponent ac = reverseGeoCodeResult.getAddressDetail();
						//反地理编码失败时没有地址
						if(ac == null){
							return;
						}
						// Only a fix inside the hard-coded city moves the camera; otherwise a
						// toast is shown and the default point stays.
						if(ac.city.equals("广州市")){
							Toast.makeText(PricMapsActivity.this, "切换到你的位置", Toast.LENGTH_SHORT).show();
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(nowLocation,16);
							bm.animateMapStatus(u);
							// From here on, the my-location button returns to the real fix instead
							// of the built-in point.
							defaultLocation = nowLocation;
						}else{
							Toast.makeText(PricMapsActivity.this, "当前位置不在广州市", Toast.LENGTH_SHORT).show();
						}
					}

					public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					}
				});
				
			}
		}
	};
	/******************End 自动显示当前地址  End ***********************************/
	
	/****************************** 搜索查询小区 ***********************************/
	ListView lv = null;
	SimpleAdapter adapter;
	List<Map<String, Object>> searchReturnData;
	

	public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 正在滚动时     
            case SCROLL_STATE_TOUCH_SCROLL:   
            case SCROLL_STATE_FLING:   
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                		&& currentThread!=null && !currentThread.isAlive()) {
                }   
                break;   
            default:
                break;   
        }
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
	
	
	/**
	 * Handles a pick from the search list: hides the list and keyboard, remembers the name for
	 * auto-selection, then pans. Server rows pan straight to their stored coordinates; the final
	 * typed-text row is geocoded. The pan itself triggers the fetch that may auto-select the
	 * marker.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> selData = (Map<String, Object>)parent.getItemAtPosition(position);
		lv.setVisibility(View.INVISIBLE);
		topBtn.setVisibility(View.VISIBLE);
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
		
		// Set even for the typed-text row, in which case auto-selection happens only if a
		// community has that exact name.
		autoShow = selData.get("xqmc").toString();
		// Server rows always hold non-null strings here because DataLoadThread concatenates them;
		// only the synthetic last row stores null.
		if(selData.get("wzwd") != null &&
				selData.get("wzjd") != null){
			LatLng ll = new LatLng(Double.parseDouble(""+selData.get("wzwd")),Double.parseDouble(""+selData.get("wzjd")));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,bm.getMapStatus().zoom);
			bm.animateMapStatus(u);
		}else{
			//借用geoCoder 接口
			final GeoCoder gc = GeoCoder.newInstance();
			// Forward geocodes the raw search text, limited to the fixed city; if no location is
			// found, the map does not move.
			final GeoCodeOption gco = new GeoCodeOption();
			gco.address(txtSearch.getText().toString());
			gco.city("广州");
			gc.geocode(gco);
			
			gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
					
				}
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					gc.destroy();
					//找不到该地址
					if(geoCodeResult.getLocation() == null){
						return;
					}
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(geoCodeResult.getLocation(),bm.getMapStatus().zoom);
					bm.animateMapStatus(u);
				}
			});
		}
		
		bmv.requestFocus();
	}
	
	/**
	 * Most recently started search thread; a reply from any older thread is ignored when it
	 * reaches the UI thread.
	 */
	Thread currentThread;
	/**
	 * Posts the search text as form field key, UTF-8 encoded, and turns the JSON reply into list
	 * rows on the UI thread. A non-200 status leaves the list unchanged.
	 */
	class DataLoadThread extends Thread {
        @Override
        public void run() {
        	String url = "http://m.rentmap.example/sys.do?xqdz";
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key",txtSearch.getText().toString()));//编码 
			try {
				post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				if(response.getStatusLine().getStatusCode()==200){
					String content = EntityUtils.toString(response.getEntity());
					
					// The parsed result is treated as a JSON array of community rows.
					final JSONArray rs = AjaxJsonUtil.analysisJSON(content);
					PricMapsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							//已有更新的搜索
							if(currentThread != DataLoadThread.this){
								return;
							}
							//删除列表
							searchReturnData.clear();
							if(rs != null && rs.length() > 0){
								for (int i = 0; i < rs.length(); i++) {
									try{
										JSONObject obj = (JSONObject)rs.get(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("xqmc", obj.get("xqmc")+"");
										map.put("xqdz", obj.get("fwdz")+"");
										map.put("wzwd", obj.get("wzwd")+"");
										map.put("wzjd", obj.get("wzjd")+"");
										
										searchReturnData.add(map);
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
							//加入用户自定义查找
							Map<String, Object> map = new HashMap<String, Object>();
							// A last row carrying the typed text and no coordinates is always
							// added, even when the server returned nothing, so the user can fall
							// back to geocoding.
							map.put("xqmc",txtSearch.getText().toString());
							map.put("xqdz","点击进行搜索");
							map.put("wzwd",null);
							map.put("wzjd",null);
							
							searchReturnData.add(map);
							// The list is cleared and refilled on the UI thread before the adapter
							// is notified, keeping the adapter and its data in step.
							adapter.notifyDataSetChanged();
							lv.setVisibility(View.VISIBLE);
						}
					});
				}
				client.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        };
	}
	
	/****************************** 对Marker操作 ***********************************/
	public void fetchCommunity() {
		 new Thread(new Runnable(){  
	         public void run()  {  
	        	 	String url = "http://m.rentmap.example/price.do?community";
	        	 	
        	 		// Visible bounds: the screen corners (0,0) and (widthPixels,heightPixels) are
        	 		// turned into map coordinates with the current projection.
        	 		final DisplayMetrics dm = new DisplayMetrics();  
					getWindowManager().getDefaultDisplay().getMetrics(dm);  
					Point pt = new Point(0,0);
					LatLng leftTop = bmv.getMap().getProjection().fromScreenLocation(pt);	//左上角坐标
					
					Point pty = new Point(dm.widthPixels,dm.heightPixels);
					LatLng rightDown = bmv.getMap().getProjection().fromScreenLocation(pty); 
					
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Example: leftTop (23.13, 113.32) and rightDown (23.12, 113.34) are sent as
					// alng=113.34, alat=23.13, blng=113.32, blat=23.12.
					params.add(new BasicNameValuePair("alng",rightDown.longitude+""));//编码 
					params.add(new BasicNameValuePair("alat",leftTop.latitude+""));
					params.add(new BasicNameValuePair("blng",leftTop.longitude+""));
					params.add(new BasicNameValuePair("blat",rightDown.latitude+""));
					// Sends the category selected when this thread runs, so a category change
					// refetches with the new code.
					params.add(new BasicNameValuePair("fjgs",fjgs));
					try {
						post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(post);
						// Only a 200 reply reaches the handler; other statuses and exceptions
						// leave the map as it is.
						if(response.getStatusLine().getStatusCode()==200){
							String content = EntityUtils.toString(response.getEntity());
							Message msg = new Message();
							msg.obj = AjaxJsonUtil.analysisJSON(content);
							// Tagged so the handler renders it only while community mode is still
							// active.
							msg.what = PRIC_DATA;
			                handler.sendMessage(msg);
						}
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
	/****************************** 合租相关的信息 ***********************************/
	public void fetchHzData(){
		// Same bounds request as fetchCommunity without fjgs, sent to the hz endpoint and tagged
		// HZ_DATA.
		new Thread(new Runnable(){  
	         public void run()  {  
	        	 String url = "http://m.rentmap.example/r.do?mdata";	
        	 		final DisplayMetrics dm = new DisplayMetrics();  
					getWindowManager().getDefaultDisplay().getMetrics(dm);  
					Point pt = new Point(0,0);
					LatLng leftTop = bmv.getMap().getProjection().fromScreenLocation(pt);	//左上角坐标
					
					Point pty = new Point(dm.widthPixels,dm.heightPixels);
					LatLng rightDown = bmv.getMap().getProjection().fromScreenLocation(pty); 
					
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("alng",rightDown.longitude+""));//编码 
					params.add(new BasicNameValuePair("alat",leftTop.latitude+""));
					params.add(new BasicNameValuePair("blng",leftTop.longitude+""));
					params.add(new BasicNameValuePair("blat",rightDown.latitude+""));
					try {
						post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(post);
						if(response.getStatusLine().getStatusCode()==200){
							String content = EntityUtils.toString(response.getEntity());
							Message msg = new Message();
							msg.obj = AjaxJsonUtil.analysisJSON(content);
							msg.what = HZ_DATA;
			                handler.sendMessage(msg);
						}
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
	/**************************** end *********************************/
	@Override
	protected void onDestroy() {
		// Stops location updates and releases the map view when the activity ends.
		super.onDestroy();
		locationClient.stop();
		bmv.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are forwarded so the MapView pauses and resumes rendering along with the
		// activity.
		bmv.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		bmv.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pric_btn, menu);
		// Replaces the action bar content with the custom search layout and keeps the up arrow,
		// which finishes the activity.
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff6000")));//ActionBar背景
		actionBar.setCustomView(R.layout.pric_acb_search);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The search field exists only after this custom view is set, so txtSearch stays null
		// until the menu has been created.
		txtSearch = (EditText)this.findViewById(R.id.search);
		txtSearch.setSelectAllOnFocus(true);
		
		txtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			// Every edit starts a new search thread; clearing the text just hides the list.
			public void afterTextChanged(Editable s) {
				if(txtSearch.getText().length() == 0){
					lv.setVisibility(View.INVISIBLE);
				}else{
					// Replacing currentThread is what makes earlier threads discard their replies.
					currentThread = new DataLoadThread();
					currentThread.start();
				}
			}
		});
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.searchOrBtn:
				// The search button hides the keyboard and runs the search again for non-empty
				// text.
				txtSearch.clearFocus();
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
				
				if(txtSearch.getText().length() != 0){
					currentThread = new DataLoadThread();
					currentThread.start();
				}
				return true;
			case android.R.id.home:
				// The up arrow closes the map without calling setResult.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
