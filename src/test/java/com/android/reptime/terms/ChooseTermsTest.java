/*
 * Works the terms dialog on an order under review. It picks a card term and puts it on the order,
 * edits a card's expiry and CVC through its Edit button, and uses the action mode to edit one term
 * or remove the selected ones.
 */
package com.android.reptime.terms;

import static com.android.reptime.orders.OrderData.dialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing a card term on the review, the terms dialog's action mode, editing a card's expiry and CVC. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTermsTest extends TermsFixture {

    /** Opens the terms, taps the card's Edit button, picks month and year positions, types the CVC, OK. */
    private static void editCard(OrdersActivity orders, int month, int year, String cvc) {
        pickTerm(orders, "VISA");
        // Row 0 is ADD NEW TERMS, so row 1 is the first card; getView builds that row so its Edit
        // button can be clicked.
        terms(orders).getAdapter().getView(1, null, terms(orders)).findViewById(R.id.terms_edit_card_info).performClick();
        idle();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) edit.findViewById(R.id.edit_terms_expiration_date_month)).setSelection(month);
        ((Spinner) edit.findViewById(R.id.edit_terms_expiration_date_year)).setSelection(year);
        ((EditText) edit.findViewById(R.id.edit_terms_cvc)).setText(cvc);
        // OK saves the edit, and idling lets the dialog's result reach the list.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aCardTermListsTheCustomersCardsAndTheCardPickedGoesOnTheOrder() throws Exception {
        OrdersActivity orders = reviewOrder();
        pickTerm(orders, "VISA");
        // Each card row shows the term, holder, last four digits and expiry.
        assertEquals("ADD NEW TERMS, VISA Ann Buyer *1111 12/30", shown(orders));
        // Picking the card row puts it on the order: the review shows the term and last four
        // digits, while the order keeps the full number.
        shadowOf(terms(orders)).performItemClick(1);
        idle();
        assertEquals("VISA: *1111", text(orders, R.id.review_order_txt_terms));
        assertEquals("4111111111111111", orders.getCurrentOrderList().get(0).getCardNumber());

        // The card's Edit button: a new expiry and CVC, kept as an update for the main office.
        editCard(orders, 3, 0, "456");
        // Year position 0 counts as not filled in, so OK only shows the toast and saves nothing.
        assertEquals("Make sure to fill in month, year, and CVC info", ShadowToast.getTextOfLatestToast());
        // Month position 3 and year position 15 are saved as 03/31 with the new CVC, and IsUpdated
        // 1 marks the row as changed for the main office.
        editCard(orders, 3, 15, "456");
        assertEquals("03/31 456 1", value("SELECT CardExpiration || ' ' || CVC || ' ' || IsUpdated FROM CustomerTerms"));
        assertEquals("ADD NEW TERMS, VISA Ann Buyer *1111 03/31", shown(orders));

        // Closing the dialog without a pick keeps the order's card.
        dialog(orders, "TermsFragment").cancel();
        idle();
        // The card picked earlier is still on the order.
        assertEquals("VISA: *1111", text(orders, R.id.review_order_txt_terms));
    }

    @Test
    public void theActionModeEditsOneCardAndRemovesTheSelected() throws Exception {
        // A second card for the same customer, so Select All picks more than one term.
        insert("CustomerTerms (CustomerID, Term, CardHolder, CardNumber, CardExpiration)", "1", "MASTERCARD", "Ann Buyer", "5555", "01/29");
        OrdersActivity orders = reviewOrder();
        // Edit opens NewTermsFragment with the card number shown only as its last four digits.
        actionMode(orders, R.id.menu_edit_terms_edit_term);
        EditText number = (EditText) dialog(orders, "NewTermsFragment").findViewById(R.id.new_terms_card_number);
        assertEquals("*1111", number.getText().toString());
        dialog(orders, "NewTermsFragment").dismiss();

        // With every term selected, Edit refuses with an alert.
        actionMode(orders, R.id.menu_edit_terms_select_all, R.id.menu_edit_terms_edit_term);
        assertEquals("Please select only one term at a time for editing.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Remove with every term selected deletes all CustomerTerms rows, and the list falls back
        // to its No Terms row.
        actionMode(orders, R.id.menu_edit_terms_select_all, R.id.menu_edit_terms_remove_term);
        assertEquals("Terms Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("SELECT COUNT(*) FROM CustomerTerms"));
        assertEquals("ADD NEW TERMS, No Terms Available", shown(orders));
    }
}
