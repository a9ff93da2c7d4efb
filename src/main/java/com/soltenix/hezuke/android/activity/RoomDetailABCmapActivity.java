/*
 * Shows the full details of one rental listing: the price and layout fields, a photo pager, a map
 * pin, the broker's card and how far away the listing is. onCreate reads infoId and fromTag from
 * the Intent. A fromTag of 0 fetches the listing from the server through getRental. Values 1, 2
 * and 3 read it from the collected, contacted or viewed table. Both paths fill the shared info
 * field and then call showDetailInfo, which fills the views, places the pin, records the listing
 * as viewed and sets the collect button's state. The click handlers act on info and return early
 * while it is still null.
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

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.DetailedImagePagerAdapter;
import com.soltenix.hezuke.android.activity.view.PointsPagerBar;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.lbs.ABCmapActivity;
import com.soltenix.hezuke.android.lbs.ABCmapOverlay;
import com.soltenix.hezuke.android.net.GetImageAsyncTask;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetailABCmapActivity extends MapActivity implements View.OnTouchListener, ViewPager.OnPageChangeListener, View.OnClickListener{
	private int infoId;		//地址id
	/**
	 * Chooses where onCreate loads the listing from; any value other than 0 skips the network and
	 * runs a query on the local database.
	 */
	private int fromTag;	//来源 1:收藏界面跳入；2:联系广告商界面跳入；3:看过广告界面跳入；0：通过网络获取
	private DetailedImagePagerAdapter mPagerAdapter;		//该界面的图片适配器
	private ViewPager mViewPager;		//该界面的viewpager
	private ScrollView mScrollView;		//该界面的ScrollView
	private PointsPagerBar mPointsPagerBar;		//viewpager指示条
	private ImageButton descriptionBtn=null;	//展开项目描述按钮
	private TextView descriptionText=null;		//项目描述文本
	private String demoStr="";					//描述用文字
	private RelativeLayout viewPagerLayout;		//viewpager的Layout
	/**
	 * True means the description is collapsed to six lines; onClick flips it and the line limit
	 * together.
	 */
	private boolean descriptionFlag=true;		//控制详细描述的显示隐藏
	/**
	 * Stays null until a local read or a successful server response fills it; the click handlers
	 * test this before they act on it.
	 */
	private RentalInfo info=null;				//当前显示的信息项
	private TextView mTitleTV=null;				//详情页面的标题
	private TextView mPriceTV=null;
	private TextView mRoomTypeTV=null;
	private TextView mAreaTV=null;
	private TextView mFloorCountTV=null;
	private TextView mPayStyleTV=null;
	private TextView mZXTV=null;
	private TextView mTypeTV=null;
	private TextView mEquipmentTV=null;
	private TextView mDescriptionTV=null;
	private TextView mDistrictNameTV=null;
	private TextView mTimeTV=null;
	private TextView mAddressTV=null;
	private TextView mDistanceTV=null;
	private TextView mRegionTV=null;
	private TextView mBrokerNameTV=null;
	private TextView mPhoneNumberTV=null;
	private TextView mCompanyTV=null;
	private ImageView mBrokerImg=null;
	private MapView mapView=null;
	private MapController mapCtrl=null;
	private Button mapButton=null;
	private LinearLayout brokerLayout;
	private Button collectBtn=null;
	/**
	 * The pin location in microdegrees, set by showDetailInfo; onRestart uses it to re-center the
	 * map.
	 */
	private GeoPoint point;
	private ProgressDialog progressDialog=null;
	//标题栏信息
	private TextView titleTV;
	private Button titleLeftBtn;
	private Button titleRightBtn;
	/** 
	 * onCreate, 初始化数据和控件
	 */
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.room_detail_abcmap_layout);
		mScrollView=(ScrollView)findViewById(R.id.scroll_view);
		//viewpager初始化
		viewPagerLayout=(RelativeLayout)findViewById(R.id.viewpager_layout);
		mViewPager=(ViewPager)findViewById(R.id.m_view_pager);
		mPagerAdapter=new DetailedImagePagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnTouchListener(this);
		
		//标题栏
		titleTV=(TextView)findViewById(R.id.title_textview);
		titleTV.setText("信息详情");
		titleLeftBtn=(Button)findViewById(R.id.title_left_btn);
		titleRightBtn=(Button)findViewById(R.id.title_right_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setVisibility(View.INVISIBLE);

		//获取id和tag值
		Intent intent=getIntent();
		// If the Intent has no infoId, the id falls back to 1.
		infoId=intent.getIntExtra("infoId",1);	//1为默认id
		fromTag=intent.getIntExtra("fromTag", 0);

		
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
		mBrokerImg=(ImageView)findViewById(R.id.broker_img);
		
		descriptionBtn=(ImageButton)findViewById(R.id.description_imgbt);
		descriptionText=(TextView)findViewById(R.id.description_textview);
		descriptionBtn.setOnClickListener(this);
		descriptionText.setText(demoStr);
		descriptionText.setMaxLines(6);
		
		//设置底部的小点
		mPointsPagerBar = (PointsPagerBar) findViewById(R.id.points_pager_bar);
		// Run here, before any URLs reach the adapter; showDetailInfo reads the count again once
		// images are set.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
		mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
		mViewPager.setOnPageChangeListener(this);
		//添加地图
		mapView=(MapView)findViewById(R.id.mapview);
		mapCtrl=mapView.getController();
		mapButton=(Button)findViewById(R.id.map_button);
		mapButton.setOnClickListener(this);
		collectBtn=(Button)findViewById(R.id.collect_btn);
		collectBtn.setOnClickListener(this);
		//获取经纪人信息块
		brokerLayout=(LinearLayout)findViewById(R.id.broker_layout);
		//设置进度条相关属性
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");
		// The network path fills the views later, from the task callback; the local path fills
		// them right away.
		if(fromTag==0){
			//通过网络获取数据
			getRental(infoId);
		}else{
			AppDb appDb=new AppDb(this);
			SQLiteDatabase db=appDb.openReadDb();
			if(fromTag==1){
				info=CollectDao.getInfo(db, infoId);
			}else if(fromTag==2){
				info=ContactDao.getInfo(db, infoId);
			}else if(fromTag==3){
				info=LookedDao.getInfo(db, infoId);
			}
			// The database is closed before showDetailInfo runs, because showDetailInfo opens its
			// own writable connection.
			appDb.closeDb(db);
			showDetailInfo();
		}
	}
	/**
	 * 不显示路线
	 */
	@Override
	protected boolean isRouteDisplayed(){
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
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
		// Before showDetailInfo has run there is no pin to return to, so nothing is done.
		if(point==null) return;
		mapCtrl.setCenter(point);
		mapCtrl.setZoom(16);
		mapCtrl.animateTo(point);
	}
	/** 
	 * onTouch.解决ScrollView和ViewPager的监听的冲突
	 */
	@Override
	public boolean onTouch(View v,MotionEvent e){
		// Stops the enclosing ScrollView from taking over swipes that start on the pager, so
		// horizontal paging keeps working inside a vertical scroll.
		if(v==mViewPager){
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
		// Returning false leaves the event unconsumed, so the ViewPager still gets it and pages as
		// usual.
		return false;
	}

	/**
	 * 得到单个地址详细信息
	 * 
	 * @param infoId
	 *            地址id
	 */
	private void getRental(int infoId) {
		
		// With no network a toast is shown and no request is sent, so info stays null and the
		// views stay empty.
		if (!AppUtility.isNetAvailable(this, false)) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "getRental");
			params.put("id", infoId + "");

			ServerAsyncTask task = new ServerAsyncTask() {

				@Override
				protected void onPostExecute(String result) {
					try{
						Log.d("aa", result);
						try {
							JSONObject obj = new JSONObject(result);
							// Only a response whose "r" is "1" and which holds a "d" object fills
							// info and the views; any other reply leaves the screen unchanged.
							if (obj.getString("r").equals("1")) {
								JSONObject data = null;
								if (obj.has("d")) {
									data = obj.getJSONObject("d");
									info = new RentalInfo();
									info.setId(data.getInt("i"));
									info.setTs(data.getInt("ts"));
									info.setLat(data.getDouble("lat"));
									info.setLng(data.getDouble("lng"));
									info.setBiz(data.getInt("b"));
									info.setPrice(data.getInt("p"));
									info.setTitle(data.getString("t"));
									info.setLayout(data.getString("l"));
									info.setImgStr(data.getString("p2"));
									info.setCid(data.getInt("c"));
									// The response carries no values for these fields, so they are
									// set to zero or to empty strings.
									info.setCode(0);
									info.setL1(0);
									info.setL2(0);
									info.setL3(0);
									info.setSquare(data.getInt("s"));
									info.setYear("");
									info.setDerector("");
									info.setFloor(data.getString("f"));
									info.setDecorate(data.getString("de"));
									info.setType(data.getString("ty"));
									info.setTime("");
									info.setDescription(data.getString("dec"));
									info.setDetailImgStr(data.getString("p1"));
									info.setUserTel(data.getString("ut"));
									info.setUserName(data.getString("un"));
									info.setUserImgStr(data.getString("up"));
									info.setComAddress(data.getString("ca"));
									info.setComName(data.getString("cn"));
									info.setCo(data.getString("co"));
									info.setFa(data.getString("fa"));
									info.setPay(data.getString("pay"));
									info.setCp(data.getString("cp"));
									showDetailInfo();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// If any expected key is missing or has the wrong type, the half-built
							// info is dropped so the click handlers treat the listing as not
							// loaded.
							info=null;
						}
					}catch(Throwable e){
						throw e;
					}finally{
						// Dismissing the dialog on an activity that is finishing would touch a
						// window that is going away, so that case is skipped.
						if(!RoomDetailABCmapActivity.this.isFinishing()){
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					}
				}

			};
			task.setTask(this, params);
			task.execute();
			// Shown after execute returns; onPostExecute is posted to this same UI thread, so it
			// cannot run before this call completes.
			progressDialog.show();
		}
	}

	/**
	 * 设置地址各项参数
	 * 
	 */
	private void showDetailInfo() {
		// Forces exactly two decimals for the kilometre form; for example, 2.5 is shown as
		// "2.50km".
		NumberFormat numFormat=NumberFormat.getInstance();
		numFormat.setMaximumFractionDigits(2);
		numFormat.setMinimumFractionDigits(2);
		AppGlobal.getLocation();
		// Measures the distance from the listing to the coordinates held in MainActivity.lng1 and
		// lat1, and treats the result as kilometres.
		double distance=AppUtility.distanceByLngLat(info.getLng(), info.getLat(), MainActivity.lng1, MainActivity.lat1);
		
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
		// Under one kilometre the value is shown in whole metres; for example, 0.4567 becomes
		// (int)456.7, which shows as "456m".
		if(distance<1){
			mDistanceTV.setText((int)(distance*1000)+"m");
		}else{
			mDistanceTV.setText(numFormat.format(distance)+"km");
		}
		mRegionTV.setText(info.getCp());
		mBrokerNameTV.setText(info.getUserName());
		mPhoneNumberTV.setText(info.getUserTel());
		mCompanyTV.setText(info.getCo());
		//标注图钉
		Drawable marker = getResources().getDrawable(R.drawable.overlay);
		// Converts degrees to integer microdegrees for GeoPoint; for example, a latitude of
		// 31.2304 becomes 31230400.
		point=new GeoPoint((int)(info.getLat()*1e6),(int)(info.getLng()*1e6));
    	ABCmapOverlay mABCmapOverlay=new ABCmapOverlay(marker,this);
    	OverlayItem overlay = new OverlayItem(point, null, null);
    	mABCmapOverlay.addOverlay(overlay);
    	// A new overlay is added on each call; the map is centered at zoom 16, the same zoom
    	// onRestart uses.
    	mapView.getOverlays().add(mABCmapOverlay);
    	mapCtrl.setCenter(point);
    	mapCtrl.setZoom(16);
    	mapView.invalidate();
		
		//获取经济人图片
		if(info.getUserImgStr()!=null) {
			GetImageAsyncTask getImgTask=new GetImageAsyncTask(mBrokerImg, info.getUserImgStr(), this);
			getImgTask.execute();
		}
		//设置viewpager图片
		String urlStr=info.getDetailImgStr();
		// With no detail images the whole pager block is hidden; otherwise the pipe-separated list
		// is split, so "a.jpg|b.jpg" gives two pages.
		if(urlStr.equals("")){
			viewPagerLayout.setVisibility(View.GONE);
		}else{
			String[] result=urlStr.split("\\|");
			mPagerAdapter.setUrlStr(result);
		}
		//记录看过并设置收藏状态
		AppDb appDb=new AppDb(this);
		SQLiteDatabase db=appDb.openWriteDb();
		// Each time the details are shown, the listing is written to the viewed table, whichever
		// path loaded it.
		LookedDao.insert(db, info);
		// Sets the collect button to match whether this id is already in the collected table.
		if(CollectDao.isItemExist(db, info.getId())){
			collectBtn.setBackgroundResource(R.drawable.detail_collect_col);
		}else{
			collectBtn.setBackgroundResource(R.drawable.detail_collect_uncol);
		}
		appDb.closeDb(db);
		//biz为2时隐藏经纪人信息
		if(info.getBiz()==2){
			brokerLayout.setVisibility(View.GONE);
		}
		// Reads the page count again now that the adapter has its URLs, so the dots match the
		// number of images.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
        mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}
	/**
	 * 拨号
	 */
	public void phoneContact(View v){
		// Does nothing until a listing is loaded.
		if(info==null) return;
		MobclickAgent.onEvent(RoomDetailABCmapActivity.this, "phoneconnect");
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.getUserTel())));
        //保存数据至数据库
	    AppDb appDb=new AppDb(this);
        SQLiteDatabase db=appDb.openWriteDb();
        // Records the listing in the contacted table once the dialer has been launched.
        ContactDao.insert(db, info);
        appDb.closeDb(db);
	}
	/**
	 * onClick.返回、展开详细描述、查看地图和加入收藏逻辑
	 */
	@Override
	public void onClick(View v) {
		// The back button is matched by reference; the other buttons are matched by view id.
		if(v==titleLeftBtn){
			finish();
		}else if(v.getId()==R.id.description_imgbt){
			if(descriptionFlag){
				descriptionBtn.setBackgroundResource(R.drawable.details_off);
				// Expanding removes the line limit; collapsing restores six lines, the same limit
				// onCreate sets.
				descriptionText.setMaxLines(Integer.MAX_VALUE);
				descriptionFlag=false;
			}else{
				descriptionBtn.setBackgroundResource(R.drawable.details_on);
				descriptionText.setMaxLines(6);
				descriptionFlag=true;
			}
		} else if(v.getId()==R.id.map_button&&info!=null){
			Intent intent=new Intent(this,ABCmapActivity.class);
			intent.putExtra("lat", info.getLat());
			intent.putExtra("lng", info.getLng());
			startActivity(intent);
		} else if(v.getId()==R.id.collect_btn&&info!=null){
			
			AppDb appDb=new AppDb(this);
			SQLiteDatabase db=appDb.openWriteDb();
			// Works as a toggle: the collected-table row is deleted if it exists and inserted if
			// not, and the button image and toast follow whichever branch ran.
			if(CollectDao.isItemExist(db, info.getId())){
				CollectDao.delete(db, info.getId());
				collectBtn.setBackgroundResource(R.drawable.detail_collect_uncol);
				AppUtility.showToast(this, R.drawable.toast_duigou, "已取消收藏");
			}else{
				CollectDao.insert(db, info);
				collectBtn.setBackgroundResource(R.drawable.detail_collect_col);
				AppUtility.showToast(this, R.drawable.toast_duigou, "已收藏成功");
			}
			appDb.closeDb(db);
		}
		
	}
	public void districtNameClick(View v){
		// Opens the district screen only when the listing is loaded, the network is available and
		// the listing has a positive district id.
		if(info!=null&&AppUtility.isNetAvailable(this, true)&&info.getCid()>0){
			Intent intent=new Intent(this,DistrictDetailABCmapActivity.class);
			intent.putExtra("cid", info.getCid());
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
		// Refreshes the dot bar to the newly selected page; the count is read again in case the
		// adapter's size has changed.
		mPointsPagerBar.setCount(mViewPager.getAdapter().getCount());
        mPointsPagerBar.setIndex(mViewPager.getCurrentItem());
	}

}
