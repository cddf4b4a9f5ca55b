/*
 * Builds a version-1 database file by hand, then opens it with PlacemarkDatabase so the helper
 * upgrades it. The test checks that existing rows survive, that each gets a timestamp from the
 * upgrade, and that the schema version becomes G.DATABASE_VERSION.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	@Test
	public void versionOnePlacemarksGainAStampedTimestampColumn() {
		Application app = RuntimeEnvironment.getApplication();
		// The database file is opened directly here, so its directory has to exist first.
		app.getDatabasePath(G.DATABASE_NAME).getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(G.DATABASE_NAME), null);
		// The version-1 schema has no timestamp column, and the upgrade has to add it.
		v1.execSQL("CREATE TABLE placemarks(id INTEGER PRIMARY KEY, name TEXT, streetNumber TEXT, streetName TEXT, city TEXT, state TEXT,"
				+ " countryName TEXT, countryCode TEXT, postalCode TEXT, phone1 TEXT, extension1 TEXT, phone2 TEXT, extension2 TEXT, memo TEXT,"
				+ " latitude TEXT, longitude TEXT, favorite INTEGER, parentId INTEGER, altitude TEXT, unformattedAddress TEXT, snippet TEXT)");
		v1.execSQL("CREATE TABLE folders(id INTEGER PRIMARY KEY, name TEXT, description TEXT, parentId INTEGER)");
		v1.execSQL("INSERT INTO placemarks(id, name, city, parentId, favorite) VALUES (5, 'Old', 'Paris', -1, 0)");
		// Marking the file as version 1 is what makes opening it below run the upgrade.
		v1.setVersion(1);
		v1.close();

		// Taken before the upgrade, so a stamp written during it has to fall between this value
		// and now.
		long before = System.currentTimeMillis();
		PlacemarkDatabase db = new PlacemarkDatabase(app);
		Placemark old = db.getPlacemark(5);
		assertEquals("Old Paris", old.getName() + " " + old.getCity());
		// The timestamp is stored as text holding milliseconds since the epoch.
		long stamp = Long.parseLong(old.getTimestamp());
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
		// After the upgrade the file reports the current schema version.
		assertEquals(G.DATABASE_VERSION, db.getReadableDatabase().getVersion());
	}
}
