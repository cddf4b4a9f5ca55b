/*
 * Reads the running app's own version code and name from the package manager, returning 0 or an
 * empty string when its own package info cannot be found.
 */
package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version from its package info.
 */
public class Version {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
