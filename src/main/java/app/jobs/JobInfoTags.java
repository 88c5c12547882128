/*
 * Static helper that sets a trace tag on a JobInfo builder.
 */
package app.jobs;

import android.app.job.JobInfo;

public abstract class JobInfoTags {

    public static void applyTraceTag(JobInfo.Builder jobBuilder, String traceTag) {
        jobBuilder.setTraceTag(traceTag);
    }
}
