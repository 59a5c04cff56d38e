package ru.briredor.client.logic.language;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.briredor.client.entities.Language;
import ru.briredor.client.storage.references.ReferencesStorage;

/**
 * Picks a Language from the references storage by comparing system languages with the device
 * locale's language code.
 */
public class LanguageLogic {

    private Context appContext;
    private ReferencesStorage referencesStorage;

    public LanguageLogic(Context appContext, ReferencesStorage referencesStorage) {
        this.appContext = appContext;
        this.referencesStorage = referencesStorage;
    }

    /**
     * Возвращает системный язык, совпадающий с языком устройства.
     * Если совпадения нет, возвращает системный английский, а без него - первый системный язык из списка.
     *
     * @return Language object from the references storage
     */
    public Language recognizeLanguageToBeUsedWithServer() {
        // Locale.getLanguage() gives the lowercase ISO 639 code, for example "ru" on a
        // Russian-language device.
        String systemLanguageCode = Locale.getDefault().getLanguage();
        List<Language> languages = referencesStorage.getLanguages();

        // The stored two-letter code goes through new Locale(...) so it is normalised the same way
        // as the device code before the two are compared.
        for (Language language : languages) {
            if (language.isSystem())
                if (new Locale(language.getTwoLetterCode()).getLanguage().equals(systemLanguageCode))
                    return language;
        }
        for (Language language : languages) {
            if (language.isSystem())
                if ("en".equals(language.getTwoLetterCode()))
                    return language;
        }
        // Fallback: any system language
        for (Language language : languages) {
            if (language.isSystem())
                return language;
        }
        // Reached only when the storage holds no system language at all, which includes an empty
        // list.
        throw new RuntimeException("No system language found");
    }

    /**
     * @return The system language matching the device language, or null if there is none
     */
    public Language recognizeSystemLanguage() {
        String systemLanguageCode = Locale.getDefault().getLanguage();
        List<Language> languages = referencesStorage.getLanguages();

        Language systemLanguage = null;
        for (Language language : languages) {
            if (language.isSystem())
                if (new Locale(language.getTwoLetterCode()).getLanguage().equals(systemLanguageCode))
                    return language;
        }
        return systemLanguage;
    }
}
