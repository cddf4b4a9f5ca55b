/*
 * Checks ExternalStorage's private-file helpers: copying an asset into the app's external files
 * folder, finding the copy, then deleting it.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {

	@Test
	public void copyAssetThenHasAndDeleteThePrivateFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ExternalStorage storage = new ExternalStorage(context);
		assertFalse(storage.hasExternalStoragePrivateFile("help.html"));

		// The target is given with a leading slash while the lookups use the bare name; both must
		// resolve inside getExternalFilesDir(null).
		storage.copyAsset("activity_help.html", "/help.html");
		byte[] asset;
		try (InputStream in = context.getAssets().open("activity_help.html")) {
			asset = in.readAllBytes();
		}
		// The copy is compared as UTF-8 text with the asset read straight from the AssetManager.
		assertEquals(new String(asset, "UTF-8"), new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "help.html").toPath()), "UTF-8"));
		assertTrue(storage.hasExternalStoragePrivateFile("help.html"));

		assertTrue(storage.deleteExternalStoragePrivateFile("help.html"));
		assertFalse(storage.hasExternalStoragePrivateFile("help.html"));
	}
}
