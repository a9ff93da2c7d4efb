/*
 * Holds one residential community's details. Each field is settable and, apart from id and ts,
 * readable through a plain getter. Numbers start at 0 and strings at null, and nothing is checked
 * or converted on the way in.
 */
package com.soltenix.hezuke.android.info;

/**
 * 小区信息
 */
public class CommunityInfo 
{
	private int id = 0;
	private int ts = 0;
	/**
	 * Both coordinates are 0 until set, so an unset position reads as 0, 0.
	 */
	private double lat = 0;
	private double lng = 0;
	private String name = null;
	/**
	 * Kept as text, not parsed into a number.
	 */
	private String year = null;
	private String imgStr = null;	// 图片地址，以|分隔
	private String address = null;
	private String pr = null;
	private String des = null;
	private String traffic = null;
	private String cp = null;
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public void setTs(int ts) 
	{
		this.ts = ts;
	}
	
	public double getLat() 
	{
		return lat;
	}
	
	public void setLat(double lat) 
	{
		this.lat = lat;
	}
	
	public double getLng() 
	{
		return lng;
	}
	
	public void setLng(double lng) 
	{
		this.lng = lng;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	
	public String getYear() 
	{
		return year;
	}
	
	public void setYear(String year) 
	{
		this.year = year;
	}
	
	public String getImgStr() 
	{
		return imgStr;
	}
	
	public void setImgStr(String imgStr) 
	{
		this.imgStr = imgStr;
	}
	
	public String getAddress() 
	{
		return address;
	}
	
	public void setAddress(String address) 
	{
		this.address = address;
	}
	
	public String getPr() 
	{
		return pr;
	}
	
	public void setPr(String pr) 
	{
		this.pr = pr;
	}
	
	public String getDes() 
	{
		return des;
	}
	
	public void setDes(String des) 
	{
		this.des = des;
	}
	
	public String getTraffic() 
	{
		return traffic;
	}
	
	public void setTraffic(String traffic) 
	{
		this.traffic = traffic;
	}
	
	public String getCp() 
	{
		return cp;
	}
	
	public void setCp(String cp) 
	{
		this.cp = cp;
	}

}
