/*
 * Defines the schema for the attractions and citys tables and rebuilds it when the database
 * version rises.
 */
package com.belrador.weekendhotel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public static final String ATTRACTION_TABLE = "attractions";
	public static final String CITY_TABLE = "citys";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table puts its own autoincrement id in column 0, ahead of _ID, which is why the
		// DAOs read fields from index 1. Numeric values such as Glat and lat are declared VARCHAR.
		String create_attraction_table = "CREATE TABLE IF NOT EXISTS "
				+ ATTRACTION_TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " _ID VARCHAR,  " + " Name VARCHAR,  " + " Lev VARCHAR,  "
				+ " Cat VARCHAR,  " + " Glat VARCHAR,  " + " Glon VARCHAR,  "
				+ " Description VARCHAR,  " + " ShortName VARCHAR,  "
				+ " DistrictID VARCHAR,  " + " Themes VARCHAR,  "
				+ " HotelCount VARCHAR,  " + " ImageUrl VARCHAR,  "
				+ " Location VARCHAR,  " + " Featured VARCHAR, "
				+ " HighLight VARCHAR, " + " HotelTypeCount VARCHAR, "
				+ " DistrictName VARCHAR)";
		
		String create_city_table = "CREATE TABLE IF NOT EXISTS "
				+ CITY_TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " _ID VARCHAR,  " + " Name VARCHAR,  " + " pinyin VARCHAR, " +
				" lat VARCHAR, " +
				" lon VARCHAR)";

		db.execSQL(create_attraction_table);
		db.execSQL(create_city_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables along with their rows and recreates them empty, so stored
		// data must be fetched again after the version number rises.
		db.execSQL("DROP TABLE IF EXISTS " + ATTRACTION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CITY_TABLE);
		onCreate(db);
	}
}
