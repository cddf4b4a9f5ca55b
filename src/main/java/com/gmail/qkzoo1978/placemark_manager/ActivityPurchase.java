/*
 * Shows whether the app is licensed and, when it is not, lets the user enter an upgrade key or
 * open the store page for the licence. An entered key is saved in Prefs; the screen is then
 * redrawn, and the key's expiry is shown if it matches an unexpired entry in PurchaseUtil's key
 * list. PurchaseUtil.isLicensed decides both the layout and whether an invalid-key toast appears.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides users with a method to register premium purchases or promo codes/upgrade keys.
 *
 */
public class ActivityPurchase extends ActionBarActivity {
	
	Prefs prefs;
	TextView message;
	EditText key;
	TextView enterPromoCode;
	Button submitKey;
	Button purchaseLicense;
	
	private Toolbar toolbarTop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_purchase);
		
		initializeToolbars();
		
		prefs = new Prefs(this);
		
		// Result 1001 is set up front; it is the same number ActivityImportExport uses as the
		// request code when it starts this screen.
		setResult(1001);
		
		if(prefs.isAnalyticsEnabled()) {
			// Get tracker.
			((MyApplication) this.getApplication())
					.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}
		
		message = (TextView)findViewById(R.id.purchaseTextViewMessage);
		key = (EditText) findViewById(R.id.purchaseEditTextKey);
		enterPromoCode = (TextView) findViewById(R.id.purchaseTextViewEnterPromoCode);
		submitKey = (Button) findViewById(R.id.purchaseButtonSubmitKey);
		purchaseLicense = (Button) findViewById(R.id.btnPurchase);
		
		refreshUi();
		
		submitKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				  
				// Only a non-empty key is saved, but the licence check below still runs, so
				// submitting an empty field while unlicensed also shows the invalid-key toast.
				if(key.getText().toString().length() > 0) {
					prefs.setDemoKey(key.getText().toString());
					prefs.commit();
					
					refreshUi();
					checkDemoTimeLeft();
				}
				
				if(!PurchaseUtil.isLicensed(ActivityPurchase.this)) {
					Toast.makeText(ActivityPurchase.this, getString(R.string.purchaseInvalidKey), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		purchaseLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				try {
			        // The market: URI opens the Play Store app. If no activity handles it,
			        // ActivityNotFoundException falls back to the same listing on the web.
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gmail.qkzoo1978.placemark_manager.license")));
			    } catch (ActivityNotFoundException e) {
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.gmail.qkzoo1978.placemark_manager.license")));		        
			    }
			}
		});

		// Also run at creation, so the expiry of a key saved earlier is shown when the screen
		// opens.
		checkDemoTimeLeft();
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
	
	/**
	 * Initialize the toolbars.
	 */
	private void initializeToolbars() {
		toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Update UI
	 */
	private void refreshUi() {
		
		// Pre-populate the key field.
		if(prefs.getDemoKey().length() > 0) {
			// The stored key is put back into the field so the user can see or edit it.
			key.setText(prefs.getDemoKey());
		}
		
		// When licensed, the key entry and the store button are hidden and only the message stays.
		if(PurchaseUtil.isLicensed(ActivityPurchase.this)) {
			message.setText(getString(R.string.purchasePurchased));
			key.setVisibility(View.GONE);
			enterPromoCode.setVisibility(View.GONE);
			submitKey.setVisibility(View.GONE);
			purchaseLicense.setVisibility(View.GONE);
		} else {
			message.setText(getString(R.string.purchaseNotPurchased));
			key.setVisibility(View.VISIBLE);
			enterPromoCode.setVisibility(View.VISIBLE);
			submitKey.setVisibility(View.VISIBLE);
			purchaseLicense.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Describes how much time left on demo key and toasts.
	 */
	private void checkDemoTimeLeft() {
		// The expiry is looked up only when a key is saved and the app counts as licensed. The
		// first matching key that has not expired gives the toast, and the method then returns.
		if(prefs.getDemoKey().length() > 0) {
			if(PurchaseUtil.isLicensed(ActivityPurchase.this)) {
				for(PurchaseUtil.LicenseKeys mKey: PurchaseUtil.getLicenseKeys()) {
					// Keys are compared case-insensitively.
					if (mKey.getKey().toUpperCase().equals(prefs.getDemoKey().toUpperCase())) {
						// We still have time left
						if((System.currentTimeMillis() / 1000) <= mKey.getExpires()) {
							long unixSeconds = mKey.getExpires();
							// Example: an expiry of 1,500,000 seconds becomes a Date of
							// 1,500,000,000 milliseconds, which the formatter prints in the
							// device's default time zone.
							Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); // the format of your date
							String formattedDate = sdf.format(date);
							Toast.makeText(ActivityPurchase.this, getString(R.string.purchaseTimeLeft, formattedDate), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			}
		}
	}
}
