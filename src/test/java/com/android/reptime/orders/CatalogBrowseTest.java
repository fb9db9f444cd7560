/*
 * Drives the catalog search screens through Robolectric against the seed data OrderData puts in
 * SQLite. The screens are reached either from Home's Browse Items menu or from a new order's item
 * field. Each test types into a search box with enter, presses filter buttons, spinners and menu
 * items, then counts result rows with rows, which reads whichever of the list or grid is visible.
 * The expected counts follow from the four seeded items, A-100, A-200 and A-300 of Acme and B-100
 * of Bolt, plus the rows some tests insert.
 */
package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.dialog;
import static com.android.reptime.orders.OrderData.enter;
import static com.android.reptime.orders.OrderData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.HomeActivity;
import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.structs.MinMetStruct;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * Browsing the catalog, from Home's Browse Items and from the order.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest extends OrderData {

    /**
     * Counts the rows of the shown results: the list when it is visible, otherwise the grid, so
     * the same count still works after switching to grid view.
     */
    private static int rows(Activity screen) {
        AbsListView list = (AbsListView) screen.findViewById(R.id.list_catalog_search_results);
        if (list.getVisibility() != View.VISIBLE) {
            list = (AbsListView) screen.findViewById(R.id.list_catalog_search_results_grid);
        }
        // Before any search the view may have no adapter yet, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs the posted work so the click's effect is on screen before the caller checks it.
        idle();
    }

    /** The price filter's dialog: types the range (an empty box is left blank) and presses Search. */
    private static void priceFilter(Activity screen, String min, String max) {
        click(screen, R.id.catalog_search_filter_price);
        // The dialog opened by the filter button is the latest one shown, so the range is typed
        // into it.
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.min_price)).setText(min);
        ((EditText) price.findViewById(R.id.max_price)).setText(max);
        price.findViewById(R.id.search_button).performClick();
        idle();
    }

    /** A new order's catalog with "Widget" searched and the manufacturer spinner at the position (0: all). */
    private static OrdersActivity widgets(int manufacturer) throws Exception {
        // Starts the order for Corner Shop shipped to Front, so the search runs over the seeded
        // catalog.
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        enter(orders, R.id.text_order_select_items, "Widget");
        ((Spinner) orders.findViewById(R.id.spinner_manufacturer)).setSelection(manufacturer);
        idle();
        // Widget matches Red Widget and Blue Widget, both Acme, and not Bolt Pack, so both the all
        // position and Acme's give two.
        assertEquals(2, rows(orders));
        return orders;
    }

    @Test
    public void browseItemsFiltersByManufacturerTextAndSearchKind() throws Exception {
        ManufacturersActivity browse = OrderData.browseItemsFromHome();
        Spinner manufacturers = (Spinner) browse.findViewById(R.id.spinner_manufacturer);
        // The spinner holds the all entry followed by Acme and Bolt, which puts Bolt at position
        // 2.
        assertEquals(3, manufacturers.getCount());
        assertEquals("Bolt", manufacturers.getItemAtPosition(2).toString());

        enter(browse, R.id.edit_text_catalog_search, "Widget");
        assertEquals(2, rows(browse));
        // From here the text is matched against catalog numbers, not descriptions, so Widget finds
        // nothing.
        click(browse, R.id.catalog_search_filter_group_catalog_number);
        enter(browse, R.id.edit_text_catalog_search, "Widget");
        assertEquals(0, rows(browse));
        enter(browse, R.id.edit_text_catalog_search, "00");
        // All four numbers, A-100, A-200, A-300 and B-100, contain 00.
        assertEquals(4, rows(browse));
        click(browse, R.id.catalog_search_type_starts);
        // None of the numbers starts with 00.
        assertEquals(0, rows(browse));
        click(browse, R.id.catalog_search_type_contains);
        manufacturers.setSelection(1);
        idle();
        // Back on contains, Acme keeps its three items A-100, A-200 and A-300.
        assertEquals(3, rows(browse));
        // The price filter is the order's: here its button does nothing.
        click(browse, R.id.catalog_search_filter_price);
        assertEquals(3, rows(browse));
        // Grid view makes the grid the visible results view, so rows counts the grid, which shows
        // the same three.
        shadowOf(browse).clickMenuItem(R.id.action_catalog_grid_view);
        idle();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.list_catalog_search_results_grid).getVisibility());
        assertEquals(3, rows(browse));
        // The chosen search kind is written to the default preferences as Catalog Number.
        assertEquals("Catalog Number", PreferenceManager.getDefaultSharedPreferences(browse)
                .getString(browse.getString(R.string.preference_catalog_search_filter_key), ""));
    }

    @Test
    public void theOrdersCatalogFiltersByPriceKeepsFavouritesAndFindsSimilarItems() throws Exception {
        OrdersActivity orders = widgets(1);

        // Between 5 and 100 only Red Widget at $10 remains, because Blue Widget at $4 is below the
        // minimum.
        priceFilter(orders, "5", "100");
        assertEquals(1, rows(orders));
        click(orders, R.id.clear_price_filter);
        // Clearing the filter brings Blue Widget back.
        assertEquals(2, rows(orders));

        // The row's menu adds the item to the customer's favourites, then removes it again.
        AbsListView list = (AbsListView) orders.findViewById(R.id.list_catalog_search_results);
        // The first row's long-press menu has the favourites action at index 1, and its title
        // flips once the item is in WishList; catalog 1 is Red Widget and customer 1 is Corner
        // Shop.
        for (String action : new String[]{"Add to Favorites", "Remove from Favorites"}) {
            list.getChildAt(0).performLongClick();
            idle();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(action, ((MenuItem) menu.getListView().getAdapter().getItem(1)).getTitle().toString());
            OrderData.tapRow(menu.getListView(), 1);
            // Counts the WishList row for this item and customer: one after adding, none after
            // removing.
            assertEquals(action.startsWith("Add") ? 1 : 0, OrderData.db().getCount("WishList",
                    new String[]{"CatalogID", "CustomerID"}, new String[]{"1", "1"}));
        }

        // One match opens the qty picker; Similar Items lists the manufacturer's items of its category.
        enter(orders, R.id.edit_text_catalog_search, "Red");
        // Red matches only A-100, so the qty picker opens, and its Similar button replaces the
        // search with the item's category.
        dialog(orders, "Select Qty").findViewById(R.id.qty_picker_similar).performClick();
        idle();
        // Acme's Widgets category holds A-100 and A-200, and the search box now shows that
        // category.
        assertEquals(2, rows(orders));
        assertEquals("Widgets", ((TextView) orders.findViewById(R.id.edit_text_catalog_search)).getText().toString());
        // With the category kept, All Manufacturers lists its items of every manufacturer.
        OrderData.sql("INSERT INTO Catalog (RecordID, ManufacturerID, CatalogNumber, Description, UnitPrice, Category) VALUES (?,?,?,?,?,?)",
                "5", "2", "B-200", "Bolt Widget", "6", "Widgets");
        ((Spinner) orders.findViewById(R.id.spinner_manufacturer)).setSelection(0);
        idle();
        // The new Bolt Widget joins the two Acme widgets once the spinner is set to all.
        assertEquals(3, rows(orders));
    }

    @Test
    public void aScannedCodeInBrowseItemsOpensItsItemAndEachNewSearchClosesTheOldResults() throws Exception {
        ManufacturersActivity browse = OrderData.browseItemsFromHome();
        enter(browse, R.id.edit_text_catalog_search, "Widget");
        // Keeps the cursor behind the Widget results so the next search can be seen to close it.
        Cursor shown = ((CursorAdapter) ((AbsListView) browse.findViewById(R.id.list_catalog_search_results)).getAdapter()).getCursor();
        // A bar-prefixed product code, here Bolt Pack's 444, opens the edit fragment for its item
        // instead of listing results.
        enter(browse, R.id.edit_text_catalog_search, "|444");
        assertTrue(shown.isClosed());
        assertNotNull(browse.getSupportFragmentManager().findFragmentByTag("EditItemFragment"));
    }

    @Test
    public void aCodeOfSeveralItemsListsThemInsteadOfSelectingTheLastSingleResult() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        String catalog = "INSERT INTO Catalog (RecordID, ManufacturerID, CatalogNumber, Description, UnitPrice, ProductCode) VALUES (?,?,?,?,?,?)";
        // Two extra Acme items share the product code 777.
        OrderData.sql(catalog, "5", "1", "A-500", "Green Widget", "7", "777");
        OrderData.sql(catalog, "6", "1", "A-600", "Pink Widget", "8", "777");
        HashMap<Manufacturer, String> category = new HashMap<>();
        category.put((Manufacturer) AbstractTable.findByID(1, "Manufacturer", orders), "Apparel");
        // Opening with Acme mapped to Apparel lists only the Shirt, A-300, a single result.
        orders.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, category);
        idle();
        assertEquals(1, rows(orders));

        // The code 777 matches two items, so they are listed and no qty picker fragment opens,
        // although the previous search had one result.
        enter(orders, R.id.edit_text_catalog_search, "|777");
        assertEquals(2, rows(orders));
        assertNull(orders.getSupportFragmentManager().findFragmentByTag("Select Qty"));
    }

    @Test
    public void thePriceFilterHoldsForAllManufacturersAndANumberTooLongIsDropped() throws Exception {
        OrdersActivity orders = widgets(0);

        // A maximum of eleven digits drops the whole range: both widgets stay, even though Blue
        // Widget at $4 is below the minimum of 5.
        priceFilter(orders, "5", "99999999999");
        assertEquals(2, rows(orders));
        priceFilter(orders, "5", "");
        // With only a minimum, Blue Widget is filtered out and Red Widget stays.
        assertEquals(1, rows(orders));
    }

    /** The order's catalog as the manufacturer and category lists open it. */
    @Test
    public void theOrdersCatalogOpensForAManufacturerOrAManufacturersCategory() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        // Opening for Bolt selects Bolt in the spinner and lists its one item, B-100.
        orders.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, (Manufacturer) AbstractTable.findByID(2, "Manufacturer", orders));
        idle();
        assertEquals("Bolt", ((Spinner) orders.findViewById(R.id.spinner_manufacturer)).getSelectedItem().toString());
        assertEquals(1, rows(orders));

        // Back leaves the catalog so it can be opened again with a category.
        orders.onBackPressed();
        idle();
        HashMap<Manufacturer, String> category = new HashMap<>();
        category.put((Manufacturer) AbstractTable.findByID(1, "Manufacturer", orders), "Apparel");
        orders.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, category);
        idle();
        // The category goes into the search box, and the one Apparel item, A-300, is listed.
        assertEquals("Apparel", ((TextView) orders.findViewById(R.id.edit_text_catalog_search)).getText().toString());
        assertEquals(1, rows(orders));
    }

    /** Home's Special Offers, and the order's Specials and Min Met. */
    @Test
    public void offersAndMinimumsPerManufacturer() throws Exception {
        Salesperson user = OrderData.seed();
        String offer = "INSERT INTO ManufacturerSpecialOffers (ManufacturerID, Title, Message, StartDate, EndDate) VALUES (?,?,?,?,?)";
        OrderData.sql(offer, "2", "Bolt Days", "Free freight", "01/01/2020", "12/31/2099");
        // This Bolt offer has already ended, while the other two run on.
        OrderData.sql(offer, "2", "Old Deal", "Gone", "01/01/2019", "01/01/2020");
        OrderData.sql(offer, "1", "Spring Sale", "10% off", "01/01/2020", "12/31/2099");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        // The Special Offers menu starts the browse screen, and its intent is taken from the
        // shadow and built into a running activity.
        shadowOf(home).clickMenuItem(R.id.home_menu_special_offers);
        ManufacturersActivity browse = Robolectric.buildActivity(ManufacturersActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ListView offers = (ListView) browse.findViewById(R.id.special_offers_list);
        // Three entries are listed, with Spring Sale first.
        assertEquals(3, offers.getAdapter().getCount());
        assertEquals("Spring Sale", ((ManufacturerSpecialOffers) offers.getAdapter().getItem(0)).getTitle());
        ((Spinner) browse.findViewById(R.id.special_offer_manufacturer_spinner)).setSelection(2);
        idle();
        assertEquals(1, offers.getAdapter().getCount());
        assertEquals("Bolt Days", ((ManufacturerSpecialOffers) offers.getAdapter().getItem(0)).getTitle());

        OrdersActivity orders = OrderData.startOrder(user);
        enter(orders, R.id.text_order_select_items, "|111");
        // Three of A-100 at $10 make $30 for Acme, and the 12 of B-100 at $5 below make $60 for
        // Bolt.
        OrderData.pickQty(orders, "", "3");
        enter(orders, R.id.text_order_select_items, "|444");
        OrderData.pickQty(orders, "", "12");
        click(orders, R.id.new_order_btn_view_specials);
        // The order's Specials dialog lists two offers.
        assertEquals(2, ((ListView) dialog(orders, "Current Specials").findViewById(R.id.special_offers_list)).getAdapter().getCount());
        click(orders, R.id.new_order_button_min_met);
        ListView minMet = (ListView) dialog(orders, "Minimum Met").findViewById(R.id.view_min_met_list);
        StringBuilder totals = new StringBuilder();
        for (int i = 0; i < minMet.getAdapter().getCount(); i++) {
            MinMetStruct row = (MinMetStruct) minMet.getAdapter().getItem(i);
            totals.append(row.getManufacturer().getManufacturerName()).append(" ").append(row.getCurrentTotal())
                    .append("/").append(row.getMinimum()).append(" ");
        }
        // Acme's $30 is below its $100 minimum, and Bolt's $60 is above its $50 minimum.
        assertEquals("Acme 30.0/100.0 Bolt 60.0/50.0 ", totals.toString());
    }
}
