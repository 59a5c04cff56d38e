/*
 * Stores the search-filter settings (preferred genders, an age range, a radius and language ids)
 * in a preferences file named edit_settings_finds, through a SharedPreferencesStorage wrapper.
 * Each value has its own key. The bulk save and clear methods call the single-field methods in
 * turn, and callers can also write any field on its own. Genders are written as string-resource
 * text, not as enum names, and are read back by comparing each entry with the male string.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.storage.R;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class EditSettingsOfFindsStorage {

    /**
     * Used only to look up the string resources that encode genders.
     */
    private Context context;
    private SharedPreferencesStorage sharedPreferences;

    private final String FILE_NAME_MY_SETTINGS = "edit_settings_finds";
    private final String KEY_LANG_PREFERENCES_IDS = "language_preferences_ids";
    private final String KEY_SEX_PREFERENCES = "sex_preferences";
    private final String KEY_AGE_FROM = "age_from";
    private final String KEY_AGE_TO = "age_to";
    private final String KEY_RADIUS = "radius";

    public EditSettingsOfFindsStorage(Context context) {
        this.context = context;
        sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_MY_SETTINGS);
    }

    /**
     * Writes the fields in a fixed order, each as a separate write. If a step throws, the fields
     * already written stay saved. For example, a null sexPreferences list fails after the language
     * ids are stored.
     */
    public void saveSettingsFinds(List<Gender> sexPreferences, int ageFrom, int ageTo, int radius,
                                  List<Long> languagesIds) throws StorageException {
        saveLanguagePreferences(languagesIds);
        saveSexPreferences(sexPreferences);
        saveAgeFrom(ageFrom);
        saveAgeTo(ageTo);
        saveRadius(radius);
    }

    public void saveLanguagePreferences(List<Long> languagesIds) {
        sharedPreferences.saveSharedPrefLongList(KEY_LANG_PREFERENCES_IDS, languagesIds);
    }

    /**
     * A Male entry becomes the R.string.male text, and any other entry, null included, becomes the
     * female text. For example, [Male, Female] is stored as two strings. A null list throws a
     * NullPointerException on size().
     */
    public void saveSexPreferences(List<Gender> sexPreferences) {
        List<String> genderStringList = new ArrayList<>();
        for (int i = 0; i < sexPreferences.size(); i++) {
            if (sexPreferences.get(i) == Gender.Male)
                genderStringList.add(context.getResources().getString(R.string.male));
            else
                genderStringList.add(context.getResources().getString(R.string.female));
        }
        sharedPreferences.saveSharedPrefStringList(KEY_SEX_PREFERENCES, genderStringList);
    }

    public void saveAgeFrom(int ageFrom) {
        sharedPreferences.saveSharedPrefInt(KEY_AGE_FROM, ageFrom);
    }

    public void saveAgeTo(int ageTo) {
        sharedPreferences.saveSharedPrefInt(KEY_AGE_TO, ageTo);
    }

    public void saveRadius(int radius) {
        sharedPreferences.saveSharedPrefInt(KEY_RADIUS, radius);
    }

    public List<Long> getLanguageIds(){
        return sharedPreferences.getSharedPrefLongList(KEY_LANG_PREFERENCES_IDS);
    }

    /**
     * This is the inverse of saveSexPreferences. An entry equal to the male string from the
     * resources in force when it is read maps to Male, and every other entry maps to Female. So
     * the result depends on the resources at read time, not at save time.
     */
    public List<Gender> getSexPreferences(){
        List<String> genderStringList = sharedPreferences.getSharedPrefStringList(KEY_SEX_PREFERENCES);
        List<Gender> genderList = new ArrayList<>();
        for (int i = 0; i < genderStringList.size(); i++) {
            if (genderStringList.get(i).equals(context.getResources().getString(R.string.male)))
                genderList.add(Gender.Male);
            else
                genderList.add(Gender.Female);
        }
        return genderList;
    }

    public int getAgeFrom(){
        return sharedPreferences.getSharedPrefInt(KEY_AGE_FROM);
    }

    public int getAgeTo(){
        return sharedPreferences.getSharedPrefInt(KEY_AGE_TO);
    }

    public int getRadius(){
        return sharedPreferences.getSharedPrefInt(KEY_RADIUS);
    }

    /**
     * Removes all five keys, which puts every getter back to whatever the wrapper returns for an
     * absent key.
     */
    public void clearSettingsFinds(){
        clearLanguagePreferences();
        clearSexPreferences();
        clearAgeFrom();
        clearAgeTo();
        clearRadius();
    }

    private void clearLanguagePreferences(){
        sharedPreferences.removePref(KEY_LANG_PREFERENCES_IDS);
    }

    private void clearSexPreferences(){
        sharedPreferences.removePref(KEY_SEX_PREFERENCES);
    }

    private void clearAgeFrom(){
        sharedPreferences.removePref(KEY_AGE_FROM);
    }

    private void clearAgeTo(){
        sharedPreferences.removePref(KEY_AGE_TO);
    }

    private void clearRadius(){
        sharedPreferences.removePref(KEY_RADIUS);
    }

}
