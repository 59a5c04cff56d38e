package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: what GoogleMap.addMarker makes a Marker from. The
 * anchor is a fraction of the icon, bottom centre by default.
 */
public class MarkerOptions {

    LatLng position = new LatLng(0, 0);
    float anchorU = 0.5f;
    float anchorV = 1f;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
