/*
 * Five-string attraction entry of the list menu, with the same fields as FeaturedEntity but not
 * Parcelable.
 */
package com.belrador.weekendhotel.entity;

public class HotelListAttractionEntity {
	public String ID;
	public String Name;
	public String Num;
	public String Key;
	public String Type;
}
