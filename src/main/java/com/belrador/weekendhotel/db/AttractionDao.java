/*
 * Stores attraction records in the attractions table of hotel_db and reads them back as
 * AttractionEntity objects. The constructor opens a writable database through DBHelper at version
 * 1, and every method uses that one handle until close is called. Rows are written by column name
 * but read mostly by column position, so the reads depend on the column order that DBHelper
 * creates.
 */
package com.belrador.weekendhotel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrador.weekendhotel.entity.AttractionEntity;

import java.util.ArrayList;

public class AttractionDao {
	private SQLiteDatabase db;
	private String dbName = "hotel_db";
	private int version = 1;

	/**
	 * Getting the writable database runs DBHelper.onCreate when the database does not exist yet,
	 * so the tables are in place before any other method uses them.
	 */
	public AttractionDao(Context context) {
		DBHelper dbHelper = new DBHelper(context, dbName, null, version);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 保存景点
	 * 
	 * @param entitys
	 */
	public void add(ArrayList<AttractionEntity> entitys) {

		// One ContentValues is reused and cleared for each entity, so no value carries over from
		// one row into the next. _ID has no unique constraint, so adding the same list twice
		// stores every attraction twice. deleteAll empties the table when a fresh copy is wanted.
		ContentValues values = new ContentValues();
		for (AttractionEntity entity : entitys) {
			values.clear();
			values.put("_ID", entity.ID);
			values.put("Name", entity.Name);
			values.put("Lev", entity.Lev);
			values.put("Cat", entity.Cat);
			values.put("Glat", entity.Glat);
			values.put("Glon", entity.Glon);
			values.put("Description", entity.Description);
			values.put("ShortName", entity.ShortName);
			values.put("DistrictID", entity.DistrictID);
			values.put("Themes", entity.Themes);
			values.put("HotelCount", entity.HotelCount);
			values.put("ImageUrl", entity.ImageUrl);
			values.put("Location", entity.Location);
			values.put("Featured", entity.Featured);
			values.put("HotelTypeCount", entity.HotelTypeCount);
			values.put("HighLight", entity.HighLight);
			values.put("DistrictName", entity.DistrictName);

			db.insert(DBHelper.ATTRACTION_TABLE, null, values);
		}
	}

	/**
	 * 获取指定城市的景点
	 * 
	 * @param cityId
	 * @return
	 */
	public ArrayList<AttractionEntity> getAttractionsByCityId(String cityId) {
		ArrayList<AttractionEntity> entitys = new ArrayList<AttractionEntity>();
		// Index 0 is the autoincrement id, so reading starts at 1 with _ID. Index 15 is HighLight
		// and 16 is HotelTypeCount, which follows the table's column order rather than the order
		// add puts them in.
		Cursor cursor = db.query(DBHelper.ATTRACTION_TABLE, null,
				"DistrictID = ?", new String[] { cityId }, null, null, null);

		while (cursor.moveToNext()) {
			AttractionEntity entity = new AttractionEntity();
			entity.ID = cursor.getString(1);
			entity.Name = cursor.getString(2);
			entity.Lev = cursor.getString(3);
			entity.Cat = cursor.getString(4);
			// Glat and Glon sit in VARCHAR columns; getDouble converts the stored text back to a
			// number, e.g. "31.23" to 31.23.
			entity.Glat = cursor.getDouble(5);
			entity.Glon = cursor.getDouble(6);
			entity.Description = cursor.getString(7);
			entity.ShortName = cursor.getString(8);
			entity.DistrictID = cursor.getString(9);
			entity.Themes = cursor.getString(10);
			entity.HotelCount = cursor.getString(11);
			entity.ImageUrl = cursor.getString(12);
			entity.Location = cursor.getString(13);
			entity.Featured = cursor.getString(14);
			entity.HighLight = cursor.getString(15);
			entity.HotelTypeCount = cursor.getString(16);
			// DistrictName is looked up by name instead of by position, so only this field still
			// reads correctly if earlier columns move.
			entity.DistrictName = cursor.getString(cursor.getColumnIndex("DistrictName"));
			entitys.add(entity);
		}
		cursor.close();
		return entitys;
	}

	/**
	 * 获取指定景点
	 * 
	 * @param Id
	 * @return
	 */
	public ArrayList<AttractionEntity> getAttractionsById(String Id) {
		// _ID is not unique, so this returns a list. It is empty when nothing matches and holds
		// several entries if the same attraction was added more than once.
		ArrayList<AttractionEntity> entitys = new ArrayList<AttractionEntity>();
		Cursor cursor = db.query(DBHelper.ATTRACTION_TABLE, null, "_ID = ?",
				new String[] { Id }, null, null, null);

		while (cursor.moveToNext()) {
			AttractionEntity entity = new AttractionEntity();
			entity.ID = cursor.getString(1);
			entity.Name = cursor.getString(2);
			entity.Lev = cursor.getString(3);
			entity.Cat = cursor.getString(4);
			entity.Glat = cursor.getDouble(5);
			entity.Glon = cursor.getDouble(6);
			entity.Description = cursor.getString(7);
			entity.ShortName = cursor.getString(8);
			entity.DistrictID = cursor.getString(9);
			entity.Themes = cursor.getString(10);
			entity.HotelCount = cursor.getString(11);
			entity.ImageUrl = cursor.getString(12);
			entity.Location = cursor.getString(13);
			entity.Featured = cursor.getString(14);
			entity.HighLight = cursor.getString(15);
			entity.HotelTypeCount = cursor.getString(16);
			entity.DistrictName = cursor.getString(cursor.getColumnIndex("DistrictName"));
			entitys.add(entity);
		}
		cursor.close();
		return entitys;
	}

	/**
	 * 删除所有景点
	 */
	public void deleteAll() {
		// Removes every row but keeps the table. The AUTOINCREMENT counter for id is not reset, so
		// new rows continue numbering after the old ones.
		db.delete(DBHelper.ATTRACTION_TABLE, null, null);
	}

	public ArrayList<AttractionEntity> getAllAttraction() {
		ArrayList<AttractionEntity> entitys = new ArrayList<AttractionEntity>();
		// Reads the whole table with the same positional mapping as the two filtered queries, so a
		// change to the column order must be made in all three.
		Cursor cursor = db.query(DBHelper.ATTRACTION_TABLE, null, null, null,
				null, null, null);

		while (cursor.moveToNext()) {
			AttractionEntity entity = new AttractionEntity();
			entity.ID = cursor.getString(1);
			entity.Name = cursor.getString(2);
			entity.Lev = cursor.getString(3);
			entity.Cat = cursor.getString(4);
			entity.Glat = cursor.getDouble(5);
			entity.Glon = cursor.getDouble(6);
			entity.Description = cursor.getString(7);
			entity.ShortName = cursor.getString(8);
			entity.DistrictID = cursor.getString(9);
			entity.Themes = cursor.getString(10);
			entity.HotelCount = cursor.getString(11);
			entity.ImageUrl = cursor.getString(12);
			entity.Location = cursor.getString(13);
			entity.Featured = cursor.getString(14);
			entity.HighLight = cursor.getString(15);
			entity.HotelTypeCount = cursor.getString(16);
			entity.DistrictName = cursor.getString(cursor.getColumnIndex("DistrictName"));
			entitys.add(entity);
		}
		cursor.close();
		return entitys;
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Closes the shared handle, after which this DAO cannot query again.
		db.close();
	}
}
