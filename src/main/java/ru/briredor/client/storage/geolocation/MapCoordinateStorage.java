/*
 * Persists one map position as two doubles in a shared preferences file of its own. Saving writes
 * the latitude and then the longitude, reading wraps both in an inner value object, and clearing
 * empties that file.
 */
package ru.briredor.client.storage.geolocation;

import android.content.Context;

import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class MapCoordinateStorage {

    private SharedPreferencesStorage sharedPreferences;

    private Context appContext;

    private final String FILE_NAME_MAP_COORDINATE_STORAGE = "map_coordinate_storage";

    private final String KEY_LAT = "lat";
    private final String KEY_LNG = "lng";

    public MapCoordinateStorage(Context context) {
        this.appContext = context;
        sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_MAP_COORDINATE_STORAGE);
    }

    public void saveMapCoordinate(double lat, double lng) {
        sharedPreferences.saveSharedPrefDouble(KEY_LAT, lat);
        sharedPreferences.saveSharedPrefDouble(KEY_LNG, lng);
    }

    public LatLngInStorage getCoordinate() {
        // There is no hasKey check here, so a coordinate that was never saved comes back as
        // whatever default the helper returns for a missing key.
        double lat = sharedPreferences.getSharedPrefDouble(KEY_LAT);
        double lng = sharedPreferences.getSharedPrefDouble(KEY_LNG);
        return new LatLngInStorage(lat, lng);
    }

    public void clearCoordinate() {
        sharedPreferences.clearAll();
    }

    /**
     * The class is inner and not static, so each instance holds a reference to its
     * MapCoordinateStorage, and outside code can create one only through an outer instance.
     */
    public class LatLngInStorage {

        double lat;
        double lng;

        public LatLngInStorage(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
