/*
 * Static helpers shared across screens: MD5 hex strings, a device description string, relative and
 * formatted timestamps, tag layout, great-circle distance, network and phone-number checks, a
 * custom-layout toast, and two in-place sorts of RentalInfo lists. The sorts call distanceByLngLat
 * for their distance keys and tie-breaks, and isNetAvailable reports failures through showToast.
 * showToast reuses one static Toast, created with the first context passed to it.
 */
package com.soltenix.hezuke.android.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.info.RentalInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppUtility
{
	/**
	 * A single Toast is reused, so each call replaces the view of the previous message.
	 */
	private static Toast toast = null;

	public static String getMD5(String rawStr)
	{
		StringBuilder md5Str = new StringBuilder();
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(rawStr.getBytes());
			byte[] digest = md5.digest();
			for (int i = 0; i < digest.length; i++)
			{
				// OR-ing with 0xFF00 forces four hex digits and substring(2) keeps the last two,
				// so byte 0x0A becomes "ff0a" then "0a", never a lone "a".
				md5Str.append(Integer.toHexString(0xFF00 | (digest[i] & 0xFF)).substring(2));
			}

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// The 16-byte digest gives 32 hex characters, of which only the first 10 are returned.
		return md5Str.substring(0, 10);
	}

	/**
	 * 获取设备信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getMobileInfo(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String systemStr = android.os.Build.VERSION.RELEASE;
		String mobileStr = android.os.Build.MANUFACTURER + ' ' + android.os.Build.MODEL;
		String imeiStr = telephonyManager.getDeviceId();

		// Produces "Android|<release>|<manufacturer model>|<device id>".
		return "Android" + '|' + systemStr + '|' + mobileStr + '|' + imeiStr;
	}

	/**
	 * md5
	 * 
	 * @param rawStr
	 * @return
	 */
	public static String getImageMD5(String rawStr)
	{
		StringBuilder md5Str = new StringBuilder();
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(rawStr.getBytes());
			byte[] digest = md5.digest();
			for (int i = 0; i < digest.length; i++)
			{
				md5Str.append(Integer.toHexString(0xFF00 | (digest[i] & 0xFF)).substring(2));
			}

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return md5Str.toString();
	}

	/**
	 * 获取时间(相对当前时间的描述)
	 * 
	 * @param oldtime
	 * @return
	 */
	public static String getTime(int oldtime)
	{
		int nowtime = (int) (System.currentTimeMillis() / 1000);

		// Both values are Unix seconds; for example, a difference of 3599 gives "59分钟前", 7200
		// gives "2小时前" and 90000 gives "1天前".
		int time = nowtime - oldtime;

		String str;

		// Timestamps in the future show as "刚刚", while differences under 60 seconds give "0分钟前".
		if (time < 0)
		{
			str = "刚刚";
		}
		else if (time < 3600)
		{
			str = time / 60 + "分钟前";
		}
		else if (time < 86400)
		{
			str = time / 3600 + "小时前";
		}
		else
		{
			str = time / 86400 + "天前";
		}
		return str;
	}

	/**
	 * 把时间戳(秒)转化成用户可看到的样式
	 * 
	 * @param oldtime
	 * @return
	 */
	public static String getTimeStyle(int oldtime)
	{
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		// Multiplying by 1000L keeps the millisecond value in long range, and the text uses the
		// default time zone.
		return format.format(Long.valueOf(oldtime * 1000L));
	}

	/**
	 * 标签二重分割，五个一重提示
	 * 
	 * @param tags
	 * @return
	 */
	public static String getTags(String tags)
	{
		// Tags are split on "|" and each is followed by two spaces; num keeps counting, so only
		// the fifth tag is followed by a newline, e.g. "a|b|c" becomes "a  b  c".
		if (tags != null)
		{
			String newTags = "";
			int i  = 0, j = 0, num = 0;
			while (true)
			{
				j = tags.indexOf("|", i);
				if (j == -1)
				{
					newTags += tags.substring(i, tags.length());
					return newTags;
				}
				else
				{
					String tag = tags.substring(i, j);
					newTags += tag + "  ";
					i = j + 1;
					if (++num == 5)
						newTags += "\n";
				}
			}
		}
		else
			return "";
	}

	/**
	 * 计算两点的地球实际距离，精确到小数点后7位，单位：千米
	 * 
	 * @param longitude1
	 * @param latitude1
	 * @param longitude2
	 * @param latitude2
	 * @return
	 */
	public static double distanceByLngLat(double longitude1, double latitude1, double longitude2, double latitude2)
	{
		// The radius is in meters, so s in radians times the radius gives meters.
		double EARTH_RADIUS = 6378137;
		double radLat1 = (Math.PI * latitude1 / 180.0);
		double radLat2 = (Math.PI * latitude2 / 180.0);
		double a = radLat1 - radLat2;
		double b = (Math.PI * longitude1 / 180.0) - (Math.PI * longitude2 / 180.0);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Meters are turned into kilometers rounded to 7 decimals: 1234.56789 m gives
		// round(12345678.9) = 12345679, then 1.2345679 km.
		s = Math.round(s * 10000) / 10000000.0d;
		return s;
	}

	/**
	 * 判断是否打开网络
	 * 
	 * @param context
	 *            Activity
	 * @param mess
	 *            到底要不要弹出网络失败窗口
	 * @return
	 */
	public static boolean isNetAvailable(Context context, boolean mess)
	{
		boolean netState = false;

		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conn == null) // 网络设置不存在
		{
			if (mess)
			{
				showToast(context, R.drawable.toast_kulian, "网络连接失败");
			}
		}
		else
		{
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();

			if (networkInfo == null) // 无网络连接
			{
				if (mess)
				{
					showToast(context, R.drawable.toast_kulian, "网络连接失败");
				}
			}
			else if (networkInfo.isAvailable()) // 有网络连接可用
			{
				// Only an active network that reports itself available returns true; every other
				// branch returns false.
				netState = true;
			}
			else
			{
				if (mess)
				{

					showToast(context, R.drawable.toast_kulian, "网络连接失败");

				}
			}
		}

		return netState;
	}

	/**
	 * 判断手机号是否正确
	 * 
	 * @param mobileStr
	 * @return
	 */
	public static boolean isMobileNum(String mobileStr)
	{
		boolean Flag = false;
		// Accepts exactly 11 characters starting with 13, 14, 15 or 18, and a null argument throws
		// NullPointerException.
		if (mobileStr.length() == 11)
		{
			Flag |= (mobileStr.indexOf("13") == 0);
			Flag |= (mobileStr.indexOf("15") == 0);
			Flag |= (mobileStr.indexOf("18") == 0);
			Flag |= (mobileStr.indexOf("14") == 0);
		}
		return Flag;
	}

	/**
	 * 返回自己的手机的号，失败则返回null
	 * 
	 * @return
	 */
	public static String getPhoneNumber(Context context)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The platform may return null or an empty string when the number is not stored on the
		// SIM.
		return mTelephonyMgr.getLine1Number(); // 取出本机手机号码
	}

	/**
	 * 屏幕toast弹出
	 * 
	 * @param ret
	 *            显示的文本
	 */
	public static void showToast(Context context, int id, String ret)
	{
		// A fresh view from toast_view is inflated each call and filled with the given icon
		// resource and text.
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		TextView showText = (TextView) toastRoot.findViewById(R.id.toast_text);
		ImageView showImage = (ImageView) toastRoot.findViewById(R.id.toast_image);
		showText.setText(ret);
		showImage.setImageResource(id);
		if (toast == null)
		{
			toast = new Toast(context);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 按照时间进行排序
	 * 
	 * @return
	 */

	public static ArrayList<RentalInfo> orderByTime(ArrayList<RentalInfo> list, double lat, double lng)
	{

		if (list.size() > 1)
		{
			// Bubble sort in place: newest timestamp first, and equal timestamps put the item
			// nearer to (lat, lng) first; distanceByLngLat takes longitude first, hence the
			// argument order.
			for (int i = 0; i < list.size() - 1; i++)
			{
				for (int j = 0; j < list.size() - 1; j++)
				{
					if (list.get(j).getTs() < list.get(j + 1).getTs())
					{
						RentalInfo mInfo = list.get(j);
						list.set(j, list.get(j + 1));
						list.set(j + 1, mInfo);
					}
					else if (list.get(j).getTs() == list.get(j + 1).getTs())
					{
						double dis1 = AppUtility.distanceByLngLat(lng, lat, list.get(j).getLng(), list.get(j).getLat());
						double dis2 = AppUtility.distanceByLngLat(lng, lat, list.get(j + 1).getLng(), list.get(j + 1)
								.getLat());
						if (dis1 > dis2)
						{
							RentalInfo mInfo = list.get(j);
							list.set(j, list.get(j + 1));
							list.set(j + 1, mInfo);
						}
					}
				}
			}
			return list;
		}
		else
		{
			return list;
		}
	}
	
	
	/**
	 * 按照距离进行排序
	 * 
	 * @return
	 */

	public static ArrayList<RentalInfo> orderByDistance(ArrayList<RentalInfo> list, double lat, double lng)
	{

		if (list.size() > 1)
		{
			// Bubble sort in place: nearest to (lat, lng) first, and equal distances put the newer
			// timestamp first.
			for (int i = 0; i < list.size() - 1; i++)
			{
				for (int j = 0; j < list.size() - 1; j++)
				{
					double dis1 = AppUtility.distanceByLngLat(lng, lat, list.get(j).getLng(), list.get(j).getLat());
					double dis2 = AppUtility.distanceByLngLat(lng, lat, list.get(j + 1).getLng(), list.get(j + 1)
							.getLat());
					if (dis1 > dis2)
					{
						RentalInfo mInfo = list.get(j);
						list.set(j, list.get(j + 1));
						list.set(j + 1, mInfo);
					}
					else if (dis1 == dis2)
					{
						if (list.get(j).getTs() < list.get(j + 1).getTs())
						{
							RentalInfo mInfo = list.get(j);
							list.set(j, list.get(j + 1));
							list.set(j + 1, mInfo);
						}
					}


				}
			}
			return list;
		}
		else
		{
			return list;
		}
	}
}
