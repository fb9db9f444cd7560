/*
 * Drives the pull screen, the backup file browser and Home through Robolectric to check what
 * happens to the whole local database: a pull stopped while blocked or before it starts, deleting
 * the database, restoring a backup, switching to another company's database, and the scheduled
 * Options refresh job. Each test seeds the main office server and the local rows through `db`,
 * works the UI, drains background work with `finishTasks`, then reads the tables back with
 * `value`. `oldShop` plants one known customer, so `customers` shows whether the database in place
 * is the earlier one or the pulled one. `click` and `tap` idle the main looper after each press,
 * so the callbacks they trigger have run before the next assertion.
 */
package com.android.reptime.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.android.reptime.BackUpRestoreActivity;
import com.android.reptime.HomeActivity;
import com.android.reptime.LoginActivity;
import com.android.reptime.MainOfficeData;
import com.android.reptime.R;
import com.android.reptime.SyncDataActivity;
import com.android.reptime.fragments.ManageDatabasesFragment;
import com.android.reptime.jobs.UpdateOptionsJob;
import com.android.reptime.json.RepGroupDefaults;
import com.android.reptime.util.ActivityUtil;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v14.PlatformAlarmService;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.MainOfficeSqlServer;
import standin.MktTimeMySqlServer;

/**
 * What the pull screen and Home do to the local database as a whole: stop a pull, delete, restore a
 * backup, switch company, and the nightly Options refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseJobsTest extends PullScreenTestBase {

    /**
     * A second server address, so two companies' databases can be pulled and kept side by side in
     * the company-switch test.
     */
    private static final String OTHER_OFFICE = "otheroffice.local";

    /**
     * Marker row: when `customers()` returns "Old Shop" afterwards, the database from before the
     * action is the one in place, while "Main St Shop" comes from the office data.
     */
    private void oldShop() {
        db.execSQL("INSERT INTO Customer (CustomerName) VALUES (?)", new String[]{"Old Shop"});
    }

    /**
     * SQLite's group_concat joins every customer name with commas, so one assertion checks both
     * which rows exist and that no others do; two rows would give "Old Shop,Main St Shop".
     */
    private String customers() {
        return value("SELECT group_concat(CustomerName) FROM Customer");
    }

    /**
     * Idling the main looper runs the handlers the button posted, so the dialog's action has
     * finished before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pull is started and then stopped while it is blocked, and the database as it was before
     * the pull must be back, with the screen moving on to Home.
     */
    @Test
    public void stopPullPutsThePrePullDatabaseBack() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "prefSyncIP", OFFICE);
        oldShop();
        SyncDataActivity screen = pullScreen();

        ((EditText) screen.findViewById(R.id.syncIPInput)).setText(OFFICE);
        // The local database is held here, so the running pull waits to write until Stop is pressed.
        db.getWritableDatabase().beginTransaction();
        // Start and cancel are pressed back to back, so the stop dialog appears while the pull is
        // still waiting on the held transaction.
        screen.findViewById(R.id.btn_sync_data_start).performClick();
        screen.findViewById(R.id.btn_sync_data_cancel).performClick();
        // Stop is this dialog's negative button.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The transaction is released only after Stop is confirmed, so the blocked pull can go on
        // and `finishTasks` can wait for it and for whatever the stop queued.
        db.getWritableDatabase().endTransaction();
        finishTasks();

        // "Old Shop" alone means the pre-pull customers were put back and nothing the pull wrote
        // survived.
        assertEquals("Old Shop", customers());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The task submitted to `worker` blocks on the latch until after Stop is confirmed, so the
     * pull is still waiting its turn when it is stopped; the database must then be exactly as it
     * was.
     */
    @Test
    public void stopBeforeThePullStartedLeavesTheDatabaseAsItWas() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        oldShop();
        CountDownLatch busy = new CountDownLatch(1);
        worker.submit(() -> {
            busy.await();
            return null;
        });
        SyncDataActivity screen = pullScreen();

        ((EditText) screen.findViewById(R.id.syncIPInput)).setText(OFFICE);
        screen.findViewById(R.id.btn_sync_data_start).performClick();
        screen.findViewById(R.id.btn_sync_data_cancel).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The latch is freed only after the stop, and `finishTasks` then runs whatever was queued
        // behind the blocking task.
        busy.countDown();
        finishTasks();

        assertEquals("Old Shop", customers());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Positive confirms the delete; the Customer table must still exist for `getCount` to work,
     * but empty, and the app goes to Login with a toast.
     */
    @Test
    public void deleteDatabaseLeavesAnEmptySchemaAndGoesToLogin() {
        oldShop();
        SyncDataActivity screen = pullScreen();

        screen.findViewById(R.id.btn_db_delete_all).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, db.getCount("Customer"));
        assertEquals("Database deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoringABackupCopiesItOverTheDatabase() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        oldShop();
        SyncDataActivity screen = pullScreen();
        // The pull replaces Old Shop with the office's customer, so the restore below can be seen
        // to bring the old data back.
        pull(screen, OFFICE);
        assertEquals("Main St Shop", customers());

        // The restore menu item opens the file browser, but other activities may have been started
        // earlier, so the loop skips intents until it reaches BackUpRestoreActivity's.
        shadowOf(screen).clickMenuItem(R.id.sync_settings_restore_db);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        while (!browse.getComponent().getClassName().equals(BackUpRestoreActivity.class.getName())) {
            browse = shadowOf(screen).getNextStartedActivity();
        }
        // Built from the captured intent, so the browser gets the same extras the pull screen
        // sent.
        BackUpRestoreActivity files = Robolectric.buildActivity(BackUpRestoreActivity.class, browse).setup().get();
        // Opens the MktTime_BackUp folder, then picks the .db file inside it.
        tap(files, "MktTime_BackUp");
        tap(files, ".db");

        // The pull above left a backup of the pre-pull database, so Old Shop is back as soon as
        // the file is picked; the positive button of the dialog that follows sends the rep to
        // Login.
        assertEquals("Old Shop", customers());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBackupPickedWhenThereIsNoDatabaseIsNotReportedAsRestored() throws Exception {
        // A zero-byte file at the top of external storage, named like a backup, with no database
        // behind it; the browser, opened without an intent, lists it there.
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MktTimeDB_BackUp1.db").toPath(), new byte[0]);
        BackUpRestoreActivity files = Robolectric.buildActivity(BackUpRestoreActivity.class).setup().get();

        tap(files, ".db");

        // Only the start toast appears, and no dialog reports the restore as done.
        assertEquals("Starting database restore", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Each row's text is trimmed and cut at its first newline, so only the first line is matched;
     * " MktTime_BackUp\n…" matches "MktTime_BackUp". The first match is clicked and the looper
     * idled, and when no row matches the test fails, naming the missing suffix.
     */
    private static void tap(BackUpRestoreActivity files, String nameEnd) {
        ListView list = (ListView) files.findViewById(R.id.file_browser);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().trim().split("\n")[0].endsWith(nameEnd)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + nameEnd + " listed");
    }

    /**
     * Two offices with different company names and customers are pulled in turn, leaving the
     * second one's data in place; choosing Alpha Reps in Home's Manage Databases dialog must bring
     * back the first office's data and its server address.
     */
    @Test
    public void pickingAnotherCompanyPutsItsDatabaseBack() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        MainOfficeData.row(office, "Options", "Name|Value", "CompanyName", "Alpha Reps");
        Connection other = MainOfficeSqlServer.start(OTHER_OFFICE);
        MainOfficeData.fill(other);
        MainOfficeData.row(other, "Options", "Name|Value", "CompanyName", "Beta Reps");
        // Renames every customer on the second office, so `customers()` tells the two databases
        // apart.
        other.createStatement().executeUpdate("UPDATE Customers SET [Bill Customer Name] = 'Beta Store'");
        pull(pullScreen(), OFFICE);
        pull(pullScreen(), OTHER_OFFICE);
        assertEquals("Beta Store", customers());

        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("argCurrentUser", user());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_menu_manage_databases);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment companies = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(ManageDatabasesFragment.TAG);
        ListView list = (ListView) companies.getView().findViewById(R.id.manage_db_list);
        // One entry for each company pulled.
        assertEquals(2, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are RepGroupDefaults, matched on the company name each office's Options
            // gave.
            if (((RepGroupDefaults) list.getItemAtPosition(i)).getRepgroup().equals("Alpha Reps")) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The first office's customer is back, and the sync address points at that office again.
        assertEquals("Main St Shop", customers());
        assertEquals(OFFICE, ActivityUtil.getSyncIP(home));
        MainOfficeSqlServer.stop(OTHER_OFFICE);
    }

    /**
     * The job first reads Options from the SQL Server address in prefSyncIP; then, with prefSyncIP
     * set to a mkttime.com address and the ID and password saved, it reads from the MySQL server.
     * Each run must leave only that server's rows, "=0" and then "=1".
     */
    @Test
    public void theNightlyOptionsJobRefreshesOptionsFromEitherServer() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "prefSyncIP", OFFICE);
        runOptionsJob();
        // group_concat over every Options row as name=value, so a stale or extra row would show up
        // as extra text.
        assertEquals("RequireCustomerDivision=0", value("SELECT group_concat(name || '=' || value) FROM Options"));

        Connection mktTime = MktTimeMySqlServer.reset();
        // The account holds the password as the app's own `encryptPassword` gives it, while the
        // preferences below hold the plain one the rep typed.
        MktTimeMySqlServer.addAccount(mktTime, "4711", ActivityUtil.encryptPassword("mkt-pass"));
        MainOfficeData.row(mktTime, "Options", "Name|Value", "RequireCustomerDivision", "1");
        android.content.Context app = RuntimeEnvironment.getApplication();
        ActivityUtil.savePreference(app, "prefSyncIP", "sync.mkttime.com");
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_id_key), "4711");
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_password_key), "mkt-pass");
        runOptionsJob();
        assertEquals("RequireCustomerDivision=1", value("SELECT group_concat(name || '=' || value) FROM Options"));
    }

    @Test
    public void anOptionsJobWhoseServerQueryFailsKeepsTheOldOptions() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        // Dropping Options on the server makes the job's query fail.
        office.createStatement().executeUpdate("DROP TABLE \"Options\"");
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "prefSyncIP", OFFICE);
        // The local row that must survive the failed run.
        db.execSQL("INSERT INTO Options (name, value) VALUES (?, ?)", new String[]{"CompanyName", "Alpha Reps"});
        runOptionsJob();
        // Read from another thread: a transaction the job left open would block it.
        assertEquals("CompanyName=Alpha Reps", worker.submit(() -> value("SELECT group_concat(name || '=' || value) FROM Options"))
                .get(1, TimeUnit.MINUTES));
    }

    /**
     * Runs the first request scheduled under UpdateOptionsJob's tag right away through
     * JobProxy.Common on a PlatformAlarmService, instead of waiting for its schedule. The request
     * must already be scheduled before the test runs, or `next()` throws NoSuchElementException.
     */
    private static void runOptionsJob() {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(UpdateOptionsJob.TAG).iterator().next();
        new JobProxy.Common(Robolectric.setupService(PlatformAlarmService.class), new JobCat("test"), request.getJobId()).executeJobRequest(request);
        // Non-null shows that JobManager created a job for this request, so the request was
        // actually executed.
        assertNotNull(JobManager.instance().getJob(request.getJobId()));
    }
}
