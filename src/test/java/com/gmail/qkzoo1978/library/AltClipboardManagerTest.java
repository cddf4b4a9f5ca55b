/*
 * Runs AltClipboardManager against Robolectric's clipboard. One test writes labelled text with two
 * MIME types and reads it back through a fresh instance; the other fakes an older SDK level and
 * reads an empty clipboard.
 */
package com.gmail.qkzoo1978.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AltClipboardManagerTest {

	private static final String KML = "application/vnd.google-earth.kml+xml";

	@Test
	public void copyWithLabelAndTypesThenReadReplacesTheTypeList() {
		Context context = RuntimeEnvironment.getApplication();
		AltClipboardManager clip = new AltClipboardManager(context);
		assertFalse(clip.hasData());
		clip.setLabel("Placemarks");
		clip.setMIME(new String[] { KML, ClipDescription.MIMETYPE_TEXT_PLAIN });
		assertTrue(clip.copyToClipboard("<kml/>"));
		ClipDescription description = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClipDescription();
		assertEquals("Placemarks", description.getLabel());
		assertTrue(description.hasMimeType(KML));

		// A second instance shows that state comes from the system clipboard; before reading, its
		// type list lacks KML even though the clip has it.
		AltClipboardManager reader = new AltClipboardManager(context);
		assertTrue(reader.hasData());
		// Type matching ignores case, and a fresh instance already lists text/plain.
		assertTrue(reader.hasMIMEType("TEXT/Plain"));
		assertFalse(reader.hasMIMEType(KML));
		assertEquals("<kml/>", reader.readFromClipboard());
		// Reading replaces the instance's type list with the clip's types.
		assertArrayEquals(new String[] { KML, ClipDescription.MIMETYPE_TEXT_PLAIN }, reader.getMIME());
		assertTrue(reader.hasMIMEType(KML.toUpperCase()));
	}

	@Test
	public void readingAnEmptyClipboardBeforeHoneycombGivesNoText() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is swapped through reflection to take the pre-Honeycomb path, then restored in
		// finally so later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			assertEquals("", new AltClipboardManager(RuntimeEnvironment.getApplication()).readFromClipboard());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
