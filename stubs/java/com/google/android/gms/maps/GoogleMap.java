/*
 * Stand-in for Google Play services' GoogleMap (see SupportMapFragment). Nothing is rendered: the
 * markers, lines, camera and listeners the app sets are kept, and click() plays a tap on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private boolean loaded;
	private OnMapClickListener onMapClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnMapLoadedCallback onMapLoadedCallback;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// The flag is only stored here; the real map throws a SecurityException unless a location
		// permission has been granted.
		myLocationEnabled = enabled;
	}

	public void animateCamera(CameraUpdate update) {
		// The real map moves the camera over time; the stub only keeps the update for getCamera.
		camera = update;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	/** Called back at once when the map has already loaded, else when it loads. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		if (loaded && callback != null) {
			callback.onMapLoaded();
		}
	}

	void loaded() {
		loaded = true;
		if (onMapLoadedCallback != null) {
			onMapLoadedCallback.onMapLoaded();
		}
	}

	// What a test reads and plays.

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public CameraUpdate getCamera() {
		return camera;
	}

	public void click(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public boolean clickMyLocationButton() {
		// When the listener answers false, the real map moves the camera to the user's location;
		// the stub moves nothing and only returns false.
		return myLocationEnabled && onMyLocationButtonClickListener != null
				&& onMyLocationButtonClickListener.onMyLocationButtonClick();
	}
}
