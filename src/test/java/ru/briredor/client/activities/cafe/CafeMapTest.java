package ru.briredor.client.activities.cafe;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.storage.geolocation.MapCoordinateStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Cafes on the map of tab M, the marker tap and the "center on me" button. */
@RunWith(HostRunner.class)
public class CafeMapTest {

    private final Host host = new Host();

    /** Drags the map by (dx, dy) px from its centre. */
    private void dragMap(float dx, float dy) {
        MapView map = Touch.map(host.top());
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        Touch.drag(host, map, x, y, x + dx, y + dy);
    }

    @Test
    public void tappedCafeMarkerOpensItsProfile() {
        host.signIn("Вера");
        // Bakery 24 on Pokrovka lies east of the others, so its marker is the one on top there
        Touch.tapMap(host, 55.759, 37.643);
        host.await(CafeProfileActivity.class);
        host.assertShown("[Bakery 24] [1647.0 м] [ул. Покровка, 3] [0:00-24:00]");
        assertTrue(host.top().findViewById(R.id.layout_menu).isShown());
        // its network's only promo action has ended, so there is no promo pager
        assertFalse(host.top().findViewById(R.id.action_view).isShown());
    }

    @Test
    public void centerButtonBringsTheMapBackToMe() {
        host.signIn("Вера");
        dragMap(-200, 120);
        CameraPosition moved = Touch.camera(host.top());
        assertNotEquals(Host.LONGITUDE, moved.target.longitude, 1e-4);
        // the cafes were asked for around the new centre
        assertEquals(moved.target.longitude, MApp.cnt().getMapUC().getCoordinate().getLng(), 1e-9);

        host.click(R.id.button_center_geo);
        CameraPosition centred = Touch.camera(host.top());
        assertEquals(Host.LATITUDE, centred.target.latitude, 1e-9);
        assertEquals(Host.LONGITUDE, centred.target.longitude, 1e-9);
        assertEquals(moved.zoom, centred.zoom, 0);
        MapCoordinateStorage.LatLngInStorage asked = MApp.cnt().getMapUC().getCoordinate();
        assertEquals(Host.LATITUDE, asked.getLat(), 1e-9);
        assertEquals(Host.LONGITUDE, asked.getLng(), 1e-9);
    }

    @Test
    public void centerWithAnOldFixTellsSoAndKeepsTheMap() {
        host.signIn("Вера");
        dragMap(-200, 0);
        CameraPosition moved = Touch.camera(host.top());
        Host.dateLastFix(-16);

        host.click(R.id.button_center_geo);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(host.app.getString(R.string.no_user_location_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(moved.target.longitude, Touch.camera(host.top()).target.longitude, 1e-9);
    }
}
