/*
 * Robolectric tests for the personal area opened by the main screen's mine_btn: its three record
 * lists (collected, contacted, looked at) with count badges, clearing records, feedback and about.
 * collectAndContact makes one record of each kind from the first listing's detail screen.
 * savedListingsOpen then checks that each badge shows 1 and that each list reopens that listing on
 * the given detail activity. press finds a control by its visible text, and settle waits for
 * queued AsyncTasks before clearing.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.MineAboutActivity;
import com.soltenix.hezuke.android.activity.MineHomeActivity;
import com.soltenix.hezuke.android.activity.MineListActivity;
import com.soltenix.hezuke.android.activity.RoomDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.RoomDetailActivity;
import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class MineTest extends AppTestBase
{
	/**
	 * BADGES and ROWS are parallel arrays: index i pairs a count badge with the row label that
	 * opens the same list.
	 */
	private static final int[] BADGES = { R.id.colcount_textview, R.id.concount_textview, R.id.lookcount_textview };
	private static final String[] ROWS = { "我收藏的", "我联系的", "我看过的" };

	@Test
	public void savedListingsOpenOnGoogleMaps() throws Exception
	{
		googleMaps();
		savedListingsOpen(RoomDetailActivity.class);
	}

	@Test
	public void savedListingsOpenOnAMap() throws Exception
	{
		savedListingsOpen(RoomDetailABCmapActivity.class);
	}

	@Test
	public void clearKeepsCollected() throws Exception
	{
		MainActivity main = main();
		// The cover cache must hold files before clearing, or the emptiness check at the end would
		// prove nothing.
		final File images = new File(Environment.getExternalStorageDirectory(), "sjzf/image");
		waitFor(() -> images.list() != null && images.list().length > 0);
		collectAndContact(main, RoomDetailABCmapActivity.class);
		MineHomeActivity home = mine(main);
		// Tasks queued earlier finish first, so a late download cannot put a file back after the
		// clear.
		settle();
		press(home, "清除记录");

		// Clearing keeps the collected record: its badge stays at 1 while the contacted and looked
		// badges are hidden.
		assertEquals("1", text(home, R.id.colcount_textview));
		assertEquals(View.VISIBLE, home.findViewById(R.id.colcount_textview).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.concount_textview).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lookcount_textview).getVisibility());
		// The tables are read directly to confirm the badges match the stored counts.
		AppDb appDb = new AppDb(home);
		SQLiteDatabase db = appDb.openReadDb();
		assertEquals(1, CollectDao.getCount(db));
		assertEquals(0, ContactDao.getCount(db));
		assertEquals(0, LookedDao.getCount(db));
		appDb.closeDb(db);
		// list() is null if the folder itself is gone, which also counts as empty.
		assertTrue(app().getHeadImgHashtable().isEmpty());
		assertTrue(images.list() == null || images.list().length == 0);
	}

	@Test
	public void feedbackAndAbout() throws Exception
	{
		MineHomeActivity home = mine(main());
		press(home, "意见反馈");
		// Feedback only opens a dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		press(home, "关于我们");
		MineAboutActivity about = next(home, MineAboutActivity.class);
		assertEquals("关于我们", text(about, R.id.title_textview));
		about.findViewById(R.id.title_left_btn).performClick();
		// The about screen's left title button closes it.
		assertTrue(about.isFinishing());
	}

	/** Listing 9 (first by time) is collected and contacted from its detail; each mine list opens it again from its table. */
	private void savedListingsOpen(Class<? extends Activity> detailType) throws Exception
	{
		MainActivity main = main();
		MineHomeActivity home = mine(main);
		// With no records, every badge is hidden.
		for (int badge : BADGES)
			assertEquals(View.GONE, home.findViewById(badge).getVisibility());
		press(home, "我收藏的");
		// An empty list shows a custom toast instead of opening a screen.
		assertEquals("没有记录", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		assertNull(shadowOf(home).getNextStartedActivity());

		String title = collectAndContact(main, detailType);
		// Opened again so the badges are read fresh after the records were made.
		home = mine(main);
		for (int i = 0; i < 3; i++)
		{
			assertEquals(View.VISIBLE, home.findViewById(BADGES[i]).getVisibility());
			assertEquals("1", text(home, BADGES[i]));
			press(home, ROWS[i]);
			MineListActivity saved = next(home, MineListActivity.class);
			ListView list = (ListView) saved.findViewById(R.id.listView);
			assertEquals(1, list.getAdapter().getCount());
			// Clicking the single row opens the saved listing; its title must match the one
			// collected.
			list.getAdapter().getView(0, null, list).performClick();
			assertEquals(title, text(next(saved, detailType), R.id.title));
		}
	}

	/**
	 * Starts the main screen and waits until at least one listing row exists beyond the header and
	 * footer views.
	 */
	private static MainActivity main() throws Exception
	{
		MainActivity main = start(MainActivity.class, null);
		final ListView list = (ListView) main.findViewById(R.id.ListView);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return main;
	}

	private static MineHomeActivity mine(MainActivity main) throws Exception
	{
		main.findViewById(R.id.mine_btn).performClick();
		return next(main, MineHomeActivity.class);
	}

	/** Opens the first row's detail (recorded as looked), collects it and presses its phone button; returns its title. */
	private static String collectAndContact(MainActivity main, Class<? extends Activity> detailType) throws Exception
	{
		ListView list = (ListView) main.findViewById(R.id.ListView);
		// Adapter position getHeaderViewsCount() is the first listing row; clicking it opens its
		// detail screen.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		final Activity detail = next(main, detailType);
		// An empty title means the detail has not loaded yet.
		waitFor(() -> text(detail, R.id.title).length() > 0);
		detail.findViewById(R.id.collect_btn).performClick();
		press(detail, "电话联系");
		return text(detail, R.id.title);
	}

	private static void press(Activity activity, String label)
	{
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view that shows the label; get(0) throws if there is none.
		View view = found.get(0);
		// The matching TextView may not take clicks, so the loop walks up to the first clickable
		// ancestor.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	/** Waits for the image and server tasks started so far: execute() runs them one after another. */
	private static void settle() throws Exception
	{
		final AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				return null;
			}
		}.execute();
		// FINISHED is set only after onPostExecute has run on the main thread, so this also waits
		// for that step.
		waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}
}
