/*
 * Gives the language-selection step the language list held in ReferencesStorage, returning that
 * list as is with no filtering or sorting.
 */
package ru.briredor.client.usecases.sel_lang;

import java.util.List;

import ru.briredor.client.entities.Language;
import ru.briredor.client.storage.references.ReferencesStorage;

public class SelectLanguagesUC {

    private ReferencesStorage referencesStorage;

    public SelectLanguagesUC(ReferencesStorage referencesStorage) {
        this.referencesStorage = referencesStorage;
    }

    public List<Language> getAllLanguages() {
        return referencesStorage.getLanguages();
    }
}
