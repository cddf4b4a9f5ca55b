/*
 * Settings screen with two switches bound to Prefs: analytics on or off, and whether navigation
 * always launches Google Maps instead of asking each time. Switches are loaded from stored values
 * before their listeners are attached, so loading writes nothing back. Each listener writes its
 * one setting and commits at once. The result code is set to ActivityMain.ACTIVITY_RESULT_REFRESH
 * in onCreate, so the caller receives it however the screen closes.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.GoogleAnalytics;

public class ActivitySettings extends ActionBarActivity {

	private Toolbar toolbarTop;
	private Prefs prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initializeToolbars();
		// Set before any change is made, so the caller gets this code even when the user changes
		// nothing.
		setResult(ActivityMain.ACTIVITY_RESULT_REFRESH);
		
		prefs = new Prefs(this);
		if(prefs.isAnalyticsEnabled())
		{
			// Obtain the shared Tracker instance.
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		final SwitchCompat switchAnalytics = (SwitchCompat)findViewById(R.id.settingsSwitchAnalytics);
		final SwitchCompat switchAlwaysLaunchMaps = (SwitchCompat)findViewById(R.id.settingsSwitchAlwaysLaunchMaps);
		
		if(prefs.isAnalyticsEnabled())
			switchAnalytics.setChecked(true);
		else
			switchAnalytics.setChecked(false);
		
		// 0 = ask each time, 1 = always launch maps
		if(prefs.getPreferredNavMethod() == Prefs.NAV_METHOD_DEFAULT)
			switchAlwaysLaunchMaps.setChecked(false);
		else if(prefs.getPreferredNavMethod() == Prefs.NAV_METHOD_GOOGLE_MAPS)
			switchAlwaysLaunchMaps.setChecked(true);
		
		// Attached after setChecked above, so the initial state is not written back to prefs.
		switchAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setAnalyticsEnabled(isChecked);
				prefs.commit();
			}
		});
		
		switchAlwaysLaunchMaps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					// Checked maps to NAV_METHOD_GOOGLE_MAPS and unchecked to NAV_METHOD_DEFAULT,
					// the same mapping used when loading.
					prefs.setPreferredNavMethod(Prefs.NAV_METHOD_GOOGLE_MAPS);
				} else
				{
					prefs.setPreferredNavMethod(Prefs.NAV_METHOD_DEFAULT);
				}
				prefs.commit();
			}
		});
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The preference is read at each call, so a toggle made on this screen decides whether the
		// stop report is sent.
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
	
	private void initializeToolbars() {
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setTitle(R.string.titleSettings);
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
