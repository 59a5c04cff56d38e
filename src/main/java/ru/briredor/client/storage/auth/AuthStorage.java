/*
 * Keeps one auth token in a SharedPreferences-backed store named "AuthStorage", so it survives app
 * restarts until cleared.
 */
package ru.briredor.client.storage.auth;

import android.content.Context;

import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class AuthStorage {

    private final String SHARED_PREF_FILENAME = "AuthStorage";
    private final String AUTH_TOKEN_KEY = "AuthToken";

    private SharedPreferencesStorage storage;

    public AuthStorage(Context appContext) {
        storage = new SharedPreferencesStorage(appContext, SHARED_PREF_FILENAME);
    }

    public String getAuthToken() {
        // The key is checked first so that a missing token comes back as null.
        return !storage.hasKey(AUTH_TOKEN_KEY)
                ? null
                : storage.getSharedPrefString(AUTH_TOKEN_KEY);
    }

    public void saveAuthToken(String token) {
        storage.saveSharedPrefString(AUTH_TOKEN_KEY, token);
    }

    public void clearAuthToken() {
        storage.removePref(AUTH_TOKEN_KEY);
    }

}
