/*
 * Passes each location it receives straight to UserLocationLogic for saving, with no checks or
 * conversion of its own. It keeps no state besides that logic object.
 */
package ru.briredor.client.usecases.geo;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.logic.userlocation.UserLocationLogic;

public class GeolocationServiceUC {

    private UserLocationLogic userLocationLogic;

    public GeolocationServiceUC(UserLocationLogic userLocationLogic) {
        this.userLocationLogic = userLocationLogic;
    }

    public void saveUserLocation(UserLocation userLocation) {
        userLocationLogic.saveUserLocation(userLocation);
    }
}
