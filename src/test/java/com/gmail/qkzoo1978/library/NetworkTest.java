/*
 * Tests Network's query-string parsing, its location-availability check, and its dial and view
 * intents. Provider, airplane-mode and connectivity state are driven through Robolectric shadows
 * and global settings.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void urlParametersKeepRepeatedKeys() throws Exception {
		// A repeated key collects every value in order, a key without = maps to an empty string,
		// and a URI without ? gives an empty map.
		Map<String, List<String>> params = Network.getUrlParameters("geo:1,2?a=1&b&a=2");
		assertEquals(Arrays.asList("1", "2"), params.get("a"));
		assertEquals(Arrays.asList(""), params.get("b"));
		assertTrue(Network.getUrlParameters("geo:1,2").isEmpty());
	}

	@Test
	public void locationIsAvailableByGpsOrByNetworkWithAConnectionButNotInAirplaneMode() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// GPS plus network is available, yet airplane mode turns it off even with GPS on; the
		// setting is reset so later cases start from normal mode.
		assertTrue(Network.isLocationAvailable(app, lm));
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertFalse(Network.isLocationAvailable(app, lm));
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

		// With only the network provider, availability needs an active network; with none it is
		// false until GPS is on again.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(Network.isLocationAvailable(app, lm));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Network.isLocationAvailable(app, lm));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(Network.isLocationAvailable(app, lm));
	}

	@Test
	public void callAndUrlIntents() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// The number is trimmed before becoming a tel: URI for ACTION_DIAL, and null is refused
		// with false.
		assertTrue(Network.makeCall(app, " 555 0100 "));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:555 0100", dial.getAction() + " " + dial.getDataString());
		assertFalse(Network.makeCall(app, null));

		assertTrue(Network.urlIntent(app, "https://example.org/a"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://example.org/a", view.getAction() + " " + view.getDataString());
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, and
		// urlIntent then reports false.
		shadowOf(app.getApplication()).checkActivities(true);
		assertFalse(Network.urlIntent(app, "https://example.org/b"));
	}
}
