/*
 * Caches reference lists of complaint types and languages in an SQLite database through Cupboard,
 * and records when they were last refreshed in the "AuthStorage" preferences file.
 * updateReferences replaces both tables and stamps the time; the lookup-by-id methods fall back to
 * placeholder objects for unknown ids.
 */
package ru.briredor.client.storage.references;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class ReferencesStorage {

    public static final String LAST_UPDATED_DATE_KEY = "LAST_UPDATED_DATE_KEY";
    private final String SHARED_PREF_FILENAME = "AuthStorage";

    private DatabaseCompartment dbc;

    private SharedPreferencesStorage storage;

    public ReferencesStorage(Context appContext) {
        SQLiteDatabase db = new ZSQLiteOpenHelper(appContext).getWritableDatabase();
        dbc = CupboardFactory.cupboard().withDatabase(db);

        storage = new SharedPreferencesStorage(appContext, SHARED_PREF_FILENAME);
    }

    /**
     * Deletes all rows of both types before inserting, so the tables hold exactly the latest
     * lists; the timestamp is written only after both puts.
     */
    public void updateReferences(List<Complaint> complaints, List<Language> languages) {
        dbc.delete(Complaint.class, null);
        dbc.delete(Language.class, null);

        dbc.put(complaints);
        dbc.put(languages);

        saveLastUpdatedDate(Calendar.getInstance());
    }

    public List<Complaint> getComplaints() {
        return dbc.query(Complaint.class).list();
    }

    public Complaint getComplaintSafeById(long id) {
        // The selection is built from a long, so the text holds only digits and an optional minus
        // sign.
        Complaint c = dbc.query(Complaint.class).withSelection("id = " + id).get();
        // A missing id yields a new Complaint with the requested id and "Unknown", so callers
        // never get null.
        return c != null ? c : new Complaint(id, "Unknown");
    }

    public List<Language> getLanguages() {
        return dbc.query(Language.class).list();
    }

    public Language getLanguageSafeById(long id) {
        Language c = dbc.query(Language.class).withSelection("id = " + id).get();
        return c != null ? c : new Language(id, "Unknown", "", "", false);
    }

    /**
     * Returns null until updateReferences has run once; the stored value is the ISO string written
     * by saveLastUpdatedDate, and a parse failure becomes an unchecked exception.
     */
    public Calendar getLastUpdatedDate() {
        if (!storage.hasKey(LAST_UPDATED_DATE_KEY)) {
            return null;
        } else {
            try {
                return CalendarHelper.parseISOFormat(storage.getSharedPrefString(LAST_UPDATED_DATE_KEY));
            } catch (ParseException e) {
                throw new RuntimeException("WTF?");
            }
        }
    }

    private void saveLastUpdatedDate(Calendar c) {
        storage.saveSharedPrefString(LAST_UPDATED_DATE_KEY, CalendarHelper.toISOFormat(c));
    }
}
