/*
 * Glide image target that paints a map marker with whatever drawable the request currently has:
 * the placeholder when loading starts or is cleared, the error drawable on failure, and the loaded
 * avatar once it is ready. Each drawable is turned into a bitmap by MarkerBitmapFactory, using the
 * hasActions flag given at construction, and is then set as the marker's icon before the marker is
 * made visible.
 */
package ru.briredor.client.activities.main.m.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

class ImageTarget extends SimpleTarget<GlideDrawable> {

    private Marker marker;
    private boolean hasActions;

    private MarkerBitmapFactory markerBitmapFactory;

    public ImageTarget(Context context, Marker marker, boolean hasActions) {

        this.marker = marker;
        this.hasActions = hasActions;

        markerBitmapFactory = new MarkerBitmapFactory(context);

    }

    @Override
    public void onResourceReady(GlideDrawable avatar, GlideAnimation<? super GlideDrawable> glideAnimation) {
        setMarkerIcon(avatar);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        setMarkerIcon(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        setMarkerIcon(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        setMarkerIcon(placeholder);
    }

    private void setMarkerIcon(Drawable content) {

        // Markers without a tag are skipped, so their icon and visibility stay as they were.
        if (marker.getTag() != null) {

            Bitmap bmp = markerBitmapFactory.createMarkerBitmap(content, hasActions);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
            marker.setVisible(true);

        }

    }
}
