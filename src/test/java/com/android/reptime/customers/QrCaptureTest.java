/*
 * Robolectric tests that open a new customer form, feed it one QR badge string by three routes and
 * save it. The routes are the scan dialog's typed entry, the barcode scanner's activity result,
 * and the badge typed into the name field with Done. Every route ends in savedWithItsContact,
 * which reads the local database that the CustomerScreens base shares.
 */
package com.android.reptime.customers;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.reptime.CustomerActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The new customer screen's menu Scan Customer: a badge's QR code fills the form, and saving it
 * keeps the customer and the badge's holder as its contact.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCaptureTest extends CustomerScreens {

    /**
     * The badge is caret-separated. The assertions below show its lowercase state "oh" saved as
     * "OH", and its first pair of names joined as the contact's name.
     */
    static final String BADGE = "||^Ann^Buyer^B-1^Corner Toys^5 Elm St^Dayton^oh^45402^x^555-010-0199^ann@toys.example^";

    /**
     * singletonList makes each check fail on a second row as well as on wrong values. A save that
     * wrote the customer or its contact twice would not pass.
     */
    void savedWithItsContact() {
        assertEquals(singletonList("Corner Toys|5 Elm St|Dayton|OH|45402|555-010-0199|ann@toys.example"),
                rows("SELECT CustomerName, Address1, City, StateProv, ZipPostal, PhoneNumber, Email FROM Customer"));
        assertEquals(singletonList("Ann Buyer|555-010-0199"), rows("SELECT ContactName, c.PhoneNumber FROM CustomerContacts c"
                + " JOIN Customer u ON u.RecordID = c.CustomerID"));
    }

    @Test
    public void aBadgeTypedIntoTheScanDialogFillsTheFormAndIsSavedWithItsContact() {
        CustomerActivity form = newCustomer();
        shadowOf(form).clickMenuItem(R.id.action_capture_customer);
        // Item 0 of the capture choice opens a text entry dialog. idle lets that dialog be shown
        // before latestDialog reads it.
        shadowOf(latestDialog()).clickOnItem(0);
        idle();
        ((EditText) shadowOf(latestDialog()).getView()).setText(BADGE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Corner Toys", text(form, R.id.customer_maintenance_customer_name));

        save(form);
        savedWithItsContact();
    }

    @Test
    public void aBadgeFromTheCameraOrScannedIntoTheNameFieldDoesTheSame() {
        CustomerActivity form = newCustomer();
        shadowOf(form).clickMenuItem(R.id.action_capture_customer);
        // Item 1 starts the scanner for a result rather than showing a dialog.
        shadowOf(latestDialog()).clickOnItem(1);
        idle();
        Intent scanner = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The scanned text arrives as the SCAN_RESULT extra of a RESULT_OK reply, the same way the
        // scanner app returns it.
        shadowOf(form).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", BADGE));
        save(form);
        savedWithItsContact();

        // Both tables are emptied, so the single-row checks in the second pass see only what the
        // name field route saves.
        db.execSQL("DELETE FROM Customer", new String[0]);
        db.execSQL("DELETE FROM CustomerContacts", new String[0]);
        form = newCustomer();
        EditText name = (EditText) form.findViewById(R.id.customer_maintenance_customer_name);
        name.setText(BADGE);
        // No save call follows. The assertion after idle shows that the Done action on a badge in
        // the name field stores the customer and contact itself.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        savedWithItsContact();
    }
}
