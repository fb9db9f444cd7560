/*
 * Drives the new-customer form from Home and checks what lands in the local Customer, CustomerShip
 * and CustomerSalespeople tables, and which dialogs and screens follow. One test saves a complete
 * customer, copies its bill address to the ship, and follows the success dialog into a new order.
 * The other turns on the division requirement, shows that saves are refused until a name and a
 * division are given, then declines the copy.
 */
package com.android.reptime.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Home's New Customer button: the rep fills the form and saves a bill-to customer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest extends CustomerScreens {

    @Test
    public void savingANewCustomerCopiesItsShipLinksTheRepAndOffersAnOrder() {
        CustomerActivity form = newCustomer();
        // Entered in lower case on purpose: the stored rows come back capitalised word by word,
        // and Country is US though none was typed.
        type(form, R.id.customer_maintenance_customer_name, "corner toys");
        type(form, R.id.customer_maintenance_address_1, "5 elm st");
        type(form, R.id.customer_maintenance_city, "dayton");
        type(form, R.id.customer_maintenance_zip_postal, "45402");
        save(form);

        assertEquals("Is this customer's shipping address the same as their bill address?",
                shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // The first customer in the fresh database gets id 1, so the ship row and the rep link
        // both point at 1.
        assertEquals(Collections.singletonList("1|Corner Toys|5 Elm St|Dayton|45402|US"),
                rows("SELECT RecordID, CustomerName, Address1, City, ZipPostal, Country FROM Customer"));
        assertEquals(Collections.singletonList("1|Corner Toys|5 Elm St|Dayton|45402|US"),
                rows("SELECT CustomerID, CustomerName, Address1, City, ZipPostal, Country FROM CustomerShip"));
        assertEquals(Collections.singletonList("1|" + user.getRecordID()),
                rows("SELECT CustomerID, SalespersonID FROM CustomerSalespeople"));
        assertEquals("Customer Added Successfully", shadowOf(latestDialog()).getTitle().toString());
        // The success dialog carries a custom view whose first child is the Write New Order
        // button.
        Button writeOrder = (Button) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0);
        assertEquals("Write New Order", writeOrder.getText().toString());
        writeOrder.performClick();
        OrdersActivity order = opened(form, OrdersActivity.class);
        // Lets the order screen finish its queued work before its customer text is read.
        idle();
        assertEquals("Corner Toys", text(order, R.id.text_order_select_customer));
    }

    @Test
    public void aCustomerWithoutNameOrRequiredDivisionIsRefusedAndNoOpensAnEmptyShipForm() {
        // Turning this option on with one division present makes a division mandatory on save.
        add("Options", "name|value", "RequireCustomerDivision", "1");
        add("Divisions", "DivisionName", "Retail");
        CustomerActivity form = newCustomer();
        type(form, R.id.customer_maintenance_address_1, "5 elm st");
        save(form);
        assertEquals(Collections.emptyList(), rows("SELECT * FROM Customer"));
        type(form, R.id.customer_maintenance_customer_name, "Corner Toys");
        save(form);
        assertEquals("Division Required: Select a division", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), rows("SELECT * FROM Customer"));

        ((Spinner) form.findViewById(R.id.customer_maintenance_division)).setSelection(1);
        // Saving now stores the row with Retail and raises the ship question, which the negative
        // button answers.
        save(form);
        assertEquals(Collections.singletonList("Corner Toys|Retail"), rows("SELECT CustomerName, DivisionName FROM Customer"));
        // Declining the copy switches the form to a ship entry that keeps the name and clears the
        // address; no CustomerShip row exists until that form is saved.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ship To Location", form.getSupportActionBar().getTitle());
        assertEquals("Corner Toys", text(form, R.id.customer_maintenance_customer_name));
        assertEquals("", text(form, R.id.customer_maintenance_address_1));
        assertEquals(Collections.emptyList(), rows("SELECT * FROM CustomerShip"));
    }
}
