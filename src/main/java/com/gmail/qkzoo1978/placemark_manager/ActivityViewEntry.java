/*
 * Shows one placemark record, read from PlacemarkDatabase by the id in the launching intent, and
 * offers toolbar actions to delete, edit, open a full map or navigate to it. In onCreate it asks
 * for a single location fix, or reuses a fix kept in a static field by an earlier instance; each
 * fix starts a worker thread that asks Google.getDistanceMatrix for distance and travel time and
 * posts the result to a label. refreshUI fills the labels and then calls initializeMap, which, if
 * the record lacks coordinates, geocodes its address fields on a worker thread before the UI
 * thread places a single marker on a locked map. Open dialogs are flagged in onSaveInstanceState
 * and rebuilt by doRestoreSavedInstanceState. When an edit returns, onActivityResult reloads the
 * record and redraws the screen and its map.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.Google;
import com.gmail.qkzoo1978.library.Network;
import com.gmail.qkzoo1978.library.qMath;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own LocationListener, so every removeUpdates(this) call cancels the one request made
 * in onCreate.
 */
public class ActivityViewEntry extends FragmentActivity implements LocationListener {
	/**
	 * Null until initializeMap takes the map from the fragment; onActivityResult sets it back to
	 * null so the next initializeMap call draws the marker again.
	 */
	private com.google.android.gms.maps.GoogleMap googleMap;
	Debug debug;
	/**
	 * Replaced by a fresh database read in onCreate, on restore and after an edit; the geocoding
	 * worker writes coordinates into whichever instance the field holds when it runs.
	 */
	private Placemark placemark = new Placemark();
	private Toolbar toolbarTop;
	private AlertDialog dialogDeleteItem;
	private AlertDialog dialogInstallGMaps;
	private Prefs prefs;
	/**
	 * Progress dialog shown while waiting for a fix; each callback that ends the wait dismisses it
	 * if it is still showing.
	 */
	private ProgressDialog pleaseWait;
	private static LocationManager locationManager;
	/**
	 * The location manager and this fix are static, so they outlive this instance and are shared
	 * with any later instance of this screen.
	 */
	private static Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_entry);
		setResult(ActivityMain.ACTIVITY_RESULT_REFRESH);  // this forces the caller to refresh their data when we finish
		
		// Initialize the Debug library
		debug=new Debug(this, "com.gmail.qkzoo1978.placemark_manager", true);
        prefs = new Prefs(this);

        // Obtain the shared Tracker instance.
        if (prefs.isAnalyticsEnabled()) {
	        // The tracker is fetched only so the application creates it; the returned value is not
	        // kept here.
	        MyApplication application = (MyApplication) getApplication();
	        application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        }

		// Retrieve the placemark mId from the intent extra
		debug.i("Received view record intent");
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		if (!intent.hasExtra("action")) {
			finish();
		}
		if (intent.getExtras().getInt("action") != G.INTENT_ACTION_VIEW) {
			finish();
		}
		if (!intent.hasExtra("placemarkId")) {
			finish();
		}
		// The database is opened and closed around this one read of the id from the "placemarkId"
		// extra.
		PlacemarkDatabase mDb = new PlacemarkDatabase(this);
		placemark = mDb.getPlacemark(intent.getExtras().getInt("placemarkId"));
		mDb.close();
		
		// Initialize the UI
		initializeToolbar();

		// Initialize the location services
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A fix stored by an earlier instance is reused at once, so the distance label is filled
		// without a new request; otherwise one request goes to the best enabled provider for fine
		// accuracy.
		if (location == null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String mBestProvider = locationManager.getBestProvider(criteria, true);
			if (Network.isLocationAvailable(this, locationManager)) {
				// Asks for updates every second with no minimum distance; onLocationChanged
				// removes the listener on the first fix, so only one fix is used.
				locationManager.requestLocationUpdates(mBestProvider, 1 * 1000, 0, this);
				showPleaseWaitDialog();
			} else {
				Toast.makeText(this, getString(R.string.entryLocationDataNotAvailable), Toast.LENGTH_LONG).show();
			}
		} else {
			onLocationChanged(location);
		}
		
		// Initialize the report labels
		refreshUI();
		
		// Restore the previous state if it exists
		doRestoreSavedInstanceState(savedInstanceState);
	}

    @Override
    protected void onStart() {
        super.onStart();
        if (prefs.isAnalyticsEnabled()) {
        	GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (prefs.isAnalyticsEnabled()) {
        	GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; initializeMap does nothing once googleMap is set, so later resumes
		// neither start a worker nor add a marker.
		initializeMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that has not come by now is no longer wanted.
		locationManager.removeUpdates(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; the record itself is read again from the database on restore.
		outState.putInt("id", placemark.getId());

		// Prevent leaked dialogs
		if (pleaseWait != null  && pleaseWait.isShowing()) {
			// Each dialog that is open is dismissed before the window goes, and a flag records it
			// so doRestoreSavedInstanceState can show a new one.
			pleaseWait.dismiss();
			outState.putBoolean("pleaseWaitShown", true);
		} else {
			outState.putBoolean("pleaseWaitShown", false);
		}
		if (dialogDeleteItem !=null && dialogDeleteItem.isShowing()) {
			dialogDeleteItem.dismiss();
			outState.putBoolean("dialogDeleteItemShown", true);
		} else {
			outState.putBoolean("dialogDeleteItemShown", false);
		}
		if (dialogInstallGMaps !=null && dialogInstallGMaps.isShowing()) {
			dialogInstallGMaps.dismiss();
			outState.putBoolean("dialogInstallGMapsShown", true);
		} else {
			outState.putBoolean("dialogInstallGMapsShown", false);
		}
	}

	/**
	 * Runs last in onCreate, so a restored id replaces the placemark read from the intent after
	 * refreshUI has already filled the labels from that one.
	 */
	private void doRestoreSavedInstanceState(Bundle inState) {
		if (inState != null) {
			if (inState.containsKey("id")) {
				PlacemarkDatabase mDb = new PlacemarkDatabase(this);
				placemark = mDb.getPlacemark(inState.getInt("id"));
				mDb.close();
			}

			// Prevent leaked dialogs
			// onCreate may have shown it already, when it asked for a fix again.
			if (inState.containsKey("pleaseWaitShown") && inState.getBoolean("pleaseWaitShown") && (pleaseWait == null || !pleaseWait.isShowing())) {
				showPleaseWaitDialog();
			}
			if (inState.containsKey("dialogDeleteItemShown") && inState.getBoolean("dialogDeleteItemShown")) {
				// The delete and install dialogs are built anew, since the old instances were
				// dismissed in onSaveInstanceState.
				showDeleteItemDialog();
			}
			if (inState.containsKey("dialogInstallGMapsShown") && inState.getBoolean("dialogInstallGMapsShown")) {
				showInstallGoogleMapssDialog();
			}
		}
	}

	private void initializeToolbar() {

		// Initialize the toolbar
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar));
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		// The back arrow just finishes; the caller sees the refresh result set in onCreate.
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Items are matched by id, and every branch returns true, including ids not listed
				// here.
				if (R.id.mnuViewDelete == item.getItemId()) {
					showDeleteItemDialog();
				} else if (R.id.mnuViewEdit == item.getItemId()) {
					Intent mIntent = new Intent(ActivityViewEntry.this, ActivityAddEntry.class);
					mIntent.putExtra("action", G.INTENT_ACTION_EDIT);
					mIntent.putExtra("placemarkId", placemark.getId());
					// The request code reuses the refresh result constant; onActivityResult
					// switches only on the result code, so the request code plays no part there.
					startActivityForResult(mIntent, ActivityMain.ACTIVITY_RESULT_REFRESH);
				} else if (R.id.mnuViewViewOnMap == item.getItemId()) {
					Intent mapIntent = new Intent(ActivityViewEntry.this, ActivityStaticMap.class);
					mapIntent.setAction(Intent.ACTION_VIEW);
					mapIntent.putExtra("latitude", placemark.getLatitude());
					mapIntent.putExtra("longitude", placemark.getLongitude());
					mapIntent.putExtra("name", placemark.getName());
					ActivityViewEntry.this.startActivity(mapIntent);
				} else if (R.id.mnuViewNavigate == item.getItemId()) {
            		// Google Maps gets the coordinates when both are non-blank and otherwise the
            		// comma-joined address; a false result from the helper leads to the install
            		// prompt.
            		if (prefs.getPreferredNavMethod() == Prefs.NAV_METHOD_GOOGLE_MAPS) {
	            		boolean mNavResult;
	            		if (placemark.getLatitude().trim().length() > 0 && placemark.getLongitude().trim().length() > 0) {
	            			mNavResult = Google.openMapsNavToPoint(ActivityViewEntry.this, placemark.getLatitude(), placemark.getLongitude(), placemark.getName());
	            		} else {
	            			mNavResult = Google.openMapsNavToPoint(ActivityViewEntry.this, buildAddressString(), placemark.getName());
	            		}
	            		if (!mNavResult) {
	            			showInstallGoogleMapssDialog();
	            		}
            		} else if (prefs.getPreferredNavMethod() == Prefs.NAV_METHOD_DEFAULT) {
            			// The default method hands a geo: URI built from the stored coordinates to
            			// whatever app handles ACTION_VIEW.
            			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
            					Uri.parse("geo:0,0?q=" + placemark.getLatitude() + "," + placemark.getLongitude()));
            			ActivityViewEntry.this.startActivity(intent);
            		}
				}
				return true;
			}
        });
		toolbarTop.inflateMenu(R.menu.view);
	}
	
	/**
	 * Called from onResume and from refreshUI, so on first start it runs twice; the null check on
	 * googleMap lets only the first call start a worker.
	 */
	private void initializeMap() {
		
		// Get the map
		if (googleMap == null) {
			debug.log("Initializing map fragment...");
			// Create the map. The field is set here, before the worker runs, so a resume that
			// comes while it is busy finds the map and adds no second marker.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;
			googleMap = mapFragment.getMap();
			// The worker does the address lookup and then hands the marker work back to the UI
			// thread through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// If we don't have a latitude and longitude, get it
					if (placemark.getLatitude().length() < 1 || placemark.getLongitude().length() < 1) {
						placemark.setLatitude("0");
						placemark.setLongitude("0");
						
						// Build the reverse geocoding query by combining all of the address fields
						StringBuilder mQuery = new StringBuilder("");
						if (placemark.getStreetNumber().length() > 0) {
							mQuery.append(placemark.getStreetNumber());
						}
						if (placemark.getStreetName().length() > 0 && mQuery.length() > 0) {
							mQuery.append(" " + placemark.getStreetName());
						} else if (placemark.getStreetName().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getStreetName());
						}
						if (placemark.getCity().length() > 0 && mQuery.length() > 0) {
							mQuery.append(", " + placemark.getCity());
						} else if (placemark.getCity().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getCity());
						}
						if (placemark.getState().length() > 0 && mQuery.length() > 0) {
							mQuery.append(", " + placemark.getState());
						} else if (placemark.getState().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getState());
						}
						if (placemark.getPostalCode().length() > 0 && mQuery.length() > 0) {
							mQuery.append(", " + placemark.getPostalCode());
						} else if (placemark.getPostalCode().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getPostalCode());
						}
						if (placemark.getCountryName().length() > 0 && mQuery.length() > 0) {
							mQuery.append(", " + placemark.getCountryName());
						} else if (placemark.getCountryName().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getCountryName());
						}
						if (placemark.getCountryCode().length() > 0 && mQuery.length() > 0) {
							mQuery.append(", " + placemark.getCountryCode());
						} else if (placemark.getCountryCode().length() > 0 && mQuery.length() < 1) {
							mQuery.append(placemark.getCountryCode());
						}

						// No fields? Skip the geocoding query
						if (mQuery.toString().trim().length() <= 0) {
							return;
						}

						// Query
						String mFinalQuery = mQuery.toString();
						Address mAddress = Network.getLocationData(ActivityViewEntry.this, mFinalQuery);
						// When the lookup finds nothing, the worker returns before the UI step,
						// leaving the coordinates at "0" and drawing no marker.
						if (mAddress == null) {
							return;
						}
						placemark.setLatitude(String.valueOf(mAddress.getLatitude()));
						placemark.setLongitude(String.valueOf(mAddress.getLongitude()));
						debug.log("Sent reverse geocoding query: " + mFinalQuery);
						debug.log("Received coordinates [lat, lng]: " + mAddress.getLatitude() + ", " + mAddress.getLongitude());
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Check if we were successful in obtaining the map.
							if (googleMap != null) {
								// The strings hold either the stored coordinates or the geocoded
								// ones written by the worker above.
								double latitude = Double.valueOf(placemark.getLatitude());
						        double longitude = Double.valueOf(placemark.getLongitude());
						        String name = placemark.getName();

						        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(name);
						        // clear() removes any earlier marker, so the map shows exactly
						        // one.
						        googleMap.clear();
						        googleMap.addMarker(marker);
						        // Every gesture and control is turned off so the map is a fixed
						        // preview, centered on the point at zoom level 16.
						        googleMap.getUiSettings().setZoomControlsEnabled(false);
						        googleMap.getUiSettings().setZoomGesturesEnabled(false);
						        googleMap.getUiSettings().setAllGesturesEnabled(false);
						        googleMap.getUiSettings().setCompassEnabled(false);
						        googleMap.getUiSettings().setMapToolbarEnabled(false);
						        googleMap.getUiSettings().setRotateGesturesEnabled(false);
						        googleMap.getUiSettings().setScrollGesturesEnabled(false);
						        googleMap.getUiSettings().setTiltGesturesEnabled(false);
						        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),16));
						        
						        // On tap, open the static map of the entry
						        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

									@Override
									public void onMapClick(LatLng point) {
										// The tap reads the coordinates at tap time, so it passes
										// any geocoded values to the full map.
										Intent mapIntent = new Intent(ActivityViewEntry.this, ActivityStaticMap.class);
										mapIntent.setAction(Intent.ACTION_VIEW);
										mapIntent.putExtra("latitude", placemark.getLatitude());
										mapIntent.putExtra("longitude", placemark.getLongitude());
										mapIntent.putExtra("name", placemark.getName());
										ActivityViewEntry.this.startActivity(mapIntent);
									}
						        	
						        });
							} else {
								// With no map from the fragment, the field stays null and the next
								// initializeMap call tries again.
								Toast.makeText(getApplicationContext(), getString(R.string.viewCantCreateMap), Toast.LENGTH_SHORT).show();
							}
						}
	                });
				}
				
			}).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the same menu resource that the toolbar uses, here for the activity's own
		// options menu.
		getMenuInflater().inflate(R.menu.view, menu);
		return true;
	}
	
	private void showPleaseWaitDialog() {
		// A new dialog is built on each call and stored in the field, so restore and the location
		// callbacks act on the latest one.
		pleaseWait = new ProgressDialog(this);
		pleaseWait.setMessage(getString(R.string.entryGettingLocation));
		// Back can't close it; only the negative button, which stops the location request, or a
		// location callback ends the wait.
		pleaseWait.setCancelable(false);
		pleaseWait.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.mainCancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	locationManager.removeUpdates(ActivityViewEntry.this);
		        dialog.dismiss();
		    }
		});
		pleaseWait.show();
	}

	/**
	 * Joins street number, street name, city, state, postal code and country code, with a space
	 * after the number and bare commas elsewhere; since the test is on the whole text so far, an
	 * empty field still adds a comma once something precedes it, e.g. "12 Main St,,CA,,US" when
	 * city and postal code are empty. Country name is left out here, unlike in the geocoding
	 * query.
	 */
	private String buildAddressString() {
		StringBuilder mSb = new StringBuilder("");
		mSb.append(placemark.getStreetNumber().trim());
        if (mSb.toString().trim().length() > 0) {
	        mSb.append(" " + placemark.getStreetName().trim());
        } else {
	        mSb.append(placemark.getStreetName().trim());
        }
        if (mSb.toString().trim().length() > 0) {
	        mSb.append("," + placemark.getCity().trim());
        } else {
	        mSb.append(placemark.getCity().trim());
        }
        if (mSb.toString().trim().length() > 0) {
	        mSb.append("," + placemark.getState().trim());
        } else {
	        mSb.append(placemark.getState().trim());
        }
        if (mSb.toString().trim().length() > 0) {
	        mSb.append("," + placemark.getPostalCode().trim());
        } else {
	        mSb.append(placemark.getPostalCode().trim());
        }
        if (mSb.toString().trim().length() > 0) {
	        mSb.append("," + placemark.getCountryCode().trim());
        } else {
	        mSb.append(placemark.getCountryCode().trim());
        }
        debug.log("Google maps: " + mSb.toString());
        return mSb.toString();
	}
	
	/**
	 * When we return here from activity edit, refresh the data that is now in this record
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Only the result code is checked, so any activity that returns ACTIVITY_RESULT_REFRESH
        // reloads the record by its current id.
        switch(resultCode) {
        case ActivityMain.ACTIVITY_RESULT_REFRESH:
        	
        	// Reload the data
        	Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
			PlacemarkDatabase mDb = new PlacemarkDatabase(this);
			placemark = mDb.getPlacemark(placemark.getId());
			mDb.close();
			// The map is taken again, so its one marker follows the edited record.
			googleMap = null;
        	// refreshUI calls initializeMap, which now sees a null map and draws the marker for
        	// the reloaded record.
        	refreshUI();
        }
    } 
	
	public void onClickViewImageViewPhone1(View view) {
		// Passes the first stored phone number to Network.makeCall; the next method does the same
		// with the second.
		Network.makeCall(this, placemark.getPhone1());
	}

	public void onClickViewImageViewPhone2(View view) {
		Network.makeCall(this, placemark.getPhone2());
	}

	/**
	 * Fills every label from the current placemark, hides empty parts, then calls initializeMap;
	 * it runs from onCreate and after an edit returns.
	 */
	@SuppressLint("InlinedApi")
	private void refreshUI() {
		
		// Get the UI references
		final TextView txtTitle = (TextView) findViewById(R.id.viewTextViewTitle);
		final LinearLayout layoutPhone1 = (LinearLayout) findViewById(R.id.viewLinearLayoutPhone1);
		final TextView txtPhone1 = (TextView) findViewById(R.id.viewTextViewPhone1);
		final TextView txtExtension1 = (TextView) findViewById(R.id.viewTextViewExtension1);
		final LinearLayout layoutPhone2 = (LinearLayout) findViewById(R.id.viewLinearLayoutPhone2);
		final TextView txtPhone2 = (TextView) findViewById(R.id.viewTextViewPhone2);
		final TextView txtExtension2 = (TextView) findViewById(R.id.viewTextViewExtension2);
		final TextView txtAddress = (TextView) findViewById(R.id.viewTextViewAddress);
		final TextView txtCityStatePostalCode = (TextView) findViewById(R.id.viewTextViewCityStatePostalCode);
		final WebView webViewMemo = (WebView) findViewById(R.id.viewWebViewMemo);
		final TextView txtTimestamp = (TextView) findViewById(R.id.viewTextViewTimestamp);
		
		// Turn off hardware acceleration for this view for "newer" versions of Android
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			webViewMemo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Set the labels
		toolbarTop.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + TextUtils.htmlEncode(placemark.getName()) + "</font>"));
		if (placemark.getName().trim().length() < 1) {
			txtTitle.setText(getString(R.string.viewNoTitle));
		} else {
			txtTitle.setText(placemark.getName());
		}
		txtPhone1.setText(placemark.getPhone1());
		txtExtension1.setText(placemark.getExtension1());
		txtPhone2.setText(placemark.getPhone2());
		txtExtension2.setText(placemark.getExtension2());
		txtAddress.setText(placemark.getStreetNumber() + " " + placemark.getStreetName());
		String mCityLine = String.format(getString(R.string.viewCityStatePostalFormat), placemark.getCity(), placemark.getState(), placemark.getPostalCode());
		txtCityStatePostalCode.setText(mCityLine);

		// The memo is loaded as HTML, so markup in it is rendered.
		webViewMemo.loadData(placemark.getMemo(), "text/html", "utf-8");

		// Any link tapped in the memo opens through an ACTION_VIEW intent; returning true keeps
		// the WebView from loading it itself.
		webViewMemo.setWebViewClient(new WebViewClient() {

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
			
		});

		// Hide phone #1 and #2 if empty, or show them if we have the data
		if (placemark.getPhone1().trim().length() < 1) {
			layoutPhone1.setVisibility(View.GONE);
		} else {
			layoutPhone1.setVisibility(View.VISIBLE);
		}
		if (placemark.getPhone2().trim().length() < 1) {
			layoutPhone2.setVisibility(View.GONE);
		} else {
			layoutPhone2.setVisibility(View.VISIBLE);
		}

		// Hide address, city/state/postal code, and memo if empty
		if (placemark.getStreetName().trim().length() < 1) {
			// The address line hides on an empty street name alone, even when a street number is
			// set.
			txtAddress.setVisibility(View.GONE);
		} else {
			txtAddress.setVisibility(View.VISIBLE);
		}
		if (placemark.getCity().trim().length() < 1 && placemark.getState().trim().length() < 1 && placemark.getPostalCode().trim().length() < 1) {
			txtCityStatePostalCode.setVisibility(View.GONE);
		} else {
			txtCityStatePostalCode.setVisibility(View.VISIBLE);
		}
		// This later check sets the final visibility, so a formatted city line under 3 characters
		// after trimming hides it whatever the field check above decided.
		if (mCityLine.trim().length() < 3) {
			txtCityStatePostalCode.setVisibility(View.GONE);
		} else {
			txtCityStatePostalCode.setVisibility(View.VISIBLE);
		}
		// A memo under 3 characters after trimming is hidden.
		if (placemark.getMemo().trim().length() < 3) {
			webViewMemo.setVisibility(View.GONE);
		} else {
			webViewMemo.setVisibility(View.VISIBLE);
		}
		
		// Timestamp
		String mTimestamp = getString(R.string.viewTimestamp);
		String mTimestampFormat = getString(R.string.viewTimestampFormat);
		long mLTime;
		if (placemark.getTimestamp().length() > 0) {
			// The timestamp is stored as milliseconds since the epoch in a string; an empty string
			// leaves the label as the layout has it.
			mLTime = Long.parseLong(placemark.getTimestamp());
			SimpleDateFormat sdf = new SimpleDateFormat(mTimestampFormat, Locale.getDefault());
			String mt = sdf.format(new Date(mLTime));
			txtTimestamp.setText(String.format(mTimestamp, mt));
		}
		
		// Initialize the map
		initializeMap();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Kill the progress dialog and the GPS fix listener if the provider is disabled
		if (pleaseWait != null && pleaseWait.isShowing()) {
			pleaseWait.dismiss();
		}
		// The provider argument is not compared with the one requested, so any disabled provider
		// cancels the request.
		locationManager.removeUpdates(this);
		Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
	}

	/**
	 * Enabling a provider does not restart a request that was cancelled.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// The toast only appears if no fix was ever stored.
		switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				// Kill the progress dialog and the GPS fix listener when the provider is out of service
				if (pleaseWait != null && pleaseWait.isShowing()) {
					pleaseWait.dismiss();
				}
				locationManager.removeUpdates(this);
				if (location == null) {
					Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
				}
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				// Kill the progress dialog and the GPS fix listener when the provider is temporarily unavailable
				if (pleaseWait != null && pleaseWait.isShowing()) {
					pleaseWait.dismiss();
				}
				locationManager.removeUpdates(this);
				if (location == null) {
					Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
				}
				break;
			// AVAILABLE and any other status leave the request running.
			default:
				break;
		}
	}
	
	@Override
	public void onLocationChanged(final Location location) {
		// The parameter hides the static field, so the class name is needed to keep the fix for
		// later instances.
		ActivityViewEntry.location = location;
		// Removing updates on the first fix makes this a one-shot request; onCreate also calls
		// this method directly with the stored fix.
		locationManager.removeUpdates(this);
		if (pleaseWait != null && pleaseWait.isShowing()) {
			pleaseWait.dismiss();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Origin
				String mOrigin = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
				String mDestination = new String();
				// Stored coordinates are used only when both are non-blank and neither parses to
				// zero; otherwise the address string is sent, so a record left at "0","0" by the
				// map worker falls back to its address.
				if (placemark.getLatitude().trim().length() > 0 && placemark.getLongitude().trim().length() > 0
						&& Double.parseDouble(placemark.getLatitude()) != 0 && Double.parseDouble(placemark.getLongitude()) != 0) {
					mDestination = placemark.getLatitude() + "," + placemark.getLongitude();
				} else {
					mDestination = buildAddressString();
				}
				// Only the destination is URL-encoded, since the address form may hold spaces and
				// commas.
				mDestination = URLEncoder.encode(mDestination);
				
				// Get the distance matrix
				final Google.DistanceMatrix mMatrix = Google.getDistanceMatrix(ActivityViewEntry.this, mOrigin, mDestination);
				// A null matrix leaves the distance label as the layout has it.
				if (mMatrix == null) {
					return;
				}
				// findViewById runs on the worker thread, but the text change is posted to the
				// view, so it runs on the UI thread.
				final TextView txtDist = (TextView) findViewById(R.id.viewTextViewDistanceMatrix);
				txtDist.post(new Runnable() {

					@Override
					public void run() {
						// The pattern "####0.0" always keeps one decimal and at least one integer
						// digit, e.g. 0.04 formats as "0.0".
						DecimalFormat df = new DecimalFormat("####0.0");
						String mMiles = df.format(qMath.convertMetersToMiles(mMatrix.getDistance().longValue()));
						String mKm = df.format(qMath.convertMetersToKilometers(mMatrix.getDistance().longValue()));
						String mDistance = String.format(getString(R.string.viewDistanceMatrixFormat), mMiles, mKm, mMatrix.getDurationText());
						txtDist.setText(mDistance);
						txtDist.setVisibility(View.VISIBLE);
					}
				});
			}	
		}).start();
	}

	private void showDeleteItemDialog() {
		AlertDialog.Builder dialogBuilderDeleteItem = new AlertDialog.Builder(this);
		dialogBuilderDeleteItem.setIcon(R.drawable.ic_action_warning);
		dialogBuilderDeleteItem.setTitle(getString(R.string.mainDelete));
		dialogBuilderDeleteItem.setMessage(String.format(getString(R.string.mainDeleteItem), getString(R.string.mainPlacemark), placemark.getName()));
		// Delete acts on the placemark held when the button is tapped, not when the dialog was
		// built.
		dialogBuilderDeleteItem.setPositiveButton(R.string.mainDelete, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
     			PlacemarkDatabase pDb = new PlacemarkDatabase(getApplicationContext());
     			// After the delete, finish() closes the screen, and the refresh result set in
     			// onCreate tells the caller to reload its data.
     			pDb.deletePlacemark(placemark);
     			pDb.close();
            	dialogDeleteItem.dismiss();
                finish();
            }
        });
		dialogBuilderDeleteItem.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 dialogDeleteItem.dismiss();
             }
        });
		dialogDeleteItem = dialogBuilderDeleteItem.create();
		dialogDeleteItem.show();
	}
	
	/**
	 * OK sends the user to the store page for Google Maps through Network.urlIntent; cancel only
	 * closes the dialog.
	 */
	private void showInstallGoogleMapssDialog() {
		AlertDialog.Builder dialogBuilderInstallGMaps = new AlertDialog.Builder(this);
		dialogBuilderInstallGMaps.setIcon(R.drawable.ic_action_warning);
		dialogBuilderInstallGMaps.setTitle(getString(R.string.viewMissingApplication));
		dialogBuilderInstallGMaps.setMessage(getString(R.string.viewGoogleMapsNotInstalled));
		dialogBuilderInstallGMaps.setPositiveButton(R.string.mainOk, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 String mMapsUri = "https://play.google.com/store/apps/details?id=com.google.android.apps.maps";
            	 Network.urlIntent(ActivityViewEntry.this, mMapsUri);
             }
        });
		dialogBuilderInstallGMaps.setNegativeButton(R.string.mainCancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
        });
		// Stored in the field so onSaveInstanceState can detect and dismiss it.
		dialogInstallGMaps = dialogBuilderInstallGMaps.create();
		dialogInstallGMaps.show();
	}
}
