/*
 * Shows the help page from a bundled HTML asset in a WebView and routes every link through its own
 * handler. Links starting with pm:support open a mail intent whose subject carries the version
 * name, and pm:changelog opens a change-log dialog. pm:version shows a popup with the version name
 * and code, and any other URL goes to an ACTION_VIEW intent. The toolbar's back arrow finishes the
 * activity, and its menu opens a community page or the same change-log dialog. The result is set
 * to ActivityMain.ACTIVITY_RESULT_REFRESH in onCreate, so the caller receives it however the
 * activity closes.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gmail.qkzoo1978.library.Version;
import com.gmail.qkzoo1978.library.WebViewDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

public class ActivityHelp extends ActionBarActivity {

	/** variables - members */
	private Prefs prefs;
	private WebView webView;
	private Toolbar toolbarTop;
	/**
	 * Holds the most recent change-log dialog so the OK button's listener can dismiss it; each
	 * showChangeLogDialog call replaces it.
	 */
	private AlertDialog dialogChangeLog;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		// initialize toolbars
		this.initializeToolbars();

		// prepare result
		setResult(ActivityMain.ACTIVITY_RESULT_REFRESH);

		// initialize app prefs
		this.prefs = new Prefs(this);

		// init google analytics
		if (this.prefs.isAnalyticsEnabled()) {
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}

		// init web view
		this.webView = (WebView) findViewById(R.id.helpWebView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from API level Honeycomb, hence the version guard.
			this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.webView.loadUrl("file:///android_asset/activity_help.html");
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// startsWith matches the prefix only, so a link such as "pm:support?x" still opens
				// the mail intent.
				if (url.startsWith("pm:support")) {
					// start email activity
					Intent mMailIntent = new Intent();
					mMailIntent.setAction(android.content.Intent.ACTION_VIEW);
					// The version name comes from the library Version class and goes into the
					// subject query of the mailto URI.
					String mSubject = "subject=Placemark Manager Support [Version:"
							+ Version.getVersionName(ActivityHelp.this) + "]";
					mMailIntent.setData(Uri.parse("mailto:support@mail.example?" + mSubject));
					startActivity(mMailIntent);
				} else if (url.startsWith("pm:changelog")) {
					showChangeLogDialog();
				} else if (url.startsWith("pm:version")) {
					// generate popup with version info
					WebViewDialog wvd;
					try {
						// helpVersionInfo is used as a format string that receives the version
						// name and then the version code converted to a string.
						wvd = new WebViewDialog(ActivityHelp.this, getString(R.string.helpVersionTitle), String.format(
								getString(R.string.helpVersionInfo), Version.getVersionName(ActivityHelp.this),
								String.valueOf(Version.getVersionCode(ActivityHelp.this))),
								getString(R.string.helpVersionOk));
						wvd.show();
					} catch (Exception e) {
						// Any exception while building or showing the popup is only printed, so
						// the link then has no visible effect.
						e.printStackTrace();
					}
				} else {
					// start browser ...
					Intent mBrowserIntent = new Intent();
					mBrowserIntent.setAction(android.content.Intent.ACTION_VIEW);
					mBrowserIntent.setData(Uri.parse(url));
					startActivity(mBrowserIntent);
				}

				// Returning true for every URL means the WebView never navigates on its own; each
				// link is handled only by the branches above.
				return true;
			}
		});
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
	 * Initialize toolbar of this activity.
	 */
	private void initializeToolbars() {

		// toolbar top
		this.toolbarTop = (Toolbar) findViewById(R.id.toolbarTop);
		this.toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		// The menu is inflated on the toolbar itself rather than through the activity's options
		// menu, so item clicks arrive in the listener below.
		this.toolbarTop.inflateMenu(R.menu.help);
		this.toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelp.this.finish();
			}
		});
		this.toolbarTop.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (R.id.mnuHelpGooglePlus == item.getItemId()) {

					// start WWW page ...
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://community.example/communities/placemark-manager")));
				} else if (R.id.mnuHelpChangeLog == item.getItemId()) {

					ActivityHelp.this.showChangeLogDialog();
				}
				// True is returned for every item, including ids not matched above, so each click
				// counts as handled.
				return true;
			}
		});
	}

	/**
	 * Show a dialog with change log info.
	 */
	private void showChangeLogDialog() {
		// Built anew on every call; the title, icon and message all come from resources.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(this.getString(R.string.helpChangeLog));
		dialogBuilder.setIcon(R.drawable.ic_action_change_log);
		dialogBuilder.setMessage(this.getString(R.string.whatsNewText));

		dialogBuilder.setPositiveButton(R.string.helpVersionOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ActivityHelp.this.dialogChangeLog.dismiss();
			}
		});

		// create and show the dialog
		this.dialogChangeLog = dialogBuilder.create();
		this.dialogChangeLog.show();
	}
}
