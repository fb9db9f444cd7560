/*
 * Pushes orders to the main office's SQL Server, checking the office's tables and the local rows
 * that the push writes back. One test pushes from review an order whose customer exists only
 * locally: the customer is added at the office, then the order and its line, and the office ids
 * come back. The other tests push from View Orders' action mode and expect "Order Not Pushed". The
 * refused cases are a missing manufacturer office id, an unreachable host and a customer the
 * office won't add, and each leaves the local order without an office id.
 */
package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.fragments.OrderSubmitDialogFragment;
import com.android.reptime.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Pushing orders to the main office's SQL Server from their review. */
@RunWith(RobolectricTestRunner.class)
public class SqlServerPushTest extends PushFixture {

    @Test
    public void reviewPushesANewCustomerAndTheOrderThenOffersItsCopies() throws Exception {
        // Customer 2 has no office id, so the push must create it at the office before the order
        // can refer to it.
        insert("Customer (RecordID, CustomerName, City)", "2", "Corner Store", "Dayton");
        insert("CustomerShip (RecordID, CustomerID, CustomerName, City)", "2", "2", "Corner Store", "Dayton");
        long id = order("PO-7", 0, "Line Item", null, 3);
        // Points every local order at customer 2 and clears the office ids the fixture's order
        // carried.
        db.execSQL("UPDATE Orders SET CustomerID = 2, CustomerShipID = 2, OriginalCustomerID = NULL, OriginalCustomerShipID = NULL");
        OrdersActivity orders = viewOrders();
        review(orders, 0);
        orders.findViewById(R.id.review_order_button_submit_order).performClick();
        yes();
        settle();

        // The office gives the new customer id 2, after its existing customer 1.
        assertEquals(Arrays.asList("2|Corner Store|Dayton"), rows(office, "SELECT [Customer ID], [Customer Name], City FROM Customers WHERE [Customer ID] > 1"));
        // The office already holds order 1, so this push becomes order 2. Its total is 3 x 12.5 =
        // 37.5.
        assertEquals(Arrays.asList("2|PO-7|ACME|2|SHOW|37.5"), rows(office, "SELECT OrderID, PO, Manufacturer, [Customer ID], OrderCode, OrderTotal FROM Orders WHERE OrderID > 1"));
        assertEquals(Arrays.asList("2|A-100|3.0"), rows(office, "SELECT OrderID, CatalogNumber, Qty FROM OrderDetail WHERE OrderID > 1"));
        // The office's order number is stored locally as `AlternateID`, which marks the order as
        // pushed.
        assertEquals("2", value("SELECT AlternateID FROM Orders WHERE RecordID = ?", "" + id));
        // The new customer's office id is written back to the local customer row as well.
        assertEquals("2", value("SELECT OriginalID FROM Customer WHERE RecordID = 2"));
        assertNotNull(orders.getSupportFragmentManager().findFragmentByTag(OrderSubmitDialogFragment.TAG));
    }

    @Test
    public void anOrderWithoutItsManufacturersOfficeIdIsNotMarkedPushed() throws Exception {
        long id = order("PO-7");
        // Without the manufacturer's office id the push is refused, and `AlternateID` stays null.
        db.execSQL("UPDATE Orders SET OriginalManufacturerID = NULL");
        pushIsRefused(id);
    }

    @Test
    public void aPushTheMainOfficeDoesNotTakeSaysWhyItFailed() throws Exception {
        long id = order("PO-7");
        // Customer 2's name is 90 x characters long; the second case below expects the office to
        // refuse adding it.
        insert("Customer (RecordID, CustomerName)", "2", new String(new char[90]).replace("\0", "x"));
        order("PO-8");
        db.execSQL("UPDATE Orders SET CustomerID = 2, OriginalCustomerID = NULL WHERE PO = 'PO-8'");
        OrdersActivity orders = viewOrders();
        // Each case is the host saved in the preferences, the list row to push, and the expected
        // alert message.
        String[][] cases = {
                {"nowhere.local", "1", "Your order could not be transmitted to the main office at this time."},
                {OFFICE, "0", "The customer could not be added in the main office"},
        };
        for (String[] push : cases) {
            // Changed on the open activity between pushes, so each push reads the host anew.
            ActivityUtil.savePreference(orders, "prefSyncIP", push[0]);
            actionMode(orders, R.id.menu_view_orders_submit_order, Integer.parseInt(push[1]));
            yes();
            settle();
            assertEquals(push[0], "Order Not Pushed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(push[0], push[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Dismisses the alert, so the next case's dialog is the latest one checked.
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(null, value("SELECT AlternateID FROM Orders WHERE RecordID = ?", "" + id));
        // The office still holds only its own order 1, so neither failed push left an order there.
        assertEquals(Arrays.asList("1"), rows(office, "SELECT OrderID FROM Orders"));
    }
}
