/*
 * Robolectric test of submitting customers made on the device to the main office SQL Server
 * database reached over JDBC. It seeds one local customer with two ships and a contact, then
 * submits from the customer screen. It then checks three things: the success message, the office
 * ids written back locally as OriginalID, and the rows the office now holds. Submitting again from
 * the list must find nothing left to send.
 */
package com.android.reptime.customers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.android.reptime.CustomerActivity;
import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import standin.MainOfficeSqlServer;

/**
 * Submit New Customers, from a customer's screen and from the list: customers made on the device
 * go to the main office, which answers with the ids they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitCustomersTest extends CustomerScreens {

    /**
     * Reads every row of a query on the office connection into a string, joining columns with "|".
     * JDBC columns start at 1. A SQL NULL is appended as the text "null", which is why the
     * bill-to's Bill To ID reads "null".
     */
    static List<String> officeRows(Connection office, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet r = office.createStatement().executeQuery(sql)) {
            while (r.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                    row.append(i == 1 ? "" : "|").append(r.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void newCustomersGoToTheMainOfficeAndKeepTheIdsItGives() throws Exception {
        // The office database is started at OFFICE and filled with its base rows.
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        // Storing OFFICE as the sync address preference is what points the app's submit at this
        // database.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_sync_ip_key), OFFICE).commit();
        // None of these rows has an OriginalID yet, which is what makes them new customers to
        // submit.
        long toys = add("Customer", "CustomerName|City", "Corner Toys", "Dayton");
        add("CustomerShip", "CustomerID|CustomerName|City", "" + toys, "Corner Toys", "Dayton");
        add("CustomerShip", "CustomerID|CustomerName|City", "" + toys, "Corner Toys Annex", "Kettering");
        add("CustomerContacts", "CustomerID|ContactName", "" + toys, "Ann Buyer");

        CustomerActivity form = browseAndOpen(0);
        shadowOf(form).clickMenuItem(R.id.action_submit_new_customers_to_db);
        finishTasks();
        // The count is of customers, so the two ships and the contact do not add to the 1.
        assertEquals("Submitted 1 customer to the main office database.", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(asList("2|Corner Toys|Dayton"), rows("SELECT OriginalID, CustomerName, City FROM Customer"));
        // The first ship takes the customer's own office id 2, and the annex gets 3.
        assertEquals(asList("2|Corner Toys", "3|Corner Toys Annex"), rows("SELECT OriginalID, CustomerName FROM CustomerShip ORDER BY RecordID"));
        assertEquals(asList("2|Ann Buyer"), rows("SELECT OriginalID, ContactName FROM CustomerContacts"));
        // The bill-to has no Bill To ID, the annex points at 2, and both carry the rep's name as
        // Entered By. The > 1 filter skips the row the office already held.
        assertEquals(asList("2|null|Corner Toys|Dayton|Pat Rep", "3|2|Corner Toys Annex|Kettering|Pat Rep"),
                officeRows(office, "SELECT \"Customer ID\", \"Bill To ID\", \"Customer Name\", \"City\", \"Entered By\" FROM \"Customers\" WHERE \"Customer ID\" > 1"));
        assertEquals(asList("2|Ann Buyer"), officeRows(office, "SELECT \"Customer ID\", \"Contact Name\" FROM \"Customer Contact\" WHERE ID > 1"));

        OrdersActivity list = browse();
        shadowOf(list).clickMenuItem(R.id.action_submit_unsubmitted_customers_to_db);
        finishTasks();
        // Every local customer now has an office id, so the list's submit sends none.
        assertEquals("Submitted 0 customer to the main office database.", shadowOf(latestDialog()).getMessage().toString());
    }
}
