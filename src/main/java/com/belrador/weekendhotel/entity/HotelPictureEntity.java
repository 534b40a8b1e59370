/*
 * Holds one hotel picture record. Every field is a String, including CreateDate, IsCover, IsUpdate
 * and Deleted, so those must be parsed before use.
 */
package com.belrador.weekendhotel.entity;

public class HotelPictureEntity {
	public String ID;
	public String HotelID;
	public String OTAID;
	public String Title;
	public String URL;
	
	public String SURL;
	public String CreateDate;
	public String Type;
	public String ChannelID;
	public String IsCover;
	
	public String IsUpdate;
	public String Deleted;
}
