/*
 * Pushes order PO-7 with the customer's saved card chosen as its terms and checks where the card
 * data ends up. Each test first pushes while the office side refuses. It expects the "Order Not
 * Pushed" alert, with the full number and CVC still stored on the device. It then lets a second
 * push through and checks two results: the office rows hold the full card, and the local row keeps
 * only the last four digits. The first test goes through the socket service backed by the office
 * connection. The second goes through a REST server whose login comes from the saved rep-group
 * password preference.
 */
package com.android.reptime.terms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.orders.OrderData;
import com.android.reptime.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import standin.MktTimeRestServer;
import standin.OrderPdfServer;

/**
 * The card of a pushed order goes to the main office (socket service on the SQL Server path,
 * REST on the MktTime path) and only its last 4 digits stay on the device.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExportCardTest extends TermsFixture {

    /**
     * The expected strings give these four columns space-separated. Before a successful push
     * OriginalID and IsUpdated are null; after it the row reads 1111 0 1_VISA_1111 0.
     */
    private static final String CARD = "SELECT CardNumber, CVC, OriginalID, IsUpdated FROM CustomerTerms";

    /** Order PO-7's review: the customer's card picked for it, then Submit. */
    private OrdersActivity pushWithCard() throws Exception {
        OrdersActivity orders = reviewOrder();
        pickTerm(orders, "VISA");
        // Row 0 of the terms list is ADD NEW TERMS and row 1 is the saved card, the same indexes
        // addNewTerms and actionMode use.
        shadowOf(terms(orders)).performItemClick(1);
        idle();
        orders.findViewById(R.id.review_order_button_submit_order).performClick();
        yes();
        settle();
        return orders;
    }

    /** The main office's rows of the query, once the stand-in has stored them. */
    private static List<String> stored(Connection server, String sql) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), because the office rows may appear
        // after the push returns. If the rows are still empty after that, the empty list is
        // returned and the assertion fails.
        for (int wait = 0; wait < 100 && rows(server, sql).isEmpty(); wait++) {
            Thread.sleep(50);
        }
        return rows(server, sql);
    }

    @Test
    public void theCardGoesOverTheSocketServiceOnceItAnswers() throws Exception {
        pushWithCard();
        // No office service is listening yet, so the push fails and the local row keeps the full
        // number and CVC 123 untouched.
        assertEquals("Order Not Pushed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("4111111111111111 123 null null", OrderData.query(CARD));

        // Starting the service on OFFICE lets the second push of the same order through.
        OrderPdfServer.start(OFFICE);
        pushWithCard();
        // Only rows whose number is not the masked 1111 are read, so one full-number row must have
        // arrived. In that row the bill address is followed by the zip 62701.
        assertEquals(Arrays.asList("1|VISA|4111111111111111|Ann Buyer|123|12/30|1 Main St 62701"), stored(office,
                "SELECT [Customer ID], Term, CardNumber, CardHolder, CVC, CardExpiration, BillAddress FROM [Customer Terms] WHERE CardNumber <> '1111'"));
        // Locally the number is cut to its last four digits and the CVC becomes 0. OriginalID is
        // built as customer, term and last four joined by underscores, here 1_VISA_1111.
        assertEquals("1111 0 1_VISA_1111 0", OrderData.query(CARD));
        // The pushed order also carries only the last four digits; the OrderID condition limits
        // the check to orders after the first.
        assertEquals(Arrays.asList("PO-7|1111"), rows(office, "SELECT PO, CardNumber FROM Orders WHERE OrderID > 1"));
    }

    @Test
    public void onTheMktTimePathTheCardGoesToItsRestServiceOnceItTakesTheLogin() throws Exception {
        // The returned connection is the one used below to read the REST server's tables.
        Connection server = mktTime(MktTimeRestServer.start());
        Context app = RuntimeEnvironment.getApplication();
        // A wrong rep-group password makes this push fail just like the socket case, and the card
        // stays whole on the device.
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_password_key), "wrong");
        pushWithCard();
        assertEquals("Order Not Pushed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("4111111111111111 123 null null", OrderData.query(CARD));

        // With the accepted password the same order is pushed again.
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_password_key), "mkt-pass");
        pushWithCard();
        assertEquals(Arrays.asList("1|VISA|4111111111111111|123|12/30"),
                rows(server, "SELECT \"Customer ID\", Term, CardNumber, CVC, CardExpiration FROM \"Customer Terms\""));
        assertEquals("1111 0 1_VISA_1111 0", OrderData.query(CARD));
        assertEquals(Arrays.asList("PO-7|1111"), rows(server, "SELECT PO, CardNumber FROM Orders"));
    }
}
