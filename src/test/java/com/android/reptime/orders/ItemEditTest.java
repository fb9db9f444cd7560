/*
 * Checks the item edit screen, reached three ways: an unknown scanned code in a new order, a
 * single search hit in Browse Items, and a report opening a given catalog number. Fields are
 * filled with type, size and colour rows are added through the dialog in addScs, and the save menu
 * item writes the item. Results are read back with query from the Catalog and
 * CatalogSizeColorStyle tables, and with lines for the order.
 */
package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.enter;
import static com.android.reptime.orders.OrderData.idle;
import static com.android.reptime.orders.OrderData.lines;
import static com.android.reptime.orders.OrderData.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A new catalog item added from the order, and an item edited from the catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemEditTest extends OrderData {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Adds a size/colour/style row through the item screen's dialog. */
    private static void addScs(Activity screen, String size, String color) {
        screen.findViewById(R.id.add_item_scs_button).performClick();
        idle();
        // The dialog's custom view holds the size box as its second child and the colour box as
        // its fourth.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(1)).setText(size);
        ((EditText) fields.getChildAt(3)).setText(color);
        // The positive button adds the row to the item being edited.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void anUnknownCodeAddsANewItemWithSizesToTheOrder() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        enter(orders, R.id.text_order_select_items, "|999");
        // An unknown code asks first, and the negative button opens the new-item screen with the
        // code filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("999", ((EditText) orders.findViewById(R.id.add_item_product_code)).getText().toString());
        ((Spinner) orders.findViewById(R.id.add_item_spinner_manufacturer)).setSelection(1);
        idle();
        type(orders, R.id.add_item_catalog_number, "A-900");
        type(orders, R.id.add_item_quantity, "4");
        type(orders, R.id.add_item_description, "Green Widget");
        type(orders, R.id.add_item_unit_price, "7.5");
        addScs(orders, "S", "Green");
        addScs(orders, "L", "Green");
        shadowOf(orders).clickMenuItem(R.id.action_save_item);
        idle();

        // Each size becomes its own order line with the item's qty 4 and price, and newest first
        // puts L before S.
        assertEquals("A-900 L 4 @7.5, A-900 S 4 @7.5", lines(orders));
        assertEquals("1 A-900 Green Widget 7.5 999", query(
                "SELECT ManufacturerID, CatalogNumber, Description, UnitPrice, ProductCode FROM Catalog WHERE ProductCode = ?", "999"));
        // Both size rows are stored under the new catalog number.
        assertEquals("S Green, L Green", query("SELECT Size, Color FROM CatalogSizeColorStyle WHERE CatalogNumber = ?", "A-900"));
        assertEquals(2, ((android.widget.ListView) orders.findViewById(R.id.order_detail_list)).getAdapter().getCount());
    }

    @Test
    public void anItemFoundInBrowseItemsIsEditedAndItsSizesSavedOnce() throws Exception {
        ManufacturersActivity browse = OrderData.browseItemsFromHome();
        // Edits the same item twice and adds L/Red only the first time, so the second save must
        // not write that row again.
        for (int save = 0; save < 2; save++) {
            // The one item found opens in the edit screen.
            enter(browse, R.id.edit_text_catalog_search, "Shirt");
            // Shirt matches one item, A-300, which opens straight in the edit screen.
            assertEquals("A-300", ((EditText) browse.findViewById(R.id.add_item_catalog_number)).getText().toString());
            ((Spinner) browse.findViewById(R.id.add_item_spinner_manufacturer)).setSelection(1);
            idle();
            type(browse, R.id.add_item_description, "Cotton Shirt");
            type(browse, R.id.add_item_unit_price, "22");
            if (save == 0) {
                addScs(browse, "L", "Red");
            }
            shadowOf(browse).clickMenuItem(R.id.action_save_item);
            idle();
        }
        assertEquals("1 Cotton Shirt 22", query("SELECT ManufacturerID, Description, UnitPrice FROM Catalog WHERE RecordID = 3"));
        // The seeded S and M plus the one added L make three rows, with no duplicate.
        assertEquals("S, M, L", query("SELECT Size FROM CatalogSizeColorStyle WHERE CatalogID = 3 ORDER BY RecordID"));
    }

    /** The report's top item opens the same edit screen for that catalog number and manufacturer. */
    @Test
    public void aReportsTopItemOpensItsEditScreen() throws Exception {
        Intent fromReport = new Intent(RuntimeEnvironment.getApplication(), ManufacturersActivity.class);
        fromReport.putExtra("argCurrentUser", OrderData.seed());
        fromReport.putExtra("NavigateToArgument", 59);
        fromReport.putExtra("argCallingActivity", "ReportActivity");
        fromReport.putExtra("argCatalogNumber", "B-100");
        // The report passes the catalog number and the manufacturer's ID, which is 2 for Bolt.
        fromReport.putExtra("argOriginalManufacturerID", 2);
        ManufacturersActivity edit = Robolectric.buildActivity(ManufacturersActivity.class, fromReport).setup().get();
        idle();
        // The manufacturer spinner starts at Bolt, matching the ID that was passed.
        assertEquals("Bolt", ((Spinner) edit.findViewById(R.id.add_item_spinner_manufacturer)).getSelectedItem().toString());
        type(edit, R.id.add_item_unit_price, "5.25");
        shadowOf(edit).clickMenuItem(R.id.action_save_item);
        idle();
        // The new price is written to B-100's own record.
        assertEquals("2 B-100 5.25", query("SELECT ManufacturerID, CatalogNumber, UnitPrice FROM Catalog WHERE RecordID = 4"));
    }
}
