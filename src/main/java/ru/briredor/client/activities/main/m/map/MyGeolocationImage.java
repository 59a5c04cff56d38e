/*
 * A Glide target for the current-location marker. Every callback (start, result, failure or clear)
 * rebuilds the marker icon through one MyGeolocationMarkerBitmapFactory and then shows the marker,
 * which MapHelper added hidden. The factory is created once per target and reused across
 * callbacks.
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

class MyGeolocationImage extends SimpleTarget<GlideDrawable> {

    private Marker marker;
    private MyGeolocationMarkerBitmapFactory markerBitmapFactory;

    public MyGeolocationImage(Context context, Marker marker) {
        this.marker = marker;
        this.markerBitmapFactory = new MyGeolocationMarkerBitmapFactory(context);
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
        // Only a marker that still carries a tag is updated; once its tag is null, later Glide
        // callbacks leave it untouched.
        if (this.marker.getTag() != null) {
            Bitmap bmp = this.markerBitmapFactory.createMarkerBitmap(content);

            this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
            // The marker is shown only after its custom icon is set.
            this.marker.setVisible(true);
        }
    }
}
