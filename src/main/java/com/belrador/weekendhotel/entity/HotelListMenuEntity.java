/*
 * Menu part of a hotel list: the type groups, the attraction entries and TotalNum as a string.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelListMenuEntity {
	public ArrayList<HotelListTypeEntity> TypeItems;
	public ArrayList<HotelListAttractionEntity> Attractions;
	public String TotalNum;
}
