package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for the Maps SDK's Marker: a point on the stand-in map with an icon, a tag and a
 * visibility. Changes redraw the map view.
 */
public class Marker {

    /** Side in px of the plain dot drawn for a marker that has no icon. */
    private static final int DEFAULT_SIZE = 32;

    private final View mapView;
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.invalidate();
    }

    /**
     * Where the icon lies when the marker's position is at the screen point (x, y); null while
     * the marker is hidden.
     */
    public RectF iconRect(float x, float y) {
        if (!visible) {
            return null;
        }
        float w = icon == null ? DEFAULT_SIZE : icon.bitmap.getWidth();
        float h = icon == null ? DEFAULT_SIZE : icon.bitmap.getHeight();
        return new RectF(x - anchorU * w, y - anchorV * h, x + (1 - anchorU) * w, y + (1 - anchorV) * h);
    }

    /** Draws the icon, or a dot in the paint's colour when there is none, into rect. */
    public void draw(Canvas canvas, RectF rect, Paint paint) {
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, rect.left, rect.top, paint);
        } else {
            canvas.drawOval(rect, paint);
        }
    }
}
