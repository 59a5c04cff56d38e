package ru.briredor.client.entities.profile;

import java.util.List;

import ru.briredor.client.entities.Gender;

/**
 * Настройки поиска людей в том виде, в каком их отдаёт сервер: те же данные под другими именами.
 */
public class SettingsOfFindsNetwork extends SettingsOfFinds {

    public SettingsOfFindsNetwork(List<Long> langIds, List<Gender> sex, int ageFrom, int ageTo, int radius) {
        super(langIds, sex, ageFrom, ageTo, radius);
    }

    public List<Long> getLangIds() {
        return getLanguageIds();
    }

    public List<Gender> getSex() {
        return getSexPreferences();
    }
}
