/*
 * Plain holder for one facility entry, tied to its hotel through HotelID.
 */
package com.belrador.weekendhotel.entity;

public class FacilitiesEntity {
	public String Facility;
	public String FacilityName;
	public String HotelID;
	public String Icon;
}
