/*
 * Calls the profile, login and chat APIs against StubServer and checks that each server-side
 * refusal reaches the caller as the matching exception type.
 */
package ru.briredor.client.network;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.briredor.client.HostRunner;
import ru.briredor.client.entities.SocialNetwork;
import ru.briredor.client.network.chat.OtherUserChatApi;
import ru.briredor.client.network.exception.ErrorCodeRetrievedException;
import ru.briredor.client.network.exception.UnauthorizedException;
import ru.briredor.client.network.login.LoginApi;
import ru.briredor.client.network.profile.ProfileApi;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The error paths the client handles, as the server reports them.
 */
@RunWith(HostRunner.class)
public class ServerErrorsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Called only so that the server exists before any API is used.
        StubServer.get();
    }

    @Test
    public void unknownTokenIsUnauthorized() throws Exception {
        try {
            // A token the server never issued must raise UnauthorizedException; a normal return
            // reaches fail().
            new ProfileApi(app).userProfileResponse(1, "no-such-token");
            fail();
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void refusedRequestCarriesItsErrorCode() throws Exception {
        // A real login token makes sure the later refusal comes from the meet lookup and not from
        // authorization.
        String token = new LoginApi(app).login(1, SocialNetwork.Facebook, "anna").token;
        try {
            // Names a meet the server does not know, which it refuses with the code MeetNotFound.
            new OtherUserChatApi(app).acceptMeet(2L, 999999L, 1, token);
            fail();
        } catch (ErrorCodeRetrievedException e) {
            assertEquals("MeetNotFound", e.getErrorCode());
        }
    }
}
