/*
 * Runs one placemark or folder operation per incoming intent on the IntentService worker thread,
 * then broadcasts the outcome. onHandleIntent reads the int "action" extra into a field and
 * rebuilds a RowItem (plus a Folder for paste) from bundle extras. It then dispatches to delete,
 * cut, copy or paste, which work on FolderDatabase, PlacemarkDatabase and the clipboard through
 * KML export and import. serviceFinish reads the stored action back, so the field must be set
 * before any branch runs. Each action method catches and logs its own exceptions, so the broadcast
 * status reports which branch ran, not whether the work succeeded.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gmail.qkzoo1978.library.AltClipboardManager;

import java.util.List;

public class ServiceOperations extends IntentService {
	/**
	 * Label given to every clipboard entry written by copy and cut.
	 */
	private final String CLIPBOARD_LABEL = "KML";
	public final static String ACTION_RESPONSE = "com.example.author.intent.action.reverse_geocoder_done";
	/**
	 * Set at the start of each intent and echoed in the response broadcast; IntentService handles
	 * intents one at a time, so it holds the current intent's action.
	 */
	private int action;

	public ServiceOperations() {
		// The name is passed to IntentService, which uses it for its worker thread.
		super("ServiceOperations");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("ServiceOperations Started.");
		//Save action value from intent.
		action = intent.getIntExtra("action", -1);

		switch (action) {
		// Status OK is sent once actionDelete returns, even when it only logged an exception.
		case G.SERVICE_OPERATIONS_ACTION_DELETE: {
			// Get the RowItem
			Bundle deleteBundle = intent.getBundleExtra("rowItem");

			// Post Status to BroadcastReceiver
			actionDelete(new RowItem(deleteBundle));
			serviceFinish(G.SERVICE_OPERATIONS_RESPONSE_OK);
			break;
		}
		case G.SERVICE_OPERATIONS_ACTION_CUT: {
			// Get the RowItem
			Bundle cutBundle = intent.getBundleExtra("rowItem");

			// Post Status to BroadcastReceiver
			actionCut(new RowItem(cutBundle));
			serviceFinish(G.SERVICE_OPERATIONS_RESPONSE_OK);
			break;
		}
		case G.SERVICE_OPERATIONS_ACTION_COPY: {
			// Get the RowItem
			Bundle copyBundle = intent.getBundleExtra("rowItem");

			// Post Status to BroadcastReceiver
			actionCopy(new RowItem(copyBundle));
			serviceFinish(G.SERVICE_OPERATIONS_RESPONSE_OK);
			break;
		}
		// Paste needs two bundles: the row the user chose and the folder currently shown, which is
		// the target for place and back rows.
		case G.SERVICE_OPERATIONS_ACTION_PASTE: {

			// Get the RowItem
			Bundle pasteRowItemBundle = intent.getBundleExtra("rowItem");
			Bundle pasteFolderBundle = intent.getBundleExtra("folder");

			// Post Status to BroadcastReceiver
			actionPaste(new RowItem(pasteRowItemBundle),
					new Folder(pasteFolderBundle));
			serviceFinish(G.SERVICE_OPERATIONS_RESPONSE_OK);
			break;
		}
		// Unknown actions do no work and report NO_ACTION, still echoing the action value.
		default: {
			serviceFinish(G.SERVICE_OPERATIONS_RESPONSE_NO_ACTION);
			break;
		}
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Builds the reply intent with the response action, the default category and the extras
	 * "action" and "status", so receivers can tell which operation finished.
	 */
	private void serviceFinish(int response) {
		Intent intent = new Intent();
		intent.setAction(G.SERVICE_OPERATIONS_INTENT_RESPONSE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("action", action);
		intent.putExtra("status", response);
		System.out.println("ServiceOperations Finished.");
		sendBroadcast(intent);
	}

	/**
	 * Depth-first delete. It removes the placemarks directly in parentId, then recurses into each
	 * child folder before deleting that child, then deletes parentId itself. Example: folder 5
	 * holding folder 7 with one placemark deletes that placemark, then 7, then 5.
	 */
	private void deleteByParent(int parentId) {
		// 如果有子资料夹及标记则先递归将其删除
		FolderDatabase fdb = new FolderDatabase(this);
		List<Folder> folders = fdb.getAllFoldersByParent(parentId);
		PlacemarkDatabase pdb = new PlacemarkDatabase(this);
		List<Placemark> placemarks = pdb.getAllPlacemarksByFolder(parentId);
		if (placemarks.size() > 0) {
			for (int i = 0; i < placemarks.size(); i++) {
				pdb.deletePlacemark(placemarks.get(i));
			}
		}
		if (folders.size() > 0) {
			for (int i = 0; i < folders.size(); i++) {
				deleteByParent(folders.get(i).getId());
				fdb.deleteFolder(folders.get(i));
			}
		}
		// The folder record goes last, after its contents, so no child is left pointing at a
		// deleted parent.
		Folder mFolder = fdb.getFolder(parentId);
		fdb.deleteFolder(mFolder);
		fdb.close();
		pdb.close();

	}

	/**
	 * Folder rows use the recursive delete; place rows delete a single placemark. Errors are
	 * logged as warnings and not rethrown.
	 */
	private void actionDelete(RowItem mRowItem) {
		try {
			// 删除
			if (mRowItem.getType() == RowItem.TYPE_FOLDER) {
				deleteByParent(mRowItem.getId());
			}
			if (mRowItem.getType() == RowItem.TYPE_PLACE) {

				PlacemarkDatabase pDb = new PlacemarkDatabase(
						getApplicationContext());
				// Only the row's id is filled in on the Placemark passed to deletePlacemark.
				Placemark mPlacemark = new Placemark();
				mPlacemark.setId(mRowItem.getId());
				pDb.deletePlacemark(mPlacemark);
				pDb.close();
			}
		} catch (Exception e) {
			Log.w("com.example.author.placemark_manager", e.toString());
		}
	}

	/**
	 * Serialises a place row with exportPlacemark, or a whole folder with exportKML, and puts the
	 * text on the clipboard with the KML MIME type. Other row types do nothing.
	 */
	private void actionCopy(RowItem mRowItem) {
		try {
			if (mRowItem.getType() == RowItem.TYPE_PLACE) {
				PlacemarkDatabase pdb = new PlacemarkDatabase(this);
				Placemark mPlacemark = pdb.getPlacemark(mRowItem.getId());
				// The placemark is already loaded, so the database is closed before export.
				pdb.close();
				KML kml = new KML();
				String mKML = kml.exportPlacemark(this, mPlacemark);
				AltClipboardManager mClip = new AltClipboardManager(this);
				// The MIME type lets actionPaste recognise the clip by type rather than by
				// scanning its text.
				String[] mimeTypes = { "application/vnd.google-earth.kml+xml" };
				mClip.setLabel(CLIPBOARD_LABEL);
				mClip.setMIME(mimeTypes);
				mClip.copyToClipboard(mKML);
			}
			if (mRowItem.getType() == RowItem.TYPE_FOLDER) {
				KML kml = new KML();
				String mKML = kml.exportKML(this, mRowItem.getId(), true);
				AltClipboardManager mClip = new AltClipboardManager(this);
				String[] mimeTypes = { "application/vnd.google-earth.kml+xml" };
				mClip.setLabel(CLIPBOARD_LABEL);
				mClip.setMIME(mimeTypes);
				mClip.copyToClipboard(mKML);
			}
		} catch (Exception e) {
			Log.d("com.example.author.placemark_manager", e.toString());
		}
	}

	/**
	 * Same export as actionCopy followed by the same delete as actionDelete. Both sit in one try,
	 * so an exception during export skips the delete and the records stay.
	 */
	private void actionCut(RowItem mRowItem) {
		try {
			if (mRowItem.getType() == RowItem.TYPE_PLACE) {
				PlacemarkDatabase pdb = new PlacemarkDatabase(this);
				Placemark mPlacemark = pdb.getPlacemark(mRowItem.getId());
				pdb.close();
				KML kml = new KML();
				String mKML = kml.exportPlacemark(this, mPlacemark);
				AltClipboardManager mClip = new AltClipboardManager(this);
				String[] mimeTypes = { "application/vnd.google-earth.kml+xml" };
				mClip.setLabel(CLIPBOARD_LABEL);
				mClip.setMIME(mimeTypes);
				mClip.copyToClipboard(mKML);
			}
			if (mRowItem.getType() == RowItem.TYPE_FOLDER) {
				KML kml = new KML();
				String mKML = kml.exportKML(this, mRowItem.getId(), true);
				AltClipboardManager mClip = new AltClipboardManager(this);
				String[] mimeTypes = { "application/vnd.google-earth.kml+xml" };
				mClip.setLabel(CLIPBOARD_LABEL);
				mClip.setMIME(mimeTypes);
				mClip.copyToClipboard(mKML);
			}
			// 删除
			if (mRowItem.getType() == RowItem.TYPE_FOLDER) {
				deleteByParent(mRowItem.getId());
			}
			if (mRowItem.getType() == RowItem.TYPE_PLACE) {
				PlacemarkDatabase pDb = new PlacemarkDatabase(
						getApplicationContext());
				Placemark mPlacemark = new Placemark();
				mPlacemark.setId(mRowItem.getId());
				pDb.deletePlacemark(mPlacemark);
				pDb.close();
			}
		} catch (Exception e) {
			Log.d("com.example.author.placemark_manager", e.toString());
		}
	}

	/**
	 * Imports the clipboard KML: onto a folder row it goes into that folder; onto a place or back
	 * row it goes into mFolder. Anything else, or a clip that is not KML, is ignored.
	 */
	private void actionPaste(RowItem mRowItem, Folder mFolder) {
		try {

			AltClipboardManager mClip = new AltClipboardManager(this);
			if (mClip.hasData()) {
				String mClipText = mClip.readFromClipboard();
				// A clip is accepted if it carries the KML MIME type or its text contains the
				// quoted KML 2.2 namespace. Both sides are lowercased, so the text match ignores
				// case.
				if (mClip.hasMIMEType("application/vnd.google-earth.kml+xml")
						|| mClipText
								.toLowerCase()
								.contains(
										"\"http://www.opengis.net/kml/2.2\""
												.toLowerCase())) {
					if (mRowItem.getType() == RowItem.TYPE_FOLDER) {
						KML kml = new KML();
						kml.importKML(this, mClipText,
								mRowItem.getId());
					}
					if (mRowItem.getType() == RowItem.TYPE_PLACE) {
						KML kml = new KML();
						kml.importKML(this, mClipText,
								mFolder.getId());
					}
					if (mRowItem.getType() == RowItem.TYPE_BACK) {
						KML kml = new KML();
						kml.importKML(this, mClipText,
								mFolder.getId());
					}
				}
			}
		} catch (Exception e) {
			Log.d("com.example.author.placemark_manager", e.toString());
		}

	}
}
