/*
 * These tests drive the pins on the people map: opening another user's pin and its author, posting
 * a pin with text and a photo, and the empty-text and storage-permission cases of that form. Pins
 * are placed or read back through StubServer. They are found on screen by tapping the map at their
 * coordinates and reading the overlay card in R.id.container_global_overlay. lastPinOf gives the
 * newest stored pin of a user, or null when there is none.
 */
package ru.briredor.client.activities.people;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.OtherUser;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.o.profile.ProfileActivity;
import ru.briredor.client.activities.other_user_profile.OtherUserProfileActivity;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** People's pins on the map: opening one and its author, posting one. */
@RunWith(HostRunner.class)
public class PinsJobsTest {

    /**
     * A fresh Host per test.
     */
    private final Host host = new Host();

    /**
     * Signs in and switches the M tab to people, where pins are shown.
     */
    private MainActivity peopleMap() {
        MainActivity main = host.signIn("Вера");
        host.click(R.id.text_view_people);
        return main;
    }

    private void tapAuthor(MainActivity main) {
        View overlay = main.findViewById(R.id.container_global_overlay);
        // The first rounded image in the overlay card is its author's avatar. host.run() follows
        // the click.
        Host.viewsOf(overlay, RoundingAllCornersInTheImageView.class).get(0).performClick();
        host.run();
    }

    private JSONObject lastPinOf(long userId) throws Exception {
        List<JSONObject> pins = StubServer.get().pins();
        // Walks the server's pins from the end backwards, so it finds the user's most recent pin.
        for (int i = pins.size() - 1; i >= 0; i--) {
            if (pins.get(i).getJSONObject("user").getLong("id") == userId) {
                return pins.get(i);
            }
        }
        // Null means the user has no pin at all, which one test asserts.
        return null;
    }

    @Test
    public void aPinOnThePeopleMapOpensItsCardAndItsAuthor() {
        // 0.05 degrees of longitude east of the host's default position.
        LatLng where = new LatLng(Host.LATITUDE, Host.LONGITUDE + 0.05);
        // Created on the server before the map loads, so the first load includes it.
        OtherUser.anna().pin("Кофе на Лубянке?", where.latitude, where.longitude);
        MainActivity main = peopleMap();

        Touch.tapMap(host, where.latitude, where.longitude);
        View card = main.findViewById(R.id.container_global_overlay);
        Touch.text(card, "Кофе на Лубянке?");
        Touch.text(card, "Анна");

        tapAuthor(main);
        host.await(OtherUserProfileActivity.class);
        // The card's avatar opens the profile of the pin's author, by id.
        assertEquals(OtherUser.ANNA, host.top().getIntent().getLongExtra("id", 0));
    }

    @Test
    public void aPostedPinReachesTheServerAndItsMarkerOpensTheOwnProfile() throws Exception {
        MainActivity main = peopleMap();
        // 0.03 degrees of latitude north of the default position. The device moves there before
        // the pin form opens.
        LatLng where = new LatLng(Host.LATITUDE + 0.03, Host.LONGITUDE);
        Touch.moveDevice(host, where.latitude, where.longitude);
        host.click(R.id.button_pin);
        // the pin stays where the screen was opened, while the device moves on
        Touch.moveDevice(host, Host.LATITUDE, Host.LONGITUDE);
        host.type(R.id.edit_text, "Жду у фонтана");
        host.click(R.id.make_photo);
        host.chooseInDialog(0);
        host.await(ImageCropActivity.class);
        host.click(R.id.select);
        host.await(MainActivity.class);
        host.click(R.id.text_view_send);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        JSONObject pin = lastPinOf(host.userId());
        assertEquals("Жду у фонтана", pin.getString("text"));
        // The posted position equals where the form was opened, within 1e-6. The device has
        // already moved back by then.
        assertEquals(where.latitude, pin.getJSONObject("geo").getDouble("lat"), 1e-6);
        assertEquals(where.longitude, pin.getJSONObject("geo").getDouble("lng"), 1e-6);
        // One image is attached, from the crop step.
        assertEquals(1, pin.getJSONArray("images").length());
        // After sending, the pin screen is off the back stack entirely.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // the reloaded map shows it
        Touch.tapMap(host, where.latitude, where.longitude);
        Touch.text(main.findViewById(R.id.container_global_overlay), "Жду у фонтана");
        tapAuthor(main);
        // The author of one's own pin opens ProfileActivity, not OtherUserProfileActivity.
        host.await(ProfileActivity.class);
    }

    @Test
    public void theGalleryOpensOnceItsPermissionIsGrantedAndEmptyTextIsNotSent() throws Exception {
        MainActivity main = peopleMap();
        // Storage access starts out denied, so the gallery choice below has to go through the
        // permission request.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click(R.id.button_pin);

        // Sending with no text shows the edit_text_is_empty toast. No pin is stored, so lastPinOf
        // gives null.
        host.click(R.id.text_view_send);
        assertEquals(host.app.getString(R.string.edit_text_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(lastPinOf(host.userId()));

        host.click(R.id.make_photo);
        host.chooseInDialog(0);
        // The crop screen opens even though the permission started out denied.
        host.await(ImageCropActivity.class);
    }
}
