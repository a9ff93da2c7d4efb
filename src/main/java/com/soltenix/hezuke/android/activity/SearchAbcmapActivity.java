/*
 * Shows rental listings around a point passed in the starting Intent, either as a pull-to-refresh
 * list or as markers on an AMap map, and switches between the two with the centre title buttons.
 * Four request methods build a parameter map for ServerAsyncTask: the plain list and map queries
 * are used while roomTypeStr, publisherStr and priceStr still hold "0", "0" and "不限", and the
 * Search variants are used otherwise. Each response is parsed into rentalList. List mode appends
 * it to list for the adapter, and map mode redraws the overlay from it. A Timer started in
 * onResume watches the map centre and, through handler message 3, reloads the map once the centre
 * has stopped and moved far enough from mapPoint. Voice input is geocoded on a worker thread,
 * which posts message 4 or 5 back to handler.
 */
package com.soltenix.hezuke.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.RoomListAdapter;
import com.soltenix.hezuke.android.activity.view.MainListView;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.lbs.ABCmapOverlay;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the two anonymous Handler fields, handler and mHandler, which are
 * inner classes bound to this activity.
 */
@SuppressLint("HandlerLeak")
/**
 * 搜索或周边 界面 电子地图
 */
public class SearchAbcmapActivity extends MapActivity implements OnClickListener,MainListView.ListViewListener {
	// 返回 或 退出 按钮
	private Button titleLeftBtn = null;
	// 筛选按钮
	private Button titleRightBtn = null;
	// 列表视图
	private Button centerLeftBtn = null;
	// 地图视图
	private Button centerRightBtn = null;
	
	// "筛选条件：" TextView
	private TextView filterTV = null;
	
	// 筛选条件
	private TextView filterConTV = null;
	
	// 筛选布局
	private LinearLayout filterLayout = null;
	
	// 语音搜索按钮
	private Button yuyinBtn = null;
	
	// 地图区域更多按钮
	private Button moreBtn = null;
	
	// 地图控件
	private MapView mapView = null;
	/**
	 * Controller taken from mapView in onCreate and used to centre, zoom and animate the map.
	 */
	private MapController mapCtlr = null;
	
	/**
	 * A single bubble view is reused for every marker: it is inflated once by addPopView and moved
	 * to the focused marker by onFocusChangeListener.
	 */
	private View popView = null;
	
	private MainListView mListView = null;
	
	private RoomListAdapter mAdapter = null;
	
	/**
	 * Zero-based page number sent as "pageindex". It is reset to 0 on a mode switch, a filter
	 * change, a pull refresh and a large map move, and advanced after each successful response.
	 */
	private  int pageIndex = 0;
	
	/**
	 * Items from the latest response only, replaced by every response. addOverlay draws markers
	 * from it.
	 */
	private ArrayList<RentalInfo> rentalList = null;
	// 联网进度条
	private ProgressDialog progressDialog = null;
	/**
	 * List-mode rows gathered across pages. It is replaced with a fresh list when page 0 comes
	 * back, so a refresh drops older rows.
	 */
	private ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * True while the map layout is visible. It decides whether a response feeds the list or the
	 * overlay, and the timer does nothing while it is false.
	 */
	private boolean isMap = false;
	
	private RelativeLayout map_layout = null;
	private LinearLayout list_layout = null;
	
	// 语音是有搜索类型
	private String poiString = null;
	
	// 语音搜索的目标位置
	private GeoPoint searchPoint = null;
	
	/**
	 * Filter values from MapFilterActivity. roomTypeStr and publisherStr are indices into
	 * roomTypeArray and publisherArray, and "0", "0" with priceStr "不限" means no filter is active.
	 */
	private String roomTypeStr = "0";
	private String publisherStr = "0";
	private String priceStr = "不限";
	/**
	 * Price bounds stay null until the filter screen first returns a result.
	 */
	private String priceLStr;
	private String priceHStr;
	
	/**
	 * Tells the filter screen whether every filter is still at its default.
	 */
	private Boolean isFirst = false;
	
	private AppGlobal appGlobal = null;
	
	/**
	 * Debounce state for the timer. Each centre change stamps lastRefrushTime, and while splitTime
	 * is 0 the next still tick fires message 3. After the first firing splitTime is 1000, so a map
	 * that stays still sends message 3 at most about once a second.
	 */
	private long lastRefrushTime = 0;
	private int splitTime = 0;
	
	/**
	 * Map centre in micro-degrees seen on the previous timer tick.
	 */
	private int lastStopLat = 0;
	private int lastStopLng = 0;
	
	private Timer timer = null;
	
	/**
	 * pt is the starting point from the Intent. mapPoint is the centre of the last map query and
	 * is compared against the current centre in handler case 3.
	 */
	private GeoPoint pt = null;
	private GeoPoint mapPoint = null;
	
	/**
	 * Marker image shared by every overlay instance. Its intrinsic height lifts the bubble above
	 * the marker.
	 */
	private Drawable drawable = null;
	
	private ABCmapOverlay mABCmapOverlay = null;
	private MyLocationOverlay myLocationOverlay = null;
	
	/**
	 * Half-height and half-width in degrees of the box sent to the map queries. These defaults
	 * apply until mapView reports a non-zero span.
	 */
	private double latSpan = 0.012527;
	private double lngSpan = 0.010299;
	
	/**
	 * Centre of every query, in degrees. It starts at the Intent extras and is replaced by the map
	 * centre in handler case 3.
	 */
	private double mLat;
	private double mLng;
	
	private String cityName;
	private String placeName;
	
	// 语音搜索的标记位
	private boolean isYuYin = false;
	
	// 房源类型字符串
	private String[] roomTypeArray = null;
	// 发布者类型字符串
	private String[] publisherArray = null;
	
	/**
	 * Request code for MapFilterActivity, checked again in onActivityResult.
	 */
	private static final int SHOW_FILTER_DATA = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_abcmap_layout);

		appGlobal = (AppGlobal) getApplication();
		
		Intent intent = getIntent();
		
		mLat = intent.getDoubleExtra("lat", 0);
		mLng = intent.getDoubleExtra("lng", 0);
		
		cityName = intent.getStringExtra("city");
		placeName = intent.getStringExtra("result");
		
		// Converts degrees to integer micro-degrees, e.g. 39.9 becomes 39900000. The int cast
		// truncates toward zero.
		pt = new GeoPoint((int) (mLat * 1E6), (int) (mLng * 1E6));
		mapPoint = pt;
		
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		centerLeftBtn = (Button) findViewById(R.id.title_center_left_btn);
		centerRightBtn = (Button) findViewById(R.id.title_center_right_btn);
		map_layout = (RelativeLayout) findViewById(R.id.map_layout);
		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		yuyinBtn = (Button) findViewById(R.id.map_yuyin_btn);
		moreBtn = (Button) findViewById(R.id.map_more_btn);
		filterConTV = (TextView) findViewById(R.id.TextView1);
		filterTV = (TextView) findViewById(R.id.filter_title);
		filterLayout = (LinearLayout) findViewById(R.id.filter_linearlayout);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapCtlr = mapView.getController();
		
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		centerLeftBtn.setOnClickListener(this);
		centerRightBtn.setOnClickListener(this);
		yuyinBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		
		mListView = (MainListView) findViewById(R.id.ListView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
	 	mAdapter = new RoomListAdapter(this,0);
	 	mListView.setAdapter(mAdapter);
	 	mListView.setListViewListener(this);
	 	
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");
		
		// Label arrays read in onActivityResult, indexed by the numeric filter strings.
		roomTypeArray = getResources().getStringArray(R.array.t1);
		publisherArray = getResources().getStringArray(R.array.t2);
		
		drawable = this.getResources().getDrawable(R.drawable.overlay);
		
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		
		// The overlay exists before any response arrives, so addOverlay can always clear and
		// detach it.
		mABCmapOverlay = new ABCmapOverlay(drawable,this);
		mABCmapOverlay.setOnFocusChangeListener(onFocusChangeListener);
		
		// popView must exist before addOverlay re-adds it to the map, because addOverlay removes
		// every child view of mapView.
		addPopView();
		
		mapView.setClickable(true);
		mapCtlr.setCenter(pt);
		mapCtlr.setZoom(15);
		
		filterLayout.setVisibility(View.VISIBLE);
		filterTV.setText(cityName + " " + placeName + ":");
		
		// The first load is always the unfiltered list query, since isMap starts false and the
		// filters start at their defaults. No progress dialog is shown, because getRentalList
		// shows it only in map mode.
		getRentalList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The timer is created in onResume, so each resume and pause pair starts and cancels
		// exactly one timer.
		timer.cancel();
		myLocationOverlay.disableMyLocation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		myLocationOverlay.enableMyLocation();
		// 关闭泡泡显示
		if(popView != null) {
			// Whatever bubble was open ends up hidden when the screen returns.
			popView.setVisibility(View.VISIBLE);
			popView.setVisibility(View.GONE);
		}
		
		// This task runs on the Timer's thread. It reads the centre pixel of the screen as a map
		// point and hands any reload to handler through message 3.
		TimerTask autoRefrush = new TimerTask() {
			@Override
			public void run() {
				if (isMap) {
					GeoPoint centerPoint = mapView.getProjection().fromPixels(
							appGlobal.getScreenWidth() / 2,
							appGlobal.getScreenHeight() / 2);
	
					// A reload is considered only when the centre equals the previous tick's
					// centre, meaning the user has stopped panning.
					if (centerPoint.getLatitudeE6() == lastStopLat
							&& centerPoint.getLongitudeE6() == lastStopLng) {
						if (lastRefrushTime + splitTime < System
								.currentTimeMillis()) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
							lastRefrushTime = System.currentTimeMillis();
							splitTime = 1000;
						}
					} else {
						lastStopLat = centerPoint.getLatitudeE6();
						lastStopLng = centerPoint.getLongitudeE6();
						lastRefrushTime = System.currentTimeMillis();
					}
				}
			}
		};
		timer = new Timer();
		// The first run comes after 100 ms, then one every 300 ms until onPause cancels the timer.
		timer.schedule(autoRefrush, 100, 300);
	}
	
	/**
	 * Requests one page of listings near the point (mLat, mLng). In list mode a successful
	 * response appends to list and advances pageIndex. Without a network connection it only stops
	 * the pull indicators, so they do not keep spinning.
	 */
	public void  getRentalList() {
		if (AppUtility.isNetAvailable(this, true)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalList");
			hashMap.put("lat1", mLat + "");
			hashMap.put("lng1", mLng + "");
			hashMap.put("pageindex", pageIndex + "");
			
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String rst = jsonObj.getString("r");
							// rentalList is replaced before "r" is checked, so a response whose
							// "r" is not "1" leaves it empty.
							rentalList = new ArrayList<RentalInfo>();
							// Only an "r" of "1" is accepted. A missing key or a body that is not
							// JSON throws JSONException. That is printed, and the finally block
							// still closes the dialog and stops the pull indicators.
							if (rst.equals("1")) {
								// A response without "d" counts as an empty page.
								if (jsonObj.has("d")) {
									JSONArray jsonArray = jsonObj.getJSONArray("d");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj1 = jsonArray
													.getJSONObject(i);
											
											RentalInfo info = new RentalInfo();
											// A missing field in any item throws JSONException,
											// which skips the list update for the whole page.
											info.setId(jsonObj1.getInt("i"));
											info.setTs(jsonObj1.getInt("ts"));
											info.setLat(jsonObj1.getDouble("lat"));
											info.setLng(jsonObj1.getDouble("lng"));
											info.setBiz(jsonObj1.getInt("b"));
											info.setPrice(jsonObj1.getInt("p"));
											info.setTitle(jsonObj1.getString("t"));
											info.setLayout(jsonObj1.getString("l"));
											info.setImgStr(jsonObj1.getString("p2"));
											info.setComName(jsonObj1.getString("cn"));
											
											rentalList.add(info);
										}
								}
								
								// In map mode this response is parsed but not shown.
								if(!isMap){
										if (pageIndex == 0) {
											list = new ArrayList<RentalInfo>();
											if (rentalList.size() == 0) {
												AppUtility.showToast(
														SearchAbcmapActivity.this,
														R.drawable.toast_kulian,
														"附近没有房源");
											}
										} else {
											if (rentalList.size() == 0) {
												AppUtility.showToast(
														SearchAbcmapActivity.this,
														R.drawable.toast_kulian,
														"没有更多房源");
											}
										}
									// The page advances even when it came back empty. For example,
									// after pages 0 and 1 have loaded, pageIndex is 2 and the next
									// load-more asks for page 2.
									pageIndex += 1;
									list.addAll(rentalList);
									mAdapter.upData(list);
									mAdapter.notifyDataSetChanged();
								}
								// onLoad stamps the refresh time on the list header.
								onLoad();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} finally {
						if (!SearchAbcmapActivity.this.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			// The spinner appears only in map mode. The finally block dismisses it when the
			// response arrives.
			if(isMap){
				progressDialog.show();
			}
		}
		else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	/**
	 * Filtered variant of getRentalList that also sends type, geren and the price bounds. It
	 * parses the same fields and pages the same way. It shows the progress dialog in either mode,
	 * and uses a different empty-result toast on page 0.
	 */
	private void getRentalListSearch() {
		if (AppUtility.isNetAvailable(this, true)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalListSearch");
			hashMap.put("type", roomTypeStr);
			hashMap.put("geren", publisherStr);
			hashMap.put("lat1", mLat + "");
			hashMap.put("lng1", mLng + "");
			hashMap.put("price1", priceLStr);
			hashMap.put("price2", priceHStr);
			hashMap.put("pageindex", pageIndex + "");
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String rst = jsonObj.getString("r");
							rentalList = new ArrayList<RentalInfo>();
							if (rst.equals("1")) {
								if (jsonObj.has("d")) {
									JSONArray jsonArray = jsonObj.getJSONArray("d");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj1 = jsonArray.getJSONObject(i);
											RentalInfo info = new RentalInfo();
											info.setId(jsonObj1.getInt("i"));
											info.setTs(jsonObj1.getInt("ts"));
											info.setLat(jsonObj1.getDouble("lat"));
											info.setLng(jsonObj1.getDouble("lng"));
											info.setBiz(jsonObj1.getInt("b"));
											info.setPrice(jsonObj1.getInt("p"));
											info.setTitle(jsonObj1.getString("t"));
											info.setLayout(jsonObj1.getString("l"));
											info.setImgStr(jsonObj1.getString("p2"));
											info.setComName(jsonObj1.getString("cn"));

											rentalList.add(info);
										}
									}
									if(!isMap){
										if (pageIndex == 0) {
											list = new ArrayList<RentalInfo>();
											if (rentalList.size() == 0) {
												AppUtility.showToast(
														SearchAbcmapActivity.this,
														R.drawable.toast_kulian,
														"没有符合条件的房源");
											}
										} 
										else {
											if (rentalList.size() == 0) {
												AppUtility.showToast(
														SearchAbcmapActivity.this,
														R.drawable.toast_kulian,
														"没有更多房源");
											}
										}
										pageIndex += 1;
										list.addAll(rentalList);
										mAdapter.upData(list);
										mAdapter.notifyDataSetChanged();
									}
									onLoad();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} finally {
						if (!SearchAbcmapActivity.this.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			progressDialog.show();
		}
		else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	// 电子地图
	/**
	 * 按区域获取出租信息
	 */
	public void getRentalMap() {
		// Sends a latitude and longitude box centred on (mLat, mLng) instead of a single point.
		// Only map mode draws the result.
		if (AppUtility.isNetAvailable(this, true)) {
			
			if(mapView.getLatitudeSpan() != 0)
			{
				// The span is in micro-degrees, so dividing by 1E6 and halving gives the box
				// half-size. For example, a span of 25054 gives 0.012527, so lat1 and lat2 are
				// mLat minus and plus 0.012527.
				latSpan = (mapView.getLatitudeSpan() / 1E6) / 2;
				// 经度度数
				lngSpan = (mapView.getLongitudeSpan() / 1E6) / 2;
			}
		
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalMap");
			hashMap.put("lat1", (mLat - latSpan) + "");
			hashMap.put("lng1", (mLng - lngSpan) + "");
			hashMap.put("lat2", (mLat + latSpan) + "");
			hashMap.put("lng2", (mLng + lngSpan) + "");
			hashMap.put("pageindex", pageIndex + "");
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String rst = jsonObj.getString("r");
							rentalList = new ArrayList<RentalInfo>();
							if (rst.equals("1")) {
								if (jsonObj.has("d")) {
									JSONArray jsonArray = jsonObj.getJSONArray("d");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj1 = jsonArray
													.getJSONObject(i);
											
											RentalInfo info = new RentalInfo();
											info.setId(jsonObj1.getInt("i"));
											info.setTs(jsonObj1.getInt("ts"));
											info.setLat(jsonObj1.getDouble("lat"));
											info.setLng(jsonObj1.getDouble("lng"));
											info.setBiz(jsonObj1.getInt("b"));
											info.setPrice(jsonObj1.getInt("p"));
											info.setTitle(jsonObj1.getString("t"));
											info.setLayout(jsonObj1.getString("l"));
											info.setImgStr(jsonObj1.getString("p2"));
											info.setComName(jsonObj1.getString("cn"));
											
											rentalList.add(info);
										}
								}
									// Markers from earlier pages are replaced, so the map shows
									// only the page just received.
									if (isMap) {
										// 画出所有覆盖物
										addOverlay();
										if (rentalList.size() == 0 && pageIndex == 0)
											AppUtility.showToast(
													SearchAbcmapActivity.this,
													R.drawable.toast_kulian,
													"附近没有房源");
										// Pages hold at most 20 items by this rule. A full page of
										// 20 moves on to the next page. A shorter page resets
										// pageIndex to 0, so the next press of the more button
										// starts again from the first page.
										int length = rentalList.size();
										pageIndex += 1;
										       if(length < 20){
												pageIndex = 0;
									        	}
									}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} finally {
						if (!SearchAbcmapActivity.this.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			if(isMap){
				progressDialog.show();
			}
		}
	}
	
	/**
	 * Filtered variant of getRentalMap. It builds the same box from the current map span, adds
	 * type, geren and price bounds, and shows the progress dialog whenever the network is
	 * available.
	 */
	private void getRentalMapSearch() {
		if (AppUtility.isNetAvailable(this, true)) {
			if(mapView.getLatitudeSpan() != 0)
			{
				// 维度度数
				latSpan = (mapView.getLatitudeSpan() / 1E6) / 2;
				// 经度度数
				lngSpan = (mapView.getLongitudeSpan() / 1E6) / 2;
			}
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalMapSearch");
			hashMap.put("type", roomTypeStr);
			hashMap.put("geren", publisherStr);
			hashMap.put("lat1", (mLat - latSpan) + "");
			hashMap.put("lng1", (mLng - lngSpan) + "");
			hashMap.put("lat2", (mLat + latSpan) + "");
			hashMap.put("lng2", (mLng + lngSpan) + "");
			hashMap.put("price1", priceLStr);
			hashMap.put("price2", priceHStr);
			hashMap.put("pageindex", pageIndex + "");
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String rst = jsonObj.getString("r");
							rentalList = new ArrayList<RentalInfo>();
							if (rst.equals("1")) {
								if (jsonObj.has("d")) {
									JSONArray jsonArray = jsonObj.getJSONArray("d");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj1 = jsonArray
													.getJSONObject(i);
											RentalInfo info = new RentalInfo();
											info.setId(jsonObj1.getInt("i"));
											info.setTs(jsonObj1.getInt("ts"));
											info.setLat(jsonObj1.getDouble("lat"));
											info.setLng(jsonObj1.getDouble("lng"));
											info.setBiz(jsonObj1.getInt("b"));
											info.setPrice(jsonObj1.getInt("p"));
											info.setTitle(jsonObj1.getString("t"));
											info.setLayout(jsonObj1.getString("l"));
											info.setImgStr(jsonObj1.getString("p2"));
											info.setComName(jsonObj1.getString("cn"));
											rentalList.add(info);
										}
								}
										if (isMap) {
											// 画出所有覆盖物
											addOverlay();
											if (rentalList.size() == 0 && pageIndex == 0)
												AppUtility.showToast(
														SearchAbcmapActivity.this,
														R.drawable.toast_kulian,
														"附近没有房源");
											int length = rentalList.size();
											pageIndex += 1;
											if(length < 20){
												pageIndex = 0;
									        	}
										}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} finally {
						if (!SearchAbcmapActivity.this.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			progressDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
				
			case R.id.title_right_btn:
				Intent intent = new Intent();
				intent.setClass(this, MapFilterActivity.class);
				
				Bundle bundle = new Bundle();
				// The filter screen opens in its default state when no filter has been applied
				// yet.
				if (roomTypeStr.equals("0") && publisherStr.equals("0")
						&& priceStr.equals("不限")) {
					isFirst = true;
				}
				else {
					isFirst = false;
				}
				bundle.putBoolean("isFirst", isFirst);
				intent.putExtras(bundle);
				// The chosen values come back through onActivityResult with SHOW_FILTER_DATA.
				startActivityForResult(intent, SHOW_FILTER_DATA);
				break;
			case R.id.title_center_left_btn:
				centerLeftBtn.setBackgroundResource(R.drawable.center_left_b);
				centerRightBtn.setBackgroundResource(R.drawable.center_right_a);
				map_layout.setVisibility(View.GONE);
				list_layout.setVisibility(View.VISIBLE);
				isMap = false;
				// Switching mode starts paging over, and the matching list query, plain or
				// filtered, is sent at once.
				pageIndex = 0;
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalList();
				}
				else {
					getRentalListSearch();
				}
				break;
				
			case R.id.title_center_right_btn:
				centerLeftBtn.setBackgroundResource(R.drawable.center_left_a);
				centerRightBtn.setBackgroundResource(R.drawable.center_right_b);
				map_layout.setVisibility(View.VISIBLE);
				list_layout.setVisibility(View.GONE);
				isMap = true;
				// Entering map mode also makes the timer active, and it may trigger more reloads
				// once the map settles.
				pageIndex = 0;
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalMap();
				}
				else {
					getRentalMapSearch();
				}
				break;
			case R.id.map_yuyin_btn:
				//1.创建RecognizerDialog对象
				RecognizerDialog isrDialog = new RecognizerDialog(this,"appid=YOUR_IFLYTEK_APP_ID");
				//3.设置引擎
				isrDialog.setEngine("poi",null,null);
				//4.设置回调接口
				isrDialog.setListener(recoListener);
				//5.显示dialog，接收语音输入
				isrDialog.show();
				// poiString is cleared after show(). recoListener appends recognised text to it,
				// and onEnd passes it to searchPlace.
				poiString = "";
				break;
			case R.id.map_more_btn:
				// Unlike the mode buttons, this keeps the current pageIndex, so each press fetches
				// the next page of the box until a short page wraps it to 0.
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限"))
					getRentalMap();
				else
					getRentalMapSearch();
				break;
			default:
				break;
			}
	}
	
	/**
	 * Rebuilds the marker overlay from rentalList. removeAllViews also detaches popView, which is
	 * why it is added back before the map is redrawn.
	 */
	private void addOverlay() {
		if (mapView != null) {
			// 关闭泡泡显示
			if(popView != null) {
				popView.setVisibility(View.GONE);
			}
			
			mABCmapOverlay.clearOverlay();
			mapView.getOverlays().remove(mABCmapOverlay);
			
			mapView.removeAllViews();
			
			// 实例化指定有覆盖物
			mABCmapOverlay = new ABCmapOverlay(drawable,SearchAbcmapActivity.this);
			mABCmapOverlay.setOnFocusChangeListener(onFocusChangeListener);
			
			// 生成随机数
			Random random = new Random();
			
			for (int i = 0; i < rentalList.size(); i++) {
				
				RentalInfo info = rentalList.get(i);
				
				GeoPoint infoPt = new GeoPoint((int)(info.getLat() * 1E6), (int)(info.getLng() * 1E6));
				
				// An item at exactly the same coordinates as any earlier item is shifted so the
				// markers do not stack. random.nextInt() % 500 lies between -499 and 499, so the
				// shift is under 0.0005 degrees on each axis. The break stops at the first match.
				for(int j = 0; j < i; j++){
					RentalInfo info1 = rentalList.get(j);
					if((info1.getLat() == info.getLat()) &&
					   (info1.getLng() == info.getLng())) {
						// 生成随机位置点
						infoPt = new GeoPoint((int)(info.getLat() * 1E6 + random.nextInt() % 500), 
								(int)(info.getLng() * 1E6 + random.nextInt() % 500));
						break;
					}
				}

				// id作为泡泡的扩展点
				OverlayItem overlay = new OverlayItem(infoPt, info.getTitle(), + info.getId() + "");
				mABCmapOverlay.addOverlay(overlay);
			}
			
			// The overlay is attached only when it has at least one marker.
			if (mABCmapOverlay.size() > 0) {
				mapView.getOverlays().add(mABCmapOverlay);
			}
			mapView.addView(popView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
										MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			mapView.invalidate();
		}
	}
	
	/**
	 * Inflates the bubble only once and attaches it to the map hidden. Later calls do nothing
	 * while popView is set.
	 */
	public void addPopView() {
		if (popView == null) {
			// 实例化弹出框
			popView = View.inflate(this, R.layout.map_popview, null);
			// 将弹出框添加进mapview
			mapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
										MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			// 设置弹出框不显示
			popView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Main-thread dispatcher. Message 1 animates to the device location, 3 is the timer's
	 * still-map tick, 4 means the geocoder found a place and 5 means it did not.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				GeoPoint pt = myLocationOverlay.getMyLocation();
				mapCtlr.animateTo(pt);
				break;
				
			case 3:
				GeoPoint centerPoint = mapView.getProjection().fromPixels(
						appGlobal.getScreenWidth() / 2,
						appGlobal.getScreenHeight() / 2);

				// The map is reloaded when there is no previous query centre, or when the centre
				// has moved by at least 30% of the visible span on either axis. For example, with
				// a latitude span of 25054 the threshold is 7516.2 micro-degrees, so a move of
				// 8000 triggers a reload.
				if (mapPoint == null || 
						mapView.getLatitudeSpan() * 0.3 <= Math.abs(mapPoint.getLatitudeE6() - centerPoint.getLatitudeE6())
						|| mapView.getLongitudeSpan() * 0.3 <= Math.abs(mapPoint.getLongitudeE6() - centerPoint.getLongitudeE6())) {
					// 刷新后从第一页开始读取数据
					pageIndex = 0;
					mapPoint = centerPoint;
					// The new centre becomes the query centre for every later request, list
					// queries included.
					mLat = (double)mapPoint.getLatitudeE6()/1E6;
					mLng = (double)mapPoint.getLongitudeE6()/1E6;
					
					// isYuYin is set by the geocoding thread before message 4, so the first reload
					// after a voice jump is labelled with the spoken place.
					if(isYuYin) {
						filterTV.setText(poiString + ":");
						isYuYin = false;
					}
					else {
						filterTV.setText("地图当前位置:");
					}
					
					if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
						getRentalMap();
					} else {
						getRentalMapSearch();
					}
				}
				break;
			case 4:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Moving the map to the found place changes the centre, and the timer then reloads
				// the listings there through message 3.
				mapCtlr.animateTo(searchPoint);
				mapCtlr.setZoom(15);
				break;
				
			case 5:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(SearchAbcmapActivity.this, "没有搜索到地点", Toast.LENGTH_SHORT).show();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Any message reloads the list with the current pageIndex. msg.what is not read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (roomTypeStr.equals("0") && publisherStr.equals("0")
					&& priceStr.equals("不限")) {
				getRentalList();
			}
			else {
				getRentalListSearch();
			}
		}
	};
	
	/**
	 * onResults appends only the first candidate of each batch. onEnd searches only when some text
	 * was received.
	 */
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {
		//结果回调
		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			poiString += results.get(0).text;
		}
		
		@Override
		public void onEnd(SpeechError arg0) {
			if(poiString.length() >= 1) {
				// A single trailing full-width full stop is removed before searching.
				if (poiString.substring(poiString.length() - 1).equals("。")) {
					poiString = poiString.substring(0, poiString.length() - 1);
				}
				
				searchPlace(poiString);
			}
		}
	};
	
	/**
	 * An empty keyword shows a warning. A search starts only for keywords of two or more
	 * characters.
	 */
	private void searchPlace(String poiStr) {
		poiString = poiStr;
		if(poiString.length() < 1) {
			Toast.makeText(this, "关键词不能为空", Toast.LENGTH_SHORT).show();
		}
		
		if(!poiString.equals("") && poiString.length() > 1) {
			Toast.makeText(this, poiString, Toast.LENGTH_SHORT).show();
			
			// Geocoding runs off the main thread, and its outcome returns only through handler
			// messages 4 and 5.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder mGeocoder = new Geocoder(SearchAbcmapActivity.this);  
					GeoPoint centerPoint = mapView.getProjection().fromPixels(
							appGlobal.getScreenWidth() / 2,
							appGlobal.getScreenHeight() / 2);
					
					try {
						// Asks for at most one match inside a box 0.5 degrees each way around the
						// current map centre.
						List<Address> list = mGeocoder.getFromLocationName(poiString, 1, 
								(double)centerPoint.getLatitudeE6()/1E6 - 0.5, centerPoint.getLongitudeE6()/1E6 - 0.5, 
								(double)centerPoint.getLatitudeE6()/1E6 + 0.5, centerPoint.getLongitudeE6()/1E6 + 0.5);
						
						if(list.size()>0){
							searchPoint = new GeoPoint((int)(list.get(0).getLatitude()*1E6), 
										(int)(list.get(0).getLongitude()*1E6));
							Message msg = handler.obtainMessage();
							msg.what = 4;
							isYuYin = true;
							handler.sendMessage(msg);
						}
						else {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} catch (AMapException e) {
						e.printStackTrace();
						// A geocoding failure is reported as not found.
						handler.sendEmptyMessage(5);
					}
					
				}
			}).start();
			
			// The dialog is dismissed by handler case 4 or 5.
			progressDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed filter result changes anything. Cancelling leaves the filters and the
		// shown data as they were.
		if (requestCode == SHOW_FILTER_DATA && resultCode == Activity.RESULT_OK) {
				// 房源类型
				roomTypeStr = data.getStringExtra("roomType");
				// 发布者
				publisherStr = data.getStringExtra("publisher");
				// 价格最低价
				priceLStr = data.getStringExtra("priceL");
				// 价格最高价
				priceHStr = data.getStringExtra("priceH");
				
				// 房屋价格
				priceStr = data.getStringExtra("price");
				
				String filterStr;
				
				if (priceStr.equals("不限")) {
					// The numeric strings index the label arrays, e.g. a roomType of "2" picks
					// roomTypeArray[2]. The price text is appended only when a price limit is set.
					filterStr = roomTypeArray[Integer.valueOf(roomTypeStr)] +
							" " + publisherArray[Integer.valueOf(publisherStr)];
				} else {
					filterStr = roomTypeArray[Integer.valueOf(roomTypeStr)] +
							" " + publisherArray[Integer.valueOf(publisherStr)] + " " + 
							priceStr;
				}
				
				filterConTV.setText(filterStr);
				
				// A filter change restarts paging and sends the query that matches the current
				// mode and filters.
				pageIndex = 0;
				if (isMap) {
					if (roomTypeStr.equals("0") && publisherStr.equals("0")
							&& priceStr.equals("不限")) {
						getRentalMap();
					}
					else {
						getRentalMapSearch();
					}
				}
				else {
					if (roomTypeStr.equals("0") && publisherStr.equals("0")
							&& priceStr.equals("不限")) {
						getRentalList();
					}
					else {
						getRentalListSearch();
					}
				}
				
				// Covers the unfiltered list query, which does not show the dialog itself.
				if (AppUtility.isNetAvailable(this, false))
					progressDialog.show();
			}
	}
	
	
	/**
	 * Id of the marker whose bubble is open, read when its detail button is pressed.
	 */
	private int popInfoId = 0;
	
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem
				newFocus) {
			
			// The bubble is hidden first, so it stays hidden when focus is cleared.
			if (popView != null)
				popView.setVisibility(View.GONE);
			
			if (newFocus != null) {
				
				MapView.LayoutParams geoLP = (MapView.LayoutParams)popView.getLayoutParams();
				
				geoLP.point  = newFocus.getPoint();
				// The negative offset lifts the bubble by the marker image's height, so it sits
				// above the marker instead of over it.
				geoLP.y = -drawable.getIntrinsicHeight();

				// 内容
				TextView title = (TextView) popView.findViewById(R.id.textView1);
				title.setText(newFocus.getTitle());
				// 详情button
				ImageButton popImgBt = (ImageButton)popView.findViewById(R.id.imageButton1);
				popInfoId = Integer.parseInt(newFocus.getSnippet());
				popImgBt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchAbcmapActivity.this,RoomDetailABCmapActivity.class);
						intent.putExtra("infoId", popInfoId);
						intent.putExtra("fromTag", 0);
						// fromTag 0 is passed to RoomDetailABCmapActivity along with the listing
						// id.
						startActivity(intent);
						
					}
				});
				
				// Applying the changed layout params moves the bubble to the focused marker's
				// point.
				mapView.updateViewLayout(popView, geoLP);
				
				popView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity. This screen reports that no route is displayed.
		return false;
	}

	/**
	 * Ends both pull animations and stamps the header with the current time in MM-dd HH:mm form.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		// After a 2 second delay, paging restarts at page 0 and mHandler reloads the list. The
		// page number is passed as msg.what, which mHandler ignores.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 0;
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After a 2 second delay the list loads the page at pageIndex, which the last successful
		// response already advanced.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2000);
	}
}
