/*
 * Checks the launch path from the splash screen to sign-in, and on to registration. The tests
 * measure the splash's reference data by the five languages the language use case then returns.
 * Offline, the splash stays on top until try-again is pressed once online. One test builds the
 * splash with Robolectric directly, so that it controls when the clip ends across a recreate. Two
 * tests share a helper that signs in with a given button and expects the registration screen.
 */
package ru.briredor.client.activities;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.activities.advanced_registration.AdvancedRegistrationActivity;
import ru.briredor.client.activities.launcher.LauncherActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.usecases.login.LoginUC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class StartUpJobsTest {

    private final Host host = new Host();

    @Test
    public void splashLoadsReferencesAndOpensSignIn() {
        host.launch();
        host.await(LoginActivity.class);
        // Five languages from the language use case show that the reference data was loaded before
        // sign-in opened.
        assertEquals(5, MApp.cnt().getSelectLanguagesUC().getAllLanguages().size());
    }

    @Test
    public void splashOfflineOffersTryAgainWhichGoesOnOnceOnline() {
        host.online(false);
        host.launch();
        // With no network the splash does not move on to sign-in.
        assertTrue(host.top() instanceof LauncherActivity);
        host.online(true);
        host.click(R.id.button_try_again);
        host.await(LoginActivity.class);
        assertEquals(5, MApp.cnt().getSelectLanguagesUC().getAllLanguages().size());
    }

    @Test
    public void splashTurnedAfterItsInitButBeforeTheClipEndsStillOpensSignIn() {
        // built outside the host, so that the clip ends only when the test says so
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Runs the host's pending work so the splash finishes its init before it is recreated; the
        // second run lets the recreated instance's init run too.
        host.run();
        splash.recreate();
        host.run();
        VideoView clip = (VideoView) splash.get().findViewById(R.id.video_view);
        // Ends the clip by calling the completion listener that the recreated splash set on its
        // VideoView. The application shadow then yields the next started intent.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertNotNull("sign-in is not opened", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The controller was made outside the host, so the test takes it down itself.
        splash.pause().stop().destroy();
    }

    @Test
    public void facebookSignInReachesRegistration() {
        signInReachesRegistration(R.id.button_login_fb);
    }

    @Test
    public void vkSignInReachesRegistration() {
        signInReachesRegistration(R.id.button_login_vk);
    }

    private void signInReachesRegistration(int button) {
        host.launch();
        host.await(LoginActivity.class);
        host.click(button);
        host.await(AdvancedRegistrationActivity.class);
        // After a social sign-in the user is logged in but lacks profile fields, which is why the
        // registration screen opens.
        assertEquals(LoginUC.LoginStatus.LoggedButNotFilledLackingParams, MApp.cnt().getLoginUC().isLoggedIn());
    }
}
