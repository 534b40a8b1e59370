/*
 * Carries one attraction record between Android components as a Parcelable: the public fields hold
 * the values, writeToParcel flattens them, and CREATOR rebuilds a new instance by reading them
 * back. A Parcel stores values by position with no field names, so the write and read sequences
 * must name the same fields in the same order with the same types. The two coordinates travel as
 * doubles, distence and centerDistence as ints (both start at 0), and every other field as a
 * string.
 */
package com.belrador.weekendhotel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AttractionEntity implements Parcelable{
	public String ID;
	public String Name;
	public String Lev;
	public String Cat;
	public double Glat;
	public double Glon;
	
	public String Description;
	public String ShortName;
	public String DistrictID;
	public String Themes;
	public String HotelCount;
	
	public String ImageUrl;
	public String Location;
	public String Featured;//酒店专题
	public String HighLight;
	public String HotelTypeCount;//酒店的类型
	
	public int distence = 0;//距离当前目的地的距离
	public String DistrictName;//目的地名称
	public int centerDistence = 0;//距离中心点的距离
	


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 19 values: 15 strings, 2 doubles and 2 ints. A new field must be appended here and
	 * read at the same position in createFromParcel, or every later read picks up the wrong value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(ID);
		dest.writeString(Name);
		dest.writeString(Lev);
		dest.writeString(Cat);
		dest.writeDouble(Glat);
		dest.writeDouble(Glon);
		
		dest.writeString(Description);
		dest.writeString(ShortName);
		dest.writeString(DistrictID);
		dest.writeString(Themes);
		dest.writeString(HotelCount);
		
		dest.writeString(ImageUrl);
		dest.writeString(Location);
		dest.writeString(Featured);
		dest.writeString(HighLight);
		dest.writeString(HotelTypeCount);
		
		dest.writeInt(distence);
		dest.writeString(DistrictName);
		dest.writeInt(centerDistence);
	}
	
	/**
	 * Android finds the creator through this public static field named CREATOR when it unparcels
	 * an AttractionEntity.
	 */
	public static final Parcelable.Creator<AttractionEntity> CREATOR = new  Parcelable.Creator<AttractionEntity>() {  
        @Override  
        public AttractionEntity createFromParcel(Parcel source) { 
        	// Starts from the default constructor; each read below mirrors one write in
        	// writeToParcel, in the same order and with the same type.
        	AttractionEntity entity = new AttractionEntity();
        	entity.ID = source.readString();
        	entity.Name = source.readString();
        	entity.Lev = source.readString();
        	entity.Cat= source.readString();
        	entity.Glat = source.readDouble();
        	entity.Glon = source.readDouble();
        	
        	entity.Description= source.readString();
        	entity.ShortName= source.readString();
        	entity.DistrictID= source.readString();
        	entity.Themes= source.readString();
        	entity.HotelCount= source.readString();
        	
        	entity.ImageUrl= source.readString();
        	entity.Location= source.readString();
        	entity.Featured= source.readString();
        	entity.HighLight= source.readString();
        	entity.HotelTypeCount= source.readString();
        	
        	entity.distence = source.readInt();
        	entity.DistrictName = source.readString();
        	entity.centerDistence = source.readInt();
            return entity;  
        }  
  
        @Override  
        public AttractionEntity[] newArray(int size) {  
            // Returns an array of nulls of the requested length, as the Parcelable.Creator
            // contract expects.
            return new AttractionEntity[size];  
        }  
	}; 
}
