/*
 * Shared string keys: UPDATE with two update-URL keys, and LOCATION with city, latitude and
 * longitude keys. Readers and writers must use the same constant, keeping the spelling longtitude.
 */
package com.belrador.weekendhotel.utils;

public class Configs {
	public static final String UPDATE = "update";
	public static final String UPDATE_CITY_URL = "update_city_url";//服务器更新文件地址
	public static final String UPDATE_Att_URL = "update_attraction_url";//服务器更新文件地址

	public static final String LOCATION = "location";
	public static final String LOCATION_CITY = "city";
	public static final String LOCATION_LATITUDE = "latitude";
	public static final String LOCATION_LONGTITUDE = "longtitude";

}
