/*
 * Holds process-wide state for the app. On start it records a device description, picks Google or
 * AMap mode depending on whether the system lists the Google maps shared library, stores the
 * screen size, and starts a one-shot location request. The location listener runs each fix through
 * the AMap geocoder and writes it into the static lat/lng that getLocation reads; until then
 * getLocation returns a default point with a small time-based offset. It also tracks open
 * activities so they can all be finished together, and keeps an in-memory bitmap table whose
 * entries deletePic removes along with a cached file on external storage.
 */
package com.soltenix.hezuke.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.geocoder.Geocoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class AppGlobal extends Application
{
	public static final String MAGIC_STR = "YOUR_MAGIC_STR";

	/**
	 * 服务器地址，可由系统属性server_url指定
	 */
	public static final String SERVER_URL = System.getProperty("server_url", "http://api.example/sjzfv3/zf_apiforard.php");

	public static final int GOOGLE_MAPS = 1;

	public static final int MAPABC_MAPS = 2;
	/**
	 * 图片缓存目录
	 */
	public static final String IMAGE_PATH = "/sjzf/image";

	public static final String VERSION = "3.0"; // software version

	public static final String APPVERSION = "3.1"; // app version

	/**
	 * Created in onCreate, so putBitmp and getBitmap throw NullPointerException before that;
	 * Hashtable also rejects null keys and values.
	 */
	private Hashtable<String, Bitmap> headImgHashtable = null;

	private String device = null;

	private LocationManager locationManager = null;

	private LocationListener locationListener = null;

	/**
	 * 屏幕的宽度
	 */
	private int screenWidth = 480;

	/**
	 * 屏幕的高度
	 */
	private int screenHeight = 800;

	private Geocoder mGeo = null; // 高德地址转换接口

	private static Location location = null;

	/**
	 * Static and shared by every caller; both still zero means no fix has been stored yet.
	 */
	private static double lat = 0, lng = 0;

	/**
	 * Stays GOOGLE_MAPS until onCreate checks the shared libraries.
	 */
	private static int map_Mode = GOOGLE_MAPS;

	private ArrayList<Activity> phoneActivity = new ArrayList<Activity>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		headImgHashtable = new Hashtable<String, Bitmap>();
		device = AppUtility.getMobileInfo(this);
		// 设备有Google地图库时使用Google地图，否则使用高德地图
		String[] libs = getPackageManager().getSystemSharedLibraryNames();
		// getSystemSharedLibraryNames may return null, hence the guard before searching the array.
		setMap_Mode(libs != null && Arrays.asList(libs).contains("com.google.android.maps") ? GOOGLE_MAPS : MAPABC_MAPS);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		setScreenWidth(metrics.widthPixels);
		setScreenHeight(metrics.heightPixels);
		// Must be set before getMyLocation, because the location listener converts fixes through
		// mGeo.
		mGeo = new Geocoder(this);
		getMyLocation();

	}

	/**
	 * 将获取的activity加入集合
	 * 
	 * @param activity
	 */

	public void addActivity(Activity activity)
	{
		// Activities already finished are dropped, so the list holds no closed screen.
		for (int i = phoneActivity.size() - 1; i >= 0; i--)
		{
			// Walking backwards keeps remove(i) from shifting elements that have not been visited
			// yet.
			if (phoneActivity.get(i).isFinishing())
				phoneActivity.remove(i);
		}
		phoneActivity.add(activity);
	}

	/**
	 * 结束掉activity
	 */

	public void finishActivity()
	{
		// Every listed activity is finished, then the list is emptied.
		for (Activity activity : phoneActivity)
		{
			if (!activity.isFinishing())
			{
				activity.finish();
			}
		}
		phoneActivity.clear();
	}

	public Hashtable<String, Bitmap> getHeadImgHashtable()
	{
		return headImgHashtable;
	}

	public void setHeadImgHashtable(Hashtable<String, Bitmap> headImgHashtable)
	{
		this.headImgHashtable = headImgHashtable;
	}

	public void putBitmp(String imgUrl, Bitmap bmp)
	{
		headImgHashtable.put(imgUrl, bmp);
	}

	public Bitmap getBitmap(String imgUrl)
	{
		return headImgHashtable.get(imgUrl);
	}

	public String getDevice()
	{
		return device;
	}

	public static int getMap_Mode()
	{
		return AppGlobal.map_Mode;
	}

	public static void setMap_Mode(int map_Mode)
	{
		AppGlobal.map_Mode = map_Mode;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth)
	{
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight)
	{
		this.screenHeight = screenHeight;
	}

	public static double[] getLocation()
	{
		double[] latAndlng = new double[2];
		// A fix counts as real when either coordinate is nonzero.
		if (AppGlobal.lat != 0 || AppGlobal.lng != 0)
		{
			latAndlng[0] = AppGlobal.lat;
			latAndlng[1] = AppGlobal.lng;
		}
		else
		{
			/**
			 * 默认坐标，加上随时间变化的微小偏移
			 */
			double temp = (50000 - System.currentTimeMillis() % 80000) / 10000000.0;
			// currentTimeMillis % 80000 is 0..79999, so temp runs from 0.005 down to about -0.003;
			// a remainder of 30000 gives 20000 / 1e7 = 0.002, added to both coordinates.
			double lat = 39.97601840607812 + temp;
			double lng = 116.31757736206055 + temp;
			latAndlng[0] = lat;
			latAndlng[1] = lng;

		}
		return latAndlng;
	}

	public static void setLocation(double lat, double lng)
	{
		AppGlobal.lat = lat;
		AppGlobal.lng = lng;

	}

	public void getMyLocation()
	{

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener()
		{
			@Override
			public void onProviderDisabled(String provider)
			{

			}

			@Override
			public void onProviderEnabled(String provider)
			{

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{

			}

			@Override
			public void onLocationChanged(Location location)
			{
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				// 转换为高德坐标
				try
				{
					List<Address> list = null;
					// At most one result is asked for; when the list is empty or AMapException is
					// thrown, the raw GPS coordinates are stored unchanged.
					list = mGeo.getFromRawGpsLocation(lat, lng, 1); // 逆地址解析
					if (list.size() > 0)
					{
						lat = list.get(0).getLatitude();
						lng = list.get(0).getLongitude();
					}
				}
				catch (AMapException e)
				{
					e.printStackTrace();
				}
				setLocation(lat, lng);
				// Dropping the listener after the first fix stops updates from both providers, so
				// only one fix is stored per getMyLocation call.
				locationManager.removeUpdates(locationListener);
			}
		};

		// Both providers feed the same listener with no time or distance threshold, so whichever
		// reports first supplies the stored location.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * 删除当前图片
	 * 
	 * @param imageUrl
	 */
	public void deletePic(String imageUrl)
	{
		String picName = ""; // 图片名
		// The key is the full MD5 hex of the URL, which is also the file name under IMAGE_PATH.
		picName = AppUtility.getImageMD5(imageUrl);
		headImgHashtable.remove(picName);
		// 删除sd卡的旧图片
		String headImgStr = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH;
		String imgFilename = headImgStr + "/" + picName;
		File file = new File(imgFilename);
		if (file.exists())
		{
			file.delete(); // 删除sd卡上对应的图片
		}
	}

}
