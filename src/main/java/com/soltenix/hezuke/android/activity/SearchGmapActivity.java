/*
 * Shows rental listings around a starting point, either as a paged pull-to-refresh list or as
 * markers on a map, and switches between the two with the title's center buttons. The starting
 * coordinates come from the launching intent. Each load goes to the server through a
 * ServerAsyncTask, and a plain or a filtered method is picked from the three filter fields that
 * MapFilterActivity sets. In map mode a timer watches the map center and asks the main-thread
 * handler to reload markers once the map has stopped moving far enough. A voice recognizer turns
 * speech into a place name, which is geocoded and used to move the map. pageIndex, mLat/mLng,
 * isMap and the filter strings are shared by all of these paths.
 */
package com.soltenix.hezuke.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.geocoder.Geocoder;
import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.RoomListAdapter;
import com.soltenix.hezuke.android.activity.view.MainListView;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.lbs.GmapOverlay;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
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
 * 搜索类首页
 * 
 */
public class SearchGmapActivity extends MapActivity implements View.OnClickListener,
		MainListView.ListViewListener {
	/**
	 * Request code for the filter screen; onActivityResult applies returned filters only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int SHOW_FILTER_DATA = 1;

	private Button titleLeftBtn = null;
	private Button titleRightBtn = null;
	private Button centerLeftBtn = null;
	private Button centerRightBtn = null;
	
	private TextView filterTV = null;
	private TextView filterConTV = null;
	private LinearLayout filterLayout = null;

	private Button yuyinBtn = null;
	private Button moreBtn = null;
	
	private MapView mapView = null;
	private MapController mapCtlr = null;
	private View popView = null;
	
	private MainListView mListView = null;
	private RoomListAdapter mAdapter = null;
	/**
	 * Next page to request. It is reset to 0 whenever the mode, the filters or the map center
	 * change. List mode advances it after each successful reply. Map mode advances it and wraps it
	 * back to 0 when a reply has fewer than 20 items.
	 */
	private int pageIndex = 0;

	/**
	 * Holds only the latest reply and is replaced in every callback, so addOverlay draws just the
	 * most recent page.
	 */
	private ArrayList<RentalInfo> rentalList = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Accumulates list-mode pages: it is replaced when page 0 arrives and appended to for later
	 * pages.
	 */
	private ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private boolean isMap = false; //false：列表视图；true：地图视图
	
	private RelativeLayout map_layout = null;
	private LinearLayout list_layout = null;
	
	private String poiString = null;
	private GeoPoint searchPoint = null;
	
	/**
	 * The filter is off only when these three hold exactly "0", "0" and "不限"; every dispatch
	 * compares them to choose between the plain and the search request.
	 */
	private String roomTypeStr = "0";
	private String publisherStr = "0";
	private String priceStr = "不限";
	/**
	 * Price bounds stay null until the filter screen returns them.
	 */
	private String priceHStr;
	private String priceLStr;

	private Boolean isFirst = false;
	private AppGlobal appGlobal = null;
	
	/**
	 * lastStopLat/lastStopLng hold the center the timer saw last. lastRefrushTime is when that
	 * center last changed or when message 3 was last sent. splitTime starts at 0, so the first
	 * still tick fires at once, and it is 1000 ms after that.
	 */
	private long lastRefrushTime = 0;
	private int splitTime = 0;
	private int lastStopLat = 0;
	private int lastStopLng = 0;
	private Timer timer = null;
	
	/**
	 * Query center in degrees: taken from the intent at first, then moved by message 3.
	 */
	private double mLat; //纬度
	private double mLng; //经度
	private String cityName;
	private String placeName;
	private GeoPoint pt = null;
	private GeoPoint mapPoint = null;
	private Drawable drawable = null;
	
	private GmapOverlay mGmapOverlay = null;
	private MyLocationOverlay myLocationOverlay = null;
	
	/**
	 * Half the width of the query box in degrees; these defaults are used while mapView still
	 * reports a zero latitude span.
	 */
	private double latSpan = 0.012527;
	private double lngSpan = 0.010299;
	
	/**
	 * Set by the geocoding thread before message 4, so that the next marker reload labels the
	 * filter title with the spoken place; message 3 then clears it.
	 */
	private boolean isYuYin = false;
	
	private String[] roomTypeArray = null;
	private String[] publisherArray = null;
	
	/**
	 * Runs on the main thread. Message 3 comes from the timer thread, and messages 4 and 5 come
	 * from the geocoding thread, so all view changes happen here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 1:
					// Centers the map on the current fix from myLocationOverlay.
					GeoPoint pt = myLocationOverlay.getMyLocation();
					mapCtlr.animateTo(pt);					
					break;
				case 3: //地图中心移动后重新生成标志
					// Projects the middle pixel of the screen, using the screen size from
					// AppGlobal rather than the map view's own size.
					GeoPoint centerPoint = mapView.getProjection().fromPixels(appGlobal.getScreenWidth() / 2, appGlobal.getScreenHeight() / 2);
					// Reloads only when there is no previous point or the center has moved at
					// least 30% of the visible span on either axis. Example: a latitude span of
					// 20000 microdegrees gives a threshold of 6000, so a 5000 move is ignored and
					// a 6000 move reloads.
					if (mapPoint == null
							|| mapView.getLatitudeSpan() * 0.3 <= Math.abs(mapPoint.getLatitudeE6() - centerPoint.getLatitudeE6())
							|| mapView.getLongitudeSpan() * 0.3 <= Math.abs(mapPoint.getLongitudeE6() - centerPoint.getLongitudeE6())) {
						
						// A new area starts again from the first page.
						pageIndex = 0;
						
						mapPoint = centerPoint;
						// Converts microdegrees to degrees, e.g. 39904200 becomes 39.9042.
						mLat = (double)((double)mapPoint.getLatitudeE6() / 1000000);
						mLng = (double)((double)mapPoint.getLongitudeE6() / 1000000);
						
						if (isYuYin) {
							filterTV.setText(poiString + ":");
							isYuYin = false;
						}
						else {
							filterTV.setText("地图当前位置:"); //设定地图当前位置
						}
						
						if(roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
							getRentalMap(); // 生成地图标签
						} else {
							getRentalMapSearch();
						}
					}
					break;
				case 4: //语音搜索到地点，移动地图到该位置
					// Closes the spinner that searchPlace opened, then flies to the geocoded point
					// at zoom 15.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					mapCtlr.animateTo(searchPoint);
					mapCtlr.setZoom(15);
					break;
				case 5:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SearchGmapActivity.this, "没有搜索到地点", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.search_gmap_layout);
		appGlobal =(AppGlobal) getApplication();
		
		Intent intent = getIntent();
		// Missing extras default to 0, which puts the start point at 0,0.
		mLat = intent.getDoubleExtra("lat", 0);
		mLng = intent.getDoubleExtra("lng", 0);
		cityName = intent.getStringExtra("city");
		placeName = intent.getStringExtra("result");

		// GeoPoint takes microdegrees, and the int cast truncates: 31.2304 becomes 31230400.
		pt = new GeoPoint((int) (mLat * 1E6), (int) (mLng * 1E6));
		// Because mapPoint starts at the launch point, the timer triggers no reload until the
		// center drifts 30% of the span away from it.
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
		
		//----------实例化list-------------////
		mListView = (MainListView) findViewById(R.id.ListView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mAdapter = new RoomListAdapter(SearchGmapActivity.this, 0);
		mListView.setAdapter(mAdapter);
		mListView.setListViewListener(this);
		//----------------------------////

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");
		
		// Label arrays indexed by the numeric filter codes in onActivityResult.
		roomTypeArray = getResources().getStringArray(R.array.t1);
		publisherArray = getResources().getStringArray(R.array.t2);
		
		drawable = getResources().getDrawable(R.drawable.overlay);
		myLocationOverlay = new MyLocationOverlay(SearchGmapActivity.this, mapView);
		mGmapOverlay = new GmapOverlay(drawable, SearchGmapActivity.this);
		
		mGmapOverlay.setOnFocusChangeListener(onFocusChangeListener);
		// Needs mapView to be looked up already, since the popup is attached to it.
		addPopView();
		
		mapView.setClickable(true);
		mapCtlr.setCenter(pt);
		mapCtlr.setZoom(15);
		
		filterLayout.setVisibility(LinearLayout.VISIBLE);
		filterTV.setText(cityName + " " + placeName + ":");
		
		// Starts in list mode; no spinner is shown because isMap is still false.
		getRentalList();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
        // Each onResume creates a new Timer, and a cancelled Timer cannot schedule again, so
        // pausing always discards it.
        timer.cancel();
        myLocationOverlay.disableMyLocation();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		myLocationOverlay.enableMyLocation();
		
		// Leaves the popup hidden after resuming.
		if (popView != null) {
			popView.setVisibility(View.VISIBLE);
			popView.setVisibility(View.GONE);
		}

        // Runs on the timer thread every 300 ms. If the center changed, it records the new center
        // and time. If the center has stayed still for longer than splitTime, it sends message 3
        // and restarts the clock. While the map rests, this sends about one message per second,
        // and the handler's 30% check drops the ones that change nothing.
        TimerTask autoRefrush = new TimerTask() {
            @Override
            public void run() {
            	if (isMap) {
	            	GeoPoint centerPoint = mapView.getProjection().fromPixels(appGlobal.getScreenWidth() / 2, appGlobal.getScreenHeight() / 2);
	            	if (centerPoint.getLatitudeE6() != lastStopLat || centerPoint.getLongitudeE6() != lastStopLng) {
	            		lastStopLat = centerPoint.getLatitudeE6();
	            		lastStopLng = centerPoint.getLongitudeE6();
	            		lastRefrushTime = System.currentTimeMillis();
	            	}
	            	else if (lastRefrushTime + splitTime < System.currentTimeMillis()) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg); // 判断时间间隔之后，向主线程发消息执行地图精确定位查询打标志
						
						lastRefrushTime = System.currentTimeMillis();
						splitTime = 1000;
					}
            	}
            }
        };
        
        timer = new Timer();
        // First run after 100 ms, then every 300 ms.
        timer.schedule(autoRefrush, 100, 300);
	}

	/**
	 * 获取附近的房源列表
	 */
	public void getRentalList() {
		// Without a network it still stops the pull indicators, so the list does not spin forever.
		if (AppUtility.isNetAvailable(this, true)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalList");
			hashMap.put("lat1", "" + mLat);
			hashMap.put("lng1", "" + mLng);
			hashMap.put("pageindex", "" + pageIndex);
			// onPostExecute runs on the main thread, so the adapter and the toasts can be updated
			// directly.
			ServerAsyncTask task = new ServerAsyncTask() {
				protected void onPostExecute(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String rst = jsonObj.getString("r");
						// Replaced even when "r" is not "1".
						rentalList = new ArrayList<RentalInfo>();

						// Any result other than "1" leaves the list and the adapter unchanged;
						// the finally block stops the pull indicators.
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

							// A reply that arrives after a switch to map mode is parsed but not
							// shown.
							if (!isMap) {
								// Page 0 starts a fresh list, so refresh and filter changes
								// replace the items, while later pages append.
								if (pageIndex == 0) {
									list = new ArrayList<RentalInfo>();
									if (rentalList.size() == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian,"附近没有房源");
									}
								}
								else {
									if (rentalList.size() == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian, "没有更多房源");
									}
								}

								// Advances even for an empty page, so the next load-more asks for
								// the following page.
								pageIndex += 1;
								list.addAll(rentalList);
								mAdapter.upData(list);
								mAdapter.notifyDataSetChanged();
							}
							
							onLoad();
						} 
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						// Touches the dialog only while the activity is not finishing.
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			// The list view relies on its pull indicators, so the spinner is shown only in map
			// mode.
			if (isMap) {
				progressDialog.show();
			}
		}
		else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 *  获取搜索列表信息
	 */
	private void getRentalListSearch() {
		 // Same flow as getRentalList with the filter fields added, but the spinner is shown in
		 // both modes.
		 if (AppUtility.isNetAvailable(this, true)) {
			 HashMap<String, String> hashMap = new HashMap<String, String>();
			 hashMap.put("method", "getRentalListSearch");
			 hashMap.put("type", roomTypeStr);
			 hashMap.put("geren", publisherStr);
			 hashMap.put("lat1", "" + mLat);
			 hashMap.put("lng1", "" + mLng);
			 hashMap.put("price1", priceLStr);
			 hashMap.put("price2", priceHStr);
			 hashMap.put("pageindex", "" + pageIndex);
			 ServerAsyncTask task = new ServerAsyncTask() {
				protected void onPostExecute(String result) {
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

							if (!isMap) {
								if (pageIndex == 0) {
									list = new ArrayList<RentalInfo>();
									if (rentalList.size() == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian, "没有符合条件的房源");
									}
								}
								else {
									if (rentalList.size() == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian, "没有更多房源");
									}
								}

								pageIndex += 1;
								list.addAll(rentalList);
								mAdapter.upData(list);
								mAdapter.notifyDataSetChanged();
							}

							onLoad();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						if (!isFinishing() && progressDialog.isShowing()) {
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
	
	
	/**
	 * 获取地图列表数据
	 */
	public void getRentalMap() {
		if (AppUtility.isNetAvailable(this, true)) {
			
			if (mapView.getLatitudeSpan() != 0) {
				// Half the visible span in degrees: 25054 microdegrees / 1000000 / 2 gives
				// 0.012527.
				latSpan = (double) mapView.getLatitudeSpan() / 1000000 / 2;
				lngSpan = (double) mapView.getLongitudeSpan() / 1000000 / 2;
			}
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalMap");
			// lat1/lng1 is the lower-left corner of a box centered on mLat/mLng, and lat2/lng2 is
			// the upper-right corner.
			hashMap.put("lat1", "" + (mLat - latSpan));
			hashMap.put("lng1", "" + (mLng - lngSpan));
			hashMap.put("lat2", "" + (mLat + latSpan));
			hashMap.put("lng2", "" + (mLng + lngSpan));
			hashMap.put("pageindex", "" + pageIndex);
			ServerAsyncTask task = new ServerAsyncTask() {
				protected void onPostExecute(String result) {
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
							// Markers are drawn only while in map mode; a reply that arrives in
							// list mode changes nothing on screen.
							if (isMap) {
								addOverlay();

								if (rentalList.size() == 0) {
									if (pageIndex == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian, "附近没有房源");
									}
								}

								// Pages of 20: page 0 returning 20 items sets pageIndex to 1, and
								// page 1 returning 7 resets it to 0, so the next "more" press
								// starts over.
								pageIndex ++;
								if (rentalList.size() < 20) {
									pageIndex = 0;
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			task.setTask(this, hashMap);
			task.execute();
			if (isMap) {
				progressDialog.show();
			}
		}
	}

	/**
	 *  获取搜索地图信息
	 * 
	 */
	private void getRentalMapSearch() {
		 if (AppUtility.isNetAvailable(this, true)) {
			 // Same box and paging as getRentalMap, with the filter fields added.
			 if (mapView.getLatitudeSpan() != 0) {
					latSpan = (double) mapView.getLatitudeSpan() / 1000000 / 2;
					lngSpan = (double) mapView.getLongitudeSpan() / 1000000 / 2;
				}
			 
			 HashMap<String, String> hashMap = new HashMap<String, String>();
			 hashMap.put("method", "getRentalMapSearch");
			 hashMap.put("type", roomTypeStr);
			 hashMap.put("geren", publisherStr);
			 hashMap.put("lat1", "" + (mLat - latSpan));
			 hashMap.put("lng1", "" + (mLng - lngSpan));
			 hashMap.put("lat2", "" + (mLat + latSpan));
			 hashMap.put("lng2", "" + (mLng + lngSpan));
			 hashMap.put("price1", priceLStr);
			 hashMap.put("price2", priceHStr);
			 hashMap.put("pageindex", "" + pageIndex);
			 ServerAsyncTask task = new ServerAsyncTask() {
				protected void onPostExecute(String result) {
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

							if (isMap) {
								addOverlay();

								if (rentalList.size() == 0) {
									if (pageIndex == 0) {
										AppUtility.showToast(SearchGmapActivity.this, R.drawable.toast_kulian, "附近没有房源");
									}
								}

								pageIndex ++;
								if (rentalList.size() < 20) {
									pageIndex = 0;
								}
							}

						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					finally {
						if (!isFinishing() && progressDialog.isShowing()) {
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

	/**
	 *  点击监听事件
	 */
	@Override
	public void onClick(View v) {
		// Every branch that reloads data checks the same three filter fields to choose between the
		// plain and the search request.
		switch (v.getId()) {
			case R.id.map_yuyin_btn:	 //语音搜索
				RecognizerDialog isrDialog = new RecognizerDialog(
						SearchGmapActivity.this, "appid=YOUR_APP_ID");
				isrDialog.setEngine("poi", null, null);
				isrDialog.setListener(recoListener);
				isrDialog.show();
				// Cleared so that the recognizer's onResults can append to it.
				poiString = "";
				break;
			case R.id.map_more_btn:
				// Fetches the next map page using the pageIndex left by the previous reply.
				if(roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalMap(); // 生成地图标签
				} else {
					getRentalMapSearch();
				}
				break;
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_center_left_btn:
				centerLeftBtn.setBackgroundResource(R.drawable.center_left_b);
				centerRightBtn.setBackgroundResource(R.drawable.center_right_a);
				map_layout.setVisibility(View.GONE);
				list_layout.setVisibility(View.VISIBLE);
				isMap = false;
				// Switching to the list starts again from page 0 and reloads.
				pageIndex = 0;
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalList();
				} else {
					getRentalListSearch();
				}
				break;
			case R.id.title_center_right_btn:
				centerLeftBtn.setBackgroundResource(R.drawable.center_left_a);
				centerRightBtn.setBackgroundResource(R.drawable.center_right_b);
				map_layout.setVisibility(View.VISIBLE);
				list_layout.setVisibility(View.GONE);
				isMap = true;
				pageIndex = 0;
				if(roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalMap(); // 生成地图标签
				} else {
					getRentalMapSearch();
				}
				break;
			case R.id.title_right_btn:
				Intent intent = new Intent();
				intent.setClass(SearchGmapActivity.this, MapFilterActivity.class);
				Bundle bundle =new Bundle();
				// isFirst tells the filter screen whether any filter is active.
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					isFirst = true;
				} else {
					isFirst = false;
				}
				bundle.putBoolean("isFirst", isFirst);
				intent.putExtras(bundle);
				// SHOW_FILTER_DATA is the request code that onActivityResult checks for.
				startActivityForResult(intent, SHOW_FILTER_DATA);
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the markers from rentalList. removeAllViews also detaches popView, so it is added
	 * again at the end.
	 */
	private void addOverlay() {

		if (popView != null) {
			popView.setVisibility(View.GONE);
		}

		// 清除并重建标签层
		mGmapOverlay.clearOverlay();
		mapView.getOverlays().remove(mGmapOverlay);
		mapView.removeAllViews();
		// A new overlay object is created each time, and the focus listener must be attached again
		// to it.
		mGmapOverlay = new GmapOverlay(drawable, SearchGmapActivity.this);
		mGmapOverlay.setOnFocusChangeListener(onFocusChangeListener);

		Random random = new Random();
		GeoPoint infoPt;
		for (int i = 0; i < rentalList.size(); i++) {

			RentalInfo info = rentalList.get(i);

			infoPt = new GeoPoint((int) (info.getLat() * 1E6), (int) (info.getLng() * 1E6));

			// 判断堆叠，添加随机偏移
			for (int j = 0; j < i; j++) {
				RentalInfo info1 = rentalList.get(j);
				if (info1.getLat() == info.getLat() && info1.getLng() == info.getLng()) {
					infoPt = new GeoPoint((int) (info.getLat() * 1E6 + random.nextInt() % 500), (int) (info.getLng() * 1E6 + random.nextInt() % 500));
					break;
				}
			}

			// The snippet carries the id as text; onFocusChanged parses it back.
			OverlayItem overlay = new OverlayItem(infoPt, info.getTitle(), "" + info.getId());
			mGmapOverlay.addOverlay(overlay);
		}

		// An empty overlay is not attached to the map.
		if (mGmapOverlay.size() > 0) {
			mapView.getOverlays().add(mGmapOverlay);
		}

		// The position is null here; onFocusChanged sets the point before showing the popup.
		mapView.addView(popView, new MapView.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, // 宽
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, // 高
				null, // 位置
				MapView.LayoutParams.BOTTOM_CENTER));
		mapView.invalidate();
	}

	public void addPopView() {
		// Inflated only once; it starts hidden until a marker gets focus.
		if (popView == null) {
			popView = View.inflate(SearchGmapActivity.this, R.layout.map_popview, null);
			mapView.addView(popView, new MapView.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, null,
					MapView.LayoutParams.BOTTOM_CENTER));

			popView.setVisibility(View.GONE);
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Stops both indicators and stamps the refresh time as "MM-dd HH:mm".
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
	}
	
	@Override
	public void onRefresh() {
		// After 2 seconds, resets to page 0 and asks mHandler to reload. The message's what value
		// is ignored.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageIndex = 0;
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2 * 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps pageIndex, so the next page is appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2 * 1000);
	}
	
	/**
	 * Always reloads the list, plain or filtered, whatever isMap is.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
				getRentalList();
			} else {
				getRentalListSearch();
			}
		}
	};
	
	//听写监听器
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {

		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			// Appends the first result of each batch to the spoken text.
			poiString += results.get(0).text;
		}

		/**
		 * 识别结束回调.
		 */
		public void onEnd(SpeechError error) {
			if (poiString.length() >= 1) {
				// Drops a trailing "。" before the text is geocoded.
				if (poiString.substring(poiString.length() - 1).equals("。")) {
					poiString = poiString.substring(0, poiString.length() - 1);
				}
				
				searchPlace(poiString);
			}
		}
	};
	

	/**
	 * Id of the marker that last had focus; the popup button reads this shared field when it is
	 * clicked.
	 */
	private int popInfoId = 0;
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

		@Override
		public void onFocusChanged(ItemizedOverlay itemizedOverlay,
				OverlayItem overlayItem) {
			// 先隐藏掉上次点击的pop
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			// A null item means focus was cleared, so the popup stays hidden.
			if (overlayItem != null) {
				// 设置pop位置和显示数据
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				// Anchors the popup at the marker and lifts it by the marker's height so it sits
				// above the marker.
				geoLP.point = overlayItem.getPoint();
				geoLP.y = -drawable.getIntrinsicHeight();

				TextView title = (TextView) popView
						.findViewById(R.id.textView1);
				title.setText(overlayItem.getTitle());
				
				ImageButton popImgBt = (ImageButton) popView.findViewById(R.id.imageButton1);
				popInfoId = Integer.parseInt(overlayItem.getSnippet());
				popImgBt.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(SearchGmapActivity.this, "chuzuditu1");
						Intent intent = new Intent(SearchGmapActivity.this, RoomDetailActivity.class);
						intent.putExtra("infoId", popInfoId);
						intent.putExtra("fromTag", 0);
						startActivity(intent);
					}
				});

				// The layout params must be applied again for the new point to take effect.
				mapView.updateViewLayout(popView, geoLP);

				popView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * 搜索功能，根据地址名字定位
	 */
	private void searchPlace(String poiStr) {
		poiString = poiStr;
		// An empty string only shows a toast; only names of two or more characters go on to
		// geocoding.
		if (poiString.length() < 1) {
			Toast.makeText(SearchGmapActivity.this, "关键词不能为空", Toast.LENGTH_SHORT).show();
		}
		
		if(!poiString.equals("") && poiString.length() > 1) {
			Toast.makeText(SearchGmapActivity.this, poiString, Toast.LENGTH_SHORT).show();
			
			// Geocoding runs off the main thread, and its result comes back through handler
			// messages 4 and 5.
			new Thread(new Runnable() {
				public void run() {
					Geocoder mGeocoder = new Geocoder(SearchGmapActivity.this);
					GeoPoint centerPoint = mapView.getProjection().fromPixels(appGlobal.getScreenWidth() / 2, appGlobal.getScreenHeight() / 2);
					try {
						/*
						 *   String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude, 
						 *   double upperRightLatitude, double upperRightLongitude  左下角经纬度， 右上角经纬度 
						 */
						List<Address> list = mGeocoder.getFromLocationName(poiString, 1, centerPoint.getLatitudeE6() / 1E6 - 0.5, centerPoint.getLongitudeE6() / 1E6 - 0.5,
								centerPoint.getLatitudeE6() / 1E6 + 0.5, centerPoint.getLongitudeE6() / 1E6 + 0.5);
						
						if (list.size() > 0) {
							searchPoint = new GeoPoint((int)(list.get(0).getLatitude() * 1E6), (int)(list.get(0).getLongitude() * 1E6));
							Message msg = handler.obtainMessage();
							msg.what = 4;
							// Set before message 4 is sent, so the reload that follows the move
							// labels the title with the spoken place.
							isYuYin = true;
							handler.sendMessage(msg);	// 移动到搜索到的新区域
						}
						else {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						}
						
					} catch (AMapException e) {
						e.printStackTrace();
						// A geocoder error is handled like "no match": the spinner closes and a
						// toast is shown.
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
			// Shown on the main thread right after the thread starts; message 4 or 5 closes it.
			progressDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_FILTER_DATA && resultCode == RESULT_OK) {
			roomTypeStr = data.getStringExtra("roomType");
			publisherStr = data.getStringExtra("publisher");
			priceLStr = data.getStringExtra("priceL");
			priceHStr = data.getStringExtra("priceH");
			priceStr = data.getStringExtra("price");
			
			String filterStr;
			if (priceStr.equals("不限")) {
				// The codes are array indexes, e.g. roomType "2" selects roomTypeArray[2].
				filterStr = roomTypeArray[Integer.valueOf(roomTypeStr)] + " " + publisherArray[Integer.valueOf(publisherStr)];
			} 
			else {
				filterStr = roomTypeArray[Integer.valueOf(roomTypeStr)] + " "
						+ publisherArray[Integer.valueOf(publisherStr)] + " "
						+ priceStr;
			}
			
			filterConTV.setText(filterStr);
			// The new filters start from page 0 in the current mode.
			pageIndex = 0;
			if (isMap) {
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalMap();
				} else {
					getRentalMapSearch();
				}
			} else {
				if (roomTypeStr.equals("0") && publisherStr.equals("0") && priceStr.equals("不限")) {
					getRentalList();
				} else {
					getRentalListSearch();
				}
			}
			
			// Shows the spinner only when the network check passes.
			if (AppUtility.isNetAvailable(this, false))
				progressDialog.show();
		}
	}
}
