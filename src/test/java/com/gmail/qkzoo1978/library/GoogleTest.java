/*
 * Exercises Google's geo URI parser and Maps intent helpers under Robolectric. Parsing is checked
 * for coordinates with altitude and label, a street query, and coordinates inside the query, plus
 * six inputs that must fail with a named reason. The helpers must start nothing until a package
 * with the Maps app's name is installed.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {

	private static Address parse(String uri) {
		return Google.parseGeoUri(RuntimeEnvironment.getApplication(), Uri.parse(uri));
	}

	/**
	 * Passes only when parsing throws GeoParseException with reason in its message; a normal
	 * return reaches fail, with the URI as the message.
	 */
	private static void fails(String uri, String reason) {
		try {
			parse(uri);
			fail(uri);
		} catch (Google.GeoParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}

	@Test
	public void parseGeoUriReadsCoordinatesLabelAltitudeAndQuery() {
		// In the form geo:lat,lng,alt(label), 30 goes into the extras as altitude and Home as the
		// label; the locality is expected to be filled in for the point.
		Address home = parse("geo:37.43,-122.09,30(Home)");
		assertEquals("Mountain View 37.43 -122.09", home.getLocality() + " " + home.getLatitude() + " " + home.getLongitude());
		assertEquals("Home", home.getExtras().getString(Google.LABEL));
		assertEquals(30.0, home.getExtras().getDouble(Google.ALTITUDE), 0);

		// With 0,0 the q text is treated as an address, so coordinates come from it and no label
		// or altitude is set.
		Address street = parse("geo:0,0?q=10 Downing Street");
		assertEquals("London 51.5034 -0.1276", street.getLocality() + " " + street.getLatitude() + " " + street.getLongitude());
		assertNull(street.getExtras().getString(Google.LABEL));
		assertFalse(street.getExtras().containsKey(Google.ALTITUDE));

		// When q itself holds lat,lng,alt(label), those values replace the 0,0 prefix.
		Address tower = parse("geo:0,0?q=48.86,2.29,300(Tower)");
		assertEquals("Paris 48.86 2.29 Tower 300.0", tower.getLocality() + " " + tower.getLatitude() + " " + tower.getLongitude()
				+ " " + tower.getExtras().getString(Google.LABEL) + " " + tower.getExtras().getDouble(Google.ALTITUDE));
	}

	@Test
	public void parseGeoUriRejectsBadUris() {
		// Each bad form gives its own message; geo:52.1?q=Paris shows that a query does not make
		// up for a missing second coordinate.
		fails("https://maps.example/?q=1,2", "Not a geo uri");
		fails("geo:52.1", "Missing coordinates");
		fails("geo:52.1?q=Paris", "Missing coordinates");
		fails("geo:north,4.3", "Coordinates not numeric");
		fails("geo:52.1,4.3,high", "Altitude not numeric");
		fails("geo:0,4.3", "Coordinates must be non zero");
	}

	@Test
	public void mapsIntentsNeedGoogleMaps() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// Without the Maps package, each helper returns false and no activity is started.
		assertFalse(Google.openMapsNavToPoint(app, "52.1", "4.3", "Cafe (north)") || Google.openMapsNavToPoint(app, "Paris", "Cafe")
				|| Google.openMapsToPoint(app, "52.1", "4.3", "Cafe") || Google.openMapsToPoint(app, "Paris", "Cafe"));
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		assertTrue(Google.openMapsNavToPoint(app, "52.1", "4.3", "Cafe (north)"));
		// Numeric coordinates navigate with ll=lat,lng and drop the label; an address goes into q=
		// unencoded.
		assertEquals("google.navigation:ll=52.1,4.3", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(Google.openMapsNavToPoint(app, "10 Downing Street", "Home"));
		assertEquals("google.navigation:q=10 Downing Street", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(Google.openMapsToPoint(app, "52.1", "4.3", "Cafe (north)"));
		// Map labels have parentheses turned into brackets. With coordinates the label is
		// percent-encoded; with an address, spaces become plus signs and a green marker is added.
		assertEquals("geo:52.1,4.3?q=52.1,4.3(Cafe%20%5Bnorth%5D)", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(Google.openMapsToPoint(app, "10 Downing Street", "Home (work)"));
		assertEquals("geo:0,0?q=10+Downing+Street(Home+[work])&markers=color:green|10+Downing+Street",
				shadowOf(app).getNextStartedActivity().getDataString());
	}
}
