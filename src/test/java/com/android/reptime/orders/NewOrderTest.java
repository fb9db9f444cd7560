/*
 * Walks a new order from Home as the rep would. The rep picks Corner Shop and its Front ship, adds
 * items by search or by bar-prefixed product code through the qty picker, changes or drops lines,
 * and then leaves and resumes the unsaved order. The checks read the order's lines through lines,
 * newest first, along with the header texts, the started intents and the order kept in the default
 * preferences.
 */
package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.dialog;
import static com.android.reptime.orders.OrderData.enter;
import static com.android.reptime.orders.OrderData.lines;
import static com.android.reptime.orders.OrderData.pickQty;
import static com.android.reptime.orders.OrderData.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new order from Home: customer and ship, catalog search, product codes, the qty picker.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest extends OrderData {

    @Test
    public void aCustomerShipAndItemsMakeTheNewOrder() throws Exception {
        OrdersActivity orders = OrderData.openOrdersFromHome(OrderData.seed());
        tapRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        // Row 1 of the ship dialog is Front.
        tapRow((ListView) dialog(orders, "Shipping Location").findViewById(R.id.list_customer_ship_select), 1);
        assertEquals("Corner Shop", ((TextView) orders.findViewById(R.id.text_order_select_customer)).getText().toString());
        assertEquals("Corner Shop Front", ((TextView) orders.findViewById(R.id.text_customer_ship_name)).getText().toString());

        // A search that finds one item opens the qty picker for it; Back returns to the order.
        enter(orders, R.id.text_order_select_items, "Red");
        // A discount of 10 and qty 3 give the line A-100 3 @10.0 -10.0%.
        pickQty(orders, "10", "3");
        orders.onBackPressed();
        OrderData.idle();
        ListView lines = (ListView) orders.findViewById(R.id.order_detail_list);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("A-100 3 @10.0 -10.0%", lines(orders));

        // A product code of an item with sizes: one line per size with a qty.
        enter(orders, R.id.text_order_select_items, "|333");
        // A-300 has the rows S and M, and the qtys 1 and 3 go to them in that order, making two
        // lines.
        pickQty(orders, "", "1", "3");
        assertEquals("A-300 M 3 @20.0, A-300 S 1 @20.0, A-100 3 @10.0 -10.0%", lines(orders));

        // Qty 0 on a line removes it.
        tapRow(lines, 2);
        pickQty(orders, "", "0");
        assertEquals("A-300 M 3 @20.0, A-300 S 1 @20.0", lines(orders));
        // Two lines remain, holding 1 plus 3 units.
        assertEquals("2 Items/4 Units", ((TextView) orders.findViewById(R.id.new_order_text_item_count)).getText().toString());
        // A code that matches nothing asks; OK leaves the order as it was.
        enter(orders, R.id.text_order_select_items, "|999");
        AlertDialog noItem = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is Add Item, while OK dismisses the question and empties the field.
        assertEquals("Add Item", noItem.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        noItem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderData.idle();
        assertEquals("", ((TextView) orders.findViewById(R.id.text_order_select_items)).getText().toString());

        // The customer's name has the customer menu: View Customer opens the customer screen.
        orders.findViewById(R.id.text_order_select_customer).performLongClick();
        OrderData.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the customer menu is View Customer.
        tapRow(menu.getListView(), 0);
        Intent customer = shadowOf(orders).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        // The customer is passed as a serializable extra under CustomerArg.
        assertEquals("Corner Shop", ((Customer) customer.getSerializableExtra("CustomerArg")).getCustomerName());

        String kept = PreferenceManager.getDefaultSharedPreferences(orders).getString("prefLastEditedOrder", "");
        // The order kept under prefLastEditedOrder holds A-300 and no longer the removed A-100.
        assertTrue(kept, kept.contains("A-300") && !kept.contains("A-100"));
    }

    @Test
    public void upKeepsTheUnsavedOrderAndHomeContinuesIt() throws Exception {
        Salesperson user = OrderData.seed();
        OrdersActivity orders = OrderData.openOrdersFromHome(user);
        tapRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        tapRow((ListView) dialog(orders, "Shipping Location").findViewById(R.id.list_customer_ship_select), 1);
        enter(orders, R.id.text_order_select_items, "|444");
        // Seven of B-100 at $5.
        pickQty(orders, "", "7");

        // Up asks Go back? before leaving.
        shadowOf(orders).clickMenuItem(android.R.id.home);
        OrderData.idle();
        AlertDialog goBack = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go back?", shadowOf(goBack).getTitle().toString());
        goBack.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderData.idle();
        // Yes starts Home and finishes the order screen, yet the order is kept, as the reopening
        // below shows.
        assertEquals(HomeActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        assertTrue(orders.isFinishing());

        OrdersActivity again = OrderData.openOrdersFromHome(user);
        // Home's first button now reads Continue Order, and it reopens the kept customer, ship and
        // line.
        assertEquals("Continue Order", OrderData.homeButton);
        assertEquals("Corner Shop", ((TextView) again.findViewById(R.id.text_order_select_customer)).getText().toString());
        assertEquals("Corner Shop Front", ((TextView) again.findViewById(R.id.text_customer_ship_name)).getText().toString());
        assertEquals("B-100 7 @5.0", lines(again));
        assertEquals(1, ((ListView) again.findViewById(R.id.order_detail_list)).getAdapter().getCount());

        // Back asks the same.
        again.onBackPressed();
        OrderData.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderData.idle();
        // Confirming after Back also starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
