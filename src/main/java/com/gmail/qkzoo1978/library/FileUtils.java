package com.gmail.qkzoo1978.library;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static file helpers; the storage checks hand on to ExternalStorage.
 */
public class FileUtils {

	public static final String KML_MIME = "application/vnd.google-earth.kml+xml";
	public static final String KMZ_MIME = "application/vnd.google-earth.kmz";

	public static boolean isExternalMediaMounted() {
		return ExternalStorage.isExternalMediaMounted();
	}

	public static boolean isExternalStorageReadable() {
		return ExternalStorage.isExternalStorageReadable();
	}

	public static boolean isExternalStorageWritable() {
		return ExternalStorage.isExternalStorageWritable();
	}

	/**
	 * @param path a full file path
	 */
	public static boolean hasExternalStoragePrivateFile(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * Writes the text as UTF-8, replacing the file. False when it could not be written.
	 */
	public static boolean writeFile(File file, String text) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(text);
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * e.g. "20261218_004512"
	 */
	public static String simpleDateTimeFilenameStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/**
	 * KML and KMZ types for .kml and .kmz in any case, else the platform's type for the extension,
	 * else null.
	 */
	public static String getMimeType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("kml")) {
			return KML_MIME;
		}
		if (ext.equals("kmz")) {
			return KMZ_MIME;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
}
