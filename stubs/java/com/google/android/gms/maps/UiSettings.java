/* Stand-in for Google Play services' map UI settings (see SupportMapFragment): nothing is drawn, so the switches are only kept. */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * These flags are only stored and have no getters; the real settings show or hide the controls
	 * and gestures, and report them back through is...Enabled getters.
	 */
	boolean zoomControls = true, zoomGestures = true, scrollGestures = true, tiltGestures = true,
			rotateGestures = true, compass = true, mapToolbar = true, myLocationButton = true;

	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
	public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
	public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
	public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

	public void setAllGesturesEnabled(boolean enabled) {
		zoomGestures = scrollGestures = tiltGestures = rotateGestures = enabled;
	}
}
