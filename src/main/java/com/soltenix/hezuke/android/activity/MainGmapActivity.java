/*
 * Shows rental listings on a map around its current center and reloads them once the user stops
 * panning. A timer started in onResume samples the screen-center point every 300 ms. When that
 * point has held still past a delay, the timer posts message 3 to the handler. On the main thread
 * the handler checks whether the center moved far enough, then runs the unfiltered or filtered
 * server query. Each reply replaces rentalList, and addOverlay rebuilds the marker layer and its
 * popup. Voice input fills poiString, searchPlace geocodes it on a worker thread and posts message
 * 4 or 5, and filter choices returned by MapFilterActivity decide which query runs.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.geocoder.Geocoder;
import com.soltenix.hezuke.android.R;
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
import com.google.android.maps.OverlayItem;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGmapActivity extends MapActivity implements View.OnClickListener {
	/**
	 * Request code for MapFilterActivity, matched again in onActivityResult.
	 */
	private static final int SHOW_FILTER_DATA = 1;

	private MapView mapView = null;
	private MapController mapCtlr = null;
	private View popView = null;

	private TextView titleText = null;
	private Button leftButton = null;
	private Button rightButton = null;

	private LinearLayout filterLayout = null;
	private TextView filterTV = null;
	private TextView filterConTV = null;

	private AppGlobal appGlobal = null;
	/**
	 * The timer posts a refresh when the center is unchanged and now is past lastRefrushTime +
	 * splitTime. splitTime starts at 0 so the first still sample loads at once; after that it is
	 * 1000 ms.
	 */
	private long lastRefrushTime = 0;
	private int splitTime = 0;
	// 上次镇停顿时，地图的中心
	private int lastStopLat = 0;
	/**
	 * Center of the previous timer sample in microdegrees; only the timer task writes these.
	 */
	private int lastStopLng = 0;
	// timer
	private Timer timer = null;

	// 用户位置与地图当前中心
	private GeoPoint myPoint = null;
	/**
	 * Center used by the last query; null until the first refresh, and compared against in handler
	 * case 3.
	 */
	private GeoPoint mapPoint = null;

	private Drawable drawable = null;
	private GmapOverlay mGmapOverlay = null;
	private ArrayList<RentalInfo> rentalList = null;
	/**
	 * Sent as "pageindex"; reset to 0 for a new area or filter and advanced only after a full
	 * page.
	 */
	private int pageIndex = 0;

	// ProgressDialog
	private ProgressDialog progressDialog = null;

	// 语音和更多按钮
	private Button yuyinBtn = null;
	private Button moreBtn = null;

	/**
	 * Recognized speech text, appended to by onResults; reset to "" each time the voice dialog
	 * opens.
	 */
	private String poiString = null;
	/**
	 * Written by the geocoding thread and read by handler case 4.
	 */
	private GeoPoint searchPoint = null;

	// 过滤参数
	private String roomTypeStr = "0";
	/**
	 * "0", "0" and "不限" together mean no filter, which selects getRentalList over
	 * getRentalListSearch.
	 */
	private String publisherStr = "0";
	private String priceStr = "不限";
	/**
	 * Null until a filter result arrives; only getRentalListSearch sends them.
	 */
	private String priceLStr;
	private String priceHStr;
	/**
	 * Sent to the filter screen; true when every filter is at its default.
	 */
	private boolean isFirst = true;

	// 经纬度搜索范围
	private double latSpan = 0.012527;
	private double lngSpan = 0.010299;

	/**
	 * Set by the geocoder thread on success so the next refresh labels the list with poiString and
	 * not the map position.
	 */
	private boolean isYuYin = false;

	// 筛选
	private String[] roomTypeArray = null;
	/**
	 * Indexed by roomTypeStr and publisherStr parsed as ints to build the filter summary.
	 */
	private String[] publisherArray = null;

	// HandlerMessagetoThread
	private Handler handler = new Handler() {
		// Message codes: 1 moves to the user, 3 refreshes listings, 4 moves to a geocoded place, 5
		// reports that no place was found.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 移动至用户位置
				mapCtlr.animateTo(myPoint);
				break;
			case 3:
				// 搜索房源
				GeoPoint centerPoint = mapView.getProjection().fromPixels(
						appGlobal.getScreenWidth() / 2,
						appGlobal.getScreenHeight() / 2);
				// Skips the query if the center moved less than 30% of the visible span on both
				// axes. Example: a latitude span of 20000 microdegrees gives a 6000 threshold, so
				// a 5000 move returns early. This guard also absorbs the repeat message 3 the
				// timer sends each second while the map stays still.
				if (mapPoint != null) {
					if (mapView.getLatitudeSpan() * 0.3 > Math.abs(mapPoint
							.getLatitudeE6() - centerPoint.getLatitudeE6())
							&& mapView.getLongitudeSpan() * 0.3 > Math
									.abs(mapPoint.getLongitudeE6()
											- centerPoint.getLongitudeE6())) {
						return;
					}
				}
				if (isYuYin) {
					filterTV.setText(new StringBuilder(String.valueOf(poiString)).append(":")
							.toString());
					isYuYin = false;
				} else {
					filterTV.setText("地图当前位置:");
				}
				// A new area starts again from the first page.
				pageIndex = 0;
				mapPoint = centerPoint;
				if (roomTypeStr.equals("0") && publisherStr.equals("0")
						&& priceStr.equals("不限")) {
					getRentalList();
				} else {
					getRentalListSearch();
				}
				break;
			// Dismisses the dialog searchPlace showed. Moving the map then lets the timer trigger
			// a refresh, which uses isYuYin.
			case 4:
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
				Toast.makeText(MainGmapActivity.this, "没有搜索到地点",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Posts message 1 so the map animates to myPoint on the handler's thread.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {
		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			// Appends the first result's text; relies on poiString having been set to "" in
			// onClick.
			poiString += results.get(0).text;
		}

		@Override
		public void onEnd(SpeechError error) {
			if (poiString.length() >= 1) {
				// Drops a trailing "。", so "天安门。" is searched as "天安门".
				if (poiString.substring(poiString.length() - 1).equals("。")) {
					poiString = poiString.substring(0, poiString.length() - 1);
				}
				searchPlace(poiString);
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.main_gmap_layout);

		// 加载
		appGlobal = (AppGlobal) getApplication();

		// 用户当前位置
		double[] latAndLng = AppGlobal.getLocation();
		// Converts degrees to the microdegrees GeoPoint uses, truncating; 39.9 becomes 39900000.
		myPoint = new GeoPoint((int) (latAndLng[0] * 1e6),
				(int) (latAndLng[1] * 1e6));

		mapView = (MapView) findViewById(R.id.mapview);
		mapCtlr = mapView.getController();

		titleText = (TextView) findViewById(R.id.title_textview);
		leftButton = (Button) findViewById(R.id.title_left_btn);
		rightButton = (Button) findViewById(R.id.title_right_btn);

		filterLayout = (LinearLayout) this
				.findViewById(R.id.filter_linearlayout);
		filterTV = (TextView) findViewById(R.id.filter_title);
		filterConTV = (TextView) findViewById(R.id.TextView1);

		titleText.setText("地图");
		leftButton.setText("返回");
		rightButton.setText("筛选");

		// 设置事件
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		yuyinBtn = (Button) findViewById(R.id.map_yuyin_btn);
		moreBtn = (Button) findViewById(R.id.map_more_btn);
		yuyinBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		roomTypeArray = this.getResources().getStringArray(R.array.t1);
		publisherArray = this.getResources().getStringArray(R.array.t2);

		// 标注
		drawable = this.getResources().getDrawable(R.drawable.overlay);
		// The focus listener must be attached here and again in addOverlay, which replaces this
		// overlay object.
		mGmapOverlay = new GmapOverlay(drawable, this);
		mGmapOverlay.setOnFocusChangeListener(onFocusChangeListener);

		// 创建popViewInfo
		addPopView();

		mapView.setClickable(true);

		// 地图定位到当前位置，并设置大小
		mapCtlr.setCenter(myPoint);
		mapCtlr.setZoom(15);

		// ProgressDialog
		progressDialog = new ProgressDialog(MainGmapActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");

		// 设置filter显示
		filterLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		// Stops sampling while in the background; onResume builds a new Timer because a cancelled
		// one cannot be scheduled again.
		super.onPause();
		MobclickAgent.onPause(this);
		// 停止自动刷新
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 从其他页面返回时，隐藏popView
		if (popView != null) {
			// Whatever its prior state, the popup ends up hidden.
			popView.setVisibility(View.VISIBLE);
			popView.setVisibility(View.GONE);
		}

		// 每隔0.3秒检测地图是否停止移动 从前台返回时重新启动自动刷新
		// timer
		TimerTask autoRefrush = new TimerTask() {
			@Override
			public void run() {
				GeoPoint centerPoint = mapView.getProjection().fromPixels(
						appGlobal.getScreenWidth() / 2,
						appGlobal.getScreenHeight() / 2);
				// An identical center on two samples means the map has stopped moving.
				if (centerPoint.getLatitudeE6() == lastStopLat
						&& centerPoint.getLongitudeE6() == lastStopLng) {
					// Example: panning stops at t=5000 with splitTime 1000, so message 3 goes out
					// on the first sample after t=6000.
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
					// Any movement pushes the next refresh back by splitTime from now.
					lastRefrushTime = System.currentTimeMillis();
				}
			}
		};
		timer = new Timer();
		// First run after 100 ms, then every 300 ms.
		timer.schedule(autoRefrush, 100, 1000 * 3 / 10);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is drawn.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回
			finish();
			break;
		case R.id.title_right_btn:
			// 筛选
			Intent i = new Intent();
			i.setClass(this, MapFilterActivity.class);
			Bundle bundle = new Bundle();
			// Tells the filter screen whether all filters are at their defaults.
			if (roomTypeStr.equals("0") && publisherStr.equals("0")
					&& priceStr.equals("不限")) {
				isFirst = true;
			} else {
				isFirst = false;
			}
			bundle.putBoolean("isFirst", isFirst);
			i.putExtras(bundle);
			// The chosen filters come back in onActivityResult under SHOW_FILTER_DATA.
			startActivityForResult(i, SHOW_FILTER_DATA);
			break;
		case R.id.map_yuyin_btn:
			// 语音识别
			RecognizerDialog isrDialog = new RecognizerDialog(this,
					"appid=YOUR_APP_ID");
			// Uses the "poi" engine; results go to recoListener.
			isrDialog.setEngine("poi", null, null);
			isrDialog.setListener(recoListener);
			isrDialog.show();
			poiString = "";
			break;
		case R.id.map_more_btn:
			// 加载更多房源
			// The filter bar always shows, so the filters themselves pick the query.
			if (!(roomTypeStr.equals("0") && publisherStr.equals("0")
					&& priceStr.equals("不限"))) {
				getRentalListSearch();
			} else {
				getRentalList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加popInfo
	 */
	public void addPopView() {
		// Runs only once; the popup is attached with no point and hidden until a marker gains
		// focus.
		if (popView == null) {
			// popView
			popView = View.inflate(this, R.layout.map_popview, null);

			// 添加窗口
			mapView.addView(popView, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, null,
					MapView.LayoutParams.BOTTOM_CENTER));

			popView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取附近房源
	 */
	public void getRentalList() {
		// Does nothing when the network check fails.
		if (AppUtility.isNetAvailable(this, true)) {

			// 获取经纬度？
			latSpan = mapView.getLatitudeSpan() / 1e6 / 2;
			lngSpan = mapView.getLongitudeSpan() / 1e6 / 2;

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalMap");

			// 设置Range？？
			hashMap.put("lat1",
					"" + (mapPoint.getLatitudeE6() / 1e6 - latSpan));
			hashMap.put("lng1",
					"" + (mapPoint.getLongitudeE6() / 1e6 - lngSpan));
			hashMap.put("lat2",
					"" + (mapPoint.getLatitudeE6() / 1e6 + latSpan));
			hashMap.put("lng2",
					"" + (mapPoint.getLongitudeE6() / 1e6 + lngSpan));
			hashMap.put("pageindex", "" + pageIndex);
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject jsonObj;
						jsonObj = new JSONObject(result);
						// Only "r" equal to "1" counts as success; otherwise rentalList is left
						// empty and the markers stay as they were.
						String rst = jsonObj.getString("r");
						rentalList = new ArrayList<RentalInfo>();
						if (rst.equals("1")) {
							// 添加房源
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
							// 修改下一次pageIndex
							if (rentalList.size() < 20) {
								pageIndex = 0;
							} else {
								pageIndex++;
							}
							if (rentalList.size() == 0) {
								AppUtility.showToast(MainGmapActivity.this,
										R.drawable.toast_kulian, "附近没有房源");
							}
							// Redraws every marker from the new rentalList.
							addOverlay();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The dialog is dismissed even after a parse error, unless the activity is
						// finishing.
						if (!isFinishing()) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}

				}
			};
			task.setTask(MainGmapActivity.this, hashMap);
			task.execute();
			// Shown after the task starts; onPostExecute dismisses it.
			progressDialog.show();
		}
	}

	/**
	 * Works like getRentalList but calls getRentalMapSearch with the type, publisher and price
	 * range filters and has its own empty-result message.
	 */
	private void getRentalListSearch() {
		if (AppUtility.isNetAvailable(this, true)) {
			// 获取经纬度？
			latSpan = mapView.getLatitudeSpan() / 1e6 / 2;
			lngSpan = mapView.getLongitudeSpan() / 1e6 / 2;

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("method", "getRentalMapSearch");

			// 设置 类型个人房源价格Range？？
			hashMap.put("type", roomTypeStr);
			hashMap.put("geren", publisherStr);
			hashMap.put("lat1",
					"" + (mapPoint.getLatitudeE6() / 1e6 - latSpan));
			hashMap.put("lng1",
					"" + (mapPoint.getLongitudeE6() / 1e6 - lngSpan));
			hashMap.put("lat2",
					"" + (mapPoint.getLatitudeE6() / 1e6 + latSpan));
			hashMap.put("lng2",
					"" + (mapPoint.getLongitudeE6() / 1e6 + lngSpan));
			// Bounds from the filter screen.
			hashMap.put("price1", priceLStr);
			hashMap.put("price2", priceHStr);
			hashMap.put("pageindex", "" + pageIndex);
			ServerAsyncTask task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject jsonObj;
						jsonObj = new JSONObject(result);
						String rst = jsonObj.getString("r");
						rentalList = new ArrayList<RentalInfo>();
						if (rst.equals("1")) {
							// 添加房源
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
							// 修改下一次pageIndex
							if (rentalList.size() < 20) {
								pageIndex = 0;
							} else {
								pageIndex++;
							}
							// Says no listing matches the filters.
							if (rentalList.size() == 0) {
								AppUtility.showToast(MainGmapActivity.this,
										R.drawable.toast_kulian, "没有符合条件的房源");
							}
							addOverlay();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (!isFinishing()) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}

				}
			};
			task.setTask(MainGmapActivity.this, hashMap);
			task.execute();
			progressDialog.show();
		}
	}

	private void addOverlay() {
		// removeAllViews also detaches popView, so the popup is added back at the end.
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
		mGmapOverlay.clearOverlay();
		mapView.getOverlays().remove(mGmapOverlay);
		mapView.removeAllViews();

		// 重新创建标注层
		mGmapOverlay = new GmapOverlay(drawable, this);
		mGmapOverlay.setOnFocusChangeListener(onFocusChangeListener);

		Random random = new Random();
		for (int i = 0; i < rentalList.size(); i++) {
			RentalInfo info = rentalList.get(i);
			GeoPoint infoPt = new GeoPoint((int) (info.getLat() * 1e6),
					(int) (info.getLng() * 1e6));
			// 坐标重复时随机偏移，避免标注重叠
			for (int j = 0; j < i; j++) {
				RentalInfo info1 = rentalList.get(j);
				if (info1.getLat() == info.getLat()
						&& info1.getLng() == info.getLng()) {

					infoPt = new GeoPoint((int) (info.getLat() * 1e6
							+ random.nextInt() % 500), (int) (info.getLng()
							* 1e6 + random.nextInt() % 500));
					break;
				}
			}
			// The snippet carries the listing id as text, which the focus listener parses.
			OverlayItem overlay = new OverlayItem(infoPt, info.getTitle(), ""
					+ info.getId());
			mGmapOverlay.addOverlay(overlay);
		}
		// Added only when it has markers.
		if (mGmapOverlay.size() > 0) {
			mapView.getOverlays().add(mGmapOverlay);
		}
		// 添加窗口
		mapView.addView(popView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		// Forces a redraw with the new layer.
		mapView.invalidate();
	}

	// 点击popubInfo
	private int popInfoId = 0;
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay o, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				// The popup is bottom-centered on the point; a negative y of one marker height
				// lifts it above the marker.
				geoLP.y = -drawable.getIntrinsicHeight();
				TextView title = (TextView) popView
						.findViewById(R.id.textView1);
				title.setText(newFocus.getTitle());
				ImageButton popImgBt = (ImageButton) popView
						.findViewById(R.id.imageButton1);
				// 设置popInfo
				popInfoId = Integer.parseInt(newFocus.getSnippet());
				// Opens RoomDetailActivity for popInfoId with fromTag 0 and logs an analytics
				// event.
				popImgBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vf) {
						MobclickAgent.onEvent(MainGmapActivity.this,
								"chuzuditu1");
						Intent i = new Intent(MainGmapActivity.this,
								RoomDetailActivity.class);
						i.putExtra("infoId", popInfoId);
						i.putExtra("fromTag", 0);
						MainGmapActivity.this.startActivity(i);
					}
				});
				// Applies the new point and offset to the popup.
				mapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * 搜索地点
	 */
	private void searchPlace(String poiStr) {
		poiString = poiStr;
		// An empty string shows a warning; a single character is skipped without one, because the
		// search needs length > 1.
		if (poiString.length() < 1) {
			Toast.makeText(this, "关键词不能为空", Toast.LENGTH_SHORT).show();
		}
		if (!poiString.equals("") && poiString.length() > 1) {
			Toast.makeText(this, poiString, Toast.LENGTH_SHORT).show();
			// Geocoding runs off the main thread and reports back through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder mGeocoder = new Geocoder(MainGmapActivity.this);
					GeoPoint centerPoint = mapView.getProjection().fromPixels(
							appGlobal.getScreenWidth() / 2,
							appGlobal.getScreenHeight() / 2);
					try {
						// Asks for at most one match inside ±0.5° of the current center.
						List<Address> list = mGeocoder.getFromLocationName(
								poiString, 1,
								centerPoint.getLatitudeE6() / 1E6 - 0.5,
								centerPoint.getLongitudeE6() / 1E6 - 0.5,
								centerPoint.getLatitudeE6() / 1E6 + 0.5,
								centerPoint.getLongitudeE6() / 1E6 + 0.5);
						if (list.size() > 0) {
							searchPoint = new GeoPoint(
									(int) (list.get(0).getLatitude() * 1e6),
									(int) (list.get(0).getLongitude() * 1e6));
							Message msg = handler.obtainMessage();
							msg.what = 4;
							// Set before posting so the refresh that follows the move uses the
							// spoken place name.
							isYuYin = true;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} catch (AMapException e) {
						e.printStackTrace();
						// A geocoder failure is reported like no result.
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
			// Dismissed by handler case 4 or 5.
			progressDialog.show();
		}
	}

	/**
	 * 移动到当前位置
	 * 
	 * @param v
	 */
	public void moveToMyLocation(View v) {
		// Moving the map lets the timer trigger a refresh at the new center.
		mapCtlr.animateTo(myPoint);
		mapCtlr.setZoom(15);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOW_FILTER_DATA:
			// A non-OK result keeps the current filters.
			if (resultCode == RESULT_OK) {
				String filterStr;
				roomTypeStr = data.getStringExtra("roomType");
				publisherStr = data.getStringExtra("publisher");
				priceLStr = data.getStringExtra("priceL");
				priceHStr = data.getStringExtra("priceH");
				priceStr = data.getStringExtra("price");
				if (priceStr.equals("不限")) {
					// Example: roomType "1" and publisher "0" give roomTypeArray[1] + " " +
					// publisherArray[0]; the price is appended only when it is not "不限".
					filterStr = new StringBuilder(
							roomTypeArray[Integer.valueOf(roomTypeStr)])
							.append(" ")
							.append(publisherArray[Integer
									.valueOf(publisherStr)]).toString();
				} else {
					filterStr = new StringBuilder(
							roomTypeArray[Integer.valueOf(roomTypeStr)])
							.append(" ")
							.append(publisherArray[Integer
									.valueOf(publisherStr)]).append(" ")
							.append(priceStr).toString();
				}
				filterConTV.setText(filterStr);
				// New filters start again from the first page.
				pageIndex = 0;
				rentalList = new ArrayList<RentalInfo>();
				if (roomTypeStr.equals("0") && publisherStr.equals("0")
						&& priceStr.equals("不限")) {
					getRentalList();
				} else {
					getRentalListSearch();
				}
				// Shown again only when a request went out; without network none did.
				if (AppUtility.isNetAvailable(this, false)) {
					progressDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

}
