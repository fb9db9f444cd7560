/*
 * Checks how the new order's customer list sets the order's customer and ship: by a row tap and
 * the ship picker, or by a scanned badge matched against local customers, with an offer to add an
 * unknown one. One test only fires a pull-to-refresh and closes the screen, passing if the delayed
 * refresh raises nothing.
 */
package com.android.reptime.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The new order's customer list: the rep picks the order's customer and ship, or finds the
 * customer by scanning a badge.
 */
@RunWith(RobolectricTestRunner.class)
public class PickCustomerForOrderTest extends CustomerScreens {

    /**
     * A '^'-separated badge with two slots: the first %s is the name the scan looks up, the second
     * the phone.
     */
    static final String BADGE = "||^Ann^Buyer^B-1^%s^1 Main St^Springfield^IL^62701^x^%s^ann@shop.example^";

    /**
     * Answers the scanner request with RESULT_OK and the badge in SCAN_RESULT, then runs the
     * posted scan delay.
     */
    static void scan(OrdersActivity orders, String badge) {
        shadowOf(orders).clickMenuItem(R.id.action_search_customer);
        Intent scanner = shadowOf(orders).getNextStartedActivityForResult().intent;
        shadowOf(orders).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", badge));
        later();
    }

    @Test
    public void aCustomerWithSeveralShipsIsPickedThroughTheShipPicker() {
        long shop = add("Customer", "CustomerName|PhoneNumber", "Main St Shop", "(555) 010-0100");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Front");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Warehouse");
        OrdersActivity orders = newOrder();

        clickRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        // Position 1 is Main St Warehouse, the second ship added.
        pickShip(orders, 1);

        assertEquals("Main St Shop", text(orders, R.id.text_order_select_customer));
        assertEquals("Main St Warehouse", text(orders, R.id.text_customer_ship_name));
    }

    @Test
    public void aBadgeScannedWithTheShipToListShowingSelectsThatShip() {
        long shop = add("Customer", "CustomerName|PhoneNumber", "Main St Shop", "(555) 010-0100");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Front");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Warehouse");
        OrdersActivity orders = newOrder();
        ((RadioButton) orders.findViewById(R.id.radio_ship_to)).setChecked(true);
        // With Ship To showing, the badge name is looked up among ships, and an empty phone slot
        // still finds Main St Warehouse.
        scan(orders, String.format(BADGE, "Main St Warehouse", ""));
        assertEquals("Main St Shop", text(orders, R.id.text_order_select_customer));
        assertEquals("Main St Warehouse", text(orders, R.id.text_customer_ship_name));
    }

    @Test
    public void leavingTheListWhileItsPullToRefreshWaitsDropsThatRefresh() throws Exception {
        OrdersActivity orders = newOrder();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.findViewById(R.id.customer_select_swipe_container);
        // The listener is read from the private field so that onRefresh can be called as a pull
        // would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The screen is torn down before later() runs the waiting refresh.
        SCREENS.get(orders).pause().stop().destroy();
        later();
    }

    @Test
    public void aScannedBadgeSelectsItsCustomerOrOffersToAddIt() {
        long shop = add("Customer", "CustomerName|PhoneNumber", "Main St Shop", "(555) 010-0100");
        add("CustomerShip", "CustomerID|CustomerName", "" + shop, "Main St Front");
        OrdersActivity orders = newOrder();
        // The badge phone 555-010-0100 differs from the stored (555) 010-0100 only in punctuation;
        // with a single ship, Main St Front is selected with no picker.
        scan(orders, String.format(BADGE, "Main St Shop", "555-010-0100"));
        assertEquals("Main St Front", text(orders, R.id.text_customer_ship_name));

        orders = newOrder();
        scan(orders, String.format(BADGE, "Corner Toys", "555-777-0000"));
        assertEquals("Do you want to add a customer?", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        CustomerActivity form = opened(orders, CustomerActivity.class);
        assertEquals("Corner Toys", text(form, R.id.customer_maintenance_customer_name));
        // The form opens already filled with the badge's name and phone.
        assertEquals("555-777-0000", text(form, R.id.customer_maintenance_phone_number));
    }
}
