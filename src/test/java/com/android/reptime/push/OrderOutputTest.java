/*
 * Tests what the push dialog produces once order PO-7 has been pushed from its review, and one
 * push of a new order that review splits in two. `pushed()` saves the order, opens its review,
 * pushes, answers Yes and waits. `tap()` then clicks one of the dialog's buttons. The tests read
 * the results from three places: the printer through `PrintingHost.printed()`, the mail server's
 * received messages, and the HTML that `page()` pulls from the web content viewer. `printed()`
 * takes jobs off a shared spool in order, so each test must consume every print it causes.
 */
package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.fragments.OrderSubmitDialogFragment;
import com.android.reptime.fragments.WebContentViewer;
import com.android.reptime.orders.OrderData;
import com.android.reptime.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;

import standin.OrderPdfServer;

/**
 * What the push dialog offers for the orders just pushed: the offline copy (printed or mailed as
 * PDF), the customer's signature, and the main office's PDF for the printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintingHost.Spooler.class, PrintingHost.PdfWebView.class})
public class OrderOutputTest extends PushFixture {

    /** Order PO-7 (3 x A-100) pushed from its review: the main office's order 2; the push dialog is up. */
    private OrdersActivity pushed() throws Exception {
        // Three of A-100 at 12.5 each, dated today, so the totals asserted below come to 3 x 12.5
        // = 37.5.
        order("PO-7", 0, "Line Item", null, 3);
        OrdersActivity orders = viewOrders();
        review(orders, 0);
        orders.findViewById(R.id.review_order_button_submit_order).performClick();
        // The push asks for confirmation first. `settle()` then waits for the push's background
        // task and whatever it posts, and only after that is the submit dialog up.
        yes();
        settle();
        return orders;
    }

    private void tap(OrdersActivity orders, int button) throws Exception {
        // Looks the submit dialog up by its tag on every tap, so it has to still be showing; a
        // missing fragment ends in a null pointer here.
        DialogFragment dialog = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag(OrderSubmitDialogFragment.TAG);
        dialog.getView().findViewById(button).performClick();
        settle();
    }

    private static String page(OrdersActivity orders) {
        // The viewer is the dialog fragment tagged for web content, and its WebView holds the
        // rendered copy.
        DialogFragment viewer = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag(WebContentViewer.TAG);
        WebView web = (WebView) viewer.getView().findViewById(R.id.web_content_web_view);
        // Returns the HTML last handed to `loadDataWithBaseURL`, as the shadow recorded it, rather
        // than anything drawn.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theOfflineCopyPrintsAndGoesToTheShipAddressAsPdf() throws Exception {
        // Has to run before the push so the SMTP host and port, the writer's address and the
        // office address are already in the preferences when the dialog mails.
        mailServer();
        OrdersActivity orders = pushed();
        tap(orders, R.id.order_submit_offline_copy);
        // Waits for the spooled job and removes it, so a later `printed()` call gets the next
        // print, not this one.
        String copy = PrintingHost.printed();
        assertTrue(copy, copy.contains("PO-7") && copy.contains("A-100") && copy.contains("Main St Shop"));

        tap(orders, R.id.order_submit_email);
        MimeMessage[] sent = mail.getReceivedMessages();
        // GreenMail keeps one received copy per delivered recipient, so one mail with a TO and a
        // CC address gives two entries.
        assertEquals("the ship address and the copy", 2, sent.length);
        Calendar today = Calendar.getInstance();
        // The subject and `SentToCust` are compared against the order date as stored locally, not
        // against a freshly formatted date.
        String date = value("SELECT OrderDate FROM Orders");
        Object[] mailed = received(sent[0]);
        // `received()` returns "sender > to cc copy: subject [attachment name]". `Calendar.MONTH`
        // counts from zero, hence the +1. Month, day and year are joined by underscores without
        // zero padding.
        assertEquals("pat@rep.example > buyer@shop.example cc office@rep.example: Main St Shop | 1 Order | " + date + " [Orders"
                + (today.get(Calendar.MONTH) + 1) + "_" + today.get(Calendar.DAY_OF_MONTH) + "_" + today.get(Calendar.YEAR)
                + "_Main St Shop.pdf]", mailed[0]);
        // The attachment's bytes are parsed as a PDF and must carry the order's PO.
        assertTrue(PrintingHost.text((byte[]) mailed[1]).contains("PO-7"));
        // Mailing stamps `SentToCust` with the same value as the order's `OrderDate`.
        assertEquals(date, value("SELECT SentToCust FROM Orders"));
        assertEquals("Your email was sent to " + SHIP_EMAIL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With the writer's address blank, the email tap raises a question that is answered Yes.
        // The mail then goes out from the address checked below.
        ActivityUtil.savePreference(orders, orders.getString(R.string.preference_order_writer_email_key), "");
        tap(orders, R.id.order_submit_email);
        yes();
        settle();
        List<String> senders = new ArrayList<>();
        for (MimeMessage message : mail.getReceivedMessages()) {
            senders.add(message.getFrom()[0].toString());
        }
        // The list now holds the earlier two deliveries plus the new two, and both new ones (to
        // and cc) must come from the fallback sender.
        assertEquals("to and cc", 2, Collections.frequency(senders, "orders@orderdesk.example"));
    }

    /** The pushed order's offline copy with "sign" ticked: the signature pad opens. */
    private OrdersActivity signing() throws Exception {
        // Ticking the sign box turns the offline copy button into opening the signature pad
        // instead of printing straight away.
        OrdersActivity orders = pushed();
        DialogFragment dialog = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag(OrderSubmitDialogFragment.TAG);
        ((CheckBox) dialog.getView().findViewById(R.id.order_submit_sign_checkbox)).setChecked(true);
        tap(orders, R.id.order_submit_offline_copy);
        assertEquals("SignatureFragment", orders.getCurrentFragmentTag());
        return orders;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignatureIsSavedUnderThePushedOrderAndShownOnItsCopy() throws Exception {
        OrdersActivity orders = signing();

        // The pad is the signature fragment's root view, and touches are dispatched to it
        // directly.
        View pad = orders.getSupportFragmentManager().findFragmentByTag("SignatureFragment").getView();
        long down = SystemClock.uptimeMillis();
        // Four points make one stroke: down at the first, moves through the middle two, up at the
        // last.
        float[][] stroke = {{20, 20}, {60, 50}, {120, 30}, {160, 70}};
        for (int i = 0; i < stroke.length; i++) {
            // For i = 0 the action is DOWN, for i = 3 it is UP, otherwise MOVE. Event times step
            // 10 ms apart from the shared down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, stroke[i][0], stroke[i][1], 0));
        }
        // Saving goes through the activity's options menu item, not a button on the pad.
        shadowOf(orders).clickMenuItem(R.id.signature_save);
        settle();

        // The image is named after the office's order number 2 that the push returned, not the
        // local record id.
        File signature = new File(orders.getFilesDir(), "2.png");
        assertTrue(signature.exists());
        // The copy shown after saving embeds the saved PNG by its absolute file URL.
        assertTrue(page(orders).contains("<img src=\"file://" + signature.getAbsolutePath()));
        // Consumes the print the copy triggers, so the spool is left empty for the next test.
        PrintingHost.printed();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignaturePadSavedWithNothingDrawnStillSavesAndShowsTheCopy() throws Exception {
        OrdersActivity orders = signing();
        shadowOf(orders).clickMenuItem(R.id.signature_save);
        settle();

        File signature = new File(orders.getFilesDir(), "2.png");
        // An untouched pad still writes a non-empty PNG, and the copy still references it.
        assertTrue(signature.length() > 0);
        assertTrue(page(orders).contains("<img src=\"file://" + signature.getAbsolutePath()));
        PrintingHost.printed();
    }

    @Test
    public void printFetchesTheMainOfficesPdfOfTheOrderForThePrinter() throws Exception {
        OrdersActivity orders = pushed();
        tap(orders, R.id.order_submit_print);
        // The first tap runs before the PDF server is up, so fetching fails and the rep sees this
        // alert title.
        assertEquals("Order copy not generated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Serves the office's order PDFs at the same host the push used. The second tap can then
        // fetch and print.
        OrderPdfServer.start(OFFICE);
        tap(orders, R.id.order_submit_print);
        String pdf = PrintingHost.printed();
        // The lines come from the office's PDF: order 2, PO PO-7, and 3 x 12.5 = 37.5 as the
        // total.
        assertTrue(pdf, pdf.contains("Order 2  PO PO-7  ACME") && pdf.contains("A-100 Teddy bear 3.0 12.5") && pdf.contains("Total 37.5"));
    }

    @Test
    public void printOfANewOrderSplitInTwoHoldsBothOrders() throws Exception {
        // A second item with a default ship date far ahead, so its line ships later than A-100 and
        // review splits the order.
        insert("Catalog (RecordID, ManufacturerID, CatalogNumber, Description, UnitPrice, UnitQty, DefaultShipDate)",
                "2", "1", "A-200", "Kite", "4", "1", "12/01/2099");
        // Copies the catalog number into `ProductCode` for both catalog rows.
        db.execSQL("UPDATE Catalog SET ProductCode = CatalogNumber");
        // Codes, ship method and terms are inserted so the three review pickers below have a value
        // to choose.
        insert("OrderCodes (OrderCode)", "SHOW");
        insert("ShipVia (ShipVia)", "UPS");
        insert("ManufacturerTerms (ManufacturerID, Term, isCreditCard)", "-1", "Net 30", "0");
        // A new order whose second line ships later: the review splits it in two; the header set on
        // the first, for both, and both pushed from there.
        OrdersActivity orders = OrderData.openOrdersFromHome(OrderData.user());
        OrderData.tapRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        OrderData.enter(orders, R.id.text_order_select_items, "|A-100");
        OrderData.pickQty(orders, "", "2");
        OrderData.enter(orders, R.id.text_order_select_items, "|A-200");
        OrderData.pickQty(orders, "", "5");
        // Opening review from the menu is synchronous enough for `idle()`; no background task has
        // to finish yet.
        shadowOf(orders).clickMenuItem(R.id.action_order_review_orders);
        idle();
        OrderData.choose(orders, R.id.review_order_button_input_order_code, "SHOW");
        OrderData.choose(orders, R.id.review_order_button_input_ship_via, "UPS");
        OrderData.choose(orders, R.id.review_order_txt_terms, "Net 30");
        // Pushing from the first split order's review sends both halves, which share the header
        // chosen above.
        orders.findViewById(R.id.review_order_button_submit_order).performClick();
        yes();
        settle();

        OrderPdfServer.start(OFFICE);
        tap(orders, R.id.order_submit_print);
        // One print job must hold both halves' lines: 2 x A-100 at 12.5 and 5 x A-200 at 4.0.
        String pdf = PrintingHost.printed();
        assertTrue(pdf, pdf.contains("A-100 Teddy bear 2.0 12.5") && pdf.contains("A-200 Kite 5.0 4.0"));
    }
}
