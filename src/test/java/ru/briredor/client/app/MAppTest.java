/*
 * Checks that the running application is MApp's static instance and that its container already
 * gives a launcher use case at start-up.
 */
package ru.briredor.client.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.briredor.client.HostRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(HostRunner.class)
public class MAppTest {

    @Test
    public void appStartsWithItsContainer() {
        assertSame(RuntimeEnvironment.getApplication(), MApp.getApp());
        assertNotNull(MApp.cnt().getLauncherUC());
    }
}
