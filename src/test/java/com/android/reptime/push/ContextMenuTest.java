/*
 * Checks the long-press menus on the saved-orders list and on an order's line summary, using the
 * PushFixture helpers. order(...) seeds orders, viewOrders() opens the list, contextMenu(...)
 * picks a menu item on a row view, and yes() confirms the prompt that follows. Emailing is checked
 * against the received mail and the PDF text; deleting and removing are checked against the
 * tables.
 */
package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.mail.internet.MimeMessage;

import standin.OrderPdfServer;

/** The context menus of View Orders' list and of an order's lines. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest extends PushFixture {

    @Test
    public void theOrderListMenuEmailsTheServersCopyEditsAndDeletes() throws Exception {
        // The email item needs a mail server to receive the messages and the order PDF server to
        // supply the attachment checked below.
        mailServer();
        OrderPdfServer.start(OFFICE);
        // PO-1 gets one line with qty 2. PO-2 takes whatever order(...) gives by default.
        order("PO-1", 0, "Line Item", "1", 2);
        order("PO-2");
        OrdersActivity orders = viewOrders();
        ListView list = (ListView) orders.findViewById(R.id.order_select_list);

        contextMenu(list.getChildAt(1), R.id.menu_view_orders_email_order);
        settle();
        MimeMessage[] sent = mail.getReceivedMessages();
        assertEquals("the ship address and the copy", 2, sent.length);
        String date = value("SELECT OrderDate FROM Orders WHERE PO = 'PO-1'");
        // sent[0] carries the PDF. The attachment is named from the PO and the order date, with
        // slashes turned to dashes.
        Object[] copy = received(sent[0]);
        assertEquals("pat@rep.example > buyer@shop.example cc office@rep.example: Main St Shop | 1 Order | " + date
                + " [PO_PO-1 - " + date.replace('/', '-') + ".pdf]", copy[0]);
        String pdf = PrintingHost.text((byte[]) copy[1]);
        assertTrue(pdf, pdf.contains("PO PO-1") && pdf.contains("A-100 Teddy bear 2.0 12.5"));
        // After the email, SentToCust holds the same text as OrderDate.
        assertEquals(date, value("SELECT SentToCust FROM Orders WHERE PO = 'PO-1'"));

        contextMenu(list.getChildAt(0), R.id.menu_view_orders_delete_order);
        yes();
        // Deleting copies the order into DeletedOrders and drops it from Orders. value(...) gives
        // null when no row matches.
        assertEquals("PO-2", value("SELECT PO FROM DeletedOrders"));
        assertEquals(null, value("SELECT PO FROM Orders WHERE PO = 'PO-2'"));

        contextMenu(list.getChildAt(1), R.id.menu_view_orders_edit_order);
        settle();
        assertEquals("ReviewOrdersFragment", orders.getCurrentFragmentTag());
        assertEquals("PO-1", ((TextView) orders.findViewById(R.id.review_order_button_input_po)).getText().toString());
    }

    @Test
    public void anOrderLinesMenuEditsTheQtyOrRemovesTheLine() throws Exception {
        long id = order("PO-1");
        insert("OrderDetail (OrderID, CatalogID, CatalogNumber, Description, UnitPrice, UnitQty, Qty, ItemDiscount)",
                "" + id, "0", "B-200", "Kite", "4", "1", "5", "0");
        OrdersActivity orders = viewOrders();
        review(orders, 0);
        orders.findViewById(R.id.review_order_button_view_items).performClick();
        idle();

        // Removing row 1, the B-200 Kite line, leaves only A-100.
        contextMenu(lines(orders).getChildAt(1), R.id.menu_detail_remove);
        yes();
        assertEquals("A-100", value("SELECT group_concat(CatalogNumber) FROM OrderDetail"));

        // Editing the qty swaps the summary dialog for the quantity picker, so the summary tag no
        // longer finds a fragment.
        contextMenu(lines(orders).getChildAt(0), R.id.menu_detail_edit_qty);
        assertEquals(null, orders.getSupportFragmentManager().findFragmentByTag("View Item Summary"));
        assertTrue(orders.getSupportFragmentManager().findFragmentByTag("Select Qty") != null);
    }

    /**
     * Finds the line list inside the summary dialog fragment. If that fragment isn't showing, the
     * lookup gives null and the dereference throws.
     */
    private static ListView lines(OrdersActivity orders) {
        DialogFragment summary = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag("View Item Summary");
        return (ListView) summary.getView().findViewById(R.id.item_summary_detail_list);
    }
}
