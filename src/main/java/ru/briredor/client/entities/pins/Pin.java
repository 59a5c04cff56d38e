/*
 * Immutable map pin with its author's id, first name and avatar URL, the text, photo URLs,
 * language flag paths, a read flag and its creation time. All values come in through the one
 * constructor and leave through getters. The two ArrayLists and the Calendar are handed out as the
 * same objects, so a caller that changes them changes this pin too.
 */
package ru.briredor.client.entities.pins;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Заметка пользователя на карте; языки автора - адреса картинок флагов.
 */
public class Pin {

    private final long id;
    private final ArrayList<String> langPaths;
    private final double lat;
    private final double lng;
    private final long userID;
    private final String firstName;
    private final String text;
    private final String userAvatarUrl;
    private final ArrayList<String> userPhotosUrl;
    /**
     * Fixed at construction, so a change of read state needs a new Pin.
     */
    private final boolean readByUser;
    /**
     * Calendar is mutable, so copy the value from getCreatedOn before calling add or set on it.
     */
    private final Calendar createdOn;

    public Pin(long id, ArrayList<String> langPaths, double lat, double lng, long userID, String firstName, String text, String userAvatarUrl, ArrayList<String> userPhotosUrl, boolean readByUser, Calendar createdOn) {
        this.id = id;
        this.langPaths = langPaths;
        this.lat = lat;
        this.lng = lng;
        this.userID = userID;
        this.firstName = firstName;
        this.text = text;
        this.userAvatarUrl = userAvatarUrl;
        this.userPhotosUrl = userPhotosUrl;
        this.readByUser = readByUser;
        this.createdOn = createdOn;
    }

    public long getId() {
        return id;
    }

    public ArrayList<String> getLangPaths() {
        return langPaths;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getUserID() {
        return userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getText() {
        return text;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public ArrayList<String> getUserPhotosUrl() {
        return userPhotosUrl;
    }

    public boolean isReadByUser() {
        return readByUser;
    }

    public Calendar getCreatedOn() {
        return createdOn;
    }
}
