/*
 * Tests the help screen, which loads a bundled HTML page into a WebView whose client intercepts
 * links. Custom pm: links open a support mail, the change log dialog or a version dialog, and
 * other links are handed to a view intent. The options menu is checked for the same effects.
 * Helpers take the next started activity or the latest alert dialog and verify them.
 */
package com.gmail.qkzoo1978.placemark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gmail.qkzoo1978.library.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

	/**
	 * Takes the next activity the help screen started, requires it to be a plain view intent and
	 * returns its data URI.
	 */
	private static String viewed(ActivityHelp help) {
		Intent intent = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static void assertChangeLogShown(ActivityHelp help) {
		// Expects the change log as an alert dialog whose title and message come from string
		// resources. It is dismissed after the check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(help.getString(R.string.helpChangeLog), shadowOf(dialog).getTitle().toString());
		assertEquals(help.getString(R.string.whatsNewText), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	@Test
	public void pageLinksAndMenuDoWhatTheySay() throws Exception {
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.helpWebView);
		// The page is the bundled asset activity_help.html, loaded by URL.
		assertEquals("file:///android_asset/activity_help.html", shadowOf(web).getLastLoadedUrl());
		String page;
		try (InputStream in = help.getAssets().open("activity_help.html")) {
			// With the delimiter set to the start of input, the Scanner's single token is the
			// whole file.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// The intercepted links below are tested directly on the client, so this loop first makes
		// sure the page really contains each kind of link.
		for (String link : new String[] { "pm:support", "pm:changelog", "pm:version", "https://" }) {
			assertTrue(link, page.contains("href=\"" + link));
		}
		WebViewClient client = shadowOf(web).getWebViewClient();

		// True means the client handled the URL itself instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "pm:support"));
		String mail = viewed(help);
		// The support link becomes a mailto: view intent whose query ends with a version tag; 1.0
		// is the version name here.
		assertTrue(mail, mail.startsWith("mailto:") && Uri.parse(mail).getQuery().endsWith("[Version:1.0]"));

		client.shouldOverrideUrlLoading(web, "pm:changelog");
		assertChangeLogShown(help);

		client.shouldOverrideUrlLoading(web, "pm:version");
		// The version link opens a WebViewDialog rather than an alert dialog.
		WebViewDialog version = (WebViewDialog) ShadowDialog.getLatestDialog();
		WebView versionWeb = (WebView) version.findViewById(com.gmail.qkzoo1978.library.R.id.dialog_webviewWebView);
		// Taken as it is: loadData would read the HTML as URL-encoded, cutting it at '#' and
		// decoding each '%'.
		assertEquals(help.getString(R.string.helpVersionInfo, "1.0", "1"), shadowOf(versionWeb).getLastLoadDataWithBaseURL().data);
		// The dialog title comes from the helpVersionTitle string.
		assertEquals(help.getString(R.string.helpVersionTitle), shadowOf(version).getTitle());

		// An ordinary web link is not loaded in place; it is forwarded unchanged as a view intent.
		client.shouldOverrideUrlLoading(web, "https://example.org/kml");
		assertEquals("https://example.org/kml", viewed(help));

		// The menu items lead to the same change log dialog and to an https page.
		TestUtil.menu(help, R.id.mnuHelpChangeLog);
		assertChangeLogShown(help);
		TestUtil.menu(help, R.id.mnuHelpGooglePlus);
		assertTrue(viewed(help).startsWith("https://"));
	}
}
