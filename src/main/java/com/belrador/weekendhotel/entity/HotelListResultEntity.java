/*
 * Holds one hotel row of a list result, with its featured items and an OTAIDEntity. Unlike
 * HotelDetailHotelEntity, GLat and GLon are doubles and IsValued and InChina are booleans, so
 * values copied between the two classes need conversion. Prices, score, star and counts remain
 * strings.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelListResultEntity {
	public String Id;
	public String Name;
	public String EName;
	public String Address;
	public String Telephone;
	
	public String Score;
	public String Rank;
	public String PicSURL;
	public String Currency;
	public String MinPrice;
	
	public String MaxPrice;
	public double GLat;
	public double GLon;
	public String Star;
	public String ReviewCount;
	
	public boolean IsValued;
	public ArrayList<FeaturedEntity> FeaturedList;
	public OTAIDEntity OTAID;
	
	
	
	public String DistrictCount;
	public String Picture;
	public String Zone;
	public String Location;
	public String DistrictName;
	
	public String ZoneName;
	public String LocationName;
	public String PictureCount;
	public String OfficalPictureCount;
	
	public String DistrictId;
	public String VoteComponenets;
	public boolean InChina;
	public String HotelSource;
}
