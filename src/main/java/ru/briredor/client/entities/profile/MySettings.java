/*
 * Two immutable flags: whether the profile may appear in search, and the message setting. Changing
 * either needs a new object.
 */
package ru.briredor.client.entities.profile;

/**
 * Настройки приватности и уведомлений.
 */
public class MySettings {

    private final boolean showMeInTheSearch;
    private final boolean message;

    public MySettings(boolean showMeInTheSearch, boolean message) {
        this.showMeInTheSearch = showMeInTheSearch;
        this.message = message;
    }

    public boolean isShowMeInTheSearch() {
        return showMeInTheSearch;
    }

    public boolean isMessage() {
        return message;
    }
}
