/*
 * One page of reviews: the Result rows plus counts and descriptive fields, all kept as String
 * values.
 */
package com.belrador.weekendhotel.entity;

import java.util.ArrayList;

public class ReviewEntity {
	public ArrayList<ReviewResultEntity> Result;
	
	public String Start;
	public String ValuedCount;
	public String TotalCount;
	public String HotelName;
	
	public String DistrictName;
	public String Type;
	public String Featured;
	public String Stype;
	public String RatingType;
}
