package ru.briredor.client.entities.profile;

import java.util.List;

import ru.briredor.client.entities.Gender;

/**
 * Настройки поиска людей в том виде, в каком их отдаёт сервер.
 */
public class SettingsOfFindsNetwork {

    private final List<Long> langIds;
    private final List<Gender> sex;
    private final int ageFrom;
    private final int ageTo;
    private final int radius;

    public SettingsOfFindsNetwork(List<Long> langIds, List<Gender> sex, int ageFrom, int ageTo, int radius) {
        this.langIds = langIds;
        this.sex = sex;
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        this.radius = radius;
    }

    public List<Long> getLangIds() {
        return langIds;
    }

    public List<Gender> getSex() {
        return sex;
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
