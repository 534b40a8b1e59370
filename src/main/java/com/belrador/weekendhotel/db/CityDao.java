/*
 * Stores cities in the citys table of hotel_db and reads them back as CityEntity objects, through
 * a writable handle opened in the constructor and held until close.
 */
package com.belrador.weekendhotel.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrador.weekendhotel.entity.CityEntity;

import java.util.ArrayList;

public class CityDao {
	private SQLiteDatabase db;
	private String dbName = "hotel_db";
	private int version = 1;

	public CityDao(Context context) {
		DBHelper dbHelper = new DBHelper(context, dbName, null, version);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 保存城市
	 * 
	 * @param entitys
	 */
	public void add(ArrayList<CityEntity> entitys) {

		// _ID is not unique, so repeated adds store duplicate cities unless deleteAll runs first.
		ContentValues values = new ContentValues();
		for (CityEntity entity : entitys) {
			values.clear();
			values.put("_ID", entity.ID);
			values.put("Name", entity.Name);
			values.put("pinyin", entity.pinyin);
			values.put("lat", entity.lat);
			values.put("lon", entity.lon);
			db.insert(DBHelper.CITY_TABLE, null, values);
		}
	}

	/**
	 * 获取所有城市
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public ArrayList<CityEntity> getCitys() {
		ArrayList<CityEntity> citys = new ArrayList<CityEntity>();
		Cursor cursor = db.query(DBHelper.CITY_TABLE, null, null, null, null,
				null, null);

		while (cursor.moveToNext()) {
			CityEntity entity = new CityEntity();
			entity.ID = cursor.getString(1);
			entity.Name = cursor.getString(2);
			// The list keeps only the first letter of pinyin, upper-cased, e.g. " beijing" becomes
			// "B". Each row therefore needs a non-empty pinyin, or trim or substring throws.
			// toUpperCase uses the default locale, which the annotation on this method allows.
			entity.pinyin = cursor.getString(3).trim().substring(0, 1).toUpperCase();
			entity.lat = cursor.getDouble(4);
			entity.lon = cursor.getDouble(5);
			citys.add(entity);
		}
		cursor.close();
		return citys;
	}

	public CityEntity getCityByName(String cityName) {
		CityEntity city = null;
		Cursor cursor = db.query(DBHelper.CITY_TABLE, null, "Name = ?",
				new String[] { cityName }, null, null, null);

		// If several rows share the name the last one wins, and if none match the method returns
		// null. Unlike getCitys, this keeps the whole pinyin.
		while (cursor.moveToNext()) {
			city = new CityEntity();
			city.ID = cursor.getString(1);
			city.Name = cursor.getString(2);
			city.pinyin = cursor.getString(3);
			city.lat = cursor.getDouble(4);
			city.lon = cursor.getDouble(5);
		}
		cursor.close();

		return city;
	}
	
	public CityEntity getCityById(String cityId) {
		CityEntity city = null;
		Cursor cursor = db.query(DBHelper.CITY_TABLE, null, "_ID = ?",
				new String[] { cityId }, null, null, null);

		// Works like getCityByName: null when no row matches, and the last row when several do.
		while (cursor.moveToNext()) {
			city = new CityEntity();
			city.ID = cursor.getString(1);
			city.Name = cursor.getString(2);
			city.pinyin = cursor.getString(3);
			city.lat = cursor.getDouble(4);
			city.lon = cursor.getDouble(5);
		}
		cursor.close();

		return city;
	}
	
	/**
	 * 删除所有城市
	 */
	public void deleteAll() {
		db.delete(DBHelper.CITY_TABLE, null, null);
	}

	/**
	 * 关闭
	 */
	public void close() {
		db.close();
	}
}
