/*
 * Lets the user pick a point on a Google map and returns it to the caller. On a VIEW intent with
 * latitude and longitude extras, the map is set up and, once ready, marks and zooms to that point;
 * without them, the map opens and a single GPS fix moves the camera to the user. After onMapReady
 * sets mMapReady, a map tap replaces every marker with one at the tap and stores its coordinates.
 * The toolbar save item returns those coordinates with RESULT_OK and action "locationChanged".
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.content.Intent;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivitySelectOnMap extends FragmentActivity implements LocationListener
{

	private Toolbar toolbarTop;
	private GoogleMap googleMap = null;
	private boolean mMapReady = false;
	private static final int VIEW_PLACEMARK = 0;
	private static final int VIEW_MY_LOCATION = 1;
	private static int mViewMode = VIEW_PLACEMARK;
	private TextView txtInfo;
	private Debug debug;
	private Prefs prefs;
	
	/**
	 * The incoming point; 0.0 on either axis is treated as "no point given", both when placing the
	 * first marker and when saving.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	/**
	 * The tapped point, still 0.0 until the user taps the ready map; save refuses while either
	 * value is 0.
	 */
	Double markerLatitude = 0.0;
	Double markerLongitude = 0.0;
	/**
	 * Static, so shared by every instance; set to null after the first fix or when the provider is
	 * disabled, which tells onPause there is nothing left to remove.
	 */
	static LocationManager locationManager;
    static Location location;
    String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_on_map);
		// Set first so that leaving by back, navigation or any path other than save reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		initializeToolbars();
		
		prefs = new Prefs(this);
		if(prefs.isAnalyticsEnabled())
		{
			// Obtain the shared Tracker instance.
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		debug = new Debug(this, "com.gmail.qkzoo1978.placemark_manager", true);
		
		txtInfo = (TextView)findViewById(R.id.txtInfo);
		txtInfo.setText(getString(R.string.SelectLocation));
		
		Intent intent = getIntent();
		if ("android.intent.action.VIEW".equals(intent.getAction()))
		{
			// Both extras are needed; getDoubleExtra's 0 default is never used here because
			// hasExtra was checked.
			if(intent.hasExtra("latitude") && intent.hasExtra("longitude"))
			{
				latitude = intent.getDoubleExtra("latitude", 0);
				longitude = intent.getDoubleExtra("longitude",0);
				
				try {
		            // Loading map
					initializeMap();
		 
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
			else if ("android.intent.action.VIEW".equals(intent.getAction())) {
				// No point was passed, so GPS is started to centre the map on the user instead.
				initializeMap();
				initializeGPS();
			} else {
				finish();
			}

		}
	}
	
	private void initializeToolbars()
	{
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);

		toolbarTop.inflateMenu(R.menu.select_on_map);
		
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				if(R.id.mnuSelectOnMapSave == item.getItemId())
				{
					// Needs a ready map and non-zero marker coordinates; a tap at 51.5, -0.12
					// passes and is returned, while no tap yet leaves both at 0.0 and shows the
					// toast. Every menu item returns true, so the click is always consumed.
					if(mMapReady && (markerLatitude != 0 && markerLongitude != 0))
					{
						Intent mIntent = new Intent();
						mIntent.putExtra("latitude", markerLatitude);
						mIntent.putExtra("longitude", markerLongitude);
						mIntent.setAction("locationChanged");
						
						setResult(RESULT_OK, mIntent);				
						finish();
					} else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.NoLocationSelected), Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
		
		
	}
	
	private void initializeMap()
	{
		// The null check lets onCreate and onResume both call this while setup runs only once.
		if (googleMap == null)
		{	 
            // getting Google Map
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
			SupportMapFragment mapFragment = (SupportMapFragment) fragment;
			
			// getMap gives the map at once for settings and listeners, but mMapReady is set only
			// in the async callback below, whose parameter shadows the googleMap field.
			googleMap = mapFragment.getMap();
			
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            
            mapFragment.getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					mMapReady = true;
					// Marks the incoming point and zooms to level 15 only when both coordinates
					// are non-zero.
					if(latitude != 0 && longitude != 0)
					{
						googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15.0f));
					}
					
				}
			});
            
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
            {

				@Override
				public void onMapClick(LatLng latLng)
				{
					if(mMapReady)
					{	
						// Clearing first keeps a single marker on the map, removing the incoming
						// point's marker as well as any earlier tap.
						googleMap.clear();
						markerLatitude = latLng.latitude;
						markerLongitude = latLng.longitude;
						googleMap.addMarker(new MarkerOptions().position(latLng));
					}
				}            		
            });
        }
	}
	
	private void initializeGPS()
	{
	
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String bestProvider = locationManager.getBestProvider(criteria, true);
		// Uses the best enabled provider that meets fine accuracy, asking for updates at most
		// every 1000 ms with no minimum distance. With every provider off there is none to ask.
		if (bestProvider != null)
		{
			locationManager.requestLocationUpdates(bestProvider, 1000, 0, ActivitySelectOnMap.this);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initializeMap();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops updates if no fix has arrived yet; after a fix the manager is already null.
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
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
	public void onLocationChanged(Location newLocation)
	{
		// Takes only one fix: updates are removed and the manager nulled at once. The camera moves
		// only if the map is ready, and no marker is placed, so the user still has to tap.
		location = newLocation;
		locationManager.removeUpdates(this);
		locationManager = null;
		
		if(mMapReady)
		{
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f));
		}
		
		debug.log("User Location: " + location.getLatitude() + ", " + location.getLongitude());
		debug.log("Place Location: " + latitude + ", " + longitude);
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
		// Stops listening and tells the user no GPS fix can be had; the map stays open for a
		// manual tap.
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		
		String mOutput = getString(R.string.entryGPSNoFix);
		Toast.makeText(ActivitySelectOnMap.this, mOutput, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	

}
