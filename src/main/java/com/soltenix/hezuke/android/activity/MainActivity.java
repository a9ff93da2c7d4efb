/*
 * Shows a pull-to-refresh list of rental listings near a position, loaded page by page from the
 * server and sorted by time or by distance. onCreate reads the current coordinates into the static
 * lat1/lng1 and requests page 0. Pull-down and pull-up go through mHandler, whose message number
 * is the page index; it picks the plain or the filtered request from roomTypeStr, publisherStr and
 * priceStr. Each response is parsed into RentalInfo items, sorted, appended to rentalList and
 * pushed to the adapter. The filter and place-search screens both report back through
 * onActivityResult, which resets the page to 0 and starts a new list before reloading.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.RoomListAdapter;
import com.soltenix.hezuke.android.activity.view.MainListView;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.net.ServerAsyncTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's pull listener (onRefresh, onLoadMore) and as the click listener for the
 * four title and bottom buttons, which onClick tells apart by identity.
 */
public class MainActivity extends Activity implements MainListView.ListViewListener,View.OnClickListener{

	/**
	 * Request code shared by the place search and the filter screen; onActivityResult tells the
	 * two results apart only by result code: RESULT_OK carries filter extras, 1 carries a picked
	 * place.
	 */
	private static final int SHOW_FILTER_DATA=1;
	private MainListView mListView;
	private AppGlobal appGlobal;
	private RoomListAdapter mAdapter;        //适配器
	private Button right_btn,left_btn,center_btn;
	private LinearLayout filterLayout=null;
	private TextView filter_title,filterContentTV;
	private String[] roomTypeArray=null;
	private String[] publisherArray=null;
	/**
	 * Together with roomTypeStr and publisherStr, "0" here is the unfiltered default; mHandler and
	 * the filter button both test all three against "0".
	 */
	private String priceStr="0";   
	/**
	 * Holds everything loaded since the last reset. Pages are appended to it, and refresh, a new
	 * filter or a new place replace it with a new empty list.
	 */
	private ArrayList<RentalInfo> rentalList=null;
	/**
	 * Scratch reference reused by both response parsers; each loop pass assigns a new RentalInfo
	 * before adding it.
	 */
	private RentalInfo info=null;
	/**
	 * Sent as pageindex: starts at 0, onLoadMore raises it by one, and refresh, filter or place
	 * changes set it back to 0.
	 */
	private int pageIndex=0;
	/**
	 * Set from the popup item position, so 0 and 1 follow the order of menuItems in init.
	 */
	private int orderFlag=0;  //排序规则，0按时间，1按距离
	private ProgressDialog progressDialog=null;
	private Button searchButton,mineButon;
	
	/**
	 * Month-day and hour-minute text shown as the last refresh time by onLoad.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Static coordinates used by every request and by the sort helpers. They are 0 until set from
	 * AppGlobal on start or refresh, or from a picked place in onActivityResult.
	 */
	public static double lat1=0,lng1=0;

	private ListView m_popupList;           //PopWindow的容器
	private PopupWindow m_popupWindow;     //PopWindow
	View contentView;                      //PopWindow的子view
	
	//Handler在下拉更新,上拉刷新时使用
	private Handler mHandler = new Handler() {
		
		// msg.what is the page index to request. For example, after one pull-up it is 1, and page
		// 1 is fetched through whichever request the filter state selects.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The plain request runs only while all three filter fields still equal "0"; any other
			// value sends the filtered request.
			if(roomTypeStr.equals("0")&&publisherStr.equals("0")&&priceStr.equals("0")){
				//数据未过滤
				getRentalList(lat1, lng1, msg.what);
			}else{
				getRentalListSearch(msg.what);
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//友盟自动更新
		UmengUpdateAgent.update(this);
		
		mListView = (MainListView) findViewById(R.id.ListView);

		//启用底部上拉加载更多
		mListView.setPullLoadEnable(true);
		//设置列表可以刷新
		mListView.setPullRefreshEnable(true);
		
		mAdapter = new RoomListAdapter(MainActivity.this,0);        //初始化适配器
		mListView.setAdapter(mAdapter);                            //ListView添加适配器
		mListView.setListViewListener(this);                       //添加监听者 

		// These arrays are indexed by the roomType and publisher codes from the filter screen to
		// build the filter summary text.
		roomTypeArray=this.getResources().getStringArray(R.array.t1);
		publisherArray=this.getResources().getStringArray(R.array.t2);

		left_btn=(Button)findViewById(R.id.left_btn);
		right_btn=(Button)findViewById(R.id.right_btn);
		
		left_btn.setText("地图");
		right_btn.setText("筛选");
		
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);

		// The cast throws ClassCastException unless the application object is an AppGlobal; it
		// must come before getMyLocation below.
		appGlobal=(AppGlobal)getApplication();

		filterLayout=(LinearLayout)findViewById(R.id.filter_linearlayout);
		filter_title=(TextView)findViewById(R.id.filter_title);
		filterContentTV=(TextView)findViewById(R.id.TextView1);
		
		searchButton=(Button)findViewById(R.id.search_btn);
		mineButon=(Button)findViewById(R.id.mine_btn);
		searchButton.setOnClickListener(this);
		mineButon.setOnClickListener(this);
		
		
		// Created once and reused for every load; the finally block of each response dismisses it,
		// and onDestroy dismisses it too.
		progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载请稍后...");
		
		// The location-provider check runs only when the network is reachable and only warns with
		// a toast when both GPS and network location are off; the location is read below either
		// way.
		if(AppUtility.isNetAvailable(this, true)){
			//网络可用
			LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gps && !network) {
				AppUtility.showToast(this, R.drawable.toast_kulian, "没有开启定位功能");
			}

		}
		
		//获取当前位置的经纬度
		appGlobal.getMyLocation();
		// Index 0 is taken as latitude and index 1 as longitude.
		double[] location=AppGlobal.getLocation();
		
		lat1=location[0];
		lng1=location[1];
		
		//初始化组件
		init();
		
		//设置监听器
		setListener();

		// Must exist before the first request, because the response handler appends to it with
		// addAll.
		rentalList=new ArrayList<RentalInfo>();
		
		//获取获取附近房源列表
		getRentalList(lat1,lng1,pageIndex);
		// Shown only when the request went out; its response handler dismisses it in finally.
		if(AppUtility.isNetAvailable(this, false)){
			progressDialog.show();
		}
	}
	
	/**
	 * 初始化组件
	 * 
	 */
	private void init() {

		center_btn=(Button)findViewById(R.id.center_btn);
		center_btn.setText("按时间排序");

		// Inflated once; the same content view, list and window are reused on every tap of
		// center_btn.
		contentView = getLayoutInflater().inflate(R.layout.popupmenu, null, true);
		m_popupList = (ListView) contentView.findViewById(R.id.listView);
		m_popupList.setBackgroundResource(R.drawable.main_popup_bg);
		m_popupList.setPadding(3, 3, 3, 3);
		m_popupList.setDivider(null);

		String[] menuItems = new String[]{"按时间排序", "按距离排序"};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popup_item, menuItems);    //选择项Adapter
		m_popupList.setAdapter(adapter);

		// The final true makes the popup focusable, so it takes key and touch input while shown.
		m_popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());  //设置空白背景
		m_popupWindow.setOutsideTouchable(false);
	}
	
	/**
	 * 设置监听器
	 * 
	 */
	private void setListener() {

		// A tap on the popup's own area outside the list items closes it.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_popupWindow.dismiss();                                         //点击弹出层时,PopWindow隐藏
			}
		});
		
		center_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// An open popup is dismissed and then shown again at once below v, so a second
					// tap keeps it open.
					if (m_popupWindow.isShowing()) {                             //PopWindow是否正在显示
						m_popupWindow.dismiss();                                 //隐藏PopWindow
						m_popupList.setVisibility(View.INVISIBLE);               //ListView设置为不显示
					} 

					m_popupWindow.showAsDropDown(v);                             //显示PopWindow,且显示在v的下方
					m_popupList.setVisibility(View.VISIBLE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		m_popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row view is cast to TextView, so the root of popup_item must be a TextView.
				center_btn.setText(((TextView) view).getText().toString());
				m_popupList.setVisibility(View.INVISIBLE);
				m_popupWindow.dismiss();
				
				// The loaded list is re-sorted locally, not fetched again. Later pages are sorted
				// on their own before being appended under the same rule.
				orderFlag=position;
				
				if(orderFlag==0){
					//按时间排序
					rentalList=AppUtility.orderByTime(rentalList, lat1, lng1);
				}else{
					//按距离排序
					rentalList=AppUtility.orderByDistance(rentalList, lat1, lng1);
				}
				mAdapter.upData(rentalList);
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(0);    //列表移动到顶部
			}
		});
		
		m_popupList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == m_popupList && !hasFocus){
					m_popupList.setVisibility(View.INVISIBLE);
					m_popupWindow.dismiss();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Called in step with onResume so the analytics library can time the session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 获取附近房源列表
	 * 
	 * @param lat
	 * @param lng
	 * @param mPageIndex
	 */
	public void getRentalList(double lat,double lng,int mPageIndex){

		// Without a network no request is made, but the pull indicators are still stopped so the
		// list does not stay in its loading state.
		if(!AppUtility.isNetAvailable(this, false)){
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			mListView.stopRefresh();
			mListView.stopLoadMore();

		}else{
			HashMap<String, String> hashMap=new HashMap<String, String>();
			// Every value is sent as a string; for example, page 2 sends pageindex "2".
			hashMap.put("method", "getRentalList");
			hashMap.put("lat1",lat+"");
			hashMap.put("lng1",lng+"");
			hashMap.put("pageindex",mPageIndex+"");

			ServerAsyncTask task=new ServerAsyncTask(){

				protected void onPostExecute(String result) {

					JSONObject jsonObj;
					try {
						// A result that is not JSON, or that lacks "r", throws JSONException into
						// the catch; the finally still runs.
						jsonObj = new JSONObject(result);
						String rst=jsonObj.getString("r");

						ArrayList<RentalInfo>  rentalListTemp=new ArrayList<RentalInfo>();

						// When "r" is not "1" or "d" is missing, the list is left unchanged and
						// onLoad is not called; finally still stops the pull indicators.
						if(rst.equalsIgnoreCase("1") && jsonObj.has("d")){

							JSONArray jsonArray=jsonObj.getJSONArray("d");

							// Each item needs all ten keys. One missing key throws JSONException,
							// and the whole page is dropped, including items already parsed, since
							// rentalListTemp is only appended after the loop.
							for(int i=0;i<jsonArray.length();i++){

								JSONObject jsonObj1=jsonArray.getJSONObject(i);
								info=new RentalInfo();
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
								rentalListTemp.add(info);
							}
							// Only this page is sorted before it is appended, so earlier rows keep
							// their places. In distance order, the nearest item of page 1 still
							// comes after the farthest item of page 0.
							if(orderFlag==0){
								//按时间排序
								rentalListTemp=AppUtility.orderByTime(rentalListTemp, lat1, lng1);
							}else{
								//按距离排序
								rentalListTemp=AppUtility.orderByDistance(rentalListTemp, lat1, lng1);
							}
							rentalList.addAll(rentalListTemp);
							
							mAdapter.upData(rentalList);
							mAdapter.notifyDataSetChanged();
							
							// The check covers the whole list, so an empty later page after a
							// non-empty first page shows no toast.
							if(rentalList.size()==0){
								AppUtility.showToast(MainActivity.this, R.drawable.toast_kulian,"附近没有房源");
							}
							onLoad();   //停止刷新			
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}finally{
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// The dialog is left alone once the activity is finishing, when its window
						// is being torn down.
						if(!MainActivity.this.isFinishing()){
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				}
			};
			// setTask must receive the context and parameters before execute starts the request.
			task.setTask(this, hashMap);		
			task.execute();
		}
	}
	
	/**
	 * Codes returned by the filter screen, used as indexes into roomTypeArray and publisherArray;
	 * "0" is the unfiltered default.
	 */
	private String roomTypeStr="0" ,publisherStr="0";
	/**
	 * Null until the first filter result; the search request puts them into the parameters as they
	 * are.
	 */
	private String priceLStr, priceHStr;
	
	/**
	 * 获取筛选后的列表
	 * 
	 * @param mPageIndex
	 */
	private void getRentalListSearch(int mPageIndex){
		// Sends the filter codes and price bounds along with the current coordinates and page. The
		// response is handled like getRentalList's, with a different empty-list toast.
		HashMap<String, String> hashMap=new HashMap<String, String>();

		hashMap.put("method","getRentalListSearch");
		hashMap.put("type",roomTypeStr);
		hashMap.put("geren",publisherStr);
		hashMap.put("lat1", lat1+"");
		hashMap.put("lng1",lng1+"");
		hashMap.put("price1", priceLStr);
		hashMap.put("price2", priceHStr);
		hashMap.put("pageindex",mPageIndex+"");

		ServerAsyncTask task=new ServerAsyncTask(){

			protected void onPostExecute(String result) {

				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					String rst=jsonObj.getString("r");

					ArrayList<RentalInfo>  rentalListTemp=new ArrayList<RentalInfo>();
					
					if(rst.equalsIgnoreCase("1") && jsonObj.has("d")){

						JSONArray jsonArray=jsonObj.getJSONArray("d");

						for(int i=0;i<jsonArray.length();i++){

							JSONObject jsonObj1=jsonArray.getJSONObject(i);
							info=new RentalInfo();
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

							rentalListTemp.add(info);
						}
						if(orderFlag==0){
							//按时间排序
							rentalListTemp=AppUtility.orderByTime(rentalListTemp, lat1, lng1);
						}else{
							//按距离排序
							rentalListTemp=AppUtility.orderByDistance(rentalListTemp, lat1, lng1);
						}
						rentalList.addAll(rentalListTemp);
						
						mAdapter.upData(rentalList);
						mAdapter.notifyDataSetChanged();
						
						if(rentalList.size()==0){
							AppUtility.showToast(MainActivity.this, R.drawable.toast_kulian,"没有符合条件的房源");
						}
						onLoad();   //停止刷新
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}finally{
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if(!MainActivity.this.isFinishing()){
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}
			}
		};
		task.setTask(this, hashMap);		
		task.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open popup, otherwise it asks before finishing; returning true
		// consumes the key either way, so the default back handling never runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (null != m_popupWindow && m_popupWindow.isShowing()) {
				m_popupWindow.dismiss();
			} else {
				
				new AlertDialog.Builder(MainActivity.this).setTitle("是否退出当前应用").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
					}
				}).setNegativeButton("取消", null).show();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);	
	}

	

	/**
	 * 停止刷新，停止加载更多，设置刷新时间
	 * 
	 */
	private void onLoad() {

		// Runs only after a successful response, so the refresh time under the list changes only
		// then.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
		
	}
	
	//实现下拉刷新. 刷新完后需要数据设配器调用notifyDataSetChanged();
	@Override
	public void onRefresh() {
		// The 2000 ms delay is posted to mHandler. The location is then re-read, the page is reset
		// to 0 and the list replaced, and message 0 reaches handleMessage.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				//获取当前经纬度
				appGlobal.getMyLocation();
				double[] location=AppGlobal.getLocation();
				
				lat1=location[0];
				lng1=location[1];
						
				pageIndex=0;
				rentalList=new ArrayList<RentalInfo>();
				
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2000);
		
	}
	
	//实现上拉加载更多. 加载完后需要数据设配器调用notifyDataSetChanged();
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Raised before the request, so after page 0 the first pull-up asks for page 1.
				pageIndex++;
				mHandler.sendMessage(mHandler.obtainMessage(pageIndex));
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		if(v==searchButton){
			Intent intent=new Intent(this, SearchPlaceActivity.class);
			startActivityForResult(intent, SHOW_FILTER_DATA);
			
		}else if(v==mineButon){
			//跳转到 我的房国
			Intent intent=new Intent(this, MineHomeActivity.class);
			startActivity(intent);
		}
		else if(v==right_btn){
			//筛选
			Intent intent = new Intent();
			intent.setClass(this, FilterActivity.class);
			Bundle bundle=new Bundle();
			// isFirst is true only when no filter is active; it lets the filter screen know
			// whether earlier choices exist.
			if(roomTypeStr.equals("0")&&publisherStr.equals("0")&&priceStr.equals("0")){
				isFirst=true;
			}else{
				isFirst=false;
			}
			bundle.putBoolean("isFirst", isFirst);
			intent.putExtras(bundle);
			startActivityForResult(intent, SHOW_FILTER_DATA);
			getTextView1();
			getTextView2();
			getTextView3();
			
		}else if(v==left_btn){
			//地图
			Intent intent = new Intent();
			// The map screen is chosen by the map mode held in AppGlobal.
			if(AppGlobal.getMap_Mode()==AppGlobal.GOOGLE_MAPS){
				intent.setClass(this, MainGmapActivity.class);
			}else{
				intent.setClass(this, MainAbcmapActivity.class);
			}
			startActivity(intent);
		}
	}
	
	private boolean isFirst;
	
	/**
	 * Static pass-through to the matching static accessor on FilterActivity; getTextView2 and
	 * getTextView3 do the same.
	 */
	public static TextView getTextView1(){
		
		return FilterActivity.getTV1();
		
	}
	public static TextView getTextView2(){

		return FilterActivity.getTV2();
		
	}
	public static TextView getTextView3(){

		return FilterActivity.getTV3();
		
	}
	
	/**
	 * Prefix for filter_title: "附近:" until a place is picked, then the returned city and result
	 * text followed by a colon.
	 */
	private String place="附近:";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//筛选数据
		if(requestCode==SHOW_FILTER_DATA && resultCode==RESULT_OK){
			filterLayout.setVisibility(View.VISIBLE);
			filter_title.setText(place);
			// The filter extras come back as strings. roomType and publisher must be numeric and
			// within the arrays, or Integer.valueOf or the lookup throws; for example, "1" and "2"
			// give roomTypeArray[1] + " " + publisherArray[2].
			roomTypeStr=data.getStringExtra("roomType");
			publisherStr=data.getStringExtra("publisher");
			priceLStr=data.getStringExtra("priceL");
			priceHStr=data.getStringExtra("priceH");
			priceStr=data.getStringExtra("price");
			// A price of "不限" leaves the price out of the summary text.
			if(priceStr.equals("不限")){
				filterContentTV.setText(roomTypeArray[Integer.valueOf(roomTypeStr)]+" "+publisherArray[Integer.valueOf(publisherStr)]);
			}else{
				filterContentTV.setText(roomTypeArray[Integer.valueOf(roomTypeStr)]+" "+publisherArray[Integer.valueOf(publisherStr)]+" "+priceStr);
			}
			
			// When all three filter values are the defaults, the summary bar is hidden again.
			if(roomTypeStr.equals("0")&&publisherStr.equals("0")&&priceStr.equals("不限")){
				filterLayout.setVisibility(View.GONE);
			}
			
			// A new filter restarts from page 0 with a new list through the filtered request.
			pageIndex=0;
			rentalList=new ArrayList<RentalInfo>();
			getRentalListSearch(pageIndex);
			progressDialog.show();
			
		}else if(requestCode==SHOW_FILTER_DATA && resultCode==1){
			
			filterLayout.setVisibility(View.VISIBLE);
			// Missing coordinates fall back to 0.
			lat1=data.getDoubleExtra("lat", 0);
			lng1=data.getDoubleExtra("lng", 0);
			place=data.getStringExtra("city")+" "+data.getStringExtra("result")+":";
			filterContentTV.setText("");
			filter_title.setText(place);
			pageIndex=0;
			rentalList=new ArrayList<RentalInfo>();
			// A picked place loads the plain list at the new coordinates and clears the summary
			// text, while the filter fields keep their values; later pulls still go through
			// mHandler's check.
			getRentalList(lat1, lng1, pageIndex);
			if(AppUtility.isNetAvailable(this, false)){
				progressDialog.show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.exit(0) ends the whole process once this activity is destroyed, so every other
		// activity and any request still in flight stop with it. A configuration change (rotation)
		// destroys it only to make it anew, so the process stays; a load still in flight then finds
		// its dialog closed here, not on a window that is gone.
		progressDialog.dismiss();
		if(getChangingConfigurations()==0){
			System.exit(0);
		}
	}
}
