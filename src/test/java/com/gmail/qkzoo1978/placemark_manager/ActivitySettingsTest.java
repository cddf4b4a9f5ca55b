/*
 * Tests that the settings switches write to Prefs and that reopening the screen shows the stored
 * state. The analytics switch maps to a boolean, and the maps switch maps to the preferred
 * navigation method.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

	/**
	 * A new activity on each call, so the checked states must come from the stored preferences.
	 */
	private static SwitchCompat[] open() {
		Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		return new SwitchCompat[] { (SwitchCompat) settings.findViewById(R.id.settingsSwitchAnalytics),
				(SwitchCompat) settings.findViewById(R.id.settingsSwitchAlwaysLaunchMaps) };
	}

	@Test
	public void switchesPersistAndShowTheStoredStateAgain() {
		SwitchCompat[] switches = open();
		// Defaults are analytics on and always-launch-maps off.
		assertEquals("true false", switches[0].isChecked() + " " + switches[1].isChecked());
		switches[0].performClick();
		switches[1].performClick();
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		assertEquals(false, prefs.isAnalyticsEnabled());
		// Turning the maps switch on stores NAV_METHOD_GOOGLE_MAPS instead of a boolean.
		assertEquals(Prefs.NAV_METHOD_GOOGLE_MAPS, prefs.getPreferredNavMethod());

		switches = open();
		// The reopened screen shows the values stored by the clicks above.
		assertEquals("false true", switches[0].isChecked() + " " + switches[1].isChecked());
		switches[1].performClick();
		// Turning the maps switch off again stores NAV_METHOD_DEFAULT.
		assertEquals(Prefs.NAV_METHOD_DEFAULT, new Prefs(RuntimeEnvironment.getApplication()).getPreferredNavMethod());
	}
}
