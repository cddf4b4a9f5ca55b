/*
 * Static helpers that check connectivity, fetch a URL body, resolve addresses through the platform
 * Geocoder, launch view and dial intents, split query strings and decide whether a location fix is
 * possible. They keep no state beyond constants. isGeocoderAvailable builds on isNetworkAvailable,
 * and isLocationAvailable repeats the same active-network test after checking airplane mode and
 * the GPS provider. The network and geocoder calls block the calling thread.
 */
package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Network {

	
	/**
	 * Google Map API
	 */
	public static final String WWW_GOOGLE_GEOCODER_QUERY_ADDRESS = "https://maps.googleapis.com/maps/api/geocode/json?address=%1$s&sensor=true";
	/**
	 * Filled with String.format, latitude as %1$s and longitude as %2$s; the address template
	 * above takes the address text as its only argument.
	 */
	public static final String WWW_GOOGLE_GEOCODER_POINT_ADDRESS = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true";

	public static final String STREET_NUMBER = "street_number";
	public static final String ROUTE = "route";
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}

	/* Reads the whole response body of the given URL, or null on failure */
	public static String getWebData(String webURI) {
		// s stays null until the stream opens and becomes empty before reading, so an empty body
		// returns an empty string while any failure returns null.
		String s = null;
		HttpURLConnection con = null;

		try {
			URL url = new URL(webURI);

			con = (HttpURLConnection) url.openConnection();
			// For HTTP error statuses getInputStream throws, so those responses also end in null
			// rather than their error body.
			InputStream mIs = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(mIs, "UTF-8"));

			s = "";
			String data = null;
			while ((data = reader.readLine()) != null) {
				// readLine drops each CRLF or LF and a plain newline is appended after every line,
				// the last included, so a body of a CRLF b returns as a LF b LF.
				s += data + "\n";
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			s = null;
		} finally {
			// Closes the stream and the socket on both paths.
			if (con != null)
				con.disconnect();
		}

		return s;
	}

	
	
	
	
	
	public static Address getLocationData(Context context, String address) {
		// When no geocoder backend is present, this blank Address in the device locale is returned
		// as is, not null.
		Address mAddress = new Address(Locale.getDefault());
		
		try {
			Geocoder gc = new Geocoder(context);
			System.out.println("GOOGLE " + address);
			
			
			if (Geocoder.isPresent()) {
				// Asks for at most one match; an empty result list makes get(0) throw, and the
				// catch turns that into null, as it does for I/O failures.
				mAddress = gc.getFromLocationName(address, 1).get(0); // this may take some time

			}
		} catch (Exception e) {
			
			e.printStackTrace();
			mAddress = null;
		}

		return mAddress;
	}

	public static Address getLocationData(Context context, double latitude, double longitude) {
		// Same contract as the address lookup: a blank Address without a geocoder, null when
		// nothing matches or the lookup fails.
		Address mAddress = new Address(Locale.getDefault());
		
		try {
			Geocoder gc = new Geocoder(context);

			if (Geocoder.isPresent() ) {

				mAddress = gc.getFromLocation(latitude, longitude, 1).get(0); // this may take some time
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			mAddress = null;
		}

		return mAddress;
	}
	
	/* Is Geocoder Available? */
	public static boolean isGeocoderAvailable(Context context) {
		if ( Network.isNetworkAvailable(context) == true && Geocoder.isPresent() == true)
			return true;
	
		return false;
	}
	
	/* Opens the URL in a viewer; false if no activity could be started */
	public static boolean urlIntent(Context mContext,String mUrl) { 
	      boolean success = false; 
	      try { 
	    	  Intent i = new Intent(Intent.ACTION_VIEW);
	  		i.setData(Uri.parse(mUrl));
	  		
	  		// startActivity throws when no activity handles the URI, and the catch reports that as
	  		// false.
	  		mContext.startActivity(i);
	  		
	          success = true; 
	      } catch (Exception e) { 
	          success = false; 
	      } 
	      return success; 
	}
	
	/* Opens the dialer with the number; false if no activity could be started */
	public static boolean makeCall(Context mContext,String number) { 
	    boolean success = false; 
	    
	    try { 

	    	  // A null number throws here and yields false; ACTION_DIAL only fills in the dialer,
	    	  // the user still places the call.
	    	  String dial = "tel:" + number.trim(); 
		  	  Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(dial)); 
		  	  mContext.startActivity(callIntent);
		  	  
		      success = true; 
		  	  
	    } catch (Exception e) { 
	        success = false; 
	    } 
	    
	    return success; 
	}
	
    public static Map<String, List<String>> getUrlParameters(String url)
            throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                String key = pair[0];
                String value = "";
                if (pair.length > 1) {
                    value = pair[1];
                }

                // Repeated keys collect into one list in order of appearance, so x?a=1&a=2&b maps
                // a to [1, 2] and b to one empty string; with no '?' the map stays empty.
                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }
 
        return params;
    }
    
    public static boolean isLocationAvailable(Context mContext,LocationManager mLocMan){
    	
    	boolean mIsAirplaneModeDisabled = false;
    	
    	// Releases newer than JELLY_BEAN_MR2 read airplane mode from Settings.Global, older ones
    	// from Settings.System; a missing setting defaults to 0, which counts as off.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		mIsAirplaneModeDisabled = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    	} else {
    		mIsAirplaneModeDisabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0;
    	}
    	
    	System.out.println("Airplane Mode Enabled Disabled: "+mIsAirplaneModeDisabled);
    	
    	// With airplane mode on, no provider is checked and the answer is false.
    	if ( mIsAirplaneModeDisabled == false) return false;
    	
    	// getting GPS status
        boolean mIsGPSEnabled = mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        System.out.println("GPS Provider Enabled: "+mIsGPSEnabled);
        
        // An enabled GPS provider suffices on its own, without any network.
        if (mIsGPSEnabled)
        	return true;

        // getting network status
        boolean mIsNetworkEnabled = mLocMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        System.out.println("Network Provider Enabled: "+mIsNetworkEnabled);
        
    	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		boolean mNetworkAvailable = false;
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			mNetworkAvailable = true;
		}

        
        // Without GPS, the network provider must be enabled and a network connected; either alone
        // gives false.
        if(mNetworkAvailable == true && mIsNetworkEnabled == true)
        	return true;
        
    	
    	return false;
    }


}
