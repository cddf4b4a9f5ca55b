package com.gmail.qkzoo1978.library;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * Minimal clipboard helper for copying and pasting text across Android versions.
 */

public class AltClipboardManager {

	/**
	 * MIME types attached to the ClipData on API 11 and later. readFromClipboard overwrites this
	 * list with the types of the clip it reads, so a later copy reuses those types.
	 */
	private String[] MIME;
	private String label;

	private Context context; // ApplicationContext

	/*
	 * Alternative Clipboard Manager Constructor.
	 */
	public AltClipboardManager(Context ctx) {

		MIME = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }; // default
																		// MIME
																		// type
		label = null; // default label null, optional

		context = ctx;

	}

	/*
	 * Set MIME Types
	 */
	public void setMIME(String[] MIMETypes) {

		// The caller's array is stored by reference, not copied. hasMIMEType dereferences every
		// entry, so a null array or a null entry makes it throw.
		MIME = MIMETypes;

	}

	/*
	 * Get MIME Types from the MIME types array. Note: this may be not the
	 * clipboard's real MIME types set if Android version before HONEYCOMB
	 */
	public String[] getMIME() {

		return MIME;

	}

	/*
	 * Set Label Name
	 */
	public void setLabel(String Label) {

		label = Label;

	}

	/*
	 * Get Label Name
	 */
	public String getLabel() {

		return label;

	}

	/*
	 * Check if MIME Type is in the MIME types list.
	 */
	public boolean hasMIMEType(String mimetype) {

		// An empty list returns false. Matching ignores case, so "TEXT/PLAIN" matches
		// "text/plain".
		if (MIME.length > 0) {

			for (int i = 0; i < MIME.length; i++) {

				if (MIME[i].equalsIgnoreCase(mimetype)) {

					return true;

				}

			}

		}

		return false;

	}

	/*
	 * This method can copy a String ( CharSquence ) to Android clipboard.
	 */
	@SuppressLint("NewApi")
	public boolean copyToClipboard(String SourceString) {

		// Stays false if any call below throws. The exception is swallowed and the caller only
		// sees the false result.
		boolean success = false;

		try {

			// Get Android Clipboard Manager with version API compatibility
			// check.
			// HONEYCOMB 3.0 ( API 11 ) or later use android.content.ClipboardManager
			// Before HONEYCOMB 3.0 use android.text.ClipboardManager

			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Before HONEYCOMB only the text is stored; label and MIME are not used on this
				// path.
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);

				clipboard.setText(SourceString);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);

				// Create a new ClipData.Item from the stringToCopy
				ClipData.Item mItem = new ClipData.Item(SourceString);

				// Create a new ClipData using the label and the MIME types
				ClipData clipData = new ClipData(label, MIME, mItem);

				// Set the clipboard's primary clip.
				clipboard.setPrimaryClip(clipData);
			}

			// Reached only when none of the clipboard calls above threw.
			success = true;

		} catch (Exception e) {

		}

		return success;

	}

	/*
	 * This method can tell if there are some data on clipboard.
	 */
	@SuppressLint("NewApi")
	public boolean hasData() {

		boolean hasText;

		// HONEYCOMB 3.0 ( API 11 ) or later use android.content.ClipboardManager
		// Before HONEYCOMB 3.0 use android.text.ClipboardManager

		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			hasText = clipboard.hasText();

		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// hasPrimaryClip is true for any clip, not only text, so readFromClipboard may still
			// return a URI or intent string.
			hasText = clipboard.hasPrimaryClip();

		}

		return hasText;

	}

	/*
	 * This method can read data from Android clipboard.
	 */
	@SuppressLint("NewApi")
	public String readFromClipboard() {

		// Stays empty when there is no primary clip or no text.
		String readText = "";

		// HONEYCOMB 3.0 ( API 11 ) or later use android.content.ClipboardManager
		// Before HONEYCOMB 3.0 use android.text.ClipboardManager

		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// getText is null while the clipboard is empty; readText then stays empty.
			if (clipboard.hasText())
				readText = clipboard.getText().toString();

		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = clipboard.getPrimaryClip();

			if (clip != null) {
				// A ClipDescription is metadata about the clip.
				ClipDescription clipDescription = clipboard
						.getPrimaryClipDescription();

				// There should be at least one item. If there is more than
				// one, we
				// only read the first item.
				// For each item we try to get data as a String

				if (clip.getItemCount() > 0) {

					// Set MIME list

					int mimeTypeCount = clipDescription.getMimeTypeCount();
					// Replaces the configured MIME list with the clip's own types, so getMIME
					// reflects the last clip that was read.
					MIME = new String[mimeTypeCount];

					for (int i = 0; i < mimeTypeCount; i++) {

						MIME[i] = clipDescription.getMimeType(i);

					}

				}

				// Get from the first item on the clipboard

				ClipData.Item mItem = clip.getItemAt(0);

				// Only the first item is read; any further items are ignored.
				readText = coerceToText(context, mItem).toString();

			}

		}

		return readText;

	}

	/*
	 * Helper function for coercing an Item to text, given the context it is
	 * being used in.
	 */
	@SuppressLint("NewApi")
	public CharSequence coerceToText(Context context, ClipData.Item item) {

		// If this Item has an explicit textual value, simply return that.
		CharSequence text = item.getText();
		// Explicit text takes priority over a URI, and a URI takes priority over an Intent.
		if (text != null) {
			return text;
		}

		// If this Item has a URI value, try using that.

		Uri uri = item.getUri();
		if (uri != null) {

			// First see if the URI can be opened as a plain text stream
			// (of any sub-type). If so, this is the best textual
			// representation for it.

			FileInputStream stream = null;
			try {
				// Ask for a stream of the desired type.
				AssetFileDescriptor descr = context.getContentResolver()
						.openTypedAssetFileDescriptor(uri, "text/*", null);
				stream = descr.createInputStream();
				// The stream is decoded as UTF-8 whatever charset the provider used.
				InputStreamReader reader = new InputStreamReader(stream,
						"UTF-8");

				// Got it... copy the stream into a local string and return it.
				StringBuilder builder = new StringBuilder(128);
				char[] buffer = new char[8192];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, len);
				}
				return builder.toString();

			} catch (FileNotFoundException e) {

				// Unable to open content URI as text... not really an
				// error, just something to ignore.

			} catch (IOException e) {

				// Something bad has happened.
				Log.w("ClippedData", "Failure loading text", e);
				// On a read failure the exception text becomes the returned clip text instead of
				// being thrown.
				return e.toString();

			} finally {

				// Runs on every path, including the returns inside the try block.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// If we couldn't open the URI as a stream, then the URI itself
			// probably serves fairly well as a textual representation.
			return uri.toString();
		}

		// Finally, if all we have is an Intent, then we can just turn
		// that into text. Not the most user-friendly thing, but it's
		// something.
		Intent intent = item.getIntent();
		if (intent != null) {
			// An item holding only an Intent is rendered as an "intent:" URI string.
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}

		// Shouldn't get here, but just in case...
		return "";

	}

}
