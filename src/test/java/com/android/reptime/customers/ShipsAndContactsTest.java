/*
 * Robolectric tests that open a customer from the browse list and work its ship-to picker, the
 * address copies between bill-to and ship-to, and the contact list. Each test starts from one
 * customer with two ships, inserted before it runs. The static helpers click a button on the form,
 * idle so the fragment it shows is attached, and then return a view found inside that fragment.
 * The results are checked in the Customer, CustomerShip and CustomerContacts tables.
 */
package com.android.reptime.customers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.R;
import com.android.reptime.fragments.CustomerContactSelectFragment;
import com.android.reptime.fragments.CustomerShipSelectFragment;
import com.android.reptime.fragments.ViewCustomerContact;
import com.android.reptime.tblObjects.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A customer's screen, opened from the browse list: its ship-to locations, address copies and
 * contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipsAndContactsTest extends CustomerScreens {

    /**
     * Record id of the seeded customer, used as CustomerID for its ships and contacts and in the
     * queries.
     */
    long shop;

    @Before
    public void aCustomerWithTwoShips() {
        // Ships are inserted in the order Front, then Warehouse. Queries ordered by RecordID and
        // the picker's rows both expect that order.
        shop = add("Customer", "CustomerName|Address1|City|ZipPostal", "Main St Shop", "1 Main St", "Springfield", "62701");
        add("CustomerShip", "CustomerID|CustomerName|Address1|City", "" + shop, "Main St Front", "2 Main St", "Springfield");
        add("CustomerShip", "CustomerID|CustomerName|Address1|City", "" + shop, "Main St Warehouse", "9 Dock Rd", "Salem");
    }

    /**
     * Looks the id up inside the fragment's own view rather than the activity's, so two fragments
     * cannot be confused.
     */
    static View in(Fragment shown, int id) {
        return shown.getView().findViewById(id);
    }

    static ListView shipPicker(CustomerActivity form) {
        return (ListView) in(shown(form, CustomerShipSelectFragment.class), R.id.list_customer_ship_select);
    }

    /**
     * Opens the picker from the form's view-ship-to button. idle runs the pending fragment
     * transaction so the list exists.
     */
    static ListView ships(CustomerActivity form) {
        form.findViewById(R.id.customer_maintenance_view_ship_to).performClick();
        idle();
        return shipPicker(form);
    }

    /**
     * Sets one field of the contact fragment on screen and saves it. The other fields keep
     * whatever the fragment loaded.
     */
    static void saveContact(CustomerActivity form, int field, String text) {
        ViewCustomerContact contact = shown(form, ViewCustomerContact.class);
        ((EditText) in(contact, field)).setText(text);
        in(contact, R.id.view_contact_save_button).performClick();
        idle();
    }

    static ListView contacts(CustomerActivity form) {
        form.findViewById(R.id.customer_maintenance_view_contacts).performClick();
        idle();
        return (ListView) in(shown(form, CustomerContactSelectFragment.class), R.id.list_customer_contact_select);
    }

    @Test
    public void theShipPickerAddsOrEditsAShipAndTheRepGoesBackToTheBillTo() {
        CustomerActivity form = browseAndOpen(0);
        ListView ships = ships(form);
        assertEquals(asList("Main St Front", "Main St Warehouse"), names(ships));
        // Adding a ship keeps the customer's name but clears the address, as the next two
        // assertions check.
        in(shown(form, CustomerShipSelectFragment.class), R.id.btn_add_new_ship_to).performClick();
        idle();
        assertEquals("Main St Shop", text(form, R.id.customer_maintenance_customer_name));
        assertEquals("", text(form, R.id.customer_maintenance_address_1));
        // Typed as "3 side st", it is stored as "3 Side St" in the final query.
        type(form, R.id.customer_maintenance_address_1, "3 side st");
        save(form);
        assertEquals("Customer Added Successfully", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().dismiss();

        // Going back to the bill-to reloads the customer's own address in place of the new ship's.
        shadowOf(form).clickMenuItem(R.id.action_go_to_bill_customer);
        assertEquals("1 Main St", text(form, R.id.customer_maintenance_address_1));
        clickRow(ships(form), 0);
        assertEquals("Main St Front", text(form, R.id.customer_maintenance_customer_name));
        type(form, R.id.customer_maintenance_city, "Dayton");
        save(form);
        // Front keeps its address and takes the new city. Warehouse is untouched, and the added
        // ship comes last with an empty city because none was typed.
        assertEquals(asList("Main St Front|2 Main St|Dayton", "Main St Warehouse|9 Dock Rd|Salem", "Main St Shop|3 Side St|"),
                rows("SELECT CustomerName, Address1, City FROM CustomerShip WHERE CustomerID=? ORDER BY RecordID", "" + shop));
        // Saving an edited ship also finishes the screen.
        assertTrue(form.isFinishing());
    }

    @Test
    public void anAddressIsCopiedFromTheBillToToAShipAndBack() {
        CustomerActivity form = browseAndOpen(0);
        // Copying to ship-to opens the ship picker. The row picked, Warehouse at position 1, is
        // overwritten with the bill-to's name and address.
        shadowOf(form).clickMenuItem(R.id.action_copy_to_ship_to);
        idle();
        clickRow(shipPicker(form), 1);
        // The query has no customer filter, which works here because the seeded customer owns
        // every ship.
        assertEquals(asList("Main St Front|2 Main St", "Main St Shop|1 Main St"),
                rows("SELECT CustomerName, Address1 FROM CustomerShip ORDER BY RecordID"));

        clickRow(ships(form), 0);
        // The edited address is never saved. The copy to the bill-to alone writes the ship's name
        // and the typed address into the Customer row.
        type(form, R.id.customer_maintenance_address_1, "2 Main St Rear");
        shadowOf(form).clickMenuItem(R.id.action_copy_to_bill_to);
        assertEquals(asList("Main St Front|2 Main St Rear"), rows("SELECT CustomerName, Address1 FROM Customer"));
    }

    @Test
    public void contactsAreAddedAndEditedFromTheContactList() {
        CustomerActivity form = browseAndOpen(0);
        assertEquals(asList(), names(contacts(form), R.id.contact_select_contact_name));
        in(shown(form, CustomerContactSelectFragment.class), R.id.btn_add_new_contact).performClick();
        idle();
        // Typed in lower case, the name comes back title-cased in the list and the table.
        saveContact(form, R.id.view_contact_name, "ann buyer");
        assertEquals("Customer Added Successfully", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().dismiss();

        ListView contacts = contacts(form);
        assertEquals(asList("Ann Buyer"), names(contacts, R.id.contact_select_contact_name));
        clickRow(contacts, 0);
        saveContact(form, R.id.view_contact_title, "Owner");
        // A single row after two saves shows that the second save edited the contact tapped in the
        // list instead of adding one.
        assertEquals(asList(shop + "|Ann Buyer|Owner"), rows("SELECT CustomerID, ContactName, Title FROM CustomerContacts"));
    }

    @Test
    public void aPlainShipPickAfterAnOrdersReviewPickStaysOnTheCustomer() {
        Customer billTo = new Customer();
        billTo.setRecordID(shop);
        // The returned fragment is never shown. The test then checks that a plain pick afterwards
        // still loads the chosen ship into the form.
        CustomerShipSelectFragment.newInstance(billTo, 64); // an order's review asked for a ship before
        CustomerActivity form = browseAndOpen(0);
        clickRow(ships(form), 1);
        assertEquals("Main St Warehouse", text(form, R.id.customer_maintenance_customer_name));
    }
}
