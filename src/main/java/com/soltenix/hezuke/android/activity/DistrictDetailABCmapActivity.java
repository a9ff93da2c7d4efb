/*
 * Shows one community's details fetched from the server by the integer "cid" intent extra, placing
 * its location on an AMap map view and its photos in a swipeable pager. onCreate binds the views
 * and prepares a spinner dialog, then getRental sends a "getCommunity" request. The task's
 * onPostExecute parses the reply into the info field and calls showInfo to fill the text, map
 * marker and pager. The GeoPoint built there is reused by onRestart to recenter the map, and the
 * map button opens a full map screen only after info holds parsed data.
 */
package com.soltenix.hezuke.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.DetailedImagePagerAdapter;
import com.soltenix.hezuke.android.activity.view.PointsPagerBar;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.CommunityInfo;
import com.soltenix.hezuke.android.lbs.ABCmapActivity;
import com.soltenix.hezuke.android.lbs.ABCmapOverlay;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictDetailABCmapActivity extends MapActivity implements View.OnTouchListener,
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Community id taken from the intent; when the extra is absent it defaults to 0, and that 0 is
	 * still sent to the server.
	 */
	private int cid;
	private Button titleLeftBtn;// 标题栏左键
	private Button titleRightBtn;// 标题栏右键

	/**
	 * Stays null until a reply parses fully; onClick checks it before opening the map screen.
	 */
	private CommunityInfo info = null;

	private ScrollView mScrollView;
	private TextView nameTV = null;
	private TextView addressTV = null;
	private TextView cpTV = null;
	private TextView yearTV = null;
	private TextView prTV = null;
	private TextView desTV = null;
	private TextView trafficTV = null;

	private MapView mapView = null;
	private MapController mapCtrl = null;
	private Button mapButton = null;

	/**
	 * Marker location in integer microdegrees, set by showInfo; while it is null onRestart does
	 * nothing.
	 */
	private GeoPoint point = null;
	private ProgressDialog progressDialog = null;
	
	private DetailedImagePagerAdapter mPagerAdapter;
	private PointsPagerBar mPointsPagerBar;
	private ViewPager mViewPager;
	private RelativeLayout viewPagerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.district_detail_abcmap_layout);

		Intent intent = getIntent();
		cid = intent.getIntExtra("cid", 0);

		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		viewPagerLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
		mPagerAdapter = new DetailedImagePagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);

		// The touch listener lets onTouch stop the enclosing ScrollView from taking horizontal
		// swipes meant for the pager.
		mViewPager.setOnTouchListener(this);

		nameTV = (TextView) findViewById(R.id.name_textview);
		addressTV = (TextView) findViewById(R.id.address_textview);
		cpTV = (TextView) findViewById(R.id.cp_textview);
		yearTV = (TextView) findViewById(R.id.year_textview);
		prTV = (TextView) findViewById(R.id.pr_textview);
		desTV = (TextView) findViewById(R.id.des_textview);
		trafficTV = (TextView) findViewById(R.id.traffic_textview);

		mapView = (MapView) findViewById(R.id.mapview);

		mapCtrl = mapView.getController();

		mapButton = (Button) findViewById(R.id.map_button);
		mapButton.setOnClickListener(this);

		// 初始控件
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		// 注册监听
		titleLeftBtn.setOnClickListener(this);

		titleRightBtn.setVisibility(View.INVISIBLE);

		mPointsPagerBar = (PointsPagerBar) findViewById(R.id.points_pager_bar);
		// The dots are sized from the adapter's count now and again in showInfo, because the count
		// can change once image URLs arrive.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
		mViewPager.setOnPageChangeListener(this);
		// 正在加载提示窗口
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");

		// The request is sent only after progressDialog exists, because getRental shows it and
		// onPostExecute dismisses it.
		getRental(cid); // 获取社区详细信息

	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (point == null) return;
		mapCtrl.setCenter(point);
		// Same zoom level that showInfo uses, so returning to the screen restores the first view.
		mapCtrl.setZoom(16);
		mapCtrl.animateTo(point);
	}

	private void getRental(int id) {
		// Without a network only a toast appears; no request is made and the dialog is never
		// shown, so the fields stay empty.
		if (!AppUtility.isNetAvailable(this, false)) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();

		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "getCommunity");
			// The id is sent as a decimal string, e.g. cid 42 becomes "42".
			params.put("id", "" + id);

			ServerAsyncTask Task = new ServerAsyncTask() {
				@Override
				protected void onPostExecute(String result) {
					try {
						Log.d("aa", result);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(result);
							// If "r" is absent, getString throws and control goes to the catch
							// below.
							if (jsonObj.getString("r").equals("1")) {
								if (jsonObj.has("d")) {
									JSONObject j = jsonObj.getJSONObject("d");
									// info is assigned before its fields are read. If a key is
									// missing, getInt or getString throws, showInfo is skipped,
									// and the catch sets info back to null.
									info = new CommunityInfo();

									info.setId(j.getInt("i"));
									info.setTs(j.getInt("ts"));
									info.setLat(j.getDouble("lat"));
									info.setLng(j.getDouble("lng"));
									info.setName(j.getString("n"));
									info.setYear(j.getString("y"));
									info.setImgStr(j.getString("p"));
									info.setAddress(j.getString("a"));
									info.setPr(j.getString("pr"));
									info.setDes(j.getString("des"));
									info.setTraffic(j.getString("t"));
									info.setCp(j.getString("cp"));
									showInfo();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							info = null;
						}

					} finally {
						// The finally block dismisses the spinner whatever the parse outcome; the
						// isFinishing check skips this for an activity that is closing.
						if (!isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			Task.setTask(this, params);
			Task.execute();
			// The dialog is shown right after execute, so the spinner covers the wait until
			// onPostExecute.
			progressDialog.show();

		}
	}

	private void showInfo() 
	{
		nameTV.setText(info.getName());
		addressTV.setText(info.getAddress());
		cpTV.setText(info.getCp());
		yearTV.setText(info.getYear());
		prTV.setText(info.getPr());
		desTV.setText(info.getDes());
		trafficTV.setText(info.getTraffic());

		Drawable drawable = getResources().getDrawable(R.drawable.overlay);
		// Degrees are scaled by one million and truncated toward zero, e.g. latitude 31.2304
		// becomes 31230400.
		point = new GeoPoint((int) (info.getLat() * 1E6),
				(int) (info.getLng() * 1E6));
		ABCmapOverlay mABCmapOverlay = new ABCmapOverlay(drawable, this);
		OverlayItem overlay = new OverlayItem(point, null, null);
		mABCmapOverlay.addOverlay(overlay);

		// getRental runs only from onCreate, so one overlay with a single marker is added per
		// screen.
		mapView.getOverlays().add(mABCmapOverlay);

		mapCtrl.setCenter(point);
		mapCtrl.setZoom(16);
		// Redraws the map so the new overlay and center take effect.
		mapView.invalidate();
		
		String urlStr = info.getImgStr();
		if(urlStr.equals(""))
		{
			// An empty image string hides the whole pager area instead of showing an empty pager.
			viewPagerLayout.setVisibility(View.GONE);
		}
		else
		{
			// split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" gives two pages, and
			// trailing empty pieces such as in "a.jpg|" are dropped.
			String[] Result = urlStr.split("\\|");
			mPagerAdapter.setUrlStr(Result);
		}
		
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/* viewPage在ScollView中不会自动获取焦点，所以不能滑动，我们需要手动将scollview的requestDisallowInterceptTouchEvent设置为ture，通知他的剧组不要处理；
		 */
		if (v == mViewPager)
		{
			// The event is still returned as unhandled, so the pager itself processes the swipe.
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftBtn) {

			finish();

		} else if (v.getId() == R.id.map_button && info != null) {
			Intent intent = new Intent(DistrictDetailABCmapActivity.this,
					ABCmapActivity.class);
			intent.putExtra("lat", info.getLat());
			intent.putExtra("lng", info.getLng());
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Count and index are both refreshed on each selection so the highlighted dot follows the
		// current page.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}
}
