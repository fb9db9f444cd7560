/*
 * Robolectric tests of Pull Orders, reached from Home, against the main office database that the
 * base class starts. One test searches by PO and downloads an order with its details, customer and
 * manufacturer, then checks the duplicate refusal. Another covers an office that cannot answer.
 * The last adds orders and runs the other search kinds, the last-month filter and a date range.
 * The helpers read each result row as customer|manufacturer|PO|items, so the checks compare POs
 * and totals.
 */
package com.android.reptime.mainoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.MainOfficeData;
import com.android.reptime.R;
import com.android.reptime.db.mainoffice.PullOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MainOfficeSqlServer;

/**
 * Pull Orders from Home: the rep searches the main office's orders and downloads one.
 */
@RunWith(RobolectricTestRunner.class)
public class PullOrderTest extends MainOfficeTestBase {

    @Test
    public void aPoSearchListsTheOrderAndATapDownloadsItWithItsCustomerAndManufacturer() throws Exception {
        PullOrderActivity screen = fromHome(R.id.home_pull_orders_button, PullOrderActivity.class);
        EditText po = (EditText) screen.findViewById(R.id.pull_order_search_text_po);
        // Typed in lower case, it still finds PO-1.
        po.setText("po-1");
        po.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishTasks();

        ListView list = (ListView) screen.findViewById(R.id.pull_order_search_results);
        assertEquals(1, list.getCount());
        // The list shows the order's manufacturer code, while the download stores the
        // manufacturer's full name.
        assertEquals("Main St Shop|ACME|PO-1|1 Items", row(list, 0));
        assertEquals("$25.00", text(screen, R.id.pull_order_dollar_total_text));
        assertEquals("Last 1 Orders", text(screen, R.id.pull_order_order_total_text));

        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("Order Added Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Customer and ship-to are both the office's Main St Shop, and the order date is stored in
        // the app's month/day/year form.
        assertEquals("1|PO-1|11/02/2026|Main St Shop|Main St Shop|Acme Toys", value("SELECT o.AlternateID||'|'||o.PO||'|'||o.OrderDate"
                + "||'|'||c.CustomerName||'|'||s.CustomerName||'|'||m.ManufacturerName FROM Orders o JOIN Customer c ON c.RecordID=o.CustomerID "
                + "JOIN CustomerShip s ON s.RecordID=o.CustomerShipID JOIN Manufacturer m ON m.RecordID=o.ManufacturerID"));
        // Two units at 12.5 give the $25.00 shown as the search's total.
        assertEquals("A-100|Teddy bear|2.0|12.5", value("SELECT d.CatalogNumber||'|'||d.Description||'|'||d.Qty||'|'||d.UnitPrice "
                + "FROM OrderDetail d JOIN Orders o ON o.RecordID=d.OrderID"));

        // The second tap on the downloaded order is refused with a message, and no new order is
        // added.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Order already in database.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSearchTheOfficeCannotAnswerSaysSo() throws Exception {
        PullOrderActivity screen = fromHome(R.id.home_pull_orders_button, PullOrderActivity.class);
        // The office is stopped before any search runs, so the search's own request fails.
        MainOfficeSqlServer.stop(OFFICE);
        EditText po = (EditText) screen.findViewById(R.id.pull_order_search_text_po);
        po.setText("po-1");
        po.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishTasks();
        assertEquals("Unable to load orders", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void theOtherSearchesAndTheLastMonthFilterListTheRepsMatchingOrders() throws Exception {
        // Three days ago, so the orders dated with it fall inside the last-month filter.
        String recent = java.time.LocalDate.now().minusDays(3).toString();
        String columns = "PO|Manufacturer|Customer ID|CustomerName|OrderDate|ShipDate|ShipToZipPostal|OrderTotal|Salesman Name|Sman Name Paid";
        MainOfficeData.row(office, "Customers", "Customer Name|Bill Customer Name", "Main Road Deli", "Main Road Deli");
        // Four more orders. PO-2 is the rep's but old. PO-3 belongs to another rep but is paid to
        // this rep. PO-4 is another rep's with no one paid, and no search below lists it. PO-5 is
        // the rep's with a zero total and no ship date.
        MainOfficeData.row(office, "Orders", columns, "PO-2", "BETA", 1, "Main St Shop", "2024-12-20", "2025-02-01", "62701", 100.0, "Pat Rep", null);
        MainOfficeData.row(office, "Orders", columns, "PO-3", "ACME", 2, "Main Road Deli", recent, recent, "61602", 40.0, "Sam Other", "Pat Rep");
        MainOfficeData.row(office, "Orders", columns, "PO-4", "ACME", 1, "Main St Shop", recent, null, "62701", 9.0, "Sam Other", null);
        MainOfficeData.row(office, "Orders", columns, "PO-5", "ACME", 1, "Main St Shop", "2025-06-01", null, "62701", 0.0, "Pat Rep", null);
        PullOrderActivity screen = fromHome(R.id.home_pull_orders_button, PullOrderActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.pull_order_search_results);

        // The menu's "last month only" check, on and later off again
        android.view.Menu menu = new android.widget.PopupMenu(screen, list).getMenu();
        screen.onCreateOptionsMenu(menu);
        // The first selection turns the filter on. The same call at the end of this block turns it
        // off again.
        screen.onOptionsItemSelected(menu.findItem(R.id.pull_order_use_date_filter));
        ((EditText) screen.findViewById(R.id.pull_order_search_text_po)).setText("PO");
        screen.findViewById(R.id.pull_order_search_button_po).performClick();
        finishTasks();
        // "PO" matches every order, but only PO-3 is both recent and the rep's.
        assertEquals(Arrays.asList("PO-3"), pos(list));
        screen.onOptionsItemSelected(menu.findItem(R.id.pull_order_use_date_filter));

        choose(screen, 1);
        ((EditText) screen.findViewById(R.id.pull_order_search_text_customer_with_manufacturer)).setText("main");
        ((EditText) screen.findViewById(R.id.pull_order_search_text_manufacturer)).setText("acme");
        screen.findViewById(R.id.pull_order_search_button_customer_manufacturer).performClick();
        finishTasks();
        // "main" matches both customers and "acme" drops PO-2. The total is 40 + 25 + 0 = $65.00.
        assertEquals(Arrays.asList("PO-3", "PO-1", "PO-5"), pos(list));
        assertEquals("$65.00", text(screen, R.id.pull_order_dollar_total_text));

        choose(screen, 3);
        ((EditText) screen.findViewById(R.id.pull_order_search_text_customer_with_zip)).setText("main");
        ((EditText) screen.findViewById(R.id.pull_order_search_text_zip)).setText("61602");
        screen.findViewById(R.id.pull_order_search_button_customer_zip).performClick();
        finishTasks();
        // Only PO-3 ships to 61602.
        assertEquals(Arrays.asList("PO-3"), pos(list));

        // A date range on the ship date; with no date picked the range is open
        choose(screen, 2);
        screen.findViewById(R.id.filter_order_search_button).performClick();
        // Item 1 of the filter dialog picks the ship date, and with no dates chosen every rep's
        // order is listed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.findViewById(R.id.pull_order_search_button_order_date).performClick();
        finishTasks();
        assertEquals(Arrays.asList("PO-3", "PO-1", "PO-5", "PO-2"), pos(list));
        // DatePicker months are zero-based, so 0 and 2 are January and March. Only PO-2's ship
        // date falls in that range, and PO-5 has no ship date to match.
        pickDate(screen, R.id.pull_order_search_order_date_start, 2025, 0, 1);
        pickDate(screen, R.id.pull_order_search_order_date_end, 2025, 2, 1);
        screen.findViewById(R.id.pull_order_search_button_order_date).performClick();
        finishTasks();
        assertEquals(Arrays.asList("PO-2"), pos(list));
    }

    /**
     * Selecting a search kind and idling lets the screen show that kind's fields before they are
     * used.
     */
    private static void choose(PullOrderActivity screen, int search) {
        ((Spinner) screen.findViewById(R.id.pull_order_filter_serach)).setSelection(search);
        idle();
    }

    /**
     * The button opens a DatePickerDialog. The date is set on it and confirmed with its positive
     * button.
     */
    private static void pickDate(PullOrderActivity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> pos(ListView list) {
        List<String> pos = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The PO is the third field of row, and the pipe is escaped because split takes a
            // regular expression.
            pos.add(row(list, i).split("\\|")[2]);
        }
        return pos;
    }

    static String row(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.order_search_results_customer_name) + "|" + text(row, R.id.order_search_results_manufacturer) + "|"
                + text(row, R.id.order_search_results_po) + "|" + text(row, R.id.order_search_results_total_items);
    }

    /**
     * Accepts an activity or a row view, so both screen labels and list rows can be read.
     */
    static String text(Object parent, int id) {
        android.view.View view = parent instanceof android.app.Activity ? ((android.app.Activity) parent).findViewById(id)
                : ((android.view.View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
