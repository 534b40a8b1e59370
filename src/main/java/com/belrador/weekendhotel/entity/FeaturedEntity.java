/*
 * Holds one featured item as five strings and makes it Parcelable. writeToParcel writes ID, Name,
 * Num, Key and Type in that order, and CREATOR reads them back in the same order into a fresh
 * instance. If either sequence changes without the other, every later field is shifted.
 */
package com.belrador.weekendhotel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FeaturedEntity implements Parcelable{
	public String ID;
	public String Name;
	public String Num;
	public String Key;
	public String Type;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(Name);
		dest.writeString(Num);
		dest.writeString(Key);
		dest.writeString(Type);
	}
	
	public static final Parcelable.Creator<FeaturedEntity> CREATOR = new  Parcelable.Creator<FeaturedEntity>() {  
        @Override  
        public FeaturedEntity createFromParcel(Parcel source) { 
        	FeaturedEntity entity = new FeaturedEntity();
        	entity.ID = source.readString();
        	entity.Name = source.readString();
        	entity.Num = source.readString();
        	entity.Key = source.readString();
        	entity.Type = source.readString();
            return entity;  
        }  
  
        @Override  
        public FeaturedEntity[] newArray(int size) {  
            return new FeaturedEntity[size];  
        }  
	}; 
}
