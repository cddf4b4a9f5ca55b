/*
 * Shows placemark search results for a search intent, or passes a view intent for one record
 * straight on to ActivityViewEntry. For a search, onCreate stores the query, saves it to recent
 * suggestions, titles the toolbar and calls populateListView. That call sets a lock flag and runs
 * the populateListView Runnable on a new thread. The Runnable reads matches from
 * PlacemarkDatabase, builds RowItems, then moves to the UI thread to install a PlacemarkAdapter
 * and a row click handler, and clears the lock there.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gmail.qkzoo1978.library.Debug;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends ActionBarActivity {

	private ListView mListView;
	private List<RowItem> mRowItems;
	private PlacemarkAdapter mAdapter;
	private Toolbar toolbarTop;
	/**
	 * Read by the worker Runnable, so it must be set before populateListView is called.
	 */
	private String mQuery = new String();
	
	private Prefs prefs;
	private Debug debug;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must run before the intent is handled, because the search branch writes the title and
		// subtitle into toolbarTop.
		initializeToolbars();
		
		debug = new Debug(this, "com.gmail.qkzoo1978.placemark_manager", true);
		prefs = new Prefs(this);
		
		if(prefs.isAnalyticsEnabled())
		{
			// Obtain the shared Tracker instance.
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		mListView = (ListView) findViewById(R.id.mainListView);
		mListView.setFastScrollEnabled(true);
		
		mRowItems = new ArrayList<RowItem>();
		 
		Intent intent = getIntent();
		// Two actions count as a search, the platform search action and the Google actions search
		// action, and both take the text from the "query" extra.
		if ("android.intent.action.SEARCH".equals(intent.getAction()) || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction()) ) {
			mQuery = intent.getStringExtra("query");
			new SearchRecentSuggestions(this, RecentSuggestionsProvider.AUTHORITY, RecentSuggestionsProvider.MODE).saveRecentQuery(mQuery, null);
			toolbarTop.setTitle(getString(R.string.searchResults));
			toolbarTop.setSubtitle(mQuery);
			
			populateListView();
		} else if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Uri detailUri = intent.getData();
			// The record id is the last path segment of the data URI, so a URI ending in "/42"
			// gives id 42; a segment that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			int id = Integer.valueOf(detailUri.getLastPathSegment());
			
			Intent mIntent = new Intent(getApplicationContext(), ActivityViewEntry.class);
			mIntent.putExtra("action", G.INTENT_ACTION_VIEW);
			mIntent.putExtra("placemarkId", id);
			
			debug.log("Sending intent to view record: " + id);
			startActivityForResult(mIntent, ActivityMain.ACTIVITY_RESULT_REFRESH);
			
			// This branch only relays the request, so the activity closes right after starting the
			// viewer.
			finish();
		} else {
			debug.w("Received unhandled intent: " + intent.getAction());
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(prefs.isAnalyticsEnabled())
		{
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(prefs.isAnalyticsEnabled())
		{
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}
	
	private void initializeToolbars() {
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);

		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Runs on the thread started by populateListView, so the database read stays off the UI
	 * thread; all view changes are posted back through runOnUiThread.
	 */
	Runnable populateListView = new Runnable() {

		@Override
		public void run() {
			PlacemarkDatabase mPlacemarkDb = new PlacemarkDatabase(ActivitySearch.this);
			final List<Placemark> mPlacemarks = mPlacemarkDb.getSearchResults(mQuery);
			mPlacemarkDb.close();
			
			debug.log("Read " + mPlacemarks.size() + " from db.");
			
			if(mPlacemarks.size() > 0)
			{
				for(int i = 0; i < mPlacemarks.size(); i++ )
				{
					RowItem mItem = new RowItem();
					mItem.setType(RowItem.TYPE_PLACE);
					mItem.setImage(R.drawable.ic_action_place);
					mItem.setTitle(mPlacemarks.get(i).getName());
					
					// Picks the subtitle from trimmed city and state, so whitespace-only counts as
					// empty: both present use the city/state format string, one present shows that
					// one alone (city "Austin" with state " " gives "Austin"), and neither gives
					// "".
					if(mPlacemarks.get(i).getCity().trim().length() > 0 && mPlacemarks.get(i).getState().trim().length() > 0)
						mItem.setSubTitle(String.format(getString(R.string.mainCityStateFormat), mPlacemarks.get(i).getCity(), mPlacemarks.get(i).getState()));
					else if(mPlacemarks.get(i).getCity().trim().length() < 1 && mPlacemarks.get(i).getState().trim().length() > 0)
						mItem.setSubTitle(mPlacemarks.get(i).getState());
					else if(mPlacemarks.get(i).getCity().trim().length() > 0 && mPlacemarks.get(i).getState().trim().length() < 1)
						mItem.setSubTitle(mPlacemarks.get(i).getCity());
					else
						mItem.setSubTitle("");
			       
					mItem.setId(mPlacemarks.get(i).getId());
					mRowItems.add(mItem);
				}
			}
			
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					if (mRowItems.size() > 0) {
						mListView.setAdapter(null);
						mAdapter = new PlacemarkAdapter(ActivitySearch.this, mRowItems);
						mListView.setAdapter(mAdapter);
						mListView.setVisibility(View.VISIBLE);
						// The results screen has no selection menu: tapping an icon only marks the row.
						mAdapter.setOnSelectionChangedListener(new PlacemarkAdapter.SelectionListener() {
							@Override
							public void onSelectionChanged(int position) {
							}
						});

						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Every row built above is TYPE_PLACE, so each click opens
								// ActivityViewEntry with that row's placemark id.
								Object object = mListView.getItemAtPosition(position);
								final RowItem rowItem = (RowItem) object;
								if(rowItem.getType() == RowItem.TYPE_PLACE)
								{
									debug.log("View record.");	
									
									Intent mIntent = new Intent(getApplicationContext(), ActivityViewEntry.class);
									mIntent.putExtra("action", G.INTENT_ACTION_VIEW);
									mIntent.putExtra("placemarkId", rowItem.getId());
									
									debug.log("Sending intent to view record: " + rowItem.getId());
									startActivityForResult(mIntent, ActivityMain.ACTIVITY_RESULT_REFRESH);
								}
							}
						});
					} else {
						// With no matches the list is hidden rather than shown empty.
						mListView.setVisibility(View.GONE);
					}
					// The lock is cleared only here, on the UI thread, after the list is shown or
					// hidden, so a repeat request is refused until the whole load has finished.
					mPopulateListLock = false;
					debug.i("populateListView unlocked.");
				}
			});		
		}
	};

	/**
	 * Set in populateListView and cleared in the posted UI Runnable, so it is both read and
	 * written on the UI thread.
	 */
	private boolean mPopulateListLock = false;

	/**
	 * Starts at most one load at a time; a call while a load is running only logs and returns.
	 */
	private void populateListView() {
		if (!mPopulateListLock) {
			mPopulateListLock = true;
			debug.i("populateListView locked.");
			new Thread(populateListView).start();
		} else {
			debug.i("populateListView aready locked!");
		}
	}
}
