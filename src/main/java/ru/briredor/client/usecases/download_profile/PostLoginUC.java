/*
 * Runs after login to send the push token to the server and, when the local profile is due for a
 * refresh, to replace it with fresh server data. downloadAndSaveUserInfo is the entry point: it
 * sends the token, clears the profile, own-settings and search-settings stores, then downloads and
 * saves each in turn, and finally stamps the update date. Network and storage failures at any step
 * come out as UCException, and whatever was saved before the failure stays in place. The private
 * helpers copy fields from the network objects into the matching storage calls.
 */
package ru.briredor.client.usecases.download_profile;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.Interest;
import ru.briredor.client.entities.profile.MySettings;
import ru.briredor.client.entities.profile.SettingsOfFindsNetwork;
import ru.briredor.client.entities.profile.UserProfileNetwork;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.MySettingsApi;
import ru.briredor.client.network.profile.ProfileApi;
import ru.briredor.client.network.profile.SettingsOfFindsApi;
import ru.briredor.client.network.push.PushApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.profile.MySettingsStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.profile.SettingsOfFindsStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.log.ALog;

public class PostLoginUC {

    private Context appContext;
    private ProfileApi profileApi;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private ReferencesStorage referencesStorage;
    private ProfileStorage profileStorage;
    private MySettingsStorage mySettingsStorage;
    private MySettingsApi mySettingsApi;
    private SettingsOfFindsApi settingsOfFindsApi;
    private SettingsOfFindsStorage settingsOfFindsStorage;
    private PushApi pushApi;

    public PostLoginUC(Context appContext, ProfileApi profileApi, AuthStorage authStorage, LanguageLogic languageLogic, ReferencesStorage referencesStorage,
                       ProfileStorage profileStorage, MySettingsStorage mySettingsStorage, MySettingsApi mySettingsApi, SettingsOfFindsApi settingsOfFindsApi,
                       SettingsOfFindsStorage settingsOfFindsStorage, PushApi pushApi) {
        this.appContext = appContext;
        this.profileApi = profileApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.referencesStorage = referencesStorage;
        this.profileStorage = profileStorage;
        this.mySettingsStorage = mySettingsStorage;
        this.mySettingsApi = mySettingsApi;
        this.settingsOfFindsApi = settingsOfFindsApi;
        this.settingsOfFindsStorage = settingsOfFindsStorage;
        this.pushApi = pushApi;
    }

    /**
     * The language ID and the stored auth token are read once, up front, and reused for every
     * server call below. The token argument is only passed to sendFirebaseToken and logged as
     * present or absent, so its value never reaches the log.
     */
    public void downloadAndSaveUserInfo(String token) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        ALog.info("********************************************************************************");
        ALog.info("token + " + (token != null ? "<hidden>" : null));
        ALog.info("********************************************************************************");

        try {


            // This is sent on every call, before the update check, so the server receives the
            // token even when the profile is still fresh. If this call fails, nothing below runs.
            pushApi.sendFirebaseToken(languageId, authToken, token);

            if (isNeedUpdate()) {
                // Clearing first means the download rewrites the three stores from scratch instead
                // of merging with old data. If a later step throws, those stores stay partly or
                // fully empty.
                clearProfile();

                UserProfileNetwork userProfileNetwork = profileApi.userProfileResponse(languageId, authToken);
                parseAndSaveUserProfileNetwork(userProfileNetwork);
                MySettings mySettings = mySettingsApi.mySettingsResponse(languageId, authToken);
                saveMySettings(mySettings);
                SettingsOfFindsNetwork settingsOfFindsNetwork = settingsOfFindsApi.settingsFindsResponse(languageId, authToken);
                parseAndSaveSettingsFindsNetwork(settingsOfFindsNetwork);
                // Stamped last, so a download that broke off is done again on the next run.
                profileStorage.saveDateUpdate();
            }

        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Delegates to the profile storage, and is also the gate inside downloadAndSaveUserInfo.
     */
    public boolean isNeedUpdate() {
        return profileStorage.isNeedUpdate();
    }

    /**
     * The profile fields are saved first and the photos downloaded only afterwards, so a photo
     * failure still leaves the text profile stored.
     */
    private void parseAndSaveUserProfileNetwork(UserProfileNetwork userProfileNetwork) throws UCException {
        long id = userProfileNetwork.getId();
        String firstName = userProfileNetwork.getFirstName();
        Calendar birthday = userProfileNetwork.getBirthday();
        Gender gender = userProfileNetwork.getGender();
        String age = userProfileNetwork.getAge();
        String about = userProfileNetwork.getAbout();
        // Names are looked up in the same order as the IDs, so the two lists saved below line up
        // index by index. For example, IDs [3, 7] give [name of 3, name of 7].
        List<String> languages = parseLanguages(userProfileNetwork.getLangIDs());
        List<Long> languageIDs = userProfileNetwork.getLangIDs();
        List<Interest> interests = userProfileNetwork.getInterests();

        try {
            profileStorage.saveProfile(id, firstName, birthday, gender, age, about, languages, languageIDs, interests);
        } catch (StorageException e) {
            throw new UCException(e);
        }

        parseAndSaveImages(userProfileNetwork.getPhotos());
    }

    private void parseAndSaveImages(Map<Long, String> photos) throws UCException {
        // Photos are downloaded and saved one at a time. The first download or storage failure
        // ends the loop, keeping the photos already saved and skipping the rest. An empty map
        // saves nothing.
        for (Map.Entry<Long, String> pair : photos.entrySet()) {
            try {
                Bitmap bitmap = profileApi.downloadImage(pair.getValue());

                profileStorage.savePhotoAndPhotoDescription(pair.getKey(), bitmap);
            } catch (NetworkException e) {
                throw new UCException(e);
            } catch (StorageException e) {
                throw new UCException(e);
            }
        }
    }

    /**
     * Unlike the other helpers, this lets StorageException through, and the catch in
     * downloadAndSaveUserInfo wraps it.
     */
    private void saveMySettings(MySettings mySettingsNetwork) throws StorageException {
        boolean showInSearch = mySettingsNetwork.isShowMeInTheSearch();
        boolean showMessages = mySettingsNetwork.isMessage();
        mySettingsStorage.saveMySettings(showInSearch, showMessages);
    }

    /**
     * Copies the search filters (gender list, age range, radius, language IDs) into storage as
     * received, with no range checks here.
     */
    private void parseAndSaveSettingsFindsNetwork(SettingsOfFindsNetwork settingsOfFindsNetwork) throws UCException {
        List<Long> languagesIds = settingsOfFindsNetwork.getLangIds();
        List<Gender> sexPreferences = settingsOfFindsNetwork.getSex();
        int ageFrom = settingsOfFindsNetwork.getAgeFrom();
        int ageTo = settingsOfFindsNetwork.getAgeTo();
        int radius = settingsOfFindsNetwork.getRadius();

        try {
            settingsOfFindsStorage.saveSettingsFinds(sexPreferences, ageFrom, ageTo, radius, languagesIds);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    private List<String> parseLanguages(List<Long> langIDs) {
        List<String> languages = new ArrayList<String>();

        for (int i = 0; i < langIDs.size(); i++) {
            languages.add(referencesStorage.getLanguageSafeById(langIDs.get(i)).getName());
        }

        return languages;
    }

    /**
     * Empties the three stores this class refills. It does not touch the auth token or the
     * references.
     */
    private void clearProfile() {
        profileStorage.clearProfile();
        mySettingsStorage.clearSettings();
        settingsOfFindsStorage.clearSettingsFinds();
    }
}
