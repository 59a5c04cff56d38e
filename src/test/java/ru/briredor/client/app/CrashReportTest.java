package ru.briredor.client.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.HostRunner;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A handled exception goes out as an ACRA report through the app's sender to the crash endpoint.
 * ACRA queues its sending as job work; the test runs that work as the job scheduler would.
 */
@RunWith(HostRunner.class)
@Config(shadows = CrashReportTest.QueuedWork.class)
public class CrashReportTest {

    @Implements(JobIntentService.class)
    public static class QueuedWork {
        static final List<Intent> queue = new ArrayList<>();

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
            queue.add(work);
        }
    }

    @Test
    public void reportReachesTheCrashEndpoint() throws Exception {
        StubServer server = StubServer.get();
        int before = server.crashReports().size();

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in test"));

        assertEquals(1, QueuedWork.queue.size());
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(SenderService.class).create().get(), QueuedWork.queue.remove(0));

        assertEquals(before + 1, server.crashReports().size());
        String report = server.crashReports().get(before);
        assertTrue(report.contains("Package: ru.briredor.client"));
        assertTrue(report.contains("boom in test"));
    }
}
