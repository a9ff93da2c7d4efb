/*
 * Lists rental records of one kind (collected, contacted or viewed), chosen by the "fromId" extra.
 * onCreate sets up the title bar and attaches a RoomListAdapter built for that kind. Each onResume
 * sets the title and reloads the rows from the matching DAO, so changes made elsewhere show when
 * the user returns.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.adapter.RoomListAdapter;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineListActivity extends Activity {

	/**
	 * These values are sent as fromId by MineHomeActivity and are also given to the adapter.
	 */
	public final static int COLLECT = 1; // 收藏
	public final static int CONTACT = 2; // 联系
	public final static int LOOKED = 3; // 看过

	private int fromId = 0;
	private ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
	private ListView listView = null;
	private TextView titleTextView = null;
	private Button titleLeftBtn = null;
	private Button titleRightBtn = null;
	private RoomListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_list_layout);
		// If the extra is missing, the screen shows collected records.
		fromId = getIntent().getIntExtra("fromId", COLLECT);

		listView = (ListView) findViewById(R.id.listView);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleRightBtn.setVisibility(View.INVISIBLE);
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setText("返回");
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mAdapter= new RoomListAdapter(this, fromId);
		listView.setAdapter(mAdapter);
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
		initData();
	}

	private void initData() {
		AppDb appDb = new AppDb(this);
		SQLiteDatabase db = appDb.openReadDb();
		// For any other fromId the title is not set and the list keeps its earlier contents, which
		// start out empty.
		if (fromId == COLLECT) {
			titleTextView.setText("我收藏的");
			list = CollectDao.getList(db);
		} else if (fromId == CONTACT) {
			titleTextView.setText("我联系的");
			list = ContactDao.getList(db);
		} else if (fromId == LOOKED) {
			titleTextView.setText("我看过的");
			list = LookedDao.getList(db);
		}
		appDb.closeDb(db);

		// The adapter gets the new list, and notifyDataSetChanged makes the ListView redraw its
		// rows.
		mAdapter.upData(list);
		mAdapter.notifyDataSetChanged();
	}
}
