package com.android.reptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.reptime.jobs.UpdateOptionsJob;
import com.android.reptime.logging.RTLogger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v14.PlatformAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The application as Android starts it: App.onCreate wires android-job to the app's logger and job creator.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLogsJobMessagesToTheLogFileAndRunsTheOptionsJobThroughTheCreator() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        // A warning of the job library reaches RTLogger's file through App's printer.
        new JobCat("JobLibrary").w("printer check");
        File[] logs = RTLogger.getLogDirectory().listFiles();
        assertNotNull(logs);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("JobLibrary:printer check"));

        // The request scheduled at start is turned into an UpdateOptionsJob by RTJobCreator when it runs.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(UpdateOptionsJob.TAG).iterator().next();
        PlatformAlarmService service = Robolectric.setupService(PlatformAlarmService.class);
        Job.Result result = new JobProxy.Common(service, new JobCat("test"), request.getJobId()).executeJobRequest(request);
        assertNotNull(result);
        Job job = JobManager.instance().getAllJobsForTag(UpdateOptionsJob.TAG).iterator().next();
        assertTrue(job instanceof UpdateOptionsJob);
    }

    @Test
    public void theOptionsJobIsScheduledOnceAtStart() {
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UpdateOptionsJob.TAG).size());
    }
}
