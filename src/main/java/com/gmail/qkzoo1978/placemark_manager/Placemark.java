/*
 * Holds one placemark's address parts, phones, memo, coordinates, favorite flag and parent folder,
 * with every text value kept as a string. It is filled from a database cursor, from a geocoder
 * Address through convertAddress, or through setters. buildUnformattedAddresss then derives the
 * one-line address from the parts, and hasPreciseLocationData checks the coordinate strings with
 * qMath.isNumeric.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.database.Cursor;
import android.location.Address;

import com.gmail.qkzoo1978.library.qMath;

/**
 * One row of the placemarks table. Text fields are never null; they default to "".
 */
public class Placemark {

	/**
	 * -1 marks a placemark not read from the table; the cursor constructor overwrites it with the
	 * row id.
	 */
	private int id = -1;
	private String name = "";
	private String streetNumber = "";
	private String streetName = "";
	private String city = "";
	private String state = "";
	private String countryName = "";
	private String countryCode = "";
	private String postalCode = "";
	private String phone1 = "";
	private String extension1 = "";
	private String phone2 = "";
	private String extension2 = "";
	private String memo = "";
	/**
	 * Coordinates and altitude are text, so an empty string means unknown rather than 0.
	 */
	private String latitude = "";
	private String longitude = "";
	private boolean favorite = false;
	/**
	 * Id of the containing folder; -1 is the top level, as for Folder.
	 */
	private int parentId = -1;
	private String altitude = "";
	private String unformattedAddress = "";
	private String snippet = "";
	/**
	 * There is no setter: the value is only set from the cursor and otherwise stays "".
	 */
	private String timestamp = "";

	public Placemark() {
	}

	/**
	 * Reads the cursor's current row by column name.
	 */
	public Placemark(Cursor cursor) {
		// Column indexes are looked up by name each time, so the query may return columns in any
		// order, but every KEY_ column read here has to be present.
		this.id = cursor.getInt(cursor.getColumnIndex(PlacemarkDatabase.KEY_ID));
		this.name = text(cursor, PlacemarkDatabase.KEY_NAME);
		this.streetNumber = text(cursor, PlacemarkDatabase.KEY_STREET_NUMBER);
		this.streetName = text(cursor, PlacemarkDatabase.KEY_STREET_NAME);
		this.city = text(cursor, PlacemarkDatabase.KEY_CITY);
		this.state = text(cursor, PlacemarkDatabase.KEY_STATE);
		this.countryName = text(cursor, PlacemarkDatabase.KEY_COUNTRY_NAME);
		this.countryCode = text(cursor, PlacemarkDatabase.KEY_COUNTRY_CODE);
		this.postalCode = text(cursor, PlacemarkDatabase.KEY_POSTAL_CODE);
		this.phone1 = text(cursor, PlacemarkDatabase.KEY_PHONE_1);
		this.extension1 = text(cursor, PlacemarkDatabase.KEY_EXTENSION_1);
		this.phone2 = text(cursor, PlacemarkDatabase.KEY_PHONE_2);
		this.extension2 = text(cursor, PlacemarkDatabase.KEY_EXTENSION_2);
		this.memo = text(cursor, PlacemarkDatabase.KEY_MEMO);
		this.latitude = text(cursor, PlacemarkDatabase.KEY_LATITUDE);
		this.longitude = text(cursor, PlacemarkDatabase.KEY_LONGITUDE);
		// Any positive stored value counts as favorite; 0, a negative value or NULL read as 0 does
		// not.
		this.favorite = cursor.getInt(cursor.getColumnIndex(PlacemarkDatabase.KEY_FAVORITE)) > 0;
		this.parentId = cursor.getInt(cursor.getColumnIndex(PlacemarkDatabase.KEY_PARENT_ID));
		this.altitude = text(cursor, PlacemarkDatabase.KEY_ALTITUDE);
		this.unformattedAddress = text(cursor, PlacemarkDatabase.KEY_UNFORMATTED_ADDRESS);
		this.snippet = text(cursor, PlacemarkDatabase.KEY_SNIPPET);
		this.timestamp = text(cursor, PlacemarkDatabase.KEY_TIMESTAMP);
	}

	private static String text(Cursor cursor, String column) {
		// A NULL column comes back as null and is turned into "", keeping the non-null rule.
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? "" : value;
	}

	/**
	 * Takes the address parts and coordinates of a geocoder result; parts it lacks stay as they are.
	 */
	public void convertAddress(Address address) {
		// Each part is copied only when the geocoder supplied it, so the name, the memo and parts
		// missing from this result keep their earlier values.
		if (address.getSubThoroughfare() != null) streetNumber = address.getSubThoroughfare();
		if (address.getThoroughfare() != null) streetName = address.getThoroughfare();
		if (address.getLocality() != null) city = address.getLocality();
		if (address.getAdminArea() != null) state = address.getAdminArea();
		if (address.getPostalCode() != null) postalCode = address.getPostalCode();
		if (address.getCountryName() != null) countryName = address.getCountryName();
		if (address.getCountryCode() != null) countryCode = address.getCountryCode();
		// The geocoder's phone goes to phone1; phone2 and both extensions are never touched.
		if (address.getPhone() != null) phone1 = address.getPhone();
		// getLatitude is called only after hasLatitude confirms a value; e.g. 37.43 is stored as
		// "37.43".
		if (address.hasLatitude()) latitude = String.valueOf(address.getLatitude());
		if (address.hasLongitude()) longitude = String.valueOf(address.getLongitude());
	}

	/**
	 * True when both coordinates are numbers.
	 */
	public boolean hasPreciseLocationData() {
		return qMath.isNumeric(latitude) && qMath.isNumeric(longitude);
	}

	/**
	 * Joins the address fields into unformattedAddress, e.g. "12 Main St, Springfield, IL 62701,
	 * United States". True when the result is not empty.
	 */
	public boolean buildUnformattedAddresss() {
		StringBuilder sb = new StringBuilder();
		// Four parts: street number and name joined by a space, city, state and postal code joined
		// by a space, and country; trim drops the space when one half is empty.
		String[] parts = { (streetNumber + " " + streetName).trim(), city, (state + " " + postalCode).trim(), countryName };
		for (String part : parts) {
			// Blank parts are skipped, and the separator goes only between kept parts. With only
			// city "Springfield" and state "IL" set, the result is "Springfield, IL".
			if (part.trim().length() > 0) {
				sb.append(sb.length() > 0 ? ", " : "").append(part.trim());
			}
		}
		// The field is overwritten even when the result is empty, which clears any earlier value.
		unformattedAddress = sb.toString();
		return unformattedAddress.length() > 0;
	}

	/**
	 * Setters store the value as given, so only callers keep text fields non-null here.
	 */
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStreetNumber() { return streetNumber; }
	public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
	public String getStreetName() { return streetName; }
	public void setStreetName(String streetName) { this.streetName = streetName; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getCountryName() { return countryName; }
	public void setCountryName(String countryName) { this.countryName = countryName; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
	public String getPhone1() { return phone1; }
	public void setPhone1(String phone1) { this.phone1 = phone1; }
	public String getExtension1() { return extension1; }
	public void setExtension1(String extension1) { this.extension1 = extension1; }
	public String getPhone2() { return phone2; }
	public void setPhone2(String phone2) { this.phone2 = phone2; }
	public String getExtension2() { return extension2; }
	public void setExtension2(String extension2) { this.extension2 = extension2; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	public String getAltitude() { return altitude; }
	public void setAltitude(String altitude) { this.altitude = altitude; }
	public String getUnformattedAddress() { return unformattedAddress; }
	public void setUnformattedAddress(String unformattedAddress) { this.unformattedAddress = unformattedAddress; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String snippet) { this.snippet = snippet; }
	public String getTimestamp() { return timestamp; }
}
