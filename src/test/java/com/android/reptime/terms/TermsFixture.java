package com.android.reptime.terms;

import static com.android.reptime.orders.OrderData.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.orders.OrderData;
import com.android.reptime.push.PushFixture;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Card terms as a pull leaves them: VISA and MASTERCARD (card.io's names of card types) are card
 * terms, Net 30 is not, and customer 1 has a VISA card (4111111111111111, 12/30). The rep's way in:
 * the review of saved order PO-7 (3 x A-100), opened from View Orders.
 */
public abstract class TermsFixture extends PushFixture {

    @Before
    public void cardTerms() {
        for (String[] term : new String[][]{{"VISA", "1"}, {"MASTERCARD", "1"}, {"Net 30", "0"}}) {
            insert("ManufacturerTerms (ManufacturerID, Term, isCreditCard)", "-1", term[0], term[1]);
        }
        insert("CustomerTerms (CustomerID, Term, CardHolder, CardNumber, CardExpiration, CVC, BillAddress, ZipPostal)",
                "1", "VISA", "Ann Buyer", "4111111111111111", "12/30", "123", "1 Main St", "62701");
    }

    /** The review of order PO-7. */
    protected OrdersActivity reviewOrder() throws Exception {
        order("PO-7", 0, "Line Item", null, 3);
        OrdersActivity orders = viewOrders();
        review(orders, 0);
        return orders;
    }

    /** Taps the review's Terms and picks the term from its list. */
    protected static void pickTerm(OrdersActivity orders, String term) {
        OrderData.choose(orders, R.id.review_order_txt_terms, term);
    }

    /** From the order's review: the card term, then ADD NEW TERMS in the terms dialog; the card form. */
    protected static Dialog addNewTerms(OrdersActivity orders) {
        pickTerm(orders, "VISA");
        shadowOf(terms(orders)).performItemClick(0);
        idle();
        return dialog(orders, "NewTermsFragment");
    }

    /** Opens the terms dialog, checks the first card, which starts its action mode, and clicks the items. */
    protected static void actionMode(OrdersActivity orders, int... items) {
        pickTerm(orders, "VISA");
        terms(orders).setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(terms(orders), "mChoiceActionMode");
        for (int item : items) {
            mode.getMenu().performIdentifierAction(item, 0);
        }
        idle();
    }

    /** The terms dialog's list. */
    protected static ListView terms(OrdersActivity orders) {
        return (ListView) dialog(orders, "TermsFragment").findViewById(android.R.id.list);
    }

    /** The terms dialog's rows, each as its shown fields: "term holder number expiry". */
    protected static String shown(OrdersActivity orders) {
        ListView list = terms(orders);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(i > 0 ? ", " : "");
            for (int id : new int[]{R.id.terms_select_term_name, R.id.terms_select_card_holder_name,
                    R.id.terms_select_card_number, R.id.terms_select_expiration}) {
                TextView field = (TextView) row.findViewById(id);
                if (field.getVisibility() == View.VISIBLE && field.getText().length() > 0) {
                    text.append(id == R.id.terms_select_term_name ? "" : " ").append(field.getText());
                }
            }
        }
        return text.toString();
    }

    protected static String text(OrdersActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
