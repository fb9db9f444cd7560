/*
 * Opens the new order's customer list with two customers and uses each row's context menu to check
 * the intent that every item starts. Rows are in name order, so row 0 is Corner Toys and row 1 is
 * Main St Shop.
 */
package com.android.reptime.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.tblObjects.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A long press on a row of the new order's customer list: view the customer, pin it on the map,
 * or open its dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListMenuTest extends CustomerScreens {

    /**
     * Opens the context menu of a laid-out row, clicks item 0 (view), 1 (dashboard) or 2 (map),
     * and returns the intent that was started. getNextStartedActivity removes that intent, so
     * consecutive calls each see their own.
     */
    static Intent choose(OrdersActivity orders, int row, int item) {
        ListView list = (ListView) orders.findViewById(R.id.customer_select_list);
        list.showContextMenuForChild(list.getChildAt(row));
        idle();
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
        return shadowOf(orders).getNextStartedActivity();
    }

    @Test
    public void theRowsMenuViewsPinsOrShowsTheDashboardOfThatCustomer() {
        add("Customer", "CustomerName|Address1|City|StateProv|ZipPostal", "Corner Toys", "5 Elm St", "Dayton", "OH", "45402");
        add("Customer", "CustomerName|Address1|City|StateProv|ZipPostal", "Main St Shop", "1 Main St", "Springfield", "IL", "62701");
        OrdersActivity orders = newOrder();

        Intent view = choose(orders, 1, 0);
        assertEquals(CustomerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("Main St Shop", ((Customer) view.getSerializableExtra("CustomerArg")).getCustomerName());
        Intent dashboard = choose(orders, 0, 1);
        assertEquals(ReportActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard receives the customer object itself along with a fixed navigation value.
        assertEquals(23511, dashboard.getSerializableExtra("argNavigateTo"));
        assertEquals("Corner Toys", ((Customer) dashboard.getSerializableExtra("argCurrentCustomer")).getCustomerName());
        Intent map = choose(orders, 1, 2);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query is Address1, City and 'State Zip' joined by commas and percent-encoded,
        // with spaces as %20 and commas as %2C.
        assertEquals("http://maps.google.com/?q=1%20Main%20St%2CSpringfield%2C%20IL%2062701", map.getData().toString());
    }
}
