/*
 * Groups one hotel detail response: the hotel, its reviews and its OTAInfos list.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class HotelDetailEntiy {
	public HotelDetailHotelEntity hotel;
	public ReviewEntity reviews;
	public ArrayList<OTAInfoEntity> OTAInfos;
}
