/*
 * Places four kinds of markers on a GoogleMap: user pins, cafes, object clusters and the device's
 * own location, each centered on its coordinate by a 0.5/0.5 anchor. Pin, cafe and location
 * markers are added hidden and tagged, and Glide then feeds a placeholder, result or error
 * drawable into a custom target that owns the marker from then on. The loading and error vectors
 * are shared by all three. Cluster markers skip Glide: their count badge is drawn at once through
 * MarkerBitmapFactory and they stay visible from the start.
 */
package ru.briredor.client.activities.main.m.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.briredor.client.R;
import ru.briredor.client.entities.MapObjectsCluster;
import ru.briredor.client.entities.pins.CafeMarker;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.usecases.map.MapUC;

public class MapHelper {

    /**
     * Tag stored on the current-location marker in place of an entity id.
     */
    final String MY_GEOLOCATION_TAG = "my_geolocation";
    
    void addMarker(Context context, GoogleMap map, Pin pin) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(pin.getLat(), pin.getLng()));
        options.anchor(0.5f, 0.5f);
        Marker marker = map.addMarker(options);
        // Hidden at creation; nothing in this method shows it again, so visibility is left to the
        // ImageTarget that receives the avatar.
        marker.setVisible(false);
        // Tag is the pin id, unlike the cluster's bare Object and the location marker's string
        // tag.
        marker.setTag(pin.getId());

        // Glide reports the loading vector first, then either the avatar or the error vector, to
        // the ImageTarget. The false third argument is the slot where the cafe overload passes its
        // hasActions flag.
        Glide
                .with(context)
                .load(pin.getUserAvatarUrl())
                .placeholder(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_loading,
                        null))
                .error(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_error,
                        null))
                .into(new ImageTarget(context, marker, false));
    }

    void addMarker(Context context, GoogleMap map, MapObjectsCluster cluster){
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(cluster.getLat(), cluster.getLng()));
        options.title("Cluster of" + cluster.getMapObjectsCount());
        options.anchor(0.5f, 0.5f);

        // The icon is rendered synchronously. The count text drawable goes through the same square
        // factory as photos, with no star because hasActions is false. For example, 12 objects put
        // the text "12" on the lilac square.
        String count = Integer.toString(cluster.getMapObjectsCount());
        Bitmap bitmap = new MarkerBitmapFactory(context)
                .createMarkerBitmap(new MarkerTextDrawable(context, count), false);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Marker marker = map.addMarker(options);
        // A fresh Object gives the cluster a non-null tag that equals no other tag, unlike the id
        // or string tags.
        marker.setTag(new Object());
    };

    void addMarker(Context context, GoogleMap map, CafeMarker cafeMarker) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(cafeMarker.getLat(), cafeMarker.getLng()));
        options.anchor(0.5f, 0.5f);
        Marker marker = map.addMarker(options);
        marker.setVisible(false);
        marker.setTag(cafeMarker.getId());

        Glide
                .with(context)
                .load(cafeMarker.getLogo())
                .placeholder(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_loading,
                        null))
                .error(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_error,
                        null))
                .into(new ImageTarget(context, marker, cafeMarker.isHasActions()));
    }

    void addMarker(Context context, GoogleMap map, MapUC.MyGeoLocationResult myGeoLocation) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(myGeoLocation.getLat(), myGeoLocation.getLng()));
        options.anchor(0.5f, 0.5f);
        Marker marker = map.addMarker(options);
        marker.setVisible(false);
        marker.setTag(MY_GEOLOCATION_TAG);

        // MyGeolocationImage turns each placeholder, result or error callback it gets into the
        // location icon and reveals the marker.
        Glide
                .with(context)
                .load("")
                .placeholder(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_loading,
                        null))
                .error(VectorDrawableCompat.create(
                        context.getResources(),
                        R.drawable.map_marker_error,
                        null))
                .into(new MyGeolocationImage(context, marker));

    }

}
