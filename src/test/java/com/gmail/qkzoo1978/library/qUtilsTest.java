/*
 * Checks qUtils' package manager queries on Robolectric's emulated package manager. A package
 * counts as installed only after it is registered through the shadow, and view intents are
 * expected to resolve for a geo URI but not for a plain https one.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class qUtilsTest {

	@Test
	public void installedAppsAndResolvedIntents() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(qUtils.isAppInstalled(app, app.getPackageName()));
		// The package is unknown until it is registered through the shadow below.
		assertFalse(qUtils.isAppInstalled(app, "org.example.viewer"));
		PackageInfo viewer = new PackageInfo();
		viewer.packageName = "org.example.viewer";
		viewer.applicationInfo = new ApplicationInfo();
		viewer.applicationInfo.packageName = viewer.packageName;
		// Robolectric's shadow package manager adds the package, so the same query now succeeds.
		shadowOf(app.getPackageManager()).installPackage(viewer);
		assertTrue(qUtils.isAppInstalled(app, "org.example.viewer"));

		// In this environment the test expects a handler for a geo: view intent and none for an
		// https page.
		assertTrue(qUtils.intentResolved(app, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:1,2"))));
		assertFalse(qUtils.intentResolved(app, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))));
	}
}
