/*
 * Shows rental listings as markers on an AMap map around the visible center, and reloads them once
 * the map stops moving. A Timer started in onResume samples the center point. When the center
 * holds still, the Timer task posts message 3 to the main-thread handler. If the center has moved
 * far enough, the handler resets paging and calls the plain or the filtered server query,
 * depending on the filter fields. Both queries parse the JSON reply into rentalList and rebuild
 * the markers in addOverlay, where a focus listener anchors one shared pop-up that opens a detail
 * screen. Filter choices return through onActivityResult, and recognized speech goes to
 * searchPlace, which geocodes on a background thread and recenters the map through messages 4 and
 * 5.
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
import com.soltenix.hezuke.android.R;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAbcmapActivity extends MapActivity implements View.OnClickListener {

	// 显示优质房间
	private MapView mapView = null;
	private MapController mapCtlr = null;

	/**
	 * The one pop-up bubble shared by all markers; addOverlay removes every child view of mapView,
	 * so it re-adds this view after each rebuild.
	 */
	private View popView = null;

	// 顶部操作变量
	private TextView titleText = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private LinearLayout filterLayout = null;
	private TextView filterTV = null;
	private TextView filterConTV = null;

	// 变量
	private AppGlobal appGlobal = null;
	/**
	 * Stillness detection for the Timer task: the last sampled center, and when it last changed or
	 * last triggered a refresh. splitTime starts at 0, so the first still sample fires at once;
	 * later ones wait 1000 ms.
	 */
	private long lastRefrushTime = 0;
	private int splitTime = 0;
	private int lastStopLat = 0;
	private int lastStopLng = 0;
	private Timer timer = null;
	/**
	 * Device location read once in onCreate, in microdegrees; nothing in this class updates it
	 * afterwards.
	 */
	private GeoPoint myPoint = null;
	/**
	 * Center used by the last reload and by the query bounding box; null until the first message
	 * 3, which forces that first load.
	 */
	private GeoPoint mapPoint = null;

	private Drawable drawable = null;

	// 绘制overlay变量
	private ABCmapOverlay mABCmapOverlay = null;
	private ArrayList<RentalInfo> rentalList = null;

	/**
	 * Page sent with the next query; reset to 0 on a new area or new filters, advanced only after
	 * a full page of 20.
	 */
	private int pageIndex = 0;

	private final static int SHOW_FILTER_DATA = 1;

	private ProgressDialog progressDialog = null;

	// 底部操作
	private Button yuyinBtn = null;
	private Button moreBtn = null;
	/**
	 * Text built up from speech recognition chunks; cleared when the dialog opens and reused as
	 * the filter-bar label after a place search.
	 */
	private String poiString = null;
	/**
	 * Written by the geocoding thread and read by the handler's case 4.
	 */
	private GeoPoint searchPoint = null;

	/**
	 * Together, "0", "0" and "不限" mean no filter; that three-way test picks getRentalList over
	 * getRentalListSearch wherever a query is started.
	 */
	private String roomTypeStr = "0";
	private String publisherStr = "0";
	private String priceStr = "不限";
	private boolean isFirst = true;
	private String priceHStr;
	private String priceLStr;
	/**
	 * Half the visible span in degrees; both query methods overwrite it before building the
	 * bounding box, so these start values are never sent.
	 */
	private double latSpan = 0.012527;
	private double lngSpan = 0.010299;
	/**
	 * Set by a successful place search so the next reload labels the filter bar with the spoken
	 * place name, then cleared.
	 */
	private boolean isYuYin = false;
	/**
	 * Display labels indexed by the numeric roomType and publisher strings from the filter screen.
	 */
	private String[] roomTypeArray = null;
	private String[] publisherArray = null;

	/**
	 * Runs on the main thread. Codes: 1 recenters on myPoint, 3 checks whether to reload, 4 shows
	 * a found place, 5 reports a failed place search.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mapCtlr.animateTo(myPoint);
				break;
			case 3:
				// Geographic point under the middle of the screen, using the screen size stored in
				// AppGlobal.
				GeoPoint geoPoint = mapView
						.getProjection()
						.fromPixels(appGlobal.getScreenWidth() / 2,
								appGlobal.getScreenHeight() / 2);
				// Reloads only on the first load, or when the center has shifted at least 30% of
				// the visible span on either axis. With a latitude span of 20000 microdegrees, a
				// shift below 6000 keeps the current markers.
				if (mapPoint == null
						|| mapView.getLatitudeSpan() * 0.3 <= Math.abs(mapPoint
								.getLatitudeE6() - geoPoint.getLatitudeE6())
						|| mapView.getLongitudeSpan() * 0.3 <= Math
								.abs(mapPoint.getLongitudeE6()
										- geoPoint.getLongitudeE6())) {
					pageIndex = 0;
					mapPoint = geoPoint;
					if (isYuYin) {
						filterTV.setText(poiString + ":");
						isYuYin = false;
					} else {
						filterTV.setText("地图当前位置:");
					}
					if (roomTypeStr.equals("0") && publisherStr.equals("0")
							&& priceStr.equals("不限")) {
						getRentalList();
					} else {
						getRentalListSearch();
					}
				}
				break;
			case 4:
				// Closes the spinner that searchPlace opened before its geocoding thread started.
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
				Toast.makeText(MainAbcmapActivity.this, "没有搜索到地点",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Binds views, converts the stored location to a GeoPoint, creates the marker overlay and
	 * pop-up, and centers the map at zoom 15; no data is loaded until the Timer's first refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_abcmap_layout);

		appGlobal = (AppGlobal) getApplication();

		// Degrees are scaled to integer microdegrees in latitude, longitude order, so 39.9 becomes
		// 39900000.
		double[] point = AppGlobal.getLocation();
		myPoint = new GeoPoint((int) (point[0] * 1E6), (int) (point[1] * 1E6));

		mapView = (MapView) findViewById(R.id.mapview);
		mapCtlr = mapView.getController();

		titleText = (TextView) findViewById(R.id.title_textview);
		leftButton = (Button) findViewById(R.id.title_left_btn);
		rightButton = (Button) findViewById(R.id.title_right_btn);
		filterLayout = (LinearLayout) findViewById(R.id.filter_linearlayout);
		filterTV = (TextView) findViewById(R.id.filter_title);
		filterConTV = (TextView) findViewById(R.id.TextView1);

		titleText.setText("地图");
		leftButton.setText("返回");
		rightButton.setText("筛选");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		yuyinBtn = (Button) findViewById(R.id.map_yuyin_btn);
		moreBtn = (Button) findViewById(R.id.map_more_btn);
		yuyinBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		roomTypeArray = getResources().getStringArray(R.array.t1);
		publisherArray = getResources().getStringArray(R.array.t2);

		drawable = this.getResources().getDrawable(R.drawable.overlay); // 图标

		// Bound to the focus listener here and again in each rebuild, because addOverlay replaces
		// this object.
		mABCmapOverlay = new ABCmapOverlay(drawable, this);
		mABCmapOverlay.setOnFocusChangeListener(onFocusChangeListener);

		addPopView();

		mapView.setClickable(true);
		mapCtlr.setCenter(myPoint);
		mapCtlr.setZoom(15);
		// One dialog is reused by every query and place search, and each of them dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");

		filterLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// A cancelled Timer cannot schedule again, so onResume always creates a fresh one.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Showing and then hiding leaves the pop-up hidden after the activity returns.
		if (popView != null) {
			popView.setVisibility(View.VISIBLE);
			popView.setVisibility(View.GONE);
		}
		// Runs on the Timer thread. It only posts message 3; the handler decides whether to
		// reload.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				GeoPoint geoPoint = mapView
						.getProjection()
						.fromPixels(appGlobal.getScreenWidth() / 2,
								appGlobal.getScreenHeight() / 2);
				// Trace: the first tick sees a new center and records it. About 300 ms later, the
				// same center with splitTime 0 fires message 3. After that, each further fire
				// needs over 1000 ms since the last change or refresh.
				if (geoPoint.getLatitudeE6() == lastStopLat
						&& geoPoint.getLongitudeE6() == lastStopLng) {

					// 判断时间差
					if (lastRefrushTime + splitTime < System
							.currentTimeMillis()) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
						lastRefrushTime = System.currentTimeMillis();
						splitTime = 1000;
					}
				} else {
					lastStopLat = geoPoint.getLatitudeE6();
					lastStopLng = geoPoint.getLongitudeE6();
					lastRefrushTime = System.currentTimeMillis();
				}
			}
		};

		timer = new Timer();
		// First run after 100 ms, then every 300 ms.
		timer.schedule(task, 100, 300);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			intent.setClass(MainAbcmapActivity.this, MapFilterActivity.class);
			Bundle bundle = new Bundle();
			// Tells the filter screen whether any filter is active.
			if (roomTypeStr.equals("0") && publisherStr.equals("0")
					&& priceStr.equals("不限")) {
				isFirst = true;
			} else {
				isFirst = false;
			}
			bundle.putBoolean("isFirst", isFirst);
			intent.putExtras(bundle);
			// SHOW_FILTER_DATA is the request code that onActivityResult checks for.
			startActivityForResult(intent, SHOW_FILTER_DATA);
			break;
		case R.id.map_yuyin_btn:
			RecognizerDialog isrDialog = new RecognizerDialog(this,
					"appid=YOUR_IFLYTEK_APP_ID");
			// Uses the place-name engine; results arrive in recoListener.
			isrDialog.setEngine("poi", null, null);
			isrDialog.setListener(recoListener);// 设置回调接口
			isrDialog.show();
			// Cleared after the dialog opens so that onResults appends to an empty string.
			poiString = "";
			break;
		case R.id.map_more_btn:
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
	 * Adds the pop-up only once, hidden, anchored at its bottom center.
	 */
	public void addPopView() {
		if (popView == null) {
			popView = View.inflate(this, R.layout.map_popview, null);
			mapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					null, MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries listings inside the visible box around mapPoint, which must already be set, for the
	 * current pageIndex. It shows the spinner and redraws the markers from the reply.
	 */
	public void getRentalList() {
		// 检测网络
		if (!AppUtility.isNetAvailable(this, true)) {
			return;
		}
		// Spans come in microdegrees: a span of 20000 gives 0.01 degrees each side, so the box
		// matches the visible area around mapPoint.
		latSpan = mapView.getLatitudeSpan() / 1E6 / 2;
		lngSpan = mapView.getLongitudeSpan() / 1E6 / 2;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getRentalMap");
		params.put("lat1", "" + (mapPoint.getLatitudeE6() / 1E6 - latSpan));
		params.put("lng1", "" + (mapPoint.getLongitudeE6() / 1E6 - lngSpan));
		params.put("lat2", "" + (mapPoint.getLatitudeE6() / 1E6 + latSpan));
		params.put("lng2", "" + (mapPoint.getLongitudeE6() / 1E6 + lngSpan));
		params.put("pageindex", "" + pageIndex);

		ServerAsyncTask serverTask = new ServerAsyncTask() {
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(result);
						String returnCode = jsonObj.getString("r");
						// Replaced even when "r" is not "1". In that case addOverlay is skipped
						// and the old markers stay on the map.
						rentalList = new ArrayList<RentalInfo>();
						if (returnCode.equals("1")) {
							if (jsonObj.has("d")) {
								JSONArray jsonArray = jsonObj.getJSONArray("d");
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObj = jsonArray.getJSONObject(i);
									RentalInfo rentalInfo = new RentalInfo();
									rentalInfo.setId(jsonObj.getInt("i"));
									rentalInfo.setTs(jsonObj.getInt("ts"));
									rentalInfo.setLat(jsonObj.getDouble("lat"));
									rentalInfo.setLng(jsonObj.getDouble("lng"));
									rentalInfo.setBiz(jsonObj.getInt("b"));
									rentalInfo.setPrice(jsonObj.getInt("p"));
									rentalInfo.setTitle(jsonObj.getString("t"));
									rentalInfo.setLayout(jsonObj.getString("l"));
									rentalInfo.setImgStr(jsonObj.getString("p2"));
									rentalInfo.setComName(jsonObj.getString("cn"));
									rentalList.add(rentalInfo);
								}
							}
							// A page of fewer than 20 counts as the last one, so the next query
							// starts again at page 0. Exactly 20 results move pageIndex from 0 to
							// 1.
							if (rentalList.size() < 20) {
								pageIndex = 0;
							} else {
								pageIndex++;
							}
							if (rentalList.size() == 0) {
								AppUtility.showToast(MainAbcmapActivity.this,
										R.drawable.toast_kulian, "附近没有房源");
							}
							addOverlay();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} finally {
					// Runs after a parse error too, so the spinner never stays up. It is left
					// alone while the activity is finishing.
					if (!(MainAbcmapActivity.this.isFinishing())
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		};
		serverTask.setTask(this, params);
		serverTask.execute();
		// Shown after execute; the reply handler's finally block dismisses it.
		progressDialog.show();
	}

	/**
	 * Same flow and reply handling as getRentalList, plus room-type, publisher and price-range
	 * parameters; only the empty-result toast differs.
	 */
	private void getRentalListSearch() {
		// 检测网络
		if (!AppUtility.isNetAvailable(this, true)) {
			return;
		}
		latSpan = mapView.getLatitudeSpan() / 1E6 / 2;
		lngSpan = mapView.getLongitudeSpan() / 1E6 / 2;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getRentalMapSearch");
		params.put("type", roomTypeStr);
		params.put("geren", publisherStr);
		params.put("lat1", "" + (mapPoint.getLatitudeE6() / 1E6 - latSpan));
		params.put("lng1", "" + (mapPoint.getLongitudeE6() / 1E6 - lngSpan));
		params.put("lat2", "" + (mapPoint.getLatitudeE6() / 1E6 + latSpan));
		params.put("lng2", "" + (mapPoint.getLongitudeE6() / 1E6 + lngSpan));
		// Price bounds come only from the filter screen's result.
		params.put("price1", priceLStr);
		params.put("price2", priceHStr);
		params.put("pageindex", "" + pageIndex);

		ServerAsyncTask serverTask = new ServerAsyncTask() {
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(result);
						String returnCode = jsonObj.getString("r");
						rentalList = new ArrayList<RentalInfo>();
						if (returnCode.equals("1")) {
							if (jsonObj.has("d")) {
								JSONArray jsonArray = jsonObj.getJSONArray("d");
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObj = jsonArray.getJSONObject(i);
									RentalInfo rentalInfo = new RentalInfo();
									rentalInfo.setId(jsonObj.getInt("i"));
									rentalInfo.setTs(jsonObj.getInt("ts"));
									rentalInfo.setLat(jsonObj.getDouble("lat"));
									rentalInfo.setLng(jsonObj.getDouble("lng"));
									rentalInfo.setBiz(jsonObj.getInt("b"));
									rentalInfo.setPrice(jsonObj.getInt("p"));
									rentalInfo.setTitle(jsonObj.getString("t"));
									rentalInfo.setLayout(jsonObj.getString("l"));
									rentalInfo.setImgStr(jsonObj.getString("p2"));
									rentalInfo.setComName(jsonObj.getString("cn"));
									rentalList.add(rentalInfo);
								}
							}
							if (rentalList.size() < 20) {
								pageIndex = 0;
							} else {
								pageIndex++;
							}
							if (rentalList.size() == 0) {
								AppUtility.showToast(MainAbcmapActivity.this,
										R.drawable.toast_kulian, "没有符合条件的房源");
							}
							addOverlay();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} finally {
					if (!(MainAbcmapActivity.this.isFinishing())
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		};
		serverTask.setTask(this, params);
		serverTask.execute();
		progressDialog.show();
	}

	/**
	 * Rebuilds the marker overlay from rentalList and re-attaches the pop-up.
	 */
	private void addOverlay() {
		if (mapView == null) {
			return;
		}

		if (popView != null) {
			popView.setVisibility(View.GONE);
		}

		// Clears the old overlay and every child view of the map, which includes popView; the
		// pop-up is added back at the end.
		mABCmapOverlay.clearOverlay();
		mapView.getOverlays().remove(mABCmapOverlay);
		mapView.removeAllViews();
		mABCmapOverlay = new ABCmapOverlay(drawable, this);
		mABCmapOverlay.setOnFocusChangeListener(onFocusChangeListener);
		Random r = new Random();
		for (int i = 0; i < rentalList.size(); i++) {
			RentalInfo rental = rentalList.get(i);
			GeoPoint point = new GeoPoint((int) (rental.getLat() * 1E6),
					(int) (rental.getLng() * 1E6));
			// 与之前房源坐标重合时随机偏移
			for (int j = 0; j < i; j++) {
				RentalInfo subRental = rentalList.get(j);
				if (subRental.getLat() == rental.getLat()
						&& subRental.getLng() == rental.getLng()) {
					// Only a later duplicate of an earlier position moves; the first keeps its
					// spot. r.nextInt() % 500 lies between -499 and 499 microdegrees per axis, so
					// stacked markers spread by at most about 0.0005 degrees.
					point = new GeoPoint((int) (rental.getLat() * 1E6
							+ r.nextInt() % 500), (int) (rental.getLng() * 1E6
							+ r.nextInt() % 500));
					break;
				}
			}
			OverlayItem item = new OverlayItem(point, rental.getTitle(), ""
					+ rental.getId());
			mABCmapOverlay.addOverlay(item);
		}
		// An empty result leaves no overlay attached, so no markers show.
		if (mABCmapOverlay.size() > 0) {
			mapView.getOverlays().add(mABCmapOverlay);
		}
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Geocodes a place name on a background thread and reports through handler messages 4 and 5.
	 * The spinner stays up until one of them arrives.
	 */
	private void searchPlace(String poiStr) {
		poiString = poiStr;
		// An empty name only shows this toast; a search needs at least two characters.
		if (poiString.length() < 1) {
			Toast.makeText(this, "关键词不能为空", Toast.LENGTH_SHORT).show();
		}
		if (!poiString.equals("") && poiString.length() > 1) {
			Toast.makeText(this, poiString, Toast.LENGTH_SHORT).show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder mGeocoder = null;
					// Searches a box of 0.5 degrees each side of the map center, so a center
					// latitude of 39.9 covers 39.4 to 40.4.
					double latSpan1 = 0.5;
					double lngSpan1 = 0.5;
					mGeocoder = new Geocoder(MainAbcmapActivity.this);
					GeoPoint geoPoint = mapView
							.getProjection()
							.fromPixels(appGlobal.getScreenWidth() / 2,
									appGlobal.getScreenHeight() / 2);
					try {
						List<Address> list = mGeocoder
								.getFromLocationName(
										poiString,
										1,
										geoPoint.getLatitudeE6() / 1E6
												- latSpan1,
										geoPoint.getLongitudeE6() / 1E6
												- lngSpan1,
										geoPoint.getLatitudeE6() / 1E6
												+ latSpan1,
										geoPoint.getLongitudeE6() / 1E6
												+ lngSpan1);
						if (list.size() > 0) {
							searchPoint = new GeoPoint(
									(int) (list.get(0).getLatitude() * 1E6),
									(int) (list.get(0).getLongitude() * 1E6));
							Message msg = handler.obtainMessage();
							msg.what = 4;
							// Set before the message is posted, so the reload that follows the
							// map's move carries the place-name label.
							isYuYin = true;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} catch (AMapException e) {
						e.printStackTrace();
						// A geocoder error is reported the same way as no match.
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
			progressDialog.show();
		}
	}

	/**
	 * Recenters at zoom 15 on the location read in onCreate.
	 */
	public void moveToMyLocation(View v) {
		mapCtlr.animateTo(myPoint);
		mapCtlr.setZoom(15);
	}

	/**
	 * Applies the filter screen's result: it updates the label, resets paging and the list, and
	 * queries at once instead of waiting for the Timer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_FILTER_DATA && resultCode == RESULT_OK) {
			roomTypeStr = data.getStringExtra("roomType");
			publisherStr = data.getStringExtra("publisher");
			priceLStr = data.getStringExtra("priceL");
			priceHStr = data.getStringExtra("priceH");
			priceStr = data.getStringExtra("price");
			String tempStr;
			if (priceStr.equals("不限")) {
				// The numeric strings index the label arrays, so "0" picks the first label. The
				// price text is appended only when it is not "不限".
				tempStr = roomTypeArray[Integer.valueOf(roomTypeStr)] + " "
						+ publisherArray[Integer.valueOf(publisherStr)];
			} else {
				tempStr = roomTypeArray[Integer.valueOf(roomTypeStr)] + " "
						+ publisherArray[Integer.valueOf(publisherStr)] + " "
						+ priceStr;
			}
			filterConTV.setText(tempStr);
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
	}

	/**
	 * Collects recognized text chunk by chunk, then searches the whole phrase when recognition
	 * ends.
	 */
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {
		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean islast) {
			// Only the first candidate of each chunk is kept.
			poiString += results.get(0).text;
		}

		@Override
		public void onEnd(SpeechError arg0) {
			if (poiString.length() >= 1) {
				// A trailing Chinese full stop added by recognition is dropped before the search.
				if (poiString.substring(poiString.length() - 1).equals("。")) {
					poiString = poiString.substring(0, poiString.length() - 1);
				}
				searchPlace(poiString);
			}
		}
	};

	/**
	 * Listing id of the focused marker, read when the pop-up's button is clicked.
	 */
	private int popInfoId = 0;

	/**
	 * Moves the single pop-up onto the newly focused marker and fills it in; losing focus only
	 * hides it.
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus == null)
				return;
			// 绑定位置
			MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
					.getLayoutParams();
			geoLP.point = newFocus.getPoint();
			// A negative offset of the icon height lifts the bubble above the marker instead of
			// covering it.
			geoLP.y = -drawable.getIntrinsicHeight();

			TextView title = (TextView) popView.findViewById(R.id.textView1);
			title.setText(newFocus.getTitle());

			ImageButton popImgBt = (ImageButton) popView
					.findViewById(R.id.imageButton1);

			// The snippet holds the listing id as a decimal string, written by addOverlay.
			popInfoId = Integer.parseInt(newFocus.getSnippet());
			popImgBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(MainAbcmapActivity.this,
							"chuzuditu1");
					Intent intent = new Intent(MainAbcmapActivity.this,
							RoomDetailABCmapActivity.class);
					intent.putExtra("infoId", popInfoId);
					intent.putExtra("fromTag", 0);
					startActivity(intent);
				}
			});

			// Applies the new anchor point before the pop-up is shown.
			mapView.updateViewLayout(popView, geoLP);
			popView.setVisibility(View.VISIBLE);
		}
	};

}
