/*
 * Checks editing a customer from an order, and how the customer form shows a stored country. The
 * first test walks the round trip by hand: the order starts the form for a result and is paused,
 * and the form saves and finishes. The test then feeds the result back and resumes the order.
 */
package com.android.reptime.customers;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The order's Edit Customer button: the rep changes the order's customer, saves, and the order
 * shows the change and asks for the ship again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest extends CustomerScreens {

    @Test
    public void anEditSavedFromAnOrderIsReloadedThereAndTheShipIsAskedFor() {
        long shop = add("Customer", "CustomerName|City", "Main St Shop", "Springfield");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Front");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Warehouse");
        OrdersActivity orders = newOrder();
        clickRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        pickShip(orders, 0);

        orders.findViewById(R.id.btn_new_order_edit_customer).performClick();
        // Peeked, not taken, so opened can still read the same intent; the kept request is needed
        // to hand back the result.
        ShadowActivity.IntentForResult request = shadowOf(orders).peekNextStartedActivityForResult();
        SCREENS.get(orders).pause();
        CustomerActivity form = opened(orders, CustomerActivity.class);
        type(form, R.id.customer_maintenance_customer_name, "Main Street Shop");
        save(form);

        assertEquals(singletonList("Main Street Shop|Springfield"), rows("SELECT CustomerName, City FROM Customer"));
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        // The form's result code and intent are handed to the order through receiveResult, as a
        // return to that screen would deliver them.
        shadowOf(orders).receiveResult(request.intent, shadowOf(form).getResultCode(), result);
        SCREENS.get(orders).resume();
        idle();
        assertEquals("Main Street Shop", text(orders, R.id.text_order_select_customer));
        // The reloaded customer has two ships, so the ship picker is shown again.
        assertNotNull(orders.getSupportFragmentManager().findFragmentByTag("Shipping Location"));
    }

    @Test
    public void aStoredCountryIsShownWhenItIsACodeAndOtherTextKeepsTheDefault() {
        // An empty country falls back to US-United States, while CAN is shown as CA-Canada. Browse
        // lists both by name, so row 0 is Main St Shop.
        add("Customer", "CustomerName|Country", "Main St Shop", "");
        add("Customer", "CustomerName|Country", "Maple Gifts", "CAN");
        assertEquals("US-United States", country(browseAndOpen(0)));
        assertEquals("CA-Canada", country(browseAndOpen(1)));
    }

    static Object country(CustomerActivity form) {
        return ((Spinner) form.findViewById(R.id.customer_maintenance_country_code)).getSelectedItem();
    }
}
