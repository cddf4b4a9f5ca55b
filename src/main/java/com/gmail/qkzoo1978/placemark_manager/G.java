/*
 * Constants shared across the app. They cover action names, app-store links for the free and
 * license packages, the database name and schema version, and intent extra keys and request codes.
 * They also hold the service-operations broadcast actions with their action and status codes, and
 * the result codes for clipboard, delete and share operations. Each value is compile-time
 * constant.
 */
package com.gmail.qkzoo1978.placemark_manager;

public class G {

	/**
	 * Names for the operations a fragment or service can be asked to carry out.
	 */
	public static final String ACTION_COPY = "copy";
	public static final String ACTION_CUT = "cut";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_EXPORT = "export";
	public static final String ACTION_FINISHED = "finished";
	public static final String ACTION_IMPORT = "import";
	public static final String ACTION_LOCATION_CHANGED = "locationChanged";
	public static final String ACTION_PASTE = "paste";
	public static final String ACTION_SHARE = "share";

	/**
	 * Each store gets a store-scheme URI and an http alternative, for the free package and for the
	 * license package.
	 */
	public static final String AMAZON_FREE_URI = "amzn://android?p=com.gmail.qkzoo1978.placemark_manager";
	public static final String AMAZON_FREE_ALT_URI = "http://www.amazon.com/gp/mas/dl/android?p=com.gmail.qkzoo1978.placemark_manager";

	public static final String AMAZON_PAID_URI = "amzn://android?p=com.gmail.qkzoo1978.placemark_manager.license";
	public static final String AMAZON_PAID_ALT_URI = "http://www.amazon.com/gp/mas/dl/android?p=com.gmail.qkzoo1978.placemark_manager.license";

	public static final String URI_GOOGLE_PLUS_COMMUNITY = "https://plus.google.com/communities/100000000000000000000";

	public static final boolean DEBUG_VERSION = true;

	/**
	 * Name and schema version of the app's database.
	 */
	public static final String DATABASE_NAME = "placemarksManager";

	public static final int DATABASE_VERSION = 2;

	public static final String FRAGMENT_ACTION = "fragmentAction";
	public static final String FRAGMENT_TITLE = "fragmentTitle";

	public static final String INTENT_VIEW = "android.intent.action.VIEW";

	/**
	 * Request codes that tell a new, edit, view, import or export screen apart.
	 */
	public static final int INTENT_ACTION_NEW = 1000;
	public static final int INTENT_ACTION_EDIT = 1001;
	public static final int INTENT_ACTION_VIEW = 1100;
	public static final int INTENT_ACTION_IMPORT = 1200;
	public static final int INTENT_ACTION_EXPORT = 1201;
	public static final int INTENT_ACTION_IMPORT_OR_EXPORT = 1203;

	/**
	 * Extra keys for passing a folder or placemark id.
	 */
	public static final String INTENT_KEY_FOLDER_ID = "folderId";
	public static final String INTENT_KEY_PLACEMARK_ID = "placemarkId";

	public static final String IDS = "ids";

	public static final boolean TRAP_EXCEPTIONS = false;

	public static final String URI = "uri";

	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String NAME = "name";

	public static final String PACKAGE_NAME = "com.gmail.qkzoo1978.placemark_manager";

	public static final String GOOGLE_FREE_URI = "market://details?id=com.gmail.qkzoo1978.placemark_manager";
	public static final String GOOGLE_FREE_ALT_URI = "http://play.google.com/store/apps/details?id=com.gmail.qkzoo1978.placemark_manager";

	public static final String GOOGLE_PAID_URI = "market://details?id=com.gmail.qkzoo1978.placemark_manager.license";
	public static final String GOOGLE_PAID_ALT_URI = "http://play.google.com/store/apps/details?id=com.gmail.qkzoo1978.placemark_manager.license";

	public static final String LICENSE_PACKAGE_NAME = "com.gmail.qkzoo1978.placemark_manager.license";

	public static final boolean VISIBLE_KEY_HASH = false;

	public static final String RESULT = "result";
	public static final String ROOT_FOLDER = "root_folder";

	public static final String SELECTIONS = "selections";

	public static final String SERVICE_OPERATIONS_FOLDER = "folder";
	/**
	 * Action strings for the service-operations broadcast and its reply. The indented codes are
	 * values stored under SERVICE_OPERATIONS_ACTION.
	 */
	public static final String SERVICE_OPERATIONS_INTENT = "com.gmail.qkzoo1978.placemark_manager.SERVICE_OPERATIONS";
	public static final String SERVICE_OPERATIONS_INTENT_RESPONSE = "com.gmail.qkzoo1978.placemark_manager.SERVICE_OPERATIONS.RESPONNSE";
	public static final String SERVICE_OPERATIONS_ACTION = "action";
		public static final int SERVICE_OPERATIONS_ACTION_CUT = 1001;
		public static final int SERVICE_OPERATIONS_ACTION_COPY = 1002;
		public static final int SERVICE_OPERATIONS_ACTION_PASTE = 1003;
	public static final int SERVICE_OPERATIONS_ACTION_DELETE = 1000;
	public static final String SERVICE_OPERATIONS_ROW_ITEM = "rowItem";
	public static final String SERVICE_OPERATIONS_RESPONSE_STATUS = "status";
	public static final int SERVICE_OPERATIONS_RESPONSE_NO_ACTION = 2000;
	public static final int SERVICE_OPERATIONS_RESPONSE_OK = 2001;

	/**
	 * Result codes in the 10000 range, mostly as success and failure pairs per operation.
	 */
	public static final int RESPONSE_NO_ACTION = 10000;
	public static final int RESPONSE_OK = 10001;
	public static final int RESPONSE_CUT_OK = 10010;
	public static final int RESPONSE_COPY_OK = 10011;
	public static final int RESPONSE_PASTE_OK = 10012;
	public static final int RESPONSE_DELETE_OK = 10013;
	public static final int RESPONSE_CUT_FAIL = 10014;
	public static final int RESPONSE_COPY_FAIL = 10015;
	public static final int RESPONSE_PASTE_FAIL = 10016;
	public static final int RESPONSE_PASTE_FAIL_NO_ROOT_GIVEN = 10017;
	public static final int RESPONSE_DELETE_FAIL = 10018;
	public static final int RESPONSE_DELETE_FROM_CUT_FAIL = 10019;
	public static final int RESPONSE_SHARE_OK = 10020;
	public static final int RESPONSE_SHARE_FAIL = 10021;
	public static final int RESPONSE_SHARE_FAIL_WRITE_ERROR = 10022;

	/**
	 * Codes for a broken pair of IDS and TYPES arrays: different lengths or a missing array.
	 */
	public static final int RESPONSE_IDS_TYPES_INVALID_LENGTH = 10050;
	public static final int RESPONSE_IDS_TYPES_MISSING_ARRAY = 10051;

	/**
	 * Set to the same value as Store.GOOGLE (1002), so it picks that store's link set among the
	 * Store ids.
	 */
	public static final int STORE = 1002;

	public static final String TYPES = "types";

	/**
	 * Numeric ids for the two stores, compared with STORE.
	 */
	public static class Store {

		public static final int AMAZON = 1001;
		public static final int GOOGLE = 1002;

	}

}
