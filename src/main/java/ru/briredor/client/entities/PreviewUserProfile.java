/*
 * Compact user preview with id, avatar string, name, age, distance text and languages. All are set
 * once in the constructor and returned unchanged by the getters.
 */
package ru.briredor.client.entities;

import java.util.List;

public class PreviewUserProfile { // превью профиля
    private long id; //id юзера
    private String avatar;
    private String name;
    private int age;
    private String distance;
    /**
     * Stored by reference; the getter returns the caller's original list, so later edits to that
     * list show here.
     */
    private List<Language> languages;

    public PreviewUserProfile(long id, String avatar, String name, int age, String distance, List<Language> languages) {
        this.id = id;
        this.avatar = avatar;
        this.name = name;
        this.age = age;
        this.distance = distance;
        this.languages = languages;
    }

    public long getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getDistance() {
        return distance;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
