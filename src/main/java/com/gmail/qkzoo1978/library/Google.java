package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers for Google Maps intents, the Distance Matrix web service and geo: URI parsing.
 */
public class Google extends Exception {
	
	public static final String LABEL 				= "label";
	public static final String ALTITUDE 			= "altitude";
	
	/**
	 * %1$s is the origin and %2$s the destination. Both are inserted as given, so callers must
	 * URL-encode them.
	 */
	public static final String WWW_GOOGLE_DISTANCE_MATRIX_BY_QUERY 		= "https://maps.googleapis.com/maps/api/distancematrix/json?origins=%1$s&destinations=%2$s&sensor=true";
	
	public static DistanceMatrix getDistanceMatrix( Context context, String origin, String destination ) {
		
		DistanceMatrix mMatrix = new DistanceMatrix();
		
		// Returns null when offline, when either endpoint is empty, or on any request or parse
		// failure. Null origin or destination throws.
		if ( Network.isNetworkAvailable( context ) == false ) {
			return mMatrix = null;
		}
		
		if ( origin.length() < 1 || destination.length() < 1 ) {
			return mMatrix = null;
		}
		
		// The system property google.distanceMatrixUrl, when set, replaces the service's URL.
		String mUrl = String.format( System.getProperty( "google.distanceMatrixUrl", WWW_GOOGLE_DISTANCE_MATRIX_BY_QUERY ), origin, destination );
		
		try {
			
			String mData = Network.getWebData( mUrl );
			
			JSONObject jsObject 	= new JSONObject( mData );
			// Only the first row's first element is read, i.e. a single origin/destination pair.
			JSONObject mElement		= jsObject.getJSONArray( "rows" ).getJSONObject( 0 ).getJSONArray( "elements" ).getJSONObject( 0 );
			JSONObject mDuration 	= mElement.getJSONObject( "duration" );
			JSONObject mDistance 	= mElement.getJSONObject( "distance" );

			// In the Distance Matrix response, distance values are in meters and duration values
			// in seconds.
			mMatrix.setDistance( Long.parseLong( mDistance.getString( "value" ) ) );
			mMatrix.setDistanceText( mDistance.getString( "text" ) );
			
			mMatrix.setDuration( Long.parseLong( mDuration.getString( "value" ) ) );
			mMatrix.setDurationText( mDuration.getString( "text" ) );

		} catch ( Exception e ) {
			
			System.out.println( "" + e );
			mMatrix = null;
			
		}
		
		return mMatrix;
		
	}

	/**
	 * Returns false when the Maps package is not installed or when startActivity throws.
	 * pointLabel must be non-null because it is rewritten first.
	 */
	public static final boolean openMapsNavToPoint( Context ctx, String latitude, String longitude, String pointLabel ) {

		boolean success = false;
		
		// Remove round brackets from the waypoint label
		
		pointLabel = pointLabel.replace( "(", "[" ).replace( ")", "]" );
		
		// Build URI for the latitude, longitude coordinate - no enhancements
		
		String packageName = "com.google.android.apps.maps";

		if ( qUtils.isAppInstalled( ctx, packageName ) ) {

			// p1 = latitude of location in decimal degrees
			// p2 = longitude of location in decimal degrees
            
            String uriFormat = "google.navigation:ll=%1$s,%2$s";
			// Latitude "52.1" and longitude "4.3" give "google.navigation:ll=52.1,4.3".
			String uri = String.format( uriFormat, latitude, longitude );
            
            try {
            	
            	Intent maps = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
            	ctx.startActivity(  maps );
            	
            	success = true;
                
            } catch ( Exception e ) {
            	
            	// Launching Google navigation intent caused this exception - errors like
            	// Google Maps absent will break here
            	
            }

		}
		
		return success;
		
	}

	public static final boolean openMapsNavToPoint( Context ctx, String address, String pointLabel ) {

		boolean success = false;
		
		// Remove round brackets from the waypoint label
	
		pointLabel = pointLabel.replace( "(", "[" ).replace( ")", "]" );
		
		// Build URI for the address - no enhancements
	
		String packageName = "com.google.android.apps.maps";
		
		if ( qUtils.isAppInstalled( ctx, packageName ) ) {

			// p1 = destination address
            
            String uriFormat = "google.navigation:q=%1$s";
            // The address is inserted unencoded into the q= value.
            String uri = String.format( uriFormat, address );
            
            try {
            	
            	Intent maps = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
            	ctx.startActivity(  maps );
            	
            	success = true;
                
            } catch ( Exception e ) {
            	
            	// Launching Google navigation intent caused this exception - errors like
            	// Google Maps absent will break here
            	
            }

		}
		
		return success;
		
	}

	/**
	 * Parentheses delimit the label in a geo: query, so they are swapped for brackets before
	 * encoding. "Cafe (north)" becomes "Cafe%20%5Bnorth%5D".
	 */
	public static final boolean openMapsToPoint( Context ctx, String latitude, String longitude, String pointLabel ) {

		boolean success = false;
		
		// Remove round brackets from the waypoint label
	
		pointLabel = pointLabel.replace( "(", "[" ).replace( ")", "]" );
		pointLabel = Uri.encode( pointLabel );
		
		// Build URI for the latitude, longitude coordinate - no enhancements
		String uriFormat = "geo:%1$s,%2$s?q=%1$s,%2$s(%3$s)";
		
		String packageName = "com.google.android.apps.maps";
	
		if ( qUtils.isAppInstalled( ctx, packageName ) ) {

			// p1 = latitude of location in decimal degrees
			// p2 = longitude of location in decimal degrees
			// p3 = search label
            
            String uri = String.format( uriFormat, latitude, longitude, pointLabel );
            
            Intent maps = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( uri ) );
            // Not wrapped in try, so a failure to start the activity propagates to the caller,
            // unlike the navigation variants.
            ctx.startActivity(  maps );
            
            System.out.println( "Launching geo uri intent." );
            
			success = true;

		}
		
		return success;
		
	}
	
	public static final boolean openMapsToPoint( Context mContext, String PlacemarkAddress, String PlacemarkText ) {

		boolean success = false;
		
		// Remove round brackets from the waypoint label
	
		PlacemarkText = PlacemarkText.replace( "(", "[" ).replace( ")", "]" );
		
		String MapsPackageName 	= "com.google.android.apps.maps";
		// The address fills both the query and the marker, and the text becomes the label. "Paris"
		// and "Home" give "geo:0,0?q=Paris(Home)&markers=color:green|Paris".
		String mapUriFormat 	= "geo:0,0?q=%1$s(%2$s)&markers=color:green|%1$s";
		
		if ( qUtils.isAppInstalled( mContext, MapsPackageName ) ) {

			String mapUri = String.format( mapUriFormat, PlacemarkAddress, PlacemarkText );

			mapUri = mapUri.replace( " ", "+" );
			
			Intent maps = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( mapUri ) );
			// Not wrapped in try, so a failure to start the activity propagates.
			mContext.startActivity(  maps );
			
			success = true;

		}
		
		return success;
		
	}
	
	/**
	 * Parse Geo URI
	 */
	
	public static Address parseGeoUri( Context mContext, Uri mUri ) throws GeoParseException {
		
		// 0.0 serves as the "not set" marker throughout. Coordinates are applied at the end only
		// when nonzero.
		Address mAddress 		= new Address( Locale.getDefault() );
		String mLabel 			= new String();
		
		double mLatitude 		= 0.0;
		double mLongitude		= 0.0;
		double mAltitude		= 0.0;
		
		mAddress.setLatitude( 0.0 );
		mAddress.setLongitude( 0.0 );
		
		// Look for default Geo scheme, if absent, throws exception and stops.
		
		if ( mUri.getScheme() != null && mUri.getScheme().equals( "geo" ) ) {
			
			// Manipulate the query string
			
			try {
				
				// The scheme-specific part drops "geo:". "geo:52.1,4.3?q=cafe" gives
				// "52.1,4.3?q=cafe".
				String mQuery = mUri.getSchemeSpecificPart();
				
				System.out.println( "mQuery = " + mQuery );
				
				// Remove link wrappers
				
				mQuery = mQuery.replace( "<", "" );
				mQuery = mQuery.replace( ">", "" );

				// Spaces are invalid URI characters, convert to plus sign
				
				mQuery = mQuery.replace( " ", "+" );
				
				// Get label portion
				
				String String_pattern = "(\\(.*?\\))";
				// Non-greedy, so only the first parenthesized group becomes the label. "1,2(Home)"
				// gives label "Home" and query "1,2".
				Pattern mPattern = Pattern.compile( String_pattern );				
				Matcher mMatcher = mPattern.matcher( mQuery );
				
				if ( mMatcher.find() ) {
					
					mLabel = mMatcher.group( 1 ).toString();
					
					mLabel = mLabel.replace( "(", "" );
					mLabel = mLabel.replace( ")", "" );
					// Spaces became plus signs above; the label shows them as spaces again.
					mLabel = mLabel.replace( "+", " " );
					
					String String_mQuery_remove_pattern = "\\(.*?\\)";
					// Removes every parenthesized group, not only the first one.
					mQuery = mQuery.replaceAll( String_mQuery_remove_pattern, "" );
					
					System.out.println( "Found label: " + mLabel );
					System.out.println( "New mQuery =  " + mQuery );
					
				} else {
					
					System.out.println( "Did not find geo label" );
					
				}
				
				// No search query included
				
				if ( mQuery.contains( "?" ) == false ) {
					
					// Missing or invalid longitude/latitude portion
					
					if ( mQuery.contains( "," ) == false ) {
						
						throw new GeoParseException( "Missing coordinates" );
						
					}
					
					// "52.1,4.3,10" gives latitude, longitude and altitude. Fewer than two parts
					// throws an index error, which is rewrapped below.
					String[] mCoord = mQuery.split( "," );
					
					System.out.println( "mCoord[0] = " + mCoord[0] );
					System.out.println( "mCoord[1] = " + mCoord[1] );
					
					if ( mCoord.length > 2 ) {
						
						System.out.println( "mCoord[2] = " + mCoord[2] );
						
					}
					
					if ( qMath.isNumeric( mCoord[0] ) == false || qMath.isNumeric( mCoord[1] ) == false ) {
						
						throw new GeoParseException( "Coordinates not numeric" );
						
					}
					
					if ( mCoord.length > 2 && qMath.isNumeric( mCoord[2] ) == false ) {
						
						throw new GeoParseException( "Altitude not numeric" );
						
					}
					
					// Altitude value exists, set it
					
					if ( mCoord.length > 2 && qMath.isNumeric( mCoord[2] ) == true ) {
						
						mAltitude = Double.parseDouble( mCoord[2] );
						
					}
					
					// Examine the coordinates based on normal procedure
					
					if ( mCoord[0].equals( "0" ) || mCoord[1].equals( "0" ) ) {
						
						// Only the exact text "0" is rejected; "0.0" passes this check.
						throw new GeoParseException( "Coordinates must be non zero" );
						
					}
					
					// Everything looks good, make it double
					
					mLatitude 	= Double.parseDouble( mCoord[0] );
					mLongitude 	= Double.parseDouble( mCoord[1] );
					
					// Check internet connection status, if the Internet valid, assign data to mAddress variable

					if ( Network.isNetworkAvailable( mContext ) == true ) {
						
						// Reverse geocoding replaces the Address. Parsed coordinates and extras
						// are applied to the new object afterwards.
						mAddress = Network.getLocationData( mContext, mLatitude, mLongitude );
						
					}
					
				}
				
				// Search query exists
				
				if ( mQuery.contains( "?" ) == true ) {
					
					// "52.1,4.3?q=cafe" splits into "52.1,4.3" and "q=cafe".
					String[] mQuerySearch = mQuery.split( "\\?" );
					
					if ( mQuerySearch[0].contains( "," ) == false ) {
						
						throw new GeoParseException( "Missing coordinates" );
						
					}

					// First portion before the question mark ?
					
					String[] mCoord = mQuerySearch[0].split( "," );
					
					if ( qMath.isNumeric( mCoord[0] ) == false || qMath.isNumeric( mCoord[1] ) == false ) {
						
						throw new GeoParseException( "Coordinates not numeric" );
						
					}
					
					if ( mCoord.length > 2 && qMath.isNumeric( mCoord[2] ) == false ) {
						
						throw new GeoParseException( "Altitude not numeric" );
						
					}
					
					// Altitude value exists, set it
					
					if ( mCoord.length > 2 && qMath.isNumeric( mCoord[2] ) == true ) {
						
						mAltitude = Double.parseDouble( mCoord[2] );
						
					}
					
					// Examine the coordinates based on normal procedure
					
					if ( mCoord[0].equals( "0" ) == false && mCoord[1].equals( "0" ) == false ) {
						
						// Everything looks good, make it double
						
						mLatitude 	= Double.parseDouble( mCoord[0] );
						// Reached only when neither coordinate is "0". Zero coordinates are
						// skipped here rather than rejected, so "geo:0,0?q=Paris" parses as an
						// address search.
						mLongitude 	= Double.parseDouble( mCoord[1] );
						
						// Check internet connection status, if the Internet valid, assign data to mAddress variable
						
						if ( Network.isNetworkAvailable( mContext ) == true ) {
							
							mAddress = Network.getLocationData( mContext, mLatitude, mLongitude );
							
						}
						
					}					
					
					// Handling search query
					
					Map<String, List<String>> mParameters = Network.getUrlParameters( mQuery );
				  
					// Only the "q" parameter, in any case, is used; the other parameters are just
					// printed.
					for( Map.Entry<String, List<String>> entry : mParameters.entrySet() ) {
						
						System.out.println( "Key = " + entry.getKey() + ", Value = " + entry.getValue() );
						
						if ( entry.getKey().equalsIgnoreCase( "q" ) ) {
							
							// The value is a list, so toString wraps it in brackets: ["Paris"]
							// gives "[Paris]". The pattern below takes the text inside.
							String mQ = entry.getValue().toString();
							
							Pattern pattern = Pattern.compile( "\\[(.*?)\\]" );
							Matcher matcher = pattern.matcher( mQ );

							if ( matcher.find() ) {
								
								System.out.println( matcher.group( 1 ) );
								mQ = matcher.group( 1 );
								
							}
							
							// Check if coordinates are original format
							
							if ( mQ.contains( "," ) == true ) {
								
								String[] mQSplits = mQ.split( "," );
								
								// A q value of "lat,lon[,alt]" overrides coordinates given before
								// the "?".
								if ( mQSplits.length >= 2 && qMath.isNumeric( mQSplits[0] ) == true && qMath.isNumeric( mQSplits[1] ) == true ) {
									
									mLatitude 	= Double.parseDouble( mQSplits[0] );
									mLongitude 	= Double.parseDouble( mQSplits[1] );
									
									if ( mQSplits.length == 3 && qMath.isNumeric( mQSplits[2] ) == true ) {
										
										mAltitude  = Double.parseDouble( mQSplits[2] );
										
									}
									
									// Check internet connection status, if the Internet valid, assign data to mAddress variable
									
									if ( Network.isNetworkAvailable( mContext ) == true ) {
										
										mAddress = Network.getLocationData( mContext, mLatitude, mLongitude );
										
									}
									
								}
								
							}
							
							// With no usable coordinates yet, the q text is geocoded as an
							// address.
							if ( mAddress != null && ( mAddress.getLatitude() == 0.0 || mAddress.getLongitude() == 0.0 ) ) {
								
								// Check internet connection status, if the Internet valid, assign data to mAddress variable
								
								if ( Network.isNetworkAvailable( mContext ) == true ) {
									
									mAddress = Network.getLocationData( mContext, mQ );									
									
								}
								
							}
							
						}
						
			        }
					
				}
				
			} catch ( Exception e ) {
				
				// Every failure, including the GeoParseExceptions thrown above, is rewrapped with
				// an "Error: " prefix plus the original exception's class and message.
				throw new GeoParseException( "Error: " + e );
				
			}
			
		} else {
			
			// Covers URIs with no scheme or any scheme other than "geo".
			throw new GeoParseException( "Not a geo uri" );
			
		}
		
	    // A look-up that found nothing leaves the address parts empty; the link's own values follow.
	    if ( mAddress == null ) {
	    	
	    	mAddress = new Address( Locale.getDefault() );
	    	mAddress.setLatitude( mLatitude );
	    	mAddress.setLongitude( mLongitude );
	    	
	    }
	    
	    Bundle b = new Bundle();
	    
	    // The label extra is added only when non-empty, and altitude only when nonzero.
	    if ( mLabel.length() > 0 ) {
	    	
	    	b.putString( LABEL, mLabel );
	    	
	    }
	    
	    if ( !( mAltitude == 0.0 ) ) {
	    	
	    	b.putDouble( ALTITUDE, mAltitude );
	    	
	    }
	    
	    // Locally parsed coordinates overwrite those from geocoding unless they are 0.0.
	    if ( !( mLatitude == 0.0 ) ) {
	    	
	    	mAddress.setLatitude( mLatitude );
	    	
	    }
	    
	    if ( !( mLongitude == 0.0 ) ) {
	    	
	    	mAddress.setLongitude( mLongitude );
	    	
	    }
	    
	    if ( b != null ) {
	    	
	    	mAddress.setExtras( b );
	    	
	    }
	    
	    return mAddress;
		
	}

	/**
	 * Result holder; the no-argument constructor gives zero values and empty texts.
	 */
	public static class DistanceMatrix {
	
		private Long duration;
		private String durationText;
		
		private Long distance;
		private String distanceText;
		
		public DistanceMatrix() {
			
			duration 		=  (long) 0;
			durationText 	= new String();
			
			distance		=  (long) 0;
			distanceText	= new String();
			
		}
		
		public DistanceMatrix( Long durationValue, String durationString, Long distanceValue, String distanceString ) {
			
			duration 		= durationValue;
			durationText 	= durationString;
			
			distance		= distanceValue;
			distanceText	= distanceString;
			
		}
		
		public void setDuration( Long mValue ) {
			
			duration = mValue;
			
		}
		
		public Long getDuration() {
			
			return duration;
			
		}
		
		public void setDurationText( String mString ) {
			
			durationText = mString;
			
		}
		
		public String getDurationText() {
			
			return durationText;
			
		}
		
		public void setDistance( Long mValue ) {
			
			distance = mValue;
			
		}
		
		public Long getDistance() {
			
			return distance;
			
		}
		
		public void setDistanceText( String mString ) {
			
			distanceText = mString;
			
		}
		
		public String getDistanceText() {
			
			return distanceText;
			
		}
		
	}

	/**
	 * Unchecked, so callers of parseGeoUri are not forced to catch it.
	 */
	public static class GeoParseException extends RuntimeException {
		
		public GeoParseException() {}
		
		public GeoParseException( String detailMessage ) {
			
			super( detailMessage );
			
		}
		
	}
	
}
