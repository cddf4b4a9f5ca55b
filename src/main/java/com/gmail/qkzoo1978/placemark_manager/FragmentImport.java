/*
 * Lets the user pick a file and a target folder, then imports the file's folders and placemarks
 * into the databases. Picking a file goes through a file dialog. The target comes from a spinner
 * that lists the stored folder tree flattened depth-first. On Start, a worker thread parses the
 * file with kml, inserts the parsed folders and then the placemarks under the chosen folder, and
 * geocodes addresses where it can. importFolder and importFile are shared by the UI listeners and
 * the worker, and they survive recreation through the saved-state bundle. The worker reaches the
 * screen only through progressSetMessage, progressDismiss and runOnUiThread.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Address;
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

import com.gmail.qkzoo1978.library.FileUtils;
import com.gmail.qkzoo1978.library.Network;
import com.gmail.qkzoo1978.library.SimpleFileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentImport extends Fragment {

	/**
	 * Stored folders in depth-first order; the folder at index i is shown at spinner position i +
	 * 1.
	 */
	List<Folder> folders = new ArrayList<Folder>();
	/**
	 * Current recursion depth in getFoldersByParent, which is also the number of "+" marks put
	 * before a folder's name.
	 */
	int mDepth = 0;

	/**
	 * Database id of the folder that receives the import, or -1 for none. The spinner listener
	 * writes it and the worker thread reads it.
	 */
	int importFolder = -1;
	/**
	 * Path of the chosen file, or null until one is picked; once set, showFilename enables Start.
	 */
	String importFile = null;

	Context context;
	TextView txtFileName;
	Button btnStart;

	ProgressDialog progress;
	/**
	 * Whether a progress dialog should be on screen. progressDismiss clears it, and
	 * progressSetMessage then opens a new dialog instead of updating the old one.
	 */
	boolean dialogProgressVisible = false;
	Dialog dialogComplete;
	/**
	 * Stays true from the moment the completion dialog is shown until its button is pressed, so
	 * onResume can show it again after a pause.
	 */
	boolean dialogCompleteVisible = false;

	/**
	 * Parser kept for the fragment's lifetime; showProgressDialog attaches its parse listener.
	 */
	KML kml = new KML();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_import, container, false);
		// Restored before the views are built, so the spinner selection and the filename display
		// use the saved values.
		doRestoreSavedState(savedInstanceState);
		context = getActivity();
		txtFileName = (TextView) v.findViewById(R.id.txtFileName);
		btnStart = (Button) v.findViewById(R.id.btnDataImportExportStart);
		// Fills folders, which initializeSpinner reads, so this call comes first. The list is emptied
		// first, as a view made again on the same instance would otherwise list every folder twice.
		folders.clear();
		getFoldersByParent(-1);
		initializeButtons(v);
		initializeSpinner(v);
		// After recreation, this shows the saved path again and enables Start.
		if (importFile != null) {
			showFilename();
		}
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// progressDismiss also clears dialogProgressVisible, so the worker's next message opens a
		// fresh dialog once the fragment is back.
		if (progress != null && progress.isShowing()) {
			progressDismiss();
		}
		if (dialogComplete != null && dialogComplete.isShowing()) {
			dialogComplete.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause dismissed the dialog but left the flag set, so it is shown again here.
		if (dialogCompleteVisible) {
			dialogComplete.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("importFolder", importFolder);
		outState.putString("importFile", importFile);
	}

	private void doRestoreSavedState(Bundle inState) {
		if (inState != null) {
			// With no saved key, importFolder falls back to -1 and importFile to null.
			importFolder = inState.getInt("importFolder", -1);
			importFile = inState.getString("importFile");
		}
	}

	/**
	 * Pre-order walk from parent id: each folder is added before its children, one level deeper.
	 * For example, A holding B holding C gives A, +B, ++C.
	 */
	private void getFoldersByParent(int id) {
		FolderDatabase db = new FolderDatabase(context);
		List<Folder> mFolders = db.getAllFoldersByParent(id);
		// Closed before recursing, so each level opens and closes its own database.
		db.close();
		for (Folder folder : mFolders) {
			for (int i = 0; i < mDepth; i++) {
				folder.setName("+" + folder.getName());
			}
			folders.add(folder);
			mDepth++;
			getFoldersByParent(folder.getId());
			// Restored after the child walk, so the folder's siblings get the same number of "+"
			// marks as it does.
			mDepth--;
		}
	}

	/**
	 * Builds a fragment whose arguments hold text under the key "msg".
	 */
	public static FragmentImport newInstance(String text) {
		FragmentImport f = new FragmentImport();
		Bundle b = new Bundle();
		b.putString("msg", text);
		f.setArguments(b);
		return f;
	}

	/**
	 * Position 0 means no folder. The spinner selects the saved importFolder if it is still in the
	 * list, and otherwise position 0.
	 */
	private void initializeSpinner(View v) {
		Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
		int mSelected = -1;
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.fragmentImportNoFolder));
		for (int i = 0; i < folders.size(); i++) {
			list.add(folders.get(i).getName());
			if (folders.get(i).getId() == importFolder) {
				// Position 0 of the spinner is the "no folder" entry
				mSelected = i + 1;
			}
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (pos == 0) {
					importFolder = -1;
				} else {
					// Example: pos 3 maps to folders.get(2).
					importFolder = folders.get(pos - 1).getId();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		if (mSelected != -1) {
			spinner.setSelection(mSelected);
		} else {
			spinner.setSelection(0);
		}
	}

	private void initializeButtons(View v) {

		// Stays disabled until a file is chosen and showFilename enables it.
		btnStart.setEnabled(false);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once, so a second press cannot start a second import while this one
				// is still running.
				btnStart.setEnabled(false);
				final File mFile = new File(importFile);
				if (!FileUtils.isExternalMediaMounted()) {
					btnStart.setEnabled(true);
					Toast.makeText(context, getString(R.string.fragmentImportNoStorage), Toast.LENGTH_SHORT).show();
				} else if (!mFile.exists()) {
					Toast.makeText(context, getString(R.string.fragmentImportNoFile), Toast.LENGTH_SHORT).show();
				} else {
					showProgressDialog(getString(R.string.fragmentImportImport), getString(R.string.fragmentImportParsing));
					// Parsing, database writes and geocoding run off the UI thread; every screen
					// update is posted back.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run(){
							try {
								List<Placemark> mPlacemarks = new ArrayList<Placemark>();
								List<Folder> mFolders = new ArrayList<Folder>();
								KMLObject mKml = kml.parseKML(context, mFile);
								mPlacemarks = mKml.getPlacemarks();
								mFolders = mKml.getFolders();
								// Maps the index of each parsed folder to its new database id
								int[] folderIds = new int[mFolders.size()];
								if (mFolders.size() > 0) {
									FolderDatabase fdb = new FolderDatabase(context);
									for (int i = 0; i < mFolders.size(); i++) {
										// Parent -1 marks a top-level parsed folder, which goes
										// under importFolder. Any other parent is an index into
										// mFolders, which must point to an earlier entry, as
										// folderIds is filled in order. Example: [A(-1), B(0)]
										// with importFolder 7: A is inserted under 7 and gets id
										// 12, and B's parent becomes 12.
										if (mFolders.get(i).getParentId() == -1) {
											mFolders.get(i).setParentId(importFolder);
										} else {
											mFolders.get(i).setParentId(folderIds[mFolders.get(i).getParentId()]);
										}
										folderIds[i] = (int) fdb.addFolder(mFolders.get(i));
										progressSetMessage(context.getString(R.string.fragmentImportAddingFolder, mFolders.get(i).getName()));
									}
									fdb.close();
								}
								// This is the same list, not a copy, so mPlacemarks.size() later
								// counts the same placemarks.
								List<Placemark> mAlteredPlacemarks = mPlacemarks;
								PlacemarkDatabase pdb = new PlacemarkDatabase(context);
								for (int i = 0; i < mAlteredPlacemarks.size(); i++) {
									int mParentId = mAlteredPlacemarks.get(i).getParentId();
									// A placemark's parent index is mapped the same way as a
									// folder's. With no parsed folders, every placemark goes under
									// importFolder.
									if (mFolders.size() > 0) {
										if (mParentId > -1) {
											mParentId = folderIds[mParentId];
										} else {
											mParentId = importFolder;
										}
									} else {
										mParentId = importFolder;
									}
									mAlteredPlacemarks.get(i).setParentId(mParentId);
									// Geocoding happens only when the placemark lacks a precise
									// location, has a non-blank unformatted address and a network
									// is available. Fields are overwritten only where the lookup
									// returns non-null values, and a null result leaves the
									// placemark as parsed.
									if (!mAlteredPlacemarks.get(i).hasPreciseLocationData()) {
										if (mAlteredPlacemarks.get(i).getUnformattedAddress().trim().length() > 0) {
											if (Network.isNetworkAvailable(context) == true) {
												System.out.println("Reverse geocoding unformatted addresss...");
												Address mAddress = Network.getLocationData(context, mAlteredPlacemarks.get(i).getUnformattedAddress());
												if (mAddress != null) {
													if (mAddress.hasLatitude()) {
														mAlteredPlacemarks.get(i).setLatitude(String.valueOf(mAddress.getLatitude()));
													}
													if (mAddress.hasLongitude()) {
														mAlteredPlacemarks.get(i).setLongitude(String.valueOf(mAddress.getLongitude()));
													}
													if (mAddress.getPremises() != null) {
														mAlteredPlacemarks.get(i).setStreetNumber(mAddress.getPremises());
													}
													if (mAddress.getThoroughfare() != null) {
														mAlteredPlacemarks.get(i).setStreetName(mAddress.getThoroughfare());
													}
													if (mAddress.getLocality() != null) {
														mAlteredPlacemarks.get(i).setCity(mAddress.getLocality());
													}
													if (mAddress.getAdminArea() != null) {
														mAlteredPlacemarks.get(i).setState(mAddress.getAdminArea());
													}
													if (mAddress.getPostalCode() != null) {
														mAlteredPlacemarks.get(i).setPostalCode(mAddress.getPostalCode());
													}
													if (mAddress.getCountryCode() != null) {
														mAlteredPlacemarks.get(i).setCountryCode(mAddress.getCountryCode());
													}
													if (mAddress.getCountryName() != null) {
														mAlteredPlacemarks.get(i).setCountryName(mAddress.getCountryName());
													}
												}
											}
										}
									}
									pdb.addPlacemark(mAlteredPlacemarks.get(i));
									progressSetMessage(context.getString(R.string.fragmentImportAddingPlacemark, mAlteredPlacemarks.get(i).getName()));
								}
								pdb.close();
								// After Back the fragment has left its activity: the rows are in, and
								// there is no screen left to tell.
								if (!isAdded()) {
									return;
								}
								progressDismiss();
								// Counts copied into finals so the UI runnable can use them.
								final int mNumFolders = mFolders.size();
								final int mNumPlacemarks = mPlacemarks.size();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Set before the dialog is shown, so a pause after this
										// point brings the dialog back in onResume.
										dialogCompleteVisible = true;
										SimpleDialog sd = new SimpleDialog(getActivity(), getString(R.string.fragmentImportCompleteTitle), getString(R.string.fragmentImportComplete, mNumFolders, mNumPlacemarks));
										// The dialog returned by show() is the one the button's
										// listener dismisses.
										dialogComplete = sd.show();
										sd.setOnClickListener(new SimpleDialog.OnClickListener() {
										@Override
										public void onClick() {
											dialogCompleteVisible = false;
											dialogComplete.dismiss();
										}
										});
									}
								});
							} catch (Exception e) {
								// Any failure lands here: the progress dialog goes and an error
								// toast appears, unless the screen was left; rows written before the
								// failure are kept.
								e.printStackTrace();
								if (!isAdded()) {
									return;
								}
								progressDismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, getString(R.string.fragmentImportError), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
					thread.start();
				}
			}
		});

		Button btnSelectFile = (Button) v.findViewById(R.id.btnDataImportExportSelectFile);
		btnSelectFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleFileDialog FileOpenDialog = new SimpleFileDialog(context, "FileOpen", new SimpleFileDialog.SimpleFileDialogListener() {
					@Override
					public void onChosenDir(String chosenDir) {
						// Stored only for an existing file, the one that reaches showFilename, so a
						// directory or missing path leaves the file shown before, and Start, as they were.
						if (FileUtils.isExternalMediaMounted()) {
							File mFile = new File(chosenDir);
							if (mFile.isDirectory()) {
								Toast.makeText(context, getString(R.string.fragmentImportOnlyKMLorKMZ), Toast.LENGTH_SHORT).show();
							} else if (!mFile.exists()) {
								Toast.makeText(context, getString(R.string.fragmentImportNoFile), Toast.LENGTH_SHORT).show();
							} else {
								importFile = chosenDir;
								showFilename();
							}
						}
					}
				});
				FileOpenDialog.Default_File_Name = "";
				FileOpenDialog.chooseFile_or_Dir();
			}
		});

	}

	/**
	 * Sets the flag right away on the calling thread. The UI thread then locks the orientation, so
	 * rotation does not recreate the activity mid-import; progressDismiss unlocks it. It also
	 * replaces progress with a new non-cancelable dialog and routes parser events into
	 * progressSetMessage.
	 */
	private void showProgressDialog(final String title, final String message) {
		dialogProgressVisible = true;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				progress = new ProgressDialog(getActivity());
				progress.setTitle(title);
				progress.setMessage(message);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.show();
				// Registered again with each new dialog; both events only change the dialog's
				// message.
				kml.setOnParseListener(new KML.OnParseListener() {
				@Override
				public void onParseStatusUpdate(boolean isPlacemark, String text) {
					if (isPlacemark == true) {
						progressSetMessage(context.getString(R.string.fragmentImportFoundPlacemark, text));
					} else {
						progressSetMessage(context.getString(R.string.fragmentImportFoundFolder, text));
					}
				}
				@Override
				public void onItemAdded(boolean isPlacemark, String text) {
					if (isPlacemark == true) {
						progressSetMessage(context.getString(R.string.fragmentImportAddingPlacemark, text));
					} else {
						progressSetMessage(context.getString(R.string.fragmentImportAddingFolder, text));
					}
				}
				});
			}
		});
	}

	/**
	 * Does nothing until the UI thread has created progress, or once the fragment has left its
	 * activity. If the dialog was dismissed, e.g. in onPause, a new one is shown with this message
	 * instead; dialogProgressVisible is set as soon as it is asked for, so later messages go to it
	 * rather than asking for more dialogs before it shows.
	 */
	private void progressSetMessage(final String message) {
		if (progress != null && isAdded()) {
			if (!dialogProgressVisible) {
				showProgressDialog(getString(R.string.fragmentImportImport), message);
			} else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						progress.setMessage(message);
					}
				});
			}
		}
	}

	/**
	 * Clears the flag at once. Dismissing the dialog and unlocking the orientation are posted to
	 * the UI thread, since the worker thread calls this too.
	 */
	private void progressDismiss() {
		dialogProgressVisible = false;
		if (progress != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progress.dismiss();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			});
		}
	}

	/**
	 * Posted through runOnUiThread, which runs at once when already on the UI thread, as in
	 * onCreateView.
	 */
	private void showFilename() {
		getActivity().runOnUiThread(new Runnable() {
		public void run() {
			txtFileName.setText(importFile);
			txtFileName.setVisibility(View.VISIBLE);
			btnStart.setEnabled(true);
		}
	});
	}

}
