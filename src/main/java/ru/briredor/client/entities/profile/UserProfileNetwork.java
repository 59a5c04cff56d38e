/*
 * Immutable own profile as the server delivers it. It holds the same data as UserProfile, but with
 * language ids under langIDs and photos as a map rather than a list of PhotoDescription. Lists,
 * the map and the Calendar are stored and returned by reference.
 */
package ru.briredor.client.entities.profile;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.briredor.client.entities.Gender;

/**
 * Собственный профиль с сервера; photos - адреса фотографий по их id, ключ -1 - главная.
 */
public class UserProfileNetwork {

    private final long id;
    private final String firstName;
    private final Calendar birthday;
    private final Gender gender;
    private final String age;
    private final String about;
    private final List<Long> langIDs;
    private final List<Interest> interests;
    /**
     * Entry order depends on the Map passed in, so find the main photo by looking up key -1, not
     * by taking the first entry.
     */
    private final Map<Long, String> photos;

    public UserProfileNetwork(long id, String firstName, Calendar birthday, Gender gender, String age, String about, List<Long> langIDs, List<Interest> interests, Map<Long, String> photos) {
        this.id = id;
        this.firstName = firstName;
        this.birthday = birthday;
        this.gender = gender;
        this.age = age;
        this.about = about;
        this.langIDs = langIDs;
        this.interests = interests;
        this.photos = photos;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public Calendar getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getAbout() {
        return about;
    }

    public List<Long> getLangIDs() {
        return langIDs;
    }

    public List<Interest> getInterests() {
        return interests;
    }

    public Map<Long, String> getPhotos() {
        return photos;
    }
}
