/*
 * One type group of the list menu: its count as a string and its featured items.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelListTypeEntity {
	public String TypeID;
	public String TypeName;
	public String TotalNum;
	public ArrayList<FeaturedEntity> FeaturedList;
}
