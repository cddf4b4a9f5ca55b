/*
 * Plain holder for one folder row. It can be built empty, from explicit values, or from a Bundle
 * whose keys match the folders table's column names.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.os.Bundle;

/**
 * One row of the folders table; parentId -1 is the top level.
 */
public class Folder {

	private int id;
	private String name = "";
	private String description = "";
	private int parentId = -1;

	public Folder() {
	}

	public Folder(int id, String name, String description, int parentId) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.parentId = parentId;
	}

	public Folder(Bundle bundle) {
		// Missing Bundle keys fall back to id 0, an empty name and description, and parentId -1,
		// the same top level the no-argument constructor uses.
		this(bundle.getInt("id"), bundle.getString("name", ""), bundle.getString("description", ""), bundle.getInt("parentId", -1));
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
}
