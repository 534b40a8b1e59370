/*
 * Flat holder for one hotel's detail fields, plus its Facilities and FeaturedList lists. Every
 * scalar is a String, including coordinates, prices, counts and IsValued and InChina, so values
 * must be parsed before arithmetic or tests. HotelListResultEntity keeps GLat, GLon, IsValued and
 * InChina as doubles and booleans, so copying between the two needs conversion.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelDetailHotelEntity {
	public String Id;
	public String Name;
	public String EName;
	public String Address;
	public String Telephone;
	
	public String Score;
	public String Rank;
	public String Currency;
	public String MinPrice;
	public String MaxPrice;
	
	public String GLat;
	public String GLon;
	public String Star;
	public String ReviewCount;
	public String IsValued;
	
	public String DistrictCount;
	public String Picture;
	public String Zone;
	public String Location;
	public String DistrictName;
	
	public String ZoneName;
	public String DistrictEName;
	public String LocationName;
	public String PictureCount;
	public String OfficalPictureCount;
	
	public String DistrictId;
	public String VoteComponenets;
	public String UseBookingRule;
	public String InChina;
	public String HotelSource;
	
	public String Description;
	
	public ArrayList<FacilitiesEntity> Facilities;
	public ArrayList<FeaturedEntity> FeaturedList;
}
