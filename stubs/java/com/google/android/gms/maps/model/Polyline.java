/* Stand-in for Google Play services' Polyline (see maps.SupportMapFragment): remove() takes it off its map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final PolylineOptions options;
	private final List<Polyline> map;

	public Polyline(PolylineOptions options, List<Polyline> map) {
		this.options = options;
		this.map = map;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public void remove() {
		map.remove(this);
	}
}
