/*
 * Robolectric tests for adding, geocoding, viewing, editing and mapping placemarks through
 * ActivityMain, ActivityAddEntry, ActivityViewEntry, ActivitySelectOnMap and ActivityStaticMap.
 * Tests follow the app's own intents: a tap makes one activity start another, next() takes that
 * intent and checks its action extra (1000 add, 1001 edit, 1100 view), and start() builds the
 * target from it. Results go back with receiveResult. Location fixes come from the shadow
 * LocationManager and road distances from a local DistanceMatrixServer. Static fields of two
 * screens are cleared before and after each test, so one test's fix never reaches the next.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static com.gmail.qkzoo1978.placemark_manager.TestUtil.menu;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.qkzoo1978.stubs.DistanceMatrixServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacemarkTest {

	/**
	 * The seven address values geocoded for points near 37.42,-122.08, in the same order as
	 * ADDRESS_FIELDS, so String.join("|", ADDRESS) can be compared with address().
	 */
	private static final String[] ADDRESS = { "1600", "Amphitheatre Parkway", "Mountain View", "CA", "94043", "United States", "US" };
	/**
	 * Form fields in the order address() joins them.
	 */
	private static final int[] ADDRESS_FIELDS = { R.id.entryEditTextStreetNumber, R.id.entryEditTextStreetName, R.id.entryEditTextCity,
			R.id.entryEditTextState, R.id.entryEditTextPostalCode, R.id.entryEditTextCountryName, R.id.entryEditTextCountryCode };

	private DistanceMatrixServer server;

	@Before
	public void startTheDistanceMatrixStandIn() throws Exception {
		resetFixes();
		server = new DistanceMatrixServer();
		// The server's url goes into the google.distanceMatrixUrl system property, which is
		// cleared again after the test.
		System.setProperty("google.distanceMatrixUrl", server.url());
	}

	@After
	public void stopTheDistanceMatrixStandIn() throws Exception {
		server.stop();
		System.clearProperty("google.distanceMatrixUrl");
		resetFixes();
	}

	/** The screens keep their last fix and view mode in static fields; each test starts without them. */
	private static void resetFixes() throws Exception {
		// Each pair names a class and a static field: the last fix of the view and static-map
		// screens and the map's view mode.
		for (String[] field : new String[][] { { "ActivityViewEntry", "location" }, { "ActivityStaticMap", "location" }, { "ActivityStaticMap", "mViewMode" } }) {
			Field f = Class.forName("com.gmail.qkzoo1978.placemark_manager." + field[0]).getDeclaredField(field[1]);
			// The fields are not public, so reflection must open them; set(null, ...) works
			// because they are static.
			f.setAccessible(true);
			// An int field goes back to 0 and any other field to null.
			f.set(null, f.getType() == int.class ? (Object) 0 : null);
		}
	}

	@Test
	public void addSavesTheTypedFieldsInTheCurrentFolderWithTheFavouriteToggle() {
		int trips = TestUtil.folder("Trips", -1);
		ActivityMain main = main();
		open(main, "Trips");
		main.findViewById(R.id.fabutton).performClick();
		// Action 1000 marks an add request, and the current folder travels in the folderId extra.
		Intent request = next(main, ActivityAddEntry.class, 1000);
		assertEquals(trips, request.getIntExtra("folderId", 0));
		ActivityAddEntry add = start(request);
		type(add, R.id.entryEditTextName, "Cabin");
		type(add, R.id.entryEditTextTelephone1, "555-0100");
		type(add, R.id.entryEditTextMemo, "Key under the mat");
		// Three toggles leave the favourite on, because the count is odd.
		menu(add, R.id.mnuAddEntryFavorite);
		menu(add, R.id.mnuAddEntryFavorite);
		menu(add, R.id.mnuAddEntryFavorite);
		menu(add, R.id.mnuAddEntrySave);

		assertTrue(add.isFinishing());
		Placemark saved = only(trips);
		assertEquals("Cabin|555-0100|Key under the mat|true", saved.getName() + "|" + saved.getPhone1() + "|" + saved.getMemo() + "|" + saved.isFavorite());
		// Feeding the add screen's result back to main refreshes its list, which now shows .. and
		// the new row.
		shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), null);
		assertEquals("..|Cabin", TestUtil.rows((ListView) main.findViewById(R.id.mainListView), 2));

		open(main, "..");
		open(main, "Favorites");
		main.findViewById(R.id.fabutton).performClick();
		add = start(next(main, ActivityAddEntry.class, 1000));
		type(add, R.id.entryEditTextName, "Beach");
		menu(add, R.id.mnuAddEntryFavorite);
		menu(add, R.id.mnuAddEntrySave);
		// In Favorites a single toggle still leaves the placemark a favourite, and it is stored
		// under folder -2.
		assertTrue(only(-2).isFavorite());
	}

	@Test
	public void locationFixFillsCoordinatesAltitudeAndAddress() {
		gps();
		ActivityAddEntry add = addEntry();
		// With GPS enabled, the add screen opens a dialog while it waits for a fix.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		fix(37.4221, -122.0842, 32);

		waitFor(() -> text(add, R.id.entryEditTextCity).length() > 0);
		// The altitude arrives as a double, so 32 is shown as 32.0.
		assertEquals("37.4221|-122.0842|32.0", text(add, R.id.entryEditTextLatitude) + "|" + text(add, R.id.entryEditTextLongitude) + "|" + text(add, R.id.entryEditTextAltitude));
		assertEquals(String.join("|", ADDRESS), address(add));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void reverseGeocodeByCoordinatesOrByAddressAndNothingFound() {
		ActivityAddEntry add = addEntry();
		type(add, R.id.entryEditTextLatitude, "37.42");
		type(add, R.id.entryEditTextLongitude, "-122.08");
		// The postal code typed here is replaced by the geocoded one, while the typed latitude is
		// left as it was.
		type(add, R.id.entryEditTextPostalCode, "00000");
		reverseGeocode(add, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(add, R.id.entryEditTextCity).length() > 0);
		assertEquals(String.join("|", ADDRESS), address(add));
		assertEquals("37.42", text(add, R.id.entryEditTextLatitude));

		for (int id : ADDRESS_FIELDS) {
			type(add, id, "");
		}
		type(add, R.id.entryEditTextStreetName, "Pariser Platz");
		type(add, R.id.entryEditTextCity, "Berlin");
		// The latitude is made unreadable, and the negative button is then chosen for the lookup
		// by address.
		type(add, R.id.entryEditTextLatitude, "north");
		reverseGeocode(add, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> text(add, R.id.entryEditTextCountryCode).length() > 0);
		// The address lookup fills the coordinates, the street number 1, and the rest of the
		// address.
		assertEquals("52.5163|13.3777|1|Pariser Platz|Berlin|Berlin|10117|Germany|DE",
				text(add, R.id.entryEditTextLatitude) + "|" + text(add, R.id.entryEditTextLongitude) + "|" + address(add));

		type(add, R.id.entryEditTextLatitude, "0.5");
		type(add, R.id.entryEditTextLongitude, "-30");
		reverseGeocode(add, DialogInterface.BUTTON_POSITIVE);
		// Nothing is found near 0.5,-30, so a no-data toast appears and the address fields keep
		// their values.
		waitFor(() -> add.getString(R.string.entryNoData).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1|Pariser Platz|Berlin|Berlin|10117|Germany|DE", address(add));
	}

	@Test
	public void selectOnMapReturnsTheTappedPointToTheForm() {
		gps();
		ActivityAddEntry add = addEntry();
		menu(add, R.id.mnuAddEntrySelectByMap);
		Intent request = next(add, ActivitySelectOnMap.class, null);
		ActivitySelectOnMap select = start(request);

		menu(select, R.id.mnuSelectOnMapSave);
		// Saving before any tap only toasts, and the screen stays open.
		assertEquals(select.getString(R.string.NoLocationSelected), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		// A tap on the map puts down exactly one marker, and that point becomes the result.
		map(select).click(new LatLng(48.8583, 2.2944));
		assertEquals(1, map(select).getMarkers().size());
		menu(select, R.id.mnuSelectOnMapSave);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("locationChanged", result.getAction());

		shadowOf(add).receiveResult(request, Activity.RESULT_OK, result);
		// The form takes the returned coordinates and then fills the city by reverse geocoding
		// them.
		waitFor(() -> text(add, R.id.entryEditTextCity).length() > 0);
		assertEquals("48.8583|2.2944|Paris", text(add, R.id.entryEditTextLatitude) + "|" + text(add, R.id.entryEditTextLongitude) + "|" + text(add, R.id.entryEditTextCity));

		// With location off and no readable latitude, the map screen opens without a latitude
		// extra and stays open.
		shadowOf(locationManager()).setLocationEnabled(false);
		type(add, R.id.entryEditTextLatitude, "north");
		menu(add, R.id.mnuAddEntrySelectByMap);
		ActivitySelectOnMap noStart = start(next(add, ActivitySelectOnMap.class, null));
		assertFalse(noStart.getIntent().hasExtra("latitude") || noStart.isFinishing());
	}

	@Test
	public void quickAddGeocodesAnAddressIntoTheCurrentFolder() {
		int trips = TestUtil.folder("Trips", -1);
		ActivityMain main = main();
		open(main, "Trips");
		// This address is not found, so nothing is stored, as the single placemark checked below
		// confirms.
		quickAdd(main, "Atlantis Boulevard 7");
		quickAdd(main, "1 Infinite Loop, Cupertino");

		Placemark added = only(trips);
		// The street part of the address becomes the name, and the city, postal code and latitude
		// come from the geocoder.
		assertEquals("1 Infinite Loop|Cupertino|95014|37.3318", added.getName() + "|" + added.getCity() + "|" + added.getPostalCode() + "|" + added.getLatitude());
		assertEquals("..|1 Infinite Loop", TestUtil.rows((ListView) main.findViewById(R.id.mainListView), 2));

		open(main, "..");
		open(main, "Favorites");
		quickAdd(main, "10 Downing Street, London");
		assertEquals("..|10 Downing Street", TestUtil.rows((ListView) main.findViewById(R.id.mainListView), 2));
	}

	@Test
	public void geoIntentOpensAFilledForm() {
		// A geo URI with a label gives the name, the coordinates come from the URI, and the
		// address comes from reverse geocoding.
		ActivityAddEntry add = start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:51.5034,-0.1276(No. 10)")));
		waitFor(() -> text(add, R.id.entryEditTextCity).length() > 0);
		assertEquals("No. 10|51.5034|-0.1276|10|Downing Street|London|England|SW1A 2AA|United Kingdom|GB",
				text(add, R.id.entryEditTextName) + "|" + text(add, R.id.entryEditTextLatitude) + "|" + text(add, R.id.entryEditTextLongitude) + "|" + address(add));

		// geo:0,0?q= carries a query instead of coordinates, so the form is filled by geocoding
		// the query text.
		ActivityAddEntry search = start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=350 Fifth Avenue, New York")));
		waitFor(() -> text(search, R.id.entryEditTextCity).length() > 0);
		assertEquals("40.7484|-73.9857|New York", text(search, R.id.entryEditTextLatitude) + "|" + text(search, R.id.entryEditTextLongitude) + "|" + text(search, R.id.entryEditTextCity));
		menu(search, R.id.mnuAddEntrySave);
		assertEquals("350 Fifth Avenue", only(-1).getStreetNumber() + " " + only(-1).getStreetName());

		ActivityAddEntry buoy = start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:-20.5,-30.25,4(Mid Atlantic Buoy)")));
		waitFor(() -> text(buoy, R.id.entryEditTextLatitude).length() > 0);
		// The third coordinate fills the altitude (4.0), and no address is found. address() adds a
		// separator only after some text, so seven empty fields give an empty string.
		assertEquals("Mid Atlantic Buoy|-20.5|-30.25|4.0|", text(buoy, R.id.entryEditTextName) + "|" + text(buoy, R.id.entryEditTextLatitude) + "|"
				+ text(buoy, R.id.entryEditTextLongitude) + "|" + text(buoy, R.id.entryEditTextAltitude) + "|" + address(buoy));

		ActivityAddEntry invalid = start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:north,west")));
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("GeoParseException")));
		assertFalse(invalid.isFinishing());
		assertEquals("||", text(invalid, R.id.entryEditTextName) + "|" + text(invalid, R.id.entryEditTextLatitude) + "|" + text(invalid, R.id.entryEditTextLongitude));
		type(invalid, R.id.entryEditTextName, "Somewhere");
		menu(invalid, R.id.mnuAddEntrySave);
		// Two rows exist: the saved search and this one; the labelled form and the buoy were never
		// saved.
		assertEquals(2, new PlacemarkDatabase(invalid).getPlacemarkCount());
	}

	@Test
	public void viewShowsThePlacemarkAndOffersItsActions() {
		Placemark p = new Placemark();
		p.setName("Bob's <Diner>");
		p.setPhone1("555-0101");
		p.setExtension1("12");
		p.setStreetNumber("1600");
		p.setStreetName("Amphitheatre Parkway");
		p.setCity("Mountain View");
		p.setState("CA");
		p.setPostalCode("94043");
		p.setMemo("Open late on Fridays");
		p.setLatitude("37.4220");
		p.setLongitude("-122.0841");
		int id = new PlacemarkDatabase(RuntimeEnvironment.getApplication()).addPlacemark(p).intValue();
		ActivityController<ActivityViewEntry> controller = viewFromList("Bob's <Diner>");
		ActivityViewEntry view = controller.get();

		assertEquals("Bob's <Diner>|Bob's <Diner>|555-0101|12|1600 Amphitheatre Parkway|Mountain View, CA 94043",
				((Toolbar) view.findViewById(R.id.toolbarTop)).getTitle() + "|" + text(view, R.id.viewTextViewTitle) + "|" + text(view, R.id.viewTextViewPhone1) + "|"
				+ text(view, R.id.viewTextViewExtension1) + "|" + text(view, R.id.viewTextViewAddress) + "|" + text(view, R.id.viewTextViewCityStatePostalCode));
		assertEquals(View.GONE, view.findViewById(R.id.viewLinearLayoutPhone2).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.viewWebViewMemo).getVisibility());
		// The timestamp line begins with the year of the save.
		assertTrue(text(view, R.id.viewTextViewTimestamp).startsWith("Last changed 20"));
		controller.pause().resume();
		waitFor(() -> true);
		assertEquals(1, map(view).getMarkers().size());
		// The latitude shows as 37.422 because the marker holds a double parsed from 37.4220.
		assertEquals("37.422,-122.0841 Bob's <Diner>", position(map(view).getMarkers().get(0).getPosition()) + " " + map(view).getMarkers().get(0).getTitle());

		view.findViewById(R.id.viewImageViewPhone1).performClick();
		// The phone icon dials phone 1 with ACTION_DIAL.
		assertEquals(Intent.ACTION_DIAL + " tel:555-0101", describe(shadowOf(view).getNextStartedActivity()));
		menu(view, R.id.mnuViewViewOnMap);
		Intent map = next(view, ActivityStaticMap.class, null);
		// The static map receives the coordinates as the stored strings, so the trailing zero is
		// kept.
		assertEquals("37.4220,-122.0841", map.getStringExtra("latitude") + "," + map.getStringExtra("longitude"));
		menu(view, R.id.mnuViewNavigate);
		// The default navigation choice sends a geo query for the coordinates.
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=37.4220,-122.0841", describe(shadowOf(view).getNextStartedActivity()));
		controller.pause().stop().destroy();
		// After destroy, the view screen must no longer be registered for location updates.
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(view));

		Prefs prefs = new Prefs(view);
		prefs.setPreferredNavMethod(Prefs.NAV_METHOD_GOOGLE_MAPS);
		prefs.commit();
		view = start(viewIntent(id));
		menu(view, R.id.mnuViewNavigate);
		// With Google Maps navigation chosen but no maps package installed, the screen shows a
		// missing-application dialog instead of starting anything.
		assertEquals(view.getString(R.string.viewMissingApplication), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// Once the shadow package manager lists the maps package, navigation sends a
		// google.navigation intent.
		shadowOf(view.getPackageManager()).installPackage(maps);
		menu(view, R.id.mnuViewNavigate);
		assertEquals(Intent.ACTION_VIEW + " google.navigation:ll=37.4220,-122.0841", describe(shadowOf(view).getNextStartedActivity()));

		menu(view, R.id.mnuViewDelete);
		// Confirming the delete removes the row and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(view::isFinishing);
		assertEquals(0, new PlacemarkDatabase(view).getPlacemarkCount());

		Placemark lost = new Placemark();
		lost.setName("Lost");
		lost.setStreetName("Gooseberry Row");
		lost.setCity("Nowhereville");
		view = start(viewIntent(new PlacemarkDatabase(view).addPlacemark(lost).intValue()));
		waitFor(() -> true);
		// An address that cannot be geocoded still shows the title but places no marker on the
		// map.
		assertEquals("Lost|0", text(view, R.id.viewTextViewTitle) + "|" + map(view).getMarkers().size());
	}

	@Test
	public void editFromTheViewScreenUpdatesTheSameRow() {
		int id = TestUtil.placemark("Home", -1, "51.5034", "-0.1276");
		ActivityViewEntry view = viewFromList("Home").get();
		menu(view, R.id.mnuViewEdit);
		// Action 1001 marks an edit of the same placemark.
		Intent request = next(view, ActivityAddEntry.class, 1001);
		ActivityController<ActivityAddEntry> editing = Robolectric.buildActivity(ActivityAddEntry.class, request).setup();
		// Refresh runs before recreate; the old instance must then be gone from the location
		// listeners.
		menu(editing.get(), R.id.mnuAddEntryRefresh);
		ActivityAddEntry rotated = editing.get();
		ActivityAddEntry edit = editing.recreate().get();
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(rotated));
		assertEquals("Home|51.5034", text(edit, R.id.entryEditTextName) + "|" + text(edit, R.id.entryEditTextLatitude));
		type(edit, R.id.entryEditTextName, "Home sweet home");
		type(edit, R.id.entryEditTextLatitude, "51.5");
		menu(edit, R.id.mnuAddEntrySave);

		Placemark saved = only(-1);
		// The same id is updated in place, so no second row is created.
		assertEquals(id + "|Home sweet home|51.5", saved.getId() + "|" + saved.getName() + "|" + saved.getLatitude());
		shadowOf(view).receiveResult(request, shadowOf(edit).getResultCode(), null);
		// The returned result makes the view reload, so its title, toolbar and single marker show
		// the new name and latitude.
		waitFor(() -> map(view).getMarkers().stream().anyMatch(marker -> "Home sweet home".equals(marker.getTitle())));
		assertEquals("Home sweet home|Home sweet home|1|51.5,-0.1276", text(view, R.id.viewTextViewTitle) + "|" + ((Toolbar) view.findViewById(R.id.toolbarTop)).getTitle()
				+ "|" + map(view).getMarkers().size() + "|" + position(map(view).getMarkers().get(0).getPosition()));
	}

	@Test
	public void roadDistanceFromTheFixIsShownOnTheViewScreen() {
		gps();
		TestUtil.placemark("Apple", -1, "37.3318", "-122.0312");
		ActivityViewEntry view = viewFromList("Apple").get();
		// The fix gives a start point, and the text shown comes from the DistanceMatrixServer
		// response.
		fix(37.4220, -122.0841, 0);
		waitFor(() -> view.findViewById(R.id.viewTextViewDistanceMatrix).getVisibility() == View.VISIBLE);
		assertEquals("6.9 mi (11.1 km), 13 mins by road", text(view, R.id.viewTextViewDistanceMatrix));
	}

	@Test
	public void staticMapShowsTheMarkerThenTheAirDistance() {
		gps();
		TestUtil.placemark("Tower", -1, "48.8584", "2.2945");
		ActivityViewEntry view = viewFromList("Tower").get();
		menu(view, R.id.mnuViewViewOnMap);
		ActivityController<ActivityStaticMap> screen = Robolectric.buildActivity(ActivityStaticMap.class, next(view, ActivityStaticMap.class, null)).setup();
		ActivityStaticMap map = screen.get();
		assertEquals("48.8584,2.2945 Tower", position(map(map).getMarkers().get(0).getPosition()) + " " + map(map).getMarkers().get(0).getTitle());

		// A fix arrives both before and after distance mode is chosen, and the mode then draws one
		// polyline. For example, 0.0154 degrees of latitude times about 111.2 km per degree is
		// about 1.71 km, or 1.06 mi.
		fix(48.8738, 2.2950, 0);
		menu(map, R.id.mnuStaticMapDistance);
		fix(48.8738, 2.2950, 0);
		assertEquals(1, map(map).getPolylines().size());
		assertEquals("Air distance: 1.06 mi (1.71 km)", text(map, R.id.staticMapTxtInfo));
		// Placemark mode replaces the distance text with the placemark name.
		menu(map, R.id.mnuStaticMapPlacemark);
		assertEquals("Tower", text(map, R.id.staticMapTxtInfo));

		shadowOf(locationManager()).setLocationEnabled(false);
		screen.pause().resume();
		// With location off, resuming leaves just the placemark marker.
		assertEquals(1, map(map).getMarkers().size());
	}

	// Shared steps.

	private static ActivityMain main() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	private static <T extends Activity> T start(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) classOf(intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity the intent names, or the one the manifest resolves it to. */
	private static Class<?> classOf(Intent intent) {
		try {
			// An explicit component names the class; otherwise the package manager resolves the
			// intent against the manifest's filters.
			return Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
					: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started for the given class, checking the "action" extra when given. */
	private static Intent next(Activity from, Class<?> cls, Integer action) {
		Intent intent = TestUtil.started(from, cls);
		if (action != null) {
			// A missing action extra reads as 0, so it fails any non-null expected action.
			assertEquals((int) action, intent.getIntExtra("action", 0));
		}
		return intent;
	}

	/** Taps the list row with the given title. */
	private static void open(ActivityMain main, String title) {
		ListView list = (ListView) main.findViewById(R.id.mainListView);
		// Retries until the adapter exists and holds the row. It returns the result of
		// performItemClick, so the wait also needs a click listener to handle the tap.
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					return list.performItemClick(null, i, list.getAdapter().getItemId(i));
				}
			}
			return false;
		});
	}

	private static ActivityController<ActivityViewEntry> viewFromList(String name) {
		ActivityMain main = main();
		open(main, name);
		// Action 1100 marks a view request.
		return Robolectric.buildActivity(ActivityViewEntry.class, next(main, ActivityViewEntry.class, 1100)).setup();
	}

	private static Intent viewIntent(int id) {
		// Builds the same view intent directly, without going through the list.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityViewEntry.class).putExtra("action", 1100).putExtra("placemarkId", id);
	}

	private static String describe(Intent intent) {
		return intent.getAction() + " " + intent.getData();
	}

	private static String position(LatLng point) {
		return point.latitude + "," + point.longitude;
	}

	private static ActivityAddEntry addEntry() {
		ActivityMain main = main();
		main.findViewById(R.id.fabutton).performClick();
		return start(next(main, ActivityAddEntry.class, 1000));
	}

	private static void gps() {
		// Enables the GPS provider in the shadow so the screens can take fixes.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static void fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		// Advancing the clock two seconds before each fix gives successive fixes later times.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		waitFor(() -> true);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	private static GoogleMap map(FragmentActivity activity) {
		// The map fragment always uses the id map in every screen tested here.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String address(Activity activity) {
		StringBuilder sb = new StringBuilder();
		for (int id : ADDRESS_FIELDS) {
			// The separator goes in only once text exists, so leading empty fields add nothing and
			// later values move forward.
			sb.append(sb.length() > 0 ? "|" : "").append(text(activity, id));
		}
		return sb.toString();
	}

	private static void reverseGeocode(ActivityAddEntry add, int button) {
		menu(add, R.id.mnuAddEntryReverseGeocode);
		// Positive looks up the address from the coordinates and negative looks up the coordinates
		// from the address, as the reverse-geocode test shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private static void quickAdd(ActivityMain main, String address) {
		// A long press on the add button opens the quick-add dialog.
		main.findViewById(R.id.fabutton).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialogEdittextEditText)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog closes whether or not the address was found, so callers check the stored data
		// afterwards.
		waitFor(() -> !dialog.isShowing());
	}

	/** The one placemark stored in the folder. */
	private static Placemark only(int folderId) {
		List<Placemark> placemarks = new PlacemarkDatabase(RuntimeEnvironment.getApplication()).getAllPlacemarksByFolder(folderId);
		// Fails unless the folder holds exactly one placemark.
		assertEquals(1, placemarks.size());
		return placemarks.get(0);
	}
}
