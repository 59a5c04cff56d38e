/*
 * Reads and sets the flag that decides whether the welcome screen is shown, delegating both to
 * WelcomeStorage; this class offers no way to clear the flag again.
 */
package ru.briredor.client.usecases.welcome;

import android.content.Context;

import ru.briredor.client.storage.welcome.WelcomeStorage;

public class WelcomeUC {

    private Context context;
    private WelcomeStorage welcomeStorage;

    public WelcomeUC(Context context, WelcomeStorage welcomeStorage) {
        this.context = context;
        this.welcomeStorage = welcomeStorage;
    }

    public boolean isHideWelcomeScreen() {
        return welcomeStorage.isHideWelcomeScreen();
    }

    public void hideWelcomeScreen() {
        welcomeStorage.hideWelcomeScreen();
    }
}
