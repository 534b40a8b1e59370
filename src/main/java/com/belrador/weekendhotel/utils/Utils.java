package com.belrador.weekendhotel.utils;

import com.belrador.weekendhotel.entity.FacilitiesEntity;

import java.util.ArrayList;

public class Utils {

	public static String VERSION_URL = "http://api.hotelservice.example/api/Version/GetLatestAppVersion";
	public static String CITYINFO_URL = "http://api.hotelservice.example/api/dest/GetCityInfoByName?";
	public static String ATTRACTION_URL = "http://api.hotelservice.example/api/attraction/GetAttractionByCity";
	public static String HOTEL_URL = "http://api.hotelservice.example/api/hotel/search?";
	public static String HOTELDETAIL_URL = "http://api.hotelservice.example/api/hotel/get?";
	public static String HOTELCOMMENTS_URL = "http://api.hotelservice.example/api/hotel/GetComments?";
	public static String HOTELIMAGE_URL = "http://api.hotelservice.example/api/hotel/gethotelphotos?";
	public static String ATTRACTION_LIST_URL = "http://api.hotelservice.example/api/attraction/AttractionQuery?";

	public static String city = "上海";
	public static double latitude = 31.230400;
	public static double longtitude = 121.474000;
	public static boolean isUpdate = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean hasLocationServer = true;

	public static ArrayList<FacilitiesEntity> facilities;
}
