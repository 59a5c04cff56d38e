/*
 * Persists which of four MDefaultFragmentSetting values is the default, as a plain string under
 * one key in the "AdvancedRegistrationStorage" preferences file. saveMDefaultFragment turns each
 * constant into its name and readMDefaultFragment turns the name back, so the two string tables
 * must stay in step.
 */
package ru.briredor.client.storage.m_def;

import android.content.Context;

import ru.briredor.client.entities.MDefaultFragmentSetting;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class MDefaultFragmentStorage {
    private final String SHARED_PREF_FILENAME = "AdvancedRegistrationStorage";
    private final String M_DEFAULT_FRAGMENT_KEY = "M_DEFAULT_FRAGMENT_KEY";
    private SharedPreferencesStorage storage;


    public MDefaultFragmentStorage(Context appContext) {
        storage = new SharedPreferencesStorage(appContext, SHARED_PREF_FILENAME);
    }

    public MDefaultFragmentSetting readMDefaultFragment() {
        MDefaultFragmentSetting setting;

        // With no stored value yet, PeopleMap is returned, so a first read gets a valid default
        // without any earlier save.
        if (!storage.hasKey(M_DEFAULT_FRAGMENT_KEY))
            setting = MDefaultFragmentSetting.PeopleMap;
        else {
            // Any stored string other than the four names written by saveMDefaultFragment makes
            // the read throw a RuntimeException instead of falling back to the default.
            String v = storage.getSharedPrefString(M_DEFAULT_FRAGMENT_KEY);
            if ("PeopleMap".equals(v)) {
                setting = MDefaultFragmentSetting.PeopleMap;
            } else if ("PeopleList".equals(v)) {
                setting = MDefaultFragmentSetting.PeopleList;
            } else if ("CafesMap".equals(v)) {
                setting = MDefaultFragmentSetting.CafesMap;
            } else if ("CafesList".equals(v)) {
                setting = MDefaultFragmentSetting.CafesList;
            } else
                throw new RuntimeException("Unknown MDefaultFragmentSetting " + v);
        }

        return setting;
    }

    public void saveMDefaultFragment(MDefaultFragmentSetting set) {
        if (set == MDefaultFragmentSetting.PeopleMap) {
            storage.saveSharedPrefString(M_DEFAULT_FRAGMENT_KEY, "PeopleMap");
        } else if (set == MDefaultFragmentSetting.PeopleList) {
            storage.saveSharedPrefString(M_DEFAULT_FRAGMENT_KEY, "PeopleList");
        } else if (set == MDefaultFragmentSetting.CafesMap) {
            storage.saveSharedPrefString(M_DEFAULT_FRAGMENT_KEY, "CafesMap");
        } else if (set == MDefaultFragmentSetting.CafesList) {
            storage.saveSharedPrefString(M_DEFAULT_FRAGMENT_KEY, "CafesList");
        } else {
            // Constants are compared by identity, so a null argument reaches this branch and
            // throws with "null" in the message.
            throw new RuntimeException("Unknown MDefaultFragmentSetting " + set);
        }
    }

}
