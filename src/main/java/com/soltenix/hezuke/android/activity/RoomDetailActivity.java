/*
 * Shows one rental listing's details, its map location, broker information and an image pager. The
 * data comes from the server or from a local table, depending on how the screen was opened.
 * onCreate binds the views and then either starts getRental, whose callback builds a RentalInfo
 * from the JSON reply, or reads the record from the collect, contact or looked table. Both paths
 * end in showDetailInfo, which fills the views, places a map marker, records the listing as viewed
 * and sets the collect button's look. The shared info field stays null until a load succeeds, and
 * the click handlers, phoneContact and districtNameClick check it before acting.
 */
package com.soltenix.hezuke.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.DetailedImagePagerAdapter;
import com.soltenix.hezuke.android.activity.view.PointsPagerBar;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.lbs.GmapActivity;
import com.soltenix.hezuke.android.lbs.GmapOverlay;
import com.soltenix.hezuke.android.net.GetImageAsyncTask;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MapActivity so the embedded MapView can run, and serves as its own touch, page-change
 * and click listener for the views wired up in onCreate.
 */
public class RoomDetailActivity extends MapActivity implements View.OnTouchListener,ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private ScrollView mScrollView ;
	private RelativeLayout viewPagerLayout;
	private ViewPager mViewPager;
	private DetailedImagePagerAdapter mPagerAdapter;
	private PointsPagerBar mPointsPagerBar;
	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleTV;
	private LinearLayout brokerLayout;
	
	/**
	 * Defaults to 1 when the intent carries no "infoId" extra.
	 */
	private int infoId;				//接收到的房间信息的id值
	/**
	 * Defaults to 0, so an intent without "fromTag" is handled like the map case and triggers a
	 * network load.
	 */
	private int fromTag;		//传递过来的信息标识 ： 0- 地图页， 1-收藏页， 2-联系页，3-查看页
	
	private ImageButton descriptionBtn=null ;//详细描述的按按钮
	private TextView descriptionText=null ;//详细描述的文字
	/**
	 * True while the description is collapsed to six lines; onClick flips it together with the
	 * toggle button's background.
	 */
	private boolean descriptionFlag=true ;
	/**
	 * Initial description text; showDetailInfo later overwrites the same view, since
	 * descriptionText and mDescriptionTV are bound to the same id.
	 */
	private String demoStr="";
	/**
	 * Listing currently shown; it is null until a load succeeds and is set back to null when the
	 * server reply fails to parse.
	 */
	private RentalInfo info = null;
	private TextView mTitleTV=null;//title
	private TextView mPriceTV=null;//price
	private TextView mRoomTypeTV=null;//room_type
	private TextView mAreaTV=null;//area
	private TextView mFloorCountTV=null;//floor_count
	private TextView mPayStyleTV=null;//pay_style
	private TextView mZXTV=null;//装修
	private TextView mTypeTV=null;//type
	private TextView mEquipmentTV=null;//equipment
	private TextView mDescriptionTV=null;//description
	private TextView mDistrictNameTV=null;//district_name
	private TextView mTimeTV=null;//time
	private TextView mAddressTV=null;
	private TextView mDistanceTV=null;
	private TextView mRegionTV=null;
	private TextView mBrokerNameTV=null;
	private TextView mPhoneNumberTV=null;
	private TextView mCompanyTV=null;
	private ImageView mBrokerImg=null;
	
	/**
	 * Marker position in microdegrees, set by showDetailInfo and reused by onRestart to recenter
	 * the map.
	 */
	private GeoPoint point;
	private MapView mapView=null;
	private MapController mapCtrl=null;
	private Button mapButton = null;
	private Button collectBtn = null;
	private ProgressDialog progressDialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_detail_layout);
		
		mScrollView =(ScrollView) findViewById(R.id.scroll_view);		
		viewPagerLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
		mPagerAdapter = new DetailedImagePagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		// The pager sits inside the scroll view, so this listener is needed to keep vertical
		// scrolling from taking over horizontal swipes.
		mViewPager.setOnTouchListener(this);
		
		titleTV = (TextView) findViewById(R.id.title_textview);
		titleTV.setText("信息详情");
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		infoId = intent.getIntExtra("infoId",1);
		fromTag = intent.getIntExtra("fromTag", 0);
		
		mTitleTV=(TextView)findViewById(R.id.title);
		mPriceTV=(TextView)findViewById(R.id.price_textview);
		mRoomTypeTV=(TextView)findViewById(R.id.roomType_textview);
		mAreaTV=(TextView)findViewById(R.id.area_textview);
		mFloorCountTV=(TextView)findViewById(R.id.floorCount_textview);
		mPayStyleTV=(TextView)findViewById(R.id.payStyle_textview);
		mZXTV=(TextView)findViewById(R.id.zx_textview);
		mTypeTV=(TextView)findViewById(R.id.type_textview);
		mEquipmentTV=(TextView)findViewById(R.id.equipment_textview);
		mDescriptionTV=(TextView)findViewById(R.id.description_textview);
		mDistrictNameTV=(TextView)findViewById(R.id.districtName_textview);
		mTimeTV=(TextView)findViewById(R.id.publishTime_textview);
		mAddressTV=(TextView)findViewById(R.id.address_textview);
		mDistanceTV=(TextView)findViewById(R.id.distance_textview);
		mRegionTV=(TextView)findViewById(R.id.region_textview);
		mBrokerNameTV=(TextView)findViewById(R.id.brokerName_textview);
		mPhoneNumberTV=(TextView)findViewById(R.id.phoneNumber_textview);
		mCompanyTV=(TextView)findViewById(R.id.company_textview);
		mBrokerImg = (ImageView) findViewById(R.id.broker_img);
		
		
		descriptionBtn = (ImageButton) findViewById(R.id.description_imgbt);
		descriptionText = (TextView) findViewById(R.id.description_textview);
		descriptionBtn.setOnClickListener(this);
		descriptionText.setText(demoStr);
		descriptionText.setMaxLines(6);
		
		mPointsPagerBar = (PointsPagerBar) findViewById(R.id.points_pager_bar);
		// Set before any image URLs are given to the adapter, so the dots reflect the adapter's
		// starting count; showDetailInfo and onPageSelected refresh them later.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
		mViewPager.setOnPageChangeListener(this);
		
		mapView = (MapView)findViewById(R.id.mapview);
		mapCtrl = mapView.getController();
		
		mapButton = (Button) findViewById(R.id.map_button);
		mapButton.setOnClickListener(this);
		
		collectBtn = (Button) findViewById(R.id.collect_btn);
		collectBtn.setOnClickListener(this);
		
		brokerLayout = (LinearLayout) findViewById(R.id.broker_layout);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");
		

		// The network path fills the views later from getRental's callback, while the database
		// path closes its read connection before showDetailInfo opens its own writable one.
		if(fromTag == 0){//从地图页跳转到查看页面，先执行网络请求操作获取相关数据
			getRental(infoId);
		}else{//从收藏页，联系页，查看页面跳转到查看页，从数据库读取相关数据
			AppDb appDb = new AppDb(this);
			SQLiteDatabase dBuilder = appDb.openReadDb();
			if(fromTag==1){
				info = CollectDao.getInfo(dBuilder,infoId);
			}else if(fromTag == 2){
				info = ContactDao.getInfo(dBuilder,infoId);
			}else if(fromTag == 3){
				info = LookedDao.getInfo(dBuilder,infoId);
			}
			appDb.closeDb(dBuilder);
			showDetailInfo();
		}
        
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		// point stays null until showDetailInfo has run, for example while the network load is
		// pending or after it failed.
		if(point==null) return;
		// Recenters on the listing at zoom 16 when the user comes back, for example from the
		// GmapActivity opened by the map button.
		mapCtrl.setCenter(point);
		mapCtrl.setZoom(16);
		mapCtrl.animateTo(point);
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mViewPager) {
			// Stops the scroll view from intercepting the rest of this gesture so horizontal
			// swipes reach the pager; returning false still lets the pager handle the event
			// itself.
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The count is read again on each selection because the adapter's URL list is set after
		// onCreate.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; no route is drawn on this map.
		return false;
	}



	/**
	 * 根据信息id值获取租房相关信息
	 * @param infoId
	 */
	private void getRental(int infoId){
		// Passed as a plain value, so isWifi is still false after the call.
		boolean isWifi=false;
		if(!AppUtility.isNetAvailable(this, isWifi)){//没有网络
			// With no connection no request is sent, info stays null, the views stay unfilled and
			// the null-checking handlers do nothing.
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		}else{//有网络，网络请求
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			// The request names the server method and the listing id as strings; ServerAsyncTask
			// receives them through setTask.
			parameters.put("method", "getRental");
			parameters.put("id", ""+infoId);

			ServerAsyncTask task = new ServerAsyncTask(){
				
				@Override
				protected void onPostExecute(String s) {
					Log.d("aa", s);
					//解析服务器返回的数据
					try {
						JSONObject jObj = new JSONObject(s);
						// Only a reply whose "r" is the string "1" and that carries a "d" object
						// is used; any other reply leaves info unchanged, and a missing "r" throws
						// into the catch block.
						if(jObj.getString("r").equals("1")){
							if(jObj.has("d")){
								JSONObject object = jObj.getJSONObject("d");
								
								info = new RentalInfo();
								//info格式化
								info.setId(object.getInt("i"));
								info.setTs(object.getInt("ts"));
								info.setLat(object.getDouble("lat"));
								info.setLng(object.getDouble("lng"));
								info.setBiz(object.getInt("b"));
								info.setPrice(object.getInt("p"));
								info.setTitle(object.getString("t"));
								info.setLayout(object.getString("l"));
								info.setImgStr(object.getString("p2"));
								info.setCid(object.getInt("c"));
								info.setCode(0);
								info.setL1(0);
								info.setL2(0);
								info.setL3(0);
					    		info.setSquare(object.getInt("s"));
					    		info.setYear("");
					    		info.setDerector("");
					    		info.setFloor(object.getString("f"));
					    		info.setDecorate(object.getString("de"));
					    		info.setType(object.getString("ty"));
					    		info.setTime("");
					    		info.setDescription(object.getString("dec"));
					    		info.setDetailImgStr(object.getString("p1"));
					    		info.setUserTel(object.getString("ut"));
					    		info.setUserName(object.getString("un"));
					    		info.setUserImgStr(object.getString("up"));
					    		info.setComAddress(object.getString("ca"));
					    		info.setComName(object.getString("cn"));
					    		info.setCo(object.getString("co"));
					    		info.setFa(object.getString("fa"));
					    		info.setPay(object.getString("pay"));
					    		info.setCp(object.getString("cp"));
								// Called only after every field is set, because showDetailInfo
								// reads info throughout.
								showDetailInfo();
							}
						}
					} catch (JSONException e) {
						// Resetting info makes the handlers that check for null ignore a
						// half-built record.
						e.printStackTrace();
						info = null;
					}finally{
						// Dismisses the spinner whatever the outcome, but not once the activity is
						// finishing.
						if (!RoomDetailActivity.this.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			};
			
			// The spinner is shown after the task starts and is dismissed in the callback's
			// finally block.
			task.setTask(this, parameters);
			task.execute();
			progressDialog.show();
			
		}
	}
	/**
	 * 显示详细信息
	 */
	private void showDetailInfo(){
		// Distances of 1 or more are shown with exactly two decimals, so 1.5 becomes "1.50km".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
        // Distance between the listing and the position in MainActivity's static lng1 and lat1
        // fields.
        double distance = AppUtility.distanceByLngLat(info.getLng(), info.getLat(), MainActivity.lng1, MainActivity.lat1);
        
        mTitleTV.setText(info.getTitle());
        mPriceTV.setText(info.getPrice()+"元/月");
        mRoomTypeTV.setText(info.getLayout());
        mAreaTV.setText(info.getSquare()+"平米");
        mFloorCountTV.setText(info.getFloor());
        mPayStyleTV.setText(info.getPay());
        mZXTV.setText(info.getDecorate());
        mTypeTV.setText(info.getType());
        mEquipmentTV.setText(info.getFa());
        mDescriptionTV.setText(info.getDescription());
        mDistrictNameTV.setText(info.getComName());
        mTimeTV.setText(AppUtility.getTime(info.getTs())+"发布");
        mAddressTV.setText(info.getComAddress());
        // Values below 1 are shown as whole metres: 0.3456 gives (int)345.6 = 345, so the text is
        // "345m".
        if(distance<1){
        	mDistanceTV.setText((int)(distance*1000)+"m");
        }else{
        	mDistanceTV.setText(nf.format(distance)+"km");
        }
        mRegionTV.setText(info.getCp());
        mBrokerNameTV.setText(info.getUserName());
        mPhoneNumberTV.setText(info.getUserTel());
        mCompanyTV.setText(info.getCo());
        
		Drawable marker = getResources().getDrawable(R.drawable.overlay);
		// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400; the cast
		// drops any further digits.
		point = new GeoPoint((int)(info.getLat()*1E6), (int)(info.getLng()*1E6));
		GmapOverlay mGmapOverlay = new GmapOverlay(marker, this);
		OverlayItem overlay = new OverlayItem(point, null, null);
		mGmapOverlay.addOverlay(overlay);
		
		// Each call adds one more overlay to the map's list; the map is centred on the new marker
		// at zoom 16.
		mapView.getOverlays().add(mGmapOverlay);
		mapCtrl.setCenter(point);
		mapCtrl.setZoom(16);
		mapView.invalidate();
		
		
		// The broker image is fetched in a task that fills mBrokerImg, only when an image string
		// is present.
		if(info.getUserImgStr()!=null){
			GetImageAsyncTask task = new GetImageAsyncTask(mBrokerImg, info.getUserImgStr(), this);
			task.execute();
		}
		
		String urlStr = info.getDetailImgStr();

		// An empty detail image string hides the whole pager area. Otherwise the string is split
		// on '|', so "a.jpg|b.jpg" gives two pages.
		if(urlStr.equals("")){
			viewPagerLayout.setVisibility(View.GONE);
		}else{
			String[] result = urlStr.split("\\|");
			mPagerAdapter.setUrlStr(result);
		}
		

		
		
		// One writable connection serves both the viewed-history insert and the collect lookup,
		// and is closed after both are done.
		AppDb appDb = new AppDb(this);
		SQLiteDatabase dBuilder = appDb.openWriteDb();
		//将房间信息存入已查看数据表中。
		LookedDao.insert(dBuilder, info);
		
		//判断当前信息是否在收藏页中存在，以显示不同的收藏按钮样式
		if(CollectDao.isItemExist(dBuilder, info.getId())){
			// The button background mirrors whether the listing is in the collect table; onClick
			// keeps it in step when toggling.
			collectBtn.setBackgroundResource(R.drawable.detail_collect_col);
		}else{
			collectBtn.setBackgroundResource(R.drawable.detail_collect_uncol);
		}
		appDb.closeDb(dBuilder);
		
		if(info.getBiz()==2){
			//biz为2时不显示经纪人布局
			brokerLayout.setVisibility(View.GONE);
		}
		// Refreshed after the URLs were given to the adapter so the dot count matches the pages.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}
	
	/**
	 * 拨打用户电话的点击事件处理
	 */
	public void phoneContact(View v) {
		// Does nothing until a listing is loaded.
		if(info==null) return;
		MobclickAgent.onEvent(this, "phoneconnect");
		// 设置动作,拨号,设置电话号码
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + info.getUserTel()));
		// 开始调用
		startActivity(intent);
		
		//保存到已联系表中
		AppDb appDb = new AppDb(this);
		// ACTION_DIAL only opens the dialer with the number filled in, and the listing is recorded
		// in the contact table regardless of whether a call follows.
		SQLiteDatabase dBuilder = appDb.openWriteDb();
		ContactDao.insert(dBuilder, info);
		appDb.closeDb(dBuilder);
	}

	@Override
	public void onClick(View v) {
		// The back button is matched by reference and the others by id; map and collect clicks are
		// ignored while info is null.
		if(v==titleLeftBtn){
			finish();
		}else if(v.getId()==R.id.description_imgbt){
			// Switches between the six-line preview and unlimited lines and swaps the button image
			// to match.
			if(descriptionFlag){
				descriptionBtn.setBackgroundResource(R.drawable.details_off);
				descriptionText.setMaxLines(Integer.MAX_VALUE);
				descriptionFlag=false;
			}else{
				descriptionBtn.setBackgroundResource(R.drawable.details_on);
				descriptionText.setMaxLines(6);
				descriptionFlag=true;
			}
		}else if(v.getId()==R.id.map_button&&info!=null){
			//从详情页点击“地图”按钮到跳转地图页面
			Intent intent = new Intent(this,GmapActivity.class);
			intent.putExtra("lat", info.getLat());
			intent.putExtra("lng", info.getLng());
			startActivity(intent);
		}else if(v.getId() == R.id.collect_btn&&info!=null){
			AppDb appDb = new AppDb(this);
			SQLiteDatabase dBuilder = appDb.openWriteDb();
			// Collect works as a toggle: an existing row is deleted, otherwise the listing is
			// inserted, and the background and toast follow the new state.
			if(CollectDao.isItemExist(dBuilder, info.getId())){
				//该房间信息已收藏，再次按收藏按钮时，执行取消收藏操作
				CollectDao.delete(dBuilder, info.getId());
				
				//收藏按钮显示为未收藏状态
				collectBtn.setBackgroundResource(R.drawable.detail_collect_uncol);
				
				AppUtility.showToast(this, R.drawable.toast_duigou, "已取消收藏");
			}else{
				//收藏该房间信息
				CollectDao.insert(dBuilder, info);
				
				//收藏按钮显示为已收藏状态
				collectBtn.setBackgroundResource(R.drawable.detail_collect_col);
				
				AppUtility.showToast(this, R.drawable.toast_duigou, "已收藏成功");
			}
			appDb.closeDb(dBuilder);
		}
		
	}
	
	
	public void districtNameClick(View view) {
		// Opens the district page only when a listing is loaded, the network check with true
		// passes and the cid is positive.
		if(info!=null&&AppUtility.isNetAvailable(this,true)&&info.getCid()>0){
			
			Intent intent = new Intent(this,DistrictDetailActivity.class);
			intent.putExtra("cid", info.getCid());
			startActivity(intent);
		}
	}
}
