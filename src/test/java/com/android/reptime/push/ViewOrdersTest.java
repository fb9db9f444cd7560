/*
 * Drives the order list screen through Robolectric against orders seeded by the shared push
 * fixture, then reads back which POs the list shows. The first test steps through the default
 * list, View All, each status of the filter spinner, the search box, the order-type dialog and the
 * sort dialog, settling the screen before each check. The second runs the list's action mode for
 * delete, duplicate, select all and preview, then checks the rows, the database tables and the
 * printed output each one leaves behind.
 */
package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** View Orders (Home, Search Orders): what it lists, and its action mode. */
@RunWith(RobolectricTestRunner.class)
public class ViewOrdersTest extends PushFixture {

    /**
     * Reads the PO of every adapter item in adapter order, so assertions compare both which orders
     * show and in what order.
     */
    private static List<String> shown(OrdersActivity orders) {
        ListView list = (ListView) orders.findViewById(R.id.order_select_list);
        List<String> pos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            pos.add(((Orders) list.getAdapter().getItem(i)).getPo());
        }
        return pos;
    }

    /** Types the search; the adapter filters on its own thread. */
    private static String search(OrdersActivity orders, String text) throws Exception {
        TextView count = (TextView) orders.findViewById(R.id.search_order_total_text);
        // Clearing the count first lets the loop below tell the new search result apart from the
        // count an earlier search left.
        count.setText("");
        ((EditText) orders.findViewById(R.id.view_orders_search_text)).setText(text);
        // Polls at most 500 times with a 10 ms sleep, about five seconds, then returns whatever
        // the labels hold, so a search that never finishes fails on the returned text instead of
        // hanging.
        for (int wait = 0; wait < 500 && count.getText().length() == 0; wait++) {
            idle();
            Thread.sleep(10);
        }
        return count.getText() + " " + ((TextView) orders.findViewById(R.id.search_order_dollar_total_text)).getText();
    }

    @Test
    public void listsRecentOrdersOrAllThenFiltersSearchesAndSorts() throws Exception {
        order("PO-C", 40, "Line Item", null, 1);
        order("PO-B", 10, "Quotes", "5", 2);
        db.execSQL("UPDATE OrderDetail SET AlternateID = '9' WHERE OrderID = 2");
        order("PO-A", 0, "Line Item", null, 4);
        db.execSQL("UPDATE Orders SET SentToCust = '01/02/2020' WHERE PO = 'PO-A'");
        OrdersActivity orders = viewOrders();
        // PO-C is left out of the default list until View All below brings it in.
        assertEquals(Arrays.asList("PO-A", "PO-B"), shown(orders));

        shadowOf(orders).clickMenuItem(R.id.action_view_all_orders);
        settle();
        assertEquals(Arrays.asList("PO-A", "PO-B", "PO-C"), shown(orders));

        Spinner status = (Spinner) orders.findViewById(R.id.view_orders_filter_option);
        List<?>[] statuses = {Arrays.asList("PO-B"), Arrays.asList("PO-A", "PO-C"), Arrays.asList("PO-B", "PO-C")};
        for (int i = 0; i < statuses.length; i++) {
            status.setSelection(i + 1);
            settle();
            // The selected status's text is the failure message, so a mismatch names the status
            // that failed.
            assertEquals(status.getSelectedItem().toString(), statuses[i], shown(orders));
        }
        // The search runs with the last status still selected, so it narrows that status's two
        // rows; the lowercase "po-" still matches both.
        assertEquals("2 Orders $37.50", search(orders, "po-"));
        assertEquals(Arrays.asList("PO-B", "PO-C"), shown(orders));

        status.setSelection(0);
        settle();
        shadowOf(orders).clickMenuItem(R.id.action_filter_order_type);
        // The order-type dialog's list is clicked by position; entry 2 leaves only PO-B, the only
        // order given "Quotes".
        shadowOf((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(2);
        settle();
        assertEquals(Arrays.asList("PO-B"), shown(orders));

        shadowOf(orders).clickMenuItem(R.id.action_filter_order_type);
        shadowOf((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(3);
        settle();
        shadowOf(orders).clickMenuItem(R.id.action_sort_orders);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        settle();
        // After order-type entry 3 and sort entry 4, all three orders show again in PO order.
        assertEquals(Arrays.asList("PO-A", "PO-B", "PO-C"), shown(orders));
    }

    @Test
    @Config(shadows = {PrintingHost.Spooler.class, PrintingHost.PdfWebView.class})
    public void itsActionModeDeletesDuplicatesSelectsAllAndPreviews() throws Exception {
        order("PO-A");
        order("PO-B", 0, "Line Item", null, 3);
        OrdersActivity orders = viewOrders();
        // Position 1 holds PO-A here, as the remaining PO-B shows; afterwards its header and
        // detail line are found in the Deleted tables and no longer in Orders.
        actionMode(orders, R.id.menu_view_orders_delete_order, 1);
        yes();
        settle();
        assertEquals(Arrays.asList("PO-B"), shown(orders));
        assertEquals("PO-A|1", value("SELECT PO || '|' || CustomerID FROM DeletedOrders"));
        assertEquals("A-100|2.0", value("SELECT CatalogNumber || '|' || Qty FROM DeletedOrderDetail"));
        assertEquals(null, value("SELECT PO FROM Orders WHERE PO = 'PO-A'"));

        actionMode(orders, R.id.menu_view_orders_duplicate_order, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        // The copy takes the PO with "-D" added and is listed ahead of the original; its detail
        // line keeps PO-B's quantity of 3.
        assertEquals(Arrays.asList("PO-B-D", "PO-B"), shown(orders));
        assertEquals("A-100|3.0", value("SELECT d.CatalogNumber || '|' || d.Qty FROM OrderDetail d JOIN Orders o"
                + " ON o.RecordID = d.OrderID WHERE o.PO = 'PO-B-D'"));

        actionMode(orders, R.id.menu_view_orders_select_all, 0);
        assertEquals(2, ((ListView) orders.findViewById(R.id.order_select_list)).getCheckedItemCount());
        actionMode(orders, R.id.menu_view_orders_preview_order);
        settle();
        String copies = PrintingHost.printed();
        // "PO-B " is checked with a trailing space because "PO-B-D" alone would already contain
        // "PO-B".
        assertTrue(copies, copies.contains("PO-B-D") && copies.contains("PO-B "));
    }
}
