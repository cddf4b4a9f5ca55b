/*
 * Maps the display's rotation and the configuration's orientation to a SCREEN_ORIENTATION_*
 * constant, so an activity can pin the orientation it currently shows.
 */
package com.gmail.qkzoo1978.library;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class DisplayOptions {

	/**
	 * The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, so a caller can lock
	 * it with setRequestedOrientation.
	 */
	public static int getScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Rotations of 180 and 270 count as reversed; e.g. a landscape configuration at
		// ROTATION_270 yields REVERSE_LANDSCAPE.
		boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
