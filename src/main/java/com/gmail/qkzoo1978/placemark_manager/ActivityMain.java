/*
 * Lists the folders and placemarks stored in two databases one level at a time, with -1 as the
 * root level and -2 as a Favorites view that has no database record. The current level is held in
 * the folder field; each navigation step changes it and calls populateListView, which reads the
 * rows on a worker thread and binds a new adapter on the UI thread, guarded by a lock flag so only
 * one read runs at a time. Selecting rows swaps the top toolbar into a selection menu whose bulk
 * actions start ServiceModifyPlacemarks behind a spinner. The inner receiver, registered in
 * onResume and unregistered in onPause, gets the "finished" broadcast, closes the spinner and
 * reloads the list. The folder, the scroll position, the spinner and any open dialog are saved in
 * onSaveInstanceState and shown again when the activity is recreated.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.AltClipboardManager;
import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.DisplayOptions;
import com.gmail.qkzoo1978.library.FileUtils;
import com.gmail.qkzoo1978.library.Network;
import com.gmail.qkzoo1978.library.Version;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns the list, the toolbar, the floating add button and every dialog, and all of
 * them read or change the one current-folder object, so a navigation step must update folder
 * before it calls populateListView.
 */
public class ActivityMain extends ActionBarActivity{

	/**
	 * Bundle key for the saved top row of the list; doRestoreSavedInstanceState reads the same key
	 * back.
	 */
	private final String KEY_LIST_POSITION = "listPosition";
	
	/**
	 * Static, so every instance shares it, and it is set before the spinner is actually on screen;
	 * onSaveInstanceState saves it so a recreated activity brings the spinner back.
	 */
	private static boolean progressShowing = false;

	private Prefs prefs;

	private Toolbar toolbarTop;

	/**
	 * Used as request codes for started screens and also matched as result codes in
	 * onActivityResult; a screen that finishes with 1001 makes this list reload.
	 */
	public static final int ACTIVITY_RESULT_REFRESH = 1001;
	public static final int ACTIVITY_RESULT_DISCLAIMER = 1002;
	/**
	 * Id of the top level, which has no row of its own; onCreate also makes root its own parent.
	 * The Favorites view uses the id -2 instead.
	 */
	private final int FOLDER_ROOT = -1;
	ListView mListView;
	PlacemarkAdapter mAdapter;
	/**
	 * Rows currently bound to the adapter; each list rebuild replaces the whole list, and onPause
	 * clears it.
	 */
	List<RowItem> mRowItems;
	ProgressDialog progress;
	Debug debug;

	/**
	 * Held so onSaveInstanceState can tell whether each dialog is on screen, dismiss it and record
	 * a flag for reopening it.
	 */
	private AlertDialog dialogDelete = null;
	private AlertDialog dialogEditFolder = null;
	private AlertDialog dialogNewFolder = null;
	private AlertDialog dialogUpgrade = null;
	private AlertDialog dialogQuickAdd = null;
	private Dialog dialogRateMe = null;

	/**
	 * A new receiver is created in each onResume and unregistered in onPause, so results arrive
	 * only while the activity is in front.
	 */
	ServiceModifyPlacemarksReceiver receiver;

	/**
	 * Tells which menu the top toolbar shows; onResume and the back key check for MENU_SELECTION
	 * to leave selection mode.
	 */
	private static final int MENU_MAIN = 0;
	private static final int MENU_SELECTION = 1;
	private int mCurrentMenu = 0;

	/**
	 * The folder being shown: id -1 is the root, -2 the Favorites view, and any other id a
	 * database folder whose parent id drives both the back row and the back key.
	 */
	Folder folder = new Folder();

	Thread threadDelete;
	Thread threadCopy;
	Thread threadCut;
	Thread threadPaste;
	Thread threadShare;
	
	/**
	 * Paste item of the main menu; it is looked up again after each inflate, because clearing and
	 * inflating the menu makes a new item.
	 */
	MenuItem mnuPaste;
	
	ClipboardManager clipboardManager;

	/**
	 * Rebuilds the rows for the current folder. It runs on the thread started by
	 * populateListView(), reads both databases there, then hands the finished list to the UI
	 * thread to bind.
	 */
	final Runnable populateListView = new Runnable() {
		public void run() {

			debug.log("populateListView started");

			try {
				
				// The rows are gathered in a new list off the UI thread and handed over there, so
				// the adapter's rows never change under the list while it lays out.
				final List<RowItem> mRowItems = new ArrayList<RowItem>();

				// Rows come in this order: the back row (not at root), the Favorites row (root
				// only), sub-folders, then placemarks.
				if (folder.getId() != FOLDER_ROOT) {
					// The back row's id of -1 is never looked up; the click handler goes to the
					// current folder's parent id instead.
					mRowItems.add(new RowItem(RowItem.TYPE_BACK, R.drawable.ic_action_previous_item, "..", "", -1, false));
				}

				if (folder.getId() == FOLDER_ROOT) {
					// Favorites is shown as a folder row with id -2, so a click takes the folder
					// branch and then its -2 case.
					mRowItems.add(new RowItem(RowItem.TYPE_FOLDER, R.drawable.ic_important, getString(R.string.mainFavorites), "", -2, false));
				}

				FolderDatabase mFolderDb = new FolderDatabase(ActivityMain.this);
				List<Folder> mFolders = mFolderDb.getAllFoldersByParent(folder.getId());
				mFolderDb.close();

				debug.log("Folder records: " + mFolders.size());
				if (mFolders.size() > 0) {
					for (int i = 0; i < mFolders.size(); i++) {
						RowItem mItem = new RowItem();
						mItem.setType(RowItem.TYPE_FOLDER);
						mItem.setImage(R.drawable.ic_action_collection_normal);
						mItem.setTitle(mFolders.get(i).getName());
						mItem.setSubTitle("");
						mItem.setId(mFolders.get(i).getId());
						mRowItems.add(mItem);
					}
				}

				PlacemarkDatabase mPlacemarkDb = new PlacemarkDatabase(ActivityMain.this);
				List<Placemark> mPlacemarks = mPlacemarkDb.getAllPlacemarksByFolder(folder.getId());
				// In the Favorites view the folder query result is replaced by the favorites
				// query.
				if (folder.getId() == -2) {
					mPlacemarks = mPlacemarkDb.getAllPlacemarksByFavorites();
				}
				mPlacemarkDb.close();

				debug.log("Read " + mPlacemarks.size() + " from db.");

				if (mPlacemarks.size() > 0) {
					for (int i = 0; i < mPlacemarks.size(); i++) {
						RowItem mItem = new RowItem();
						mItem.setType(RowItem.TYPE_PLACE);
						mItem.setImage(R.drawable.ic_action_place_normal);
						mItem.setTitle(mPlacemarks.get(i).getName());

						// The subtitle is chosen from city and state after trimming: both present
						// gives the formatted pair, only one present gives that one alone, and
						// neither gives an empty subtitle. For city "Austin" and state "  " the
						// trimmed state is empty, so the subtitle is just "Austin".
						if ((mPlacemarks.get(i).getCity().trim().length() > 0) && (mPlacemarks.get(i).getState().trim().length() > 0)) {
							mItem.setSubTitle(String.format(getString(R.string.mainCityStateFormat), mPlacemarks.get(i).getCity(),
									mPlacemarks.get(i).getState()));
						} else if ((mPlacemarks.get(i).getCity().trim().length() < 1) && (mPlacemarks.get(i).getState().trim().length() > 0)) {
							mItem.setSubTitle(mPlacemarks.get(i).getState());
						} else if ((mPlacemarks.get(i).getCity().trim().length() > 0) && (mPlacemarks.get(i).getState().trim().length() < 1)) {
							mItem.setSubTitle(mPlacemarks.get(i).getCity());
						} else {
							mItem.setSubTitle("");
						}

						mItem.setId(mPlacemarks.get(i).getId());
						mRowItems.add(mItem);
					}
				}

				// Views may only be touched on the UI thread, and the lock stays set until this
				// block has bound the new adapter.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Publishes the new rows to the field that clearSelections and onPause
						// work on.
						ActivityMain.this.mRowItems = mRowItems;
						if (mRowItems.size() > 0) {
							// The old adapter is detached first; the new adapter gets fresh
							// listeners below that are bound to this list of rows.
							mListView.setAdapter(null);
							
							mAdapter = new PlacemarkAdapter(ActivityMain.this, mRowItems);
							mListView.setAdapter(mAdapter);
							mListView.setVisibility(View.VISIBLE);
							
							// Each selection change rescans all rows: one selected row is enough
							// for the selection toolbar, and none brings back the main toolbar.
							mAdapter.setOnSelectionChangedListener(new PlacemarkAdapter.SelectionListener() {                         
						         @Override                         
						         public void onSelectionChanged(final int position) {  
						        	 
						        	 boolean mFound = false;
						        	 
						        	 for(RowItem mItem: mRowItems){
						        		 if(mItem.isSelected()){
						        			 initializeSelectionToolbar();
						        			 mFound = true;
						        			 break;
						        		 }
						        	 }
						        	 if(!mFound){
						        		 initializeToolbars();
						        	 }
						        	 
						         }  
						     });   
							
							

							// Scrolls back to the top row saved by onPause or by a saved instance;
							// zero means start at the top, so nothing is done.
							if(mLockListPosition>0){
								mListView.setSelectionFromTop(mLockListPosition, 0);
							}
							

							// Depending on the row type, a click opens a placemark, enters a
							// folder or goes up one level.
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

									Object object = mListView.getItemAtPosition(position);

									RowItem rowItem = (RowItem) object;

									if (rowItem.getType() == RowItem.TYPE_PLACE) {
										// Item is a Placemark, show it

										debug.log("View record.");
										Intent mIntent = new Intent(getApplicationContext(), ActivityViewEntry.class);
										mIntent.putExtra("action", G.INTENT_ACTION_VIEW);
										mIntent.putExtra("placemarkId", rowItem.getId());
										debug.log("Sending intent to view record: " + rowItem.getId());
										// The viewer is started for a result, so a result code of
										// 1001 on its return reloads this list.
										startActivityForResult(mIntent, ACTIVITY_RESULT_REFRESH);
									}

									if (rowItem.getType() == RowItem.TYPE_FOLDER) {
										// Item is a Folder, show it

										if (rowItem.getId() != -2) {
											// A real folder is reloaded from the database to get
											// the name for the subtitle and the parent id that the
											// back row needs later.
											FolderDatabase mFDb = new FolderDatabase(ActivityMain.this);
											folder = mFDb.getFolder(rowItem.getId());
											mFDb.close();
											toolbarTop.setSubtitle(folder.getName());
											debug.log("Changed folder to: " + folder.getId());
										} else {
											// Favorites has no database record, so its folder
											// object is built by hand with root as its parent.
											Folder mFavoritesFolder = new Folder();
											toolbarTop.setSubtitle(getString(R.string.mainFavorites));
											mFavoritesFolder.setId(-2);
											mFavoritesFolder.setParentId(FOLDER_ROOT);
											mFavoritesFolder.setName(getString(R.string.mainFavorites));
											folder = mFavoritesFolder;
										}
										
										// Selections belong to the old folder's rows; clearing
										// them also restores the main toolbar before the new rows
										// load.
										clearSelections();
										
										populateListView();
									}

									if (rowItem.getType() == RowItem.TYPE_BACK) {
										// Item is a back button
										mListPosition = 0;
										// Both positions are reset, so the parent folder opens at
										// its top rather than at this folder's scroll offset.
										mLockListPosition = 0;
										// Steps to the parent id and blanks the name; the branches
										// below fill the name back in where there is one, and root
										// keeps an empty subtitle.
										folder.setId(folder.getParentId());
										folder.setName("");

										// For folder 7 whose parent is 3, folder 3 is loaded from
										// the database with its own name and parent; for a parent
										// of -1 the object just keeps id -1 and the blank name.
										if ((folder.getId() != FOLDER_ROOT) && (folder.getId() != -2)) {
											FolderDatabase mFDb = new FolderDatabase(ActivityMain.this);
											folder = mFDb.getFolder(folder.getId());
											mFDb.close();
										} else if (folder.getId() == -2) {
											Folder mFavoritesFolder = new Folder();
											mFavoritesFolder.setId(-2);
											mFavoritesFolder.setParentId(FOLDER_ROOT);
											mFavoritesFolder.setName(getString(R.string.mainFavorites));
											folder = mFavoritesFolder;
										} else if (folder.getId() == FOLDER_ROOT) {
											// already at the root folder
										}

										debug.log("Clicked folder back, current folder: " + folder.getId());
										
										clearSelections();
										
										toolbarTop.setSubtitle(folder.getName());
										populateListView();
									}
								}
							});

							// A long click remembers the row and offers the edit popup for folders
							// and placemarks; returning true consumes the gesture, so no ordinary
							// click follows it.
							mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

									Object object = mListView.getItemAtPosition(position);
									RowItem rowItem = (RowItem) object;
									selectedRowItem = rowItem;

									if (rowItem.getType() == RowItem.TYPE_FOLDER || rowItem.getType() == RowItem.TYPE_PLACE) {
										showPopupMenu(view, object);
									}

									return true;
								}
							});

							// Keyboard or trackball selection also updates selectedRowItem, the
							// row that onSaveInstanceState bundles while the delete or edit dialog
							// is open.
							mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

									Object object = mListView.getItemAtPosition(position);
									RowItem rowItem = (RowItem) object;
									selectedRowItem = rowItem;
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}

							});

							// Tracks the scroll state for onKeyDown and the first visible row for
							// onPause.
							mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// Idle releases the lock, while touch scrolling and flinging
									// set it; onKeyDown ignores keys while it is set.
									if (scrollState == SCROLL_STATE_IDLE) {
										mScrollLock = false;
									}
									if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
										mScrollLock = true;
									}
									debug.log("mScrollLock = " + mScrollLock);
								}

								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
									// The position is only recorded here; onPause copies it into
									// mLockListPosition, which the next rebuild scrolls back to.
									mListPosition = firstVisibleItem;
									debug.log("New list position: " + mListPosition + " mPopulateListLock: " + mPopulateListLock);
								}
							});

						} else {
							mListView.setVisibility(View.GONE);
						}

						// Released only after the adapter is bound, so a populateListView call
						// made in the meantime is dropped rather than starting a second reader.
						mPopulateListLock = false;
						debug.log("populateListView unlocked.");
					}
				});

			}
			catch (Exception e) {
				e.printStackTrace();
				// A failed fill lets the next one run.
				mPopulateListLock = false;
			}
			debug.log("populateListView finished.");
		}
	};

	/**
	 * Set by populateListView() before the worker starts and cleared on the UI thread after
	 * binding, or in the worker's catch; while it is set, further rebuild requests are ignored.
	 */
	boolean mPopulateListLock = false;
	/**
	 * True while the user is dragging or flinging the list.
	 */
	boolean mScrollLock = false;
	/**
	 * First visible row, updated on every scroll event.
	 */
	int mListPosition = 0;
	/**
	 * Row to scroll to after the next rebuild; it is saved in the instance state under
	 * KEY_LIST_POSITION.
	 */
	int mLockListPosition = 0;
	/**
	 * The row last long-clicked or selected, or the folder being edited; it is written to the
	 * saved state while the delete or edit dialog is open.
	 */
	RowItem selectedRowItem;

	/**
	 * Builds the toolbar and the floating button first, then loads preferences. The folder is set
	 * to root before any saved state is applied, so a restored folder wins over the default.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initializeToolbars();
		
		initializeFAB();
		
		prefs = new Prefs(this);
		
		// Fetches the app tracker up front when analytics is enabled; onStart and onStop then
		// report when the activity is visible.
		if(prefs.isAnalyticsEnabled()){
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		debug = new Debug(this, "com.example.placemark_manager", true);
		debug.log("Current device using Android SDK" + Build.VERSION.SDK_INT);
		
		mRowItems = new ArrayList<RowItem>();
		
		// Root id, blank name and root parent are set explicitly rather than relying on the values
		// a new Folder starts with.
		if (folder.getId() != FOLDER_ROOT) {
			folder.setId(FOLDER_ROOT);
			folder.setName("");
			folder.setParentId(FOLDER_ROOT);
		}
		
		mListView = (ListView) findViewById(R.id.mainListView);
		mListView.setFastScrollEnabled(true);
		
		// The dialog shows whenever the stored build differs from the running version code; its OK
		// button stores the current code.
		if (prefs.getWhatsNewBuildTracker() != Version.getVersionCode(this)) {
			showWhatsNewDialog();
		}
		
		// Restoring after the defaults lets a rotation keep the open folder, the scroll position,
		// the spinner and the dialogs.
		doRestoreSavedInstanceState(savedInstanceState);
		
		// Each creation of an unlicensed app counts as one use, and from ten uses on the rate
		// dialog shows at every creation until one of its buttons resets the counter. Rate sets
		// the counter to -1000, so the dialog returns only after 1010 more creations.
		if (!PurchaseUtil.isLicensed(this)) {
			int mFreeUsageCount = prefs.getFreeeUsageTracker();
			mFreeUsageCount++;
			prefs.setFreeeUsageTracker(mFreeUsageCount);
			prefs.commit();
			if (mFreeUsageCount >= 10) {
				showRateMeDialog();
			}
		}
	}

	/**
	 * Reports visibility to analytics only while the analytics preference is on.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	/**
	 * Pairs with the start report in onStart; both read the same preference.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	/**
	 * Saves the current folder as three plain values, since the Folder object itself is not put in
	 * the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("id", folder.getId());
		outState.putString("name", folder.getName());
		outState.putInt("parentId", folder.getParentId());

		// try to preserve list position, using the top-most visible position,
		// to account for rotation differences setting mLockListPosition is
		// considered local, but saving it in instance gives the advantage of
		// the previous value in case of an incomplete process or inability to
		// get the top-most visible value.
		debug.log(">>>>>>> Preserve Top List Position:" + mLockListPosition);
		outState.putInt(KEY_LIST_POSITION, mLockListPosition);

		// If progress is showing, dismiss it so that the window is not leaked.
		// Preserve progress display state.

		outState.putBoolean("progressShown", progressShowing);
		if (progress != null && progress.isShowing()) {
			// The title view is found by the platform's "alertTitle" id, and both texts are saved
			// so the restored spinner shows the same words.
			TextView mTxtTitle = (TextView) progress.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
			TextView mTxtMessage = (TextView) progress.findViewById(android.R.id.message);
			outState.putString("progressTitle", mTxtTitle.getText().toString());
			outState.putString("progressMessage", mTxtMessage.getText().toString());
			progress.dismiss();
		}

		// If dialog is showing, dismiss it so that the window is not leaked.
		// Preserve dialog state.

		if (dialogDelete != null && dialogDelete.isShowing()) {
			dialogDelete.dismiss();
			// The flag alone is enough to reopen this dialog; its message is worked out again from
			// the adapter's selection count.
			outState.putBoolean("dialogDeleteShown", true);
			// The selection toolbar opens this dialog without a long-clicked row.
			if (selectedRowItem != null) {
				outState.putBundle("rowItem", selectedRowItem.toBundle());
			}
		} else {
			outState.putBoolean("dialogDeleteShown", false);
		}

		if (dialogEditFolder != null && dialogEditFolder.isShowing()) {
			dialogEditFolder.dismiss();
			outState.putBoolean("dialogEditFolder", true);
			// The edit dialog needs its folder row, so the row is bundled here and rebuilt with
			// the RowItem bundle constructor on restore.
			outState.putBundle("rowItem", selectedRowItem.toBundle());
		} else {
			outState.putBoolean("dialogEditFolder", false);
		}

		if (dialogNewFolder != null && dialogNewFolder.isShowing()) {
			dialogNewFolder.dismiss();
			outState.putBoolean("dialogNewFolder", true);
		} else {
			outState.putBoolean("dialogNewFolder", false);
		}

		if (dialogUpgrade != null && dialogUpgrade.isShowing()) {
			dialogUpgrade.dismiss();
			outState.putBoolean("dialogUpgrade", true);
		} else {
			outState.putBoolean("dialogUpgrade", false);
		}
		
		if (dialogQuickAdd != null && dialogQuickAdd.isShowing()) {
			// The typed text is read before dismissing, and it is put back into the new dialog on
			// restore.
			outState.putString("dialogQuickAddEditText", ((EditText) dialogQuickAdd.findViewById(R.id.dialogEdittextEditText)).getText().toString());
			dialogQuickAdd.dismiss();
			outState.putBoolean("dialogQuickAdd", true);
		} else {
			outState.putBoolean("dialogQuickAdd", false);
		}

	}

	/**
	 * Does nothing on a fresh start. Otherwise it restores the folder and the scroll position,
	 * then reopens whatever was showing; it runs in onCreate, before onResume has built the list.
	 */
	private void doRestoreSavedInstanceState(Bundle inState) {
		if (inState != null) {

			mLockListPosition = inState.getInt(KEY_LIST_POSITION);

			folder.setId(inState.getInt("id"));
			folder.setName(inState.getString("name"));
			folder.setParentId(inState.getInt("parentId"));

			if (inState.containsKey("progressShown") && inState.getBoolean("progressShown")) {
				// Reopens the spinner with the saved title and message; either may be null, and
				// showProgressDialog skips a null one.
				showProgressDialog(inState.getString("progressTitle"), inState.getString("progressMessage"));
			}

			if (inState.containsKey("dialogDeleteShown") && inState.getBoolean("dialogDeleteShown")) {
				showDeleteItemDialog();
			}

			if (inState.containsKey("dialogEditFolder") && inState.getBoolean("dialogEditFolder")) {
				// The row bundled by onSaveInstanceState is turned back into a RowItem, and the
				// dialog loads that folder from the database again.
				showEditFolderDialog(new RowItem(inState.getBundle("rowItem")));
			}

			if (inState.containsKey("dialogNewFolder") && inState.getBoolean("dialogNewFolder")) {
				showNewFolderDialog();
			}
			
			if (inState.containsKey("dialogQuickAdd") && inState.getBoolean("dialogQuickAdd")) {
				// The text can only be set after showQuickAdd has created the dialog and assigned
				// dialogQuickAdd.
				showQuickAdd();
				EditText et = (EditText) dialogQuickAdd.findViewById(R.id.dialogEdittextEditText);
				String ed = inState.getString("dialogQuickAddEditText", "");
				et.setText(ed);
			}

		}
	}
	
	/**
	 * Puts the toolbar into main mode. It clears any previous menu so inflating does not add a
	 * second copy, resets the colour, title and subtitle, attaches the main menu handler, and
	 * works out again whether Paste should show.
	 */
	private void initializeToolbars(){
		
		if(toolbarTop!=null){
			toolbarTop.getMenu().clear();
		}
		
		mCurrentMenu = MENU_MAIN;
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar));
		toolbarTop.setTitle(getString(R.string.titleMain));
		toolbarTop.setSubtitle(folder.getName());
		
		toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				try {

					// Items are matched by id one after another; an exception from any action is
					// printed and swallowed, and the click is always reported as handled.
					if (R.id.mnuMainNewFolder == item.getItemId()) {
						// Making folders needs a license; without one the purchase screen opens
						// instead.
						if (PurchaseUtil.isLicensed(ActivityMain.this)) {
							showNewFolderDialog();
						}
						else {
							Intent mImpIntent = new Intent(ActivityMain.this, ActivityPurchase.class);
							startActivityForResult(mImpIntent, ACTIVITY_RESULT_REFRESH);
						}
					}
					
					
					if (R.id.mnuMainDataImportExport == item.getItemId()) {
						Intent mImpIntent = new Intent(ActivityMain.this, ActivityDataImportExport.class);
						mImpIntent.putExtra("action", G.INTENT_ACTION_IMPORT_OR_EXPORT);
						// The import and export screen receives the current folder id, so it works
						// on the folder being viewed.
						mImpIntent.putExtra("folderId", folder.getId());
						startActivityForResult(mImpIntent, ACTIVITY_RESULT_REFRESH);
					}
					
					if (R.id.mnuMainPaste == item.getItemId()) {
						// Pastes into the folder being viewed.
						callPasteService(folder.getId());
					}
					
					if (R.id.mnuMainHelp == item.getItemId()) {
						Intent mHelpIntent = new Intent(ActivityMain.this, ActivityHelp.class);
						// Started with the disclaimer request code; what happens on return depends
						// only on the result code it sets.
						startActivityForResult(mHelpIntent, ACTIVITY_RESULT_DISCLAIMER);
					}

					if (R.id.mnuMainSettings == item.getItemId()) {
						Intent mSettingsIntent = new Intent(ActivityMain.this, ActivitySettings.class);
						startActivityForResult(mSettingsIntent, ACTIVITY_RESULT_REFRESH);
					}

					if (R.id.mnuMainDisclaimer == item.getItemId()) {
						Intent mDisclaimerIntent = new Intent(ActivityMain.this, ActivityDisclaimer.class);
						startActivityForResult(mDisclaimerIntent, ACTIVITY_RESULT_DISCLAIMER);
					}
					
					if (R.id.mnuMainSearch == item.getItemId()) {
						// Starts the platform search flow for this activity.
						onSearchRequested();
					}
					
					if (R.id.mnuMainGooglePlus == item.getItemId()) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/000000000000000000000")));
					}
					
					if (R.id.mnuMainPurchase == item.getItemId()) {
						Intent mImpIntent = new Intent(ActivityMain.this, ActivityPurchase.class);
						startActivityForResult(mImpIntent, ACTIVITY_RESULT_REFRESH);
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		// The menu is inflated after the listener is set, and mnuPaste must be looked up after
		// this, because the items of the cleared menu are gone.
		toolbarTop.inflateMenu(R.menu.main);
		
		mnuPaste = toolbarTop.getMenu().findItem(R.id.mnuMainPaste);
		checkPasteBuffer();
	}
	
	/**
	 * Switches the same toolbar into selection mode with its own menu, colour and handler;
	 * initializeToolbars switches it back.
	 */
	private void initializeSelectionToolbar(){
		
		mCurrentMenu = MENU_SELECTION;
		toolbarTop.getMenu().clear();
		toolbarTop.inflateMenu(R.menu.selected);
		toolbarTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.selection_toolbar));
		
		toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				if(R.id.mnuSelectedMap == item.getItemId()){
					
					// Ids and types are parallel arrays from the adapter, so each id goes with the
					// type at the same index.
					int[] mSelectionIds = mAdapter.getSelectedIds();
					int[] mSelectionTypes = mAdapter.getSelectedTypes();
					debug.log("Adding " + mSelectionIds.length + "places to intent");
					Intent mapIntent = new Intent(ActivityMain.this, ActivityViewMultiplePlacemarks.class);
					mapIntent.setAction(android.content.Intent.ACTION_VIEW);
					mapIntent.putExtra("ids", mSelectionIds);
					mapIntent.putExtra("types", mSelectionTypes);
					startActivityForResult(mapIntent, ACTIVITY_RESULT_REFRESH);
				
				}
				
				if(R.id.mnuSelectedPopupCut == item.getItemId()){
					callCutService();
				}
				
				if(R.id.mnuSelectedPopupCopy == item.getItemId()){
					callCopyService();
				}
				
				if(R.id.mnuSelectedPopupPaste == item.getItemId()){
					// Paste from the selection menu also targets the current folder, and it passes
					// the selected ids and types as well.
					callPasteService(folder.getId());
				}
				
				if(R.id.mnuSelectedPopupDelete == item.getItemId()){
					// Delete asks for confirmation first; the service is started only from that
					// dialog's positive button.
					showDeleteItemDialog();
				}
				
				if (R.id.mnuSelectedPopupShare == item.getItemId() ) { 
					callShareService();
				}
				
				
				return true;
			}
		});
		
	}
	
	/**
	 * A tap adds a full entry in the current folder; a long press opens the one-line quick add,
	 * which looks up an address.
	 */
	private void initializeFAB(){
		
		ImageButton fab = (ImageButton)findViewById(R.id.fabutton);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(prefs.isAnalyticsEnabled()){
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("Interaction")
				          .setAction("Button Press")
				          .setLabel("FAB")
				          .build());
				}
				Intent mIntent = new Intent(ActivityMain.this, ActivityAddEntry.class);
				mIntent.putExtra("action", G.INTENT_ACTION_NEW);
				// The new entry goes into the folder being viewed; in Favorites that id is -2.
				mIntent.putExtra("folderId", folder.getId());
				startActivityForResult(mIntent, ACTIVITY_RESULT_REFRESH);
			}
		});

		fab.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if(prefs.isAnalyticsEnabled()){
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("Interaction")
				          .setAction("Long Button Press")
				          .setLabel("FAB")
				          .build());
				}
				showQuickAdd();
				return true;
			}
		});
	}

	/**
	 * Can be called from any thread; the clipboard check and the menu item change both run on the
	 * UI thread.
	 */
	public void checkPasteBuffer(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pasteBufferHasKML()){
					mnuPaste.setVisible(true);
				}
				else{
					mnuPaste.setVisible(false);
				}
			}
		});
	}
	
	/**
	 * Registers the receiver, drops the old adapter and requests a rebuild; the toolbar is rebuilt
	 * if it was left in selection mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setupReceiver();
		
		ActivityCompat.invalidateOptionsMenu(this);
		
		// With the adapter removed here, the test below requests a rebuild.
		mListView.setAdapter(null);
		
		if(toolbarTop.getMenu()==null || mCurrentMenu==MENU_SELECTION){
			initializeToolbars();
		}
		
		toolbarTop.setTitle(getString(R.string.titleMain));
		toolbarTop.setSubtitle(folder.getName());

		if (mListView.getAdapter() == null) {
			populateListView();
		}

		else {
			System.out.println("adapter count::::::" + mAdapter.getCount());
			System.out.println("listview count:::::" + mListView.getCount());
			if (mListView.getCount() == 0 && mAdapter.getCount() > 1) {
				mListView.setAdapter(mAdapter);
			}
		}

		// Until the disclaimer is accepted it is shown on each resume; declining it finishes this
		// activity in onActivityResult.
		if (!prefs.isAcceptDisclaimer()) {
			Intent mDisclaimerIntent = new Intent(this, ActivityDisclaimer.class);
			startActivityForResult(mDisclaimerIntent, ACTIVITY_RESULT_DISCLAIMER);
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// be as careful as possible with not refreshing the listview
		// while it's starting fling or scrolling
		// but set a local variable here for lock position
		mLockListPosition = mListPosition;

		// destroy adapter, not happy with this, too intensive
		mListView.setAdapter(null);
		// The rows are cleared but the position is kept, so the rebuild in onResume scrolls back
		// to it.
		mRowItems.clear();
		mListPosition = mLockListPosition;

		// Pairs with registerReceiver in onResume.
		unregisterReceiver(receiver);
	}

	/**
	 * Clears the selection flag on each row in place and restores the main toolbar; the list view
	 * is not redrawn here, so callers rebuild it afterwards.
	 */
	private void clearSelections(){
		
		int i = 0;
		for ( RowItem mItem : mRowItems ){
			if(mItem.isSelected()){
				mRowItems.get(i).setSelected(false);
			}
			i++;
		}
		
		initializeToolbars();
		
	}
	
	/**
	 * Acts on the result code, not the request code: 1001 reloads the list, and 1002 carries a
	 * boolean "result" extra from the disclaimer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case ACTIVITY_RESULT_REFRESH:
				populateListView();
				break;
			case ACTIVITY_RESULT_DISCLAIMER:
				if (data.hasExtra("result")) {
					Boolean mResult = data.getExtras().getBoolean("result");
					// False means the disclaimer was declined, so this screen closes.
					if (!mResult) {
						finish();
					}
					prefs = new Prefs(this);
					populateListView();
				}
				else {
					debug.log("Unexpected result in onActivityResult intent data.");
				}
				break;
		}
	}

	/**
	 * Keys are swallowed while the list scrolls, so a back press in the middle of a fling cannot
	 * start a rebuild.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		debug.log("KEY EVENT: " + event.getMetaState());

		debug.log("mListPosition: " + mListPosition + " mLockListPosition: " + mLockListPosition);

		if (mScrollLock) {
			debug.log("mScrollLock == true, not populating listview");
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ){
			
			// In selection mode, back only clears the selection and reloads the rows.
			if(mCurrentMenu == MENU_SELECTION){
				clearSelections();
				populateListView();
				return true;
			}
			
			
			mListPosition = 0;
			mLockListPosition = 0;

			// At root, back closes the activity; anywhere else it moves to the parent folder and
			// reloads.
			if (folder.getId() == FOLDER_ROOT) {
				finish();
			}

			else {
				folder.setId(folder.getParentId());
				folder.setName("");
				// The parent of Favorites is -1, so backing out of it lands at root; a real parent
				// is loaded to get its name and its own parent.
				if ((folder.getId() != FOLDER_ROOT) && (folder.getId() != -2)) {
					FolderDatabase mFDb = new FolderDatabase(this);
					folder = mFDb.getFolder(folder.getId());
					mFDb.close();
					toolbarTop.setSubtitle(folder.getName());
				}

				if (folder.getId() == FOLDER_ROOT) {
					// On reaching root the user is told that the next back press exits.
					Toast.makeText(this, getString(R.string.mainBackToExit), Toast.LENGTH_SHORT).show();
					toolbarTop.setSubtitle("");
				}

				debug.log("Repopulating listview after back button press.");
				populateListView();
			}

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Listens for the "finished" broadcast with the default category; a new receiver is made each
	 * time, so onPause unregisters exactly the one registered here.
	 */
	public void setupReceiver() {
		IntentFilter filter = new IntentFilter("finished");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ServiceModifyPlacemarksReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Starts a worker only if none is running; a request made while one runs is dropped, not
	 * queued.
	 */
	private void populateListView() {
		if (!mPopulateListLock) {
			mPopulateListLock = true;
			debug.log("populateListView locked.");
			new Thread(populateListView).start();
		}
		else {
			debug.log("populateListView already locked!");
		}
	}

	/**
	 * Gets the outcome of a service operation as the int extra "result" and an optional "uri"
	 * string. Each outcome closes the spinner and reloads the list, but an intent without the
	 * result extra leaves the spinner open.
	 */
	private class ServiceModifyPlacemarksReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("Received ServiceOperations response.");
			Uri mUri = null;
			String mAction = intent.getAction();
			// An unexpected action is only logged, and handling goes on.
			if (!mAction.equals("finished")) {
				debug.log("Invalid action received: " + mAction);
			}
			if (!intent.hasExtra("result")) {
				debug.log("No response extra in intent!");
			}
			else {
				if (intent.hasExtra("uri")) {
					mUri = Uri.parse(intent.getStringExtra("uri"));
				}
				int mResult = intent.getIntExtra("result", -1);
				// The list is rebuilt with nothing selected, so the main toolbar comes back.
				initializeToolbars();
				switch (mResult) {
					case G.RESPONSE_CUT_OK: {
						dismissProgressDialog();
						// After a cut or a copy, the visibility of the Paste item is checked
						// against the clipboard again.
						checkPasteBuffer();
						populateListView();
						break;
					}
					case G.RESPONSE_COPY_OK: {
						dismissProgressDialog();
						checkPasteBuffer();
						populateListView();
						break;
					}
					case G.RESPONSE_PASTE_OK: {
						dismissProgressDialog();
						populateListView();
						break;
					}
					case G.RESPONSE_DELETE_OK: {
						dismissProgressDialog();
						populateListView();
						break;
					}
					// A share result that carries a file uri is offered to other apps as a KML
					// stream through the chooser.
					case G.RESPONSE_SHARE_OK: {
						dismissProgressDialog();
						populateListView();
						if (mUri != null) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
							shareIntent.setType("application/vnd.google-earth.kml+xml");
							startActivity(Intent.createChooser(shareIntent, getString(R.string.mainShareTitle)));
						}
						break;
					}
					// Any other result still closes the spinner and reloads, so an error does not
					// leave the screen blocked.
					default: {
						dismissProgressDialog();
						populateListView();
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows the row's edit menu: folders are edited in a dialog here, and placemarks in the add
	 * screen opened in edit mode.
	 */
	private void showPopupMenu(View view, Object object) {
		
		final RowItem rowItem = (RowItem) object;
		
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.main_popup, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (R.id.mnuMainPopupEdit == item.getItemId()) {

					if (rowItem.getType() == RowItem.TYPE_FOLDER) {
						showEditFolderDialog(rowItem);
					}

					if (rowItem.getType() == RowItem.TYPE_PLACE) {
						// Item is a Placemark,
						// edit it

						debug.log("Edit record.");
						Intent mIntent = new Intent(getApplicationContext(), ActivityAddEntry.class);
						mIntent.putExtra("action", G.INTENT_ACTION_EDIT);
						mIntent.putExtra("placemarkId", rowItem.getId());
						debug.log("Sending intent to edit record: " + rowItem.getId());
						startActivityForResult(mIntent, ACTIVITY_RESULT_REFRESH);
					}
				}

				return true;
			}
		});

		popupMenu.show();

	}

	/**
	 * Locking to the current orientation keeps a rotation from recreating the activity while the
	 * dialog is open; each button unlocks it again.
	 */
	private void showDeleteItemDialog() {

		int origOrient = DisplayOptions.getScreenOrientation(this);
		setRequestedOrientation(origOrient);

		// Restored from onCreate, the dialog comes before the list has an adapter.
		int mNumItems = mAdapter != null ? mAdapter.getSelectedCount() : 0;
		
		AlertDialog.Builder dialogBuilderDelete = new AlertDialog.Builder(this);
		dialogBuilderDelete.setTitle(getString(R.string.mainDelete));
		dialogBuilderDelete.setIcon(R.drawable.ic_action_warning);
		// More than one selected row uses the plural text; one or zero selected rows use the
		// singular.
		dialogBuilderDelete.setMessage(mNumItems > 1 ? getString(R.string.mainDeleteItems) : getString(R.string.mainDeleteItem));
		dialogBuilderDelete.setPositiveButton(R.string.mainDelete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				callDeleteService();
				dialogDelete.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogBuilderDelete.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogDelete.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogDelete = dialogBuilderDelete.create();
		dialogDelete.show();
		
	}

	/**
	 * Loads the folder by the row's id and fills both fields from it; OK writes the edited name
	 * and description back and reloads the list.
	 */
	private void showEditFolderDialog(RowItem editRowItem) {

		int origOrient = DisplayOptions.getScreenOrientation(this);
		setRequestedOrientation(origOrient);

		// Remembered so onSaveInstanceState can bundle this row if the dialog is still open.
		selectedRowItem = editRowItem;
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_double_edit_text, null);
		TextView txt1 = (TextView) textEntryView.findViewById(R.id.dialogdoubleedittextTextView1);
		final EditText edtTxt1 = (EditText) textEntryView.findViewById(R.id.dialogdoubleedittextEditText1);
		TextView txt2 = (TextView) textEntryView.findViewById(R.id.dialogdoubleedittextTextView2);
		final EditText edtTxt2 = (EditText) textEntryView.findViewById(R.id.dialogdoubleedittextEditText2);
		FolderDatabase mFolderDb = new FolderDatabase(this.getApplicationContext());
		final Folder mFolder = mFolderDb.getFolder(editRowItem.getId());
		mFolderDb.close();
		txt1.setText(getString(R.string.mainFolderName));
		txt2.setText(getString(R.string.mainFolderDescription));
		edtTxt1.setText(mFolder.getName());
		edtTxt2.setText(mFolder.getDescription());
		AlertDialog.Builder dialogBuilderEditFolder = new AlertDialog.Builder(this);
		dialogBuilderEditFolder.setTitle(R.string.mainEditFolder);
		dialogBuilderEditFolder.setView(textEntryView);
		dialogBuilderEditFolder.setPositiveButton(R.string.mainOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Update folder
				FolderDatabase mDb = new FolderDatabase(getApplicationContext());
				mFolder.setName(edtTxt1.getText().toString());
				mFolder.setDescription(edtTxt2.getText().toString());
				mDb.updateFolder(mFolder);
				mDb.close();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateListView();// folder updated, update
											// listview
					}
				});
				dialogEditFolder.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogBuilderEditFolder.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogEditFolder.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogEditFolder = dialogBuilderEditFolder.create();
		dialogEditFolder.show();

	}

	/**
	 * Creates a folder under the one being viewed: at root its parent id is -1, and in Favorites
	 * it is -2.
	 */
	private void showNewFolderDialog() {

		int origOrient = DisplayOptions.getScreenOrientation(this);
		setRequestedOrientation(origOrient);

		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_double_edit_text, null);
		TextView txt1 = (TextView) textEntryView.findViewById(R.id.dialogdoubleedittextTextView1);
		final EditText edtTxt1 = (EditText) textEntryView.findViewById(R.id.dialogdoubleedittextEditText1);
		TextView txt2 = (TextView) textEntryView.findViewById(R.id.dialogdoubleedittextTextView2);
		final EditText edtTxt2 = (EditText) textEntryView.findViewById(R.id.dialogdoubleedittextEditText2);
		txt1.setText(getString(R.string.mainFolderName));
		txt2.setText(getString(R.string.mainFolderDescription));
		AlertDialog.Builder dialogBuilderNewFolder = new AlertDialog.Builder(this);
		dialogBuilderNewFolder.setTitle(R.string.mainNewFolder);
		dialogBuilderNewFolder.setView(textEntryView);
		dialogBuilderNewFolder.setPositiveButton(R.string.mainOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Create new folder
				FolderDatabase mDb = new FolderDatabase(getApplicationContext());
				Folder mFolder = new Folder();
				mFolder.setName(edtTxt1.getText().toString());
				mFolder.setDescription(edtTxt2.getText().toString());
				mFolder.setParentId(folder.getId());
				mDb.addFolder(mFolder);
				mDb.close();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateListView();// new folder created, update
											// listview
					}
				});
				dialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogBuilderNewFolder.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogNewFolder = dialogBuilderNewFolder.create();
		dialogNewFolder.show();

	}
	
	/**
	 * Turns one line of text into a placemark by geocoding it. It needs a geocoder and a network,
	 * and it saves nothing when the lookup finds no address.
	 */
	private void showQuickAdd() {

		int origOrient = DisplayOptions.getScreenOrientation(this);
		setRequestedOrientation(origOrient);

		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
		TextView txt1 = (TextView) textEntryView.findViewById(R.id.dialogEdittextTextView);
		final EditText edtTxt1 = (EditText) textEntryView.findViewById(R.id.dialogEdittextEditText);
		txt1.setText(getString(R.string.mainQuickAddText));
		edtTxt1.setHint(getString(R.string.mainQuickAddTextHint));
		
		AlertDialog.Builder dialogBuilderQuickAdd = new AlertDialog.Builder(this);
		dialogBuilderQuickAdd.setTitle(R.string.mainQuickAddTitle);
		dialogBuilderQuickAdd.setView(textEntryView);
		dialogBuilderQuickAdd.setPositiveButton(R.string.mainOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// a special code entered here clears the demo key
				String edttxt = edtTxt1.getText().toString();
				// The text is compared after upper-casing and trimming, so case and surrounding
				// spaces do not matter.
				if(edttxt.toUpperCase().trim().equals("V8V8V8V8")){
					prefs.setDemoKey("");
					prefs.commit();
					dialogQuickAdd.dismiss();
				
				}
				else{
					if ( Geocoder.isPresent() && Network.isNetworkAvailable(ActivityMain.this)) {
						Address mAddress = Network.getLocationData(ActivityMain.this, edttxt);
						if (mAddress != null) {
							// open database and save record, then dismiss
							PlacemarkDatabase db = new PlacemarkDatabase(ActivityMain.this);
							Placemark p = new Placemark();
							p.convertAddress(mAddress);
							// The name is the street number followed by the street name, trimmed.
							// Number "12" and name "Oak St" give "12 Oak St"; an empty number
							// gives " Oak St", trimmed to "Oak St"; both empty leave an empty
							// name.
							String t = "";
							if (p.getStreetNumber().length() > 0) {
								t = t + p.getStreetNumber();
							}
							if (p.getStreetName().length() > 0) {
								t = t + " " + p.getStreetName();
							}
							t = t.trim();
							p.setName(t);
							p.setParentId(folder.getId());
							// A placemark added while viewing Favorites is flagged as a favorite,
							// so it shows there.
							p.setFavorite(folder.getId() == -2);
							db.addPlacemark(p);
							db.close();
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									populateListView();// new placemark created, update listview
								}
							});
						}
					}
					else{
						// Without a geocoder or a network the no-data message is shown; the dialog
						// is closed either way.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ActivityMain.this, getString(R.string.noData), Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					dialogQuickAdd.dismiss();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					
				}
			}
		});
		dialogBuilderQuickAdd.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogQuickAdd.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogQuickAdd = dialogBuilderQuickAdd.create();
		dialogQuickAdd.show();

	}

	/**
	 * Offers purchase, rating or later, and each button records its choice in the usage counter
	 * that onCreate compares with 10.
	 */
	private void showRateMeDialog() {

		int origOrient = DisplayOptions.getScreenOrientation(this);
		setRequestedOrientation(origOrient);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.rateMeTitle));
		dialogBuilder.setMessage(getString(R.string.rateMeMessage));
		dialogBuilder.setPositiveButton(getString(R.string.rateMePurchase), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(prefs.isAnalyticsEnabled()){
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("Rate Me Dialog")
				          .setAction("Button Press")
				          .setLabel("Purchase")
				          .build());
				}
				// Zero restarts the count, so the dialog returns after ten more creations.
				prefs.setFreeeUsageTracker(0);
				prefs.commit();
				dialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				try {
					// Opens the store app's listing; when no app handles market links, it falls
					// back to the store's web page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.placemark_manager.license")));
				}
				catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id=com.example.placemark_manager.license")));
				}
			}
		});
		dialogBuilder.setNeutralButton(getString(R.string.rateMeRate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(prefs.isAnalyticsEnabled()){
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("Rate Me Dialog")
				          .setAction("Button Press")
				          .setLabel("Rate Me")
				          .build());
				}
				// -1000 puts the next prompt 1010 creations away.
				prefs.setFreeeUsageTracker(-1000);
				prefs.commit();
				dialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.placemark_manager")));
				}
				catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id=com.example.placemark_manager")));
				}
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.rateMeNotNow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(prefs.isAnalyticsEnabled()){
					Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
				      t.send(new HitBuilders.EventBuilder()
				          .setCategory("Rate Me Dialog")
				          .setAction("Button Press")
				          .setLabel("Not Now")
				          .build());
				}
				// Not now restarts the count, the same as Purchase.
				prefs.setFreeeUsageTracker(0);
				prefs.commit();
				dialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		// Back or a touch outside closes it without a button; that frees the orientation too.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dialogRateMe = dialogBuilder.create();
		dialogRateMe.show();

	}

	/**
	 * The flag is set at once, before the dialog exists, so a save that runs in between still
	 * records it. A new dialog is made on each call; the user cannot cancel it, and
	 * dismissProgressDialog closes it.
	 */
	private void showProgressDialog(final String title, final String message) {
		progressShowing = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress = new ProgressDialog(ActivityMain.this);
				if (title != null) {
					progress.setTitle(title);
				}
				if (message != null) {
					progress.setMessage(message);
				}
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.show();
			}
		});
	}

	/**
	 * Clears the flag and closes the current spinner on the UI thread if it is showing.
	 */
	private void dismissProgressDialog() {
		progressShowing = false;
		runOnUiThread(new Runnable() {
			public void run() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Each service call shows a spinner, then starts ServiceModifyPlacemarks with an action name
	 * and the selected ids and types as parallel arrays; the receiver closes the spinner when the
	 * "finished" broadcast arrives.
	 */
	private void callDeleteService() {

		showProgressDialog(null, getString(R.string.mainProgressDelete));

		Intent mServiceIntent = new Intent(this, ServiceModifyPlacemarks.class);
		mServiceIntent.setAction("delete");
		mServiceIntent.putExtra("ids", mAdapter.getSelectedIds());
		mServiceIntent.putExtra("types", mAdapter.getSelectedTypes());
		startService(mServiceIntent);

	}

	private void callCopyService() {

		showProgressDialog(null, getString(R.string.mainProgressCopy));

		Intent mServiceIntent = new Intent(this, ServiceModifyPlacemarks.class);
		mServiceIntent.setAction("copy");
		mServiceIntent.putExtra("ids", mAdapter.getSelectedIds());
		mServiceIntent.putExtra("types", mAdapter.getSelectedTypes());
		startService(mServiceIntent);

	}

	private void callCutService() {

		showProgressDialog(null, getString(R.string.mainProgressCut));

		Intent mServiceIntent = new Intent(this, ServiceModifyPlacemarks.class);
		mServiceIntent.setAction("cut");
		mServiceIntent.putExtra("ids", mAdapter.getSelectedIds());
		mServiceIntent.putExtra("types", mAdapter.getSelectedTypes());
		startService(mServiceIntent);

	}

	/**
	 * Paste also sends the target folder as "root_folder".
	 */
	private void callPasteService(int mFolderId) {

		showProgressDialog(null, getString(R.string.mainProgressPaste));

		Intent mServiceIntent = new Intent(this, ServiceModifyPlacemarks.class);
		mServiceIntent.setAction("paste");
		mServiceIntent.putExtra("ids", mAdapter.getSelectedIds());
		mServiceIntent.putExtra("types", mAdapter.getSelectedTypes());
		mServiceIntent.putExtra("root_folder", mFolderId);
		startService(mServiceIntent);

	}

	private void callShareService() {

		showProgressDialog(null, getString(R.string.mainProgressShare));

		Intent mServiceIntent = new Intent(this, ServiceModifyPlacemarks.class);
		mServiceIntent.setAction("share");
		mServiceIntent.putExtra("ids", mAdapter.getSelectedIds());
		mServiceIntent.putExtra("types", mAdapter.getSelectedTypes());
		startService(mServiceIntent);

	}

	/**
	 * True when the clipboard text contains either quoted KML namespace string, version 2.1 or
	 * 2.2, compared in lower case; an empty clipboard gives false.
	 */
	private boolean pasteBufferHasKML() {

		AltClipboardManager mClip = new AltClipboardManager(this);

		if (mClip.hasData()) {
			String mText = mClip.readFromClipboard();
			if (mText.toLowerCase().contains("\"http://www.opengis.net/kml/2.1\"") ||
					mText.toLowerCase().contains("\"http://www.opengis.net/kml/2.2\"")) {
				return true;
			}
		}

		return false;
	}

	private void shareThread(final RowItem rowItem) {

		threadShare = new Thread(new Runnable() {
			@Override
			public void run() {

				showProgressDialog(null, getString(R.string.mainPleaseWait));

				String mKML = null;

				try {
					if (!FileUtils.isExternalStorageWritable()) {
						Toast.makeText(ActivityMain.this, "External storage unavailable.", Toast.LENGTH_LONG).show();
						return;
					}

					File cDir = getExternalCacheDir();
					File tempFile = new File(cDir.getPath() + "/" + URLEncoder.encode(rowItem.getTitle()) + FileUtils.simpleDateTimeFilenameStamp()
							+ ".kml");

					// if the selection is a single placemark, create an
					// intent to share it
					if (rowItem.getType() == RowItem.TYPE_PLACE) {
						PlacemarkDatabase pdb = new PlacemarkDatabase(ActivityMain.this);
						Placemark mPlacemark = pdb.getPlacemark(rowItem.getId());
						KML kml = new KML();
						mKML = kml.exportPlacemark(ActivityMain.this, mPlacemark);
						FileUtils.writeFile(tempFile, mKML);
					}

					// if the selection is a folder, create a temporary file and
					// create an intent
					if (rowItem.getType() == RowItem.TYPE_FOLDER) {
						KML kml = new KML();
						mKML = kml.exportKML(ActivityMain.this, rowItem.getId(), true);
						FileUtils.writeFile(tempFile, mKML);
					}

					if (mKML == null) {
						return;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
					shareIntent.setType("application/vnd.google-earth.kml+xml");
					startActivity(Intent.createChooser(shareIntent, getString(R.string.mainShareTitle)));
				}
				catch (Exception e) {
					debug.log("Error sharing KML: " + e);
				}

				dismissProgressDialog();

			}
		});

		threadShare.start();

	}

	/**
	 * The dialog cannot be cancelled; OK stores the running version code, so the dialog stays
	 * hidden until that code changes.
	 */
	private void showWhatsNewDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.whatsNewTitle)
				.setMessage(R.string.whatsNewText)
				.setCancelable(false)
				.setPositiveButton(R.string.mainOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						prefs.setWhatsNewBuildTracker(Version.getVersionCode(ActivityMain.this));
						prefs.commit();
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

}
