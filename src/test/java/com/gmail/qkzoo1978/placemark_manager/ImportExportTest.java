/*
 * Robolectric tests for moving placemark data in and out as KML and KMZ. They cover the import
 * page of ActivityDataImportExport, the view-intent ActivityImportExport screen, and a direct KML
 * export and re-import. Each test writes fixture files under the shadow external storage and
 * drives the screens through their buttons and the file dialog. It then waits for the background
 * import and compares the stored folders and placemarks with an expected string built by tree().
 * importTab() keeps its controller in importScreen, so a test can pause or destroy that screen
 * while the import is still running.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static com.gmail.qkzoo1978.placemark_manager.TestUtil.find;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.started;
import static com.gmail.qkzoo1978.placemark_manager.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * Shared XML prolog and opening tags; each fixture appends its content and then closes
	 * Document and kml.
	 */
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>";
	/**
	 * Two nested folders hold one fully filled placemark. Two top-level placemarks carry only a
	 * name and an address; in TRIP_TREE one of them gains coordinates and the other keeps just its
	 * address.
	 */
	static final String TRIP = HEAD + "<Folder><name>Trips</name><description>2015</description><Folder><name>Day 1</name>"
			+ "<Placemark><name>Pier</name><description>At the pier</description><Snippet>by the sea</Snippet>"
			+ "<address>1 Pier St</address><phoneNumber>555-1</phoneNumber><Point><coordinates>-122.4,37.8,5</coordinates></Point>"
			+ "<ExtendedData><Data name=\"city\"><value>San Francisco</value></Data><Data name=\"extension1\"><value>12</value></Data>"
			+ "</ExtendedData></Placemark></Folder></Folder>"
			+ "<Placemark><name>Nowhere</name><address>Gooseberry Row, Nowhereville</address></Placemark>"
			+ "<Placemark><name>Empire</name><address>350 Fifth Avenue, New York</address></Placemark></Document></kml>";
	/**
	 * Expected tree() of the target after importing TRIP. KML coordinates run
	 * longitude,latitude,altitude, so -122.4,37.8,5 becomes Pier|37.8|-122.4|5. description,
	 * Snippet, address and phoneNumber land in memo, snippet, unformatted address and phone 1, and
	 * the city and extension1 Data values land in those fields. Day 1 has no description, hence
	 * Day 1/{...}.
	 */
	static final String TRIP_TREE = "Trips/2015{Day 1/{[Pier|37.8|-122.4|5|San Francisco|555-1|12|At the pier|by the sea|1 Pier St]}}[Empire|40.7484|-73.9857][Nowhere|Gooseberry Row, Nowhereville]";
	/**
	 * One placemark whose coordinate has only two values, so it has no altitude and tree() gives
	 * [Tower|48.85|2.29].
	 */
	static final String ONE = HEAD + "<Placemark><name>Tower</name><Point><coordinates>2.29,48.85</coordinates></Point></Placemark></Document></kml>";

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Root of the shadow external storage; write() resolves every fixture path against it.
	 */
	final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Set by importTab(), so tests can pause, stop or destroy the screen while its import worker
	 * is running.
	 */
	ActivityController<ActivityDataImportExport> importScreen;

	@Before
	public void mountStorage() {
		// Fixtures are read from external storage, so every test starts with it reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void importTabImportsKmlAndKmzIntoTheChosenFolder() throws Exception {
		// Spinner position 1 selects this folder; position 0 is the top level, as the second
		// import below shows.
		int target = TestUtil.folder("Target", -1);
		write("trips/trip.kml", TRIP);
		// A KMZ is a zip; here a non-KML entry comes ahead of doc.kml, so the import has to pass
		// over it to reach the placemark.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "trips/one.kmz")))) {
			zip.putNextEntry(new ZipEntry("README"));
			zip.write("Exported by hand".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(ONE.getBytes("UTF-8"));
		}
		FragmentImport tab = importTab();

		List<String> shown = new ArrayList<String>();
		// Trips and Day 1 are the 2 folders, and Pier, Nowhere and Empire are the 3 placemarks.
		// shown collects progress messages; containsAll allows other messages and any order.
		assertEquals("2 folders and 3 placemarks imported.", start(tab, 1, shown, "trips/", "trip.kml"));
		assertTrue(shown.toString(), shown.containsAll(List.of("Found folder Trips", "Found folder Day 1", "Found placemark Pier", "Found placemark Empire")));
		assertEquals(TRIP_TREE, trip(target));

		// Position 0 stores at the top level (folder -1), so Tower follows the Target folder's
		// closing brace in tree(-1).
		assertEquals("0 folders and 1 placemarks imported.", start(tab, 0, shown, "trips/", "one.kmz"));
		assertTrue(tree(-1).endsWith("}[Tower|48.85|2.29]"));
	}

	@Test
	public void importTabPausedMidwayLeavesNoProgressDialogShowing() throws Exception {
		write("trips/trip.kml", TRIP);
		FragmentImport tab = importTab();
		tab.getView().findViewById(R.id.btnDataImportExportSelectFile).performClick();
		choose("trips/", "trip.kml");
		tab.getView().findViewById(R.id.btnDataImportExportStart).performClick();
		// Pauses the screen while the worker runs; once the completion dialog is up, no progress
		// dialog may still be showing.
		importScreen.pause();
		waitFor(() -> tab.dialogCompleteVisible);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void importTabLeftMidwayStillImportsTheWholeFile() throws Exception {
		int target = TestUtil.folder("Target", -1);
		write("trips/trip.kml", TRIP);
		FragmentImport tab = importTab();
		tab.getView().findViewById(R.id.btnDataImportExportSelectFile).performClick();
		// Position 1 is the Target folder, as in the first test.
		choose("trips/", "trip.kml");
		((Spinner) tab.getView().findViewById(R.id.spinner)).setSelection(1);
		// The worker waits at its first string look-up while this holds the resources, so Back
		// comes mid-import.
		synchronized (tab.getResources().getAssets()) {
			tab.getView().findViewById(R.id.btnDataImportExportStart).performClick();
			importScreen.get().onBackPressed();
			// The screen is fully torn down before the lock is released, so the worker only
			// resumes after the activity is gone.
			importScreen.pause().stop().destroy();
		}
		// Passes only if the worker kept going after destroy and stored the whole file in Target.
		waitFor(() -> trip(target).equals(TRIP_TREE));
	}

	@Test
	public void importAndExportTabsListEachFolderOnceWhenTheirViewsAreMadeAgain() {
		TestUtil.folder("Target", -1);
		FragmentImport tab = importTab();
		FragmentManager fm = tab.getFragmentManager();
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>; position
		// 1 is the export page.
		Fragment export = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// Detaching and then reattaching in two transactions destroys and recreates both fragment
		// views. A count of 2 spinner rows (top level and Target) shows that neither list was
		// filled a second time.
		fm.beginTransaction().detach(tab).detach(export).commitNow();
		fm.beginTransaction().attach(tab).attach(export).commitNow();
		assertEquals(2, ((Spinner) tab.getView().findViewById(R.id.spinner)).getCount());
		assertEquals(2, ((Spinner) export.getView().findViewById(R.id.spinner)).getCount());
	}

	@Test
	public void importTabToastsForAFolderOrAMissingFile() throws Exception {
		// Written so the file dialog lists it, then deleted after it is picked, so Start finds it
		// missing.
		File gone = write("trips/gone.kml", ONE);
		FragmentImport tab = importTab();
		View select = tab.getView().findViewById(R.id.btnDataImportExportSelectFile);

		select.performClick();
		// Only the directory entry is tapped before OK, so the chosen path is a folder rather than
		// a KML or KMZ file.
		choose("trips/");
		assertEquals(context.getString(R.string.fragmentImportOnlyKMLorKMZ), ShadowToast.getTextOfLatestToast());

		select.performClick();
		choose("trips/", "gone.kml");
		gone.delete();
		tab.getView().findViewById(R.id.btnDataImportExportStart).performClick();
		assertEquals(context.getString(R.string.fragmentImportNoFile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportTabUnlicensedOpensPurchaseAndReturnsToImport() {
		FragmentImport tab = importTab();
		Activity screen = tab.getActivity();

		// Without a licence the export tab opens ActivityPurchase and the pager goes back to page
		// 0.
		screen.findViewById(R.id.btnExport).performClick();

		started(screen, ActivityPurchase.class);
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void viewIntentImportsAFileOrMailAttachmentIntoTheFolderAndExportNeedsLicence() throws Exception {
		int target = TestUtil.folder("Inbox", -1);
		// The shadow content resolver serves ONE's bytes for this content URI, which covers input
		// that is not a file.
		Uri mail = Uri.parse("content://com.example.mail/attachments/7");
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(mail, () -> new ByteArrayInputStream(ONE.getBytes()));
		// Both sources import into the same Inbox folder, so the final tree is TRIP_TREE followed
		// by Tower. For each source, Export only opens ActivityPurchase, and Start then imports
		// and finishes the screen.
		for (Uri uri : new Uri[] { Uri.fromFile(write("Download/trip.kml", TRIP)), mail }) {
			Activity screen = Robolectric.buildActivity(ActivityImportExport.class,
					new Intent(Intent.ACTION_VIEW, uri).putExtra("folderId", target)).setup().get();
			screen.findViewById(R.id.importexportButtonExport).performClick();
			started(screen, ActivityPurchase.class);
			screen.findViewById(R.id.importexportButtonStart).performClick();
			waitFor(screen::isFinishing);
		}
		assertEquals(TRIP_TREE + "[Tower|48.85|2.29]", trip(target));
	}

	@Test
	public void viewIntentImportGoesOnThroughARotation() throws Exception {
		int target = TestUtil.folder("Inbox", -1);
		ActivityController<ActivityImportExport> screen = Robolectric.buildActivity(ActivityImportExport.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("Download/one.kml", ONE))).putExtra("folderId", target)).setup();
		screen.get().findViewById(R.id.importexportButtonStart).performClick();
		Configuration land = new Configuration(screen.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating right after Start recreates the activity; the import must still end by
		// finishing it and must store Tower only once.
		screen.configurationChange(land);
		waitFor(screen.get()::isFinishing);
		assertEquals("[Tower|48.85|2.29]", tree(target));
	}

	@Test
	public void kmlExportThenImportGivesBackTheTreeSkipsTargetIdAndKeepsIndentation() {
		// Markup characters in the folder name and description, and in the placemark fields below,
		// must come back unchanged after export and import.
		int root = (int) new FolderDatabase(context).addFolder(new Folder(0, "Food & drink", "<b>best</b>", -1));
		Placemark p = new Placemark();
		p.setName("Fish & <Chips>");
		p.setMemo("a > b");
		p.setSnippet("by the river");
		p.setLatitude("51.5");
		p.setLongitude("-0.12");
		p.setAltitude("11");
		p.setStreetNumber("10");
		p.setStreetName("Downing St");
		p.setCity("London");
		p.setState("England");
		p.setPostalCode("SW1A");
		p.setCountryName("United Kingdom");
		p.setCountryCode("GB");
		p.setPhone1("020 1");
		p.setExtension1("1");
		p.setPhone2("020 2");
		p.setExtension2("2");
		// A nested folder under root holds the fully filled placemark, while Market sits directly
		// in root.
		p.setParentId(TestUtil.folder("Pubs", root));
		new PlacemarkDatabase(context).addPlacemark(p);
		TestUtil.placemark("Market", root, "51.4", "-0.1");
		KML kml = new KML();

		// Two exports of the same data must match exactly, and the closing tags of a placemark and
		// its folder must each carry two tabs.
		String text = kml.exportKML(context, root, true);
		assertEquals(text, kml.exportKML(context, root, true));
		assertTrue(text, text.contains("\t\t</Placemark>\n\t\t</Folder>\n"));
		assertEquals(kml.getFoldersNoKMLHeaders(context, root, true), kml.getFoldersNoKMLHeaders(context, root, true));
		int copy = TestUtil.folder("Copy", -1);
		// The appended placemark has a targetId attribute and must be skipped, so no Ref appears
		// under Copy.
		kml.importKML(context, text.replace("</Document>", "<Placemark targetId=\"x\"><name>Ref</name></Placemark></Document>"), copy);

		String tree = tree(root);
		assertTrue(tree, tree.contains("[Fish & <Chips>|51.5|-0.12|11|10|Downing St|London|England|SW1A|United Kingdom|GB|020 1|1|020 2|2|a > b|by the river]"));
		// The export includes the root folder itself, so Copy gains Food & drink with the same
		// description and contents.
		assertEquals("Food & drink/<b>best</b>{" + tree + "}", tree(copy));
	}

	/** The ActivityDataImportExport screen opened from the main menu, and its import page. */
	private FragmentImport importTab() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The menu item starts ActivityDataImportExport; the intent it used is taken from the
		// shadow and used to build that screen.
		TestUtil.menu(main, R.id.mnuMainDataImportExport);
		importScreen = Robolectric.buildActivity(ActivityDataImportExport.class, started(main, ActivityDataImportExport.class)).setup();
		ActivityDataImportExport screen = importScreen.get();
		// Page 0 of the pager is the import fragment.
		return (FragmentImport) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	/** Picks a file through the dialog, the spinner's folder, taps Start; returns the completion text as OK closes it. */
	private String start(FragmentImport tab, int folder, List<String> shown, String... entries) {
		tab.getView().findViewById(R.id.btnDataImportExportSelectFile).performClick();
		choose(entries);
		((Spinner) tab.getView().findViewById(R.id.spinner)).setSelection(folder);
		// Lets queued main-thread work, such as the spinner's selection callback, run before Start
		// reads the chosen folder.
		shadowOf(Looper.getMainLooper()).idle();
		tab.getView().findViewById(R.id.btnDataImportExportStart).performClick();
		String reading = context.getString(R.string.fragmentImportParsing);
		((TextView) find(tab.progress.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(reading))).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Blocks until the worker reports completion; the message must be read before OK closes
		// the dialog.
		waitFor(() -> tab.dialogCompleteVisible);
		String text = ((TextView) tab.dialogComplete.findViewById(R.id.simple_dialogTextView)).getText().toString();
		tab.dialogComplete.findViewById(R.id.simple_dialogButton).performClick();
		return text;
	}

	/** Taps the entries of the shown file dialog in turn, then OK. */
	@SuppressWarnings("unchecked")
	private static void choose(String... entries) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The file dialog's entries live in the first ListView found under its decor view.
		ListView list = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
		for (String entry : entries) {
			// getPosition matches the adapter string exactly, so directory entries need their
			// trailing slash, as in trips/.
			int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(entry);
			// The position is looked up again for each entry, because tapping trips/ lists that
			// folder's files before trip.kml is tapped.
			list.performItemClick(null, position, position);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that OK posts before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}



	/** The tree under a folder, with only the coordinates the geocoder gave Empire. */
	private String trip(int folder) {
		// Keeps Empire's name and its two coordinate fields and drops everything after them up to
		// the bracket. For example, [Empire|40.7484|-73.9857|350|...] becomes
		// [Empire|40.7484|-73.9857]; other placemarks are left as they are.
		return tree(folder).replaceAll("(Empire\\|[^|]*\\|[^|]*)\\|[^\\]]*", "$1");
	}

	private File write(String name, String text) throws Exception {
		File file = new File(storage, name);
		// Fixture paths include a subdirectory that may not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Folders (name/description{contents}) and placemarks ([non-empty fields]) under a folder. */
	private String tree(int parent) {
		StringBuilder sb = new StringBuilder();
		// Lists folders first, recursing into each, then placemarks, so a folder's contents sit
		// inside its braces.
		for (Folder f : new FolderDatabase(context).getAllFoldersByParent(parent)) {
			sb.append(f.getName()).append('/').append(f.getDescription()).append('{').append(tree(f.getId())).append('}');
		}
		for (Placemark p : new PlacemarkDatabase(context).getAllPlacemarksByFolder(parent)) {
			StringBuilder fields = new StringBuilder();
			// Uses a fixed field order and drops empty fields, so later fields move forward. For
			// example, Pier has no street fields and goes straight from altitude 5 to its city.
			for (String s : new String[] { p.getName(), p.getLatitude(), p.getLongitude(), p.getAltitude(), p.getStreetNumber(), p.getStreetName(), p.getCity(),
					p.getState(), p.getPostalCode(), p.getCountryName(), p.getCountryCode(), p.getPhone1(), p.getExtension1(), p.getPhone2(),
					p.getExtension2(), p.getMemo(), p.getSnippet(), p.getUnformattedAddress() }) {
				fields.append(s.isEmpty() ? "" : "|" + s);
			}
			// substring(1) removes the separator that the first non-empty field added.
			sb.append('[').append(fields.substring(1)).append(']');
		}
		return sb.toString();
	}
}
