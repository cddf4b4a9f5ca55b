/*
 * Lets the user pick a KML file to import into a folder, or a target path to export that folder
 * to, then runs the chosen job on a worker thread behind a spinner dialog. The target folder and
 * any incoming file come from the launching intent, which initUI reads again on every resume. The
 * two file pickers set mImport or mExport together with mode, and the start handler acts on mode.
 * Import parses the file, adds its folders and then its placemarks with parent ids remapped to the
 * new database ids, and finishes the screen. Export writes the folder's KML, offers to share it,
 * and is gated by a licence check that can send the user to the purchase screen.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.FileUtils;
import com.gmail.qkzoo1978.library.Network;
import com.gmail.qkzoo1978.library.SimpleFileDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for importing/exporting KML files.
 */
public class ActivityImportExport extends ActionBarActivity {
	
	/**
	 * Created in onCreate and read by every analytics check, so the lifecycle callbacks and
	 * handlers that run after onCreate rely on it being set.
	 */
	private Prefs prefs;
	private Debug debug;
	/**
	 * The spinner shown while a job runs. The worker threads change its message and dismiss it,
	 * and onSaveInstanceState uses it to record whether one was showing.
	 */
	ProgressDialog progress;
	/**
	 * Kept so a showing upgrade dialog can be dismissed and flagged on save, then shown again on
	 * restore.
	 */
	AlertDialog dialogUpgrade = null;
	AlertDialog dialogUpgradeViaFacebook = null;

	TextView txtFolderName;
	Button btnExport;
	Button btnStart;

	/**
	 * Path to import, taken from the intent's data or from the open dialog; initUI clears it on
	 * each resume.
	 */
	private String mImport;
	/**
	 * Export target, set only by the save dialog and cleared on each resume.
	 */
	private String mExport;
	/**
	 * Which job the start button runs, compared with G.INTENT_ACTION_IMPORT and
	 * G.INTENT_ACTION_EXPORT. It is always set at the same moment the start button is enabled.
	 */
	private int mode;
	/**
	 * The folder that imported items go into and whose contents are exported. initUI rebuilds it
	 * from the intent's folderId, treating -1 and -2 as special ids.
	 */
	private Folder folder;

	private Toolbar toolbarTop;
	
	/**
	 * Default constructor.
	 */
	public ActivityImportExport() {
		mode = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_import_export);
		
		// The result is set before anything else, so the caller receives the refresh code however
		// this screen finishes, including back navigation.
		setResult(ActivityMain.ACTIVITY_RESULT_REFRESH);
		
		initializeToolbars();
		
		prefs = new Prefs(this);
		
		// The tracker is only fetched here; events are sent from the button handlers.
		if(prefs.isAnalyticsEnabled()) {
			// Get tracker.
			@SuppressWarnings("unused")
			Tracker t = ((MyApplication) this.getApplication())
					.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}

		debug = new Debug(this, "com.gmail.qkzoo1978.placemark_manager", true);

		// Initialize widgets
		txtFolderName = (TextView) findViewById(R.id.importexportTextViewFolder);
		btnStart = (Button) findViewById(R.id.importexportButtonStart);
		btnExport = (Button) findViewById(R.id.importexportButtonExport);
		
		// Restore any saved instance.... progress dialogs.
		doRestoreSavedInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A dialog that is showing at save time is dismissed and a flag is stored for it;
		// doRestoreSavedInstanceState reads these keys and shows the dialogs again. Both keys are
		// written on each save, true or false.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			outState.putBoolean("progressShown", true);
		} else {
			outState.putBoolean("progressShown", false);
		}
		if(dialogUpgrade != null && dialogUpgrade.isShowing()) {
			dialogUpgrade.dismiss();
			outState.putBoolean("dialogUpgrade", true);
		} else {
			outState.putBoolean("dialogUpgrade", false);
		}
	}

	/**
	 * Restore progress and upgrade dialogs when the activity is made again. A rotation does not
	 * make it again (configChanges in the manifest), so a running import or export keeps its
	 * screen and dialog.
	 * 
	 * @param inState
	 */
	private void doRestoreSavedInstanceState(Bundle inState) {
		if (inState != null) {
			if (inState.containsKey("progressShown")) {
				if (inState.getBoolean("progressShown")) {
					// The progress dialog comes back with a generic wait message and no title, not
					// the text the job had set.
					showProgressDialog(null, getString(R.string.mainPleaseWait));
				}
			}
			if (inState.containsKey("dialogUpgrade")) {
				if (inState.getBoolean("dialogUpgrade")) {
					showUpgradeDialog();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initUI runs on every resume, not only at creation, so a selection made before a pause
		// (for example before visiting the purchase screen) is cleared and Start is disabled
		// again.
		initUI();
	}
	
	/**
	 * Initialize the toolbars.
	 */
	private void initializeToolbars() {
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setTitle(R.string.titleImportExport);
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Initializes the UI. Retrieves the folder details.
	 */
	private void initUI() {

		// -1 is the default when the intent has no folderId, and the folder lookup below treats it
		// as the root.
		int mFolder = -1;

		Intent intent = getIntent();
		mImport = null;
		mExport = null;

		// Start stays disabled until an import file that exists, or an export target, is known.
		btnStart.setEnabled(false);

		if (intent != null) {
			Uri mUri = intent.getData();
			if (intent.hasExtra("folderId"))
				mFolder = intent.getExtras().getInt("folderId");

			if (mUri != null) {
				TextView txtFilename = (TextView) findViewById(R.id.importexportTextViewFilename);
				
				String scheme = mUri.getScheme();
				// If we are resolving a uri via the email client...
				if("content".equals(scheme)) {
					
					// Save this email attachment to a cache file.
					String mFile = resolveEmailAttachment(intent);
					
					// check for external media
					boolean mNewExists = com.gmail.qkzoo1978.library.FileUtils.hasExternalStoragePrivateFile(mFile);
					if (mNewExists) {
						mImport = mFile;
						mode = G.INTENT_ACTION_IMPORT;
						txtFilename.setText(mFile);
						btnStart.setEnabled(true);
					}
				} else {
					// mUri.getScheme()...file, http, etc.
					mImport = mUri.getPath();
	
					// check for external media
					boolean mExists = com.gmail.qkzoo1978.library.FileUtils
							.hasExternalStoragePrivateFile(mImport);
					if (mExists) {
						mode = G.INTENT_ACTION_IMPORT;
						txtFilename.setText(mImport);
						btnStart.setEnabled(true);
					} else {
						Toast.makeText(this, "File does not exist.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		// Create a new folder.
		folder = new Folder();
		// Ids other than -1 and -2 are looked up in FolderDatabase. -1 and -2 are not looked up;
		// they get their id and a localised name for root or favourites. A failed lookup shows a
		// toast and finishes the screen.
		try {
			if (mFolder != -1 && mFolder != -2) {
				FolderDatabase fDb = new FolderDatabase(this);
				folder = fDb.getFolder(mFolder);
				fDb.close();
			} else if (mFolder == -1) {
				folder.setId(mFolder);
				folder.setName(getString(R.string.importExportFolderRoot));
			} else if (mFolder == -2) {
				folder.setId(mFolder);
				folder.setName(getString(R.string.importExportFolderFavorites));
			}
		} catch (Exception e) {
			Toast.makeText(this, "Invalid folder.", Toast.LENGTH_LONG).show();
			finish();
		}
		txtFolderName.setText(String.format(
				getString(R.string.importExportFolderFormat), folder.getName()));
	}

	/**
	 * Displays a file browser dialog to choose the file to import.
	 * 
	 * @param view
	 */
	public void onClickSelectImportFile(View view) {
		
		if(prefs.isAnalyticsEnabled()) {
			// Get tracker.
			Tracker t = ((MyApplication) this.getApplication())
					.getTracker(MyApplication.TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("Interaction")
					.setAction("Button Press").setLabel("Import File").build());
		}
		
		TextView txtFilename = (TextView) findViewById(R.id.importexportTextViewFilename);
		TextView txtFileActionLabel = (TextView) findViewById(R.id.importexportTextViewFileToProcessLabel);
		// Start is disabled while choosing and re-enabled only if the chosen path exists as a file
		// on mounted external media, so cancelling or picking a missing file leaves it disabled.
		btnStart.setEnabled(false);
		SimpleFileDialog FileOpenDialog = new SimpleFileDialog(this, "FileOpen",
				new SimpleFileDialog.SimpleFileDialogListener() {
					@Override
					public void onChosenDir(String chosenDir) {
						mImport = chosenDir;
						// check for external media
						if (com.gmail.qkzoo1978.library.FileUtils
								.isExternalMediaMounted()) {
							// check for file.
							if (com.gmail.qkzoo1978.library.FileUtils
									.hasExternalStoragePrivateFile(mImport)) {
								txtFileActionLabel
										.setText(getString(R.string.importExportFileToImport));
								txtFilename.setText(mImport);
								mode = G.INTENT_ACTION_IMPORT;
								btnStart.setEnabled(true);
							}
						}
					}
				});
		// With an empty default name, the open dialog starts with no file suggested.
		FileOpenDialog.Default_File_Name = "";
		FileOpenDialog.chooseFile_or_Dir();
	}

	/**
	 * Displays a file browser dialog to select the target of an exported file.
	 * 
	 * @param view
	 */
	public void onClickSelectExportFile(View view) {
		
		if(prefs.isAnalyticsEnabled()) {
			// Get tracker.
			Tracker t = ((MyApplication) this.getApplication())
					.getTracker(MyApplication.TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("Interaction")
					.setAction("Button Press").setLabel("Export File").build());
		}

		TextView txtFilename = (TextView) findViewById(R.id.importexportTextViewFilename);
		TextView txtFileActionLabel = (TextView) findViewById(R.id.importexportTextViewFileToProcessLabel);
		
		// Check if user is "licensed"
		if (!PurchaseUtil.isLicensed(ActivityImportExport.this)) {
			
			// Send the user to the purchase screen.
			Intent mImpIntent = new Intent(this, ActivityPurchase.class);
			startActivityForResult(mImpIntent, 1001);
			
		} else { // Licensed
			
			btnStart.setEnabled(false);
			SimpleFileDialog FileSaveDialog = new SimpleFileDialog(this, "FileSave",
					new SimpleFileDialog.SimpleFileDialogListener() {
						@Override
						public void onChosenDir(String chosenDir) {
							mExport = chosenDir;
							// check for external media
							if (com.gmail.qkzoo1978.library.FileUtils
									.isExternalMediaMounted()) {
								// check for file.
								File mFile = new File(mExport);
								// Any path that is not an existing directory is accepted,
								// including one that does not exist yet.
								if (!mFile.isDirectory()) {
									txtFileActionLabel
											.setText(getString(R.string.importExportFileToExport));
									txtFilename.setText(mExport);
									mode = G.INTENT_ACTION_EXPORT;
									btnStart.setEnabled(true);
								}
							}
						}
					});
			// The suggested name is pmExport_ followed by a timestamp from FileUtils and the .kml
			// extension.
			FileSaveDialog.Default_File_Name = "pmExport_" + com.gmail.qkzoo1978.library.FileUtils.simpleDateTimeFilenameStamp() + ".kml";
			FileSaveDialog.chooseFile_or_Dir();
		}
	}

	/**
	 * Instigate an import or export action.
	 * 
	 * @param view
	 */
	public void importexportButtonStart(View view) {
		
		if(prefs.isAnalyticsEnabled()) {
			// Get tracker.
			Tracker t = ((MyApplication) this.getApplication())
					.getTracker(MyApplication.TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("Interaction")
					.setAction("Button Press").setLabel("Start Import or Export").build());
		}

		// Each branch shows its dialog on the UI thread and hands the slow work to a new thread,
		// so parsing, database writes, geocoding and file writing stay off the UI thread.
		if (mode == G.INTENT_ACTION_IMPORT) {
			showProgressDialog("Import KML", "Scanning file...");
			Thread thread = new Thread(new Runnable() {
				@SuppressWarnings("unused")
				public void run() {
					// Storage and the file are checked again when the job runs, since either may
					// have changed after the file was chosen.
					if (com.gmail.qkzoo1978.library.FileUtils.isExternalMediaMounted() && com.gmail.qkzoo1978.library.FileUtils.isExternalStorageReadable()) {
						if (com.gmail.qkzoo1978.library.FileUtils
								.hasExternalStoragePrivateFile(mImport)) {
							try {
								// The dialog's views belong to the UI thread, so its message is set
								// there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setMessage("Loading file...");
									}
								});
								File mFile = new File(mImport);
								List<Placemark> mPlacemarks = new ArrayList<Placemark>();
								List<Folder> mFolders = new ArrayList<Folder>();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setMessage("Parsing KML..");
									}
								});
								KML mKml = new KML();
								KMLObject kml = mKml.parseKML(ActivityImportExport.this, mFile);

								mPlacemarks = kml.getPlacemarks();
								mFolders = kml.getFolders();
								
								// add folders from file
								debug.log("Number of folders: " + mFolders.size());

								// folderIds maps a folder's index in the parsed list to the id the
								// database gave it. A parent id of -1 marks a top-level folder,
								// which goes under the target folder; any other parent id is an
								// index into this same list. A slot is filled only when that
								// folder is added, so a parent must come before its children.
								// Example: target id 7, list [A parent -1, B parent 0]; A gets
								// parent 7 and new id 12, stored in folderIds[0]; B then gets
								// parent folderIds[0] = 12.
								int[] folderIds = new int[mFolders.size()];

								if (mFolders.size() > 0) {
									debug.log("Adding folders.");
									FolderDatabase fdb = new FolderDatabase(
											ActivityImportExport.this);
									for (int i = 0; i < mFolders.size(); i++) {
										if (mFolders.get(i).getParentId() == -1)
											mFolders.get(i).setParentId(
													folder.getId());
										else
											mFolders.get(i).setParentId(
													folderIds[mFolders.get(i)
															.getParentId()]);
										
										// Remember the new id so children can be remapped
										int mFolderId = (int) fdb.addFolder(mFolders.get(i));
										folderIds[i] = mFolderId;
									}
									fdb.close();
								}

								// add placemarks from file
								PlacemarkDatabase pdb = new PlacemarkDatabase(ActivityImportExport.this);
								debug.log("Adding Placemarks.");
								// Placemarks follow the folder rule. A parent index of 0 or more
								// is looked up in folderIds, while -1, or any parent when the file
								// had no folders, becomes the target folder's id. In the example
								// above, a placemark with parent 1 goes under B's new id.
								for (int i = 0; i < mPlacemarks.size(); i++) {
									int mParentId = mPlacemarks.get(i)
											.getParentId();
									if (mFolders.size() > 0) {
										if (mParentId > -1) {
											// Look up the new folder id
											mParentId = folderIds[mParentId];
										} else {
											mParentId = folder.getId();
										}
									} else {
										mParentId = folder.getId();
									}
									mPlacemarks.get(i).setParentId(mParentId);
									
									// Reverse geocode any data missing
									// exact latitude, longitude data
									if (!(mPlacemarks.get(i).hasPreciseLocationData()) && mPlacemarks.get(i).getUnformattedAddress().trim().length() > 0) {
										
										if(com.gmail.qkzoo1978.library.Network.isNetworkAvailable(ActivityImportExport.this)) {
											System.out.println("Reverse geocoding unformatted addresss...");
											
											// Latitude and longitude are taken only if the
											// returned address has them. Each other field is
											// overwritten only when the result gives a non-null
											// value, so parsed values survive wherever Address has
											// nothing.
											Address mAddress = com.gmail.qkzoo1978.library.Network.getLocationData(ActivityImportExport.this, mPlacemarks.get(i).getUnformattedAddress());
											
											if(mAddress != null) {
												if(mAddress.hasLatitude()) {
													mPlacemarks.get(i).setLatitude(String.valueOf(mAddress.getLatitude()));
												}
												
												if(mAddress.hasLongitude()) {
													mPlacemarks.get(i).setLongitude(String.valueOf(mAddress.getLongitude()));
												}
												
												if(mAddress.getPremises() != null)
													mPlacemarks.get(i).setStreetNumber(mAddress.getPremises());
												if(mAddress.getThoroughfare() != null)
													mPlacemarks.get(i).setStreetName(mAddress.getThoroughfare());
												if(mAddress.getLocality() != null)
													mPlacemarks.get(i).setCity(mAddress.getLocality());
												if(mAddress.getAdminArea() != null)
													mPlacemarks.get(i).setState(mAddress.getAdminArea());
												if(mAddress.getPostalCode() != null)
													mPlacemarks.get(i).setPostalCode(mAddress.getPostalCode());
												if(mAddress.getCountryCode() != null)
													mPlacemarks.get(i).setCountryCode(mAddress.getCountryCode());
												if(mAddress.getCountryName() != null)
													mPlacemarks.get(i).setCountryName(mAddress.getCountryName());
											}
											
										}
									}

									// One PlacemarkDatabase connection is used for all placemarks
									// and closed after the loop.
									pdb.addPlacemark(mPlacemarks.get(i));
								}
								pdb.close();

							} catch (Exception e) {
								// Errors are logged and told in a toast. Rows already added stay in
								// the database, and the dialog is dismissed and the screen finished
								// as after an import.
								debug.log("Error parsing KML: " + e);
								showToast(R.string.fragmentImportError);
							}
						} else {
							showToast(R.string.fragmentImportNoFile);
						}
					} else {
						showToast(R.string.fragmentImportNoStorage);
					}

					// Reached after success and after each reported failure, so every import
					// attempt ends with the dialog dismissed and the screen closed.
					progress.dismiss();
					finish();
				}
			});
			thread.start();
		}

		if (mode == G.INTENT_ACTION_EXPORT) {
			showProgressDialog("Export KML", "Building...");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					if (com.gmail.qkzoo1978.library.FileUtils
							.isExternalMediaMounted() && com.gmail.qkzoo1978.library.FileUtils
							.isExternalStorageWritable()) {
						try {
							File file = new File(mExport);
							debug.log("Begin export to " + file.getAbsolutePath());
							String data = new String();
							KML kml = new KML();
							// The whole folder, chosen by its id, is serialised into one KML
							// string in memory before anything is written.
							data = kml.exportKML(ActivityImportExport.this,
									folder.getId(), false);
							// writeFile reports a failure by its result, which goes to the catch.
							if (!com.gmail.qkzoo1978.library.FileUtils.writeFile(file, data)) {
								throw new Exception("Could not write " + file);
							}
							debug.log("Finished export.");
							progress.dismiss();
							// On success the screen stays open until the share question is
							// answered. On failure the progress dialog is dismissed, a toast tells
							// of it and the screen stays open.
							showShareDialog(file);
						} catch (Exception e) {
							debug.log("Error exporting: " + e);
							progress.dismiss();
							showToast(R.string.fragmentExportError);
						}
					} else {
						progress.dismiss();
						showToast(R.string.fragmentImportNoStorage);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Displays a progress dialog.
	 * 
	 * @param title
	 * @param message
	 */
	private void showProgressDialog(String title, String message) {
		// Each call replaces the field with a new dialog; the worker threads use the field, so
		// they act on the dialog shown last.
		progress = new ProgressDialog(this);
		progress.setTitle(title);
		progress.setMessage(message);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key cannot close the spinner while a worker runs.
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * Displays a dialog asking whether to share the exported kml.
	 * 
	 * @param file
	 *            the kml file to be shared
	 */
	private void showShareDialog(final File file) {
		// Called from the export worker, so the dialog is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ActivityImportExport.this)
						.setTitle(getString(R.string.mnuMainPopupShare))
						.setMessage(getString(R.string.importExportShareQuestion))
				.setPositiveButton(R.string.importExportSharePositive,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								
								if(prefs.isAnalyticsEnabled()) {
									// Get tracker.
									Tracker t = ((MyApplication) ActivityImportExport.this.getApplication())
											.getTracker(MyApplication.TrackerName.APP_TRACKER);
									// Build and send an Event.
									t.send(new HitBuilders.EventBuilder().setCategory("Interaction")
											.setAction("Button Press").setLabel("Share exported KML").build());
								}
								
								// The file is offered through a chooser as a file URI with the KML
								// MIME type, and the screen finishes once the chooser has started.
								Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								shareIntent.setType("application/vnd.google-earth.kml+xml");
								startActivity(Intent.createChooser(
										shareIntent,
										getString(R.string.mainShareTitle)));
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.importExportShareNegative,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								
								if(prefs.isAnalyticsEnabled()) {
									// Get tracker.
									Tracker t = ((MyApplication) ActivityImportExport.this.getApplication())
											.getTracker(MyApplication.TrackerName.APP_TRACKER);
									// Build and send an Event.
									t.send(new HitBuilders.EventBuilder().setCategory("Interaction")
											.setAction("Button Press").setLabel("Dont Share Exported KML").build());
								}
								
								// Either answer finishes the screen; after a successful export,
								// back navigation is the only other way out.
								dialog.dismiss();
								finish();
							}
						}).create().show();
			}
		});
	}
	
	/**
	 * Shows a toast; the workers call this off the UI thread.
	 * 
	 * @param resId
	 *            the message
	 */
	private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivityImportExport.this, getString(resId), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The returned dialog is kept so onSaveInstanceState can dismiss it and record that it was
	 * open.
	 */
	private void showUpgradeDialog() {
		dialogUpgrade = Upgrade.showUpgradeDialog(ActivityImportExport.this);
	}
	
	/**
	 * Write an attachment received via email to cache
	 * @param mIntent
	 * @return the path of the cache file
	 */
	private String resolveEmailAttachment(Intent mIntent) {
		
	    Uri	uri = mIntent.getData();
		// One fixed name in the external cache directory, so each new attachment overwrites the
		// previous one.
		String mFilename = getExternalCacheDir() + "/temp.import.kml";
	    
	    if (uri != null) {
	        try {
	            InputStream attachment = getContentResolver().openInputStream(uri);
	            if (attachment != null) {
	                FileOutputStream tmp = new FileOutputStream(mFilename);
	                byte[] buffer = new byte[1024];
	                int size;
	                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
	                while ((size = attachment.read(buffer)) > 0) {
	                   tmp.write(buffer, 0, size);
	                }
	                tmp.flush();
	                tmp.getFD().sync();
	                tmp.close();
	                attachment.close();
	            } else {
	                Log.e("GMAIL ATTACHMENT", "Mail attachment failed to resolve");
	            }
	        } catch (FileNotFoundException e) {
	            // Failures are only printed. The path is returned whether or not the copy worked,
	            // and initUI then checks that the file exists before enabling import.
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    } 
	    
	    debug.i("Wrote email attachmeent to cache:");
	    return mFilename;
	}
}
