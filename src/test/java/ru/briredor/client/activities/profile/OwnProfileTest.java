/*
 * These tests drive the user's own profile: tab O and the profile screen, the edit screen through
 * to the server, re-opening the gallery after the storage permission is taken away, and the daily
 * post-login download. The UI tests sign in, act on screen and compare StubServer's stored profile
 * with what is shown. The last test builds PostLoginUC directly with a ProfileApi whose photo
 * download always fails. It then checks that the app still marks the profile as needing an update
 * and loads it on the next launch.
 */
package ru.briredor.client.activities.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.activities._shared.select_gender.SelectGenderActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.o.profile.ProfileActivity;
import ru.briredor.client.activities.main.o.profile.edit_profile.EditProfileActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.MySettingsApi;
import ru.briredor.client.network.profile.ProfileApi;
import ru.briredor.client.network.profile.SettingsOfFindsApi;
import ru.briredor.client.network.push.PushApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.profile.MySettingsStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.profile.SettingsOfFindsStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.download_profile.PostLoginUC;
import ru.briredor.client.usecases.exception.UCException;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile on tab O and its screen, its editing up to the server, and the daily download
 * that the profile screens read from.
 */
@RunWith(HostRunner.class)
public class OwnProfileTest {

    /**
     * A fresh Host per test.
     */
    private final Host host = new Host();

    @Test
    public void profileTabAndScreenShowTheProfile() throws Exception {
        host.signIn("Вера");
        host.click(R.id.tab_o);
        // The age shown is read from the server's profile, so the test does not depend on the
        // current date.
        int age = StubServer.get().profile(host.userId()).getInt("age");
        // The expected text lists the shown strings in brackets. Tab O shows "Вера, " and then the
        // age.
        host.assertShown("[Вера, ] [" + age + "]");

        host.click(R.id.image_view_avatar);
        host.await(ProfileActivity.class);
        // The profile screen shows the name and both languages of the profile.
        host.assertShown("[Вера] [Русский] [English]");
    }

    @Test
    public void editedProfileReachesTheServerAndTheProfileScreen() throws Exception {
        host.signIn("Вера");
        host.click(R.id.tab_o);
        host.click(R.id.image_view_avatar);
        host.await(ProfileActivity.class);
        host.click(R.id.blue_button);
        host.await(EditProfileActivity.class);

        host.type(R.id.edit_text_about, "Люблю кофе");
        host.click(R.id.view_birthday);
        ((DatePickerDialog) host.dialog()).updateDate(1985, 2, 3);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.view_gender);
        host.await(SelectGenderActivity.class);
        // Gender row 1. The server records it as "F".
        host.clickItem(R.id.recycler_view, 1);
        host.await(EditProfileActivity.class);
        host.click(R.id.layout_language);
        host.await(SelectLanguagesActivity.class);
        // Language row 2 is added to the two the profile already has. The server then holds
        // lang_ids [1,2,3].
        host.clickItem(R.id.recycler_view, 2);
        host.click(R.id.button_save);
        host.await(EditProfileActivity.class);
        // The first photo slot. Dialog choice 1 and then the crop add a photo.
        host.clickItem(R.id.recycler_view, 0);
        host.chooseInDialog(1);
        host.await(ImageCropActivity.class);
        host.click(R.id.select);
        host.await(EditProfileActivity.class);
        host.click(R.id.button_readily);
        host.await(ProfileActivity.class);

        JSONObject profile = StubServer.get().profile(host.userId());
        assertEquals("Люблю кофе", profile.getString("about"));
        assertEquals("1985-03-03", profile.getString("birthdate"));
        assertEquals("F", profile.getString("sex"));
        assertEquals("[1,2,3]", profile.getJSONArray("lang_ids").toString());
        // After the cropped photo is added the profile counts two photos.
        assertEquals(2, profile.getInt("photo_count"));
        host.assertShown("[Вера] [Люблю кофе] [Русский] [English] [Deutsch]");
    }

    @Test
    public void galleryOpensRightAfterTheStoragePermissionIsGranted() {
        host.signIn("Вера");
        // the user has taken the permission back in the system settings
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click(R.id.tab_o);
        host.click(R.id.image_view_pencil);
        host.await(EditProfileActivity.class);
        host.clickItem(R.id.recycler_view, 0);
        host.chooseInDialog(0);
        host.await(ImageCropActivity.class);
    }

    @Test
    public void profileWhosePhotoDownloadBrokeOffIsDownloadedAgain() throws Exception {
        host.signIn("Вера");
        // a day later the start-up downloads the profile again, and the connection drops at the photo
        new ProfileStorage(host.app).clearDateUpdate();
        ReferencesStorage references = new ReferencesStorage(host.app);
        // Fails every photo download with a NetworkException around an IOException. Every other
        // call goes to the usual ProfileApi.
        ProfileApi photoDropped = new ProfileApi(host.app) {
            @Override
            public Bitmap downloadImage(String photo) throws NetworkException {
                throw new NetworkException(new IOException("Connection reset"));
            }
        };
        try {
            // Built by hand, so that the failing ProfileApi is used. All other parts are fresh
            // instances on host.app.
            new PostLoginUC(host.app, photoDropped, new AuthStorage(host.app), new LanguageLogic(host.app, references),
                    references, new ProfileStorage(host.app), new MySettingsStorage(host.app), new MySettingsApi(host.app),
                    new SettingsOfFindsApi(host.app), new SettingsOfFindsStorage(host.app), new PushApi(host.app))
                    .downloadAndSaveUserInfo("token");
            // Reached only if the failing photo still let the download finish.
            fail("the photo was not downloaded");
        } catch (UCException expected) {
            // the start-up shows the error and offers to try again
        }
        // A failed download leaves the profile marked as needing an update, so the next start
        // fetches it again.
        assertTrue(MApp.cnt().getPostLoginUC().isNeedUpdate());

        // A new launch must reach MainActivity and show the profile despite the earlier failure.
        host.launch();
        host.await(MainActivity.class);
        host.click(R.id.tab_o);
        host.assertShown("[Вера, ]");
    }
}
