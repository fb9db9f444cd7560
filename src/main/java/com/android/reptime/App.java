package com.android.reptime;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.reptime.jobs.RTJobCreator;
import com.android.reptime.jobs.UpdateOptionsJob;
import com.android.reptime.logging.RTLogger;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.util.JobCat;

import net.vrallev.android.cat.print.CatPrinter;

/**
 * Perform initialization operations at application startup
 */
public class App extends MultiDexApplication {
    /**
     * The custom print logic specific to this application.
     */
    private class RTPrinter implements CatPrinter {
        @Override
        public void println(final int priority, @NonNull final String tag, @NonNull final String msg, @Nullable final Throwable tr) {
            // Only WARN and ERROR get their own branches; every other priority, including INFO and
            // ASSERT, is written at debug level, and WARN is raised to error level.
            switch (priority) {
                default:
                    RTLogger.d(tag, msg);
                    break;
                case Log.WARN:
                    RTLogger.e(tag, msg);
                    break;
                case Log.ERROR:
                    // When no throwable is passed, the text ends in ":null". The throwable also
                    // goes to logcat with its stack trace.
                    RTLogger.e(tag, msg + ":" + (tr != null ? tr.getLocalizedMessage() : null));
                    Log.e(tag, msg, tr);
                    break;
            }
        }
    }
    
    /**
     * On creation of the app, add a custom printer and associate the job creator.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        JobCat.addLogPrinter(new RTPrinter());
        // The job library's own logcat output is switched off, so its messages reach logcat only
        // through the ERROR branch of RTPrinter.
        JobCat.setLogcatEnabled(false);
        // The creator is registered once, at startup, before any job can run.
        JobManager.create(this).addJobCreator(new RTJobCreator());
        // The nightly Options refresh is scheduled once at start; a pending request is replaced.
        UpdateOptionsJob.scheduleJob();
    }    
}
