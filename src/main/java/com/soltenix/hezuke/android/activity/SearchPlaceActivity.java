/*
 * Lets the user choose a place in one of six cities and passes its coordinates to a map search
 * screen. The starting city comes from reverse-geocoding the stored location, and the city popup
 * can change it; the city button's label then decides which raw JSON resources load and which
 * center coordinates apply. Two cascading pickers share subList and subId: line then station from
 * subway files, and county then place from area files, and choosing the second level of either
 * calls backData. Typed or spoken text goes through searchPlace instead, which geocodes on a
 * background thread inside a box around the center and reports to handler, which calls backData on
 * success.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.AreaInfo;
import com.soltenix.hezuke.android.info.StateInfo;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlaceActivity extends Activity implements View.OnClickListener
{
	private Button titleLeftBtn;
	private Button titleRightBtn;
	/**
	 * Query text shared by voice and typed search: recoListener appends to it, searchPlace
	 * overwrites it with the word being searched, and handler sends it on as the result text.
	 */
	private String poiString = "";
	private GeoPoint mPoint = null;
	private ProgressDialog progressDialog = null;
	private Button poiSearchBtn = null;
	private TextView poiSearchTV = null;
	private Button centerButton;
	
	private TextView mPlaceTV, mCountyTV, mLineTV, mStationTV;
	private ImageView mPlaceArrow, mCountyArrow, mLineArrow, mStationArrow;
	private LinearLayout  mPlaceLayout,mCountyLayout,  mLineLayout, mStationLayout;
	private LinearLayout mPlaceScroll, mCountyScroll, mLineScroll, mStationScroll;
	/**
	 * Entries of whichever cascade was opened last, either subway lines with their stops or
	 * counties with their places. Station and place buttons index into it with subId and objId, so
	 * opening the other cascade's first panel replaces the data they index.
	 */
	private ArrayList<AreaInfo> subList = null;
	/**
	 * subId is the tag index of the chosen line or county in subList; objId is the index of the
	 * chosen stop or place inside that entry's list.
	 */
	private int subId, objId;
	/**
	 * Coordinates that backData passes on, set by a station or place button or by the background
	 * geocode in searchPlace.
	 */
	private double mLat, mLng;
	/**
	 * cityStr is the city button's label when a result is chosen, and resultStr is the chosen name
	 * or query; both go out as intent extras.
	 */
	private String cityStr;
	private String resultStr;
	
	private View contentView;
	private PopupWindow m_popupWindow;//下拉列表
	private ListView m_popupList;
	
	/**
	 * Center of the current city. It bounds the name search to 0.5 degrees each way and is reset
	 * whenever openScreenLine or openScreenCounty runs.
	 */
	private double centerLat,centerLng;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_place_layout);
		titleLeftBtn = (Button)findViewById(R.id.left_btn);   
		titleRightBtn = (Button)findViewById(R.id.right_btn);
		titleLeftBtn.setText("返回");
		titleLeftBtn.setOnClickListener(this);
		// INVISIBLE hides the right title button but keeps its space in the title layout.
		titleRightBtn.setVisibility(View.INVISIBLE);
		poiSearchBtn = (Button)findViewById(R.id.poiSearch_btn);
		poiSearchBtn.setOnClickListener(this);
		poiSearchTV = (TextView)findViewById(R.id.poiSearch_textview);
	
		mPlaceTV = (TextView)findViewById(R.id.placeName_textview);
		mCountyTV = (TextView)findViewById(R.id.countyName_textview);
		mLineTV = (TextView)findViewById(R.id.lineName_textview);
		mStationTV = (TextView)findViewById(R.id.stationName_textview);
		
		mPlaceArrow = (ImageView)findViewById(R.id.placeArrow_img);
		mCountyArrow = (ImageView)findViewById(R.id.countyArrow_img);
		mLineArrow = (ImageView)findViewById(R.id.lineArrow_img);
		mStationArrow = (ImageView)findViewById(R.id.stationArrow_img);
		
		mPlaceScroll = (LinearLayout)findViewById(R.id.place_scroll);
		mCountyScroll = (LinearLayout)findViewById(R.id.county_scroll);
		mLineScroll = (LinearLayout)findViewById(R.id.line_scroll);
		mStationScroll = (LinearLayout)findViewById(R.id.station_scroll);
		
		mLineLayout = (LinearLayout)findViewById(R.id.line_layout);
		mStationLayout = (LinearLayout)findViewById(R.id.station_layout);
		mCountyLayout = (LinearLayout)findViewById(R.id.county_layout);
		mPlaceLayout = (LinearLayout)findViewById(R.id.place_layout);
		
		centerButton = (Button)findViewById(R.id.center_btn);
		
		String proStr = "";
		// This local shadows the cityStr field and only holds the geocoded locality for the city
		// match below; the field stays unset until a result is chosen.
		String cityStr = "";
		try {
			Geocoder geocoder = new Geocoder(this, this.getString(R.string.mapabc_key));
			double[] location = AppGlobal.getLocation();
			// Reverse-geocodes the stored location to choose the starting city. If this throws or
			// finds no address, both strings stay empty and the Beijing branch is used.
			List<Address> list = geocoder.getFromLocation(location[0], location[1], 1);
			if (list.size() > 0)
			{
				proStr = list.get(0).getAdminArea();   //省份
				cityStr = list.get(0).getLocality();
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
		
		// Shanghai is matched on the province name, while the other cities are matched on the
		// locality.
		if("上海市".equals(proStr))
		{
			centerButton.setText("上海");
			centerLat = 31.230393;
			centerLng = 121.473704;
		}
		else if("深圳市".equals(cityStr))
		{
			centerButton.setText("深圳");
			centerLat = 22.543099;
			centerLng = 114.057868;
		}
		else if("济南市".equals(cityStr))
		{
			centerButton.setText("济南");
			centerLat = 36.665282;
			centerLng = 116.994917;
		}
		else if("成都市".equals(cityStr))
		{
			centerButton.setText("成都");
			centerLat = 30.658601;
			centerLng = 104.064856;
		}
		else if("武汉市".equals(cityStr))
		{
			centerButton.setText("武汉");
			centerLat = 30.593087;
			centerLng = 114.305357;
		}
		else
		{
			centerButton.setText("北京");
			centerLat = 39.907102;
			centerLng = 116.397399;
		}
		
		// init must run before setListener, because setListener attaches listeners to contentView
		// and m_popupList, which init creates.
		init();
		setListener();
	}
	
	/**
	 * Builds the city popup and the progress dialog shown during name searches. The popup labels
	 * must match the strings compared in openScreenLine and openScreenCounty exactly; a label that
	 * none of their branches matches leaves subList and the center unchanged.
	 */
	private void init()
	{
		 LayoutInflater inflater = getLayoutInflater();
		 contentView = inflater.inflate(R.layout.popupmenu, null, true);
		 m_popupList = (ListView)contentView.findViewById(R.id.listView);
		 m_popupList.setBackgroundResource(R.drawable.search_popup_bg);
		 m_popupList.setPadding(3, 3, 3, 3);
		 m_popupList.setDivider(null);
		 
		 String[] menuItems = {"北京", "上海", "深圳", "济南", "成都", "武汉"};
		 
		 ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.popup_item, menuItems);
		 m_popupList.setAdapter(adapter);

		 // The final true makes the popup focusable, so it takes key and touch focus while it is
		 // shown.
		 m_popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT, true);
		 m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 m_popupWindow.setOutsideTouchable(false);
		 
		 progressDialog = new ProgressDialog(this);   
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
		 progressDialog.setMessage("正在查找请稍后...");
	}
	
	private void setListener() 
	{
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_popupWindow.dismiss();
			}
		});

		// Opening the city popup also clears all four labels and closes every panel. This resets
		// both cascades, so lineClick and countyClick let either one open after the city changes.
		centerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_popupWindow.isShowing()) {
						m_popupWindow.dismiss();
						m_popupList.setVisibility(View.INVISIBLE);
					}
					
					m_popupWindow.showAsDropDown(v);
					m_popupList.setVisibility(View.VISIBLE);
					
					mLineTV.setText("");
					mStationTV.setText("");
					mCountyTV.setText("");
					mPlaceTV.setText("");
					
					closeScreenLine();
					closeScreenStation();
					closeScreenCounty();
					closeScreenPlace();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		m_popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3) {
				
				// The search center moves with the label: openScreenLine sets centerLat and
				// centerLng for the picked city, and its panel is closed again at once.
				centerButton.setText(((TextView)view).getText().toString());
				openScreenLine();
				closeScreenLine();
				m_popupList.setVisibility(View.INVISIBLE);
				m_popupWindow.dismiss();
			}
		});

		// Closes the popup when its list loses focus.
		m_popupList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == m_popupList && !hasFocus) {
					m_popupList.setVisibility(View.INVISIBLE);
					m_popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Back first closes an open city popup and consumes the key; the default handling runs only
	 * when no popup is showing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && m_popupWindow != null	&& m_popupWindow.isShowing()) 
		{
			m_popupWindow.dismiss();
			return true;
		} 
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Loads the subway lines for the city label and adds one button per line. Each button's tag is
	 * the line's index in subList and is read back as subId on click.
	 */
	private void openScreenLine()
	{
		mLineArrow.setImageResource(R.drawable.arrow_down);
		mLineLayout.setVisibility(View.VISIBLE);
		
		// Old buttons are removed first so that reopening does not add a second copy of the list.
		mLineScroll.removeAllViews();

		if (centerButton.getText().toString().trim().equals("北京"))
		{
			subList = readFile(R.raw.subwaybj);
			
			centerLat = 39.904214;
			centerLng = 116.407413;
		}
		else if (centerButton.getText().toString().equals("上海"))// 上海
		{
			subList = readFile(R.raw.subwaysh);
			
			centerLat = 31.230393;
			centerLng = 121.473704;
		} 
		else if (centerButton.getText().toString().equals("深圳"))
		{
			subList = readFile(R.raw.subwaysz);
			centerLat = 22.543099;
			centerLng = 114.057868;
		}
		else if (centerButton.getText().toString().equals("济南"))
		{
			subList = new ArrayList<AreaInfo>();   // 济南 has no subway file, so no lines
			centerLat = 36.665282;
			centerLng = 116.994917;
		}
		else if (centerButton.getText().toString().equals("成都"))
		{
			subList = readFile(R.raw.subwaycd);
			centerLat = 30.658601;
			centerLng = 104.064856;
		}
		else if (centerButton.getText().toString().equals("武汉"))
		{
			subList = readFile(R.raw.subwaywh);
			centerLat = 30.593087;
			centerLng = 114.305357;
		}
		
		for (int i=0; i<subList.size(); i++)
		{
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.search_scroll_button);
			btn.setText(subList.get(i).getAreaName());
			btn.setTag(i);
			addLineButton(btn);
		}
	}
	
	private void closeScreenLine()
	{
		mLineLayout.setVisibility(View.GONE);
		mLineArrow.setImageResource(R.drawable.arrow_right);
	}
	
	/**
	 * Opens the line panel only when the county cascade is untouched, meaning its panel is closed
	 * and its label is empty, because both cascades share subList and subId; otherwise the tap
	 * keeps the line panel closed. An open station panel is closed in every case.
	 */
	public void lineClick(View v)
	{
		if (mLineLayout.getVisibility() == View.GONE)
		{
			if (mCountyLayout.getVisibility() == View.GONE && mCountyTV.getText().toString().equals(""))
			{
				openScreenLine();
			}
			else
			{
				closeScreenLine();
			}
			
		} 
		else
		{
			closeScreenLine();
		}
		
		if (mStationLayout.getVisibility() == View.VISIBLE)
			closeScreenStation();
	}
	
	/**
	 * Lists the stops of the line at subId. stationClick calls it only after a line label is set,
	 * so subId then refers to a line in the current subList.
	 */
	private void openScreenStation()
	{
		mStationArrow.setImageResource(R.drawable.arrow_down);
		mStationLayout.setVisibility(View.VISIBLE);
		
		mStationScroll.removeAllViews();

		for (int i=0; i<subList.get(subId).getList().size(); i++)
		{
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.search_scroll_button);
			btn.setText(subList.get(subId).getList().get(i).getStateName());
			btn.setTag(i);
			addStationButton(btn);
		}
	}
	
	private void closeScreenStation()
	{
		mStationLayout.setVisibility(View.GONE);
		mStationArrow.setImageResource(R.drawable.arrow_right);
	}
	
	/**
	 * Refuses, with a toast, to open the stop panel until a line has been chosen, and closes the
	 * line panel after any tap.
	 */
	public void stationClick(View v)
	{
		if (mStationLayout.getVisibility() == View.GONE)
		{
			if (mLineTV.getText().toString().equals(""))
			{
				closeScreenStation();
				AppUtility.showToast(this, R.drawable.toast_kulian, "请先选择线路");
			} else
				openScreenStation();
		} else 
			closeScreenStation();

		if (mLineLayout.getVisibility() == View.VISIBLE)
			closeScreenLine();
	}
	
	/**
	 * Same flow as openScreenLine, but reads the area file for the city, so subList then holds
	 * counties, each with its list of places.
	 */
	private void openScreenCounty()
	{
		mCountyArrow.setImageResource(R.drawable.arrow_down);
		mCountyLayout.setVisibility(View.VISIBLE);
		
		mCountyScroll.removeAllViews();

		if (centerButton.getText().toString().trim().equals("北京"))
		{
			subList = readTwoFile(R.raw.hotpartbj);
			
			centerLat = 39.904214;
			centerLng = 116.407413;
		}
		else if (centerButton.getText().toString().equals("上海"))// 上海
		{
			subList = readTwoFile(R.raw.hotpartsh);
			
			centerLat = 31.230393;
			centerLng = 121.473704;
		} 
		else if (centerButton.getText().toString().equals("深圳"))
		{
			subList = readTwoFile(R.raw.hotpartsz);
			
			centerLat = 22.543099;
			centerLng = 114.057868;
		}
		else if (centerButton.getText().toString().equals("济南"))
		{
			subList = readTwoFile(R.raw.hotpartjn);
			
			centerLat = 36.665282;
			centerLng = 116.994917;
		}
		else if (centerButton.getText().toString().equals("成都"))
		{
			subList = readTwoFile(R.raw.hotpartcd);
			
			centerLat = 30.658601;
			centerLng = 104.064856;
		}
		else if (centerButton.getText().toString().equals("武汉"))
		{
			subList = readTwoFile(R.raw.hotpartwh);
			
			centerLat = 30.593087;
			centerLng = 114.305357;
		}
		
		for (int i=0; i<subList.size(); i++)
		{
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.search_scroll_button);
			btn.setText(subList.get(i).getAreaName());
			btn.setTag(i);
			addCountyButton(btn);
		}
	}
	
	private void closeScreenCounty()
	{
		mCountyLayout.setVisibility(View.GONE);
		mCountyArrow.setImageResource(R.drawable.arrow_right);
	}
	
	/**
	 * Mirror of lineClick: the county panel opens only while the line cascade is untouched, so the
	 * shared subList still holds counties when a place is picked later.
	 */
	public void countyClick(View v)
	{
		if (mCountyLayout.getVisibility() == View.GONE)
		{
			if (mLineLayout.getVisibility() == View.GONE && mLineTV.getText().toString().equals(""))
			{
				openScreenCounty();
			}
			else
			{
				closeScreenCounty();
			}
		} 
		else
			closeScreenCounty();
		
		if (mPlaceLayout.getVisibility() == View.VISIBLE)
			closeScreenPlace();
	}
	
	/**
	 * Lists the places of the county at subId; placeClick requires a county label first.
	 */
	private void openScreenPlace()
	{
		mPlaceArrow.setImageResource(R.drawable.arrow_down);
		mPlaceLayout.setVisibility(View.VISIBLE);
		
		mPlaceScroll.removeAllViews();

		for (int i=0; i<subList.get(subId).getList().size(); i++)
		{
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.search_scroll_button);
			btn.setText(subList.get(subId).getList().get(i).getStateName());
			btn.setTag(i);
			addPlaceButton(btn);
		}
	}
	
	private void closeScreenPlace()
	{
		mPlaceLayout.setVisibility(View.GONE);
		mPlaceArrow.setImageResource(R.drawable.arrow_right);
	}
	
	public void placeClick(View v)
	{
		if (mPlaceLayout.getVisibility() == View.GONE)
		{
			if (mCountyTV.getText().toString().equals(""))
            { 
				closeScreenPlace();
				AppUtility.showToast(this, R.drawable.toast_kulian, "请先选择区县");
			} 
			else
				openScreenPlace();
		} else 
			closeScreenPlace();

		if (mCountyLayout.getVisibility() == View.VISIBLE)
			closeScreenCounty();
	}
	
	/**
	 * Each button is 37 dip high, converted to pixels and truncated: at density 1.5 that gives
	 * 55.5, cast to 55 pixels. The width of 140 and the left margin of 13 are raw pixels, not dip.
	 */
	private void addLineButton(Button btn) 
	{
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
		btn.setLayoutParams(new LinearLayout.LayoutParams(140, height));
		((LinearLayout.LayoutParams) btn.getLayoutParams()).setMargins(13, 0, 0, 0);
		btn.setBackgroundResource(R.drawable.search_scroll_button);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

             		mLineTV.setText("");
					String str = ((Button) v).getText().toString().trim();

					mLineTV.setText(str);
					closeScreenLine();
					// The tag set in openScreenLine is an Integer, so its string form parses back
					// to the line's index.
					subId = Integer.parseInt(v.getTag().toString());
				
			}
		});
		mLineScroll.addView(btn);
	}
	
	/**
	 * btn is final so the listener can read its text. Choosing a stop ends the cascade and calls
	 * backData with that stop's coordinates.
	 */
	private void addStationButton(final Button btn) 
	{
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
		btn.setLayoutParams(new LinearLayout.LayoutParams(140, height));
		((LinearLayout.LayoutParams) btn.getLayoutParams()).setMargins(13, 0, 0, 0);
		btn.setBackgroundResource(R.drawable.search_scroll_button);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

				mStationTV.setText("");
				String str = ((Button) v).getText().toString().trim();

				mStationTV.setText(str);
				closeScreenStation();
				objId = Integer.parseInt(v.getTag().toString());
				
				// Reads subList as loaded when the line panel was opened: subId from the line
				// button and objId from this tag select the stop.
				mLat = subList.get(subId).getList().get(objId).getLat();
				mLng = subList.get(subId).getList().get(objId).getLng();
				
				cityStr = centerButton.getText().toString();
				resultStr = btn.getText().toString();
				backData();
			}
		});
		mStationScroll.addView(btn);
	}
	
	/**
	 * Choosing a county only records its label and index; openScreenPlace lists its places later.
	 */
	private void addCountyButton(Button btn)
	{
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
		btn.setLayoutParams(new LinearLayout.LayoutParams(140, height));
		((LinearLayout.LayoutParams) btn.getLayoutParams()).setMargins(13, 0, 0, 0);
		btn.setBackgroundResource(R.drawable.search_scroll_button);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

				mCountyTV.setText("");
				String str = ((Button) v).getText().toString().trim();

				mCountyTV.setText(str);
				closeScreenCounty();
				subId = Integer.parseInt(v.getTag().toString());	
			}
		});
		mCountyScroll.addView(btn);
	}
	
	/**
	 * Works like addStationButton, but for the places of the county at subId.
	 */
	private void addPlaceButton(final Button btn)
	{
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
		btn.setLayoutParams(new LinearLayout.LayoutParams(140, height));
		((LinearLayout.LayoutParams) btn.getLayoutParams()).setMargins(13, 0, 0, 0);
		btn.setBackgroundResource(R.drawable.search_scroll_button);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {

				mPlaceTV.setText("");
				String str = ((Button) v).getText().toString().trim();

				mPlaceTV.setText(str);
				closeScreenPlace();
				objId = Integer.parseInt(v.getTag().toString());	
				
				mLat = subList.get(subId).getList().get(objId).getLat();
				mLng = subList.get(subId).getList().get(objId).getLng();
				
				cityStr = centerButton.getText().toString();
				resultStr = btn.getText().toString();
				backData();
			}
		});
		mPlaceScroll.addView(btn);
	}

	/**
	 * Handles the two buttons registered with this listener in onCreate. The search button runs a
	 * name search for the typed text around the current center, and the other one, the title back
	 * button, closes the screen.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.poiSearch_btn)
		{
			String str = poiSearchTV.getText().toString();
			searchPlace(str, centerLat, centerLng);
		} 
		else
		{
			finish();
		}
	}
	
	/**
	 * Reads a subway raw resource as GBK text, joins its lines without separators and parses a
	 * JSON array of lines, each with linename and a stops array of stopname, lat and lng. On a
	 * read or JSON failure the error is printed and the lines completed before it are returned, so
	 * a malformed file yields a short or empty list rather than an exception.
	 */
	private ArrayList<AreaInfo> readFile(int id)
	{
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
	
		String str = "";
		try 
		{
			InputStream inputStream = this.getResources().openRawResource(id);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
			String line;
			while (null != (line = in.readLine()))
				str += line;
			in.close();
			
			JSONArray jsonArray = new JSONArray(str);

			JSONObject jObj;
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				jObj = jsonArray.getJSONObject(i);
				
				AreaInfo mAreaInfo = new AreaInfo();
				mAreaInfo.setAreaName(jObj.getString("linename"));
				
		    	JSONArray Arraytemp = jObj.getJSONArray("stops");
		    	
		    	ArrayList<StateInfo> mList = new ArrayList<StateInfo>();
		    	
		    	for (int j=0; j < Arraytemp.length(); j++) 
                {
		        	jObj = Arraytemp.getJSONObject(j);
		        	
		        	StateInfo mStateInfo = new StateInfo();
		        	mStateInfo.setStateName(jObj.getString("stopname"));
		        
		        	mStateInfo.setLat(jObj.getDouble("lat")); 
		        	mStateInfo.setLng(jObj.getDouble("lng")); 
		        	
        			mList.add(mStateInfo);
                }
		    	
		    	mAreaInfo.setList(mList);
		    	
				list.add(mAreaInfo);
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Same reader as readFile, for the area files, whose entries use areaname and a parts array of
	 * partname, lat and lng.
	 */
	private ArrayList<AreaInfo> readTwoFile(int id)
	{
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
	
		String str = "";
		try 
		{
			InputStream inputStream = this.getResources().openRawResource(id);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
			String line;
			while (null != (line = in.readLine()))
				str += line;
			in.close();
			
			JSONArray jsonArray = new JSONArray(str);

			JSONObject jObj;
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				jObj = jsonArray.getJSONObject(i);
				
				AreaInfo mAreaInfo = new AreaInfo();
				mAreaInfo.setAreaName(jObj.getString("areaname"));
				
		    	JSONArray Arraytemp = jObj.getJSONArray("parts");
		    	
		    	ArrayList<StateInfo> mList = new ArrayList<StateInfo>();
		    	
		    	for (int j=0; j < Arraytemp.length(); j++) 
                {
		        	jObj = Arraytemp.getJSONObject(j);
		        	
		        	StateInfo mStateInfo = new StateInfo();
		        	mStateInfo.setStateName(jObj.getString("partname"));
		        
		        	mStateInfo.setLat(jObj.getDouble("lat")); 
		        	mStateInfo.setLng(jObj.getDouble("lng")); 
		        	
        			mList.add(mStateInfo);
                }
		    	
		    	mAreaInfo.setList(mList);
		    	
				list.add(mAreaInfo);
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Collects voice results: each callback appends the text of its first result. onEnd runs
	 * whether or not an error is passed; it strips one trailing 。 and searches whatever text
	 * arrived, if any.
	 */
	RecognizerDialogListener recoListener = new RecognizerDialogListener()
	{
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
		{
			poiString += results.get(0).text;
		}

		public void onEnd(SpeechError error) 
		{
			if (poiString.length() >= 1)
			{
				if (poiString.substring(poiString.length()-1).equals("。"))
				{
					poiString = poiString.substring(0, poiString.length()-1);
				}
				searchPlace(poiString, centerLat, centerLng);
	    	}
			
		}
	};
	
	/**
	 * Records an analytics event, shows the recognizer dialog with its poi engine and clears
	 * poiString, so the text that recoListener builds starts empty for each voice search.
	 */
	public void voiceSearch(View v)
	{
		MobclickAgent.onEvent(this, "chuzuditu4");//友盟统计
		
		RecognizerDialog isrDialog = new RecognizerDialog(this, "appid=YOUR_IFLYTEK_APPID");
	
		isrDialog.setEngine("poi", null, null);
		isrDialog.setListener(recoListener);
		isrDialog.show();
		
		poiString = "";
	}
	
	
	/**
	 * Sets poiString to the word and then screens it: an empty word shows a toast and returns, a
	 * one-character word returns without a message, and longer words are geocoded. Example: "a"
	 * has length 1, so it passes the empty check without a toast and stops at the length check.
	 */
	private void searchPlace(String word, final double lat, final double lng)
	{
		poiString = word;		
		if (poiString.length() < 1)
		{
			Toast.makeText(this, "关键词不能为空", Toast.LENGTH_SHORT).show();
		}
		
		if (poiString.equals("") || poiString.length() <= 1)
		{
			return;
		}
		else if (poiString.length() > 1)
		{
		    Toast.makeText(this, poiString, Toast.LENGTH_SHORT).show();
			
			new Thread(new Runnable()
			{
				public void run()
				{
					Geocoder mGeocoder = new Geocoder(SearchPlaceActivity.this);
					try 
					{
						// Searches within 0.5 degrees of the center. For the Shanghai center
						// 31.230393, 121.473704 the box runs from 30.730393, 120.973704 to
						// 31.730393, 121.973704, and only the first match is used.
						List<Address> addressList = mGeocoder.getFromLocationName(poiString, 1, lat-0.5, lng-0.5, lat+0.5, lng+0.5);
						
						if (addressList.size() > 0) 
						{
							// mLat and mLng are written on this worker thread and read by handler
							// on the main thread after the message is sent.
							mLat = addressList.get(0).getLatitude();
							mLng = addressList.get(0).getLongitude();
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						} 
						else 
						{
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						
					} 
					catch (AMapException e)
					{
						e.printStackTrace();
						// A geocoder failure is reported the same way as an empty result, as
						// message 1.
						handler.sendEmptyMessage(1);
					}					
				}
			}).start();
			
			// Shown after the thread starts. handler runs on the main thread, which is still
			// inside this call, so the dismiss in handleMessage always comes after this show.
			progressDialog.show();
		}
	}
	
	/**
	 * Receives the background search result on the main thread. Message 0 sends the query and the
	 * found coordinates to the map screen, and message 1 shows a not-found toast; both first close
	 * the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (msg.what == 0) 
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				cityStr = centerButton.getText().toString();
				resultStr = poiString;
				backData();
			} 
			else if (msg.what == 1)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				
				Toast.makeText(SearchPlaceActivity.this, "没有搜索到地点", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Starts the map search screen that matches the global map mode, passing lat, lng, city and
	 * result as extras. This screen is not finished, so it stays on the back stack.
	 */
	private void backData()
	{
		Intent intent = new Intent();
		if (AppGlobal.getMap_Mode() == AppGlobal.GOOGLE_MAPS) 
			intent.setClass(this, SearchGmapActivity.class);
		else 
			intent.setClass(this, SearchAbcmapActivity.class);
		
		intent.putExtra("lat", mLat);
		intent.putExtra("lng", mLng);
		intent.putExtra("city", cityStr);
		intent.putExtra("result", resultStr);
		startActivity(intent);
	}
	
	/**
	 * Pairs with onResume so the analytics agent sees each pause and resume of this screen.
	 */
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}
	
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}
}
