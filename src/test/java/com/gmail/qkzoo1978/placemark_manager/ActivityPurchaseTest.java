/*
 * Tests the purchase screen. A stored demo key is checked on opening and cleared when it is
 * rejected, and a typed key that is not valid is refused with a toast. The Buy button opens the
 * store app's market: link when a handler exists, and otherwise the web store page. The handles()
 * helper registers a fake handler for a URI so that the package manager can resolve it.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseTest {

	/**
	 * The store page for the license package, once as a market: link and once as the web address.
	 */
	private static final String MARKET = "market://details?id=com.gmail.qkzoo1978.placemark_manager.license";
	private static final String WEB = "http://play.google.com/store/apps/details?id=com.gmail.qkzoo1978.placemark_manager.license";

	private static Prefs prefs() {
		return new Prefs(RuntimeEnvironment.getApplication());
	}

	/**
	 * Registers a fake activity for view intents on the URI. Its package name is built from the
	 * scheme only so that the two handlers stay distinct.
	 */
	private static void handles(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "store." + Uri.parse(uri).getScheme();
		info.activityInfo.name = "Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void keysAreCheckedAndExpiredOnesCleared() {
		Prefs prefs = prefs();
		// The first known license key is stored as a demo key. The screen still reports "not
		// purchased" for it and clears it from Prefs.
		prefs.setDemoKey(PurchaseUtil.getLicenseKeys().get(0).getKey());
		prefs.commit();
		ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
		assertEquals(purchase.getString(R.string.purchaseNotPurchased), ((TextView) purchase.findViewById(R.id.purchaseTextViewMessage)).getText().toString());
		assertEquals("", prefs().getDemoKey());

		((EditText) purchase.findViewById(R.id.purchaseEditTextKey)).setText("NOTAKEY1");
		purchase.findViewById(R.id.purchaseButtonSubmitKey).performClick();
		assertEquals(purchase.getString(R.string.purchaseInvalidKey), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getDemoKey());
		assertEquals(false, PurchaseUtil.isLicensed(purchase));
	}

	@Test
	public void buyOpensTheMarketOrElseTheWebStore() {
		// With activity checking on, starting an unresolvable intent throws, so Buy has to pick a
		// target that resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Only the web store resolves at first, so Buy falls back to it.
		handles(WEB);
		ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
		purchase.findViewById(R.id.btnPurchase).performClick();
		assertEquals(WEB, shadowOf(purchase).getNextStartedActivity().getDataString());

		// Once a market: handler exists, the same button prefers it over the web page.
		handles(MARKET);
		purchase.findViewById(R.id.btnPurchase).performClick();
		assertEquals(MARKET, shadowOf(purchase).getNextStartedActivity().getDataString());
	}
}
