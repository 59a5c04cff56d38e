/*
 * Drives the app through its Host per test. Each test registers a user with a first name and a
 * birth year, then presses the ready button. It then checks either the stub server's copy of the
 * profile and the screens that follow, or the error text shown when registration is refused.
 * Assertions read state from three places: the stub server's records keyed by the host's user id,
 * the app's use cases reached through MApp.cnt(), and the topmost activity.
 */
package ru.briredor.client.activities;

import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.activities.advanced_registration.AdvancedRegistrationActivity;
import ru.briredor.client.activities.download_profile.PostLoginActivity;
import ru.briredor.client.activities.geolocation.EnableGeolocationActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.usecases.login.LoginUC;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From a fresh sign-in through registration, the post-login sync and the location prompt to the
 * main screen, with the error paths the registration's own checks report.
 */
@RunWith(HostRunner.class)
public class RegistrationJobsTest {

    /**
     * JUnit 4 builds a new instance of the class for each test method, so every test gets a Host
     * of its own.
     */
    private final Host host = new Host();

    @Test
    public void registrationReachesTheServerAndPostLoginReachesTheMainScreen() throws Exception {
        host.register("Вера", 1990);
        host.click(R.id.button_ready);
        host.await(EnableGeolocationActivity.class);

        long userId = host.userId();
        JSONObject profile = StubServer.get().profile(userId);
        assertEquals("Вера", profile.getString("first_name"));
        // register was given only the year 1990, so the month and day stored here come from
        // register itself, and this pins them.
        assertEquals("1990-05-17", profile.getString("birthdate"));
        // register takes no language argument, yet two languages reach the server both as lang_ids
        // and in the language preferences.
        assertEquals(2, profile.getJSONArray("lang_ids").length());
        assertEquals(2, profile.getJSONObject("preferences").getJSONArray("lang").length());
        assertEquals(1, profile.getInt("photo_count"));
        assertNotNull(StubServer.get().pushToken(userId));
        // The name also comes back through the app's own profile use case, not just from the stub
        // server's record.
        assertEquals("Вера", MApp.cnt().getProfileUC().downloadProfile().getFirstName());

        // The positive answer to the dialog on the geolocation screen leads to the main screen
        // and, as the next assertion shows, a running GeolocationService.
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(MainActivity.class);
        assertTrue(host.isRunning(GeolocationService.class));
    }

    @Test
    public void underageRegistrationIsRefused() {
        host.register("Вера", 2015);
        host.click(R.id.button_ready);
        // Born in 2015 is refused by the age check, and the registration screen stays on top.
        host.assertShown(host.app.getString(R.string.adv_reg_error_age));
        assertTrue(host.top() instanceof AdvancedRegistrationActivity);
    }

    @Test
    public void registrationWithoutFirstNameIsRefused() {
        host.register("", 1990);
        host.click(R.id.button_ready);
        host.assertShown(host.app.getString(R.string.adv_reg_error_no_first_name));
    }

    @Test
    public void backOnPostLoginSignsOut() {
        host.register("Вера", 1990);
        host.click(R.id.button_ready);
        host.await(EnableGeolocationActivity.class);
        // opened again offline: the sync fails and offers "update" and "back"
        host.online(false);
        host.launch();
        host.await(PostLoginActivity.class);
        // The back choice on the failed sync screen signs out: the sign-in screen comes up and the
        // login use case reports NotLoggendIn.
        host.click(R.id.back);
        host.await(LoginActivity.class);
        assertEquals(LoginUC.LoginStatus.NotLoggendIn, MApp.cnt().getLoginUC().isLoggedIn());
    }
}
