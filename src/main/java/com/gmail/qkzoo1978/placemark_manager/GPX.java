/*
 * Tag and attribute names of the GPX waypoint XML format, plus its MIME type and newline and tab
 * strings for writing. It also holds static folder and placemark lists and a tag depth.
 */
package com.gmail.qkzoo1978.placemark_manager;

import java.util.List;

public class GPX {

	/**
	 * Indentation follows the XML nesting: root attributes, metadata children, waypoint children,
	 * then link children.
	 */
	public static final String GPX = "gpx";
		public static final String GPX_ATTR_CREATOR = "creator";
		public static final String GPX_ATTR_VERSION = "version";
	public static final String GPX_EXTENSIONS = "extensions";
	public static final String GPX_METADATA = "metadata";
		public static final String GPX_METADATA_AUTHOR = "author";
		public static final String GPX_METADATA_COPYRIGHT = "copyright";
		public static final String GPX_METADATA_DESC = "desc";
		public static final String GPX_METADATA_EXTENSIONS = "extensions";
		public static final String GPX_METADATA_KEYWORDS = "keywords";
		public static final String GPX_METADATA_NAME = "name";
		public static final String GPX_METADATA_TIME = "time";

		public static final String GPX_MIME = "application/gpx+xml";

	public static final String GPX_WPT = "wpt";
		public static final String GPX_WPT_ATTR_LAT = "lat";
		public static final String GPX_WPT_ATTR_LON = "lon";
		public static final String GPX_WPT_CMT = "cmt";
		public static final String GPX_WPT_DESC = "desc";
		public static final String GPX_WPT_ELE = "ele";
		public static final String GPX_WPT_EXTENSION = "extension";
		public static final String GPX_WPT_LINK = "link";
			public static final String GPX_WPT_LINK_ATTR_HREF = "href";
			public static final String GPX_WPT_LINK_TEXT = "text";
			public static final String GPX_WPT_LINK_TYPE = "type";
		public static final String GPX_WPT_NAME = "name";
		public static final String GPX_WPT_TIME = "time";
		public static final String GPX_WPT_TYPE = "type";


	/**
	 * Newline and tab pieces for building indented output by hand.
	 */
	public static final String N = "\n";
	public static final String T = "\t";

	/**
	 * Static state, so one copy is shared by every caller in the process.
	 */
	private static List<Folder> folders;
	private static int tagDepth = 0;
	private static List<Placemark> placemarks;

}
