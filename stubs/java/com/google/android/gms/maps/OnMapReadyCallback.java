/* Stand-in for Google Play services' maps callback (see SupportMapFragment). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
