// Stand-in for the map SDK: the checked error of its calls (the geocoder stand-in never throws it).
package com.amap.mapapi.core;

public class AMapException extends Exception
{
}
