/*
 * Holds one list row's kind, image resource, two titles, database id and selection flag. toBundle
 * and the Bundle constructor write and read these fields under the same fixed keys, so a row can
 * be packed into a Bundle and rebuilt. toString returns only the title, so anything that renders
 * rows through toString shows the title text.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.os.Bundle;

/**
 * RowItem, represents a place, folder, or back item in a ListView.
 */
public class RowItem {
	private int type;
	private int image;
	private String title;
	private String subTitle;
	private int id;
	private boolean selected = false;
	
	/**
	 * Type codes start at 1000, so a type left at the int default of 0 matches none of them.
	 */
	public static final int TYPE_BACK = 1000;
	public static final int TYPE_FOLDER = 1001;
	public static final int TYPE_PLACE = 1002;

	/**
	 * The Bundle constructor and toBundle share these keys; renaming a key on one side only makes
	 * restored rows come back with default values.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SUB_TITLE = "subTitle";
	private static final String KEY_ID = "id";
	private static final String KEY_SELECTED = "selected";
	
	public RowItem(){
		super();
	}
	
	public RowItem(int type, int image, String title, String subTitle, int id, boolean selected) {
		super();
		this.type = type;
		this.image = image;
		this.title = title;
		this.subTitle = subTitle;
		this.id = id;
		this.selected = selected;
	}
	
	/**
	 * Keys that are absent read back as 0, null or false, so a Bundle not produced by toBundle
	 * gives a row of type 0 with null titles.
	 */
	public RowItem(Bundle bundle){
		this.type = bundle.getInt(KEY_TYPE);
		this.image = bundle.getInt(KEY_IMAGE);
		this.title = bundle.getString(KEY_TITLE);
		this.subTitle = bundle.getString(KEY_SUB_TITLE);
		this.id = bundle.getInt(KEY_ID);
		this.selected = bundle.getBoolean(KEY_SELECTED);
	}

	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, this.type);
		bundle.putInt(KEY_IMAGE, this.image);
		bundle.putString(KEY_TITLE, this.title);
		bundle.putString(KEY_SUB_TITLE, this.subTitle);
		bundle.putInt(KEY_ID, this.id);
		bundle.putBoolean(KEY_SELECTED, this.selected);
		return bundle;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getImage() {
		return this.image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}
	
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubTitle() {
		return this.subTitle;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public String toString() {
		// Returns null when no title has been set.
		return this.title;
	}
}
