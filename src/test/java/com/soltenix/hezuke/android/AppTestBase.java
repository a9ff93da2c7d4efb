package com.soltenix.hezuke.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.db.OpenHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * Runs the app under Robolectric against the API server replacement in stubs/server, which is
 * started once and named to the app through the server_url property before AppGlobal loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	@BeforeClass
	public static void server() throws Exception
	{
		if (System.getProperty("server_url") == null)
			System.setProperty("server_url", ApiServer.start(0));
	}

	/** Each test is a fresh start of the app: no location fix yet, and the database helper is made again for its files. */
	@Before
	public void freshStart() throws Exception
	{
		AppGlobal.setLocation(0, 0);
		Field instance = OpenHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs what the main looper has due, including posts delayed by up to the given time. */
	protected static void idle(long millis)
	{
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Lets background work (requests, image loads, geocoding) finish until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** A device with Google's map library: the app starts again and picks the Google screens. */
	protected static void googleMaps()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
		RuntimeEnvironment.getApplication().onCreate();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the last click on from started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + ", started " + intent);
		return start(type, intent);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static AppGlobal app()
	{
		return (AppGlobal) RuntimeEnvironment.getApplication();
	}
}
