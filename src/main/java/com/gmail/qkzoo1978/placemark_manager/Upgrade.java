/*
 * Builds and shows a two-button dialog. The positive button starts ActivityPurchase for a result
 * with request code 1001, which reaches the calling activity's onActivityResult, and cancel only
 * closes the dialog.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Offers the purchase screen for a feature that needs a license.
 */
public class Upgrade {

	public static AlertDialog showUpgradeDialog(final Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.upgradeTitle)
				.setMessage(R.string.purchaseNotPurchased)
				.setPositiveButton(R.string.upgradeTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.startActivityForResult(new Intent(activity, ActivityPurchase.class), 1001);
					}
				})
				.setNegativeButton(R.string.mainCancel, null)
				.create();
		dialog.show();
		// The dialog is already showing and is returned so the caller can dismiss it.
		return dialog;
	}
}
