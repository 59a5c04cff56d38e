/*
 * Keeps the user's last location together with the time it was saved, and returns it only while it
 * is recent. saveUserLocation records both values in storage, and getFreshOnlyUserLocation reads
 * both back and checks the age.
 */
package ru.briredor.client.logic.userlocation;

import android.content.Context;

import java.util.Calendar;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.geolocation.UserLocationStorage;

public class UserLocationLogic {

    private Context appContext;
    private UserLocationStorage userLocationStorage;

    public UserLocationLogic(Context appContext, UserLocationStorage userLocationStorage) {
        this.appContext = appContext;
        this.userLocationStorage = userLocationStorage;
    }

    /**
     * Throws NoUserLocationException when no location is stored, when its timestamp is later than
     * now, or when it is more than 15 minutes old. Example: saved at 10:00, a call at 10:14
     * returns it, and a call at 10:16 throws.
     */
    public UserLocation getFreshOnlyUserLocation () throws StorageException {
        UserLocation userLocation = userLocationStorage.getUserLocation();
        if (userLocation != null) {
            Calendar tempTimestamp = userLocationStorage.getUpdateTimestamp();
            Calendar currentTimestamp = Calendar.getInstance();
            if (currentTimestamp.before(tempTimestamp)) {
                throw new NoUserLocationException(appContext);
            }
            // Location is considered fresh for 15 minutes after the update
            tempTimestamp.add(Calendar.MINUTE, 15);
            if (currentTimestamp.after(tempTimestamp)) {
                throw new NoUserLocationException(appContext);
            }
        } else {
            throw new NoUserLocationException(appContext);
        }
        return userLocation;
    }




    public void saveUserLocation(UserLocation userLocationToSave) {
        userLocationStorage.saveUserLocation(userLocationToSave);
        userLocationStorage.saveUpdateTimestamp(Calendar.getInstance());
    }
}
