package com.android.reptime.mainoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Searching the main office's customers from the customer list's menu and downloading one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainOfficeCustomerTest extends MainOfficeTestBase {

    @Test
    public void theRepsMatchesShowAndATappedOneComesDownWithShipContactsAndAssignment() throws Exception {
        // A second "Main" customer that is another rep's
        MainOfficeData.row(office, "Customers", "Customer Name|Bill Customer Name|Bill City", "Main Road Deli", "Main Road Deli", "Peoria");
        MainOfficeData.row(office, "Customer Salesmen", "Customer ID|Salesman Name", 2, "Sam Other");

        OrdersActivity orders = fromHome(R.id.home_new_order_button, OrdersActivity.class);
        shadowOf(orders).clickMenuItem(R.id.action_search_main_office_customers);
        idle();
        EditText search = (EditText) orders.findViewById(R.id.text_customer_search);
        search.setText("main");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finish();

        ListView list = (ListView) orders.findViewById(R.id.customer_select_list);
        assertEquals(1, list.getCount());
        assertEquals("Main St Shop", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.customer_search_results_customer_name)).getText().toString());

        list.performItemClick(null, 0, 0);
        finish();
        assertEquals("Customer Added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1|Main St Shop|Springfield", value("SELECT OriginalID||'|'||CustomerName||'|'||City FROM Customer"));
        assertEquals("1|Main St Shop|1 Main St", value("SELECT s.OriginalID||'|'||s.CustomerName||'|'||s.Address1 "
                + "FROM CustomerShip s JOIN Customer c ON c.RecordID=s.CustomerID"));
        assertEquals("1|Ann Buyer|555-0100|ann@shop.example", value("SELECT t.OriginalID||'|'||t.ContactName||'|'||t.PhoneNumber||'|'||t.Email "
                + "FROM CustomerContacts t JOIN Customer c ON c.RecordID=t.CustomerID"));
        assertEquals("Pat Rep_1|1", value("SELECT a.OriginalID||'|'||a.SalespersonID FROM CustomerSalespeople a "
                + "JOIN Customer c ON c.RecordID=a.CustomerID"));

        list.performItemClick(null, 0, 0);
        finish();
        assertEquals("The customer already exists in your database.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", value("SELECT COUNT(*) FROM Customer"));
    }
}
