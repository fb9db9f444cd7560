/*
 * Maps a scheduler tag to a fresh job instance: UpdateOptionsJob.TAG yields a new UpdateOptionsJob
 * and any other tag yields null.
 */
package com.android.reptime.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class RTJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case UpdateOptionsJob.TAG:
                return new UpdateOptionsJob();
            default:
                return null;
        }
    }
}
