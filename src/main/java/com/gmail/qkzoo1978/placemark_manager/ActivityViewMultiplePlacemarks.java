/*
 * Shows several placemarks on one map. They arrive as parallel int arrays ids and types in a VIEW
 * intent, and only entries of TYPE_PLACE are loaded from PlacemarkDatabase. When the map has
 * loaded, each placemark gets a marker from its stored coordinates or, when those are blank, from
 * an address lookup through Network.getLocationData. Every placed point is added to a shared
 * bounds builder and counter, which both the opening camera move and the toolbar item use to fit
 * all markers. Location updates are registered on resume and removed on pause, but they are only
 * stored and logged.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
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
import android.widget.Toast;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.Network;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ActivityViewMultiplePlacemarks extends FragmentActivity implements LocationListener {

	/**
	 * Parallel to types: types[i] says what kind of row ids[i] is, and the loading loop reads
	 * types at each index of ids.
	 */
	private int[] ids;
	private int[] types;
	private GoogleMap googleMap;
	private Debug debug;
	private Prefs prefs;
	static LocationManager locationManager;
	static Location location;
	private ArrayList<Placemark> placemarks;
	private Toolbar toolbarTop;
	
	private final int MAP_MARGIN = 150;
	/**
	 * Collects every marker position; build() throws IllegalStateException when nothing was
	 * included, which is why mNumMarkers guards each call.
	 */
	private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
	/**
	 * Counts markers actually placed; placemarks with no coordinates and a failed lookup are not
	 * counted.
	 */
	private int mNumMarkers = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_multiple_placemarks);
		// Set before anything else, so the caller receives ACTIVITY_RESULT_REFRESH however this
		// activity closes.
		setResult(ActivityMain.ACTIVITY_RESULT_REFRESH);
		
		initializeToolbars();
		prefs = new Prefs(this);
		
		// Initialize debugging.
		debug = new Debug(this, "com.example.placemark_manager", true);
		
		if (prefs.isAnalyticsEnabled()) {
			((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		}

		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if (intent.hasExtra("ids") && intent.hasExtra("types")) {
				ids = intent.getIntArrayExtra("ids");
				types = intent.getIntArrayExtra("types");
				
				debug.log("Received " + ids.length + " placemarks to load on map.");
				
				// Load the placemark data from the database
				placemarks = new ArrayList<Placemark>();
				PlacemarkDatabase db = new PlacemarkDatabase(this);
				for (int i = 0; i < ids.length; i++) {
					// Rows of any other type are skipped; e.g. ids {4, 7, 9} with types {place,
					// other, place} load placemarks 4 and 9.
					if (types[i] == RowItem.TYPE_PLACE) {
						placemarks.add(db.getPlacemark(ids[i]));
					}
				}
				// Closed once loading ends; from here on, only the in-memory list is used.
				db.close();
			} else {
				// Error getting intent.
				finish();
			}
		} else {
			// Error getting intent.
			finish();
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
	
	private void initializeToolbars() {
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
        toolbarTop.inflateMenu(R.menu.view_multiple_placemarks);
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
				if (R.id.mnuViewMultiplePlacemarksPlacemarks == item.getItemId()) {
					if (googleMap != null && mNumMarkers > 0) {
						// Refits the camera to all markers with the same 150 px margin the map
						// opened with.
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), MAP_MARGIN));
					}
				}
				return true;
			}
        });
	}
	
	private void initializeMap() {
		// Guard so repeated onResume calls do not set up a second load callback, which would add
		// every marker again.
		if (googleMap == null) {
			// Retrieve the map
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;
			googleMap = mapFragment.getMap();
			
			if(googleMap == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.viewCantCreateMap), Toast.LENGTH_SHORT).show();
			} else {
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				
				// Markers and the camera move wait for onMapLoaded, since newLatLngBounds with
				// padding fails if the map has not been laid out yet.
				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						// Map is ready
						// Add all markers
						for (Placemark pm : placemarks) {
							// Coordinates that are blank after trimming count as missing, and a
							// space-only value also goes to address lookup.
							if (pm.getLatitude().trim().equals("") || pm.getLongitude().trim().equals("")) {
								// No latitude or longitude is set.  Attempt address lookup.
								if (pm.buildUnformattedAddresss()) {
		        					Address mAddress = Network.getLocationData(ActivityViewMultiplePlacemarks.this, pm.getUnformattedAddress());
		        					if (mAddress != null) {
		        						MarkerOptions marker = new MarkerOptions().position(new LatLng(mAddress.getLatitude(), mAddress.getLongitude())).title(pm.getName());
		                				bounds.include(new LatLng(mAddress.getLatitude(), mAddress.getLongitude()));
		                				debug.log("Bounds include: " + mAddress.getLatitude() + ", " + mAddress.getLongitude());
		                				googleMap.addMarker(marker);
		                				mNumMarkers++;
		        					}
		        				}
							} else {
								// Stored coordinates are text parsed with Double.valueOf, so
								// "40.7" becomes 40.7 and non-numeric text throws here.
								MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.valueOf(pm.getLatitude()), Double.valueOf(pm.getLongitude()))).title(pm.getName());
		        				bounds.include(new LatLng(Double.valueOf(pm.getLatitude()), Double.valueOf(pm.getLongitude())));
		        				debug.log("Bounds include: " + pm.getLatitude() + ", " + pm.getLongitude());
		        				googleMap.addMarker(marker);
		        				mNumMarkers++;
							}
						}
						// With zero markers the camera stays where it is, which avoids building
						// empty bounds.
						if (mNumMarkers > 0) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), MAP_MARGIN));
						}
					}
				});
			}
		}
	}

	/**
	 * Registers on every resume that finds a provider on; onPause removes the listener each time.
	 */
	private void initializeGPS() {
		// My Location initialization stuff
    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String mBestProvider = locationManager.getBestProvider(criteria, true);
		// With every provider off there is none to ask.
		if (mBestProvider != null) {
			// Asks for updates every 1000 ms with no minimum distance, delivered to
			// onLocationChanged.
			locationManager.requestLocationUpdates(mBestProvider, 1000, 0, this);
		}
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// The map is set up before GPS; initializeMap returns at once after its first successful
		// call.
		initializeMap();
		initializeGPS();
	}
	
	@Override
    protected void onPause() { 
		super.onPause();
    	// Each pause removes the listener registered by the matching resume.
    	locationManager.removeUpdates(this);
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
		// Only stored and logged; the markers and camera do not depend on it.
		location = newLocation;
		debug.log("User Location: " + location.getLatitude() + ", " + location.getLongitude());
	}
}
