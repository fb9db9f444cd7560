package com.android.reptime.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.SyncDataActivity;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.MainOfficeSqlServer;

/**
 * The pull screen as the rep opens it from Home's menu, a fresh local database, and the main office
 * SQL Server stand-in at {@link #OFFICE}.
 */
public abstract class PullScreenTestBase {

    static final String OFFICE = "mainoffice.local";
    SQLiteHandler db;
    /** The pull's own thread, as AsyncTask gives it one; the tests wait for it. */
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void freshDatabaseAndWorker() throws Exception {
        db = TestDatabase.fresh();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServers() throws Exception {
        ShadowPausedAsyncTask.reset();
        worker.shutdown();
        MainOfficeSqlServer.stop(OFFICE);
        TestDatabase.fresh();
    }

    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setSalespersonName("Pat Rep");
        return user;
    }

    static SyncDataActivity pullScreen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SyncDataActivity.class);
        start.putExtra("argCurrentUser", user());
        return Robolectric.buildActivity(SyncDataActivity.class, start).setup().get();
    }

    /** Types the address, presses the button, waits for the pull and returns the screen's message. */
    String press(SyncDataActivity screen, String address, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.syncIPInput)).setText(address);
        screen.findViewById(button).performClick();
        finishPull();
        return ((TextView) screen.findViewById(R.id.sync_progress_text)).getText().toString();
    }

    String pull(SyncDataActivity screen, String address) throws Exception {
        return press(screen, address, R.id.btn_sync_data_start);
    }

    void finishPull() throws Exception {
        worker.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String firstValue(String sql, String... args) {
        android.database.Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
