/*
 * Seeds ReferencesStorage with empty lists, then runs the launcher use case's init twice. The
 * first run comes right after the seeding and must change nothing; the second comes after the
 * stored date is moved back more than a day and must refill both lists from the server.
 */
package ru.briredor.client.usecases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import ru.briredor.client.HostRunner;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.ixtalia.tools.calendar.CalendarHelper;
import stubs.server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The splash reloads languages and complaint reasons from the server at most once a day.
 */
@RunWith(HostRunner.class)
public class ReferencesRefreshTest {

    @Test
    public void referencesReloadOnlyWhenADayOld() throws Exception {
        // Called only so that the server exists before init asks it for references.
        StubServer.get();
        ReferencesStorage references = new ReferencesStorage(RuntimeEnvironment.getApplication());
        // Empties both stored lists, so a reload shows up as non-empty lists.
        references.updateReferences(Collections.<Complaint>emptyList(), Collections.<Language>emptyList());

        MApp.cnt().getLauncherUC().init();
        // Right after updateReferences, init leaves the lists empty, so it did not reload.
        assertTrue(references.getLanguages().isEmpty());

        Calendar dayAgo = Calendar.getInstance();
        // 25 hours back is more than a day.
        dayAgo.add(Calendar.HOUR, -25);
        // Writes the date under ReferencesStorage's key in the AuthStorage preferences, in ISO
        // format; commit is synchronous, so init reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthStorage", 0).edit()
                .putString(ReferencesStorage.LAST_UPDATED_DATE_KEY, CalendarHelper.toISOFormat(dayAgo)).commit();
        MApp.cnt().getLauncherUC().init();
        assertFalse(references.getLanguages().isEmpty());
        assertFalse(references.getComplaints().isEmpty());
    }
}
