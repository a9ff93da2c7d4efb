/*
 * Shows a fixed "about us" page: the shared title bar gets its text, its right button is hidden,
 * and its left button becomes a back button that finishes the activity. onPause and onResume
 * report the page session to the analytics SDK.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;
import com.umeng.analytics.MobclickAgent;

public class MineAboutActivity extends Activity {

	private TextView titleTextView = null;
	private Button titleLeftBtn = null;
	private Button titleRightBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_aboutus_layout);

		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		
		titleTextView.setText("关于我们");
		// INVISIBLE keeps the button's space in the layout, so the title stays in the same place
		// as on screens that show both buttons.
		titleRightBtn.setVisibility(View.INVISIBLE);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setText("返回");

		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MineAboutActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MineAboutActivity.this);
	}
}
