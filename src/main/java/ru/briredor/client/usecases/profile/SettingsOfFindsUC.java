/*
 * Manages search preferences (wanted genders, age range, radius and language ids) with two stores:
 * settingsOfFindsStorage holds the committed values and editSettingsOfFindsStorage holds a working
 * copy. downloadSettingsFindsAndCreateEditStorage seeds the copy from the local store, and the
 * save methods change single fields of it. updateSettingsOfFindsForServerAndStorage converts the
 * copy into the server's format, sends it through settingsOfFindsApi, and only then writes it to
 * the local store. Every method returning SettingsOfFinds builds it with
 * loadSettingsFindsFromEditStorage.
 */
package ru.briredor.client.usecases.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.SettingsOfFinds;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.SettingsOfFindsApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.profile.EditSettingsOfFindsStorage;
import ru.briredor.client.storage.profile.SettingsOfFindsStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;

public class SettingsOfFindsUC {

    private Context appContext;
    private LanguageLogic languageLogic;
    private AuthStorage authStorage;
    private SettingsOfFindsApi settingsOfFindsApi;
    private SettingsOfFindsStorage settingsOfFindsStorage;
    private EditSettingsOfFindsStorage editSettingsOfFindsStorage;
    private ReferencesStorage referencesStorage;

    public SettingsOfFindsUC(Context appContext, LanguageLogic languageLogic, AuthStorage authStorage,
                         SettingsOfFindsApi settingsOfFindsApi, SettingsOfFindsStorage settingsOfFindsStorage,
                         EditSettingsOfFindsStorage editSettingsOfFindsStorage, ReferencesStorage referencesStorage) {

        this.appContext = appContext;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.settingsOfFindsApi = settingsOfFindsApi;
        this.settingsOfFindsStorage = settingsOfFindsStorage;
        this.editSettingsOfFindsStorage = editSettingsOfFindsStorage;
        this.referencesStorage = referencesStorage;

    }

    public SettingsOfFinds downloadSettingsFindsAndCreateEditStorage() throws UCException {
        // Clearing before copying makes the working copy start from the committed values. A
        // StorageException after the clear leaves the copy cleared.
        editSettingsOfFindsStorage.clearSettingsFinds();

        try {
            editSettingsOfFindsStorage.saveSettingsFinds(settingsOfFindsStorage.getSexPreferences(),
                    settingsOfFindsStorage.getAgeFrom(),
                    settingsOfFindsStorage.getAgeTo(), settingsOfFindsStorage.getRadius(),
                    settingsOfFindsStorage.getLanguageIds());
        } catch (StorageException e) {
            throw new UCException(e);
        }

        return loadSettingsFindsFromEditStorage();
    }

    public List<Long> getSelectLanguagesPreferences (){
        return editSettingsOfFindsStorage.getLanguageIds();
    }

    public List<Gender> getSelectGenderPreferences (){
        return editSettingsOfFindsStorage.getSexPreferences();
    }

    /**
     * Stores the radius and both age bounds in one call. Only the working copy changes.
     */
    public SettingsOfFinds saveProgressSeekBarsForStorage(Integer radius, int ageFrom, int ageTo) {
        editSettingsOfFindsStorage.saveRadius(radius);
        editSettingsOfFindsStorage.saveAgeFrom(ageFrom);
        editSettingsOfFindsStorage.saveAgeTo(ageTo);
        return loadSettingsFindsFromEditStorage();
    }

    public SettingsOfFinds saveLanguagesPreferences (List<Long> langId){
        editSettingsOfFindsStorage.saveLanguagePreferences(langId);
        return loadSettingsFindsFromEditStorage();
    }

    public SettingsOfFinds saveGenderPreferences (List<Gender> gender){
        editSettingsOfFindsStorage.saveSexPreferences(gender);
        return loadSettingsFindsFromEditStorage();
    }

    /**
     * Does the same as the age part of saveProgressSeekBarsForStorage, leaving the radius as it
     * was.
     */
    public SettingsOfFinds saveAgeRangeOnStorage (int ageFrom, int ageTo){
        editSettingsOfFindsStorage.saveAgeFrom(ageFrom);
        editSettingsOfFindsStorage.saveAgeTo(ageTo);
        return loadSettingsFindsFromEditStorage();
    }

    /**
     * The three arguments overwrite the working copy before anything is sent, so they stay there
     * even if the request fails.
     */
    public SettingsOfFinds updateSettingsOfFindsForServerAndStorage(int searchRadiusOnServer, int ageFromOnServer,
                                                    int ageToOnServer) throws UCException {

        //Сохраняем значения которые еще нужно будет сохранить в БД на сервере
        editSettingsOfFindsStorage.saveRadius(searchRadiusOnServer);
        editSettingsOfFindsStorage.saveAgeFrom(ageFromOnServer);
        editSettingsOfFindsStorage.saveAgeTo(ageToOnServer);

        //сперва получаем данные которые нам нужны чтобы
        // пред-обработав выполнить запрос
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        //преобразуем пол в понятный для сервера формат
        List<String> sexPreferences = new ArrayList<>();
        // For example, [Male, Female] becomes ["M", "F"]. Every non-Male entry, including null,
        // becomes "F", and order and duplicates are kept. An empty list sends an empty list.
        List<Gender> sexPreferencesForStorage = editSettingsOfFindsStorage.getSexPreferences();
        for (int i = 0; i < sexPreferencesForStorage.size(); i++) {
            if (sexPreferencesForStorage.get(i) == Gender.Male) {
                sexPreferences.add("M");
            } else {
                sexPreferences.add("F");
            }
        }

        // The API and the local store take the same values in different orders. The API takes
        // radius, language ids, converted sexes, then ages. saveSettingsFinds takes Gender values,
        // ages, radius, then language ids. The local store is written only after the server call
        // returns, so a NetworkException leaves settingsOfFindsStorage unchanged.
        try {
            //запрос на сервер
            settingsOfFindsApi.updateSettingsOfFinds(languageId, authToken,
                    editSettingsOfFindsStorage.getRadius(), editSettingsOfFindsStorage.getLanguageIds(),
                    sexPreferences, editSettingsOfFindsStorage.getAgeFrom(),
                    editSettingsOfFindsStorage.getAgeTo());

            //сохранение полученных парамеров в БД
            settingsOfFindsStorage.saveSettingsFinds(editSettingsOfFindsStorage.getSexPreferences(),
                    editSettingsOfFindsStorage.getAgeFrom(), editSettingsOfFindsStorage.getAgeTo(),
                    editSettingsOfFindsStorage.getRadius(), editSettingsOfFindsStorage.getLanguageIds());

        } catch (StorageException e) {
            throw new UCException(e);
        } catch (NetworkException e) {
            throw new UCException(e);
        }

        return loadSettingsFindsFromEditStorage();
    }

    /**
     * Returns the image field of the language that referencesStorage.getLanguageSafeById finds for
     * the id.
     */
    public String getLanguageImageById(Long languageId){
        return referencesStorage.getLanguageSafeById(languageId).getImage();
    }

    private SettingsOfFinds loadSettingsFindsFromEditStorage(){
        return new SettingsOfFinds(editSettingsOfFindsStorage.getLanguageIds(),
                editSettingsOfFindsStorage.getSexPreferences(), editSettingsOfFindsStorage.getAgeFrom(),
                editSettingsOfFindsStorage.getAgeTo(), editSettingsOfFindsStorage.getRadius());
    }
}
