/*
 * Stores two boolean user options, whether to appear in search and a message flag, in a
 * preferences file named my_settings, each under its own key. saveMySettings writes both flags,
 * the getters read them, and clearSettings removes both.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;

import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class MySettingsStorage {

    private Context context;
    private SharedPreferencesStorage sharedPreferences;

    private final String FILE_NAME_MY_SETTINGS = "my_settings";
    private final String KEY_SHOW_ME_IN_THE_SEARCH = "show_me_in_the_search";
    private final String KEY_MESSAGE = "message";

    public MySettingsStorage(Context context) {
        this.context=context;
        sharedPreferences = new SharedPreferencesStorage(context,FILE_NAME_MY_SETTINGS);
    }

    /**
     * Writes the search-visibility flag first and then the message flag. saveMessage is private,
     * so outside callers can set the message flag only through this method.
     */
    public void saveMySettings(boolean showMeInTheSearch, boolean message) throws StorageException{
        saveShowMeInTheSearch(showMeInTheSearch);
        saveMessage(message);
    }

    private void saveMessage(boolean message) {
        sharedPreferences.saveSharedPrefBoolean(KEY_MESSAGE,message);
    }

    public void saveShowMeInTheSearch(boolean showMeInTheSearch) {
        sharedPreferences.saveSharedPrefBoolean(KEY_SHOW_ME_IN_THE_SEARCH,showMeInTheSearch);
    }

    public boolean getShowMeInTheSearch(){
        return sharedPreferences.getSharedPrefBoolean(KEY_SHOW_ME_IN_THE_SEARCH);
    }

    public boolean getMessage(){
        return sharedPreferences.getSharedPrefBoolean(KEY_MESSAGE);
    }

    public void clearSettings(){
        clearShowMeInTheSearch();
        clearMessage();
    }

    private void clearMessage(){
        sharedPreferences.removePref(KEY_MESSAGE);
    }

    private void clearShowMeInTheSearch(){
        sharedPreferences.removePref(KEY_SHOW_ME_IN_THE_SEARCH);
    }
}
