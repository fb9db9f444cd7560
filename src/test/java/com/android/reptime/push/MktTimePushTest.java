/*
 * Pushes saved orders to a local HTTPS REST import server and checks what lands in that server's
 * database, read through a JDBC Connection, against the IDs written back to the local tables. Each
 * test points the app at a port through mktTime(...), seeds orders with order(...), and pushes
 * through the View Orders selection menu or pushFirstOrder(). Other tests cover locale-dependent
 * formatting, certificate trust after a push, and a port with nothing listening.
 */
package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import standin.MktTimeRestServer;

/**
 * Pushing orders to a MktTime main office: its REST order import. The JDK's TLS serves the
 * stand-in's port, so Robolectric's Conscrypt stays out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MktTimePushTest extends PushFixture {

    @Test
    public void theSelectedOrdersGoToTheImportAndTheirIdsComeBack() throws Exception {
        // mktTime(port) returns the Connection that rows(...) queries on the server side.
        Connection server = mktTime(MktTimeRestServer.start());
        long first = order("PO-A");
        // PO-B has one line of qty 4 and PO-A the default qty 2. At 12.5 each, their totals on the
        // server are 2 × 12.5 = 25 and 4 × 12.5 = 50.
        long second = order("PO-B", 0, "Line Item", null, 4);
        OrdersActivity orders = viewOrders();
        // Selects rows 0 and 1 and submits both in one push.
        actionMode(orders, R.id.menu_view_orders_submit_order, 0, 1);
        yes();
        settle();

        // Each server order ID is written back into the local order's AlternateID, which is how
        // the server rows are matched here.
        String idA = value("SELECT AlternateID FROM Orders WHERE RecordID = ?", "" + first);
        String idB = value("SELECT AlternateID FROM Orders WHERE RecordID = ?", "" + second);
        assertEquals(Arrays.asList(idA + "|PO-A|ACME|1|25", idB + "|PO-B|ACME|1|50"),
                rows(server, "SELECT OrderID, PO, Manufacturer, \"Customer ID\", OrderTotal FROM Orders ORDER BY PO"));
        assertEquals(Arrays.asList(idA + "|A-100|2", idB + "|A-100|4"),
                rows(server, "SELECT OrderID, CatalogNumber, Qty FROM OrderDetail ORDER BY OrderID"));
        // Lines follow the same rule: each server line's RecordID is stored as the local line's
        // AlternateID.
        assertEquals(rows(server, "SELECT RecordID FROM OrderDetail ORDER BY OrderID"),
                Arrays.asList(value("SELECT AlternateID FROM OrderDetail WHERE OrderID = ?", "" + first),
                        value("SELECT AlternateID FROM OrderDetail WHERE OrderID = ?", "" + second)));
        assertEquals("Order(s) Pushed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        yes();
        // Confirming the result dialog starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewCustomersDottedPhoneAndTheOrderDateArriveAsTheServerReadsThemInAnyLocale() throws Exception {
        Connection server = mktTime(MktTimeRestServer.start());
        // With OriginalID cleared, the customer and ship location count as new and arrive in the
        // server's Customers table. The dotted phone 555.123.4567 arrives as 5551234567.
        db.execSQL("UPDATE Customer SET OriginalID = NULL, PhoneNumber = '555.123.4567'");
        db.execSQL("UPDATE CustomerShip SET OriginalID = NULL");
        order("PO-A");
        // The expected date is formatted with Locale.US. Under ar-EG, default formatting can give
        // Arabic-Indic digits, so the push must format dates and numbers without the device
        // locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            pushFirstOrder();
        } finally {
            // Restores the default locale in finally, so a failed push can't leave later tests
            // under ar-EG.
            Locale.setDefault(device);
        }
        assertEquals(Arrays.asList("5551234567|" + today), rows(server, "SELECT c.BillPhone, DATE(o.OrderDate) FROM Orders o "
                + "JOIN Customers c ON c.\"Customer ID\" = o.\"Customer ID\""));
    }

    @Test
    public void afterAPushToTheTestHostAnotherHostsSelfSignedCertificateIsStillRefused() throws Exception {
        int port = MktTimeRestServer.start();
        mktTime(port);
        order("PO-A");
        pushFirstOrder();
        // A plain HttpsURLConnection with default trust must still reject the server's certificate
        // after the push. This shows the push's trust setup does not reach every connection.
        HttpsURLConnection other = (HttpsURLConnection) new URL("https://localhost:" + port + "/").openConnection();
        try {
            other.connect();
            fail("connected");
        } catch (SSLHandshakeException expected) {
            // the certificate is not trusted
        }
    }

    @Test
    public void aPushThatNoImportAnswersSaysItFailed() throws Exception {
        int closed;
        // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket nothing = new ServerSocket(0)) {
            closed = nothing.getLocalPort();
        }
        mktTime(closed);
        // pushIsRefused pushes the order by its id and checks that the failure is reported.
        pushIsRefused(order("PO-A"));
    }
}
