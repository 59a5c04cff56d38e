/*
 * Remembers in the "welcome" preferences file whether the welcome screen has been dismissed.
 */
package ru.briredor.client.storage.welcome;

import android.content.Context;

import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class WelcomeStorage {

    private SharedPreferencesStorage sharedPreferences;
    private Context context;

    private final String FILE_NAME_WELCOME = "welcome";
    private final String KEY_IS_SHOW_WELCOME = "is_show_welcome";

    public WelcomeStorage(Context context){
        this.context = context;
        sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_WELCOME);
    }

    /**
     * Returns true once hideWelcomeScreen has stored true under this key; nothing in this class
     * sets it back.
     */
    public boolean isHideWelcomeScreen(){
        return sharedPreferences.getSharedPrefBoolean(KEY_IS_SHOW_WELCOME);
    }

    public void hideWelcomeScreen(){
        sharedPreferences.saveSharedPrefBoolean(KEY_IS_SHOW_WELCOME, true);
    }

}
