/*
 * Stand-in for Google Play services' SupportMapFragment (no support-v4-era play-services-maps is
 * served). It renders nothing: it holds one GoogleMap that keeps what the app draws, so tests can
 * read it and play taps.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map is loaded once its view exists, as the real fragment reports it.
		map.loaded();
		return new FrameLayout(inflater.getContext());
	}

	public GoogleMap getMap() {
		return map;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
