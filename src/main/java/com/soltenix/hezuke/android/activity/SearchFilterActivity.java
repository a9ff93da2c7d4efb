/*
 * Lets the user pick one room type, one publisher type and one price band by tapping text views.
 * Each tap moves the highlight within its group and records that view's tag. The chosen views are
 * kept in static fields, so a later launch without isFirst restores them. Confirm or the back key
 * returns the tags and the price bounds in a RESULT_OK intent, and reset reselects the first view
 * of each group.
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

/**
 * Each int field holds the id of the highlighted view in its group, with 0 meaning none yet, so
 * the first selection has nothing to clear.
 */
public class SearchFilterActivity extends Activity implements  View.OnClickListener {

	/** 规定TextView的id*/
	private int roomId = 0;
	private int publisherId = 0;
	private int rentalObjects = 0;
	private int price = 0;
	
	/** Button*/
	private Button m_reset = null;
	private Button m_confirm = null;
	
	private TextView m_strTitle;
	
	/** 接收房型、发布者、价格等标记信息*/
	private String roomType;
	private String publisher;
	private String priceStr;
	private String priceText;
	private String priceLStr;
	private String priceHStr;
	
	/** Extras数据*/
	private boolean isFirst;
	
	/** TextView*/
	private static TextView tempTV1, tempTV2, tempTV3;
	private TextView m_roomType, m_publisher, m_price;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_layout);
		
		// Without extras isFirst stays false, and the previous selection is restored if there is one.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFirst = extras.getBoolean("isFirst");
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

		// Restoring passes views from an earlier instance; only their id and tag are used, so the
		// view with the same id in this layout gets the highlight.
		if (isFirst || tempTV1 == null) {
			// 获取TextView对象
			m_roomType = (TextView)findViewById(R.id.textView1);
			m_publisher = (TextView)findViewById(R.id.textView8);
			m_price = (TextView)findViewById(R.id.textView17);
			// 筛选条件默认为最顶层选择。
			selectRoomTypeClick(m_roomType);
			selectPublisherIdClick(m_publisher);
			selectPriceClick(m_price);
		}
		else {
			// 筛选条件为上一次筛选条件。
			selectRoomTypeClick(tempTV1);
			selectPublisherIdClick(tempTV2);
			selectPriceClick(tempTV3);
		}
		
	}
	
	/*
	 * 点击不同TextView显示不同效果
	 * 被点击对应设置为高亮状态，对其他TextView设置为非高亮状态
	 */
	public void selectRoomTypeClick(View v) {
		
		TextView temp1;	
		// 防止第一次未选择TextView指向Null的异常
		if (roomId != 0) {
			temp1 = (TextView) findViewById(roomId);
			temp1.setBackgroundResource(0);
			temp1.setTextColor(0xff999999);
		}
		
		// The id is looked up again in this layout rather than using v directly, because v may
		// belong to an earlier instance.
		roomId = v.getId();
		
		temp1 = (TextView) findViewById(roomId);

		temp1.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp1.setTextColor(0xffffffff);

		//获取TextView中的Tag对应的房型。
		roomType = (String)v.getTag();
		// Kept static so the selection outlives this activity and getTV1 can hand it to other
		// classes.
		this.tempTV1 = temp1;
		
	}
	
	// 发布者：个人还是商家
	public void selectPublisherIdClick(View v) {
		
		TextView temp2;
		if (publisherId != 0) {
			temp2 = (TextView) findViewById(publisherId);
			temp2.setBackgroundResource(0);
			temp2.setTextColor(0xff999999);
		}
		
		publisherId = v.getId();
		temp2 = (TextView) findViewById(publisherId);
		
		temp2.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp2.setTextColor(0xffffffff);
		
		//获取TextView中的Tag对应的发布者类型。
		publisher = (String)v.getTag();
		this.tempTV2 = temp2;
		
	}
	
	// 价格
	public void selectPriceClick(View v) {
		
		TextView temp3;
		
		if (price != 0) {
			temp3 = (TextView) findViewById(price);
			temp3.setBackgroundResource(0);
			temp3.setTextColor(0xff999999);
		}
		
		price = v.getId();
		temp3 = (TextView) findViewById(price);
		temp3.setBackgroundResource(R.drawable.filter_select_textview_bg);
		temp3.setTextColor(0xffffffff);
		
		//获取TextView中的Tag对应的价格区间。
		priceStr = (String)v.getTag();
		// The visible label is returned separately as "price", alongside the parsed bounds.
		priceText = (String)((TextView)v).getText();
		
		// 拆分Tag中的字符（例：500-1000）
		String[] args = null;
		String regex = "-";   
		Pattern pat = Pattern.compile(regex);   
		// The tag must hold a value on both sides of '-': "500-1000" gives priceLStr "500" and
		// priceHStr "1000". A tag with no second part leaves args with one element, and reading
		// args[1] then throws.
		args = pat.split(priceStr);
		for (int i = 0; i < args.length; ++i) {
    		if (args[i].trim().equals("")) {  
    		}  
    		else {  
    			args[i].trim();  
    		} 
    	}
		// 设置上下限
		priceLStr = args[0].trim();
		priceHStr = args[1].trim();
		this.tempTV3 = temp3;
		
	}
	
	public static TextView getTV1() {
		return tempTV1;
	}
	
	public static TextView getTV2() {
		return tempTV2;
	}
	
	public static TextView getTV3() {
		return tempTV3;
	}
	
	// 按钮监听事件
	@Override
	public void onClick(View v) {
		
		// Confirm and the back key both end in backData, so either one returns the current
		// selection.
		if (v == m_confirm) {
			backData();
		}
		else if (v == m_reset) {
			m_roomType = (TextView)findViewById(R.id.textView1);
			m_publisher = (TextView)findViewById(R.id.textView8);
			m_price = (TextView)findViewById(R.id.textView17);
			selectRoomTypeClick(m_roomType);
			selectPublisherIdClick(m_publisher);
			selectPriceClick(m_price);
		}
		
	}

	private void backData() {
		Intent intent = new Intent();
		// 返回房型、发布者类型，以及价格上下限。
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
		// Back returns RESULT_OK with the current selection rather than cancelling the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backData();
			return true;
		}else {  
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so that Umeng analytics can track the session.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
