/*
 * Application class that hands out cached analytics trackers, one per TrackerName. It also
 * installs a process-wide handler that logs any uncaught exception and then exits.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {

	public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * Synchronized so concurrent callers cannot both create a tracker for the same name. The first
     * call builds it, APP_TRACKER from the XML config and the others from PROPERTY_ID. Later calls
     * return the cached instance.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
    	if (!mTrackers.containsKey(trackerId)) {
    		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;
    		if (trackerId == TrackerName.APP_TRACKER) {
    			tracker = analytics.newTracker(R.xml.app_tracker);
    		} else {
    			tracker = analytics.newTracker(PROPERTY_ID);
    		}
    		mTrackers.put(trackerId, tracker);
    	}
    	return mTrackers.get(trackerId);
    }

	@Override
	public void onCreate() {
		// Becomes the default for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handleUncaughtException(thread, e);
			}
		});
	}

	/**
	 * Logs the stack traces of all live threads and then the exception, then ends the process with
	 * status 0.
	 */
	private void handleUncaughtException (Thread thread, Throwable e) {
		Log.w("placemark_manager", "" + Thread.getAllStackTraces());
		Log.w("placemark_manager", e);
		System.exit(0);
	}	

}
