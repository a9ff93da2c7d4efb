/*
 * Holds an area's name together with its list of StateInfo entries; both stay null until their
 * setters are called.
 */
package com.soltenix.hezuke.android.info;

import java.util.ArrayList;

/**
 * 各种地区选择
 */
public class AreaInfo 
{
	private String areaName = null;
	private ArrayList<StateInfo> list = null;
	
	public String getAreaName() 
	{
		return areaName;
	}
	
	public void setAreaName(String areaName) 
	{
		this.areaName = areaName;
	}
	
	public ArrayList<StateInfo> getList() 
	{
		return list;
	}
	
	public void setList(ArrayList<StateInfo> list) 
	{
		this.list = list;
	}

}
