/*
 * Stores the user's last location as two doubles and its update time as an ISO-format string, in
 * one shared preferences file. Every read and write holds one private lock object, so on one
 * instance the latitude and longitude are written and read as a pair. Missing data is reported
 * differently by the two getters: the location getter returns null, and the timestamp getter
 * throws StorageException.
 */
package ru.briredor.client.storage.geolocation;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class UserLocationStorage {

    private final String SHARED_PREF_FILENAME = "UserLocationStorage";

    private final Object sync = new Object();

    private SharedPreferencesStorage storage;

    private final String LAT_KEY = "LAT_KEY";
    private final String LNG_KEY = "LNG_KEY";
    private final String UPDATE_TIMESTAMP_KEY = "UPDATE_TIMESTAMP_KEY";

    public UserLocationStorage(Context appContext) {
        storage = new SharedPreferencesStorage(appContext, SHARED_PREF_FILENAME);
    }

    public Calendar getUpdateTimestamp() throws StorageException {
        synchronized (sync) {
            // Checking for the key inside the lock means a parallel save on this instance cannot
            // run between the check and the read.
            if (storage.hasKey(UPDATE_TIMESTAMP_KEY)) {
                try {
                    // A ParseException becomes an unchecked RuntimeException, not
                    // StorageException, so callers that catch only StorageException will not
                    // handle it.
                    return CalendarHelper.parseISOFormat(storage.getSharedPrefString(UPDATE_TIMESTAMP_KEY));
                } catch (ParseException e) {
                    //невозможно так как мы сами в апдейте проставили формат
                    throw new RuntimeException(e);
                }
            } else {
                throw new StorageException("No timestamp");
            }
        }
    }

    public void saveUpdateTimestamp(Calendar timestamp) {
        synchronized (sync) {
            // The Calendar is written in the ISO format that getUpdateTimestamp parses back.
            storage.saveSharedPrefString(UPDATE_TIMESTAMP_KEY, CalendarHelper.toISOFormat(timestamp));
        }
    }

    public UserLocation getUserLocation() {
        UserLocation userLocation = null;
        synchronized (sync) {
            // Both keys are required; if only one is present, null is returned rather than a
            // half-filled location.
            if (storage.hasKey(LAT_KEY) && storage.hasKey(LNG_KEY)) {
                userLocation = new UserLocation(storage.getSharedPrefDouble(LAT_KEY),
                        storage.getSharedPrefDouble(LNG_KEY));
            }
        }
        // Returns null when nothing has been saved, so callers must check for it.
        return userLocation;
    }

    public void saveUserLocation(UserLocation userLocation) {
        synchronized (sync) {
            // Both writes happen under the lock, so getUserLocation on this instance cannot see a
            // new latitude with an old longitude. A null userLocation throws NullPointerException
            // before either write.
            storage.saveSharedPrefDouble(LAT_KEY, userLocation.getLatitude());
            storage.saveSharedPrefDouble(LNG_KEY, userLocation.getLongitude());
        }
    }
}
