/*
 * Read-only access to the committed profile. Unlike the editing use case, downloadProfile builds
 * the UserProfile entirely from profileStorage, with no network call and no working copy.
 */
package ru.briredor.client.usecases.profile;

import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.profile.UserProfile;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.references.ReferencesStorage;

public class ProfileUC {

    private ProfileStorage profileStorage;
    private ReferencesStorage referencesStorage;

    public ProfileUC(ProfileStorage profileStorage, ReferencesStorage referencesStorage) {
        this.profileStorage = profileStorage;
        this.referencesStorage = referencesStorage;
    }

    public UserProfile downloadProfile() {
        return new UserProfile(profileStorage.getUserId(),
                profileStorage.getUserFirstName(), profileStorage.getUserBirthday(),
                profileStorage.getSex(), profileStorage.getUserAge(), profileStorage.getUserAbout(),
                profileStorage.getUserLanguageIds(), profileStorage.getUserInterests(),
                profileStorage.getUserPhotoDescriptionsList());
    }

    /**
     * Reads the id straight from profileStorage, without building a full profile.
     */
    public long getMyId(){
        return profileStorage.getUserId();
    }

    /**
     * Uses the same referencesStorage lookup as the editing use case.
     */
    public Language getLanguageById(long languageId){
        return referencesStorage.getLanguageSafeById(languageId);
    }
}
