/*
 * Drives the place search and its result screens through Robolectric. Each public test runs its
 * private helper twice, first with the ABCmap screens and then, after googleMaps(), with the Gmap
 * screens. placeSearch picks a city and a line, station, county, place, typed keyword or voice
 * keyword, and checks the intent each pick starts. searchResult pages the list, switches to the
 * map, taps a marker and applies a filter. noNetwork cuts the network and checks that the list's
 * pull hints reset. The helpers at the end reach into views and overlays so that one assertion
 * works for both map libraries.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.MapFilterActivity;
import com.soltenix.hezuke.android.activity.RoomDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.RoomDetailActivity;
import com.soltenix.hezuke.android.activity.SearchAbcmapActivity;
import com.soltenix.hezuke.android.activity.SearchGmapActivity;
import com.soltenix.hezuke.android.activity.SearchPlaceActivity;
import com.soltenix.hezuke.android.lbs.ABCmapOverlay;
import com.soltenix.hezuke.android.lbs.GmapOverlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase
{
	@Test
	public void placeSearch() throws Exception
	{
		placeSearch(SearchAbcmapActivity.class);
		googleMaps();
		placeSearch(SearchGmapActivity.class);
	}

	/**
	 * Each pick ends with opened(), which removes the started intent from the queue, so the next
	 * pick's check sees only its own start.
	 */
	private void placeSearch(Class<? extends Activity> screen) throws Exception
	{
		SearchPlaceActivity place = searchScreen();
		TextView city = (TextView) place.findViewById(R.id.center_btn);
		// The city button starts on 北京 before any pick.
		assertEquals("北京", city.getText().toString());
		// Index 1 of the shown list "北京 上海 深圳 济南 成都 武汉" is 上海; the popup must list cities in this
		// order.
		pickCity(city, 1, "北京 上海 深圳 济南 成都 武汉");
		assertEquals("上海", city.getText().toString());
		// Index 1 of "1号线 2号线" is 2号线, and station index 4 is 陆家嘴, which opened() then expects
		// with its coordinates.
		pick(place, R.id.lineName_textview, R.id.line_scroll, 1, "1号线 2号线");
		pick(place, R.id.stationName_textview, R.id.station_scroll, 4, "静安寺 南京西路 人民广场 南京东路 陆家嘴");
		opened(place, screen, "上海", "陆家嘴", 31.2381, 121.502);

		pickCity(city, 0, "北京 上海 深圳 济南 成都 武汉");
		// Index 0 brings the city back to 北京; county index 0 is 海淀区 and place index 1 is 五道口.
		pick(place, R.id.countyName_textview, R.id.county_scroll, 0, "海淀区 朝阳区 东城区");
		pick(place, R.id.placeName_textview, R.id.place_scroll, 1, "中关村 五道口 知春路 公主坟");
		opened(place, screen, "北京", "五道口", 39.9925, 116.338);

		// With an empty keyword only a toast appears; if an activity were started, the opened()
		// check for 中关村 below would fail on that earlier intent.
		place.findViewById(R.id.poiSearch_btn).performClick();
		assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) place.findViewById(R.id.poiSearch_textview)).setText("中关村");
		place.findViewById(R.id.poiSearch_btn).performClick();
		opened(place, screen, "北京", "中关村", 39.983715, 116.316403);

		ViewGroup bar = (ViewGroup) place.findViewById(R.id.poiSearch_btn).getParent();
		// The voice button is found as the view right after poiSearch_btn in the same parent, so
		// moving it in the layout breaks this lookup.
		bar.getChildAt(bar.indexOfChild(place.findViewById(R.id.poiSearch_btn)) + 1).performClick();
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(voice).getView()).setText("国贸");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		opened(place, screen, "北京", "国贸", 39.908590, 116.460560);

		// Index 4 is 成都, so the keyword search that follows must run in that city.
		pickCity(city, 4, "北京 上海 深圳 济南 成都 武汉");
		((TextView) place.findViewById(R.id.poiSearch_textview)).setText("春熙路");
		place.findViewById(R.id.poiSearch_btn).performClick();
		opened(place, screen, "成都", "春熙路", 30.6573, 104.081);
	}

	@Test
	public void searchResult() throws Exception
	{
		searchResult(SearchAbcmapActivity.class, RoomDetailABCmapActivity.class);
		googleMaps();
		searchResult(SearchGmapActivity.class, RoomDetailActivity.class);
	}

	private void searchResult(Class<? extends Activity> screen, Class<? extends Activity> detail) throws Exception
	{
		SearchPlaceActivity place = searchScreen();
		((TextView) place.findViewById(R.id.poiSearch_textview)).setText("中关村");
		place.findViewById(R.id.poiSearch_btn).performClick();
		// next() reads the started activity only after the start has been queued.
		waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
		final Activity result = next(place, screen);
		final ListView list = (ListView) result.findViewById(R.id.ListView);
		// rows() counts only data rows: first page 20, the footer click adds 4 for 24, and a
		// pull-down refresh goes back to 20.
		waitFor(() -> rows(list) == 20);
		assertEquals("北京 中关村:", text(result, R.id.filter_title));
		result.findViewById(R.id.listview_footer_content).performClick();
		idle(2100);
		waitFor(() -> rows(list) == 24);
		pullDown(list);
		idle(2100);
		waitFor(() -> rows(list) == 20);

		// This button switches to map mode, which shows map_layout and hides list_layout.
		result.findViewById(R.id.title_center_right_btn).performClick();
		assertEquals(View.VISIBLE, result.findViewById(R.id.map_layout).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.list_layout).getVisibility());
		final View map = result.findViewById(R.id.mapview);
		waitFor(() -> markers(map) > 0);
		moveMap(map, 39.984158, 116.326298, 15);
		// Tap only after the title reports the map position and the latest dialog has closed, so
		// the markers match the moved map.
		waitFor(() -> text(result, R.id.filter_title).equals("地图当前位置:") && !ShadowDialog.getLatestDialog().isShowing());
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the centre with the same time make a tap; the marker expected there
		// fills textView1 of the popup.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
		assertEquals("科苑小区精装两居 近地铁", text(map, R.id.textView1));
		map.findViewById(R.id.imageButton1).performClick();
		// The popup's button opens the detail screen for the item with infoId 1.
		assertEquals(1, next(result, detail).getIntent().getIntExtra("infoId", 0));

		// markers() sums all overlays, so going from 20 to 4 after the second press shows that the
		// first page's markers are not kept.
		moveMap(map, 39.984158, 116.326298, 12);
		result.findViewById(R.id.map_more_btn).performClick();
		waitFor(() -> markers(map) == 20);
		result.findViewById(R.id.map_more_btn).performClick();
		waitFor(() -> markers(map) == 4);

		result.findViewById(R.id.title_right_btn).performClick();
		MapFilterActivity filter = next(result, MapFilterActivity.class);
		filter.findViewById(R.id.textView9).performClick();
		filter.findViewById(R.id.title_right_btn).performClick();
		// Robolectric does not pass a finished activity's result back on its own, so the filter's
		// result code and intent are handed to the result screen here.
		shadowOf(result).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertEquals("不限 个人", text(result, R.id.TextView1));
		// After the 个人 filter (textView9) the map holds 8 markers.
		waitFor(() -> markers(map) == 8);

		result.findViewById(R.id.map_yuyin_btn).performClick();
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(voice).getView()).setText("五道口");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(result, R.id.filter_title).equals("五道口:"));
	}

	@Test
	public void noNetwork() throws Exception
	{
		noNetwork(SearchAbcmapActivity.class);
		googleMaps();
		noNetwork(SearchGmapActivity.class);
	}

	/** Without a network the pull indicators stop again, and the filter's return leaves no dialog open. */
	private void noNetwork(Class<? extends Activity> screen) throws Exception
	{
		// The search screen opens directly at the coordinates that 中关村 gave in placeSearch.
		Activity result = start(screen, new Intent().putExtra("lat", 39.983715).putExtra("lng", 116.316403));
		ListView list = (ListView) result.findViewById(R.id.ListView);
		waitFor(() -> rows(list) == 20);
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the saved info is put back at the
		// end.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pullDown(list);
		result.findViewById(R.id.listview_footer_content).performClick();
		idle(2100);
		// Both the header and the footer hint must be back on their normal text after the failed
		// refresh and load.
		assertEquals(result.getString(R.string.listview_header_hint_normal), text(list, R.id.listview_header_hint_textview));
		assertEquals(result.getString(R.string.listview_footer_hint_normal), text(list, R.id.listview_footer_hint_textview));

		result.findViewById(R.id.title_right_btn).performClick();
		MapFilterActivity filter = next(result, MapFilterActivity.class);
		filter.findViewById(R.id.title_right_btn).performClick();
		shadowOf(result).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null dialog passes too, for the case where none was ever created.
		assertTrue(dialog == null || !dialog.isShowing());
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/**
	 * Degrees become truncated microdegrees: 39.984158 * 1E6 gives 39984158.
	 */
	private static void moveMap(View map, double lat, double lng, int zoom)
	{
		if (map instanceof MapView)
		{
			((MapView) map).getController().setCenter(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
			((MapView) map).getController().setZoom(zoom);
		}
		else
		{
			((com.amap.mapapi.map.MapView) map).getController().setCenter(new com.amap.mapapi.core.GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
			((com.amap.mapapi.map.MapView) map).getController().setZoom(zoom);
		}
	}

	/**
	 * Overlays that are neither GmapOverlay nor ABCmapOverlay add 0, so location layers do not
	 * change the count.
	 */
	private static int markers(View map)
	{
		int count = 0;
		for (Object layer : map instanceof MapView ? ((MapView) map).getOverlays() : ((com.amap.mapapi.map.MapView) map).getOverlays())
			count += layer instanceof GmapOverlay ? ((GmapOverlay) layer).size() : layer instanceof ABCmapOverlay ? ((ABCmapOverlay) layer).size() : 0;
		return count;
	}

	/**
	 * One drag with a shared timestamp: down at y 10, moves at 40, 70 … 280 (steps of 30 up to
	 * 300), then up at 300.
	 */
	private static void pullDown(View list)
	{
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 300; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	private static int rows(ListView list)
	{
		// Header and footer views count in the adapter: 20 data rows plus one header and one
		// footer give 22, minus 2 is 20.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static SearchPlaceActivity searchScreen() throws Exception
	{
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.search_btn).performClick();
		// The search button must start SearchPlaceActivity; next() returns that screen.
		return next(main, SearchPlaceActivity.class);
	}

	private static void pickCity(TextView city, int index, String cities)
	{
		city.performClick();
		idle(0);
		// The city list lives in the latest popup window, not in the activity's views.
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		assertEquals(cities, labels(list));
		// Position and id are both passed as index.
		list.performItemClick(list.getChildAt(index), index, index);
	}

	private static void pick(Activity screen, int label, int buttons, int index, String names)
	{
		((View) screen.findViewById(label).getParent()).performClick();
		ViewGroup row = (ViewGroup) screen.findViewById(buttons);
		assertEquals(names, labels(row));
		row.getChildAt(index).performClick();
		// After the click, the label shows the text of the chosen button.
		assertEquals(((TextView) row.getChildAt(index)).getText().toString(), text(screen, label));
	}

	private static String labels(ViewGroup group)
	{
		// Labels are joined by single spaces with none in front; a group with no children gives
		// "".
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
			labels.append(i == 0 ? "" : " ").append(((TextView) group.getChildAt(i)).getText());
		return labels.toString();
	}

	private static void opened(final Activity from, Class<?> screen, String city, String place, double lat, double lng) throws Exception
	{
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// City and place are joined so one assertion shows both; missing coordinates read as 0 and
		// fail the 1e-6 checks.
		assertEquals(city + " " + place, intent.getStringExtra("city") + " " + intent.getStringExtra("result"));
		assertEquals(lat, intent.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(lng, intent.getDoubleExtra("lng", 0), 1e-6);
	}
}
