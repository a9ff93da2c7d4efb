/*
 * Drives the main list into a listing's detail screen and from there into its community screen. It
 * checks the shown text, image page counts and map pin, and what collecting, calling and viewing
 * write to the local database. Each test hands its checks to both, which runs them first with the
 * AMap screens. It then switches to the Google map library, deletes the database and runs them
 * with the Google screens. Helpers open screens by tapping rows and buttons, wait for loads
 * through waitFor, and read the database through a fresh AppDb per query.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.hezuke.android.activity.DistrictDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.DistrictDetailActivity;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.RoomDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.RoomDetailActivity;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.lbs.ABCmapActivity;
import com.soltenix.hezuke.android.lbs.GmapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import stubmap.GeoPosition;
import stubmap.PinnedItem;
import stubmap.PlainMapView;

/** A listing's detail screen and the community screen it leads to, on both map families. */
public class DetailTest extends AppTestBase
{
	@Test
	public void detail() throws Exception
	{
		// The lambda's three classes tell the checks which screens to expect for the current map
		// family.
		both((room, district, map) -> {
			MainActivity main = main();
			Activity broker = open(main, room, 1);
			assertEquals("科苑小区精装两居 近地铁|4200元/月|2室1厅1卫|68平米|6/18层|押一付三|精装修|整租|床 衣柜 空调 冰箱 洗衣机 宽带|南北通透，家电齐全，拎包入住。"
					+ "|科苑小区|海淀区中关村南路12号|王经理|13800138101|安居房产",
					texts(broker, R.id.title, R.id.price_textview, R.id.roomType_textview, R.id.area_textview, R.id.floorCount_textview,
							R.id.payStyle_textview, R.id.zx_textview, R.id.type_textview, R.id.equipment_textview, R.id.description_textview,
							R.id.districtName_textview, R.id.address_textview, R.id.brokerName_textview, R.id.phoneNumber_textview, R.id.company_textview));
			// A broker listing shows three pictures and the broker block; the personal listing
			// opened below shows two and hides the block.
			assertEquals(3, ((ViewPager) broker.findViewById(R.id.m_view_pager)).getAdapter().getCount());
			assertEquals(View.VISIBLE, broker.findViewById(R.id.broker_layout).getVisibility());
			assertPin(broker, 39.984158, 116.326298);
			// Opening a detail records it as viewed, so the count rises by one with each listing
			// opened.
			assertEquals(1, (int) read(LookedDao::getCount));
			assertEquals("科苑小区精装两居 近地铁", read(db -> LookedDao.getInfo(db, 1)).getTitle());

			Activity personal = open(main, room, 2);
			assertEquals(2, ((ViewPager) personal.findViewById(R.id.m_view_pager)).getAdapter().getCount());
			assertEquals(View.GONE, personal.findViewById(R.id.broker_layout).getVisibility());
			assertEquals(2, (int) read(LookedDao::getCount));
		});
	}

	@Test
	public void collect() throws Exception
	{
		both((room, district, map) -> {
			MainActivity main = main();
			Activity detail = open(main, room, 1);
			// look reports the drawable a background was created from, which is how the collected
			// state is told apart.
			assertEquals(R.drawable.detail_collect_uncol, look(detail.findViewById(R.id.collect_btn)));
			detail.findViewById(R.id.collect_btn).performClick();
			assertTrue(read(db -> CollectDao.isItemExist(db, 1)));
			assertEquals(R.drawable.detail_collect_col, look(detail.findViewById(R.id.collect_btn)));
			assertEquals("已收藏成功", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

			// A second screen for the same listing reads the collected state back from the
			// database, and tapping there undoes it.
			Activity again = open(main, room, 1);
			assertEquals(R.drawable.detail_collect_col, look(again.findViewById(R.id.collect_btn)));
			again.findViewById(R.id.collect_btn).performClick();
			assertFalse(read(db -> CollectDao.isItemExist(db, 1)));
			assertEquals(R.drawable.detail_collect_uncol, look(again.findViewById(R.id.collect_btn)));
			assertEquals("已取消收藏", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		});
	}

	@Test
	public void contact() throws Exception
	{
		both((room, district, map) -> {
			Activity detail = open(main(), room, 1);
			ArrayList<View> buttons = new ArrayList<View>();
			// The call button is found by its text, so a changed label breaks this lookup.
			detail.getWindow().getDecorView().findViewsWithText(buttons, "电话联系", View.FIND_VIEWS_WITH_TEXT);
			buttons.get(0).performClick();
			Intent dial = shadowOf(detail).getNextStartedActivity();
			// The number is only put into the dialler, not called, and the tap also stores the
			// listing as contacted.
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:13800138101", dial.getDataString());
			assertEquals(1, (int) read(ContactDao::getCount));
			assertEquals("13800138101", read(db -> ContactDao.getInfo(db, 1)).getUserTel());
		});
	}

	@Test
	public void descriptionAndMap() throws Exception
	{
		both((room, district, map) -> {
			Activity detail = open(main(), room, 1);
			TextView description = (TextView) detail.findViewById(R.id.description_textview);
			// The description starts clamped to six lines, and the toggle switches between that
			// and unlimited.
			assertEquals(6, description.getMaxLines());
			detail.findViewById(R.id.description_imgbt).performClick();
			assertEquals(Integer.MAX_VALUE, description.getMaxLines());
			detail.findViewById(R.id.description_imgbt).performClick();
			assertEquals(6, description.getMaxLines());

			detail.findViewById(R.id.map_button).performClick();
			assertPin(next(detail, map), 39.984158, 116.326298);
		});
	}

	@Test
	public void community() throws Exception
	{
		both((room, district, map) -> {
			Activity detail = open(main(), room, 1);
			detail.findViewById(R.id.districtName_textview).performClick();
			Activity community = next(detail, district);
			// The community screen loads its own data after starting, so the test waits for the
			// name to appear.
			waitFor(() -> text(community, R.id.name_textview).length() > 0);
			assertEquals("科苑小区|海淀区中关村南路12号|海淀 中关村|2003年|3.2元/平米/月|板楼小区，绿化好，配套齐全。|地铁4号线中关村站步行10分钟",
					texts(community, R.id.name_textview, R.id.address_textview, R.id.cp_textview, R.id.year_textview, R.id.pr_textview,
							R.id.des_textview, R.id.traffic_textview));
			assertEquals(2, ((ViewPager) community.findViewById(R.id.m_view_pager)).getAdapter().getCount());
			// The latitude differs from the listing's 39.984158, so this checks the community's
			// own position.
			assertPin(community, 39.982359, 116.326298);

			community.findViewById(R.id.map_button).performClick();
			assertPin(next(community, map), 39.982359, 116.326298);
		});
	}

	/** An unknown id (the server answers r=0) or no network leaves both screens empty: coming back to them and their buttons do nothing. */
	@Test
	public void nothingLoaded() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		both((room, district, map) -> {
			// The first pass uses the network found at start and covers an id the server does not
			// know; the second uses none and covers a device that is offline. The captured network
			// is set again at the start of each run of both.
			for (NetworkInfo net : new NetworkInfo[] {network, null})
			{
				shadowOf(connectivity).setActiveNetworkInfo(net);
				Activity detail = empty(room, new Intent().putExtra("infoId", 999));
				for (int button : new int[] {R.id.collect_btn, R.id.map_button, R.id.districtName_textview})
					detail.findViewById(button).performClick();
				ArrayList<View> phone = new ArrayList<View>();
				detail.getWindow().getDecorView().findViewsWithText(phone, "电话联系", View.FIND_VIEWS_WITH_TEXT);
				phone.get(0).performClick();
				// getNextStartedActivity returns null only if none of the taps above, the phone
				// button included, started a screen.
				assertNull(shadowOf(detail).getNextStartedActivity());
				// Tapping collect on an empty screen writes nothing.
				assertEquals(0, (int) read(CollectDao::getCount));

				Activity community = empty(district, new Intent().putExtra("cid", 999));
				community.findViewById(R.id.map_button).performClick();
				assertNull(shadowOf(community).getNextStartedActivity());
			}
		});
	}

	/** Starts the screen, lets its load end, then leaves it for another screen and comes back. */
	private static Activity empty(Class<? extends Activity> type, Intent intent) throws Exception
	{
		// setup runs create, start and resume, so the load begins right away.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		// Done once the newest dialog is gone or hidden, or if none was shown.
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
		// Leaving and coming back makes the screen handle restart and resume with no data.
		return screen.pause().stop().restart().start().resume().get();
	}

	private interface Screens
	{
		void run(Class<? extends Activity> room, Class<? extends Activity> district, Class<? extends Activity> map) throws Exception;
	}

	/** Runs the job on the AMap screens, then on the Google ones after a fresh start with an empty database. */
	private static void both(Screens job) throws Exception
	{
		job.run(RoomDetailABCmapActivity.class, DistrictDetailABCmapActivity.class, ABCmapActivity.class);
		googleMaps();
		// Deleting the database lets the counts in the second run start from zero again.
		app().deleteDatabase("sjzf.db");
		job.run(RoomDetailActivity.class, DistrictDetailActivity.class, GmapActivity.class);
	}

	private static MainActivity main() throws Exception
	{
		MainActivity main = start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.ListView);
		// Adapter counts include the list's header and footer, so data has arrived only when the
		// count exceeds them.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return main;
	}

	/** Taps the row of the listing with this id and waits for its detail to load. */
	private static Activity open(MainActivity main, Class<? extends Activity> room, int id) throws Exception
	{
		ListView list = (ListView) main.findViewById(R.id.ListView);
		ListAdapter adapter = list.getAdapter();
		// Adapter positions start with the header views, so the loop skips them and stops before
		// the footers. With no matching row nothing is clicked and next fails.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
		{
			if (((RentalInfo) adapter.getItem(i)).getId() == id)
				adapter.getView(i, null, list).performClick();
		}
		Activity detail = next(main, room);
		waitFor(() -> text(detail, R.id.title).length() > 0);
		return detail;
	}

	private static String texts(Activity activity, int... ids)
	{
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : "|").append(text(activity, id));
		return s.toString();
	}

	private static int look(View button)
	{
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static <T> T read(Function<SQLiteDatabase, T> query)
	{
		// A new AppDb per query, closed in finally even when the query throws.
		AppDb appDb = new AppDb(app());
		SQLiteDatabase db = appDb.openReadDb();
		try
		{
			return query.apply(db);
		}
		finally
		{
			appDb.closeDb(db);
		}
	}

	/** The map holds one layer with one pin, at the given place, and shows that place in its middle. */
	private static void assertPin(Activity activity, double lat, double lng) throws Exception
	{
		PlainMapView map = (PlainMapView) activity.findViewById(R.id.mapview);
		// Called by reflection on the runtime class so the same check works for both map families.
		List<?> overlays = (List<?>) map.getClass().getMethod("getOverlays").invoke(map);
		assertEquals(1, overlays.size());
		Object overlay = overlays.get(0);
		assertEquals(1, overlay.getClass().getMethod("size").invoke(overlay));
		// createItem is protected in the overlays, hence getDeclaredMethod and setAccessible.
		Method item = overlay.getClass().getDeclaredMethod("createItem", int.class);
		item.setAccessible(true);
		GeoPosition pin = ((PinnedItem) item.invoke(overlay, 0)).getPoint();
		// Coordinates are compared in micro-degrees: 39.984158 gives 39984158.
		assertEquals((int) (lat * 1E6), pin.getLatitudeE6());
		assertEquals((int) (lng * 1E6), pin.getLongitudeE6());
		// The pin must project to the view's middle within 0.01 px, which checks the centring as
		// well as the pin.
		assertEquals(map.getWidth() / 2f, map.pixelX(pin), 0.01f);
		assertEquals(map.getHeight() / 2f, map.pixelY(pin), 0.01f);
	}
}
