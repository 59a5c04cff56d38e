/*
 * Immutable own profile kept on the device: first name, birthday, gender, an age string, the about
 * text, language ids, interests and photo descriptions. Its photos are a list of PhotoDescription,
 * each with its own order and local file path, where UserProfileNetwork uses a map of addresses.
 * Lists and the Calendar are stored by reference, not copied.
 */
package ru.briredor.client.entities.profile;

import java.util.Calendar;
import java.util.List;

import ru.briredor.client.entities.Gender;

/**
 * Собственный профиль, сохранённый на устройстве.
 */
public class UserProfile {

    private final long id;
    private final String firstName;
    private final Calendar birthday;
    private final Gender gender;
    /**
     * Kept as a String beside birthday. Nothing here derives one from the other, so callers must
     * supply both consistently.
     */
    private final String age;
    private final String about;
    private final List<Long> langIds;
    private final List<Interest> interests;
    private final List<PhotoDescription> photoDescriptionsList;

    public UserProfile(long id, String firstName, Calendar birthday, Gender gender, String age, String about, List<Long> langIds, List<Interest> interests, List<PhotoDescription> photoDescriptionsList) {
        this.id = id;
        this.firstName = firstName;
        this.birthday = birthday;
        this.gender = gender;
        this.age = age;
        this.about = about;
        this.langIds = langIds;
        this.interests = interests;
        this.photoDescriptionsList = photoDescriptionsList;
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

    public List<Long> getLangIds() {
        return langIds;
    }

    public List<Interest> getInterests() {
        return interests;
    }

    public List<PhotoDescription> getPhotoDescriptionsList() {
        return photoDescriptionsList;
    }
}
