package com.gmail.qkzoo1978.placemark_manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class ActivityDisclaimer extends ActionBarActivity {

	public static final String ACTIVITY_RESULT = "result";
	/**
	 * Passed to setResult as a result code, not used as a request code. Both buttons return it,
	 * and the caller tells accept from decline by the boolean extra under ACTIVITY_RESULT.
	 */
	private static final int ACTIVITY_RESULT_DISCLAIMER = 1002;
	private Prefs prefs;
	private WebView webView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);

		// init app prefs
		this.prefs = new Prefs(this);

		// init google analytics
		if (this.prefs.isAnalyticsEnabled()) {
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}

		// init web view
		this.webView = (WebView) findViewById(R.id.WebViewDisclaimer);
		// setLayerType exists from API 11 on. This check uses > 11, so API 11 itself keeps the
		// default layer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.webView.loadUrl("file:///android_asset/activity_disclaimer.html");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get an Analytics tracker to report app starts &uses of the app ...
		if (this.prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop the analytics tracking ..
		if (this.prefs.isAnalyticsEnabled()) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	/**
	 * Event handler for the accept related button.
	 */
	@SuppressWarnings("unused")
	public void onClickDisclaimerBtnAccept(View view) {
		// The choice is saved before the result is set, so it persists even if the caller ignores
		// the result.
		Prefs prefs = new Prefs(this);
		prefs.setAcceptDisclaimer(true);
		prefs.commit();

		// create return Intent with the result
		Intent returnIntent = new Intent();
		returnIntent.putExtra(ACTIVITY_RESULT, true);
		setResult(ACTIVITY_RESULT_DISCLAIMER, returnIntent);

		// close this form
		this.finish();
	}

	/**
	 * Event handler for the decline related button.
	 */
	@SuppressWarnings("unused")
	public void onClickDisclaimerBtnDecline(View view) {
		Prefs prefs = new Prefs(this);
		prefs.setAcceptDisclaimer(false);
		prefs.commit();

		// create return intent with the result
		Intent returnIntent = new Intent();
		returnIntent.putExtra(ACTIVITY_RESULT, false);
		// Same result code as accept; only the extra tells the two answers apart.
		setResult(ACTIVITY_RESULT_DISCLAIMER, returnIntent);

		// close this form
		this.finish();
	}
}
