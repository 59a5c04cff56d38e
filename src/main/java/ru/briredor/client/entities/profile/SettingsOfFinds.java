/*
 * Immutable people-search filter: language ids, accepted genders, an age range and a radius. The
 * constructor stores the values as given, with no check that ageFrom is at most ageTo, and keeps
 * the lists by reference. SettingsOfFindsNetwork extends it only to add getters under other names.
 */
package ru.briredor.client.entities.profile;

import java.util.List;

import ru.briredor.client.entities.Gender;

/**
 * Настройки поиска людей.
 */
public class SettingsOfFinds {

    private final List<Long> languageIds;
    private final List<Gender> sexPreferences;
    private final int ageFrom;
    private final int ageTo;
    private final int radius;

    public SettingsOfFinds(List<Long> languageIds, List<Gender> sexPreferences, int ageFrom, int ageTo, int radius) {
        this.languageIds = languageIds;
        this.sexPreferences = sexPreferences;
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.radius = radius;
    }

    public List<Long> getLanguageIds() {
        return languageIds;
    }

    public List<Gender> getSexPreferences() {
        return sexPreferences;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public int getRadius() {
        return radius;
    }
}
