package com.android.reptime.mainoffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.reptime.HomeActivity;
import com.android.reptime.MainOfficeData;
import com.android.reptime.R;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Connection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.MainOfficeSqlServer;

/**
 * A fresh local database, the main office SQL Server stand-in at {@link #OFFICE} with MainOfficeData in it and set
 * as the Main Office IP Address, and the app's AsyncTasks on one worker thread that the tests wait for.
 */
public abstract class MainOfficeTestBase {

    static final String OFFICE = "mainoffice.local";
    SQLiteHandler db;
    Connection office;
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void startOffice() throws Exception {
        db = TestDatabase.fresh();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_sync_ip_key), OFFICE).commit();
    }

    @After
    public void stopOffice() throws Exception {
        ShadowPausedAsyncTask.reset();
        worker.shutdown();
        MainOfficeSqlServer.stop(OFFICE);
        TestDatabase.fresh();
    }

    /** The rep as the pull stores a salesperson (hhGetSalespeople): OriginalID and name are the [Salesman Name]. */
    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setRecordID(1);
        user.setOriginalID("Pat Rep");
        user.setSalespersonName("Pat Rep");
        user.setSalespersonID("PR");
        return user;
    }

    /** Opens Home with the user, presses a button and returns the screen it starts. */
    static <T extends Activity> T fromHome(int button, Class<T> screen) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        home.findViewById(button).performClick();
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return opened;
    }

    /** Waits for the task on the worker, then runs what it posted to the screen. */
    void finish() throws Exception {
        worker.submit(() -> null).get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String value(String sql, String... args) {
        android.database.Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
