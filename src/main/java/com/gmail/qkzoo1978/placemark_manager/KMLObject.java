/*
 * Pairs two lists. The getters hand back the very lists passed in, or new empty ones, so a parser
 * can add to them in place.
 */
package com.gmail.qkzoo1978.placemark_manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The placemarks and folders parsed from one KML document.
 */
public class KMLObject {

	private List<Placemark> placemarks;
	private List<Folder> folders;

	public KMLObject() {
		this(new ArrayList<Placemark>(), new ArrayList<Folder>());
	}

	public KMLObject(List<Placemark> placemarks, List<Folder> folders) {
		this.placemarks = placemarks;
		this.folders = folders;
	}

	public List<Placemark> getPlacemarks() {
		return placemarks;
	}

	public List<Folder> getFolders() {
		return folders;
	}
}
