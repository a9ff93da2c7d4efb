/*
 * Robolectric tests that drive the main listing screen through its ListView. Each test starts
 * MainActivity, waits until the adapter holds the expected number of listings, then checks row
 * texts, the sort menu, the filter round trip, the exit dialog or cover caching. rows, row and
 * rowOf read the adapter between its header and footer views, so an index here is a listing index,
 * not an adapter position. The fields main and list are shared by the helpers and must be set by
 * starting the screen before any helper runs.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.hezuke.android.activity.FilterActivity;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MainScreenTest extends AppTestBase
{
	/**
	 * Replaced whenever a test starts or rebuilds the activity; list must then be looked up again
	 * from the new instance.
	 */
	private MainActivity main;
	private ListView list;

	/** The app keeps a location fix for the whole process; later tests start from the default again. */
	@Test
	public void startListsTheListingsNearTheLocationFix() throws Exception
	{
		// The simulated GPS point is where distances are measured from; listing 17 shows 0m below
		// because it lies at this point.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.986785);
		fix.setLongitude(116.352256);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Lets the simulated location settle before the screen is created, so the screen starts
		// with it in place.
		idle(0);
		startMain(20);
		// With a location present the app runs in the MAPABC map mode.
		assertEquals(AppGlobal.MAPABC_MAPS, AppGlobal.getMap_Mode());
		// Looked up by listing id rather than position, because position depends on the current
		// sort order.
		View broker = rowOf(17);
		assertEquals("学院路家园两居 近高校", text(broker, R.id.title_textview));
		assertEquals("学院路家园", text(broker, R.id.districtName_textview));
		assertEquals("2室1厅1卫", text(broker, R.id.roomType_textview));
		assertEquals("0m", text(broker, R.id.distance_textview));
		assertEquals("45分钟前", text(broker, R.id.time_textview));
		assertEquals("4100元", text(broker, R.id.price_textview));
		// personal_img is hidden on a broker's listing (17) and shown on listing 19.
		assertEquals(View.INVISIBLE, broker.findViewById(R.id.personal_img).getVisibility());
		assertEquals(View.VISIBLE, rowOf(19).findViewById(R.id.personal_img).getVisibility());

		// A rotation makes the screen anew, which lists them again; the app goes on.
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The list must be taken from the returned activity, because the old view tree belongs to
		// the earlier instance.
		main = Robolectric.buildActivity(MainActivity.class).setup().configurationChange(turned).get();
		list = (ListView) main.findViewById(R.id.ListView);
		// 20 is the first page size that every test in this class expects.
		waitFor(() -> rows().size() == 20);
	}

	/** No request goes out: the loading dialog is not left up, and the footer stops loading. */
	@Test
	public void withoutNetworkNothingKeepsLoading() throws Exception
	{
		// A null active network means the app sees no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main = start(MainActivity.class, null);
		list = (ListView) main.findViewById(R.id.ListView);
		assertNull(ShadowDialog.getLatestDialog());
		list.findViewById(R.id.listview_footer_content).performClick();
		// The 2100 ms advance matches the wait after a real footer load below, so the hint is
		// checked at the same point.
		idle(2100);
		assertEquals(main.getString(R.string.listview_footer_hint_normal), text(list, R.id.listview_footer_hint_textview));
	}

	/**
	 * A footer load adds 4 rows to the first 20, giving 24; a pull-down refresh replaces them with
	 * the first 20 again.
	 */
	@Test
	public void footerLoadsTheNextPageAndPullDownRefreshes() throws Exception
	{
		startMain(20);
		list.findViewById(R.id.listview_footer_content).performClick();
		// While a load runs, the footer shows the header's loading string.
		assertEquals(main.getString(R.string.listview_header_hint_loading), text(list, R.id.listview_footer_hint_textview));
		idle(2100);
		waitFor(() -> rows().size() == 24);
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 to y=610 in 100-pixel steps, all with one timestamp, pulls the header
		// far enough that releasing it starts a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 110; y <= 610; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
		assertEquals(main.getString(R.string.listview_header_hint_loading), text(list, R.id.listview_header_hint_textview));
		idle(2100);
		waitFor(() -> rows().size() == 20);
		// The last refresh time is shown as two-digit pairs in the form dd-dd dd:dd.
		assertTrue(text(list, R.id.listview_header_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(main.getString(R.string.listview_header_hint_normal), text(list, R.id.listview_header_hint_textview));
		// Both the header and the footer must end in their normal hint, so neither is left stuck
		// loading.
		assertEquals(main.getString(R.string.listview_footer_hint_normal), text(list, R.id.listview_footer_hint_textview));
	}

	@Test
	public void centreButtonSortsByDistanceAndByTime() throws Exception
	{
		startMain(20);
		// Item 1 of the popup is distance order and item 0 is time order, as the button label
		// confirms.
		sortBy(1);
		assertEquals("按距离排序", text(main, R.id.center_btn));
		double last = 0;
		for (int i = 0; i < rows().size(); i++)
		{
			String d = text(row(i), R.id.distance_textview);
			// "1.00km" also ends in m, so km is tested first; metres are turned into km so that
			// 999m (0.999) sorts before 1.00km.
			double km = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) : Double.parseDouble(d.replace("m", "")) / 1000;
			// Non-decreasing: equal distances may sit next to each other.
			assertTrue(d, km >= last);
			last = km;
		}
		sortBy(0);
		assertEquals("按时间排序", text(main, R.id.center_btn));
		// Time order is newest first; equal times are allowed.
		for (int i = 1; i < rows().size(); i++)
			assertTrue(rows().get(i - 1).getTs() >= rows().get(i).getTs());
	}

	@Test
	public void filterReloadsWithTheChoiceAndShowsItAgain() throws Exception
	{
		startMain(20);
		main.findViewById(R.id.right_btn).performClick();
		FilterActivity filter = next(main, FilterActivity.class);
		// By the checks below, these three options pick two rooms, broker listings and a price of
		// 3000-5000.
		filter.findViewById(R.id.textView3).performClick();
		filter.findViewById(R.id.textView10).performClick();
		filter.findViewById(R.id.textView23).performClick();
		filter.findViewById(R.id.title_right_btn).performClick();
		// The filter screen has finished with a result, which is handed to main here.
		returnChoice(filter);
		// Six listings match the choice.
		waitFor(() -> rows().size() == 6);
		for (int i = 0; i < 6; i++)
		{
			View row = row(i);
			int price = Integer.parseInt(text(row, R.id.price_textview).replace("元", ""));
			assertTrue(text(row, R.id.roomType_textview).startsWith("2室") && price >= 3000 && price <= 5000);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.personal_img).getVisibility());
		}
		// The chosen filter is shown in a bar above the list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.filter_linearlayout).getVisibility());
		assertEquals("二居 经纪人 3000-5000", text(main, R.id.TextView1));

		main.findViewById(R.id.right_btn).performClick();
		filter = next(main, FilterActivity.class);
		// When reopened, the screen shows the earlier choice: the picked options are white and the
		// unpicked defaults (textView1, 8, 17) are grey.
		for (int id : new int[] { R.id.textView3, R.id.textView10, R.id.textView23 })
			assertEquals(0xffffffff, ((TextView) filter.findViewById(id)).getCurrentTextColor());
		for (int id : new int[] { R.id.textView1, R.id.textView8, R.id.textView17 })
			assertEquals(0xff999999, ((TextView) filter.findViewById(id)).getCurrentTextColor());
		// textView9 switches the publisher to personal. Leaving by Back still returns the choice,
		// which narrows the list to a single listing.
		filter.findViewById(R.id.textView9).performClick();
		filter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnChoice(filter);
		waitFor(() -> rows().size() == 1);
		assertEquals("房东直租两居 新装修", text(row(0), R.id.title_textview));
		assertEquals("二居 个人 3000-5000", text(main, R.id.TextView1));
	}

	@Test
	public void backAsksAndOkClosesTheApp() throws Exception
	{
		startMain(20);
		// Back on the main screen asks for confirmation instead of finishing at once.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出当前应用", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void coversAreDownloadedOnceAndCachedInMemoryAndOnStorage() throws Exception
	{
		startMain(20);
		// Both the cover's file and its memory entry are keyed by the MD5 of listing 0's image
		// string.
		String md5 = AppUtility.getImageMD5(rows().get(0).getImgStr());
		View row = row(0);
		// Building the row starts the cover load; finishImageLoads waits for it, and afterwards
		// the same view holds the bitmap.
		finishImageLoads();
		// The server's cover is 120 pixels wide.
		assertEquals(120, cover(row).getWidth());
		// sjzf/image under external storage is the disk cache, with one file per cover named by
		// its MD5.
		File file = new File(Environment.getExternalStorageDirectory(), "sjzf/image/" + md5);
		assertTrue(file.length() > 0);
		// A freshly built row gets the very same Bitmap object from the memory cache, not a new
		// decode.
		assertSame(app().getBitmap(md5), cover(row(0)));

		// The memory entry is dropped and the file is overwritten with a 3x3 image, so a width of
		// 3 afterwards proves the next load read the disk copy rather than downloading again.
		app().getHeadImgHashtable().remove(md5);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A new row view makes the adapter load the cover again.
		row = row(0);
		finishImageLoads();
		assertEquals(3, cover(row).getWidth());
		// The copy read from disk is put back into the memory cache.
		assertEquals(3, app().getBitmap(md5).getWidth());
	}

	/**
	 * Starts MainActivity afresh, refreshes both fields and waits until the given number of
	 * listings is shown.
	 */
	private void startMain(int rows) throws Exception
	{
		main = start(MainActivity.class, null);
		list = (ListView) main.findViewById(R.id.ListView);
		waitFor(() -> rows().size() == rows);
	}

	/**
	 * Adapter items between the header and footer views, so index 0 is the first listing whatever
	 * the header count.
	 */
	private List<RentalInfo> rows()
	{
		List<RentalInfo> rows = new ArrayList<RentalInfo>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			rows.add((RentalInfo) list.getAdapter().getItem(i));
		return rows;
	}

	private View row(int index)
	{
		// Passes no convertView, so a new view is built each time; this is how a later call can
		// start a new image load.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private View rowOf(int id)
	{
		// Linear search by listing id; the test fails if no row has that id.
		List<RentalInfo> rows = rows();
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getId() == id)
				return row(i);
		throw new AssertionError("no row for listing " + id);
	}

	private static Bitmap cover(View row)
	{
		// The casts assume the image view holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.room_imageview)).getDrawable()).getBitmap();
	}

	/** Image loads run one after another off the main thread and end on the main looper. */
	private static void finishImageLoads() throws Exception
	{
		// A no-op queued on AsyncTask's serial executor runs only after the tasks queued before
		// it, so the latch reaching zero means their background work is done; idle(0) then runs
		// the results they posted to the main looper.
		CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		waitFor(() -> queued.getCount() == 0);
		idle(0);
	}

	private void sortBy(int position)
	{
		main.findViewById(R.id.center_btn).performClick();
		// The centre button opens a popup whose listView holds the sort options; Robolectric keeps
		// the latest popup window.
		ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// performItemClick needs a view, so one is built from the adapter for that position; the
		// id passed equals the position.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	private void returnChoice(FilterActivity filter)
	{
		// A filter screen must have finished before its result is forwarded.
		assertTrue(filter.isFinishing());
		// Delivers the filter's starting intent, result code and data to main's onActivityResult,
		// as the system would on return.
		shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}
}
