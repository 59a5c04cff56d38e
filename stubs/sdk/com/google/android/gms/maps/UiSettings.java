package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings. The stand-in map has no rotation, tilt, compass or
 * toolbar, so these settings change nothing.
 */
public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
