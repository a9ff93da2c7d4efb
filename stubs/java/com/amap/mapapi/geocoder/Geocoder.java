// Stand-in for the map SDK's geocoder: there is no geocoding service, so it answers from a small
// table of places in the cities the app knows, with their real coordinates.
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder
{
	private static final Place[] PLACES = {
		new Place("北京市", "北京市", "北京市", 39.904214, 116.407413),
		new Place("天安门", "北京市", "北京市", 39.908722, 116.397499),
		new Place("中关村", "北京市", "北京市", 39.983715, 116.316403),
		new Place("西单", "北京市", "北京市", 39.913510, 116.374350),
		new Place("国贸", "北京市", "北京市", 39.908590, 116.460560),
		new Place("五道口", "北京市", "北京市", 39.992470, 116.337990),
		new Place("上海市", "上海市", "上海市", 31.230393, 121.473704),
		new Place("外滩", "上海市", "上海市", 31.240020, 121.490630),
		new Place("陆家嘴", "上海市", "上海市", 31.239700, 121.499800),
		new Place("深圳市", "广东省", "深圳市", 22.543099, 114.057868),
		new Place("华强北", "广东省", "深圳市", 22.544700, 114.086600),
		new Place("科技园", "广东省", "深圳市", 22.540500, 113.954000),
		new Place("济南市", "山东省", "济南市", 36.665282, 116.994917),
		new Place("趵突泉", "山东省", "济南市", 36.661800, 117.016800),
		new Place("大明湖", "山东省", "济南市", 36.675700, 117.024500),
		new Place("成都市", "四川省", "成都市", 30.658601, 104.064856),
		new Place("春熙路", "四川省", "成都市", 30.657300, 104.081000),
		new Place("天府广场", "四川省", "成都市", 30.657400, 104.065800),
		new Place("武汉市", "湖北省", "武汉市", 30.593087, 114.305357),
		new Place("黄鹤楼", "湖北省", "武汉市", 30.544700, 114.302500),
		new Place("江汉路", "湖北省", "武汉市", 30.579600, 114.290200),
	};

	public Geocoder(Context context)
	{
	}

	public Geocoder(Context context, String key)
	{
	}

	/** Places whose name holds every word of name and that lie in the box, at most max of them. */
	public List<Address> getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLng,
			double upperRightLat, double upperRightLng) throws AMapException
	{
		String[] words = name.trim().split("\\s+");
		List<Address> list = new ArrayList<Address>();
		for (Place place : PLACES)
		{
			if (list.size() >= max)
			{
				break;
			}
			boolean named = true;
			for (String word : words)
			{
				named &= place.name.contains(word);
			}
			if (named && place.lat >= lowerLeftLat && place.lat <= upperRightLat && place.lng >= lowerLeftLng
					&& place.lng <= upperRightLng)
			{
				list.add(toAddress(place));
			}
		}
		return list;
	}

	/** The province and city of the nearest place. */
	public List<Address> getFromLocation(double lat, double lng, int max) throws AMapException
	{
		// Unlike the SDK's geocoder, which looks up the given point itself through its service,
		// this picks the one table place nearest by squared degree difference, however far off,
		// and returns just that one address whatever max is.
		Place nearest = null;
		double best = Double.MAX_VALUE;
		for (Place place : PLACES)
		{
			double dLat = place.lat - lat;
			double dLng = place.lng - lng;
			if (dLat * dLat + dLng * dLng < best)
			{
				best = dLat * dLat + dLng * dLng;
				nearest = place;
			}
		}
		List<Address> list = new ArrayList<Address>();
		list.add(toAddress(nearest));
		return list;
	}

	/** The raw fix is taken as it is. */
	public List<Address> getFromRawGpsLocation(double lat, double lng, int max) throws AMapException
	{
		Address address = new Address(Locale.CHINA);
		address.setLatitude(lat);
		address.setLongitude(lng);
		List<Address> list = new ArrayList<Address>();
		list.add(address);
		return list;
	}

	private static Address toAddress(Place place)
	{
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(place.name);
		address.setAdminArea(place.province);
		address.setLocality(place.city);
		address.setLatitude(place.lat);
		address.setLongitude(place.lng);
		return address;
	}

	private static class Place
	{
		final String name;
		final String province;
		final String city;
		final double lat;
		final double lng;

		Place(String name, String province, String city, double lat, double lng)
		{
			this.name = name;
			this.province = province;
			this.city = city;
			this.lat = lat;
			this.lng = lng;
		}
	}
}
