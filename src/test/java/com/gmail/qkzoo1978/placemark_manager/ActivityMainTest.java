/*
 * Tests what ActivityMain shows at start. On a fresh install the list holds only the Favorites
 * row, the disclaimer activity is started and the what's-new dialog appears. Once top-level
 * entries exist, the list shows Favorites first, then folders, then placemarks.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static com.gmail.qkzoo1978.placemark_manager.TestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void freshInstallShowsFavoritesAsksForDisclaimerAndShowsWhatsNew() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

		// The rows helper is given the expected row count; on a fresh install that count is one,
		// just the Favorites entry.
		assertEquals("Favorites", rows((ListView) main.findViewById(R.id.mainListView), 1));
		// Nothing was accepted yet, so the disclaimer is started, here without a request code
		// check.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDisclaimer.class.getName(), next.getComponent().getClassName());
		AlertDialog whatsNew = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.whatsNewTitle), shadowOf(whatsNew).getTitle().toString());
	}

	@Test
	public void listsTheFoldersAndPlacemarksOfTheTopLevel() {
		// Parent -1 puts the folder and the placemark at the top level.
		TestUtil.folder("Trips", -1);
		TestUtil.placemark("Home", -1, "", "");

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

		// Favorites comes first, then folders, then placemarks, whatever the order they were
		// created in.
		assertEquals("Favorites|Trips|Home", rows((ListView) main.findViewById(R.id.mainListView), 3));
	}
}
