/*
 * Tests the search screen against placemarks stored in the real database. A search intent lists
 * every placemark with a matching field, saves the query as a recent suggestion, and opens a
 * tapped row in ActivityViewEntry. An empty result hides the list, and a view intent for a
 * placemark URI opens that placemark directly and finishes. The suggestions() helper reads back
 * what the recent suggestions provider stored.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static com.gmail.qkzoo1978.placemark_manager.TestUtil.rows;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

	/**
	 * Starts the search screen the way the search UI would, with ACTION_SEARCH and the query as an
	 * extra.
	 */
	private static ActivitySearch search(String query) {
		return Robolectric.buildActivity(ActivitySearch.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
	}

	/**
	 * Queries the recent suggestions provider with an empty search term and joins the stored
	 * queries with ';'. "zeta" yields "zeta;".
	 */
	private static String suggestions() {
		Uri uri = Uri.parse("content://" + RecentSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		StringBuilder sb = new StringBuilder();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[] { "" }, null)) {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY))).append(';');
			}
		}
		return sb.toString();
	}

	@Test
	public void searchListsEveryMatchingFieldSavesTheQueryAndOpensTheTappedPlacemark() {
		// One setter per searchable field, so each placemark matches only through a different
		// field.
		List<BiConsumer<Placemark, String>> fields = Arrays.asList(Placemark::setName, Placemark::setStreetName, Placemark::setCity,
				Placemark::setState, Placemark::setPostalCode, Placemark::setCountryCode, Placemark::setSnippet, Placemark::setMemo,
				Placemark::setPhone1);
		PlacemarkDatabase db = new PlacemarkDatabase(RuntimeEnvironment.getApplication());
		long first = 0;
		for (int i = 0; i < fields.size(); i++) {
			Placemark p = new Placemark();
			p.setName("P" + i);
			// Placemark 0 matches by name. The others carry "xZETAx", so the match must ignore
			// case and accept any substring.
			fields.get(i).accept(p, i == 0 ? "P0 zeta" : "xZETAx");
			long id = db.addPlacemark(p);
			// Keeps the id of placemark 0, which the row tap later has to open.
			first = i == 0 ? id : first;
		}

		ActivitySearch search = search("zeta");
		ListView list = (ListView) search.findViewById(R.id.mainListView);
		// Eight rows are expected from nine placemarks. P8, whose phone field holds the text, is
		// not among the results.
		assertEquals("P0 zeta|P1|P2|P3|P4|P5|P6|P7", rows(list, 8));
		// Saving the suggestion is not instant, so the test polls until the provider returns it.
		waitFor(() -> suggestions().equals("zeta;"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewIcon).performClick();
		// The manifest must give the search activity the standard launch mode, LAUNCH_MULTIPLE.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, search.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEARCH).setPackage(search.getPackageName()), 0).activityInfo.launchMode);

		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityViewEntry.class.getName(), view.getComponent().getClassName());
		// The row's placemark id travels as an int extra named placemarkId.
		assertEquals((int) first, view.getIntExtra("placemarkId", -1));
	}

	@Test
	public void noMatchHidesTheList() {
		TestUtil.placemark("Home", -1, "", "");
		ListView list = (ListView) search("nowhere").findViewById(R.id.mainListView);
		// When nothing matches, the list is set to GONE once the search finishes.
		waitFor(() -> list.getVisibility() == View.GONE);
	}

	@Test
	public void viewIntentOpensThePlacemark() {
		// The last path segment of a provider URI is the placemark id, here 7.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + RecentSuggestionsProvider.AUTHORITY + "/placemarks/7"));
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
		Intent view = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityViewEntry.class.getName(), view.getComponent().getClassName());
		assertEquals(7, view.getIntExtra("placemarkId", -1));
		// After forwarding the view intent, the search screen finishes itself.
		assertEquals(true, search.isFinishing());
	}
}
