/*
 * Holds the app's saved settings in memory. The constructor reads every value once from the
 * private preferences file named by PREFS_NAME, the setters change only the fields, and commit
 * writes all of them back together. Values changed through setters are lost unless commit is
 * called. Because each instance keeps its own snapshot and commit writes every key, committing an
 * older instance overwrites values that another instance committed after it was created.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	// Program preferences file name
	public static final String PREFS_NAME = "Placemark_Manager_Prefs";
	
	/**
	 * Keys in the preferences file; each one has a matching field below that the constructor loads
	 * and commit saves.
	 */
	public static final String KEY_FIRST_RUN = "firstRun";
	public static final String KEY_ACCEPT_DISCLAIMER = "acceptDisclaimer";
	
	public static final String KEY_WHATS_NEW_BUILD_TRACKERR = "whatsNewBuildTracker";
	
	public static final String KEY_LIST_POSITION = "listPosition";
	public static final String KEY_PREFERRED_NAV_METHOD = "preferredNavMethod";
	
	/**
	 * Values
	 */
	public static final int NAV_METHOD_DEFAULT = 0;
	/**
	 * Stored under KEY_PREFERRED_NAV_METHOD; setPreferredNavMethod does not check the value, so
	 * any int passed in is saved as given.
	 */
	public static final int NAV_METHOD_GOOGLE_MAPS = 1;
	
	public static final String KEY_DEMO_KEY = "demoKey";
	
	public static final String KEY_FREE_USAGE_TRACKER = "freeUsageTracker";
	
	public static final String KEY_ANALYTICS_ENABLED = "analyticsEnabled";
	
	/**
	 * Variables
	 */
	private boolean 	firstRun;				// First run of program
	private boolean 	acceptDisclaimer;		// User accept disclaimer
	private int			whatsNewBuildTracker;	// Whats new build counter
	
	private int			listPosition;			// Stored list position
	
	private int			preferredNavMethod;		// NAV_METHOD_DEFAULT or NAV_METHOD_GOOGLE_MAPS
	
	private String		demoKey;				// Demo key
	
	private int			freeeUsageTracker;		// Free usage tracker
	
	private boolean 	analyticsEnabled;		// Read flag "analyticsEnabled" from shared prefs
	
	private Context context;
	
	public Prefs(Context context){
		this.context = context;
		
		SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults apply when a key has never been written: firstRun true, acceptDisclaimer false,
		// and the build tracker, list position and usage tracker all 0.
		this.firstRun = prefs.getBoolean(KEY_FIRST_RUN, true);
		this.acceptDisclaimer = prefs.getBoolean(KEY_ACCEPT_DISCLAIMER, false);
		
		// For what's new dialog
		this.whatsNewBuildTracker = prefs.getInt(KEY_WHATS_NEW_BUILD_TRACKERR, 0);
		
		this.listPosition = prefs.getInt(KEY_LIST_POSITION, 0);
		this.preferredNavMethod = prefs.getInt(KEY_PREFERRED_NAV_METHOD, NAV_METHOD_DEFAULT);
		this.demoKey = prefs.getString(KEY_DEMO_KEY, "");
		this.freeeUsageTracker = prefs.getInt(KEY_FREE_USAGE_TRACKER, 0);
		// Default is true
		this.analyticsEnabled = prefs.getBoolean(KEY_ANALYTICS_ENABLED, true);
	}
	
	public void commit(){
		SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(KEY_FIRST_RUN, this.firstRun);
		prefsEditor.putBoolean(KEY_ACCEPT_DISCLAIMER, this.acceptDisclaimer);
		prefsEditor.putInt(KEY_WHATS_NEW_BUILD_TRACKERR, this.whatsNewBuildTracker);
		prefsEditor.putInt(KEY_LIST_POSITION, this.listPosition);
		prefsEditor.putInt(KEY_PREFERRED_NAV_METHOD, this.preferredNavMethod);
		prefsEditor.putString(KEY_DEMO_KEY, this.demoKey);
		prefsEditor.putInt(KEY_FREE_USAGE_TRACKER, this.freeeUsageTracker);
		// Boolean
		prefsEditor.putBoolean(KEY_ANALYTICS_ENABLED, this.analyticsEnabled);
		
		// apply updates the in-memory preferences at once and writes to disk in the background
		// with no result to check, so a Prefs constructed afterwards in this process reads the new
		// values.
		prefsEditor.apply();
	}
	
	public void setFirstRun(boolean value) {
		this.firstRun = value;
	}
	
	public boolean isFirstRun() {
		return this.firstRun;
	}
	
	public void setAcceptDisclaimer(boolean value) {
		this.acceptDisclaimer = value;
	}
	
	public boolean isAcceptDisclaimer() {
		return this.acceptDisclaimer;
	}
	
	/**
	 * Only stores the value; nothing here compares it with a running build, and it persists only
	 * after commit.
	 */
	public void setWhatsNewBuildTracker(int buildVersion) {
		this.whatsNewBuildTracker = buildVersion;
	}
	
	public int getWhatsNewBuildTracker() {
		return this.whatsNewBuildTracker;
	}
	
	public void setListPosition(int position) {
		this.listPosition = position;
	}
	
	public int getListPosition() {
		return this.listPosition;
	}
	
	public void setPreferredNavMethod(int preferredNavMethod) {
		this.preferredNavMethod = preferredNavMethod;
	}
	
	public int getPreferredNavMethod() {
		return this.preferredNavMethod;
	}
	
	public void setDemoKey(String demoKey) {
		this.demoKey = demoKey;
	}
	
	public String getDemoKey() {
		return this.demoKey;
	}
	
	public void setFreeeUsageTracker(int freeeUsageTracker) {
		this.freeeUsageTracker = freeeUsageTracker;
	}
	
	public int getFreeeUsageTracker() {
		return this.freeeUsageTracker;
	}
	
	public void setAnalyticsEnabled(boolean analyticsEnabled) {
		this.analyticsEnabled = analyticsEnabled;
	}
	
	public boolean isAnalyticsEnabled() {
		return this.analyticsEnabled;
	}
}
