package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's CameraPosition: the map's centre and zoom (north up, no tilt).
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
