/*
 * Process-wide mutable state shared by the activities: endpoint addresses built from one base, the
 * current city and coordinates with a flag telling whether a fix has arrived, and the facilities
 * list HotelInfoActivity lays out.
 */
package com.belrador.weekendhotel.utils;

import com.belrador.weekendhotel.entity.FacilitiesEntity;

import java.util.ArrayList;

public class Utils {

	/**
	 * The hotel service's address. The system property "hotelservice.url" points the app at
	 * another one, such as a replacement on this machine.
	 */
	public static String SERVICE = System.getProperty("hotelservice.url", "http://api.hotelservice.example");

	/**
	 * Each address is concatenated once at class initialization, so later assignments to SERVICE
	 * do not reach these.
	 */
	public static String VERSION_URL = SERVICE + "/api/Version/GetLatestAppVersion";
	public static String CITYINFO_URL = SERVICE + "/api/dest/GetCityInfoByName?";
	public static String ATTRACTION_URL = SERVICE + "/api/attraction/GetAttractionByCity";
	public static String HOTEL_URL = SERVICE + "/api/hotel/search?";
	public static String HOTELDETAIL_URL = SERVICE + "/api/hotel/get?";
	public static String HOTELCOMMENTS_URL = SERVICE + "/api/hotel/GetComments?";
	public static String HOTELIMAGE_URL = SERVICE + "/api/hotel/gethotelphotos?";
	public static String ATTRACTION_LIST_URL = SERVICE + "/api/attraction/AttractionQuery?";

	public static String city = "上海";
	public static double latitude = 31.230400;
	public static double longtitude = 121.474000;
	public static boolean isUpdate = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean hasLocationServer = true;

	/**
	 * Null until assigned; HotelInfoActivity calls size() on it, so it must be set before that
	 * activity starts.
	 */
	public static ArrayList<FacilitiesEntity> facilities;
}
