/*
 * Stateless numeric helpers: number checks, great-circle distance, rounding, fixed-factor unit
 * conversions and a clock-time window test that handles windows crossing midnight.
 */
package com.gmail.qkzoo1978.library;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Date;

public class qMath {

	public static final boolean isNumeric(String str) {

		  NumberFormat formatter = NumberFormat.getInstance();
		  ParsePosition pos = new ParsePosition(0);
		  formatter.parse(str, pos);
		  // The whole string must be consumed by the default-locale parser: 12abc stops at index 2
		  // of 5 and fails, and an empty string is rejected outright.
		  return str.length() > 0 && str.length() == pos.getIndex();
	}

	/* Great-circle distance in kilometers between two points given in degrees */
	public static final Double haversine(Double lat1, Double lon1, Double lat2,
			Double lon2) {
		Double distance = 0D;

		Double earthRadius = 6371D; // kilometers (or 3958.75 miles)

		Double dLat = toRad(lat2 - lat1);
		Double dLon = toRad(lon2 - lon1);
		Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRad(lat1)) * Math.cos(toRad(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: (0,0) to (0,1) gives dLon 0.017453, a about 7.6e-5 and c 0.017453 radians, so
		// about 111.19 km.
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		Double d = earthRadius * c;
		distance = d;
		
		return distance;
	}

	public static final Double toRad(Double value) {
		return value * Math.PI / 180;
	}
	
	/* Round a double value */
	public static final double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    // Example: round(3.14159, 2) scales by 100 to 314.159, rounds to 314 and divides back to
	    // 3.14.
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	
	/* Miles -> KM -> Miles */
	
	public static final Double kmToStatuteMiles(Double mKm){
		return mKm*0.6214D;
	}
	
	public static final Double kmToNauticalMiles(Double mKm){
		return mKm*0.5399568035D;
	}

	public static final Double convertMilesToKilometers( double miles)
    {
        // The factors are rounded, so a round trip drifts: 1 mile becomes 1.609 km and then
        // 0.999189 miles.
        return	miles * 1.609D;
    }
    
    public static final Double convertKilometersToMiles( double km)
    {
        return	km * 0.621D;
    }
    
    public static final Double convertMetersToMiles( double meters)
    {
        return	meters * 0.000621D;
    }
    
    public static final Double convertMilesToMeters( double miles)
    {
        return	miles * 1609.344D;
    }
    
    public static final Double convertMetersToKilometers( double meters)
    {
        return	meters * 0.001D;
    }
    
    
    /* ignores date, only for simple times */
    @SuppressWarnings("deprecation")
	public static final boolean betweenTwoSimpleTimes(Date now, SimpleTime start, SimpleTime end){
    	boolean mInBetween = false;

    	// Times become milliseconds since midnight with seconds ignored; a full day, 86400000,
    	// fits in an int.
    	int mStart = ((start.getHour()*60)+(start.getMinute()))*60*1000;
    	int mEnd = ((end.getHour()*60)+(end.getMinute()))*60*1000;
    	int mNow = ((now.getHours()*60)+(now.getMinutes()))*60*1000;
    	int mMidnight = 86400000;
    	
    	if( mStart <= mEnd ){
    		
    		if( mNow >= mStart && mNow <= mEnd ){
    			mInBetween = true;
    		}
    	}
    	
    	// Start after end means the window wraps past midnight: 22:00 to 06:00 accepts 23:30 and
    	// 05:00. Start equal to end satisfies this branch for every time, so the whole day counts.
    	if( mStart >= mEnd ){
    		
    		if( (mNow >= mStart && mNow <= mMidnight) || (mNow >= 0 && mNow <= mEnd)  ){
    			mInBetween = true;
    		}
    	}
    	
    	return mInBetween;
    }
}
