/*
 * Drives the order screen under Robolectric to check the review step: entered lines are split into
 * orders, header fields picked in dialogs are written to the Orders table, price codes and ship
 * locations change the saved rows, and a total-only order becomes a single line. Each test seeds
 * data through the OrderData helpers, starts the order screen, then taps views and dialog buttons.
 * It calls idle() after each click that opens or closes a dialog, so queued work runs before the
 * next lookup. Results are read from view text and from SQL queries, whose rows come back joined
 * by commas and fields by spaces.
 */
package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.query;
import static com.android.reptime.orders.OrderData.dialog;
import static com.android.reptime.orders.OrderData.idle;
import static com.android.reptime.orders.OrderData.settingsOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.RT_DateFormater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/**
 * A total-only order, and reviewing and saving an order.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewOrderTest extends OrderData {

    /**
     * Reads a view's current text by id. The cast needs the id to name a TextView or a subclass,
     * which buttons are, or it throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Order codes, ship methods, seasons, terms and two buyers, as a pull leaves them. */
    private static void headerData() {
        // Gives each header dialog something to pick: two order codes, two ship methods, one
        // season, one term for ManufacturerID -1 and two contacts for customer 1. The choose(...)
        // calls pick these by text and buyer(...) picks them by row.
        OrderData.sql("INSERT INTO OrderCodes (OrderCode) VALUES (?), (?)", "REG", "SHOW");
        OrderData.sql("INSERT INTO ShipVia (ShipVia) VALUES (?), (?)", "FedEx", "UPS");
        OrderData.sql("INSERT INTO Seasons (SeasonalName) VALUES (?)", "Fall");
        OrderData.sql("INSERT INTO ManufacturerTerms (ManufacturerID, Term, isCreditCard) VALUES (?,?,?)", "-1", "Net 30", "0");
        OrderData.sql("INSERT INTO CustomerContacts (CustomerID, ContactName) VALUES (?,?), (?,?)", "1", "Dana Buyer", "1", "Lee Owner");
    }

    /**
     * Opens the buyer picker, taps the given row of the contact list in the newest dialog, then
     * answers the follow-up prompt through answerApplyToAll.
     */
    private static void buyer(Activity screen, int row) {
        screen.findViewById(R.id.review_order_button_input_buyer).performClick();
        idle();
        OrderData.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_customer_contact_select), row);
        answerApplyToAll();
    }

    /** Taps a header button and types the text into its prompt. */
    private static void type(Activity screen, int button, String value) {
        // idle() lets the prompt show before the latest-dialog lookup. The EditText found in the
        // prompt's view gets the value, and the positive button commits it.
        screen.findViewById(button).performClick();
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        find(shadowOf(prompt).getView(), EditText.class).setText(value);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void reviewSplitsTheOrderAsksAboutTheMinimumAndSavesTheHeaders() throws Exception {
        Salesperson user = OrderData.seed();
        headerData();
        // Moves item 2's default ship date far ahead, so its line gets a ship date unlike today's
        // and goes into an order of its own.
        OrderData.sql("UPDATE Catalog SET DefaultShipDate = ? WHERE RecordID = 2", "12/01/2099");
        OrdersActivity orders = OrderData.startOrder(user);
        // Enters three lines with quantities 3, 6 and 12, one pick per scan.
        for (String[] line : new String[][]{{"|111", "3"}, {"|222", "6"}, {"|444", "12"}}) {
            OrderData.enter(orders, R.id.text_order_select_items, line[0]);
            OrderData.pickQty(orders, "", line[1]);
        }
        // Acme's $54 is under its $100 minimum: the rep is asked, and goes on.
        shadowOf(orders).clickMenuItem(R.id.action_order_review_orders);
        idle();
        // The minimum dialog is found by its title. Its list has one row, the one manufacturer
        // whose total is under its minimum.
        Dialog minimum = dialog(orders, "Minimum Met");
        assertEquals(1, ((ListView) minimum.findViewById(R.id.view_min_met_list)).getAdapter().getCount());
        minimum.findViewById(R.id.btn_minimum_met_yes).performClick();
        idle();

        // One order per manufacturer and ship date: Acme later (A-200), Acme now (A-100), Bolt.
        assertEquals("3", text(orders, R.id.review_order_order_number3));
        // Reviewing leaves the last-edited key set to an empty string rather than removing it; a
        // missing key would return the null default here.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(orders).getString("prefLastEditedOrder", null));
        // Rows come in RecordID order: the far ship date first, then manufacturers 1 and 2 on
        // today's date, formatted the same way RT_DateFormater stores them.
        assertEquals("1 12/01/2099, 1 " + RT_DateFormater.format(new Date()) + ", 2 " + RT_DateFormater.format(new Date()),
                query("SELECT ManufacturerID, ShipDate FROM Orders ORDER BY RecordID"));

        type(orders, R.id.review_order_button_input_po, "PO-77");
        choose(orders, R.id.review_order_button_input_order_code, "SHOW");
        choose(orders, R.id.review_order_button_input_ship_via, "UPS");
        choose(orders, R.id.review_order_txt_terms, "Net 30");
        choose(orders, R.id.review_order_button_input_season, "Fall");
        choose(orders, R.id.review_order_button_input_order_type, "Quotes");
        type(orders, R.id.review_order_button_discount_order, "10");
        type(orders, R.id.review_order_button_special_instructions, "Leave at dock");
        type(orders, R.id.review_order_button_notes, "Call first");
        buyer(orders, 0);
        // updateDate takes a zero-based month, so 11 is December and the saved CancelDate reads
        // 12/15/2099.
        orders.findViewById(R.id.review_order_button_input_cancel_date).performClick();
        DatePickerDialog cancel = (DatePickerDialog) ShadowDialog.getLatestDialog();
        cancel.updateDate(2099, 11, 15);
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Next, back again, then on to the last order, whose button saves them all.
        orders.findViewById(R.id.review_order_button_next_order).performClick();
        orders.findViewById(R.id.review_order_button_previous_order).performClick();
        assertEquals("PO-77", text(orders, R.id.review_order_button_input_po));
        orders.findViewById(R.id.review_order_button_next_order).performClick();
        orders.findViewById(R.id.review_order_button_next_order).performClick();
        // On the third and last order, the next button's label becomes Save Order.
        assertEquals("Save Order", text(orders, R.id.review_order_button_next_order));
        // The back-orders box is saved with the order that shows it; the others keep theirs.
        orders.findViewById(R.id.review_order_checkbox_back_orders).performClick();
        orders.findViewById(R.id.review_order_button_next_order).performClick();
        idle();
        assertEquals("Your orders have been saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Order 1 holds every header typed or chosen above. The discount typed as 10 is stored as
        // 10, and the back-orders flag is 1.
        assertEquals("PO-77 SHOW UPS Net 30 Fall Quotes 10 Leave at dock Call first Dana Buyer 1 12/15/2099",
                query("SELECT PO, OrderCode, ShipVia, Terms, Season, OrderType, OrderDiscount, SpecialInstructions, Notes,"
                        + " BuyerName, AcceptBackOrders, CancelDate FROM Orders WHERE RecordID = 1"));
        // Orders 2 and 3 show the same order code, ship method, terms and buyer as order 1. Only
        // the back-orders flag differs between them.
        assertEquals("SHOW UPS Net 30 Dana Buyer 1, SHOW UPS Net 30 Dana Buyer 0",
                query("SELECT OrderCode, ShipVia, Terms, BuyerName, AcceptBackOrders FROM Orders WHERE RecordID > 1"));
        // Each line sits in its own order: A-200 in order 1 (the later ship date), A-100 in 2 and
        // B-100 in 3.
        assertEquals("1 A-200 6, 2 A-100 3, 3 B-100 12", query("SELECT OrderID, CatalogNumber, Qty FROM OrderDetail ORDER BY OrderID"));
    }

    @Test
    public void theItemsTakeAPriceCodeAndTheOrderAnotherShip() throws Exception {
        Salesperson user = OrderData.seed();
        headerData();
        String today = RT_DateFormater.format(new Date());
        // Two orders already dated today make the new one the third written today.
        OrderData.sql("INSERT INTO Orders (PO, OrderDate) VALUES (?,?), (?,?)", "X1", today, "X2", today);
        // Two price codes for A-100: R at 9 and W at 8.
        OrderData.sql("INSERT INTO CatalogPriceCode (CatalogID, ManufacturerID, CatalogNumber, PriceCode, Price) VALUES (?,?,?,?,?), (?,?,?,?,?)",
                "1", "1", "A-100", "R", "9", "1", "1", "A-100", "W", "8");
        // The order defaults fill the header.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefDefaultOrderCode", "REG")
                .putString("prefDefaultShipVia", "FedEx").putString("prefDefaultPaymentTerms", "Net 30").commit();
        OrdersActivity orders = OrderData.startOrder(user);
        OrderData.enter(orders, R.id.text_order_select_items, "|111");
        OrderData.pickQty(orders, "", "12");
        shadowOf(orders).clickMenuItem(R.id.action_order_review_orders);
        idle();
        // The PO counts the orders already written today: the third one today ends in 3, then 0.
        assertTrue(text(orders, R.id.review_order_button_input_po), text(orders, R.id.review_order_button_input_po).endsWith("30"));

        orders.findViewById(R.id.review_order_button_view_items).performClick();
        idle();
        ListView items = (ListView) dialog(orders, "View Item Summary").findViewById(R.id.item_summary_detail_list);
        items.setItemChecked(0, true);
        // Checking a row starts the list's contextual action mode. Its menu is reached through the
        // ListView's private field mChoiceActionMode, and the apply-price-code action is run on it
        // directly.
        ActionMode selection = ReflectionHelpers.getField(items, "mChoiceActionMode");
        selection.getMenu().performIdentifierAction(R.id.menu_item_summary_apply_price_code, 0);
        AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
        Spinner code = find(shadowOf(codes).getView(), Spinner.class);
        code.setSelection(2);
        assertEquals("W", ((CatalogPriceCode) code.getSelectedItem()).getPriceCode());
        codes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The line's 12 units at W's price of 8 give 12 × 8 = 96, the summary shown.
        assertEquals("$96.00", text(orders, R.id.review_order_txt_item_summary));

        // Changing the ship location taps row 0 of the location list. Its name then shows in the
        // header, and its CustomerShipID saves as 2.
        shadowOf(orders).clickMenuItem(R.id.action_review_change_customer_ship);
        idle();
        OrderData.tapRow((ListView) dialog(orders, "Shipping Location").findViewById(R.id.list_customer_ship_select), 0);
        assertEquals("Corner Shop Back", text(orders, R.id.review_order_customer_ship_name));
        buyer(orders, 1);
        orders.findViewById(R.id.review_order_button_next_order).performClick();
        idle();
        // One joined row: ship location 2, unit price 8 from code W, the header defaults REG,
        // FedEx and Net 30 taken from the preferences set above, and the second contact as buyer.
        assertEquals("2 8 REG FedEx Net 30 Lee Owner", query("SELECT o.CustomerShipID, d.UnitPrice, o.OrderCode, o.ShipVia, o.Terms,"
                + " o.BuyerName FROM Orders o JOIN OrderDetail d ON d.OrderID = o.RecordID"));
    }

    @Test
    public void aTotalOnlyOrderIsOneLineForItsManufacturer() throws Exception {
        // Turned on before the screen starts, unlike the other tests, so the first prompt the
        // screen shows is the one answered below.
        settingsOn(R.string.preference_is_enable_total_only_key);
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        // The negative answer to the first prompt leads to the total-only dialog, found next by
        // its tag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog totalOnly = dialog(orders, "TotalOnlyFragment");
        ((Spinner) totalOnly.findViewById(R.id.total_only_manufacturer_spinner)).setSelection(1);
        ((EditText) totalOnly.findViewById(R.id.total_only_order_total)).setText("250");
        ((EditText) totalOnly.findViewById(R.id.total_only_order_qty)).setText("10");
        // Manufacturer position 1, total 250 and qty 10 are saved as one detail line with
        // CatalogNumber None, unit price 250 (the whole total, not 25 each) and qty 10.
        totalOnly.findViewById(R.id.total_only_button_save).performClick();
        idle();

        assertEquals("Bolt", text(orders, R.id.review_order_text_manufacturer));
        assertEquals("$250.00", text(orders, R.id.review_order_txt_item_summary));
        // For this order type, the items button reads Edit Total.
        assertEquals("Edit Total", text(orders, R.id.review_order_button_view_items));
        assertEquals("2 Total Only", query("SELECT ManufacturerID, OrderType FROM Orders"));
        assertEquals("None 250 10", query("SELECT CatalogNumber, UnitPrice, Qty FROM OrderDetail"));
        // The order type can't change here: tapping its button shows a message instead of a
        // picker.
        orders.findViewById(R.id.review_order_button_input_order_type).performClick();
        idle();
        assertEquals("Cannot change order type for Total Only order",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
