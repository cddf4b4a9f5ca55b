/*
 * Tests the disclaimer round trip: ActivityMain asks for ActivityDisclaimer with
 * startActivityForResult, the chosen button finishes the disclaimer with a result, and that result
 * is fed back to ActivityMain. Accepting keeps the main screen open, while declining closes it.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts from fresh preferences, so ActivityMain always asks for the disclaimer first.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDisclaimerTest {

	/** Starts ActivityMain, answers the disclaimer it asks for with a button and feeds the result back. */
	private static ActivityMain answer(int buttonId, boolean accepted) {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The disclaimer must be requested for a result, otherwise getNextStartedActivityForResult
		// finds nothing here.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityDisclaimer.class.getName(), request.getComponent().getClassName());
		ActivityDisclaimer disclaimer = Robolectric.buildActivity(ActivityDisclaimer.class, request).setup().get();
		disclaimer.findViewById(buttonId).performClick();

		assertEquals(true, disclaimer.isFinishing());
		// The result code is ActivityMain.ACTIVITY_RESULT_DISCLAIMER, and the boolean extra
		// carries the choice.
		assertEquals(ActivityMain.ACTIVITY_RESULT_DISCLAIMER, shadowOf(disclaimer).getResultCode());
		Intent result = shadowOf(disclaimer).getResultIntent();
		// The default is the opposite of the expected value, so a missing extra makes this fail.
		assertEquals(accepted, result.getBooleanExtra(ActivityDisclaimer.ACTIVITY_RESULT, !accepted));
		// The choice is also stored in Prefs, separately from the returned intent.
		assertEquals(accepted, new Prefs(RuntimeEnvironment.getApplication()).isAcceptDisclaimer());
		// Robolectric does not deliver activity results by itself, so the result is handed back
		// explicitly.
		shadowOf(main).receiveResult(request, shadowOf(disclaimer).getResultCode(), result);
		return main;
	}

	@Test
	public void acceptKeepsTheMainScreen() {
		assertEquals(false, answer(R.id.disclaimerButtonAccept, true).isFinishing());
	}

	@Test
	public void declineClosesTheApp() {
		assertEquals(true, answer(R.id.disclaimerButtonDecline, false).isFinishing());
	}
}
