/*
 * Holds one hotel list response: its menu, descriptive strings, the Result rows, and Start,
 * ValuedCount and TotalCount kept as strings.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelListEntity {
	public HotelListMenuEntity menu;
	public String Type;
	public String HotelName;
	public String DistrictName;
	public String Stype;
	
	public ArrayList<HotelListResultEntity> Result;
	public String Start;
	public String ValuedCount;
	public String TotalCount;
}
