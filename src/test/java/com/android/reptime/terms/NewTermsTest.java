/*
 * Drives the card form that ADD NEW TERMS opens from order PO-7's review, and checks what the form
 * shows and what CustomerTerms holds. A card.io scan result, a swiped reader string or typed
 * fields fill the form. Verify answers in an alert, and in these tests only Save writes a row. The
 * last test also reopens the saved card through the terms dialog's edit action and saves it with a
 * new CVC.
 */
package com.android.reptime.terms;

import static com.android.reptime.orders.OrderData.dialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.orders.OrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Adding or editing a card: card.io capture, a swiped card, Verify and Save. card.io's
 * classes carry no stack map frames, which the JVM needs: Robolectric's instrumentation adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class NewTermsTest extends TermsFixture {

    /**
     * Customer 1's rows, read back space-separated; the fixture's VISA card is always among them,
     * so a saved card shows as a second row.
     */
    private static final String CARDS = "SELECT Term, CardHolder, CardNumber, CardExpiration, CVC, ZipPostal FROM CustomerTerms WHERE CustomerID = 1";

    /** The form as "term | holder | number | cvc | MM/YY | zip". */
    private static String form(Dialog form) {
        // Joins all fields in form order so one string compares them. Empty fields leave nothing
        // between separators, as in "Select Here |  |  |  | --/-- | 62701" on a fresh form.
        return ((Spinner) form.findViewById(R.id.new_terms_term_name)).getSelectedItem() + " | " + field(form, R.id.new_terms_card_holder_name)
                + " | " + field(form, R.id.new_terms_card_number) + " | " + field(form, R.id.new_terms_cvc) + " | "
                + ((Spinner) form.findViewById(R.id.new_terms_expiration_date_month)).getSelectedItem() + "/"
                + ((Spinner) form.findViewById(R.id.new_terms_expiration_date_year)).getSelectedItem() + " | " + field(form, R.id.new_terms_bill_zip);
    }

    private static String field(Dialog form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static String verify(Dialog form) {
        form.findViewById(R.id.new_terms_verify_card).performClick();
        idle();
        // Verify reports in an alert dialog, so its message is read from the newest alert once
        // idle() has run the click.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void save(Dialog form) {
        form.findViewById(R.id.new_terms_save_card).performClick();
        idle();
    }

    @Test
    public void aCapturedCardIsVerifiedAndSavedForTheCustomer() throws Exception {
        OrdersActivity orders = reviewOrder();
        Dialog form = addNewTerms(orders);
        // A fresh form has no term picked, empty fields and a --/-- expiry, with the customer's
        // zip 62701 already filled in.
        assertEquals("Select Here |  |  |  | --/-- | 62701", form(form));

        form.findViewById(R.id.new_terms_capture_card).performClick();
        // The capture button starts card.io for a result. The test checks that activity and then
        // hands back a scan result itself with RESULT_OK.
        ShadowActivity.IntentForResult scan = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        CreditCard card = new CreditCard("4111111111111111", 12, 2030, "123", "62702", "Ann Buyer");
        shadowOf(orders).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        idle();
        // The result fills the form: expiry 12/2030 shows as 12/30, the number is grouped in
        // fours, the term becomes VISA, and the scan's postal code 62702 replaces the prefilled
        // 62701.
        assertEquals("VISA | Ann Buyer | 4111 1111 1111 1111 | 123 | 12/30 | 62702", form(form));
        assertEquals("Card Number: Valid.\nExpiration Date is Valid.\nCVC is valid", verify(form));

        save(form);
        // Save stores the number exactly as shown, spaces included, with zip 62702, next to the
        // fixture's card.
        assertEquals("VISA Ann Buyer 4111111111111111 12/30 123 62701, VISA Ann Buyer 4111 1111 1111 1111 12/30 123 62702", OrderData.query(CARDS));
        // Both cards list as *1111 with their expiry, after the ADD NEW TERMS row.
        assertEquals("ADD NEW TERMS, VISA Ann Buyer *1111 12/30, VISA Ann Buyer *1111 12/30", shown(orders));
    }

    @Test
    public void aSwipedCardFillsTheFormAndOnlySaveStoresIt() throws Exception {
        OrdersActivity orders = reviewOrder();
        Dialog form = addNewTerms(orders);
        form.findViewById(R.id.new_terms_swipe_card).performClick();
        idle();
        Dialog swipe = ShadowDialog.getLatestDialog();
        // The reader types both tracks as keys, each ending with '?'.
        EditText reader = (EditText) swipe.findViewById(R.id.cardSwipe_creditCard_EditText);
        // Keys are appended one at a time, as the reader types them. The form (asserted below)
        // takes the number from the tracks and turns the SURNAME/FIRST holder into first-then-last
        // order. It reads 3011 as year 30, month 11.
        for (char key : "|%B5555555555554444^BUYER/ANN^3011101000000?;5555555555554444=3011101000000?".toCharArray()) {
            reader.append(String.valueOf(key));
        }
        idle();
        // The swipe fills term, number, holder and expiry, leaves the CVC empty and keeps the
        // prefilled zip. Nothing is stored yet: the count is still the fixture's single row.
        assertEquals("MASTERCARD | Ann Buyer | 5555555555554444 |  | 11/30 | 62701", form(form));
        assertEquals("1", value("SELECT COUNT(*) FROM CustomerTerms"));

        ((EditText) form.findViewById(R.id.new_terms_cvc)).setText("321");
        // Only after a CVC is typed and Save is pressed does the MASTERCARD row appear, with the
        // unspaced swiped number.
        save(form);
        assertEquals("MASTERCARD Ann Buyer 5555555555554444 11/30 321 62701", OrderData.query(CARDS + " AND Term = 'MASTERCARD'"));
    }

    @Test
    public void aWrongCardIsRefusedAndAnEditedCardKeepsItsNumber() throws Exception {
        OrdersActivity orders = reviewOrder();
        Dialog form = addNewTerms(orders);
        ((Spinner) form.findViewById(R.id.new_terms_term_name)).setSelection(1);
        ((EditText) form.findViewById(R.id.new_terms_card_number)).setText("4111111111111112");
        ((Spinner) form.findViewById(R.id.new_terms_expiration_date_month)).setSelection(1);
        ((Spinner) form.findViewById(R.id.new_terms_expiration_date_year)).setSelection(1);
        ((EditText) form.findViewById(R.id.new_terms_cvc)).setText("12");
        // The number differs from the valid 4111111111111111 only in its last digit. Together with
        // the first month/year spinner entries and a two-digit CVC, all three checks fail.
        assertEquals("Card Number is Invalid.\nExpiration Date is Invalid.\nCVC is invalid", verify(form));
        save(form);
        // Save refuses the form, marks the CVC field with "Check CVC" and stores nothing.
        assertEquals("Check CVC", ((EditText) form.findViewById(R.id.new_terms_cvc)).getError().toString());
        assertEquals("1", value("SELECT COUNT(*) FROM CustomerTerms"));
        // The refused form is closed so the edit action's form is the one found next.
        form.dismiss();

        // The customer's card, edited from the terms dialog: shown as *1111, saved with a new CVC.
        actionMode(orders, R.id.menu_edit_terms_edit_term);
        // The edit item in the list's action mode reopens the card form, now filled from the saved
        // card.
        form = dialog(orders, "NewTermsFragment");
        // The number is shown masked as *1111 and the CVC is left empty.
        assertEquals("VISA | Ann Buyer | *1111 |  | 12/30 | 62701", form(form));
        ((EditText) form.findViewById(R.id.new_terms_cvc)).setText("999");
        save(form);
        // Saving with the masked number left in place keeps the stored full number; only the CVC
        // changes, to 999.
        assertEquals("VISA Ann Buyer 4111111111111111 12/30 999 62701", OrderData.query(CARDS));
    }
}
