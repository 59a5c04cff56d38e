/*
 * Loads a list of offered languages into ReferencesStorage, then asks LanguageLogic for the server
 * language under different default locales. It also swaps the offered list to cover the case where
 * English is missing.
 */
package ru.briredor.client.logic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import ru.briredor.client.HostRunner;
import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.storage.references.ReferencesStorage;

import static org.junit.Assert.assertEquals;

/**
 * The language the app speaks with the server: the device's own if the server offers it, else
 * English, else the first one offered.
 */
@RunWith(HostRunner.class)
public class ServerLanguageTest {

    /**
     * Captured when the test instance is built, because Locale.setDefault changes the whole JVM
     * and would otherwise leak into later tests.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    @Test
    public void deviceLanguageThenEnglishThenFirst() {
        ReferencesStorage references = new ReferencesStorage(RuntimeEnvironment.getApplication());
        LanguageLogic logic = new LanguageLogic(RuntimeEnvironment.getApplication(), references);
        // Deutsch is the only entry whose last flag is false, and the test expects a German device
        // not to get it.
        references.updateReferences(Collections.<Complaint>emptyList(), Arrays.asList(
                new Language(1, "Русский", "ru", "", true), new Language(2, "English", "en", "", true),
                new Language(3, "Deutsch", "de", "", false)));

        Locale.setDefault(new Locale("ru"));
        assertEquals(1, logic.recognizeLanguageToBeUsedWithServer().getId());
        Locale.setDefault(Locale.GERMAN);
        // A German device matches no usable entry, so English, id 2, is chosen.
        assertEquals(2, logic.recognizeLanguageToBeUsedWithServer().getId());

        references.updateReferences(Collections.<Complaint>emptyList(), Arrays.asList(
                new Language(1, "Русский", "ru", "", true), new Language(4, "Français", "fr", "", true)));
        // With no English offered, a German device gets the first entry, id 1.
        assertEquals(1, logic.recognizeLanguageToBeUsedWithServer().getId());
    }
}
