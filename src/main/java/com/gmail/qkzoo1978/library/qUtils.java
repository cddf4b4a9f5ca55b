/*
 * Static queries against the PackageManager plus a timestamp helper: whether a package is
 * installed, whether any activity answers an intent, the Base64 SHA digest of a package's signing
 * certificate, and the current time in milliseconds as text. The methods share no state.
 */
package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

public class qUtils {

	/**
	 * @param parent
	 * @param appPackageName
	 *            The app package name
	 * @return Boolean if its installed
	 */
	public static final boolean isAppInstalled(Context parent,
			String appPackageName) {
		// Presumed present; only NameNotFoundException from the lookup marks it missing.
		boolean found = true;

		try {
			parent.getPackageManager().getApplicationInfo(appPackageName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}

		return found;
	}
	
	public static boolean intentResolved(Context mContext, Intent mIntent) {
		final PackageManager manager = mContext.getPackageManager();
		List<ResolveInfo> info = manager.queryIntentActivities(mIntent, 0);
		if (info != null && info.size() > 0) {
			return true;
		}
		return false;
	}

	public static String getKeyHash(Context activity, String packageName) {

		try {

			PackageInfo info = activity.getPackageManager().getPackageInfo(packageName,	PackageManager.GET_SIGNATURES);
			// only the first signature is hashed
			for (Signature signature : info.signatures) {
				// SHA names SHA-1 in the Java security providers, giving a 20-byte digest before
				// encoding.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				// Base64.DEFAULT adds a line break, so the string ends with a newline.
				String s = new String(Base64.encode(md.digest(), Base64.DEFAULT));

				Log.e("hash key", s);

				return s;

			}
		} catch (PackageManager.NameNotFoundException e) {

			Log.e("name not found", e.toString());

		} catch (NoSuchAlgorithmException e) {

			Log.e("no such an algorithm", e.toString());

		} catch (Exception e) {

			Log.e("exception", e.toString());

		}

		// Reached when the package has no signatures or any step above threw; the error was
		// already logged.
		return null;
	}
	
	public static String getTimeMilliseconds() {
		Calendar cal = Calendar.getInstance();
		// Epoch milliseconds as a decimal string; the value does not depend on the calendar's time
		// zone.
		String t = String.valueOf(cal.getTimeInMillis());
		return t;
	}
}
