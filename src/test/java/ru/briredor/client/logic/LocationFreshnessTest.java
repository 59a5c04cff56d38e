/*
 * Drives EnableGeoActivityUC.canWeGoFurther through the fix saved by the geolocation use case,
 * moving that fix's date with Host.dateLastFix.
 */
package ru.briredor.client.logic;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.UserLocation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A location fix counts for 15 minutes after it was saved, and not at all when dated in the future.
 */
@RunWith(HostRunner.class)
public class LocationFreshnessTest {

    @Test
    public void fixIsFreshForFifteenMinutes() {
        // With no fix saved yet, the check fails.
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        MApp.cnt().getGeolocationServiceUC().saveUserLocation(new UserLocation(55.7558, 37.6173));
        assertTrue(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());

        // The offset is in minutes from now: -14 falls inside the 15-minute window, -16 falls
        // outside it, and 5 puts the fix in the future.
        Host.dateLastFix(-14);
        assertTrue(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        Host.dateLastFix(-16);
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
        Host.dateLastFix(5);
        assertFalse(MApp.cnt().getEnableGeoActivityUC().canWeGoFurther());
    }
}
