package ru.briredor.client.activities.profile;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.storage.geolocation.UserLocationStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The location service keeps the device's fixes, and the location-gated screens work only while
 * the last one is fresh.
 */
@RunWith(HostRunner.class)
public class LocationTest {

    private final Host host = new Host();

    @Test
    public void trackedFixKeepsTheCafeMapWorking() {
        host.signIn("Вера");
        assertTrue(host.isRunning(GeolocationService.class));
        // sixteen minutes without a new fix
        Host.dateLastFix(-16);
        host.click(R.id.tab_m);
        View error = mapError();
        assertTrue(error.isShown());
        error.performClick();
        assertEquals(host.app.getString(R.string.no_user_location_exception), ShadowToast.getTextOfLatestToast());

        host.fix(55.7590, 37.6430);
        host.run();
        UserLocation kept = new UserLocationStorage(host.app).getUserLocation();
        assertEquals(55.7590, kept.getLatitude(), 1e-9);
        assertEquals(37.6430, kept.getLongitude(), 1e-9);
        host.click(R.id.tab_m);
        assertFalse(mapError().isShown());
    }

    /** The cafe map's error sign, which tells its error when tapped. */
    private View mapError() {
        return ((ViewGroup) host.top().findViewById(R.id.map_status_indicator)).getChildAt(0);
    }
}
