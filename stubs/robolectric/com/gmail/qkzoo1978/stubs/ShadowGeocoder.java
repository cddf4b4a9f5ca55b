/*
 * Stand-in for the device's geocoding backend: a Robolectric shadow of android.location.Geocoder,
 * registered in src/test/resources/robolectric.properties. It answers from the small address table
 * below: a name look-up returns the entries holding every word of the query, a reverse look-up the
 * entry nearest the point (within 50 km, as a real backend finds nothing at sea).
 */
package com.gmail.qkzoo1978.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	/** number, street, city, state, postal code, country, country code, latitude, longitude */
	static final String[][] ADDRESSES = {
		{ "1600", "Amphitheatre Parkway", "Mountain View", "CA", "94043", "United States", "US", "37.4220", "-122.0841" },
		{ "1", "Infinite Loop", "Cupertino", "CA", "95014", "United States", "US", "37.3318", "-122.0312" },
		{ "350", "Fifth Avenue", "New York", "NY", "10118", "United States", "US", "40.7484", "-73.9857" },
		{ "10", "Downing Street", "London", "England", "SW1A 2AA", "United Kingdom", "GB", "51.5034", "-0.1276" },
		{ "5", "Avenue Anatole France", "Paris", "Ile-de-France", "75007", "France", "FR", "48.8584", "2.2945" },
		{ "1", "Pariser Platz", "Berlin", "Berlin", "10117", "Germany", "DE", "52.5163", "13.3777" },
	};

	private static final double MAX_KM = 50;

	@Implementation
	protected static boolean isPresent() {
		// Always reports a geocoding backend, unlike Android, where isPresent returns false on
		// devices without a geocoding service.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		// A null name fails here with NullPointerException from toLowerCase, unlike Android, which
		// throws IllegalArgumentException for a null locationName.
		List<String> words = words(locationName);
		List<Address> found = new ArrayList<Address>();
		for (String[] entry : ADDRESSES) {
			if (!words.isEmpty() && words(String.join(" ", entry)).containsAll(words) && found.size() < maxResults) {
				found.add(toAddress(entry));
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
		// There is no range check here, unlike Android, whose getFromLocation throws
		// IllegalArgumentException for a latitude outside -90 to 90 or a longitude outside -180 to
		// 180.
		List<String[]> near = new ArrayList<String[]>();
		for (String[] entry : ADDRESSES) {
			if (km(entry, latitude, longitude) <= MAX_KM) {
				near.add(entry);
			}
		}
		Collections.sort(near, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(km(a, latitude, longitude), km(b, latitude, longitude));
			}
		});
		List<Address> found = new ArrayList<Address>();
		for (String[] entry : near.subList(0, Math.min(maxResults, near.size()))) {
			found.add(toAddress(entry));
		}
		return found;
	}

	private static List<String> words(String text) {
		return Arrays.asList(text.toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", " ").trim().split(" "));
	}

	private static double km(String[] entry, double latitude, double longitude) {
		return km(Double.parseDouble(entry[7]), Double.parseDouble(entry[8]), latitude, longitude);
	}

	/** Great-circle distance in km. */
	static double km(double latitude1, double longitude1, double latitude2, double longitude2) {
		double lat1 = Math.toRadians(latitude1), lat2 = Math.toRadians(latitude2);
		double dLat = lat2 - lat1, dLon = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Address toAddress(String[] entry) {
		Address address = new Address(Locale.getDefault());
		address.setSubThoroughfare(entry[0]);
		address.setThoroughfare(entry[1]);
		address.setLocality(entry[2]);
		address.setAdminArea(entry[3]);
		address.setPostalCode(entry[4]);
		address.setCountryName(entry[5]);
		address.setCountryCode(entry[6]);
		address.setLatitude(Double.parseDouble(entry[7]));
		address.setLongitude(Double.parseDouble(entry[8]));
		address.setAddressLine(0, entry[0] + " " + entry[1] + ", " + entry[2] + ", " + entry[3] + " " + entry[4] + ", " + entry[5]);
		return address;
	}
}
