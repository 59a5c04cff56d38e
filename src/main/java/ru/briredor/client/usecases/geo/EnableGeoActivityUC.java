/*
 * Decides whether the app can move past the location step. canWeGoFurther asks UserLocationLogic
 * for a fresh location and ignores the value: it answers true if the call returned and false if it
 * threw StorageException.
 */
package ru.briredor.client.usecases.geo;

import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.storage.exception.StorageException;

public class EnableGeoActivityUC {
    private UserLocationLogic userLocationLogic;

    public EnableGeoActivityUC(UserLocationLogic userLocationLogic) {
        this.userLocationLogic = userLocationLogic;
    }

    public boolean canWeGoFurther() {
        boolean canGoFurther = false;
        try {
            userLocationLogic.getFreshOnlyUserLocation();
            canGoFurther = true;
        } catch (StorageException e) {
            // Nothing to do here
        }

        return canGoFurther;
    }
}
