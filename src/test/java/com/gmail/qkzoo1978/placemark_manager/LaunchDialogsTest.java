/*
 * Checks two launch dialogs by setting values in Prefs and then building ActivityMain. What's new
 * shows until its OK button stores the current version code. The rate-me dialog shows on the
 * launch that finds the usage counter at 9. Values are written with commit before the launch that
 * should read them, and each launch builds a new activity.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gmail.qkzoo1978.library.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What's new once per version, and the rate-me dialog after ten unlicensed launches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {

	/**
	 * A new Prefs on each call, used to read what a launch stored or to set values before one.
	 */
	private static Prefs prefs() {
		return new Prefs(RuntimeEnvironment.getApplication());
	}

	private static ActivityMain launch() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	@Test
	public void whatsNewShowsUntilOkStoresTheVersion() {
		launch();
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh install has no stored version, so the first launch shows what's new.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.whatsNewTitle), shadowOf(whatsNew).getTitle().toString());
		whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the version code, which is what the second launch compares against.
		assertEquals(Version.getVersionCode(RuntimeEnvironment.getApplication()), prefs().getWhatsNewBuildTracker());

		launch();
		// The second launch shows no new dialog, so the latest one is still the first.
		assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Launches with the usage counter at 9 and taps a button of the rate-me dialog the launch shows. */
	private static ActivityMain rateMe(int button) {
		Prefs prefs = prefs();
		// Marks this version as seen and accepts the disclaimer, with the counter at 9, so the
		// launch's latest dialog is expected to be rate-me.
		prefs.setWhatsNewBuildTracker(Version.getVersionCode(RuntimeEnvironment.getApplication()));
		prefs.setFreeeUsageTracker(9);
		prefs.setAcceptDisclaimer(true);
		prefs.commit();
		ActivityMain main = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rateMeTitle), shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void rateMeOnTheTenthLaunch() {
		Prefs prefs = prefs();
		prefs.setFreeeUsageTracker(8);
		prefs.commit();
		// Each launch adds one to the counter, so 8 becomes 9.
		launch();
		assertEquals(9, prefs().getFreeeUsageTracker());

		rateMe(DialogInterface.BUTTON_NEGATIVE);
		// The negative button resets the counter to 0.
		assertEquals(0, prefs().getFreeeUsageTracker());

		ActivityMain main = rateMe(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button sets the counter to -1000 and opens the store page with an
		// ACTION_VIEW intent.
		assertEquals(-1000, prefs().getFreeeUsageTracker());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.placemark_manager", store.getDataString());
	}
}
