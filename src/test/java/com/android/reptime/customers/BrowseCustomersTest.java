/*
 * Checks the Browse Customers list against three local customers: which are listed for the
 * logged-in rep, and how the search text filters them. It also checks how the search method, the
 * search field and the Bill To / Ship To choice change the match. A second test turns on show mode
 * and expects every customer.
 */
package com.android.reptime.customers;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's menu Browse Customers: the local customer list, its Bill To / Ship To choice, filter
 * types and search methods.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseCustomersTest extends CustomerScreens {

    /**
     * Only Main St Shop is linked to the rep, Maple Gifts to another salesperson id and Harbor
     * Books to none; the tests show unlinked customers listed and another rep's customers hidden
     * outside show mode.
     */
    OrdersActivity browseThree() {
        long mine = add("Customer", "CustomerName|City|ZipPostal|PhoneNumber", "Main St Shop", "Springfield", "62701", "(555) 010-0100");
        long theirs = add("Customer", "CustomerName|City|ZipPostal", "Maple Gifts", "Salem", "97301");
        add("Customer", "CustomerName|City|ZipPostal", "Harbor Books", "Salem", "97302");
        add("CustomerSalespeople", "CustomerID|SalespersonID", "" + mine, "" + user.getRecordID());
        add("CustomerSalespeople", "CustomerID|SalespersonID", "" + theirs, "99");
        add("CustomerShip", "CustomerID|CustomerName|City", "" + mine, "Main St Warehouse", "Springfield");
        add("CustomerShip", "CustomerID|CustomerName|City", "" + theirs, "Maple Dock", "Salem");
        add("CustomerContacts", "CustomerID|ContactName|Email", "" + mine, "Ann Buyer", "ann@shop.example");
        return browse();
    }

    static void choose(int radio) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        // Checking a radio fires its listener; idling runs whatever that queues before the next
        // step.
        idle();
    }

    @Test
    public void theRepsCustomersAreListedAndFilteredByTypeAndMethod() {
        OrdersActivity orders = browseThree();
        ListView list = (ListView) orders.findViewById(R.id.customer_select_list);
        // Names come back in alphabetical order.
        assertEquals(asList("Harbor Books", "Main St Shop"), names(list));

        // The default search also matches inside other fields: 'sale' hits Harbor Books' city
        // Salem, and '555010' hits the phone (555) 010-0100 with its punctuation ignored.
        type(orders, R.id.text_customer_search, "sale");
        assertEquals(singletonList("Harbor Books"), names(list));
        type(orders, R.id.text_customer_search, "555010");
        assertEquals(singletonList("Main St Shop"), names(list));

        shadowOf(orders).clickMenuItem(R.id.action_toggle_search_by_method);
        choose(R.id.radio_starts_with);
        type(orders, R.id.text_customer_search, "shop");
        // Starts-with compares from the first letter, so 'shop' matches no name while 'main'
        // matches Main St Shop.
        assertEquals(asList(), names(list));
        type(orders, R.id.text_customer_search, "main");
        assertEquals(singletonList("Main St Shop"), names(list));

        orders.findViewById(R.id.button_customer_search_by).performClick();
        choose(R.id.radio_contact);
        type(orders, R.id.text_customer_search, "ann@");
        assertEquals(singletonList("Main St Shop"), names(list));

        // The search is cleared first so Ship To lists every ship of the rep's customers, which
        // leaves out Maple Dock.
        type(orders, R.id.text_customer_search, "");
        ((RadioButton) orders.findViewById(R.id.radio_ship_to)).setChecked(true);
        assertEquals(singletonList("Main St Warehouse"), names(list));
    }

    @Test
    public void inShowModeEveryCustomerIsListed() {
        // commit writes the preference at once, before Home and the list read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_is_show_mode_key), true).commit();
        OrdersActivity orders = browseThree();
        ListView list = (ListView) orders.findViewById(R.id.customer_select_list);
        assertEquals(asList("Harbor Books", "Main St Shop", "Maple Gifts"), names(list));
        type(orders, R.id.text_customer_search, "sale");
        assertEquals(asList("Harbor Books", "Maple Gifts"), names(list));
    }
}
