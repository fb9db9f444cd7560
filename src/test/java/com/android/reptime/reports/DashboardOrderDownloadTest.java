/*
 * Starts a main office SQL server under a name, stores that name as the app's sync address, and
 * seeds a local customer whose OriginalID matches a main office customer, with one ReportOrders
 * row. Opening that customer's dashboard and tapping the row downloads the order; confirming the
 * success dialog opens the order screen for review, and its dashboard button leads back to the
 * same customer's dashboard. After each test the server is stopped and the database rebuilt.
 */
package com.android.reptime.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Customer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MainOfficeSqlServer;

/**
 * On the customer dashboard a past order is downloaded from the main office and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardOrderDownloadTest extends ReportFixture {

    /**
     * One name serves as the server's key and as the sync address written to preferences, tying
     * the app's download to the server started under it.
     */
    private static final String OFFICE = "dashboard.office";

    @After
    public void stopOffice() throws Exception {
        // Runs after each test, pass or fail, so neither the server nor downloaded rows carry into
        // the next test.
        MainOfficeSqlServer.stop(OFFICE);
        TestDatabase.fresh();
    }

    @Test
    public void tappingAPastOrderDownloadsItAndViewOrderNowOpensItForReview() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        // commit writes synchronously, so the address is in place before the dashboard opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_sync_ip_key), OFFICE).commit();
        // The main office's customer 1 as a pull leaves it here, with its order 1 (PO-1) in the report data
        SQLiteHandler db = SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
        // RecordID 15 is the local key passed to the dashboard below, OriginalID "1" the main
        // office's key.
        insert(db, "Customer (RecordID, OriginalID, CustomerName)", "15", "1", "Main St Shop");
        insert(db, "CustomerShip (RecordID, CustomerID, OriginalID, CustomerName)", "45", "15", "1", "Main St Shop");
        insert(db, "ReportOrders (AlternateID, CustomerID, OriginalCustomerID, CustomerName, OriginalManufacturerID, ManufacturerName, "
                + "OrderDate, OrderTotal, OrderCode, PO)", "1", "15", "1", "Main St Shop", "ACME", "Acme Toys", "11/02/2026", "25", "SHOW", "PO-1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra("argCurrentUser", user());
        // The navigation extra opens the reports screen straight on the customer dashboard, as
        // CustomerDashboardTest's dashboard helper does.
        intent.putExtra("argNavigateTo", 23511);
        intent.putExtra("argCurrentCustomer", (Customer) AbstractTable.findByID(15, "Customer", RuntimeEnvironment.getApplication()));
        ReportActivity reports = open(intent);
        click((ListView) reports.findViewById(R.id.customer_dashboard_last_orders_list), 0);

        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order Added Successfully", shadowOf(added).getTitle().toString());
        // Pressing OK and idling leaves the order screen as the next started activity.
        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        idle();
        // The review screen shows the downloaded order's PO, bill-to customer and manufacturer.
        assertEquals("PO-1", ((TextView) orders.findViewById(R.id.review_order_button_input_po)).getText().toString());
        assertEquals("Main St Shop", ((TextView) orders.findViewById(R.id.review_order_customer_bill_name)).getText().toString());
        assertEquals("Acme Toys", ((TextView) orders.findViewById(R.id.review_order_text_manufacturer)).getText().toString());
        // The order's dashboard button opens this customer's dashboard
        orders.findViewById(R.id.review_order_button_map_customer).performClick();
        ReportActivity dashboard = open(shadowOf(orders).getNextStartedActivity());
        assertEquals("Main St Shop", ((TextView) dashboard.findViewById(R.id.customer_dashboard_customer_name)).getText().toString());
    }
}
