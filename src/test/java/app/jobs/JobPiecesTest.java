/*
 * Checks three job-scheduling pieces under Robolectric: the trace tag applied to a builder
 * survives build(), the wrapped scheduler reports the WorkManager namespace, and the converter
 * targets SystemJobService.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobPiecesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void jobsCarryTheTraceTagTheWorkManagerNamespaceAndItsService() {
        // JobInfo.Builder.build throws for a job with no constraints, so charging is required only
        // to make the builder valid.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(app, SystemJobService.class)).setRequiresCharging(true);
        JobInfoTags.applyTraceTag(builder, "crew-trace");
        assertEquals("crew-trace", builder.build().getTraceTag());
        JobScheduler scheduler = JobSchedulerNamespaces.withNamespace(app.getSystemService(JobScheduler.class));
        assertEquals("androidx.work.systemjobscheduler", scheduler.getNamespace());
        // System::currentTimeMillis supplies the converter's clock.
        SystemJobInfoConverter converter = new SystemJobInfoConverter(app, System::currentTimeMillis, true);
        assertEquals(SystemJobService.class.getName(), converter.componentName.getClassName());
    }
}
