/*
 * Keeps the user's search filters (preferred language ids, preferred genders, an age range and a
 * radius) in the "settings_finds" preferences file, one key per value. Each value has its own save
 * and get method, and saveSettingsFinds and clearSettingsFinds apply all the saves or all the
 * removals in one call. Genders are the only value translated on the way in and out: they are
 * written as localized resource strings and mapped back to Gender on read, so both directions
 * depend on the same R.string.male text.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.storage.R;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class SettingsOfFindsStorage {

    private SharedPreferencesStorage sharedPreferences;
    /**
     * Kept only for resource lookups when genders are converted to and from strings.
     */
    private Context context;

    private final String FILE_NAME_MY_SETTINGS = "settings_finds";
    private final String KEY_LANG_PREFERENCES_IDS = "language_preferences_ids";
    private final String KEY_SEX_PREFERENCES = "sex_preferences";
    private final String KEY_AGE_FROM = "age_from";
    private final String KEY_AGE_TO = "age_to";
    private final String KEY_RADIUS = "radius";

    public SettingsOfFindsStorage(Context context){
        this.context = context;
        sharedPreferences = new SharedPreferencesStorage(context, FILE_NAME_MY_SETTINGS);
    }

    /**
     * Writes the five values as separate preference writes in the order languages, genders,
     * ageFrom, ageTo, radius; nothing here checks that ageFrom is not above ageTo.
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
     * Any gender other than Male is stored as the female string, so [Male, Female] becomes [male
     * text, female text], with the list order kept.
     */
    public void saveSexPreferences(List<Gender> sexPreferences) {
        List<String> sexStringPreferences = new ArrayList<>();
        for (int i = 0; i < sexPreferences.size(); i++) {
            if(sexPreferences.get(i) == Gender.Male){
                sexStringPreferences.add(context.getResources().getString(R.string.male));
            } else {
                sexStringPreferences.add(context.getResources().getString(R.string.female));
            }
        }
        sharedPreferences.saveSharedPrefStringList(KEY_SEX_PREFERENCES, sexStringPreferences);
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

    public List<Long> getLanguageIds() {
        return sharedPreferences.getSharedPrefLongList(KEY_LANG_PREFERENCES_IDS);
    }

    /**
     * Reverses saveSexPreferences by comparing each stored string with the male text the resources
     * give at read time; every other string, including one that matches neither text, comes back
     * as Female.
     */
    public List<Gender> getSexPreferences() {
        List<Gender> genderList = new ArrayList<>();
        List<String> genderStringList = sharedPreferences.getSharedPrefStringList(KEY_SEX_PREFERENCES);
        for (int i = 0; i < genderStringList.size(); i++) {
            if(genderStringList.get(i).equals(context.getResources().getString(R.string.male))) {
                genderList.add(Gender.Male);
            } else {
                genderList.add(Gender.Female);
            }
        }
        return genderList;
    }

    public int getAgeFrom() {
        return sharedPreferences.getSharedPrefInt(KEY_AGE_FROM);
    }

    public int getAgeTo() {
        return sharedPreferences.getSharedPrefInt(KEY_AGE_TO);
    }

    public int getRadius() {
        return sharedPreferences.getSharedPrefInt(KEY_RADIUS);
    }


    /**
     * Removes every key this class writes, one removal per value, through the private helpers
     * below.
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
