/*
 * Each test starts from a rebuilt database with customers, salesperson assignments, two
 * manufacturers, one catalog item and five report orders with one detail line each, dated in the
 * current and previous calendar year so results do not hang on the run date. AsyncTasks run on the
 * calling thread, and the helpers that click idle the main looper afterwards, so lists and dialogs
 * are final when a helper returns. Subclasses reach the reports through openReports or an intent
 * passed to open, then read screens with rows, title, menu and choose.
 */
package com.android.reptime.reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.HomeActivity;
import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Report tests' shared setup: report rows as a pull leaves them, and the rep's way into the reports (Home's Reports
 * button). Salesperson 1 (Pat Rep) has Alpha, and Foxtrot, added on this device as New Customer adds it (no
 * OriginalID yet); Bravo belongs to another rep; Charlie to nobody.
 */
public abstract class ReportFixture {

    /**
     * Taken from the clock when the class loads, so dates built from YEAR and LAST fall in this
     * year and last.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    static final int LAST = YEAR - 1;
    /**
     * AlternateID ties each detail line to the ReportOrders row with the same AlternateID.
     */
    static final String DETAIL = "ReportOrderDetails (AlternateID, CatalogNumber, Description, Quantity, UnitPrice, SubTotal, "
            + "ManufacturerID, OriginalManufacturerID, ManufacturerName)";

    /**
     * Set by openReports, so it stays null in a test that never calls it.
     */
    HomeActivity home;

    @Before
    public void seed() throws Exception {
        // AsyncTasks run inline on whichever thread executes them, so report queries finish within
        // the click or setup that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLiteHandler db = clear();
        String[][] rows = {
                {"Customer (RecordID, OriginalID, CustomerName, City, StateProv, ZipPostal)", "10", "C10", "Alpha", "Reno", "NV", "89501"},
                {"Customer (RecordID, OriginalID, CustomerName, City, StateProv, ZipPostal)", "11", "C11", "Bravo", "Ely", "NV", "89301"},
                {"Customer (RecordID, OriginalID, CustomerName, City, StateProv, ZipPostal)", "12", "C12", "Charlie", "Elko", "NV", "89801"},
                {"CustomerShip (RecordID, CustomerID, CustomerName)", "40", "10", "Alpha Store"},
                {"CustomerSalespeople (CustomerID, SalespersonID)", "10", "1"},
                {"CustomerSalespeople (CustomerID, SalespersonID)", "11", "2"},
                {"Customer (RecordID, CustomerName)", "19", "Foxtrot"},
                {"CustomerSalespeople (CustomerID, SalespersonID)", "19", "1"},
                {"Manufacturer (RecordID, OriginalID, ManufacturerName, ManufacturerCode)", "5", "M5", "Acme", "AC"},
                {"Manufacturer (RecordID, OriginalID, ManufacturerName, ManufacturerCode)", "6", "M6", "Zenith", "ZN"},
                {"Catalog (RecordID, CatalogNumber, ManufacturerID, Description)", "70", "Z9", "6", "Gadget"},
        };
        for (String[] row : rows) {
            // The first entry names the table and columns, the rest are that row's values.
            insert(db, row[0], java.util.Arrays.copyOfRange(row, 1, row.length));
        }
        String order = "ReportOrders (AlternateID, CustomerID, OriginalCustomerID, CustomerName, ManufacturerID, "
                + "OriginalManufacturerID, ManufacturerName, OrderDate, OrderTotal, OrderCode, PO)";
        // Totals per customer: Alpha 100 + 450 + 200 = 750, Bravo 5000, Charlie 50; Foxtrot has
        // none.
        insert(db, order, "900", "10", "C10", "Alpha", "5", "M5", "Acme", "03/04/" + LAST, "100", "SHOW", "PO-A1");
        insert(db, order, "901", "10", "C10", "Alpha", "6", "M6", "Zenith", "11/20/" + LAST, "450", "ROAD", "PO-A2");
        insert(db, order, "902", "10", "C10", "Alpha", "5", "M5", "Acme", "02/14/" + YEAR, "200", "ROAD", "PO-A3");
        insert(db, order, "903", "11", "C11", "Bravo", "5", "M5", "Acme", "05/05/" + LAST, "5000", "SHOW", "PO-B1");
        insert(db, order, "904", "12", "C12", "Charlie", "6", "M6", "Zenith", "01/10/" + YEAR, "50", "SHOW", "PO-C1");
        // SubTotal is Quantity times UnitPrice and equals its order's total, e.g. 4 × 25 = 100 for
        // order 900.
        insert(db, DETAIL, "900", "X1", "Widget", "4", "25", "100", "5", "M5", "Acme");
        insert(db, DETAIL, "901", "Z9", "Gadget", "15", "30", "450", "6", "M6", "Zenith");
        insert(db, DETAIL, "902", "X1", "Widget", "8", "25", "200", "5", "M5", "Acme");
        insert(db, DETAIL, "903", "X1", "Widget", "200", "25", "5000", "5", "M5", "Acme");
        // Charlie's only line is a TOTAL ONLY line, which the item reports leave out.
        insert(db, DETAIL, "904", "TOTAL ONLY", "", "1", "50", "50", "6", "M6", "Zenith");
    }

    @After
    public void resetTasks() throws Exception {
        // Removes the inline executor set in seed before the database is rebuilt.
        ShadowPausedAsyncTask.reset();
        clear();
    }

    private static SQLiteHandler clear() throws Exception {
        return TestDatabase.fresh();
    }

    static void insert(SQLiteHandler db, String tableAndColumns, String... values) {
        // A string of n NUL characters becomes n copies of "?,", and the last comma is cut: three
        // values give "?,?,?". At least one value is needed, or substring gets -1 and throws;
        // every value is bound as text.
        String marks = new String(new char[values.length]).replace("\0", "?,");
        db.execSQL("INSERT INTO " + tableAndColumns + " VALUES (" + marks.substring(0, marks.length() - 1) + ")", values);
    }

    /**
     * RecordID 1 matches the CustomerSalespeople rows for Alpha and Foxtrot, making this the rep
     * those customers belong to.
     */
    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setRecordID(1);
        user.setSalespersonName("Pat Rep");
        return user;
    }

    /** Opens Home with the user and taps its Reports button; returns the reports screen that starts. */
    ReportActivity openReports() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user());
        home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        // The button with the settings id is the one that starts the reports screen; its intent is
        // taken from the home shadow and built by open.
        home.findViewById(R.id.home_settings_button).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    static ReportActivity open(Intent intent) {
        // setup creates, starts and resumes the activity; idling then runs the work it posted to
        // the main looper.
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        idle();
        return reports;
    }

    /** Taps a selection button of the report selection screen. */
    static void tap(ReportActivity reports, int id) {
        reports.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including results posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(ReportActivity reports) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(reports.getSupportActionBar().getTitle());
    }

    /** Each row of the list as the texts it shows, joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            // Builds a fresh view for position i, the same view the list would show.
            texts(list.getAdapter().getView(i, null, list), text);
            // Drops the leading "|"; a row with no visible text would leave nothing to drop and
            // throw.
            rows.add(text.substring(1));
        }
        return rows;
    }

    private static void texts(View view, StringBuilder text) {
        // A hidden or gone view is skipped with all its children, so hidden texts never enter a
        // row.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Any TextView subclass, a button included, counts as text; a ViewGroup is searched
            // depth-first in child order.
            text.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static void click(ListView list, int position) {
        // Passes the adapter's own id for the position, as a real tap does.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Picks a report menu item and returns the dialog it opens. */
    static AlertDialog menu(ReportActivity reports, int itemId) {
        shadowOf(reports).clickMenuItem(itemId);
        idle();
        // An item that opens no dialog returns whatever dialog was latest before, so callers
        // ignore the result then.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** In a filter dialog's list, toggles the rows with these texts, then presses OK. */
    static void choose(AlertDialog dialog, ListView list, String... texts) {
        for (String text : texts) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Every row whose text1 matches is clicked, and each click toggles it, so "ACME",
                // "ZENITH", "ACME" leaves only ZENITH; a text with no match clicks nothing.
                if (text.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        // OK applies the checked rows, and idling lets the report finish before it is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
