/*
 * Holds one named place and its latitude and longitude as doubles. The name starts null and both
 * coordinates 0, and the setters store values unchecked.
 */
package com.soltenix.hezuke.android.info;

/**
 * 地铁站或地区中的单个地点
 */
public class StateInfo 
{
	private String stateName = null;
	private double lat = 0;
	private double lng = 0;
	
	public String getStateName() 
	{
		return stateName;
	}
	
	public void setStateName(String stateName) 
	{
		this.stateName = stateName;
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

}
