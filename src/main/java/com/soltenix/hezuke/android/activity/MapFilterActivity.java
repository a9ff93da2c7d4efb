/*
 * Lets the user pick one room type, one publisher and one price range by tapping text views, and
 * returns those picks to the caller. Each group highlights its current pick. onCreate selects
 * either the default views or the views saved in the static fields by an earlier instance. Each
 * select method clears the old highlight, marks the new view, reads its tag and records the view
 * in the static cache. The confirm button and the Back key both call backData, which sets the
 * result and finishes.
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

public class MapFilterActivity extends Activity implements View.OnClickListener {
	
	private String roomType = null;
	private String publisher = null;
	private String priceStr = null;
	private String priceLStr = null;
	private String priceHStr = null;
	private String priceText = null;
	
	/**
	 * These hold the view id of the current pick in each group, not a value. 0 means nothing is
	 * picked yet, so the first select call in a group skips clearing an old highlight.
	 */
	private int roomId = 0;
	private int publisherId = 0;
	private int rentalObjects = 0;
	private int price = 0;
	
	private Button m_reset;
	private Button m_confirm;
	private TextView m_strTitle;
	
	/**
	 * Read from the "isFirst" extra. When true, the defaults are picked even if earlier choices
	 * are cached.
	 */
	private boolean isFirst;
	/**
	 * Static so the last choices outlive this activity. A later entry without isFirst reselects
	 * them instead of the defaults; in a new process there are none, and the defaults are used.
	 */
	private static TextView tempTV1;
	private static TextView tempTV2;
	private static TextView tempTV3;
	
	private TextView m_roomType;
	private TextView m_publisher;
	private TextView m_price;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.filter_layout);
            
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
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
    		
    		
    		// The cached views belong to an earlier layout. The select methods read only their id,
    		// tag and text, and highlight the view with the same id in this layout.
    		if(isFirst || tempTV1 == null) {
                // 第一次进入,找到默认值
    			m_roomType = (TextView) findViewById(R.id.textView1);
    	    	m_publisher = (TextView) findViewById(R.id.textView8);
    	    	m_price = (TextView) findViewById(R.id.textView17);
    	    	
    	    	// These default views are textView1, textView8 and textView17; the reset button
    	    	// picks the same three.
    	    	selectRoomTypeClick(m_roomType);
    	    	selectPublisherIdClick(m_publisher);
    	    	selectPriceClick(m_price);
    		} else {
    			// 用户选择缓存
    			selectRoomTypeClick(tempTV1);
    	    	selectPublisherIdClick(tempTV2);
    	    	selectPriceClick(tempTV3);
    		}
    		
    }

	/**
	 * Greys the previously picked view (no background, text 0xff999999), then gives the new one
	 * the selected background and white text. The tag of the passed view must be a String; it
	 * becomes the value sent back.
	 */
	public void selectRoomTypeClick(View v){
    	if(roomId != 0){
			TextView lastView = (TextView)findViewById(roomId);
			lastView.setBackgroundResource(0);
			lastView.setTextColor(0xff999999);
		}
		
		roomId = v.getId();
		TextView textView = (TextView)findViewById(roomId);
		textView.setBackgroundResource(R.drawable.filter_select_textview_bg);
		textView.setTextColor(0xffffffff);
		// Example: a tag of "whole" makes roomType "whole".
		roomType = (String)v.getTag();
		
		tempTV1 = textView;
    }
    
    public void selectPublisherIdClick(View v){
    	if(publisherId != 0){
			TextView lastView = (TextView)findViewById(publisherId);
			lastView.setBackgroundResource(0);
			lastView.setTextColor(0xff999999);
		}
		
		publisherId = v.getId();
		TextView textView = (TextView)findViewById(publisherId);
		textView.setBackgroundResource(R.drawable.filter_select_textview_bg);
		textView.setTextColor(0xffffffff);
		publisher = (String)v.getTag();
		
		tempTV2 = textView;
    }
    
    public void selectPriceClick(View v){
    	if(price != 0){
			TextView lastView = (TextView)findViewById(price);
			lastView.setBackgroundResource(0);
			lastView.setTextColor(0xff999999);
		}
		
		price = v.getId();
		TextView textView = (TextView)findViewById(price);
		textView.setBackgroundResource(R.drawable.filter_select_textview_bg);
		textView.setTextColor(0xffffffff);
		priceStr = (String)v.getTag();
		priceText = (String)((TextView)v).getText();
		
		// The tag must look like "low-high". For example, "1000-2000" gives priceLStr "1000" and
		// priceHStr "2000". Pattern.split drops trailing empty parts, so a tag with no "-", or
		// ending in "-", leaves one element and str[1] throws.
		String regEx="-";
		Pattern p = Pattern.compile(regEx);
		String[] str = p.split(priceStr);
		for(int i=0; i<str.length; i++){
			if(!str[i].trim().equals("")){
				str[i].trim();
			}
		}
		priceLStr = str[0].trim();
		priceHStr = str[1].trim();
		
		tempTV3 = textView;
    }
    
    /**
     * These expose the last picks to other classes. They are null until a filter screen has been
     * shown in this process.
     */
    public static TextView getTV1() {
    	return tempTV1;
    }
    
    public static TextView getTV2() {
    	return tempTV2;
    }
    
    public static TextView getTV3() {
    	return tempTV3;
    }
    
    @Override
    protected void onPause() {
            super.onPause();
            // This pairs with the call in onResume so the analytics SDK records time spent on this
            // page.
            MobclickAgent.onPause(MapFilterActivity.this);
    }


    @Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(MapFilterActivity.this);
    }

	public void onClick(View v) {
		if(v == m_confirm) {
			backData();
		} else if(v == m_reset) {
    		// 重置
			m_roomType = (TextView) findViewById(R.id.textView1);
	    	m_publisher = (TextView) findViewById(R.id.textView8);
	    	m_price = (TextView) findViewById(R.id.textView17);
	    	
	    	selectRoomTypeClick(m_roomType);
	    	selectPublisherIdClick(m_publisher);
	    	selectPriceClick(m_price);
		}
	}
	
	
	/**
	 * priceL and priceH carry the parsed bounds, and price carries the shown label of the chosen
	 * range.
	 */
	private void backData() {
		Intent intent = new Intent();
		intent.putExtra("roomType", roomType);
		intent.putExtra("publisher", publisher);
		intent.putExtra("priceL", priceLStr);
		intent.putExtra("priceH", priceHStr);
		intent.putExtra("price", priceText);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back sends the current picks with RESULT_OK rather than cancelling. Returning true
    	// consumes the key, so the default Back handling does not run as well.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		backData();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
	}
	 
}
