/*
 * Shows one placemark, passed as string extras latitude, longitude and name in a VIEW intent, as a
 * marker on a map, and lets the toolbar switch the info box between the place name and a distance
 * readout. The map's my-location button switches it to a "your location" label. LocationManager
 * updates go to onLocationChanged, which stores the fix in a static field. In distance mode,
 * updateDistanceInfo then redraws a green line and writes the air distance. onResume sets up the
 * map and then registers for updates, and onPause unregisters and clears the manager. Analytics
 * start and stop are reported from onStart and onStop only while the preference is on.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.qMath;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class ActivityStaticMap extends FragmentActivity implements LocationListener {

	private TextView txtInfo;
	private Toolbar toolbarTop;
	private GoogleMap googleMap;
	private Debug debug;
	private Prefs prefs;
	
	/**
	 * Set only from the intent extras by Double.valueOf, so a non-numeric extra throws
	 * NumberFormatException inside onCreate.
	 */
	Double latitude;
	Double longitude;
	String name;
	
	/**
	 * Static, so it is shared by every instance; null means "not registered", which initializeGPS
	 * checks and onPause restores.
	 */
	static LocationManager locationManager = null;
	/**
	 * Latest fix, null until the first update arrives; the Distance menu item does nothing while
	 * it is null.
	 */
	static Location location;
	
	// Viewing modes for information box
	private static final int VIEW_PLACEMARK = 0;
	private static final int VIEW_MY_LOCATION = 1;
	private static final int VIEW_DISTANCE = 2;
	/**
	 * Static, so the chosen mode outlives this instance and is what the next instance starts with.
	 */
	private static int mViewMode = VIEW_PLACEMARK;
	
	/**
	 * The one distance line on the map; it is removed before each redraw so lines never pile up.
	 */
	private Polyline distanceLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staticmap);
		
		// Must run before the intent is read, because the name is written into toolbarTop's title
		// below.
		initializeToolbars();
		prefs = new Prefs(this);
		
		if (prefs.isAnalyticsEnabled()) {
			((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		// Initialize debugging.
		debug = new Debug(this, "com.example.placemark_manager", true);
		
		txtInfo = (TextView) findViewById(R.id.staticMapTxtInfo);
		
		Intent intent = getIntent();
		// Extract the latitude, longitude, and place name from the data.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // All three extras are required, and missing any closes the activity; values arrive as
            // text, e.g. "51.5" parsed to 51.5.
            if (intent.hasExtra("latitude") && intent.hasExtra("longitude") && intent.hasExtra("name")) {
            	latitude = Double.valueOf(intent.getStringExtra("latitude"));
            	longitude = Double.valueOf(intent.getStringExtra("longitude"));
            	name = intent.getStringExtra("name");

            	toolbarTop.setTitle(name);
            	txtInfo.setText(name);
            
            	// A failure is only printed; googleMap then stays null and onResume calls
            	// initilizeMap again.
            	try {
            		// Initialize map.
            		initilizeMap();
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            } else {
                // No place or coordinates specified.
                finish();
            }
        }
	}

	private void initializeToolbars() {
        toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
        toolbarTop.inflateMenu(R.menu.staticmap);
        toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
        toolbarTop.setNavigationOnClickListener(new Toolbar.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (R.id.mnuStaticMapPlacemark == item.getItemId()) {
            		mViewMode = VIEW_PLACEMARK;
            		txtInfo.setText(name);
					// Recentres on the placemark at zoom 15, the same view the map opens with.
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
				} else if (R.id.mnuStaticMapDistance == item.getItemId()) {
					if (location != null) { // In case the GPS is not working.
						// Only the mode changes here; the line and distance text appear at the
						// next onLocationChanged, since updateDistanceInfo is called only from
						// there.
						mViewMode = VIEW_DISTANCE;
	            		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
	            		bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
	                	bounds.include(new LatLng(latitude, longitude));
	            		// Fits the bounds holding both the user and the placemark, with 50 px of
	            		// padding.
	            		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
					}
				}
				// Returns true for every item, including unknown ids, so the click always counts
				// as handled.
				return true;
			}
		});
	}
	
	private void initilizeMap() {
		// Guard so later onResume calls do not add a second marker or listener.
		if (googleMap == null) {
			// Retrieve the map.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;
			// getMap can return null when the map cannot be created; the toast is shown and the
			// next resume retries.
			googleMap = mapFragment.getMap();
			
			if (googleMap == null) {
				// There was an error initializing the map.
				Toast.makeText(getApplicationContext(), getString(R.string.viewCantCreateMap), Toast.LENGTH_SHORT).show();
			} else {
				// Add the marker.
				MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(name);
				googleMap.addMarker(marker);
				
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				// Turns on the map's own location layer and button, which are separate from the
				// LocationManager updates used for distance.
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
				
				googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
						@Override
						public boolean onMyLocationButtonClick() {
							runOnUiThread(new Runnable() {
								@Override public void run() {
									// Leaving distance mode means the next fix removes the line
									// and does not redraw it.
									mViewMode = VIEW_MY_LOCATION;
									txtInfo.setText(getString(R.string.staticYourLocation));
								}
							});
							// Returning false lets the map still do its default move to the user's
							// position.
							return false;
						}
					}
				);
			}
		}
	}
	
	private void initializeGPS() {
		// My Location initialization stuff
    	if(locationManager == null)
    	{
	    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// Only enabled providers are considered, and with every one off there is none to ask.
			// Updates come every 1000 ms with no minimum distance.
			String mBestProvider = locationManager.getBestProvider(criteria, true);
			if (mBestProvider != null) {
				locationManager.requestLocationUpdates(mBestProvider, 1000, 0, this);
			}
    	}
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// The map is retried on every resume in case an earlier attempt got no map.
		initilizeMap();
		initializeGPS();
	}
	
	@Override
    protected void onPause() { 
		super.onPause();
		if(locationManager != null)
        {
        	 locationManager.removeUpdates(this);
        	 // Clearing the static field lets the next onResume pass the null check and register
        	 // again.
        	 locationManager = null;
        }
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
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		// Updates the distance display before logging; in any mode other than distance this only
		// removes an old line.
		updateDistanceInfo();
		debug.log("User Location: " + location.getLatitude() + ", " + location.getLongitude());
		debug.log("Place Location: " + latitude + ", " + longitude);
	}

	private void updateDistanceInfo() {
		// The old line is removed on every fix whatever the mode, so leaving distance mode clears
		// it on the next update.
		if(distanceLine != null) {
			distanceLine.remove();
		}
		if(mViewMode == VIEW_DISTANCE && googleMap != null) {
			distanceLine = googleMap.addPolyline(new PolylineOptions().add(new LatLng(latitude, longitude), new LatLng(location.getLatitude(), location.getLongitude())).width(5).color(Color.GREEN));
			// Placemark coordinates go first and the user's second; the result is used as
			// kilometres below.
			double airDistanceKilometers = qMath.haversine(latitude, longitude, location.getLatitude(), location.getLongitude());
			double airKmRounded = qMath.round(airDistanceKilometers, 2);
			// Miles are converted from the unrounded value, so each unit is rounded once and not
			// twice.
			double airMilesRounded = qMath.round(qMath.convertKilometersToMiles(airDistanceKilometers), 2);
			// Miles go first and kilometres second, in the order the string resource's format
			// arguments expect.
			String mText =  getString(R.string.staticMapNauticalMiles, String.valueOf(airMilesRounded), String.valueOf(airKmRounded));
			txtInfo.setText(mText);
		}
	}
}
