package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback: receives the map from MapView.getMapAsync.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
