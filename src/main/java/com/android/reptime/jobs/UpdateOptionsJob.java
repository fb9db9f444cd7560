/*
 * Schedules and runs a persisted, network-requiring job that refreshes the Options table once a
 * night. scheduleJob opens a four-hour execution window starting near the next 1 a.m., and
 * onRunJob runs UpdateOptionsEngine, then schedules the next night from a finally block, so a
 * failed or throwing run keeps the chain going. setUpdateCurrent replaces a pending request with
 * the same tag instead of adding another.
 */
package com.android.reptime.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class UpdateOptionsJob extends Job {
    public static final String TAG = "UpdateOptionsJob";

    public static void scheduleJob() {
        scheduleJob(true);
    }

    public static void scheduleJob(boolean rescheduleForNextDay) {
        Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // Delay until shortly after the next midnight
        int hrDuration = (24 - hour) % 24;
        int minDuration = 60 - min;

        long startAfterMillis = TimeUnit.MINUTES.toMillis(minDuration) + TimeUnit.HOURS.toMillis(hrDuration);

        new JobRequest.Builder(TAG)
                .setExecutionWindow(startAfterMillis, startAfterMillis + TimeUnit.HOURS.toMillis(4))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        try {
            UpdateOptionsEngine engine = new UpdateOptionsEngine();
            return engine.updateOptions(getContext()) ? Result.SUCCESS : Result.FAILURE;
        } finally {
            // Reschedule regardless of the result
            scheduleJob(false);
        }
    }
}
