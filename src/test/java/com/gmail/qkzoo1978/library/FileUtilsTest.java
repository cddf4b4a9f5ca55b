/*
 * Tests FileUtils' extension-to-MIME mapping and its UTF-8 writer, using a Robolectric shadow for
 * the platform's type table and a temporary folder for files.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.MimeTypeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mimeTypeByExtension() {
		// png is registered because the shadow table starts without it. The last dot is used, so
		// "a.b/Trip.KMZ" gives KMZ, and "README" has no dot, so the whole name is looked up and
		// nothing is found.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		assertEquals(FileUtils.KML_MIME, FileUtils.getMimeType("doc.kml"));
		assertEquals(FileUtils.KMZ_MIME, FileUtils.getMimeType("a.b/Trip.KMZ"));
		assertEquals("image/png", FileUtils.getMimeType("icon.PNG"));
		assertNull(FileUtils.getMimeType("README"));
	}

	@Test
	public void writeFileReplacesTheTextAsUtf8() throws Exception {
		File file = folder.newFile("a.kml");
		assertTrue(FileUtils.writeFile(file, "first, longer text"));
		// The shorter second text must fully replace the first, and the umlaut checks the UTF-8
		// encoding.
		assertTrue(FileUtils.writeFile(file, "Zürich"));
		assertEquals("Zürich", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertFalse(FileUtils.writeFile(new File(folder.getRoot(), "missing/a.kml"), "x"));
	}
}
