package com.android.reptime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.reptime.db.SQLiteHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.MainOfficeSqlServer;

/**
 * A fresh local database, and the app's AsyncTasks on one worker thread of their own, as AsyncTask
 * gives them, that the tests wait for; the main office SQL Server stand-in at {@link #OFFICE} is
 * stopped after each test.
 */
public abstract class AppTasksTestBase {

    protected static final String OFFICE = "mainoffice.local";
    protected SQLiteHandler db;
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void freshDatabaseAndWorker() throws Exception {
        db = TestDatabase.fresh();
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void stopTasksAndOffice() throws Exception {
        ShadowPausedAsyncTask.reset();
        worker.shutdown();
        MainOfficeSqlServer.stop(OFFICE);
        TestDatabase.fresh();
    }

    /** Waits for the tasks on the worker, then runs what they posted to the screen. */
    protected void finishTasks() throws Exception {
        worker.submit(() -> null).get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of the first row, or null. */
    protected String value(String sql, String... args) {
        android.database.Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
