/*
 * Handles the user's own settings, a show-in-search flag and a message flag, with two stores:
 * mySettingsStorage holds the committed values and editMySettingsStorage holds a working copy.
 * downloadMySettings seeds the copy from local storage without any network call, and the two save
 * methods change it. updateMySettingsOnServerAndStorage sends the copy through mySettingsApi
 * before committing it locally. Every public method returns a MySettings built from the working
 * copy.
 */
package ru.briredor.client.usecases.profile;

import android.content.Context;

import ru.briredor.client.entities.profile.MySettings;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.MySettingsApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.profile.EditMySettingsStorage;
import ru.briredor.client.storage.profile.MySettingsStorage;
import ru.briredor.client.usecases.exception.UCException;

public class MySettingsUC {

    private Context context;
    private LanguageLogic languageLogic;
    private AuthStorage authStorage;
    private MySettingsApi mySettingsApi;
    private MySettingsStorage mySettingsStorage;
    private EditMySettingsStorage editMySettingsStorage;


    public MySettingsUC(Context context, LanguageLogic languageLogic, AuthStorage authStorage,
                        MySettingsApi mySettingsApi, MySettingsStorage mySettingsStorage,
                        EditMySettingsStorage editMySettingsStorage) {

        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.mySettingsApi = mySettingsApi;
        this.mySettingsStorage = mySettingsStorage;
        this.editMySettingsStorage = editMySettingsStorage;

    }

    public MySettings downloadMySettings() throws UCException {
        // Clearing before copying makes the working copy start from the committed values.
        editMySettingsStorage.clearSettings();

        try {
            editMySettingsStorage.saveMySettings(mySettingsStorage.getShowMeInTheSearch(), mySettingsStorage.getMessage());
        } catch (StorageException e) {
            throw new UCException(e);
        }

        return loadMySettingsFromEditStorage();
    }

    /**
     * Changes only the working copy. The server sees it at the next
     * updateMySettingsOnServerAndStorage.
     */
    public MySettings saveShowMeInTheSearchOnStorage(Boolean showMe){
        editMySettingsStorage.saveShowMeInTheSearch(showMe);
        return loadMySettingsFromEditStorage();
    }

    public MySettings saveMessage(boolean activeMessage){
        editMySettingsStorage.saveMessage(activeMessage);
        return loadMySettingsFromEditStorage();
    }

    public MySettings updateMySettingsOnServerAndStorage() throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            int showMe;

            //пре-обработка
            if (editMySettingsStorage.getShowMeInTheSearch()){
                showMe = 1;
            }else {
                showMe = 0;
            }

            mySettingsApi.updateShowMeInTheSearch(showMe, editMySettingsStorage.getMessage(), languageId, authToken);
            // Committed locally only after the API call returns. A NetworkException leaves
            // mySettingsStorage unchanged, while the working copy keeps the edits.
            mySettingsStorage.saveMySettings(editMySettingsStorage.getShowMeInTheSearch(), editMySettingsStorage.getMessage());

        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }

        return loadMySettingsFromEditStorage();
    }

    private MySettings loadMySettingsFromEditStorage(){
        return new MySettings(editMySettingsStorage.getShowMeInTheSearch(),
                editMySettingsStorage.getMessage());
    }
}
