/*
 * Read-only view of another user's profile: name, age, distance text, about text, and lists of
 * languages, interests and photo strings. The constructor stores each argument as given, and the
 * getters hand the same references back. So the lists stay shared with whoever built the object.
 */
package ru.briredor.client.entities;

import java.util.List;

import ru.briredor.client.entities.profile.Interest;

/**
 * Профиль для другого пользователя
 */
public class OtherUserProfile {

    private String firstName;
    private int age;
    /**
     * Distance is kept as ready text rather than a number, so no unit or arithmetic is applied
     * here.
     */
    private String distanceToUser;
    private String about;
    private List<Language> languages;
    private List<Interest> interests;
    private List<String> photos;

    public OtherUserProfile(String firstName, int age, String distanceToUser, String about, List<Language> languages, List<Interest> interests, List<String> photos) {
        this.firstName = firstName;
        this.age = age;
        this.distanceToUser = distanceToUser;
        this.about = about;
        this.languages = languages;
        this.interests = interests;
        this.photos = photos;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getAge() {
        return age;
    }

    public String getDistanceToUser() {
        return distanceToUser;
    }

    public String getAbout() {
        return about;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Interest> getInterests() {
        return interests;
    }

    public List<String> getPhotos() {
        return photos;
    }
}
