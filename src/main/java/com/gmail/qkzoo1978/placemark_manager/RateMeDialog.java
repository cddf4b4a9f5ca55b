/*
 * Shows a three-button prompt as soon as it is constructed, locking the activity's orientation
 * while it is open and freeing it again on every button and on cancel. Each button stores a value
 * in the free-usage counter in Prefs and commits it: purchase and "not now" store 0, rate stores
 * -1000. Purchase and rate then open a store listing through the market scheme and fall back to a
 * web address when no app handles that scheme.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

public class RateMeDialog {
	private Dialog dialog;
	private Prefs prefs;
	
	/**
	 * Constructing the object is what shows the dialog; there is no separate show call. The
	 * orientation is locked first so a rotation cannot recreate the activity and drop the open
	 * dialog.
	 */
	public RateMeDialog(final Activity context) {
		prefs = new Prefs(context);
		// Disable screen orientation changes while dialog is open
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		showDialog(context);
	}
    
	private void showDialog(final Activity context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			
		dialogBuilder.setTitle(context.getString(R.string.rateMeTitle));
		dialogBuilder.setMessage(context.getString(R.string.rateMeMessage));
		dialogBuilder.setPositiveButton(context.getString(R.string.rateMePurchase), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reset usage counter
				prefs.setFreeeUsageTracker(0);
				// The counter is committed before the store is launched, so the new value is
				// persisted even if this activity is then stopped.
				prefs.commit();
				dialog.dismiss();
				// The orientation is freed here because dismissing through a button does not run
				// the cancel listener below.
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
				// The market scheme needs an installed store app; without one, startActivity
				// throws ActivityNotFoundException and the catch opens the same listing over http.
				// The fallback call itself is not guarded.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.example.devuser.placemark_manager.license")));
				}
				catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.devuser.placemark_manager.license")));
				}
			}
		});
		dialogBuilder.setNeutralButton(context.getString(R.string.rateMeRate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Set the usage counter to -1000
				prefs.setFreeeUsageTracker(-1000);
				prefs.commit();
				dialog.dismiss();
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.example.devuser.placemark_manager")));
				}
				catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.example.devuser.placemark_manager")));
				}
			}
		});
		// Only resets the counter and frees the orientation; nothing is launched.
		dialogBuilder.setNegativeButton(context.getString(R.string.rateMeNotNow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reset usage counter to ask again later
				prefs.setFreeeUsageTracker(0);
				prefs.commit();
				dialog.dismiss();
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		// Back or a touch outside closes it without a button; that frees the orientation too.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
       
		dialog = dialogBuilder.create();
		dialog.show();
    }
}
