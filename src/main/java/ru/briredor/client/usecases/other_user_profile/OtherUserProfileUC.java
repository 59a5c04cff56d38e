/*
 * Loads another user's profile from the server and turns it into an OtherUserProfile, and lists
 * and sends complaints about that user. Each server call first resolves the language id to use
 * with the server and reads the stored auth token. It then wraps any NetworkException in a
 * UCException. The downloaded result is shaped in createOtherUserProfile, which builds a distance
 * label from string resources, resolves language ids through the references storage and wraps the
 * photo array as a list.
 */
package ru.briredor.client.usecases.other_user_profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.OtherUserProfile;
import ru.briredor.client.entities.profile.Interest;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.other_user_profile_api.DownloadOtherUserProfileResult;
import ru.briredor.client.network.other_user_profile_api.OtherUserProfileApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class OtherUserProfileUC {
    private Context appContext;
    private LanguageLogic languageLogic;
    private OtherUserProfileApi otherUserProfileApi;
    private AuthStorage authStorage;
    private ReferencesStorage referencesStorage;

    public OtherUserProfileUC(Context appContext, OtherUserProfileApi otherUserProfileApi, AuthStorage authStorage, LanguageLogic languageLogic, ReferencesStorage referencesStorage) {
        this.appContext = appContext;
        this.otherUserProfileApi = otherUserProfileApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.referencesStorage = referencesStorage;
    }

    /**
     * The profile is built only after a successful download. A network failure reaches the caller
     * as a UCException with the NetworkException as its cause, and no partial profile is returned.
     */
    public OtherUserProfile getOtherUser(long id) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        DownloadOtherUserProfileResult downloadOtherUserProfileResult;
        try {
            downloadOtherUserProfileResult = otherUserProfileApi.downloadOtherUserProfile(languageId, authToken, id);
        } catch (NetworkException e) {
            throw new UCException(e);
        }

        return createOtherUserProfile(downloadOtherUserProfileResult);
    }

    private OtherUserProfile createOtherUserProfile(DownloadOtherUserProfileResult downloadOtherUserProfileResult) {
        String firstName = downloadOtherUserProfileResult.getFirstName();
        int age = downloadOtherUserProfileResult.getAge();

        // A null distance means the server sent none, so the user sees the fixed
        // incorrect-distance text instead of a number. Otherwise the resource suffix is appended
        // directly with no separator. PeopleListUC, by contrast, inserts a space.
        String distanceToUser;
        if (downloadOtherUserProfileResult.getDistanceToUser() == null) {
            distanceToUser = appContext.getString(R.string.distance_to_user_incorrect);
        } else {
            distanceToUser = downloadOtherUserProfileResult.getDistanceToUser() + appContext.getString(R.string.distance_to_user);
        }

        String about = downloadOtherUserProfileResult.getAbout();
        // Each language id is turned into a Language through the references storage, keeping the
        // server's order.
        List<Language> languages = parseLanguages(downloadOtherUserProfileResult.getLangIDs());
        List<Interest> interests = downloadOtherUserProfileResult.getInterests();
        // Arrays.asList returns a fixed-size list backed by the array. Adding to or removing from
        // the photos list later throws UnsupportedOperationException.
        List<String> photos = Arrays.asList(downloadOtherUserProfileResult.getPhotos());

        return new OtherUserProfile(firstName, age, distanceToUser, about, languages, interests, photos);
    }

    /**
     * Each id maps to one Language in the same order, and an empty id array gives an empty list.
     */
    private List<Language> parseLanguages(int[] langIDs) {
        List<Language> languages = new ArrayList<Language>();;
        for ( int i = 0; i < langIDs.length; i++ ) {
            languages.add(referencesStorage.getLanguageSafeById(langIDs[i]));
        }
        return languages;
    }

    /**
     * Complaint reasons come from the local references storage, with no network call.
     */
    public List<Complaint> getComplaints() {
        return referencesStorage.getComplaints();
    }

    /**
     * Returns null on success, and the Void type only signals completion. A network failure is
     * rethrown as UCException.
     */
    public Void sendComplaint(long complaintId, long otherUserId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            otherUserProfileApi.sendComplaint(languageId, authToken, complaintId, otherUserId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }

        return null;
    }
}
