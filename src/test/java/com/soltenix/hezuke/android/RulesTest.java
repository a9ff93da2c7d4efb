/*
 * Robolectric tests for the rules behind the screens rather than their flows: the two sort orders
 * and their tie-breaks, distance and age texts, request signing, the result each filter screen
 * returns and the order in which the search panels open. Small RentalInfo objects built by rental
 * and list are fed straight to AppUtility and RoomListAdapter. Signing is checked against
 * AppGlobal.SERVER_URL, both through ServerAsyncTask and by a hand-built post. Some checks rely on
 * static state, MainActivity.lat1/lng1 and the filter screens' tempTV fields, which the test sets
 * or clears first.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.hezuke.android.activity.FilterActivity;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.MapFilterActivity;
import com.soltenix.hezuke.android.activity.SearchFilterActivity;
import com.soltenix.hezuke.android.activity.SearchPlaceActivity;
import com.soltenix.hezuke.android.activity.adapter.RoomListAdapter;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.net.ServerAsyncTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RulesTest extends AppTestBase
{
	/**
	 * The reference point for the distance and sort checks.
	 */
	private static final double LAT = 39.976, LNG = 116.318;

	@Test
	public void sortsBreakTiesByTheOtherKey()
	{
		// Points 0.01 degrees east are 0.85 km away, 0.009 north 1.00 km: swapping lat and lng would reverse that.
		RentalInfo farOld = rental(1, 100, LAT + 0.009, LNG), nearOld = rental(2, 100, LAT, LNG + 0.01), newer = rental(3, 200, LAT + 0.05, LNG);
		// Time order puts the newest (ts 200) first; 1 and 2 tie at ts 100, and the nearer one, 2,
		// comes first.
		assertEquals("[3, 2, 1]", ids(AppUtility.orderByTime(list(farOld, nearOld, newer), LAT, LNG)));

		RentalInfo westNew = rental(4, 300, LAT, LNG - 0.01), closest = rental(5, 1, LAT + 0.001, LNG);
		// Distance order: 5 is 0.111 km away; 4 and 2 tie at 0.85 km, and the newer 4 (ts 300)
		// goes first; 1 is last at 1.00 km.
		assertEquals("[5, 4, 2, 1]", ids(AppUtility.orderByDistance(list(farOld, nearOld, westNew, closest), LAT, LNG)));
	}

	@Test
	public void distanceAndAgeTexts() throws Exception
	{
		// One degree of latitude is 111.3195 km and one of longitude here is 85.3052 km; the
		// arguments go lng, lat, lng, lat.
		assertEquals(111.3195, AppUtility.distanceByLngLat(LNG, LAT, LNG, LAT + 1), 1e-4);
		assertEquals(85.3052, AppUtility.distanceByLngLat(LNG, LAT, LNG + 1, LAT), 1e-4);

		// The asserted distances are measured from this point, so it is set before the adapter
		// draws.
		MainActivity.lat1 = LAT;
		MainActivity.lng1 = LNG;
		Activity host = start(Activity.class, null);
		RoomListAdapter adapter = new RoomListAdapter(host, 0);
		ArrayList<RentalInfo> rows = list(rental(1, 0, LAT + 0.0041, LNG), rental(2, 0, LAT + 0.00898, LNG),
				rental(3, 0, LAT + 0.0089833, LNG), rental(4, 0, LAT + 0.1109, LNG));
		// Each row's cover is placed in the memory cache under its MD5 beforehand.
		for (RentalInfo info : rows)
			app().putBitmp(AppUtility.getImageMD5(info.getImgStr()), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		adapter.upData(rows);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++)
			texts.add(text(adapter.getView(i, null, null), R.id.distance_textview));
		// Below 1 km, metres are cut, not rounded: 0.00898 degrees is 999.65 m and shows 999m.
		// From 1 km up the text is km with two decimals: 0.1109 degrees is 12.345 km and shows
		// 12.35km.
		assertEquals(Arrays.asList("456m", "999m", "1.00km", "12.35km"), texts);

		// A future time reads 刚刚. Under an hour the text is whole minutes, under a day whole
		// hours, then whole days, each cut down: 3599 s gives 59 minutes and 86399 s gives 23
		// hours.
		assertEquals(Arrays.asList("刚刚", "0分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "2天前"),
				Arrays.asList(age(-100), age(59), age(3599), age(3600), age(86399), age(86400), age(2 * 86400 + 5)));
	}

	@Test
	public void requestsAreSignedWithTheSalt() throws Exception
	{
		// getMD5 keeps the first 10 hex digits of the digest that getImageMD5 returns in full.
		assertEquals("0cc175b9c0", AppUtility.getMD5("a"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtility.getImageMD5("a"));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getRental");
		params.put("id", "1");
		ServerAsyncTask task = new ServerAsyncTask();
		task.setTask(start(Activity.class, null), params);
		// A reply with r equal to 1 means the app's own signed request was accepted; get waits at
		// most 10 s.
		assertEquals("1", new JSONObject(task.execute().get(10, TimeUnit.SECONDS)).getString("r"));

		double[] loc = AppGlobal.getLocation();
		// ts is in Unix seconds.
		String ts = System.currentTimeMillis() / 1000 + "";
		// The signed string is device, lat, lng, version 3.0 and ts joined with no separator; k is
		// getMD5 of that string plus the salt.
		String signed = app().getDevice() + loc[0] + loc[1] + "3.0" + ts;
		assertEquals("1", new JSONObject(post(loc, ts, AppUtility.getMD5(signed + "YOUR_API_SALT"))).getString("r"));
		// Without the salt, the server answers r 0.
		assertEquals("{\"r\":\"0\"}", post(loc, ts, AppUtility.getMD5(signed)));
	}

	@Test
	public void filterScreensReturnTheChoice() throws Exception
	{
		// Brought back by the system in a new process, a screen has no earlier choice: it starts from the defaults.
		for (Class<? extends Activity> type : Arrays.asList(FilterActivity.class, MapFilterActivity.class, SearchFilterActivity.class))
		{
			for (String name : new String[] { "tempTV1", "tempTV2", "tempTV3" })
			{
				// Reflection sets the three static fields of each screen type to null.
				Field cached = type.getDeclaredField(name);
				cached.setAccessible(true);
				cached.set(null, null);
			}
			// isFirst false asks the screen to show the earlier choice; here there is none.
			Activity restored = start(type, new Intent().putExtra("isFirst", false));
			restored.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The defaults are roomType 0, publisher 0, priceL 0, priceH 100000 and price text 不限.
			assertChoice(restored, "0", "0", "0", "100000", "不限");
		}

		for (Class<? extends Activity> type : Arrays.asList(FilterActivity.class, MapFilterActivity.class))
		{
			Activity first = start(type, new Intent().putExtra("isFirst", true));
			first.findViewById(R.id.textView3).performClick();
			first.findViewById(R.id.textView10).performClick();
			first.findViewById(R.id.textView24).performClick();
			first.findViewById(R.id.title_right_btn).performClick();
			// textView3 gives roomType 2, textView10 gives publisher 2, and textView24 is the top
			// price band, 5000 to 100000.
			assertChoice(first, "2", "2", "5000", "100000", "5000以上");

			Activity again = start(type, new Intent().putExtra("isFirst", false));
			// Restored, the earlier pick is drawn white, and Back returns it unchanged.
			assertEquals(0xffffffff, ((TextView) again.findViewById(R.id.textView24)).getCurrentTextColor());
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertChoice(again, "2", "2", "5000", "100000", "5000以上");

			Activity reset = start(type, new Intent().putExtra("isFirst", false));
			// title_left_btn resets to the defaults, which Back then returns.
			reset.findViewById(R.id.title_left_btn).performClick();
			reset.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertChoice(reset, "0", "0", "0", "100000", "不限");
		}
	}

	@Test
	public void searchPanelsKeepTheirOrder()
	{
		SearchPlaceActivity search = start(SearchPlaceActivity.class, null);
		// Each second panel (station, place) refuses to open until its first (line, county) has a
		// choice.
		row(search, R.id.stationName_textview).performClick();
		assertTrue(ShadowToast.showedCustomToast("请先选择线路", R.id.toast_text));
		assertEquals(View.GONE, search.findViewById(R.id.station_layout).getVisibility());
		row(search, R.id.placeName_textview).performClick();
		assertTrue(ShadowToast.showedCustomToast("请先选择区县", R.id.toast_text));
		assertEquals(View.GONE, search.findViewById(R.id.place_layout).getVisibility());

		row(search, R.id.countyName_textview).performClick();
		((ViewGroup) search.findViewById(R.id.county_scroll)).getChildAt(0).performClick();
		assertEquals("海淀区", text(search, R.id.countyName_textview));
		// Once a county is chosen, the line panel stays closed while the place panel opens.
		row(search, R.id.lineName_textview).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.line_layout).getVisibility());
		row(search, R.id.placeName_textview).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.place_layout).getVisibility());

		// Changing the city clears the county and hides its place panel; item 1 of the city popup
		// is 上海.
		search.findViewById(R.id.center_btn).performClick();
		assertEquals("", text(search, R.id.countyName_textview));
		assertEquals(View.GONE, search.findViewById(R.id.place_layout).getVisibility());
		ListView cities = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertEquals("上海", text(search, R.id.center_btn));

		row(search, R.id.lineName_textview).performClick();
		((ViewGroup) search.findViewById(R.id.line_scroll)).getChildAt(0).performClick();
		assertEquals("1号线", text(search, R.id.lineName_textview));
		// The reverse also holds: with a line chosen, the county panel stays closed and the
		// station panel opens.
		row(search, R.id.countyName_textview).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.county_layout).getVisibility());
		row(search, R.id.stationName_textview).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.station_layout).getVisibility());
	}

	/**
	 * Sets only the id, time, position and an image string cover<id>, which is enough for sorting
	 * and drawing a row.
	 */
	private static RentalInfo rental(int id, int ts, double lat, double lng)
	{
		RentalInfo info = new RentalInfo();
		info.setId(id);
		info.setTs(ts);
		info.setLat(lat);
		info.setLng(lng);
		info.setImgStr("cover" + id);
		return info;
	}

	private static ArrayList<RentalInfo> list(RentalInfo... infos)
	{
		return new ArrayList<RentalInfo>(Arrays.asList(infos));
	}

	private static String ids(List<RentalInfo> infos)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (RentalInfo info : infos)
			ids.add(info.getId());
		return ids.toString();
	}

	/** getTime for a time this many seconds ago, taken again if the clock's second changed meanwhile. */
	private static String age(int seconds)
	{
		while (true)
		{
			// If the second ticked between the two reads, 59 s could become 60 s and change the
			// text, so the loop takes it again.
			int now = (int) (System.currentTimeMillis() / 1000);
			String text = AppUtility.getTime(now - seconds);
			if (now == (int) (System.currentTimeMillis() / 1000))
				return text;
		}
	}

	/** Posts the form fields ServerAsyncTask sends, with the given k. */
	private static String post(double[] loc, String ts, String k) throws Exception
	{
		// lat and lng use Java's double-to-string form both here and in the signed string, so the
		// two agree; only the device is URL-encoded.
		String form = "device=" + URLEncoder.encode(app().getDevice(), "UTF-8") + "&lat=" + loc[0] + "&lng=" + loc[1]
				+ "&v=3.0&ts=" + ts + "&k=" + k + "&method=getRental&id=1";
		HttpURLConnection conn = (HttpURLConnection) new URL(AppGlobal.SERVER_URL).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a rejected form would fail the test rather
		// than return a body.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void assertChoice(Activity filter, String... expected)
	{
		assertTrue(filter.isFinishing());
		// The screen must have set RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		Intent data = shadowOf(filter).getResultIntent();
		// The class name labels a failure, since the same checks run on three screens.
		assertEquals(filter.getClass().getSimpleName(), Arrays.asList(expected), Arrays.asList(data.getStringExtra("roomType"),
				data.getStringExtra("publisher"), data.getStringExtra("priceL"), data.getStringExtra("priceH"), data.getStringExtra("price")));
	}

	/** The clickable row holding a search panel's name text. */
	private static View row(Activity activity, int nameId)
	{
		// The name text's parent is the row that takes the click.
		return (View) activity.findViewById(nameId).getParent();
	}
}
