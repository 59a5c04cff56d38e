/*
 * Fetches preview profiles for a people list, both the first page and later pages by offset. Each
 * network response is converted into a PreviewUserProfile with a distance label and resolved
 * languages. Both fetch methods resolve the server language id and the auth token before calling
 * the API. Their results come back in a ContentPreviewPageListener, which pairs a profile list
 * with a flag saying whether anything new arrived. Paging appends new profiles to the list the
 * caller passes in, so the caller's list grows in place.
 */
package ru.briredor.client.usecases.people_list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.PreviewUserProfile;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.people_list.PeopleListApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class PeopleListUC {
    private Context context;
    private PeopleListApi peopleListApi;
    private LanguageLogic languageLogic;
    private AuthStorage authStorage;
    private ReferencesStorage referencesStorage;

    public PeopleListUC(Context context, LanguageLogic languageLogic, AuthStorage authStorage, PeopleListApi peopleListApi, ReferencesStorage referencesStorage) {
        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.peopleListApi = peopleListApi;
        this.referencesStorage = referencesStorage;
    }

    /**
     * The first page is always flagged as needing an update, even when the server returns no
     * profiles.
     */
    public ContentPreviewPageListener downloadPeople() throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            List<PeopleListApi.NetworkResponse> networkResponses = peopleListApi.loadUserProfileList(languageId, authToken);
            List<PreviewUserProfile> previewUserProfiles = parseNetworkResponse(networkResponses);

            return new ContentPreviewPageListener(true, previewUserProfiles);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * The caller's list must be mutable. It is extended in place and the same instance is returned
     * inside the listener. For example, if a call at offset 20 yields no profiles, the flag is
     * false and the list is returned unchanged.
     */
    public ContentPreviewPageListener uploadProfilesWithOffset(int offset, List<PreviewUserProfile> currentProfilesList) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            List<PeopleListApi.NetworkResponse> networkResponses = peopleListApi.uploadProfilesWithOffset(languageId, authToken, offset);
            List<PreviewUserProfile> newProfilesList = parseNetworkResponse(networkResponses);

            boolean isNeedUpdate = !newProfilesList.isEmpty();
            // This runs only after the download and parsing succeed, so a NetworkException leaves
            // the caller's list untouched.
            currentProfilesList.addAll(newProfilesList);
            return new ContentPreviewPageListener(isNeedUpdate, currentProfilesList);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    private List<PreviewUserProfile> parseNetworkResponse(List<PeopleListApi.NetworkResponse> networkResponses) {
        List<PreviewUserProfile> previewUserProfiles = new ArrayList<PreviewUserProfile>();
        for ( int i = 0; i < networkResponses.size(); i++) {
            // The label is the distance value, a space, then the resource suffix. For a distance
            // of 5, that gives "5 " followed by the suffix.
            String distance = networkResponses.get(i).getDistance() + " " + context.getResources().getString(R.string.distance_to_user);
            List<Language> languages = new ArrayList<Language>();
            // Language ids for this profile are resolved one by one through the references
            // storage, in server order.
            for ( int j = 0; j < networkResponses.get(i).getLanguages().size(); j++ ) {
                languages.add(referencesStorage.getLanguageSafeById(networkResponses.get(i).getLanguages().get(j)));
            }

            previewUserProfiles.add(
                    new PreviewUserProfile(
                            networkResponses.get(i).getId(),
                            networkResponses.get(i).getAvatar(),
                            networkResponses.get(i).getName(),
                            networkResponses.get(i).getAge(),
                            distance,
                            languages
                    )
            );
        }
        return previewUserProfiles;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing PeopleListUC. It only
     * carries the update flag and the profile list handed to its constructor.
     */
    public class ContentPreviewPageListener {

        public ContentPreviewPageListener(boolean isNeedUpdate, List<PreviewUserProfile> previewUserProfileList) {
            this.isNeedUpdate = isNeedUpdate;
            this.previewUserProfileList = previewUserProfileList;
        }

        private boolean isNeedUpdate;

        public boolean isNeedUpdate() {
            return isNeedUpdate;
        }

        public List<PreviewUserProfile> getPreviewUserProfileList() {
            return previewUserProfileList;
        }

        private List<PreviewUserProfile> previewUserProfileList;
    }
}
