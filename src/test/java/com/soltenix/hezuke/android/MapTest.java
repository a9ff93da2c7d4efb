/*
 * Robolectric tests that open each map screen from the main screen and check that the markers
 * drawn match the listings in a local data file that lie inside the current view. googleMap and
 * abcMap pass browse their map and detail activities plus lambdas that move the camera, fetch the
 * first overlay and count its items, so one scenario serves both map libraries. reload is the core
 * step: it notes the current overlay, runs an action, waits for a different overlay object and
 * compares its size with visible(). visible() reads listings.tsv and keeps the rows inside the
 * PlainMapView's edges. browse sets layer and size first, and reload reads them.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.soltenix.hezuke.android.activity.MainAbcmapActivity;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.MainGmapActivity;
import com.soltenix.hezuke.android.activity.MapFilterActivity;
import com.soltenix.hezuke.android.activity.RoomDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.RoomDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import stubmap.PlainMapView;

/** The map of listings on both map screens, opened from the main screen's left title button. */
public class MapTest extends AppTestBase
{
	/**
	 * The device's fix. The screens query a box centred under the middle of the screen, a little below the
	 * map's centre; every place used here has no listing in the strips where that box and the map differ.
	 */
	private static final double[] HOME = {39.961, 116.3095};

	/**
	 * Pulls the marker overlay out of a map view; null means there is no overlay.
	 */
	private Function<View, Object> layer;
	/**
	 * Counts the items in the overlay that layer returns.
	 */
	private ToIntFunction<Object> size;

	/**
	 * Moves a map view of either library to a point and zoom level.
	 */
	private interface Mover
	{
		void move(View map, double lat, double lng, int zoom);
	}

	@Test
	public void googleMap() throws Exception
	{
		// googleMaps() is called first, so the main screen opens MainGmapActivity instead of the
		// map screen abcMap gets.
		googleMaps();
		// Degrees become integer microdegrees for GeoPoint: 39.986 becomes about 39986000, and the
		// cast truncates.
		browse(MainGmapActivity.class, RoomDetailActivity.class, (v, lat, lng, zoom) -> {
			((com.google.android.maps.MapView) v).getController().setZoom(zoom);
			((com.google.android.maps.MapView) v).getController().animateTo(new com.google.android.maps.GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)));
		}, v -> ((com.google.android.maps.MapView) v).getOverlays().stream().findFirst().orElse(null),
				o -> ((com.google.android.maps.ItemizedOverlay<?>) o).size());
	}

	@Test
	public void abcMap() throws Exception
	{
		browse(MainAbcmapActivity.class, RoomDetailABCmapActivity.class, (v, lat, lng, zoom) -> {
			((MapView) v).getController().setZoom(zoom);
			((MapView) v).getController().animateTo(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)));
		}, v -> ((MapView) v).getOverlays().stream().findFirst().orElse(null), o -> ((ItemizedOverlay<?>) o).size());
	}

	private void browse(Class<? extends Activity> mapType, Class<? extends Activity> detailType, Mover mover,
			Function<View, Object> layer, ToIntFunction<Object> size) throws Exception
	{
		// Stored for reload, which is only called within this method.
		this.layer = layer;
		this.size = size;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(HOME[0]);
		fix.setLongitude(HOME[1]);
		// HOME is also the point that the 我的位置 button later returns the map to.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.left_btn).performClick();
		Activity map = next(main, mapType);
		View mapView = map.findViewById(R.id.mapview);
		// Until the personal filter is chosen, every listing in view is expected to have a marker.
		Predicate<String[]> all = r -> true;

		// The first reload only waits for the initial markers.
		reload(mapView, all, () -> {});
		assertEquals("地图当前位置:", text(map, R.id.filter_title));
		// Each move must bring a new overlay that again matches the listings in view.
		reload(mapView, all, () -> mover.move(mapView, 39.986, 116.35, 15));
		reload(mapView, all, () -> mover.move(mapView, 39.9, 116.2, 15));

		// At zoom 13 the view holds more listings than one load returns, so exactly 20 markers
		// arrive; shown is null to skip the match check.
		assertEquals(20, reload(mapView, null, () -> mover.move(mapView, 39.974, 116.33, 13)));
		// The more button fetches the rest: the visible count minus the 20 already shown, so 27 in
		// view would give 7.
		assertEquals(visible(mapView).count() - 20, reload(mapView, null, () -> map.findViewById(R.id.map_more_btn).performClick()));

		reload(mapView, all, () -> {
			// map_yuyin_btn opens a dialog with a text field; the place typed there recentres the
			// map and renames the title.
			map.findViewById(R.id.map_yuyin_btn).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("五道口");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		});
		assertEquals("五道口:", text(map, R.id.filter_title));
		assertCentre(mapView, 39.99247, 116.33799);

		ArrayList<View> home = new ArrayList<View>();
		// The location button is found by its text.
		map.getWindow().getDecorView().findViewsWithText(home, "我的位置", View.FIND_VIEWS_WITH_TEXT);
		reload(mapView, all, () -> home.get(0).performClick());
		assertCentre(mapView, HOME[0], HOME[1]);
		assertEquals("地图当前位置:", text(map, R.id.filter_title));

		map.findViewById(R.id.title_right_btn).performClick();
		Activity filter = next(map, MapFilterActivity.class);
		// textView9 picks personal listings; from here on, only rows whose fifth column is 2
		// should have markers.
		filter.findViewById(R.id.textView9).performClick();
		filter.findViewById(R.id.title_right_btn).performClick();
		Predicate<String[]> personal = r -> r[4].equals("2");
		// The filter result is delivered inside reload, so the wait covers the reload it triggers.
		reload(mapView, personal, () -> shadowOf(map).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent()));
		assertEquals("不限 个人", text(map, R.id.TextView1));

		// Columns 2 and 3 are latitude and longitude, column 4 is the publisher kind, and column 6
		// is the text shown in the popup and on the detail screen.
		String[] target = visible(mapView).filter(personal).findFirst().get();
		// Centring on the listing puts its marker under the middle of the view, where the tap
		// below lands.
		mover.move(mapView, Double.parseDouble(target[2]), Double.parseDouble(target[3]), 15);
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2, mapView.getHeight() / 2, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 2, mapView.getHeight() / 2, 0));
		// The popup is textView1's parent; it becomes visible with the tapped listing's text.
		View pop = (View) map.findViewById(R.id.textView1).getParent();
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(target[6], text(map, R.id.textView1));
		map.findViewById(R.id.imageButton1).performClick();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(map);
		// The detail screen fills in its title later, so the title is awaited rather than read at
		// once.
		Activity detail = next(map, detailType);
		waitFor(() -> target[6].equals(text(detail, R.id.title)));
	}

	/** Waits for the markers that the action brings, checks them against the listings in sight and returns their count. */
	private int reload(View map, Predicate<String[]> shown, Runnable action) throws Exception
	{
		// Objects are compared by identity, so the wait ends only when the screen has put a
		// different overlay object in place.
		Object before = layer.apply(map);
		action.run();
		waitFor(() -> layer.apply(map) != before);
		// A missing overlay counts as zero markers.
		int markers = layer.apply(map) == null ? 0 : size.applyAsInt(layer.apply(map));
		// A null predicate skips the comparison, for loads capped at one page.
		if (shown != null)
			assertEquals(visible(map).filter(shown).count(), markers);
		return markers;
	}

	private static Stream<String[]> visible(View map) throws Exception
	{
		// PlainMapView gives the latitude at a y pixel and the longitude at an x pixel, both in
		// microdegrees.
		PlainMapView v = (PlainMapView) map;
		// The path is relative to the working directory; the first line is a header and is
		// skipped.
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/listings.tsv"));
		return lines.subList(1, lines.size()).stream().map(l -> l.split("\t")).filter(r -> {
			double lat = Double.parseDouble(r[2]) * 1e6;
			double lng = Double.parseDouble(r[3]) * 1e6;
			// Latitude falls from y=0 to y=height, so the bottom edge is the lower bound;
			// longitude rises from x=0 to x=width.
			return lat >= v.latitudeAt(v.getHeight()) && lat <= v.latitudeAt(0) && lng >= v.longitudeAt(0) && lng <= v.longitudeAt(v.getWidth());
		});
	}

	private static void assertCentre(View map, double lat, double lng)
	{
		PlainMapView v = (PlainMapView) map;
		// The mean of the two edges in microdegrees becomes degrees by dividing their sum by 2e6,
		// checked to within 1e-5 degrees.
		assertEquals(lat, (v.latitudeAt(0) + v.latitudeAt(v.getHeight())) / 2e6, 1e-5);
		assertEquals(lng, (v.longitudeAt(0) + v.longitudeAt(v.getWidth())) / 2e6, 1e-5);
	}
}
