/*
 * Robolectric tests of searching the main office's customers from the customer list's menu and
 * downloading one. The base class starts the office database with its base rows and points the app
 * at it. The private search helper walks from Home to the list, sets the customer type and search
 * method, and runs the query. The tests then tap a result and check the rows written locally, the
 * duplicate refusal, and the error paths that must leave the local database empty.
 */
package com.android.reptime.mainoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MainOfficeSqlServer;

/**
 * Searching the main office's customers from the customer list's menu and downloading one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainOfficeCustomerTest extends MainOfficeTestBase {

    @Test
    public void theRepsMatchesShowAndATappedOneComesDownWithShipContactsAndAssignment() throws Exception {
        // A second "Main" customer that is another rep's
        MainOfficeData.row(office, "Customers", "Customer Name|Bill Customer Name|Bill City", "Main Road Deli", "Main Road Deli", "Peoria");
        // The salesman row ties the new customer, office id 2, to another rep. The search below
        // must therefore not list it.
        MainOfficeData.row(office, "Customer Salesmen", "Customer ID|Salesman Name", 2, "Sam Other");

        // "main" matches both names, and only one result remains because the list is limited to
        // the signed-in rep's customers.
        ListView list = search("main", R.id.radio_bill_to);
        assertEquals(1, list.getCount());
        assertEquals("Main St Shop", name(list, 0));

        // A null view is enough because the list's click handling works from the position.
        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("Customer Added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The office's customer id 1 becomes the local OriginalID.
        assertEquals("1|Main St Shop|Springfield", value("SELECT OriginalID||'|'||CustomerName||'|'||City FROM Customer"));
        assertEquals("1|Main St Shop|1 Main St", value("SELECT s.OriginalID||'|'||s.CustomerName||'|'||s.Address1 "
                + "FROM CustomerShip s JOIN Customer c ON c.RecordID=s.CustomerID"));
        assertEquals("1|Ann Buyer|555-0100|ann@shop.example", value("SELECT t.OriginalID||'|'||t.ContactName||'|'||t.PhoneNumber||'|'||t.Email "
                + "FROM CustomerContacts t JOIN Customer c ON c.RecordID=t.CustomerID"));
        // The download also stores the rep's assignment to the new customer.
        assertEquals("Pat Rep_1|1", value("SELECT a.OriginalID||'|'||a.SalespersonID FROM CustomerSalespeople a "
                + "JOIN Customer c ON c.RecordID=a.CustomerID"));

        // The second tap on the same result is refused, and the count shows that no second copy
        // was made.
        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("The customer already exists in your database.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", value("SELECT COUNT(*) FROM Customer"));
    }

    @Test
    public void inShowModeAShipToSearchFindsAnyRepsCustomerAndAnUnreachableOfficeAddsNothing() throws Exception {
        MainOfficeData.row(office, "Customers", "Customer Name|ShipPhone|Bill Customer Name", "Deli Dock", "555-0199", "Main Road Deli");
        // Show mode is switched on, and the search below then lists a customer that no salesman
        // row gives to this rep.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_is_show_mode_key), true).commit();
        // "0199" matches the ship-to phone because the ship-to type is chosen.
        ListView list = search("0199", R.id.radio_ship_to);
        assertEquals(1, list.getCount());
        assertEquals("Deli Dock", name(list, 0));

        // The office is stopped after the search has listed the result, so only the download
        // itself fails.
        MainOfficeSqlServer.stop(OFFICE);
        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("There was an error adding the customer to the database. The customer was not added at this time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", value("SELECT COUNT(*) FROM Customer"));
    }

    @Test
    public void aDownloadWhoseContactsCannotBeReadKeepsNothingAndCanBeTriedAgain() throws Exception {
        ListView list = search("main", R.id.radio_bill_to);
        // Renaming the contact table makes the contact step fail after the customer itself has
        // been read. The zero count shows that the customer is not kept either.
        office.createStatement().executeUpdate("ALTER TABLE \"Customer Contact\" RENAME TO \"Contacts Moved\"");
        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("There was an error adding the customer to the database. The customer was not added at this time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", value("SELECT COUNT(*) FROM Customer"));

        // With the table restored, the same result downloads, so the failed attempt left nothing
        // behind that blocks a retry.
        office.createStatement().executeUpdate("ALTER TABLE \"Contacts Moved\" RENAME TO \"Customer Contact\"");
        list.performItemClick(null, 0, 0);
        finishTasks();
        assertEquals("Customer Added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void theSearchMethodMatchesTheManufacturersCustomerNumberOrTheContact() throws Exception {
        // Search method 1 finds the customer by "C-100", and method 2 by part of the contact's
        // email.
        ListView list = search("C-100", R.id.radio_bill_to, 1);
        assertEquals(1, list.getCount());
        assertEquals("Main St Shop", name(list, 0));
        list = search("ann@shop", R.id.radio_ship_to, 2);
        assertEquals(1, list.getCount());
        assertEquals("Main St Shop", name(list, 0));
    }

    /**
     * Uses search method 0.
     */
    private ListView search(String text, int customerType) throws Exception {
        return search(text, customerType, 0);
    }

    /** From Home's New Order, the customer list's "Search Main Office": picks Bill To / Ship To and the search method, types and presses Enter. */
    private ListView search(String text, int customerType, int searchMethod) throws Exception {
        OrdersActivity orders = fromHome(R.id.home_new_order_button, OrdersActivity.class);
        shadowOf(orders).clickMenuItem(R.id.action_search_main_office_customers);
        // idle lets the menu's search view appear before its spinner is looked up.
        idle();
        ((Spinner) orders.findViewById(R.id.spinner_customer_search_by)).setSelection(searchMethod);
        // idle runs the spinner's selection listener before the customer type is set.
        idle();
        ((RadioButton) orders.findViewById(customerType)).setChecked(true);
        EditText search = (EditText) orders.findViewById(R.id.text_customer_search);
        search.setText(text);
        // The keyboard's search action starts the query, and finishTasks waits for its result.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishTasks();
        return (ListView) orders.findViewById(R.id.customer_select_list);
    }

    /**
     * Builds the row view from the adapter, since a list in a test has no laid-out children to
     * read.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.customer_search_results_customer_name)).getText().toString();
    }
}
