/*
 * Exports placemarks as a KML file to a path the user picks, then offers to share it. onCreateView
 * restores the saved folder id and path, flattens the folder tree into folders and fills the
 * spinner and buttons from it. Picking a path that does not exist yet stores it and enables Start.
 * Start runs the export and file write on a background thread, then posts the progress dismissal,
 * a toast and the share dialog to the UI thread. Screen orientation is locked while the progress
 * or share dialog is up and unlocked when it is dismissed or answered.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.DisplayOptions;
import com.gmail.qkzoo1978.library.FileUtils;
import com.gmail.qkzoo1978.library.SimpleFileDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentExport extends Fragment {
	Context context;
	TextView txtFileName;
	Button btnStart;
	/**
	 * Id of the folder to export; -1 means all folders, which is both the default and spinner
	 * position 0.
	 */
	int exportFolder = -1;
	/**
	 * Stays null until a path that does not yet exist is picked; Start is enabled only through
	 * showFilename, so a Start tap always has a path here.
	 */
	String exportFile = null;
	KML kml;
	/**
	 * Folders in depth-first order, names prefixed by depth; entry i is spinner position i + 1.
	 */
	List<Folder> folders = new ArrayList<Folder>();
	/**
	 * Current recursion depth while getFoldersByParent runs; each call raises and lowers it in
	 * pairs, so it is back at 0 afterwards.
	 */
	int mDepth = 0;
	Prefs prefs;
	ProgressDialog progress;
	Dialog dialogComplete;
	boolean dialogProgressVisible = false;
	boolean dialogCompleteVisible = false;

	/**
	 * Fragments are re-created by the framework through a public no-argument constructor, so state
	 * comes back through the saved bundle instead.
	 */
	public FragmentExport() {
		super();
		kml = new KML();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_export, container, false);

		// Restored before the spinner and filename are set up, so a saved folder is reselected and
		// a saved path is shown again.
		doRestoreSavedState(savedInstanceState);

		// Must be set before getFoldersByParent, which opens the folder database with it.
		context = getActivity();
		prefs = new Prefs(getActivity());

		// get widgets
		txtFileName = (TextView) v.findViewById(R.id.txtFileName);
		btnStart = (Button) v.findViewById(R.id.btnDataImportExportStart);

		// This must run before initializeSpinner, which builds its entries from the folders list. The
		// list is emptied first, as a view made again on the same instance would otherwise list every
		// folder twice.
		folders.clear();
		getFoldersByParent(-1);

		// Disables Start; the later showFilename call turns it back on when a path was restored,
		// so this order matters.
		initializeButtons(v);

		initializeSpinner(v);

		// show the selected filename
		if (exportFile != null) {
			showFilename();
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match those read in doRestoreSavedState.
		outState.putInt("exportFolder", exportFolder);
		outState.putString("exportFile", exportFile);
	}

	private void doRestoreSavedState(Bundle inState) {
		if (inState != null) {
			exportFolder = inState.getInt("exportFolder", -1);
			exportFile = inState.getString("exportFile");
		}
	}

	/**
	 * Closes any showing dialog when the fragment pauses; progressDismiss also unlocks
	 * orientation.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progress != null) {
			if (progress.isShowing()) {
				progressDismiss();
			}
		}
		if (dialogComplete != null) {
			if (dialogComplete.isShowing()) {
				dialogComplete.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// show the dialogs again if needed
		if (dialogCompleteVisible) {
			dialogComplete.show();
		}
	}

	/**
	 * Depth-first pre-order walk from parent id -1. A root A holding B holding C yields "A", "+B",
	 * "++C", each child directly after its parent. The names are changed on the Folder objects,
	 * and each level opens and closes its own database before recursing.
	 */
	private void getFoldersByParent(int id) {
		FolderDatabase db = new FolderDatabase(context);
		List<Folder> mFolders = db.getAllFoldersByParent(id);
		db.close();

		for (Folder folder : mFolders) {
			for (int i = 0; i < this.mDepth; i++) {
				folder.setName("+" + folder.getName());
			}
			folders.add(folder);

			this.mDepth++;
			// recursive call of folders
			getFoldersByParent(folder.getId());
			this.mDepth--;
		}

	}

	public static FragmentExport newInstance(String text) {
		FragmentExport f = new FragmentExport();
		Bundle b = new Bundle();
		b.putString("msg", text);
		f.setArguments(b);
		return f;
	}

	/**
	 * Builds the entries as "all folders" followed by every folder name. With folders A (id 5) and
	 * +B (id 7) and exportFolder 7, the list is [all, A, +B] and mSelected is 2.
	 */
	private void initializeSpinner(View v) {
		Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
		int mSelected = -1;

		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.fragmentExportAll));

		for (int i = 0; i < folders.size(); i++) {
			list.add(folders.get(i).getName());
			if (folders.get(i).getId() == exportFolder) {
				// the first spinner entry is "all folders"
				mSelected = i + 1;
			}
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// position 0 exports all folders (-1)
				if (pos == 0) {
					exportFolder = -1;
				} else {
					// Undoes the one-entry offset so the position maps back to the folder's id.
					exportFolder = folders.get(pos - 1).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// set the previously selected folder
		if (mSelected != -1) {
			spinner.setSelection(mSelected);
		} else {
			spinner.setSelection(0);
		}

	}

	private void initializeButtons(View v) {
		Button btnSelectFile = (Button) v.findViewById(R.id.btnDataImportExportSelectFile);

		// open file chooser and select an existing file or provide new name
		btnSelectFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the dialog in save mode so a new file name can be typed.
				SimpleFileDialog FileSaveDialog = new SimpleFileDialog(context, "FileSave", new SimpleFileDialog.SimpleFileDialogListener() {
					@Override
					public void onChosenDir(String chosenDir) {
						// The code in this function will be executed when the dialog OK button is pushed
						if (FileUtils.isExternalMediaMounted()) {
							// check if the file already exists
							File mFile = new File(chosenDir);
							// For an existing file only the toast is shown, so exportFile, the filename
							// shown and Start stay as they were.
							if (mFile.exists()) {
								Toast.makeText(context, getString(R.string.fragmentExportFileAlreadyExists), Toast.LENGTH_SHORT).show();
							} else {
								exportFile = chosenDir;
								showFilename();
							}
						}
					}
				});
				// The suggested name carries a date-time stamp, so repeated exports do not pick an
				// existing file by default.
				FileSaveDialog.Default_File_Name = "pmExport_" + FileUtils.simpleDateTimeFilenameStamp() + ".kml";
				FileSaveDialog.chooseFile_or_Dir();
			}
		});

		btnStart.setEnabled(false);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once so a second tap cannot start another export while this one
				// runs; within this handler only the no-storage branch enables it again.
				btnStart.setEnabled(false);

				final File mFile = new File(exportFile);

				if (FileUtils.isExternalMediaMounted()) {
					// show the progress dialog
					showProgressDialog(getString(R.string.fragmentImportImport), getString(R.string.fragmentExportCollectingData));

					(new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String mExportData = new String();
								// A fresh KML object each run, given the folder id chosen in the
								// spinner.
								kml = new KML();
								mExportData = kml.exportKML(context, exportFolder, false);
								// writeFile reports a failure by its result, which goes to the catch.
								if (!FileUtils.writeFile(mFile, mExportData)) {
									throw new Exception("Could not write " + mFile);
								}
								// After Back the fragment has left its activity: the file is written,
								// and there is no screen left to tell.
								if (!isAdded()) {
									return;
								}
								// The dismissal, toast and share dialog are posted in that order,
								// so they appear on the UI thread in that order.
								progressDismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, getString(R.string.fragmentExportComplete, exportFile.toString()),
												Toast.LENGTH_SHORT).show();
									}
								});
								showShareDialog(mFile);
							} catch (Exception e) {
								e.printStackTrace();
								if (!isAdded()) {
									return;
								}
								progressDismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, getString(R.string.fragmentExportError), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					})).start();
				} else {
					btnStart.setEnabled(true);
					Toast.makeText(context, getString(R.string.fragmentImportNoStorage), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts to the UI thread so it works whichever thread calls it; it is the only place Start is
	 * enabled after a path is picked.
	 */
	private void showFilename() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show the selected filename
				txtFileName.setText(exportFile);
				txtFileName.setVisibility(View.VISIBLE);
				// enable the start button
				btnStart.setEnabled(true);
			}
		});

	}

	/**
	 * The flag is set at once on the calling thread, while progress is created later in the posted
	 * runnable, so it can still be null right after this returns.
	 */
	private void showProgressDialog(final String title, final String message) {
		dialogProgressVisible = true;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// prevent screen orientation change when dialog is visible
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

				progress = new ProgressDialog(getActivity());
				progress.setTitle(title);
				progress.setMessage(message);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so Back cannot close it while the export runs.
				progress.setCancelable(false);
				progress.show();
			}
		});
	}

	@SuppressWarnings("unused")
	private void progressSetMessage(final String message) {
		if (progress != null) {
			if (!progress.isShowing()) {
				// show progress dialog
				showProgressDialog(getString(R.string.fragmentExportExport), message);
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setMessage(message);
					}
				});
			}
		}

	}

	/**
	 * The flag is cleared even when there is no dialog; orientation is unlocked only when progress
	 * exists.
	 */
	private void progressDismiss() {
		dialogProgressVisible = false;
		if (progress != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.dismiss();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			});
		}
	}

	private void showShareDialog(final File file) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// prevent screen orientation change when dialog is visible
				int origOrient = DisplayOptions.getScreenOrientation(getActivity());
				getActivity().setRequestedOrientation(origOrient);

				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.mnuMainPopupShare))
						.setMessage(getString(R.string.importExportShareQuestion))
						.setPositiveButton(R.string.importExportSharePositive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The analytics event is sent only when the user's preference
								// allows it.
								if (prefs.isAnalyticsEnabled()) {
									// Get tracker.
									Tracker t = ((MyApplication) getActivity().getApplication())
											.getTracker(MyApplication.TrackerName.APP_TRACKER);

									t.send(new HitBuilders.EventBuilder().setCategory("Interaction").setAction("Button Press")
											.setLabel("Share exported KML").build());
								}

								// Hands the file to any app that accepts a KML stream through the
								// system chooser.
								Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
								shareIntent.setType("application/vnd.google-earth.kml+xml");
								startActivity(Intent.createChooser(shareIntent, getString(R.string.mainShareTitle)));
								dialog.dismiss();
								// return orientation to normal
								getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							}
						}).setNegativeButton(R.string.importExportShareNegative, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (prefs.isAnalyticsEnabled()) {
									// Get tracker.
									Tracker t = ((MyApplication) getActivity().getApplication())
											.getTracker(MyApplication.TrackerName.APP_TRACKER);

									t.send(new HitBuilders.EventBuilder().setCategory("Interaction").setAction("Button Press")
											.setLabel("Dont Share Exported KML").build());
								}

								/* User clicked Cancel */
								dialog.dismiss();
								// return orientation to normal
								getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							}
						}).create().show();
			}
		});

	}
}
