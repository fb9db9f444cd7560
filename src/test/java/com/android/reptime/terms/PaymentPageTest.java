/*
 * Checks the payment pages a card term leads to by reading the addresses handed to the web view
 * and the browser, since no payment runs. After a manufacturer rename, picking VISA loads a fixed
 * payment-form address into the Select Qty dialog's web view. The same address is sent to the
 * browser, and no terms dialog opens. The hosted page is reached by calling navigateTo directly
 * and goes only to the browser.
 */
package com.android.reptime.terms;

import static com.android.reptime.orders.OrderData.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment page a card term opens; no payment service runs, the page's address is read. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPageTest extends TermsFixture {

    /**
     * The web view sits in the dialog tagged "Select Qty".
     */
    private static WebView page(OrdersActivity orders) {
        return (WebView) dialog(orders, "Select Qty").findViewById(R.id.web_view);
    }

    @Test
    public void aHallmarkOrdersCardTermOpensThePayeezyPage() throws Exception {
        // The manufacturer row is renamed before the review opens, which is what sends this test's
        // VISA pick to the fixed payment form.
        db.execSQL("UPDATE Manufacturer SET ManufacturerName = 'Hallmark Cards'");
        OrdersActivity orders = reviewOrder();
        pickTerm(orders, "VISA");
        String payeezy = "https://google.com/payment?x_login=ACME&x_show_form=PAYMENT_FORM";
        assertEquals(payeezy, shadowOf(page(orders)).getLastLoadedUrl());
        Intent browser = shadowOf(orders).getNextStartedActivity();
        // The same address is sent as an ACTION_VIEW intent, and the card-picking terms dialog is
        // not shown.
        assertEquals(Intent.ACTION_VIEW + " " + payeezy, browser.getAction() + " " + browser.getDataString());
        assertNull(orders.getSupportFragmentManager().findFragmentByTag("TermsFragment"));
    }

    /**
     * Portal 2: the review opens it, with the order's link set, only where isPopsockets() holds, and
     * that is always false; the test asks the activity for it as the review would.
     */
    @Test
    public void theHostedPaymentPageGetsTheOrderAndItsAddresses() throws Exception {
        OrdersActivity orders = reviewOrder();
        orders.getCurrentOrderList().get(0).setOrderLink("PR-7-LINK");
        orders.navigateTo(9980, "VISA", 2, orders.getCurrentOrderList().get(0));
        idle();
        // The query string carries the order link, the order total 37.5, and the shipping and
        // billing name, street, city, state and zip. It is URL-encoded, so spaces become + and @
        // becomes %40.
        assertEquals("https://payments.example/hosted-payment?orderReferenceNumber=PR-7-LINK&orderTotal=37.5&shipName=Main+St+Shop"
                        + "&shipStreetAddress=1+Main+St&shipCity=Springfield&shipState=IL&shipPostCode=62701&shipEmail=buyer%40shop.example"
                        + "&billName=Main+St+Shop&billStreetAddress=1+Main+St&billCity=Springfield&billState=IL&billPostCode=62701",
                shadowOf(orders).getNextStartedActivity().getDataString());
        // This page is only opened in the browser; the dialog's web view loads nothing.
        assertNull(shadowOf(page(orders)).getLastLoadedUrl());
    }
}
