package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;

import com.gmail.qkzoo1978.library.qUtils;

import java.util.ArrayList;

public class PurchaseUtil {
	
	public static class LicenseKeys {
		private String key;
		private long expires;
		
		/**
		 * Creates the license key object.
		 */
		public LicenseKeys() {
			
		}
		
		/**
		 * Creates the license key object.
		 * 
		 * @param key The license key.
		 * @param expires The expiry date as a UNIX timestamp in seconds.
		 */
		public LicenseKeys(String key, long expires) {
			this.key = key;
			this.expires = expires;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return this.key;
		}

		public void setExpires(long expires) {
			this.expires = expires;
		}

		public long getExpires() {
			return this.expires;
		}
	}
	
	public static ArrayList<LicenseKeys> getLicenseKeys() {
		ArrayList<LicenseKeys> keys = new ArrayList<LicenseKeys>();
		keys.add(new LicenseKeys("8Y6GX1X4",	1435622400));				// Expires 30/06/2015
		keys.add(new LicenseKeys("98BN12DM",	1451520000));				// Expires 31/12/2015
		keys.add(new LicenseKeys("ZZB2MZ3D",	4102444800L));			// Expires 01/01/2100
		keys.add(new LicenseKeys("V8V8V8V8",	4102444800L));			// Expires 01/01/2100
		return keys;
	}
	
	/**
	 * Checks that the .license app is installed or a demo key has been entered.
	 * 
	 * @param context The Context of the calling Activity or Application
	 * @return License status.
	 */
	public static boolean isLicensed(Context context) {
		if(isLicenseInstalled(context) || hasDemoKey(context)) return true;
		else return false;
	}
	
	/**
	 * Checks to see if the .license app is installed.
	 * 
	 * @param context The context of the calling Activity or Application.
	 * @return The installed status.
	 */
	private static boolean isLicenseInstalled(Context context) {
		return qUtils.isAppInstalled(context, "com.example.devuser.placemark_manager.license");
	}

	/**
	 * Checks a demo key can be found. An unknown or expired key is cleared.
	 * 
	 * @param context The context of the calling Activity or Application.
	 * @return The demo key status.
	 */
	private static boolean hasDemoKey(Context context) {
		Prefs prefs = new Prefs(context);
		boolean match = false;
		
		ArrayList<LicenseKeys> keys = PurchaseUtil.getLicenseKeys();
		
		if (prefs.getDemoKey().length()>=1){
			for (LicenseKeys l : keys){
				if (l.getKey().toUpperCase().equals(prefs.getDemoKey().toUpperCase())
						&& (((long)(System.currentTimeMillis()/1000)<=l.getExpires()))){
					match = true;
					break;
				}
			}
			if (!match){
				prefs.setDemoKey("");
				prefs.commit();
			}
		}
		
		return match;
	}
}
