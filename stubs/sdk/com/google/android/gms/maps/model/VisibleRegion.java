package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's VisibleRegion: the area the map view shows.
 */
public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
