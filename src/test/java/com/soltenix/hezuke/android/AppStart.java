package com.soltenix.hezuke.android;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltenix.hezuke.android.activity.MainActivity;

import org.junit.Test;

/**
 * Starts the app as a user would: the launcher activity under Robolectric, against the API server
 * named by -Dserver_url (the replacement in stubs/server is started when none is given), and prints
 * what the main screen shows once the first load is done. Run with the README's start command.
 */
public class AppStart extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		final MainActivity main = start(MainActivity.class, null);
		final ListView list = (ListView) main.findViewById(R.id.ListView);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		System.out.println("server: " + System.getProperty("server_url"));
		System.out.println("title bar: [" + text(main, R.id.left_btn) + "] [" + text(main, R.id.center_btn) + "] [" + text(main, R.id.right_btn) + "]");
		View filter = main.findViewById(R.id.filter_linearlayout);
		System.out.println("filter bar: " + (filter.getVisibility() == View.VISIBLE ? text(main, R.id.filter_title) + " " + text(main, R.id.TextView1) : "hidden"));
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
		{
			View row = adapter.getView(i, null, list);
			System.out.println(String.format("%2d. %s | %s | %s | %s | %s | %s", i, text(row, R.id.title_textview), text(row, R.id.districtName_textview),
					text(row, R.id.roomType_textview), text(row, R.id.price_textview), text(row, R.id.distance_textview), text(row, R.id.time_textview)));
		}
		main.finish();
	}
}
