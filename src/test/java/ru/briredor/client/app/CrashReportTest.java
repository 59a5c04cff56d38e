package ru.briredor.client.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import ru.briredor.client.HostRunner;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A handled exception goes out as an ACRA report through the app's sender to the crash endpoint.
 * ACRA queues the sending as job work for its SenderService; the test runs that work as the job
 * scheduler would (Robolectric's scheduler keeps the job but not its work item, so the item is
 * rebuilt from ACRA's configuration as ACRA's starter builds it).
 */
@RunWith(HostRunner.class)
public class CrashReportTest {

    @Test
    public void reportReachesTheCrashEndpoint() throws Exception {
        StubServer server = StubServer.get();
        int before = server.crashReports().size();

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in test"));

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(SenderService.class.getName(), jobs.get(jobs.size() - 1).getService().getClassName());
        Intent work = new Intent()
                .putExtra(SenderService.EXTRA_ONLY_SEND_SILENT_REPORTS, true)
                .putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true)
                .putExtra(SenderService.EXTRA_ACRA_CONFIG, ACRA.getConfig());
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(SenderService.class).create().get(), work);

        assertEquals(before + 1, server.crashReports().size());
        String report = server.crashReports().get(before);
        assertTrue(report.contains("Package: ru.briredor.client"));
        assertTrue(report.contains("boom in test"));
    }
}
