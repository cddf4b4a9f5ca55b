package com.gmail.qkzoo1978.placemark_manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.qUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens its own connection and closes it before returning, so instances are cheap to
 * create per operation, as the adapter does.
 */
public class PlacemarkDatabase extends SQLiteOpenHelper {
	
	/**************************************/
	// Database Version
	private static final int DATABASE_VERSION = 2;
 
	// Database Name
	private static final String DATABASE_NAME = "placemarksManager";
 
	// Placemarks table name
	public static final String TABLE = "placemarks";
 
	// Placemarks Table Columns names
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_STREET_NUMBER = "streetNumber";
	public static final String KEY_STREET_NAME = "streetName";
	public static final String KEY_CITY = "city";
	public static final String KEY_STATE = "state";
	public static final String KEY_COUNTRY_NAME = "countryName";
	public static final String KEY_COUNTRY_CODE = "countryCode";
	public static final String KEY_POSTAL_CODE = "postalCode";
	public static final String KEY_PHONE_1 = "phone1";
	public static final String KEY_EXTENSION_1 = "extension1";
	public static final String KEY_PHONE_2 = "phone2";
	public static final String KEY_EXTENSION_2 = "extension2";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_PARENT_ID = "parentId";
	
	public static final String KEY_ALTITUDE = "altitude";
	public static final String KEY_UNFORMATTED_ADDRESS = "unformattedAddress";
	public static final String KEY_SNIPPET = "snippet";
	public static final String KEY_TIMESTAMP = "timestamp";

	/**
	 * Context
	 */
	private Context mContext;
	
	/**
	 * Debug
	 */
	Debug debug;
	
	// Constructor
	public PlacemarkDatabase(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// Set context
		mContext = context;
		
		/**
		 * Initialize debug
		 */
		debug = new Debug(context, "com.example.placemark_manager", true);
	}
	
	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create table
		DatabaseHelper.onCreate(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseHelper.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Custom sql exec
	 */
	public void execSql(String sql){
    	// Get writable database instance
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	db.execSQL(sql);
    	db.close();
    }
	
	/**
	 * All CRUD operations (Create, Read, Update, Delete) 
	 * @param placemark
	 */
	
	// Adding new placemark
	public Long addPlacemark(Placemark placemark) {
		// Get writable database instance
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The timestamp is written on both insert and update, so it records the last write.
		String timestamp = qUtils.getTimeMilliseconds();
		 
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, placemark.getName()); // Name
		values.put(KEY_STREET_NUMBER, placemark.getStreetNumber()); // Street number
		values.put(KEY_STREET_NAME, placemark.getStreetName()); // Street
		values.put(KEY_CITY, placemark.getCity()); // City
		values.put(KEY_STATE, placemark.getState()); // State
		values.put(KEY_COUNTRY_NAME, placemark.getCountryName()); // Country name
		values.put(KEY_COUNTRY_CODE, placemark.getCountryCode()); // Country code
		values.put(KEY_POSTAL_CODE, placemark.getPostalCode()); // Postal code
		values.put(KEY_PHONE_1, placemark.getPhone1());
		values.put(KEY_EXTENSION_1, placemark.getExtension1());
		values.put(KEY_PHONE_2, placemark.getPhone2());
		values.put(KEY_EXTENSION_2, placemark.getExtension2());
		values.put(KEY_MEMO, placemark.getMemo()); // Memo
		values.put(KEY_LATITUDE, placemark.getLatitude()); // Latitude
		values.put(KEY_LONGITUDE, placemark.getLongitude()); // Longitude
		// Favorite is stored as 1 or 0. getAllPlacemarksByFavorites selects rows with favorite >
		// 0.
		values.put(KEY_FAVORITE, (placemark.isFavorite()? 1:0)); // Favorite
		values.put(KEY_PARENT_ID, placemark.getParentId()); // Parent id
		
		values.put(KEY_ALTITUDE, placemark.getAltitude());
		values.put(KEY_UNFORMATTED_ADDRESS, placemark.getUnformattedAddress());
		values.put(KEY_SNIPPET, placemark.getSnippet());
		values.put(KEY_TIMESTAMP, timestamp);
		
		// Inserting Row
		Long mRowId = db.insert(TABLE, null, values);
		
		// Close database connection
		db.close();
		return mRowId;
	}

	// Getting single placemark
	public Placemark getPlacemark(int id) {
		// Get readable database instance
		SQLiteDatabase db = this.getReadableDatabase();
 
		// The column list is explicit. Placemark(cursor) reads from this projection.
		Cursor cursor = db.query(TABLE, new String[] { 
				KEY_ID,
				KEY_NAME,
				KEY_STREET_NUMBER,
				KEY_STREET_NAME,
				KEY_CITY,
				KEY_STATE,
				KEY_COUNTRY_NAME,
				KEY_COUNTRY_CODE,
				KEY_POSTAL_CODE,
				KEY_PHONE_1,
				KEY_EXTENSION_1,
				KEY_PHONE_2,
				KEY_EXTENSION_2,
				KEY_MEMO,
				KEY_LATITUDE,
				KEY_LONGITUDE,
				KEY_FAVORITE,
				KEY_PARENT_ID,
				KEY_ALTITUDE,
				KEY_UNFORMATTED_ADDRESS,
				KEY_SNIPPET,
				KEY_TIMESTAMP}, 
				KEY_ID +"=?",
				new String[]{String.valueOf(id)}, 
				null, null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		Placemark mPlacemark = new Placemark(cursor);
		cursor.close();

		// Close database connection
		db.close();
		return mPlacemark;
	}
	
	// Getting All Placemarks
	public List<Placemark> getAllPlacemarks() {
		List<Placemark> placemarkList = new ArrayList<Placemark>();
		
		String selectQuery = "SELECT  * FROM "+TABLE+" ORDER BY "+KEY_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Placemark mPlacemark = new Placemark(cursor);
				placemarkList.add(mPlacemark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Close database connection
		db.close();
		return placemarkList;
	}
	
	// Getting All Placemarks by Folder
	public List<Placemark> getAllPlacemarksByFolder(int mParentId) {
		List<Placemark> placemarkList = new ArrayList<Placemark>();
		// The parent id is an int, concatenated straight into the SQL.
		String selectQuery = "SELECT  * FROM "+TABLE+" WHERE "+KEY_PARENT_ID+"="+mParentId+" ORDER BY "+KEY_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Placemark mPlacemark = new Placemark(cursor);
				placemarkList.add(mPlacemark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Close database connection
		db.close();
		return placemarkList;
	}
	
	// Getting search results: name, street number, street name, city, state, postal code, country code, snippet, memo
	public List<Placemark> getSearchResults(String query) {
		List<Placemark> placemarkList = new ArrayList<Placemark>();

		// Every "?" takes the same pattern. The count of placeholders (9) must equal the length of
		// selectionArgs, so adding a searched column needs one more pattern entry.
		String selectQuery = "SELECT  * FROM "+TABLE+" WHERE"
				+" "+KEY_NAME+" LIKE ? OR"
				+" "+KEY_STREET_NUMBER+" LIKE ? OR"
				+" "+KEY_STREET_NAME+" LIKE ? OR"
				+" "+KEY_CITY+" LIKE ? OR"
				+" "+KEY_STATE+" LIKE ? OR"
				+" "+KEY_POSTAL_CODE+" LIKE ? OR"
				// Country code, RS, FI, AT, SE
				+" "+KEY_COUNTRY_CODE+" LIKE ? OR"
				// Map snippet
				+" "+KEY_SNIPPET+" LIKE ? OR"
				+" "+KEY_MEMO+" LIKE ?"
				+" ORDER BY "+KEY_NAME;
		
		// Same pattern bound for every searched column
		String pattern = "%"+query+"%";
		String[] selectionArgs = new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern};
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Placemark mPlacemark = new Placemark(cursor);
				placemarkList.add(mPlacemark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Close database connection
		db.close();
		return placemarkList;
	}
	
	// Getting search results: name, street number, street name, city, state, postal code, country code, snippet, memo
	public List<Placemark> getSearchResults(String query, int limit) {
		List<Placemark> placemarkList = new ArrayList<Placemark>();

		String selectQuery = "SELECT  * FROM "+TABLE+" WHERE"
				+" "+KEY_NAME+" LIKE ? OR"
				+" "+KEY_STREET_NUMBER+" LIKE ? OR"
				+" "+KEY_STREET_NAME+" LIKE ? OR"
				+" "+KEY_CITY+" LIKE ? OR"
				+" "+KEY_STATE+" LIKE ? OR"
				+" "+KEY_POSTAL_CODE+" LIKE ? OR"
				// Country code, RS, FI, AT, SE
				+" "+KEY_COUNTRY_CODE+" LIKE ? OR"
				// Map snippet
				+" "+KEY_SNIPPET+" LIKE ? OR"
				+" "+KEY_MEMO+" LIKE ?"
				+" ORDER BY "+KEY_NAME+" LIMIT "+limit;
		
		// Same pattern bound for every searched column
		String pattern = "%"+query+"%";
		String[] selectionArgs = new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern};
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Placemark mPlacemark = new Placemark(cursor);
				placemarkList.add(mPlacemark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Close database connection
		db.close();
		return placemarkList;
	}
	
	// Getting All Placemarks by favorites
	public List<Placemark> getAllPlacemarksByFavorites() {
		debug.log("Checking for favorites **");
		
		List<Placemark> placemarkList = new ArrayList<Placemark>();
		String selectQuery = "SELECT  * FROM "+TABLE+" WHERE "+KEY_FAVORITE+">0 ORDER BY "+KEY_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Placemark mPlacemark = new Placemark(cursor);
				debug.log("Found favoorite: "+mPlacemark.getName());
				placemarkList.add(mPlacemark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Close database connection
		db.close();
		return placemarkList;
	}
	
	// Updating single placemark
	public int updatePlacemark(Placemark placemark) {
		// Get writable database instance
		SQLiteDatabase db = this.getWritableDatabase();
		
		String timestamp = qUtils.getTimeMilliseconds();
		 
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, placemark.getName()); // Name
		values.put(KEY_STREET_NUMBER, placemark.getStreetNumber()); // Street number
		values.put(KEY_STREET_NAME, placemark.getStreetName()); // Street
		values.put(KEY_CITY, placemark.getCity()); // City
		values.put(KEY_STATE, placemark.getState()); // State
		values.put(KEY_COUNTRY_NAME, placemark.getCountryName()); // Country name
		values.put(KEY_COUNTRY_CODE, placemark.getCountryCode()); // Country code
		values.put(KEY_POSTAL_CODE, placemark.getPostalCode()); // Postal code
		values.put(KEY_PHONE_1, placemark.getPhone1());
		values.put(KEY_EXTENSION_1, placemark.getExtension1());
		values.put(KEY_PHONE_2, placemark.getPhone2());
		values.put(KEY_EXTENSION_2, placemark.getExtension2());
		values.put(KEY_MEMO, placemark.getMemo()); // Memo
		values.put(KEY_LATITUDE, placemark.getLatitude()); // Latitude
		values.put(KEY_LONGITUDE, placemark.getLongitude()); // Longitude
		values.put(KEY_FAVORITE, placemark.isFavorite()); // Favorite
		values.put(KEY_PARENT_ID, placemark.getParentId()); // Parent id
		
		values.put(KEY_ALTITUDE, placemark.getAltitude());
		values.put(KEY_UNFORMATTED_ADDRESS, placemark.getUnformattedAddress());
		values.put(KEY_SNIPPET, placemark.getSnippet());
		values.put(KEY_TIMESTAMP, timestamp);
		
		// Updating row
		int mUpdateResponse = db.update(
				TABLE,  // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[]{String.valueOf(placemark.getId())}); //selections args
		
		// Close database connection
		db.close();
		return mUpdateResponse;
	}

	// Deleting single placemark
	public void deletePlacemark(Placemark placemark) {
		// Get writable database instance
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE, KEY_ID + " = ?",
				new String[]{String.valueOf(placemark.getId())});
		
		// Close database connection
		db.close();
	}
	
	// Deleting all placemarks by folder id
	public void deletePlacemarksByParentId(int parentId) {
		// Get writable database instance
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every placemark whose parentId equals the given folder id.
		db.delete(TABLE, KEY_PARENT_ID + " = ? ",
				new String[]{String.valueOf(parentId)});
		
		// Close database connection
		db.close();
	}

	// Getting placemark Count
	public int getPlacemarkCount() {
		// Counts by fetching all rows and reading the cursor's row count.
		String countQuery = "SELECT  * FROM "+TABLE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int mCount = cursor.getCount();
		cursor.close();
		
		// Close database connection
		db.close();
		return mCount;
	}
}
