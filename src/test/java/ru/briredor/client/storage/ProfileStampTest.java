/*
 * Walks one ProfileStorage through save, stamp and clear, checking isNeedUpdate after each step.
 */
package ru.briredor.client.storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import ru.briredor.client.HostRunner;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.Interest;
import ru.briredor.client.storage.profile.ProfileStorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The own profile is downloaded again once a day: a finished download stamps tomorrow, a logout
 * clears the stamp.
 */
@RunWith(HostRunner.class)
public class ProfileStampTest {

    @Test
    public void savedProfileIsDueAgainOnlyAfterClearing() throws Exception {
        ProfileStorage profile = new ProfileStorage(RuntimeEnvironment.getApplication());
        // A fresh storage has no stamp, so it is due.
        assertTrue(profile.isNeedUpdate());
        profile.saveProfile(1, "Анна", Calendar.getInstance(), Gender.Female, "30", "",
                Collections.singletonList("Русский"), Collections.singletonList(1L), Collections.<Interest>emptyList());
        // Saving the profile alone does not stamp it; it stays due until saveDateUpdate.
        assertTrue(profile.isNeedUpdate());
        profile.saveDateUpdate();
        assertFalse(profile.isNeedUpdate());
        // Clearing the profile drops the stamp along with it, so the profile is due again.
        profile.clearProfile();
        assertTrue(profile.isNeedUpdate());
    }
}
