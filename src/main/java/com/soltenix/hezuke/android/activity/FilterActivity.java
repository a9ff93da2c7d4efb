/*
 * Shows a filter screen where the user picks one option in each of three groups: room type,
 * publisher and price. Each pick highlights the chosen view, resets the previously chosen one, and
 * keeps that option's tag as the value to send back. The views last picked are kept in static
 * fields so that other code can read them through the static getters, and a later opening can
 * restore them through MainActivity's getters. Confirm or the back key returns the picks as extras
 * with RESULT_OK, and the price tag is split into low and high bounds.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class FilterActivity extends Activity implements View.OnClickListener{

	/**
	 * The id of the currently highlighted view in this group; 0 means nothing is highlighted yet,
	 * so the select method has no old view to reset. The same holds for publisherId, rentalObjects
	 * and price.
	 */
	private int roomId = 0;//合租的控件id
	
	private int publisherId = 0;//租客的控件id
	
	private int rentalObjects = 0;//招租的控件id
	
	private int price = 0;//价格的控件id

	/**
	 * Static, so these outlive the activity; onCreate uses tempTV1 == null to tell that no pick
	 * has been made in this process.
	 */
	private static TextView tempTV1;
	private static TextView tempTV2;
	private static TextView tempTV3;
	
	private String roomType;
	private String publisher;
	private String priceStr;
	private String priceLStr;
	private String priceHStr;
	private String priceText;
	private TextView m_strTitle;
	private Button m_reset;
	private Button m_confirm;
	
	private boolean isFirst;
	
	private TextView m_roomType;
	
	private TextView m_publisher;
	
	private TextView m_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_layout);	
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			// Stays false when the intent carries no extras.
			isFirst = bundle.getBoolean("isFirst");
		}
		
		m_strTitle = (TextView) findViewById(R.id.title_textview);
		m_strTitle.setText("筛选");
		
		m_reset = (Button) findViewById(R.id.title_left_btn);
		m_confirm = (Button) findViewById(R.id.title_right_btn);
		
		m_reset.setText("重置");
		m_reset.setOnClickListener(this);
		m_confirm.setText("确定");
		m_confirm.setOnClickListener(this);
		
		m_reset.setOnClickListener(this);
		
		// On first open, or in a new process with no picks held yet, the defaults textView1,
		// textView8 and textView17 are picked; later opens restore the picks that MainActivity holds.
		if (isFirst || tempTV1 == null) {
			m_roomType = (TextView) findViewById(R.id.textView1);
			m_publisher = (TextView) findViewById(R.id.textView8);
			m_price = (TextView) findViewById(R.id.textView17);
			
			selectRoomTypeClick(m_roomType);
			selectPublisherIdClick(m_publisher);
			selectPriceClick(m_price);
			
		} else {
			// The views returned here must have ids present in this layout, because each select
			// method looks its view up again by id and styles it.
			selectRoomTypeClick(MainActivity.getTextView1());
			selectPublisherIdClick(MainActivity.getTextView2());
			selectPriceClick(MainActivity.getTextView3());
		}		
	}
	
	/**
	 * 合租选择事件
	 * @param v
	 */
    public void selectRoomTypeClick(View v){
    	TextView temp;
    	if( roomId != 0 ){
    		temp = (TextView) findViewById(roomId);
    		temp.setBackgroundResource(0);
    		temp.setTextColor(-6710887);
    	}
		roomId = v.getId();
   	 	temp = (TextView) findViewById(roomId);
		temp.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp.setTextColor(-1);
		// The view's tag, not its text, is the value returned as roomType, so every option view
		// needs a String tag.
		roomType = (String) v.getTag();
		tempTV1 = temp;
		
		
    }
    
    /**
     * 租客类型选择事件
     * @param v
     */
    public void selectPublisherIdClick(View v){
    	TextView temp;
    	if( publisherId != 0 ){
    		temp = (TextView) findViewById(publisherId);
    		temp.setBackgroundResource(0);
    		temp.setTextColor(-6710887);
    	}
    	publisherId = v.getId();
   	 	temp = (TextView) findViewById(publisherId);
		temp.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp.setTextColor(-1);
		publisher = (String) v.getTag();
		tempTV2 = temp;
    }
    
    /**
     * 价格选择事件
     * @param v
     */
    public void selectPriceClick(View v){
    	TextView temp;
    	if( price != 0 ){
    		temp = (TextView) findViewById(price);
    		temp.setBackgroundResource(0);
    		temp.setTextColor(-6710887);
    	}
    	price = v.getId();
   	 	temp = (TextView) findViewById(price);
		temp.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp.setTextColor(-1);
		// A price tag has the form "low-high"; for example "1000-2000" splits into priceLStr
		// "1000" and priceHStr "2000".
		priceStr = (String) v.getTag();
		priceText = (String)((TextView)v).getText();
		//price类型   升序价格-降序价格
		
		String regex = "-";
		Pattern p = Pattern.compile(regex);
		String[] str = p.split(priceStr);
		for (int i = 0; i < str.length;i++){
			if(!str[i].trim().equals("")){
				str[i].trim();
			}
		}
		priceLStr = str[0].trim();
		// A tag with nothing after the dash, such as "1000-", splits into a single element, so
		// reading str[1] throws.
		priceHStr = str[1].trim();
		tempTV3 = temp;
    }

    /**
     * 筛选实时更新变化选择效果
     */
    public static TextView getTV1(){
    	return tempTV1;
    }
    
    public static TextView getTV2(){
    	return tempTV2;
    }
    
    public static TextView getTV3(){
    	return tempTV3;
    }
    
	@Override
	public void onClick(View v) {
		if (v == m_confirm) {
			backData();
		} else if (v == m_reset) {
			// Reset applies the same defaults that a first opening uses.
			m_roomType = (TextView) findViewById(R.id.textView1);
			m_publisher = (TextView) findViewById(R.id.textView8);
			m_price = (TextView) findViewById(R.id.textView17);
			
			selectRoomTypeClick(m_roomType);
			selectPublisherIdClick(m_publisher);
			selectPriceClick(m_price);
		} 
	}

	/**
	 * Price is sent three ways: the low and high bounds as strings and the chosen option's display
	 * text.
	 */
	private void backData() {
		Intent intent = new Intent();
		intent.putExtra("roomType", roomType);
		intent.putExtra("publisher", publisher);
		intent.putExtra("priceL", priceLStr);
		intent.putExtra("priceH",priceHStr);
		intent.putExtra("price", priceText);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back acts like confirm: it returns the current picks with RESULT_OK and does not cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			backData();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking relies on onPause and onResume being called as a pair.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
