/*
 * Each test signs in through the shared Host and walks the screens by clicking view ids and
 * awaiting the next activity. It then checks the result in one of two places: on the server,
 * through a second session on the same account or StubServer's stored profile, or as the Intent
 * the screen hands to the device through Device.opened. openMySettings is the common way into the
 * settings screen. disclaimerChoice and rowOpens capture the ACTION_VIEW intent that a
 * legal-document link fires and return its address. The age-range test builds the seek bar alone,
 * with no screen around it.
 */
package ru.briredor.client.activities.profile;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.OtherUser;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities._shared.select_gender_preferences.SelectGenderPreferencesActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.o.profile.my_settings.MySettingsActivity;
import ru.briredor.client.activities.main.o.profile.settings_finds.SettingsOfFindsActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.seek_bar_with_two_sliders.SeekBarWithTwoSliders;
import ru.briredor.client.usecases.login.LoginUC;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tab O's settings: privacy switches and search preferences up to the server, sharing the app,
 * the legal documents (also on the sign-in screen) and signing out.
 */
@RunWith(HostRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with its own
     * Host.
     */
    private final Host host = new Host();

    /**
     * Signs in, switches to tab O and opens the settings screen, returning the activity once it is
     * up so callers can read its views.
     */
    private MySettingsActivity openMySettings() {
        host.signIn("Вера");
        host.click(R.id.tab_o);
        host.click(R.id.my_settings);
        return host.await(MySettingsActivity.class);
    }

    @Test
    public void privacySwitchesAreSavedOnTheServer() throws Exception {
        MySettingsActivity settings = openMySettings();
        // Both switches start on, so the single click on each below turns them off; the server
        // checks depend on this starting state.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.show_me_in_the_search_switch)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.messages_switch)).isChecked());

        host.click(R.id.show_me_in_the_search_switch);
        host.click(R.id.messages_switch);
        host.click(R.id.save_blue_button);
        // The server is read only after the screen has gone back to MainActivity.
        host.await(MainActivity.class);

        // Reads the settings back through another session on the same account, so the check goes
        // through the server's API rather than this app's local state.
        JSONObject saved = OtherUser.sameAccount(host).call("GET", "user/settings").getJSONObject("settings");
        assertEquals(0, saved.getInt("f_search"));
        // The test expects one cleared messages switch to set all four notification entries to
        // enable 0.
        assertEquals("[{\"enable\":0},{\"enable\":0},{\"enable\":0},{\"enable\":0}]", saved.getJSONArray("notifications").toString());
    }

    @Test
    public void searchPreferencesAreSavedOnTheServer() throws Exception {
        host.signIn("Вера");
        host.click(R.id.tab_o);
        host.click(R.id.settings_finds);
        SettingsOfFindsActivity finds = host.await(SettingsOfFindsActivity.class);

        host.click(R.id.view_gender);
        host.await(SelectGenderPreferencesActivity.class);
        host.click(R.id.female_linear_layout);
        // the only gender chosen stays chosen
        host.click(R.id.female_linear_layout);
        host.click(R.id.blue_button);
        host.await(SettingsOfFindsActivity.class);
        host.click(R.id.layout_language);
        host.await(SelectLanguagesActivity.class);
        // Picks the second row, index 1; the final check expects the saved lang list to be [1].
        host.clickItem(R.id.recycler_view, 1);
        host.click(R.id.button_save);
        host.await(SettingsOfFindsActivity.class);
        ((SeekBar) finds.findViewById(R.id.search_radius_seek_bar)).setProgress(20);
        View ages = finds.findViewById(R.id.age_range_seek_bar);
        // Drags at mid height from x 15 to a quarter of the bar's width; the next lines expect
        // this to raise only the lower bound.
        Touch.drag(host, ages, 15, ages.getHeight() / 2f, ages.getWidth() / 4f, ages.getHeight() / 2f);
        String shownAges = ((TextView) finds.findViewById(R.id.age_range_counter)).getText().toString();
        // The counter reads "from-to", so for "31-100" the text before '-' parses to 31.
        int ageFrom = Integer.parseInt(shownAges.substring(0, shownAges.indexOf('-')));
        // The exact lower bound depends on the bar's width, so only ageFrom above 18 is required
        // here, and later the saved age_from must equal the number that was shown.
        assertTrue(shownAges, ageFrom > 18 && shownAges.endsWith("-100"));
        host.assertShown("[" + host.app.getString(R.string.female) + "]");
        host.assertShown("[км 20]");
        host.click(R.id.blue_button);
        host.await(MainActivity.class);

        // Reads the profile the server stored for this user directly, rather than through the app.
        JSONObject preferences = StubServer.get().profile(host.userId()).getJSONObject("preferences");
        assertEquals("[\"F\"]", preferences.getJSONArray("sex").toString());
        assertEquals("[1]", preferences.getJSONArray("lang").toString());
        assertEquals(20, preferences.getInt("radius"));
        assertEquals(ageFrom, preferences.getInt("age_from"));
        assertEquals(100, preferences.getInt("age_to"));
    }

    @Test
    public void anAgeRangeGivenBeforeLayoutIsShownOnceLaidOut() {
        // the saved preferences can come back from the server before the screen's first layout
        SeekBarWithTwoSliders ages = new SeekBarWithTwoSliders(host.app);
        // Gives a range of 18 to 100 and a selection of 25 to 40 to a bar that has no size yet;
        // laying it out at 820 by 40 afterwards must keep 25 and 40.
        ages.setData(18, 100, 25, 40);
        ages.layout(0, 0, 820, 40);
        assertEquals(25, ages.getAgeFrom());
        assertEquals(40, ages.getAgeTo());
    }

    @Test
    public void shareOffersTheAppLinkToTheAppsOfTheDevice() {
        openMySettings();
        // Device.opened runs the click and returns the Intent it sent out of the app.
        Intent chooser = Device.opened(host, () -> host.top().findViewById(R.id.share_layout).performClick());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(host.app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void legalDocumentsOpenInTheBrowser() {
        // Launching without signing in lands on LoginActivity, where the disclaimer text offers
        // the documents.
        host.launch();
        host.await(LoginActivity.class);
        // The sign-in screen's links and the settings rows point at different hosts, and both sets
        // of addresses are pinned here.
        assertEquals("http://app.example/webview/personaldata", disclaimerChoice(0));
        assertEquals("http://app.example/webview/confidentiality", disclaimerChoice(1));

        openMySettings();
        assertEquals("http://service.example/webview/personaldata", rowOpens(R.id.privacy_policy_linear_layout));
        assertEquals("http://service.example/webview/confidentiality", rowOpens(R.id.terms_of_service_linear_layout));
        assertEquals("http://service.example/webview/rules", rowOpens(R.id.license_linear_layout));
    }

    /**
     * Opens the disclaimer dialog anew on each call, clicks the item at index and returns the
     * address the resulting ACTION_VIEW intent opens.
     */
    private String disclaimerChoice(int index) {
        host.click(R.id.text_disclaimer);
        ListView items = ((AlertDialog) host.dialog()).getListView();
        // The index serves as the clicked view's position and also as its item id.
        Intent page = Device.opened(host, () -> items.performItemClick(items.getChildAt(index), index, index));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    /**
     * Clicks the given settings row and returns the address of the ACTION_VIEW intent it fires.
     */
    private String rowOpens(int row) {
        Intent page = Device.opened(host, () -> host.top().findViewById(row).performClick());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    @Test
    public void exitSignsOutAndStopsTracking() {
        openMySettings();
        host.click(R.id.exit_text_view);
        host.await(LoginActivity.class);
        // Signing out must leave the login use case not logged in, mark the post-login data as due
        // for an update and stop GeolocationService.
        assertEquals(LoginUC.LoginStatus.NotLoggendIn, MApp.cnt().getLoginUC().isLoggedIn());
        assertTrue(MApp.cnt().getPostLoginUC().isNeedUpdate());
        assertFalse(host.isRunning(GeolocationService.class));
    }
}
