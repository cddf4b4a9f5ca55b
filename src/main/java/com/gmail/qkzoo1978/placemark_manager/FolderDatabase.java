/*
 * Stores Folder objects in the folders table. toValues and fromCursor convert between a Folder and
 * a row, and the add, get, list, update and delete methods each open a connection, run one
 * statement and close it. Creating and upgrading the schema is passed to DatabaseHelper, together
 * with the context kept at construction.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders table, in the same database as PlacemarkDatabase. Like it, each method opens its own
 * connection and closes it before returning.
 */
public class FolderDatabase extends SQLiteOpenHelper {

	public static final String TABLE = "folders";

	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_PARENT_ID = "parentId";

	private Context mContext;

	public FolderDatabase(Context context) {
		super(context, G.DATABASE_NAME, null, G.DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The context is kept only so DatabaseHelper.onCreate can use it when the database file is
		// first created.
		DatabaseHelper.onCreate(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseHelper.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * The id is not put in, so insert does not take it from the Folder, and update writes name,
	 * description and parentId but never the row's key.
	 */
	private ContentValues toValues(Folder folder) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, folder.getName());
		values.put(KEY_DESCRIPTION, folder.getDescription());
		values.put(KEY_PARENT_ID, folder.getParentId());
		return values;
	}

	private Folder fromCursor(Cursor cursor) {
		// A NULL description becomes "", keeping Folder's text non-null; the name is read as
		// stored.
		String description = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
		return new Folder(cursor.getInt(cursor.getColumnIndex(KEY_ID)), cursor.getString(cursor.getColumnIndex(KEY_NAME)),
				description == null ? "" : description, cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID)));
	}

	// Adding new folder, returns its row id
	public long addFolder(Folder folder) {
		SQLiteDatabase db = this.getWritableDatabase();
		long mRowId = db.insert(TABLE, null, toValues(folder));
		db.close();
		return mRowId;
	}

	// Getting single folder
	public Folder getFolder(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Looks the row up by its id column, and the first match is read.
		Cursor cursor = db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		Folder mFolder = fromCursor(cursor);
		cursor.close();
		db.close();
		return mFolder;
	}

	// Getting all folders in a parent folder, by name
	public List<Folder> getAllFoldersByParent(int parentId) {
		List<Folder> folderList = new ArrayList<Folder>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns only the direct children of parentId, ordered by the name column; pass -1 for
		// top-level folders.
		Cursor cursor = db.query(TABLE, null, KEY_PARENT_ID + "=?", new String[]{String.valueOf(parentId)}, null, null, KEY_NAME);
		while (cursor.moveToNext()) {
			folderList.add(fromCursor(cursor));
		}
		cursor.close();
		db.close();
		return folderList;
	}

	// Updating single folder
	public int updateFolder(Folder folder) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The result is the number of rows changed, 0 when no row has the folder's id.
		int mUpdateResponse = db.update(TABLE, toValues(folder), KEY_ID + " = ?", new String[]{String.valueOf(folder.getId())});
		db.close();
		return mUpdateResponse;
	}

	// Deleting single folder
	public void deleteFolder(Folder folder) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on the id alone; the folder's other fields are not used.
		db.delete(TABLE, KEY_ID + " = ?", new String[]{String.valueOf(folder.getId())});
		db.close();
	}
}
