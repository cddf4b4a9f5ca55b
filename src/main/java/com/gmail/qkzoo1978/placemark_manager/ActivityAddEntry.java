/*
 * Lets the user create or edit one placemark through a form of text fields, and then writes the
 * form to PlacemarkDatabase on save. The coordinates can come from the device's location service,
 * a map-picking screen, an incoming geo link or a geocoding lookup. onCreate reads the launching
 * intent to choose add or edit mode; edit mode loads the record into a Bundle that
 * doRestoreInstanceState copies into the fields, the same path used after a configuration change.
 * A location fix fills the coordinates and starts reverseGeocode on a worker thread, which posts
 * its results back to the fields on the UI thread. The mode, folder id and isFavorite fields are
 * shared state that saveEditTextValues reads when it builds and stores the record.
 */
package com.gmail.qkzoo1978.placemark_manager;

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
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.Google;
import com.gmail.qkzoo1978.library.Network;
import com.gmail.qkzoo1978.library.SimpleText;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

public class ActivityAddEntry extends ActionBarActivity implements LocationListener {
	/**
	 * Selects which input reverseGeocode uses: the latitude and longitude fields, or the address
	 * fields joined into a query (GEOCODE_VIA_ADDRESSS below).
	 */
	private final int            GEOCODE_VIA_COORDINATES   =  1000;
	private final int            GEOCODE_VIA_ADDRESSS      =  1001;
	/**
	 * Request code passed to startActivityForResult for the map screen and matched again in
	 * onActivityResult.
	 */
	public  final int            ACTIVITY_SELECT_ON_MAP    =  1000;
	/**
	 * Result code this screen reports to its caller on save, on back and on a rejected intent
	 * alike.
	 */
	private static final int     RESULT_SET_COORDINATES    =  1001;
	/**
	 * Folder id given to the initial folder and to placemarks created from a geo link; the id -2
	 * tested elsewhere in this class marks the favorites folder instead.
	 */
	private static final int     FOLDER_ROOT               =  -1;
	
	private Prefs prefs;
	private Debug debug;
	private Toolbar toolbarTop;
	private MenuItem mnuItemFavorite;
	/**
	 * Toggled from the toolbar, stored with the record on save and shown by setFavoriteState
	 * through the menu icon.
	 */
	private boolean isFavorite = false;
	/**
	 * Holds G.INTENT_ACTION_NEW or G.INTENT_ACTION_EDIT once onCreate or the geo-link thread
	 * assigns it; saveEditTextValues stores nothing while it matches neither.
	 */
	private int mode;
	/**
	 * Replaced by each call to showPleaseWaitDialog, so the location callbacks check it for null
	 * and for isShowing before dismissing.
	 */
	private ProgressDialog pleaseWait;
	private EditText 
	edtName,	edtLatitude,	edtLongitude,	edtAltitude,
	edtPhone1,	edtExtension1,	edtPhone2,		edtExtension2,
	edtCity,	edtState,		edtPostalCode,	edtCountryName, edtCountryCode, edtStreetNumber, edtStreetName,
	edtSnippet,
	edtMemo;
	/**
	 * Last fix received, kept in a static so it outlives this instance; onStatusChanged shows the
	 * no-fix toast only while it is still null.
	 */
	private static Location location = null;
	/**
	 * Static, but reassigned in every onCreate before any location request can be made.
	 */
	private static LocationManager locationManager;
	
	/**
	 * Only its id is read or written in this class; it starts at the root folder until the intent,
	 * the stored record or saved state changes it.
	 */
	private Folder folder = new Folder(FOLDER_ROOT, "","",FOLDER_ROOT);
	/**
	 * In edit mode this holds the record loaded from the database, and its id is the row that
	 * saveEditTextValues updates; in add mode it stays a blank Placemark.
	 */
	private Placemark placemark = new Placemark();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_entry);
		// Must follow setContentView, because the toolbar is looked up by id in the inflated
		// layout.
		initializeToolbars();
		// Set first so that even a back press before any save returns this code to the caller.
		setResult(RESULT_SET_COORDINATES);//if user hits back the result is set properly.
		// Created here because onStart, which runs after onCreate, reads the analytics flag from
		// it.
		prefs = new Prefs(this);
		if(prefs.isAnalyticsEnabled()){
			((MyApplication)this.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		debug = new Debug(this,"com.gmail.qkzoo1978.placemark_manager",true);
		// Obtained before onResume, which may start a location request in add mode.
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		//initialize all the entry fields
		edtName 		= (EditText) findViewById(R.id.entryEditTextName);
		edtLatitude 	= (EditText) findViewById(R.id.entryEditTextLatitude);
		edtLongitude 	= (EditText) findViewById(R.id.entryEditTextLongitude);
		edtAltitude 	= (EditText) findViewById(R.id.entryEditTextAltitude);
		edtPhone1 		= (EditText) findViewById(R.id.entryEditTextTelephone1);
		edtExtension1	= (EditText) findViewById(R.id.entryEditTextExtension1);
		edtPhone2 		= (EditText) findViewById(R.id.entryEditTextTelephone2);
		edtExtension2 	= (EditText) findViewById(R.id.entryEditTextExtension2);
		edtCity 		= (EditText) findViewById(R.id.entryEditTextCity);
		edtState 		= (EditText) findViewById(R.id.entryEditTextState);
		edtPostalCode 	= (EditText) findViewById(R.id.entryEditTextPostalCode);
		edtCountryName	= (EditText) findViewById(R.id.entryEditTextCountryName);
		edtCountryCode	= (EditText) findViewById(R.id.entryEditTextCountryCode);
		edtSnippet 		= (EditText) findViewById(R.id.entryEditTextSnippet);
		edtMemo 		= (EditText) findViewById(R.id.entryEditTextMemo);
		edtStreetNumber = (EditText) findViewById(R.id.entryEditTextStreetNumber);
		edtStreetName 	= (EditText) findViewById(R.id.entryEditTextStreetName);

		//determine if this is add or edit
		Intent mIntent = this.getIntent();
		// An "action" extra picks add or edit; a VIEW intent without it is handled as a geo link;
		// any other launch closes the screen.
		if (mIntent != null && mIntent.hasExtra("action")) {
			debug.i("Received in .ActivityAddEntry");
			switch(mIntent.getExtras().getInt("action")){
			case G.INTENT_ACTION_NEW:// add entry
				this.mode = G.INTENT_ACTION_NEW;
				this.setTitle(getString(R.string.titleAddEntry));
				// The folderId extra names the target folder; -2 is the favorites folder, so the
				// new entry starts as a favorite and the toolbar toggle then leaves it set.
				this.folder.setId(mIntent.getExtras().getInt("folderId"));
				if(folder.getId() == -2){// favorites folder
					isFavorite = true;
				}
				break;
			case G.INTENT_ACTION_EDIT:// edit entry
				this.mode = G.INTENT_ACTION_EDIT;
				this.setTitle(getString(R.string.titleEditEntry));// Indicate that we are editing as opposed to adding.
				int mPlacemarkId = mIntent.getExtras().getInt("placemarkId");
				debug.log("Received intent to edit activity_add_entry: "+mPlacemarkId);
				// The record is turned into a Bundle with the same keys onSaveInstanceState
				// writes, so one restore method fills the fields for both paths.
				doRestoreInstanceState(loadPlacemarkToBundle(mPlacemarkId));
				break;
			default:// close immediately if the activity was launched by invalid intent
				this.setResult(RESULT_SET_COORDINATES);//if user hits back the result is set properly.
				finish();
			}
		} else if(mIntent != null &&
				mIntent.getAction() != null &&
				mIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW") ) {
			debug.log("Received geo intent.");
			debug.log("Scheme Part: "+mIntent.getData().getSchemeSpecificPart());
			final Uri mUri = mIntent.getData();
			// The link is parsed on a new thread, and only the field writes are handed back
			// through runOnUiThread, since Android views may be touched only on the UI thread.
			new Thread(new Runnable(){
				public void run(){
					try {
						final Address mAddress = Google.parseGeoUri(ActivityAddEntry.this,mUri);
						ActivityAddEntry.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(mAddress != null){
									debug.log("mAddress: " + mAddress.getLatitude() + ", " + mAddress.getLongitude());
									mode = G.INTENT_ACTION_NEW;
									folder.setId(FOLDER_ROOT);
									final Bundle b = mAddress.getExtras();
									if(b != null){
										// Starts empty so a link without a label leaves the name
										// field as it is.
										String mLabel = new String();
										//pull label
										if(b.getString("label") != null){
											mLabel = b.getString("label");
										}
										if(mLabel.length() > 0){
											edtName.setText(mLabel);
										}
										//pull altitude
										Double mAltitude = b.getDouble("altitude", 0.0d);
										if(mAltitude != 0.0d){
											edtAltitude.setText(mAltitude.toString());
										}
									}
									// Coordinates are written whenever the link parsed; the
									// address parts below are written only where the parsed
									// address has them.
									edtLatitude.setText(String.valueOf(mAddress.getLatitude()));
									edtLongitude.setText(String.valueOf(mAddress.getLongitude()));
									if(mAddress.getSubThoroughfare() != null){edtStreetNumber.setText(mAddress.getSubThoroughfare());}
									if(mAddress.getThoroughfare() != null){edtStreetName.setText(mAddress.getThoroughfare());}
									if(mAddress.getLocality() != null){edtCity.setText(mAddress.getLocality());}
									if(mAddress.getAdminArea() != null){edtState.setText(mAddress.getAdminArea());}
									if(mAddress.getPostalCode() != null){edtPostalCode.setText(mAddress.getPostalCode());}
									if(mAddress.getCountryCode() != null){edtCountryCode.setText(mAddress.getCountryCode());}
									if(mAddress.getCountryName() != null){edtCountryName.setText(mAddress.getCountryName());}
								}
							}
						});
					} catch (Google.GeoParseException e) {
						// A link that fails to parse still leaves an add form that saves.
						mode = G.INTENT_ACTION_NEW;
						debug.log(""+e);
					}
				}
			}).start();
		} else {
			finish();
		}
		// Runs after the intent handling, so on recreation the user's unsaved edits replace the
		// values just loaded from the database in edit mode.
		if(savedInstanceState != null){
			doRestoreInstanceState(savedInstanceState);
		}
	}//end method onCreate()
	protected void onStart() {
		super.onStart();
		// Paired with onStop under the same preference, so start and stop reports always match.
		if(prefs.isAnalyticsEnabled())GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	protected void onStop() {
		super.onStop();
		if(prefs.isAnalyticsEnabled())GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * Builds a fresh modal dialog that the back key cannot close; only its Cancel button, which
	 * also stops location updates, dismisses it by hand. reverseGeocode reuses it with a different
	 * message.
	 */
	private void showPleaseWaitDialog(){
		this.pleaseWait = new ProgressDialog(this);
		pleaseWait.setMessage(getString(R.string.entryGettingLocation));
		pleaseWait.setCancelable(false);pleaseWait.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.mainCancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				locationManager.removeUpdates(ActivityAddEntry.this);
				dialog.dismiss();
			}
		});
		pleaseWait.show();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("name", edtName.getText().toString());
		outState.putString("latitude", edtLatitude.getText().toString());
		outState.putString("longitude", edtLongitude.getText().toString());
		outState.putString("altitude", edtAltitude.getText().toString());
		//address
		outState.putString("streetNumber", edtStreetNumber.getText().toString());
		outState.putString("streetName", edtStreetName.getText().toString());
		outState.putString("city", edtCity.getText().toString());
		outState.putString("state", edtState.getText().toString());
		outState.putString("postalCode", edtPostalCode.getText().toString());
		outState.putString("countryName", edtCountryName.getText().toString());
		outState.putString("countryCode", edtCountryCode.getText().toString());
		//extra
		outState.putString("phone1", edtPhone1.getText().toString());
		outState.putString("extension1", edtExtension1.getText().toString());
		outState.putString("phone2", edtPhone2.getText().toString());
		outState.putString("extension2", edtExtension2.getText().toString());
		outState.putString("phone1", edtPhone1.getText().toString());
		outState.putString("snippet", edtSnippet.getText().toString());
		outState.putString("memo", edtMemo.getText().toString());
		outState.putBoolean("favorite", isFavorite);
		outState.putInt("parentId", folder.getId());
		super.onSaveInstanceState(outState);
	}
	/**
	 * Copies a Bundle built by onSaveInstanceState or loadPlacemarkToBundle into the fields; a
	 * missing boolean or int key yields false or 0 under Bundle's defaults.
	 */
	private void doRestoreInstanceState(Bundle inState){
		edtName.setText(inState.getString("name"));
		edtLatitude.setText(inState.getString("latitude"));
		edtLongitude.setText(inState.getString("longitude"));
		edtAltitude.setText(inState.getString("altitude"));
		edtStreetNumber.setText(inState.getString("streetNumber"));
		edtStreetName.setText(inState.getString("streetName"));
		edtCity.setText(inState.getString("city"));
		edtState.setText(inState.getString("state"));
		edtPostalCode.setText(inState.getString("postalCode"));
		edtCountryName.setText(inState.getString("countryName"));
		edtCountryCode.setText(inState.getString("countryCode"));
		edtPhone1.setText(inState.getString("phone1"));
		edtExtension1.setText(inState.getString("extension1"));
		edtPhone2.setText(inState.getString("phone2"));
		edtExtension2.setText(inState.getString("extension2"));
		edtPhone1.setText(inState.getString("phone1"));
		edtSnippet.setText(inState.getString("snippet"));
		edtMemo.setText(inState.getString("memo"));
		isFavorite = inState.getBoolean("favorite");
		folder.setId(inState.getInt("parentId"));
	}
	/**
	 * Sets the title, a back arrow that closes without saving and the handler for every menu item.
	 * The listener is attached before the menu is inflated, and the favorite item is looked up
	 * afterwards so setFavoriteState has an icon to change.
	 */
	private void initializeToolbars(){
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setTitle(R.string.titleAddEntry);
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		toolbarTop.setOnMenuItemClickListener(
				new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if(R.id.mnuAddEntryFavorite == item.getItemId()){
							// Inside the favorites folder the toggle is ignored so the entry stays
							// a favorite, yet the icon is still refreshed.
							if(folder.getId() != -2){// favorites folder
								isFavorite = !isFavorite;
							}
							setFavoriteState();
						} else if(R.id.mnuAddEntryRefresh == item.getItemId()){
							// Asks for the best enabled provider at fine accuracy; updates come at
							// most every 1000 ms with no minimum distance, and the first fix
							// removes them in onLocationChanged.
							Criteria criteria = new Criteria();
							criteria.setAccuracy(Criteria.ACCURACY_FINE);
							String mBestProvider = locationManager.getBestProvider(criteria, true);
							if(Network.isLocationAvailable(ActivityAddEntry.this,locationManager)){
								locationManager.requestLocationUpdates(mBestProvider, 1000, 0, ActivityAddEntry.this);
								showPleaseWaitDialog();
								Toast.makeText(ActivityAddEntry.this, "GPS or network enabled.", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ActivityAddEntry.this, getString(R.string.entryLocationDataNotAvailable), Toast.LENGTH_LONG).show();
							}
						} else if(R.id.mnuAddEntryCancel == item.getItemId()){
							finish();
						} else if(R.id.mnuAddEntrySave == item.getItemId()){
							// The record is written before the result is set and the screen
							// closes, so the caller sees the stored row.
							saveEditTextValues();
							ActivityAddEntry.this.setResult(RESULT_SET_COORDINATES);
							finish();
						} else if(R.id.mnuAddEntryReverseGeocode ==  item.getItemId()){
							showChooseReverseGeocodeDataSource();
						}  else if(R.id.mnuAddEntrySelectByMap == item.getItemId()){
							// If either coordinate field is empty or holds no number, the map opens
							// without a start point.
							if(SimpleText.isEmpty(edtLatitude) || SimpleText.isEmpty(edtLongitude)){
								Intent mIntent = new Intent(ActivityAddEntry.this, ActivitySelectOnMap.class);
								mIntent.setAction(Intent.ACTION_VIEW);
								startActivityForResult(mIntent,ACTIVITY_SELECT_ON_MAP);
							}else{
								Intent mIntent = new Intent(ActivityAddEntry.this, ActivitySelectOnMap.class);
								mIntent.setAction(Intent.ACTION_VIEW);
								try{
									mIntent.putExtra("latitude", Double.valueOf(edtLatitude.getText().toString()));
									mIntent.putExtra("longitude", Double.valueOf(edtLongitude.getText().toString()));
								}catch(NumberFormatException e){
									mIntent.removeExtra("latitude");
								}
								startActivityForResult(mIntent,ACTIVITY_SELECT_ON_MAP);
							}
						}
						return true;
					}});
		// Inflated after the listener is set; findItem below works only once the menu exists.
		toolbarTop.inflateMenu(R.menu.entry);
		mnuItemFavorite = toolbarTop.getMenu().findItem(R.id.mnuAddEntryFavorite);
		setFavoriteState();
	}//end method initializeToolbars()
	/**
	 * Requests a fix automatically only in add mode while both coordinate fields are blank after
	 * trimming; once a fix fills them, returning to the screen does not request another.
	 */
	protected void onResume(){
		super.onResume();
		// Rebuilds the toolbar if its menu is missing before the location check runs.
		if(toolbarTop.getMenu() == null) initializeToolbars();

		//refresh coordinates automatically if we are in add mode and edit text values are empty
		if(
				this.mode == G.INTENT_ACTION_NEW && 
				edtLatitude.getText().toString().trim().length() ==0 && 
				edtLongitude.getText().toString().trim().length() ==0){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String mBestProvider = locationManager.getBestProvider(criteria, true);
			if(Network.isLocationAvailable(ActivityAddEntry.this,locationManager)){
				locationManager.requestLocationUpdates(mBestProvider, 1000, 0, ActivityAddEntry.this);
				showPleaseWaitDialog();
			} else {
				Toast.makeText(ActivityAddEntry.this, getString(R.string.entryLocationDataNotAvailable), Toast.LENGTH_LONG).show();
			}
		}
	}//end method onResume()
	@Override
	public void onRestart(){
		super.onRestart();
	}//end method onRestart()
	protected void onPause(){
		super.onPause();
		// In add mode, leaving the screen closes the wait dialog and stops updates.
		if(this.mode == G.INTENT_ACTION_NEW){
			if(pleaseWait != null && pleaseWait.isShowing()){
				pleaseWait.dismiss();
			}
			locationManager.removeUpdates(this);
		}
	}//end method onPause()
	protected void onDestroy() {
		super.onDestroy();
		// Edit mode keeps a refresh running while paused; it ends with the screen.
		locationManager.removeUpdates(this);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extra) {
		debug.log("onStatusChanged()");
		switch(status){
		case LocationProvider.AVAILABLE:
		{
			break;
		}
		case LocationProvider.OUT_OF_SERVICE:
		{
			if(pleaseWait != null && pleaseWait.isShowing()){
				pleaseWait.dismiss();
			}
			locationManager.removeUpdates(this);
			if(location == null){
				Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
			}
			break;
		}
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
		{
			if(pleaseWait != null && pleaseWait.isShowing()){
				pleaseWait.dismiss();
			}
			locationManager.removeUpdates(this);
			if(location == null){
				Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}//end switch(status)
	}//end method onStatusChanged()
	@Override
	public void onProviderEnabled(String provider) {		
	}//end method onProviderEnabled()
	@Override
	public void onProviderDisabled(String provider) {
		debug.log("onProviderDisabled()");
		if(pleaseWait != null && pleaseWait.isShowing()){
			pleaseWait.dismiss();
		}
		locationManager.removeUpdates(this);
		Toast.makeText(this, getString(R.string.entryGPSNoFix), Toast.LENGTH_LONG).show();
	}//end method onProviderDisabled()
	@Override
	public void onLocationChanged(final Location location) {
		debug.log("onLocationChanged()");
		ActivityAddEntry.location = location;
		if(pleaseWait != null && pleaseWait.isShowing()){
			pleaseWait.dismiss();
		}
		edtLatitude.setText(String.valueOf(location.getLatitude()));
		edtLongitude.setText(String.valueOf(location.getLongitude()));
		edtAltitude.setText(String.valueOf(location.getAltitude()));
		locationManager.removeUpdates(this);
		// Started after the fields are set, because reverseGeocode reads the coordinates back from
		// the fields rather than from the fix.
		new Thread(reverseGeocode(GEOCODE_VIA_COORDINATES)).start();
	}//end method onLocationChanged()
	/**
	 * Builds a new Placemark from every field as text plus the favorite flag and folder id. Add
	 * mode inserts it; edit mode copies in the loaded record's id so the update targets that row.
	 */
	private void saveEditTextValues(){
		Placemark mPlacemark = new Placemark();
		PlacemarkDatabase db = new PlacemarkDatabase(this);
		mPlacemark.setName(edtName.getText().toString());
		mPlacemark.setLatitude(edtLatitude.getText().toString());
		mPlacemark.setLongitude(edtLongitude.getText().toString());
		mPlacemark.setAltitude(edtAltitude.getText().toString());
		mPlacemark.setStreetNumber(edtStreetNumber.getText().toString());
		mPlacemark.setStreetName(edtStreetName.getText().toString());
		mPlacemark.setCity(edtCity.getText().toString());
		mPlacemark.setState(edtState.getText().toString());
		mPlacemark.setPostalCode(edtPostalCode.getText().toString());
		mPlacemark.setCountryName(edtCountryName.getText().toString());
		mPlacemark.setCountryCode(edtCountryCode.getText().toString());
		mPlacemark.setPhone1(edtPhone1.getText().toString());
		mPlacemark.setExtension1(edtExtension1.getText().toString());
		mPlacemark.setPhone2(edtPhone2.getText().toString());
		mPlacemark.setExtension2(edtExtension2.getText().toString());
		mPlacemark.setPhone1(edtPhone1.getText().toString());
		mPlacemark.setSnippet(edtSnippet.getText().toString());
		mPlacemark.setMemo(edtMemo.getText().toString());
		mPlacemark.setFavorite(isFavorite);
		mPlacemark.setParentId(folder.getId());
		if(mode == G.INTENT_ACTION_NEW){
			db.addPlacemark(mPlacemark);
			Toast.makeText(this, getString(R.string.entryAddedRecord), Toast.LENGTH_LONG).show();
		}else if(mode == G.INTENT_ACTION_EDIT){
			mPlacemark.setId(placemark.getId());
			db.updatePlacemark(mPlacemark);
			Toast.makeText(this, getString(R.string.entryUpdatedRecord), Toast.LENGTH_LONG).show();
		}
	}//end method saveEditTextValues()
	/**
	 * Set the favorite icon to correct state.
	 */
	private void setFavoriteState(){
		// Filled icon for a favorite, outline icon otherwise; callers must run this after
		// mnuItemFavorite is found.
		if(isFavorite){
			mnuItemFavorite.setIcon(R.drawable.ic_action_important);
		} else {
			mnuItemFavorite.setIcon(R.drawable.ic_action_not_important);
		}
	}//end method setFavoriteState()
	/**
	 * Besides returning the Bundle, this stores the loaded record in placemark and sets the folder
	 * id, both of which saveEditTextValues later reads. The database is closed before the Bundle
	 * is filled because all values are read from the returned Placemark object.
	 */
	private Bundle loadPlacemarkToBundle(int placemarkId){

		Bundle mBundle = new Bundle();
		//query database then fill in values
		PlacemarkDatabase mDb = new PlacemarkDatabase(this);
		placemark = mDb.getPlacemark(placemarkId);
		folder.setId(placemark.getParentId());
		//close database
		mDb.close();
		mBundle.putString("name", placemark.getName());
		mBundle.putString("latitude", placemark.getLatitude());
		mBundle.putString("longitude", placemark.getLongitude());
		mBundle.putString("altitude", placemark.getAltitude());
		//address
		mBundle.putString("streetNumber", placemark.getStreetNumber());
		mBundle.putString("streetName", placemark.getStreetName());
		mBundle.putString("city", placemark.getCity());
		mBundle.putString("state", placemark.getState());
		mBundle.putString("postalCode", placemark.getPostalCode());
		mBundle.putString("countryName", placemark.getCountryName());
		mBundle.putString("countryCode", placemark.getCountryCode());


		//extra
		mBundle.putString("phone1", placemark.getPhone1());
		mBundle.putString("extension1", placemark.getExtension1());
		mBundle.putString("phone2", placemark.getPhone2());
		mBundle.putString("extension2", placemark.getExtension2());
		mBundle.putString("snippet", placemark.getSnippet());
		mBundle.putString("memo", placemark.getMemo());
		mBundle.putBoolean("favorite", placemark.isFavorite());
		mBundle.putInt("parentId", placemark.getParentId());
		return mBundle;
	}//end method loadPlacemarkToBundle()
	/**
	 * Returns a Runnable meant for a worker thread. With no network it does nothing and shows
	 * nothing. Otherwise it shows the wait dialog on the UI thread, looks up an Address from
	 * either the coordinates or the address fields, and posts each field write back to the UI
	 * thread.
	 */
	private Runnable reverseGeocode(final int geocodeMethod){
		Runnable thisReverseGeocode = new Runnable(){
			public void run() {
				if(Network.isNetworkAvailable(ActivityAddEntry.this)){
					ActivityAddEntry.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							showPleaseWaitDialog();
							pleaseWait.setMessage(getString(R.string.entryReverseGeocoding));
							pleaseWait.setCancelable(false);
						}
					});
					// If either coordinate field is empty or holds no number, the lookup falls
					// back to 0.0, 0.0.
					double mLatitude = 0.0d;
					double mLongitude = 0.0d;
					if(edtLatitude.getText().length() >0 && edtLongitude.getText().length() >0){
						try{
							mLatitude = Double.parseDouble(edtLatitude.getText().toString());
							mLongitude = Double.parseDouble(edtLongitude.getText().toString());
						}catch(NumberFormatException e){
							mLatitude = 0.0d;
						}
					}

					Address mAddress = new Address(Locale.getDefault());
					if(geocodeMethod == GEOCODE_VIA_COORDINATES){
						mAddress = Network.getLocationData(ActivityAddEntry.this,mLatitude, mLongitude);
					}else if(geocodeMethod == GEOCODE_VIA_ADDRESSS){
						// Each non-empty field is appended, joined by ", " except the first, while
						// the street name follows the number after a space; number "10", name
						// "Main St", city "Springfield" and country code "US" give "10 Main St,
						// Springfield, US". With every field empty the query is "".
						StringBuilder mQuery = new StringBuilder("");

						if(edtStreetNumber.getText().length() > 0)
							mQuery.append(edtStreetNumber.getText().toString());
						if(edtStreetName.getText().length() >0 && mQuery.length() > 0)
							mQuery.append(" " + edtStreetName.getText().toString());
						else if(edtStreetName.getText().length() >0 && mQuery.length() < 1)
							mQuery.append(edtStreetName.getText().toString());
						if(edtCity.getText().length() > 0 && mQuery.length() > 0)
							mQuery.append(", " + edtCity.getText().toString());
						else if(edtCity.getText().length() > 0 && mQuery.length() < 1)
							mQuery.append(edtCity.getText().toString());
						if(edtState.getText().length() > 0 && mQuery.length() > 0)
							mQuery.append(", " + edtState.getText().toString());
						else if(edtState.getText().length() > 0 && mQuery.length() < 1)
							mQuery.append(edtState.getText().toString());
						if(edtPostalCode.getText().length() > 0 && mQuery.length() > 0)
							mQuery.append(", " + edtPostalCode.getText().toString());
						else if(edtPostalCode.getText().length() > 0 && mQuery.length() < 1)
							mQuery.append(edtPostalCode.getText().toString());
						if(edtCountryName.getText().length() > 0 && mQuery.length() > 0)
							mQuery.append(", " + edtCountryName.getText().toString());
						else if(edtCountryName.getText().length() > 0 && mQuery.length() < 1)
							mQuery.append(edtCountryName.getText().toString());
						if(edtCountryCode.getText().length() > 0 && mQuery.length() > 0)
							mQuery.append(", " + edtCountryCode.getText().toString());
						else if(edtCountryCode.getText().length() > 0 && mQuery.length() < 1)
							mQuery.append(edtCountryCode.getText().toString());
						mAddress = Network.getLocationData(ActivityAddEntry.this, mQuery.toString());
					}
					final Address mFinalAddress = mAddress;
					// A null result means the lookup found nothing: the dialog is cancelled and a
					// short toast says so.
					if(mFinalAddress == null){
						ActivityAddEntry.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								pleaseWait.cancel();
								Toast.makeText(ActivityAddEntry.this, getString(R.string.entryNoData), Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// Coordinates are replaced only in address mode; in coordinate mode the
						// fields already hold the values that were looked up.
						if(geocodeMethod == GEOCODE_VIA_ADDRESSS){
							edtLatitude.post(new Runnable(){
								public void run() {
									edtLatitude.setText(String.valueOf(mFinalAddress.getLatitude()));
								}
							});
						}
						if(geocodeMethod == GEOCODE_VIA_ADDRESSS){
							edtLongitude.post(new Runnable(){
								public void run() {
									edtLongitude.setText(String.valueOf(mFinalAddress.getLongitude()));
								}
							});
						}
						// Only the parts the result has are written, like the geo intent path does,
						// so a field the user filled is not blanked.
						edtStreetNumber.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getSubThoroughfare() != null){edtStreetNumber.setText(mFinalAddress.getSubThoroughfare());}
							}
						});
						edtStreetName.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getThoroughfare() != null){edtStreetName.setText(mFinalAddress.getThoroughfare());}
							}
						});
						edtCity.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getLocality() != null){edtCity.setText(mFinalAddress.getLocality());}
							}
						});
						edtState.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getAdminArea() != null){edtState.setText(mFinalAddress.getAdminArea());}
							}
						});
						edtPostalCode.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getPostalCode() != null){edtPostalCode.setText(mFinalAddress.getPostalCode());}
							}
						});
						edtCountryName.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getCountryName() != null){edtCountryName.setText(mFinalAddress.getCountryName());}
							}
						});
						edtCountryCode.post(new Runnable(){
							public void run() {
								if(mFinalAddress.getCountryCode() != null){edtCountryCode.setText(mFinalAddress.getCountryCode());}
							}
						});
						ActivityAddEntry.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
							}
						});
						// The dialog is dismissed on the UI thread once the lookup has returned an
						// address.
						ActivityAddEntry.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								pleaseWait.dismiss();
							}
						});
					}//mAddress != null
				}//if NETWORK_AVAILABLE
			}//end run()
		};
		return thisReverseGeocode;
	}//end method reverseGeocode()
	private void showChooseReverseGeocodeDataSource(){
		// The positive button looks up by coordinates and the negative button by address; each
		// choice starts its own worker thread.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.entryReverseGeocode))
				.setMessage(getString(R.string.entryReverseGeocoderDataSource))
				.setPositiveButton(R.string.entryCoordinates,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								System.out.println("Coordinate button pushed.");
								new Thread(reverseGeocode(GEOCODE_VIA_COORDINATES)).start();
							}
						})
				.setNegativeButton(R.string.entryAddress,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								System.out.println("Address button pushed.");
								new Thread(reverseGeocode(GEOCODE_VIA_ADDRESSS)).start();
							}
						}).create().show();
	}//end method showChooseReverseGeocodeDataSource()
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only the map request returning OK with both coordinate extras and the action
		// "locationChanged"; the 0 defaults below are never used because both extras were checked
		// first. The new coordinates then drive a fresh address lookup.
		if(requestCode==ACTIVITY_SELECT_ON_MAP && resultCode == RESULT_OK && data.hasExtra("latitude") && data.hasExtra("longitude") && data.getAction().equals("locationChanged")){
			edtLatitude.setText(String.valueOf(data.getDoubleExtra("latitude",0)));
			edtLongitude.setText(String.valueOf(data.getDoubleExtra("longitude", 0)));
			new Thread(reverseGeocode(GEOCODE_VIA_COORDINATES)).start();
		}
	}//end method onActivityResult
}//end class ActivityAddEntry
