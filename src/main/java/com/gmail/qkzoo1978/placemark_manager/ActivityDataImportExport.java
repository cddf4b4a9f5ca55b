/*
 * Hosts a two-page ViewPager (import at position 0, export at position 1) with two buttons above
 * it that act as tabs. The string field action records the current page. Button clicks and page
 * changes both set it and then call initializeTabs, which restyles the buttons from it. Moving to
 * the export page first checks the license through PurchaseUtil; if that fails, the pager goes
 * back to the import page and the purchase screen opens. Analytics setup and start/stop reporting
 * happen only when the preference enables them.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;

public class ActivityDataImportExport extends ActionBarActivity {

	/** variables - members */
	private String action = "import";
	/**
	 * Created in onCreate and read again in onStart and onStop, so those callbacks rely on
	 * onCreate having run first.
	 */
	private Prefs prefs;
	private Toolbar toolbarTop;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_import_export);

		// init toolbar
		this.initializeToolbars();

		// initialize import tab
		this.initializeTabs();

		// init app prefs
		this.prefs = new Prefs(this);

		// init google analytics
		if (this.prefs.isAnalyticsEnabled()) {
			MyApplication application = (MyApplication) getApplication();
			application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		}

		// instantiate ViewPager ...
		this.pager = (ViewPager) findViewById(R.id.pager);
		this.pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each branch sets action before rebuilding the toolbar and tabs, because
				// initializeTabs reads action to choose the button styles.
				switch (position) {
				case 0:
					ActivityDataImportExport.this.action = "import";
					ActivityDataImportExport.this.initializeToolbars();
					ActivityDataImportExport.this.initializeTabs();
					break;
				case 1:

					// enforce verification ...
					if (!PurchaseUtil.isLicensed(ActivityDataImportExport.this)) {

						// !NOTE: we need to change(rollback) the tab selection first ...
						final Intent mImpIntent = new Intent(ActivityDataImportExport.this, ActivityPurchase.class);
						// Moving the pager back to page 0 fires this listener again with position
						// 0, which resets action to "import" and restyles the buttons; then
						// ActivityPurchase starts with request code 1001. For example, an
						// unlicensed user swipes to Export, onPageSelected(1) runs, the pager
						// snaps back to 0 and the purchase screen opens.
						ActivityDataImportExport.this.pager.setCurrentItem(0);
						startActivityForResult(mImpIntent, 1001);
						break;
					}

					ActivityDataImportExport.this.action = "export";
					ActivityDataImportExport.this.initializeToolbars();
					ActivityDataImportExport.this.initializeTabs();
					break;
				// getCount returns 2, so only positions 0 and 1 are expected; any other position
				// falls back to import.
				default:
					ActivityDataImportExport.this.action = "import";
					ActivityDataImportExport.this.initializeToolbars();
					ActivityDataImportExport.this.initializeTabs();
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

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
		// Called on every page change as well as in onCreate, which sets the same icon and back
		// listener again each time.
		this.toolbarTop.setNavigationIcon(R.drawable.ic_action_back);
		this.toolbarTop.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityDataImportExport.this.finish();
			}
		});
	}

	/**
	 * Initialize tabs.
	 */
	private void initializeTabs() {
		// Runs from onCreate, from page changes and from both button clicks, so the listeners are
		// reassigned on every call; they capture these buttons as final locals.
		final Button btnImport = (Button) findViewById(R.id.btnImport);
		final Button btnExport = (Button) findViewById(R.id.btnExport);

		// change tab button styles & colors when the tab is clicked
		btnImport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityDataImportExport.this.action = "import";
				// The click restyles the buttons first, and moving the pager then triggers
				// onPageSelected, which restyles them again. For Export, that page change still
				// goes through the license check and can send the pager back to page 0.
				ActivityDataImportExport.this.initializeTabs();
				ActivityDataImportExport.this.runOnUiThread(new Runnable() {
					public void run() {
						ActivityDataImportExport.this.pager.setCurrentItem(0);
					}
				});
			}
		});
		btnExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityDataImportExport.this.action = "export";
				ActivityDataImportExport.this.initializeTabs();
				ActivityDataImportExport.this.runOnUiThread(new Runnable() {
					public void run() {
						ActivityDataImportExport.this.pager.setCurrentItem(1);
					}
				});
			}
		});

		// initialize tab buttons
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With action "import", Import gets tab_normal with black text and Export gets
				// tab_selected with white text; "export" swaps the two. Any other value leaves the
				// styles unchanged.
				if (ActivityDataImportExport.this.action.equals("import")) {
					btnImport.setBackgroundResource(R.drawable.tab_normal);
					btnImport.setTextColor(Color.parseColor("#ff000000"));
					btnExport.setBackgroundResource(R.drawable.tab_selected);
					btnExport.setTextColor(Color.parseColor("#FFFFFFFF"));
				} else if (ActivityDataImportExport.this.action.equals("export")) {
					btnImport.setBackgroundResource(R.drawable.tab_selected);
					btnImport.setTextColor(Color.parseColor("#ffffffff"));
					btnExport.setBackgroundResource(R.drawable.tab_normal);
					btnExport.setTextColor(Color.parseColor("#ff000000"));
				}
			}
		});
	}

	/**
	 * Tab pagination Adapter for fragments (inner class).
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			switch (pos) {
			case 0:
				// Position 0 builds the import fragment and position 1 the export fragment,
				// matching the indices used by onPageSelected and the tab buttons.
				return FragmentImport.newInstance("FirstFragment, Instance 1");
			case 1:
				return FragmentExport.newInstance("SecondFragment, Instance 1");
			default:
				return FragmentImport.newInstance("FirstFragment, Default");
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
