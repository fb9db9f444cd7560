package com.android.reptime.mainoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.db.mainoffice.PullOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pull Orders from Home: the rep searches the main office's orders and downloads one.
 */
@RunWith(RobolectricTestRunner.class)
public class PullOrderTest extends MainOfficeTestBase {

    @Test
    public void aPoSearchListsTheOrderAndATapDownloadsItWithItsCustomerAndManufacturer() throws Exception {
        PullOrderActivity screen = fromHome(R.id.home_pull_orders_button, PullOrderActivity.class);
        EditText po = (EditText) screen.findViewById(R.id.pull_order_search_text_po);
        po.setText("po-1");
        po.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finish();

        ListView list = (ListView) screen.findViewById(R.id.pull_order_search_results);
        assertEquals(1, list.getCount());
        assertEquals("Main St Shop|ACME|PO-1|1 Items", row(list, 0));
        assertEquals("$25.00", text(screen, R.id.pull_order_dollar_total_text));
        assertEquals("Last 1 Orders", text(screen, R.id.pull_order_order_total_text));

        list.performItemClick(null, 0, 0);
        finish();
        assertEquals("Order Added Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1|PO-1|11/02/2026|Main St Shop|Main St Shop|Acme Toys", value("SELECT o.AlternateID||'|'||o.PO||'|'||o.OrderDate"
                + "||'|'||c.CustomerName||'|'||s.CustomerName||'|'||m.ManufacturerName FROM Orders o JOIN Customer c ON c.RecordID=o.CustomerID "
                + "JOIN CustomerShip s ON s.RecordID=o.CustomerShipID JOIN Manufacturer m ON m.RecordID=o.ManufacturerID"));
        assertEquals("A-100|Teddy bear|2.0|12.5", value("SELECT d.CatalogNumber||'|'||d.Description||'|'||d.Qty||'|'||d.UnitPrice "
                + "FROM OrderDetail d JOIN Orders o ON o.RecordID=d.OrderID"));

        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Order already in database.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static String row(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.order_search_results_customer_name) + "|" + text(row, R.id.order_search_results_manufacturer) + "|"
                + text(row, R.id.order_search_results_po) + "|" + text(row, R.id.order_search_results_total_items);
    }

    static String text(Object parent, int id) {
        android.view.View view = parent instanceof android.app.Activity ? ((android.app.Activity) parent).findViewById(id)
                : ((android.view.View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
