/*
 * One channel offer for a hotel: price and URL as strings, two boolean flags and an int type.
 */
package com.belrador.weekendhotel.entity;

public class OTAInfoEntity {
	public String Name;
	public String EName;
	public String Price;
	public String AccessURL;
	public String ChannelID;
	
	public String OTAHotelID;
	public boolean CanSyncPrice;
	public boolean IsInnerOpen;
	public int type;
}
