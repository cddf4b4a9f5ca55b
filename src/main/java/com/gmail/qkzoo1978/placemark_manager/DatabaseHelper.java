/*
 * Creates and upgrades the placemark store. onCreate runs two CREATE TABLE statements, placemarks
 * and folders, and onUpgrade adds the placemark timestamp column to databases from version 1 or
 * earlier.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.qUtils;

public class DatabaseHelper {
	
	public static void onCreate(Context mContext, SQLiteDatabase db) {
		Debug debug = new Debug(mContext, "com.example.placemark_manager", true);
		
		debug.log("Creating placemark database.");

		// Coordinates and altitude are stored as TEXT, which matches how the map screens parse
		// them with Double.valueOf; timestamp is built in, so new databases match upgraded ones.
		final String CREATE_TABLE = "CREATE TABLE placemarks("
				+ "id INTEGER PRIMARY KEY, "
				+ "name TEXT, "
				+ "streetNumber TEXT, "
				+ "streetName TEXT, "
				+ "city TEXT, "
				+ "state TEXT, "
				+ "countryName TEXT, "
				+ "countryCode TEXT, "
				+ "postalCode TEXT, "
				+ "phone1 TEXT, "
				+ "extension1 TEXT, "
				+ "phone2 TEXT, "
				+ "extension2 TEXT, "
				+ "memo TEXT, "
				+ "latitude TEXT, "
				+ "longitude TEXT, "
				+ "favorite INTEGER, "
				+ "parentId INTEGER, "
				+ "altitude TEXT, "
				+ "unformattedAddress TEXT, "
				+ "snippet TEXT, "
				+ "timestamp TEXT)";
		
		db.execSQL(CREATE_TABLE);
		
		debug.log("Creating folder database.");
		
		final String CREATE_TABLE_FOLDERS = "CREATE TABLE folders("
				+ "id INTEGER PRIMARY KEY, "
				+ "name TEXT, "
				+ "description TEXT, "
				+ "parentId INTEGER)";
		
		db.execSQL(CREATE_TABLE_FOLDERS);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Add the timestamp column and stamp existing placemarks with the current time.
		if (oldVersion <= 1) {
			// Read once, so every existing row gets the same value, the time the upgrade ran.
			final String timestamp = qUtils.getTimeMilliseconds();
			// Runs only when oldVersion is 1 or lower; e.g. upgrading from 1 runs both statements
			// and upgrading from 2 runs neither.
			db.execSQL("ALTER TABLE placemarks ADD timestamp TEXT");
			db.execSQL("UPDATE placemarks SET timestamp=\"" + timestamp + "\"");
		}
	}
}
