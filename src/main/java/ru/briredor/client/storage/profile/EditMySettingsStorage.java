/*
 * Stores two boolean profile settings, showing in search and a message flag, under separate keys
 * in the "edit_my_settings" preferences file. saveMySettings writes both in turn, the getters read
 * each back, and clearSettings removes both keys.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;

import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class EditMySettingsStorage {

    private final String FILE_NAME_MY_SETTINGS = "edit_my_settings";

    private final String KEY_SHOW_ME_IN_THE_SEARCH = "show_me_in_the_search";
    private final String KEY_MESSAGE = "message";

    private Context context;
    private SharedPreferencesStorage sharedPreferences;

    public EditMySettingsStorage(Context context) {
        this.context = context;
        this.sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_MY_SETTINGS);
    }

    /**
     * Writes show-in-search first and then the message flag; each goes through its own public
     * setter, which can also be called alone.
     */
    public void saveMySettings(boolean showMeInTheSearch, boolean message) throws StorageException {
        saveShowMeInTheSearch(showMeInTheSearch);
        saveMessage(message);
    }

    public void saveMessage(boolean message) {
        sharedPreferences.saveSharedPrefBoolean(KEY_MESSAGE, message);
    }

    public void saveShowMeInTheSearch(boolean showMeInTheSearch) {
        sharedPreferences.saveSharedPrefBoolean(KEY_SHOW_ME_IN_THE_SEARCH, showMeInTheSearch);
    }

    public boolean getShowMeInTheSearch() {
        return sharedPreferences.getSharedPrefBoolean(KEY_SHOW_ME_IN_THE_SEARCH);
    }

    public boolean getMessage() {
        return sharedPreferences.getSharedPrefBoolean(KEY_MESSAGE);
    }

    /**
     * Removes the keys instead of writing false, so later reads get whatever getSharedPrefBoolean
     * returns for a missing key.
     */
    public void clearSettings() {
        clearShowMeInTheSearch();
        clearMessage();
    }

    private void clearMessage() {
        sharedPreferences.removePref(KEY_MESSAGE);
    }

    private void clearShowMeInTheSearch() {
        sharedPreferences.removePref(KEY_SHOW_ME_IN_THE_SEARCH);
    }
}
