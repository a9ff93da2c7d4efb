/*
 * Runs the personal center screen. Each onResume counts saved, contacted and viewed records in the
 * local database and shows each count as a badge, hiding a badge when its count is zero. Tapping
 * an entry opens MineListActivity for that record type, but only if the count from the last
 * refresh is positive; otherwise a toast is shown. clearClick deletes viewed and contacted records
 * and the image cache, then refreshes the counts. Because the counts load in onResume, coming back
 * from the list screen shows current numbers.
 */
package com.soltenix.hezuke.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;

public class MineHomeActivity extends Activity {

	private TextView titleTextView = null;
	private Button titleLeftBtn = null;
	private Button titleRightBtn = null;
	private TextView colTextView = null;
	private TextView conTextView = null;
	private TextView lookTextView = null;
	private AppGlobal appGlobal = null;

	/**
	 * These are cached from the last onResume. The click handlers check them instead of querying
	 * the database again.
	 */
	private int colCount = 0;
	private int conCount = 0;
	private int lookCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_home_layout);

		appGlobal = (AppGlobal) getApplication();

		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);

		colTextView = (TextView) findViewById(R.id.colcount_textview);
		conTextView = (TextView) findViewById(R.id.concount_textview);
		lookTextView = (TextView) findViewById(R.id.lookcount_textview);

		titleTextView.setText("个人中心");
		titleRightBtn.setVisibility(View.INVISIBLE);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setTag("返回");

		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MineHomeActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MineHomeActivity.this);

		// A new helper opens the database for each refresh and closes it once the three counts are
		// read.
		AppDb appDb = new AppDb(this);
		SQLiteDatabase db = appDb.openWriteDb();
		colCount = CollectDao.getCount(db);
		conCount = ContactDao.getCount(db);
		lookCount = LookedDao.getCount(db);
		appDb.closeDb(db);

		if (colCount > 0) {
			colTextView.setVisibility(View.VISIBLE);
			// The number is turned into a String first, because setText(int) would treat it as a
			// string resource id.
			colTextView.setText("" + colCount);
		} else {
			colTextView.setVisibility(View.GONE);
		}

		if (conCount > 0) {
			conTextView.setVisibility(View.VISIBLE);
			conTextView.setText("" + conCount);
		} else {
			conTextView.setVisibility(View.GONE);
		}

		if (lookCount > 0) {
			lookTextView.setVisibility(View.VISIBLE);
			lookTextView.setText("" + lookCount);
		} else {
			lookTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The fromId extra tells MineListActivity which table to list; the same pattern is used for
	 * contacted and viewed.
	 */
	public void myColClick(View v) {
		if (colCount > 0) {
			Intent intent = new Intent(this, MineListActivity.class);
			intent.putExtra("fromId", MineListActivity.COLLECT);
			startActivity(intent);
		} else {
			AppUtility.showToast(this, R.drawable.toast_kulian, "没有记录");
		}
	}

	public void myConClick(View v) {
		if (conCount > 0) {
			Intent intent = new Intent(this, MineListActivity.class);
			intent.putExtra("fromId", MineListActivity.CONTACT);
			startActivity(intent);
		} else {
			AppUtility.showToast(this, R.drawable.toast_kulian, "没有记录");
		}
	}

	public void myLookClick(View v) {
		if (lookCount > 0) {
			Intent intent = new Intent(this, MineListActivity.class);
			intent.putExtra("fromId", MineListActivity.LOOKED);
			startActivity(intent);
		} else {
			AppUtility.showToast(this, R.drawable.toast_kulian, "没有记录");
		}
	}

	public void clearClick(View v) {
		AppDb appDb = new AppDb(this);
		SQLiteDatabase db = appDb.openWriteDb();
		// Saved (collected) records are left in place, so their count survives a clear.
		LookedDao.clearAll(db);
		ContactDao.clearAll(db);
		appDb.closeDb(db);
		
		// 清除图片缓存
		deletePic();
		
		// Calling onResume directly reruns the recount, so the cleared badges disappear at once.
		onResume();
	}

	public void feedbackClick(View v) {
		UMFeedbackService.openUmengFeedbackSDK(this);
	}

	public void aboutClick(View v) {
		Intent intent = new Intent(this, MineAboutActivity.class);
		startActivity(intent);
	}
	
	// 删除图片缓存
	public void deletePic() {
		// The in-memory head-image table is emptied first, and then the image folder on external
		// storage.
		appGlobal.getHeadImgHashtable().clear();
		
		String imgFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + AppGlobal.IMAGE_PATH;
		File file = new File(imgFilename);
		if(file.exists()) {		// 存在SD卡，先删除其中的图片再删除目录
			// Each file is deleted before the folder, because File.delete removes a directory only
			// when it is empty.
			for(File image : file.listFiles()) {
				image.delete();
			}
			file.delete();
		}
	}
}
