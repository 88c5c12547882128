package app.jobs;

import android.app.job.JobScheduler;

/**
 * Holds only a static helper for namespacing the system job scheduler.
 */
public abstract class JobSchedulerNamespaces {

    /** Returns the scheduler scoped to the WorkManager job namespace. */
    public static JobScheduler withNamespace(JobScheduler jobScheduler) {
        // Jobs scheduled through the returned scheduler are kept apart from jobs in other
        // namespaces.
        return jobScheduler.forNamespace("androidx.work.systemjobscheduler");
    }
}
