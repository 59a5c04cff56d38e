package ru.briredor.client.logic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import ru.briredor.client.HostRunner;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.storage.geolocation.UserLocationStorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A location fix counts for 15 minutes after it was saved, and not at all when dated in the future.
 */
@RunWith(HostRunner.class)
public class LocationFreshnessTest {

    @Test
    public void fixIsFreshForFifteenMinutes() {
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        MApp.cnt().getGeolocationServiceUC().saveUserLocation(new UserLocation(55.7558, 37.6173));
        assertTrue(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());

        UserLocationStorage storage = new UserLocationStorage(RuntimeEnvironment.getApplication());
        storage.saveUpdateTimestamp(minutesFromNow(-14));
        assertTrue(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        storage.saveUpdateTimestamp(minutesFromNow(-16));
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        storage.saveUpdateTimestamp(minutesFromNow(5));
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
    }

    private static Calendar minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }
}
