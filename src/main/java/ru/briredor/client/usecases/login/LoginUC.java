/*
 * Handles signing in through a social network, reporting login state and logging out. login
 * exchanges the social token for an auth token and records which registration fields are still
 * missing. It then prefills whatever the server already knows (name, gender, birth date,
 * languages, photos) into the registration storage and marks the extra registration screen as
 * needed. isLoggedIn reads the stored token and that mark back, and logout clears the token and
 * every local store this class holds.
 */
package ru.briredor.client.usecases.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.AdvancedRegistrationField;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.SocialNetwork;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.login.LoginApi;
import ru.briredor.client.storage.adv_registration.AdvancedRegistrationStorage;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.chat.ChatMessageStorage;
import ru.briredor.client.storage.profile.MySettingsStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.profile.SettingsOfFindsStorage;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.exception.KnownException;

public class LoginUC {

    private Context appContext;
    private AuthStorage authStorage;
    private AdvancedRegistrationStorage advancedRegistrationStorage;
    private LoginApi loginApi;
    private LanguageLogic languageLogic;
    private ProfileStorage profileStorage;
    private MySettingsStorage mySettingsStorage;
    private SettingsOfFindsStorage settingsOfFindsStorage;
    private PushStorage pushStorage;
    private ChatMessageStorage chatMessageStorage;

    public LoginUC(AuthStorage authStorage, AdvancedRegistrationStorage advancedRegistrationStorage,
                   LoginApi loginApi, LanguageLogic languageLogic, ProfileStorage profileStorage,
                   MySettingsStorage mySettingsStorage, SettingsOfFindsStorage settingsOfFindsStorage,
                   PushStorage pushStorage, Context appContext, ChatMessageStorage chatMessageStorage) {
        this.authStorage = authStorage;
        this.advancedRegistrationStorage = advancedRegistrationStorage;
        this.loginApi = loginApi;
        this.languageLogic = languageLogic;
        this.profileStorage = profileStorage;
        this.mySettingsStorage = mySettingsStorage;
        this.settingsOfFindsStorage = settingsOfFindsStorage;
        this.pushStorage = pushStorage;
        this.appContext = appContext;
        this.chatMessageStorage = chatMessageStorage;
    }

    /**
     * Any KnownException from the network or storage, and any ParseException, leaves this method
     * as UCException.
     */
    public void login(SocialNetwork socialNetwork, String socialNetworkToken) throws UCException {
        try {
            LoginApi.LoginResult loginResult = loginApi.login(languageLogic.recognizeLanguageToBeUsedWithServer().getId(), socialNetwork, socialNetworkToken);
            // The auth token is stored before any other step, so it stays saved even if a later
            // call throws.
            authStorage.saveAuthToken(loginResult.token);
            advancedRegistrationStorage.saveLackingFields(loginResult.lackingFields);

            // When Languages is missing, the device's system language is stored as a first guess.
            // The server's own language list, if non-empty, overwrites it further down.
            if (loginResult.lackingFields.contains(AdvancedRegistrationField.Languages)) {
                Language systemLanguage = languageLogic.recognizeSystemLanguage();
                if (systemLanguage != null) {
                    List<Long> userLanguages = new ArrayList<>();
                    userLanguages.add(systemLanguage.getId());

                    advancedRegistrationStorage.saveUserLanguages(userLanguages);
                }
            }

            // Uses the fresh token from the login result directly rather than reading it back from
            // storage.
            LoginApi.AdvRegInfo advRegInfo = loginApi.getUserInfo(loginResult.token, languageLogic.recognizeLanguageToBeUsedWithServer().getId());

            if (! advRegInfo.getFirstName().isEmpty()) {
                advancedRegistrationStorage.saveUserFirstName(advRegInfo.getFirstName());
            }

            if (! advRegInfo.getSex().isEmpty()) {
                // Exactly "M" maps to Male. Any other non-empty value, lowercase "m" included,
                // maps to Female, and an empty value leaves the gender unset.
                if (advRegInfo.getSex().equals("M")) {
                    advancedRegistrationStorage.saveUserGender(Gender.Male);
                } else {
                    advancedRegistrationStorage.saveUserGender(Gender.Female);
                }
            }

            if (! advRegInfo.getBirthday().isEmpty()) {
                // The birthday must match yyyy-MM-dd. Anything else raises ParseException, which
                // the catch below wraps into UCException.
                advancedRegistrationStorage.saveUserBirthDate(CalendarHelper.parseFormat(advRegInfo.getBirthday(), "yyyy-MM-dd"));
            }

            if (advRegInfo.getLanguageIds().size() > 0) {
                advancedRegistrationStorage.saveUserLanguages(advRegInfo.getLanguageIds());
            }

            // Each photo is fetched and decoded, and its stream is closed before saving. A failure
            // to close is ignored.
            for (int i = 0; i < advRegInfo.getPhotos().size(); i++) {

                InputStream imageStream = loginApi.getImageStream(advRegInfo.getPhotos().get(i));
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                try {
                    imageStream.close();
                } catch (IOException ignored) {
                }
                // A photo that can't be decoded is left out rather than stopping the login.
                if (bitmap == null) {
                    continue;
                }

                advancedRegistrationStorage.savePhotoToFile(new AdvancedRegistrationStorage.FillStreamCallback() {
                    @Override
                    public void fillStream(OutputStream os) throws IOException {
                        // Re-encodes the decoded photo as JPEG at quality 90 into the stream the
                        // storage provides.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                });
            }

            // This is set only after every step above has succeeded, so a login that threw keeps
            // whatever flag value was stored before.
            advancedRegistrationStorage.updateNeedForOpeningAdvRegActivity(true);


        } catch (KnownException e) {
            throw new UCException(e);
        } catch (ParseException ex){
            throw new UCException(ex);
        }
    }

    /**
     * A missing token means not logged in. With a token, the registration flag decides between the
     * two logged-in states.
     */
    public LoginStatus isLoggedIn() {
        LoginStatus loginStatus;
        String authToken = authStorage.getAuthToken();

        if (authToken == null) {
            loginStatus = LoginStatus.NotLoggendIn;
        } else {
            if (advancedRegistrationStorage.isNeedForOpeningAdvRegActivity()) {
                loginStatus = LoginStatus.LoggedButNotFilledLackingParams;
            } else {
                loginStatus = LoginStatus.FullyLoggedIn;
            }
        }

        return loginStatus;
    }

    public void logout() {
        // Clears the token first, then the registration, profile, settings, search-settings, push
        // and chat stores.
        authStorage.clearAuthToken();
        advancedRegistrationStorage.clearAll();
        profileStorage.clearProfile();
        mySettingsStorage.clearSettings();
        settingsOfFindsStorage.clearSettingsFinds();
        pushStorage.clearStorage();
        chatMessageStorage.clearStorage();
    }

    /**
     * Values returned by isLoggedIn, one per branch there.
     */
    public static enum LoginStatus {
        FullyLoggedIn,
        LoggedButNotFilledLackingParams,
        NotLoggendIn
    }
}
