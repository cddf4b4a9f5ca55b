/*
 * Drives ActivityMain through Robolectric against the real folder and placemark databases. Each
 * test seeds entries through TestUtil, starts the activity with start(), then taps rows, selects
 * icons, uses menu items or Back, and checks the list and subtitle with shows(). Commands that
 * ActivityMain passes to ServiceModifyPlacemarks only take effect when runService() runs the next
 * started service, so that call must follow each such menu command. ServiceOperations and
 * ServiceModifyPlacemarks are also driven directly with hand-built intents, and their answers are
 * collected by registered broadcast receivers.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static com.gmail.qkzoo1978.placemark_manager.TestUtil.folder;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.menu;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.placemark;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.qkzoo1978.library.Version;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Folder navigation, folders, favourites, selection and the clipboard/share/map operations on it. */
@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

	/**
	 * Robolectric's application, whose databases, clipboard and started services all the helpers
	 * share.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(). Recreating the activity replaces the instance, so main and list must be
	 * fetched again afterwards.
	 */
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;
	private ListView list;

	@Before
	public void setUp() {
		// With the disclaimer accepted and the what's-new tracker at the current version code,
		// starting ActivityMain opens neither the disclaimer activity nor the dialog.
		Prefs prefs = new Prefs(app);
		prefs.setAcceptDisclaimer(true);
		prefs.setWhatsNewBuildTracker(Version.getVersionCode(app));
		prefs.commit();
		// The share test expects its file in the external cache directory, so external storage is
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void foldersOpenGoBackAndFavoritesListsTheFavouritesOfAllFolders() {
		int trips = folder("Trips", -1);
		// Cafe sits two levels down, in Day1 inside Trips, and Hotel one level down. Both are
		// favourites; Home is not.
		favourite(placemark("Cafe", folder("Day1", trips), "", ""));
		favourite(placemark("Hotel", trips, "", ""));
		placemark("Home", -1, "", "");
		start("Favorites|Trips|Home");

		tap(1);
		// Inside a folder, the first row is ".." and the toolbar subtitle is the folder name.
		shows("..|Day1|Hotel", "Trips");
		tap(1);
		shows("..|Cafe", "Day1");
		// Tapping ".." goes up one level, the same as Back does below.
		tap(0);
		shows("..|Day1|Hotel", "Trips");
		back();
		shows("Favorites|Trips|Home", "");
		// Clicking row 1's icon twice must leave the top level shown unchanged.
		select(1, 1);
		shows("Favorites|Trips|Home", "");
		tap(0);
		// Favorites gathers favourites from every depth: Cafe from Day1 and Hotel from Trips.
		shows("..|Cafe|Hotel", "Favorites");
		back();
		shows("Favorites|Trips|Home", "");
		assertFalse(main.isFinishing());
		// Back at the top level finishes the activity.
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void newFolderAsksForThePurchaseUnlicensedAndEditFolderSavesNameAndDescription() {
		int trips = folder("Trips", -1);
		start("Favorites|Trips");
		// Unlicensed, New Folder sends the user to the purchase screen instead of creating a
		// folder.
		menu(main, R.id.mnuMainNewFolder);
		assertEquals(ActivityPurchase.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The long click needs a laid-out row view; the first popup item opens the two-field
		// folder editor.
		list.getOnItemLongClickListener().onItemLongClick(list, laidOutRow(1), 1, 1);
		popupList().performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialogdoubleedittextEditText1)).setText("Journeys");
		((EditText) dialog.findViewById(R.id.dialogdoubleedittextEditText2)).setText("All of them");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The list picks up the new name, and both fields are stored in the folders table.
		shows("Favorites|Journeys", "");
		Folder saved = new FolderDatabase(app).getFolder(trips);
		assertEquals("Journeys/All of them", saved.getName() + "/" + saved.getDescription());
	}

	@Test
	public void theStarTogglesTheFavouriteFlag() {
		int home = placemark("Home", -1, "", "");
		start("Favorites|Home");
		// The star belongs to a row view built from the adapter. Each click flips the stored
		// favourite flag.
		View star = row(1).findViewById(R.id.imageViewFavorite);
		star.performClick();
		assertTrue(new PlacemarkDatabase(app).getPlacemark(home).isFavorite());
		star.performClick();
		assertFalse(new PlacemarkDatabase(app).getPlacemark(home).isFavorite());
	}

	@Test
	public void aPlacemarkRowScrolledInOverAFolderRowShowsItsStar() {
		StringBuilder rows = new StringBuilder("Favorites");
		// Twelve folders push Home past the first screen, so it is shown in a view that scrolling
		// brings in.
		for (int i = 10; i < 22; i++) {
			folder("F" + i, -1);
			rows.append("|F").append(i);
		}
		placemark("Home", -1, "", "");
		start(rows + "|Home");
		// Waits for the first layout before scrolling.
		laidOutRow(4);
		list.scrollListBy(5000);
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("Home", ((TextView) last.findViewById(R.id.textView1)).getText().toString());
		// The star has to be visible on the placemark row even when it appears after folder rows
		// in the scrolled list.
		assertEquals(View.VISIBLE, last.findViewById(R.id.imageViewFavorite).getVisibility());
	}

	@Test
	public void deleteRemovesTheSelectedPlacemarksAndFoldersWithAllTheyHold() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone: the list keeps no selected row
		int trips = folder("Trips", -1);
		int day1 = folder("Day1", trips);
		placemark("Cafe", day1, "", "");
		placemark("Hotel", trips, "", "");
		placemark("Home", -1, "", "");
		placemark("Work", -1, "", "");
		start("Favorites|Trips|Home|Work");

		// Selects Trips and Home; the selection toolbar then offers the map item.
		select(1, 2);
		assertNotNull(toolbar().getMenu().findItem(R.id.mnuSelectedMap));
		menu(main, R.id.mnuSelectedPopupDelete);
		// Confirming only starts ServiceModifyPlacemarks, and runService() actually carries out
		// the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runService();

		shows("Favorites|Work", "");
		assertNull(toolbar().getMenu().findItem(R.id.mnuSelectedMap));
		// Nothing is left in Trips or Day1, and only Work remains at the top level, so a folder's
		// contents go with it.
		assertEquals("Work", names(-1, trips, day1));

		select(1);
		menu(main, R.id.mnuSelectedPopupDelete);
		// The delete dialog is still open when the activity is recreated. It must show again
		// afterwards, and nothing is deleted.
		main = controller.recreate().get();
		list = (ListView) main.findViewById(R.id.mainListView);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shows("Favorites|Work", "");
	}

	@Test
	public void cutAndCopyPutKmlOnTheClipboardAndPasteImportsItIntoTheCurrentFolder() {
		int trips = folder("Trips", -1);
		placemark("Cafe", folder("Day1", trips), "48.8584", "2.2945");
		placemark("Hotel", trips, "", "");
		int other = folder("Other", -1);
		placemark("Home", -1, "", "");
		start("Favorites|Other|Trips|Home");
		// Paste stays hidden until something has been put on the clipboard.
		assertFalse(toolbar().getMenu().findItem(R.id.mnuMainPaste).isVisible());

		select(2);
		menu(main, R.id.mnuSelectedPopupCopy);
		runService();
		// Copying a folder puts KML on the clipboard, including its subfolder and the placemarks
		// at each level.
		assertTrue(clip().contains("<name>Day1</name>") && clip().contains("<name>Hotel</name>"));
		// Back leaves selection mode, and the list stays as it was.
		back();
		shows("Favorites|Other|Trips|Home", "");
		assertTrue(toolbar().getMenu().findItem(R.id.mnuMainPaste).isVisible());

		tap(1);
		shows("..", "Other");
		menu(main, R.id.mnuMainPaste);
		runService();
		// Pasting into Other recreates the copied folder Trips as Other's only child.
		shows("..|Trips", "Other");
		int copy = new FolderDatabase(app).getAllFoldersByParent(other).get(0).getId();
		int copyDay1 = new FolderDatabase(app).getAllFoldersByParent(copy).get(0).getId();
		// names() lists the folders of both parents first, then their placemarks: Day1, then Hotel
		// from the copy, then Cafe from the copied Day1.
		assertEquals("Day1|Hotel|Cafe", names(copy, copyDay1));
		// Coordinates survive the KML round trip.
		assertEquals("2.2945", new PlacemarkDatabase(app).getAllPlacemarksByFolder(copyDay1).get(0).getLongitude());

		back();
		shows("Favorites|Other|Trips|Home", "");
		select(3);
		// Cut both removes Home from the list and leaves only Home on the clipboard.
		menu(main, R.id.mnuSelectedPopupCut);
		runService();
		shows("Favorites|Other|Trips", "");
		assertTrue(clip().contains("<name>Home</name>") && !clip().contains("Hotel"));
	}

	@Test
	public void shareWritesAKmlFileAndAsksForAChooser() throws Exception {
		placemark("Home", -1, "51.5034", "-0.1276");
		start("Favorites|Home");
		select(1);
		menu(main, R.id.mnuSelectedPopupShare);
		runService();

		// Sharing asks for a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(app.getExternalCacheDir(), file.getParentFile());
		assertTrue(file.getName().endsWith(".kml"));
		// The KML file is written to the external cache. Its coordinates are longitude first, then
		// latitude.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<coordinates>-0.1276,51.5034</coordinates>"));
	}

	@Test
	public void mapOfTheSelectionMarksEachPlacemarkGeocodingAddressesAndFramesThem() {
		// Office has an address but no coordinates, so its marker position has to come from its
		// address.
		Placemark noCoordinates = new Placemark();
		noCoordinates.setName("Office");
		noCoordinates.setStreetNumber("350");
		noCoordinates.setStreetName("Fifth Avenue");
		noCoordinates.setCity("New York");
		noCoordinates.setParentId(-1);
		new PlacemarkDatabase(app).addPlacemark(noCoordinates);
		placemark("Campus", -1, "37.4220", "-122.0841");
		start("Favorites|Campus|Office");
		select(1, 2);
		menu(main, R.id.mnuSelectedMap);

		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityViewMultiplePlacemarks> screen = Robolectric.buildActivity(ActivityViewMultiplePlacemarks.class, intent).setup();
		ActivityViewMultiplePlacemarks map = screen.get();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> markers = new ArrayList<String>();
		for (Marker marker : googleMap.getMarkers()) {
			markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		// One marker per selected placemark, in list order; Office is expected at
		// 40.7484,-73.9857.
		assertEquals("[Campus 37.422,-122.0841, Office 40.7484,-73.9857]", markers.toString());
		CameraUpdate camera = googleMap.getCamera();
		// The camera frames both markers: southwest takes the smaller latitude and longitude
		// (Campus), northeast the larger ones (Office).
		assertEquals(37.422, camera.bounds.southwest.latitude, 1e-9);
		assertEquals(-122.0841, camera.bounds.southwest.longitude, 1e-9);
		assertEquals(40.7484, camera.bounds.northeast.latitude, 1e-9);
		assertEquals(-73.9857, camera.bounds.northeast.longitude, 1e-9);

		// With location turned off, pausing and resuming must leave exactly the two markers.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		screen.pause().resume();
		assertEquals(2, googleMap.getMarkers().size());
	}

	@Test
	public void serviceOperationsDoesEachSingleItemOperationAndAnswersWithTheResponseBroadcast() {
		int trips = folder("Trips", -1);
		int hotel = placemark("Hotel", trips, "", "");
		int other = folder("Other", -1);
		List<String> answers = new ArrayList<String>();
		// The receiver records each response as "action:status".
		IntentFilter filter = new IntentFilter(G.SERVICE_OPERATIONS_INTENT_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getIntExtra("action", 0) + ":" + intent.getIntExtra("status", 0));
			}
		}, filter);
		Intent request = new Intent(G.SERVICE_OPERATIONS_INTENT).setPackage(app.getPackageName());
		// The service must be declared so that an intent scoped to the app's package resolves to
		// it.
		assertNotNull(app.getPackageManager().resolveService(request, 0));

		// Trace of the action codes: 1002 on Trips puts Trips and Hotel on the clipboard. 1003 on
		// Other pastes them into Other. 1001 on Hotel leaves only Hotel on the clipboard and
		// empties Trips. 1000 on Other deletes it and the copy inside it, so no placemark is left.
		// Every answer has status 2001.
		operation(request, 1002, RowItem.TYPE_FOLDER, trips);
		assertTrue(clip().contains("<name>Trips</name>") && clip().contains("<name>Hotel</name>"));
		operation(request, 1003, RowItem.TYPE_FOLDER, other);
		int copy = new FolderDatabase(app).getAllFoldersByParent(other).get(0).getId();
		assertEquals("Trips|Hotel", names(other, copy));
		operation(request, 1001, RowItem.TYPE_PLACE, hotel);
		assertTrue(clip().contains("<name>Hotel</name>") && !clip().contains("Trips"));
		assertEquals("", names(trips));
		operation(request, 1000, RowItem.TYPE_FOLDER, other);
		assertEquals("Trips", names(-1));
		assertEquals(0, new PlacemarkDatabase(app).getPlacemarkCount());
		assertEquals("[1002:2001, 1003:2001, 1001:2001, 1000:2001]", answers.toString());
	}

	@Test
	public void modifyServiceAnswersErrorsForMismatchedOrMissingArrays() {
		List<Integer> results = new ArrayList<Integer>();
		IntentFilter filter = new IntentFilter("finished");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("result", 0));
			}
		}, filter);
		// A delete request with ids but no types array.
		Intent request = new Intent(app, ServiceModifyPlacemarks.class).setAction("delete").putExtra("ids", new int[] { 1, 2 });
		// One type for two ids answers 10050; with the types array missing entirely, the answer is
		// 10051.
		handle(ServiceModifyPlacemarks.class, new Intent(request).putExtra("types", new int[] { 1002 }));
		handle(ServiceModifyPlacemarks.class, request);
		// The "finished" broadcasts arrive asynchronously, so the test waits for both of them.
		waitFor(() -> results.size() == 2);
		assertEquals("[10050, 10051]", results.toString());
	}

	/**
	 * Starts a fresh ActivityMain, refreshes the shared fields and waits for the top-level rows.
	 */
	private void start(String rows) {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.mainListView);
		shows(rows, "");
	}

	/** Waits until the list is populated with the given titles, then checks the subtitle. */
	private void shows(String rows, String subtitle) {
		// Waits until the activity no longer holds its populate lock and the rows match. On
		// timeout, the second comparison reports the actual rows in place of a bare timeout error.
		try {
			waitFor(() -> !main.mPopulateListLock && rows.equals(titles()));
		} catch (AssertionError e) {
			assertEquals(rows, titles());
		}
		// A null subtitle counts as "".
		assertEquals(subtitle, String.valueOf(toolbar().getSubtitle() == null ? "" : toolbar().getSubtitle()));
	}

	private String titles() {
		StringBuilder sb = new StringBuilder();
		// Joins each adapter item's string form with '|'; with no adapter the result is "".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? "|" : "").append(list.getAdapter().getItem(i));
		}
		return sb.toString();
	}

	private Toolbar toolbar() {
		return (Toolbar) main.findViewById(R.id.toolbarTop);
	}

	private void tap(int position) {
		// Clicks through the list with no row view, which is enough for the activity's item click
		// handler.
		list.performItemClick(null, position, position);
	}

	private void back() {
		// Sends a Back key down straight to the activity's onKeyDown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Builds a fresh row view from the adapter rather than using a laid-out child, so the row's
	 * own listeners are exercised.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Selection is done by clicking a row's icon, one click per position.
	 */
	private void select(int... positions) {
		for (int position : positions) {
			row(position).findViewById(R.id.imageViewIcon).performClick();
		}
	}

	/**
	 * Returns the on-screen child for the position, waiting until the list has laid out enough
	 * children.
	 */
	private View laidOutRow(int position) {
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** The list of the popup menu last shown in a window. */
	private ListView popupList() {
		// The last view added to the window manager is the popup window, and its ListView holds
		// the menu items.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
		return (ListView) TestUtil.find(windows.get(windows.size() - 1), v -> v instanceof ListView);
	}


	/** Runs the service ActivityMain started, so its broadcast reaches ActivityMain. */
	private void runService() {
		waitFor(() -> true);
		// Robolectric only records started services; building the IntentService and calling
		// handleIntent runs it synchronously on this thread.
		handle(ServiceModifyPlacemarks.class, shadowOf(app).getNextStartedService());
	}

	private static <T extends android.app.IntentService> void handle(Class<T> service, Intent intent) {
		Robolectric.buildIntentService(service, intent).create().handleIntent();
	}

	/**
	 * Sends the action code, a row item bundle built from type and id, and an empty folder bundle,
	 * then runs the started ServiceOperations.
	 */
	private void operation(Intent request, int action, int type, int id) {
		app.startService(new Intent(request).putExtra(G.SERVICE_OPERATIONS_ACTION, action)
				.putExtra(G.SERVICE_OPERATIONS_ROW_ITEM, new RowItem(type, 0, "", "", id, false).toBundle())
				.putExtra("folder", new Bundle()));
		handle(ServiceOperations.class, shadowOf(app).getNextStartedService());
		// Gives the response broadcast a chance to reach the receiver before the caller checks
		// results.
		waitFor(() -> true);
	}

	private String clip() {
		// Reads the text of the clip's first item; this throws when nothing was ever put on the
		// clipboard.
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private void favourite(int id) {
		// Read, modify, write back: only the favourite flag changes.
		PlacemarkDatabase db = new PlacemarkDatabase(app);
		Placemark placemark = db.getPlacemark(id);
		placemark.setFavorite(true);
		db.updatePlacemark(placemark);
	}

	/** The names of the folders, then the placemarks, in each of the given folders. */
	private String names(int... parents) {
		StringBuilder sb = new StringBuilder();
		for (int parent : parents) {
			for (Folder folder : new FolderDatabase(app).getAllFoldersByParent(parent)) {
				sb.append(sb.length() > 0 ? "|" : "").append(folder.getName());
			}
		}
		// Folders of all parents come before any placemark, so (copy, copyDay1) gives
		// "Day1|Hotel|Cafe".
		for (int parent : parents) {
			for (Placemark placemark : new PlacemarkDatabase(app).getAllPlacemarksByFolder(parent)) {
				sb.append(sb.length() > 0 ? "|" : "").append(placemark.getName());
			}
		}
		return sb.toString();
	}
}
