package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.enter;
import static com.android.reptime.orders.OrderData.lines;
import static com.android.reptime.orders.OrderData.pickQty;
import static com.android.reptime.orders.OrderData.settingsOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules that order entry rests on: product-code settings, tier prices, pack increments.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends OrderData {

    @Test
    public void productCodesFollowTheAutoAddSettings() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        settingsOn(R.string.preference_auto_add_minimum_key, R.string.preference_auto_increment_by_scan);
        // Auto-add puts the item in at its minimum; a repeat scan adds one pack.
        enter(orders, R.id.text_order_select_items, "|222");
        assertEquals("A-200 6 @4.0", lines(orders));
        enter(orders, R.id.text_order_select_items, "|222");
        assertEquals("A-200 12 @4.0", lines(orders));
        // An item with sizes still asks for the qty of each.
        enter(orders, R.id.text_order_select_items, "|333");
        pickQty(orders, "", "2", "0");
        assertEquals("A-300 S 2 @20.0, A-200 12 @4.0", lines(orders));

        // Auto price tier adds the first tier's low qty at the tier price.
        PreferenceManager.getDefaultSharedPreferences(orders).edit().remove("prefLastEditedOrder").commit();
        orders = OrderData.startOrder(OrderData.user());
        settingsOn(R.string.preference_auto_select_price_structure);
        enter(orders, R.id.text_order_select_items, "|222");
        assertEquals("A-200 12 @3.5", lines(orders));
    }

    @Test
    public void thePickerRoundsUpToPacksAndOffersTheTierPrice() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        settingsOn(R.string.preference_force_qty_increments);
        enter(orders, R.id.text_order_select_items, "|222");
        pickQty(orders, "", "10");
        AlertDialog tier = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tier);
        tier.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderData.idle();
        assertEquals("A-200 12 @3.5", lines(orders));
    }

    /** The new order's other form: an item (and qty) handed in with the order goes on it. */
    @Test
    public void anItemHandedToTheNewOrderIsAdded() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        enter(orders, R.id.text_order_select_items, "Widget");
        Catalog bolts = (Catalog) AbstractTable.findByID(4, "Catalog", orders);
        orders.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_NEW_ORDER, orders.getNewOrder(), bolts, 5L);
        OrderData.idle();
        assertEquals("B-100 5 @5.0", lines(orders));
        assertEquals(1, ((ListView) orders.findViewById(R.id.order_detail_list)).getAdapter().getCount());
    }
}
