/*
 * Searches a product catalog held in SQLite and lets the user pick an item. When OrdersActivity
 * hosts it, the item goes into the current order; when ManufacturersActivity hosts it, the item
 * opens for editing. onCreateView reads the launch arguments and the host, binds the views, fills
 * the manufacturer spinner and attaches listeners. Filter changes (manufacturer, category, price
 * range, search text and search type) go through filterResults, which builds a parameterised WHERE
 * clause and runs ItemLoader off the main thread. ItemLoader hands a CatalogAdapter back through
 * onLoadFinished, which shows it in the list or the grid and selects a lone result at once. The
 * live cursor is kept in a field, so each load closes the previous cursor and onDestroy closes the
 * last one.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CatalogAdapter;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.RT_PRODUCT_CODE_ERROR;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.droidparts.widget.ClearableEditText;

/**
 * Implements ItemLoaderCallback so the nested ItemLoader can hand a finished adapter back. The
 * fragment expects an OrdersActivity or a ManufacturersActivity as host, and most paths check
 * which of ordersActivity and manufacturersActivity is non-null to choose their behaviour.
 */
public class CatalogSelectFragment extends Fragment implements ItemLoaderCallback {
    public static final int SECTION_NUMBER = 59;
    public static final String ARG_CURRENT_MANUFACTURER = "manufacturer";
    public static final String TAG = "CatalogSelectFragment";
    /**
     * Row limit passed to the catalog query in ItemLoader. It is a string because the query call
     * takes its limit argument as a string.
     */
    private static final String MAX_ROWS_RETURNED = "10000";
    private static final String ARG_CURRENT_MANUFACTURER_ID = "manufacturerID";
    private static final String ARG_SEARCH_TEXT = "search text";
    private static final String ARG_CATEGORY = "category";
    /**
     * Holds six placeholders: two LIKE patterns for catalog number and description, then four
     * exact matches for category and the three product-code columns. With the Full filter,
     * getFilterParams supplies the values in this order.
     */
    private static final String CATALOG_SEARCH_CLAUSE = "( CatalogNumber LIKE ? OR Description LIKE ? OR Category = ? OR ProductCode = ? OR ProductCodeAlternate1 = ? OR ProductCodeAlternate2=?)";
    /**
     * Name of the placeholder first entry that getMfgs builds; the spinner listener maps this
     * entry back to no manufacturer.
     */
    private static final String NO_MFG_SELECTED = "All Manufacturers";
    private static final String MFG_CLAUSE = "ManufacturerID = ? ";
    private static final String CATEGORY_CLAUSE = "Category = ? ";
    /**
     * SQL BETWEEN is inclusive, so with the defaults 0 and 10000 an item priced exactly 10000
     * still matches.
     */
    private static final String CATALOG_PRICE_SEARCH_CLAUSE = "( UnitPrice BETWEEN ? AND ? )";
    /**
     * Values of currentCatalogView. ItemLoader also passes 1 for grid and 0 for list to
     * CatalogAdapter.
     */
    private static final int CURRENT_VIEW_LIST = 0;
    private static final int CURRENT_VIEW_GRID = 1;
    /**
     * Key under which the newInstance overloads store the search text; initFields and onCreateView
     * put it into the search box.
     */
    private static final String ARG_CURRENT_SEARCH_TEXT = "CatalogSearchText";
    /**
     * Set only by newInstance(String) and newInstance(), so getInstance returns the last fragment
     * created that way, or null if there is none.
     */
    private static CatalogSelectFragment instance;
    /**
     * Category filter. When it is non-empty, filterResults clears filterText, so a category and a
     * text search are never applied together.
     */
    private String category;
    private Salesperson currentUser;
    private ManufacturersActivity manufacturersActivity;
    private OrdersActivity ordersActivity;
    private ArrayList<ITable> items = new ArrayList<ITable>();
    private Catalog selectedItem;
    /**
     * Cursor behind the adapter currently shown. ItemLoader replaces it on each load and closes
     * the old one, and onDestroy closes the last one.
     */
    private Cursor catalogSearchCursor;
    private Manufacturer currentManufacturer;
    /**
     * Text search term. A plain search stores the box's CharSequence as typed; a product-code
     * search stores a trimmed string with the bars removed.
     */
    private CharSequence filterText;
    private GridView gridViewItems;
    private ListView listViewItems;
    private Spinner spinnerManufacturer;
    private ManufacturerAdapter mfgAdapter;
    private ImageButton btnSearchItems;
    private Context context;
    private ArrayList<ITable> mfgs;
    private RadioGroup radioGroupSearchType;
    private RadioGroup radioGroupSearchFilter;
    private Button filterPrice;
    private ImageButton clearFilter;
    private Menu menu;
    /**
     * Either CURRENT_VIEW_LIST or CURRENT_VIEW_GRID. It starts as list (0) and only toggleItemView
     * changes it.
     */
    private int currentCatalogView;
    /**
     * Set when onLoadFinished auto-selects the only result. processCatalogSelection then adds the
     * item directly at its minimum quantity instead of opening the picker.
     */
    private boolean isScan = false;

    private int mID = 0;
    /**
     * Either Full or Catalog Number. initFieldValues overwrites it from preferences, and the
     * filter radio group changes it.
     */
    private String searchFilter = "Full";
    /**
     * Either Contains or Starts With; getFilterParams uses it to decide whether LIKE patterns get
     * a leading %.
     */
    private String searchType = "Contains";
    public ClearableEditText textItemFilter;
    /**
     * Price range bound into CATALOG_PRICE_SEARCH_CLAUSE. refreshPriceFilter treats 0 to 10000 as
     * no price filter.
     */
    int minimumValue = 0;
    int maximumValue = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, and that method adds the list/grid
        // toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_catalog_select, container, false);
        // context must be set here because the manufacturer lookups below run before initFields.
        context = rootView.getContext();

        // In orders mode the manufacturer comes from the arguments in one of three forms: a
        // serialized Manufacturer, an ID with a category, or an ID alone. IDs are read with
        // getLong because the matching newInstance overloads store them with putLong.
        if (getActivity() instanceof OrdersActivity) {
            ordersActivity = (OrdersActivity) getActivity();
            currentUser = ordersActivity.getCurrentUser();
            if (getArguments().containsKey(ARG_CURRENT_MANUFACTURER)) {
                setCurrentManufacturer((Manufacturer) getArguments().getSerializable(ARG_CURRENT_MANUFACTURER));
            } else if (getArguments().containsKey(ARG_CURRENT_MANUFACTURER_ID) && getArguments().containsKey(ARG_CATEGORY)) {
                setCurrentManufacturer(getArguments().getLong(ARG_CURRENT_MANUFACTURER_ID));
                setCategory(getArguments().getString(ARG_CATEGORY));
            } else if (getArguments().containsKey(ARG_CURRENT_MANUFACTURER_ID)) {
                setCurrentManufacturer(getArguments().getLong(ARG_CURRENT_MANUFACTURER_ID));
            }
            ordersActivity.setActionBarTitle("Browse Items");
        } else if (getActivity() instanceof ManufacturersActivity) {
            if (getArguments().containsKey(ARG_CURRENT_MANUFACTURER_ID)) {
                currentUser = (Salesperson) getArguments().getSerializable("argCurrentUser");
                int mfgID = ((Integer) getArguments().getSerializable(ARG_CURRENT_MANUFACTURER_ID)).intValue();
                ArrayList<ITable> mfg = Manufacturer.getAllManufacturerByID(getActivity().getApplicationContext(), true, currentUser, mfgID);
                // A manufacturer with no catalog item is not found, and the list opens for all manufacturers.
                if (!mfg.isEmpty()) setCurrentManufacturer((Manufacturer) mfg.get(0));
            }
            currentUser = (Salesperson) getArguments().getSerializable("argCurrentUser");
            manufacturersActivity = (ManufacturersActivity) getActivity();
            currentUser = manufacturersActivity.getCurrentUser();
        }

        initFields(rootView);
        initFieldValues();

        // initListeners runs after initFieldValues. The radio group checks made there therefore do
        // not trigger the preference saves and reloads in their change listeners.
        initListeners();

        // Both views are registered because either one may be the visible view after
        // toggleItemView.
        registerForContextMenu(listViewItems);
        registerForContextMenu(gridViewItems);

        // Only in orders mode is the preset text submitted. It sends an Enter key-down to the box,
        // whose editor-action listener is already attached. In manufacturers mode initFields has
        // already shown the text, and no search runs.
        if (getArguments() != null && getArguments().containsKey(CatalogSelectFragment.ARG_CURRENT_SEARCH_TEXT)) {
            if (manufacturersActivity == null) {
                textItemFilter.setText(getArguments().getString(CatalogSelectFragment.ARG_CURRENT_SEARCH_TEXT));
                textItemFilter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        }

        // Clears any views left in the container before this root view is returned.
        if (container != null) {
            container.removeAllViews();
        }


        // Puts the category from the arguments into the search box. The filtering itself reads the
        // category field through filterResults.
        if (!StringUtil.isEmptyString(category)) {
            textItemFilter.setText(category);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The box's focus listener shows the soft keyboard when focus arrives.
        if (textItemFilter != null) {
            textItemFilter.requestFocus();
        }

    }

    @Override
    public void onDestroy() {
        // Closes the cursor still held by the shown adapter, since no later load will replace it.
        SQLiteHandler.getInstance(context).closeCursor(catalogSearchCursor);
        super.onDestroy();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is emptied before inflating. Manufacturers mode reuses the same menu resource
        // with its add, settings and wish-list actions hidden.
        menu.clear();
        if (ordersActivity != null) {
            inflater.inflate(R.menu.menu_item_select, menu);
        } else if (manufacturersActivity != null) {
            inflater.inflate(R.menu.menu_item_select, menu);
            MenuItem item = menu.findItem(R.id.action_add_new_item);
            item.setVisible(false);
            item = menu.findItem(R.id.action_settings);
            item.setVisible(false);
            item = menu.findItem(R.id.action_send_wishList);
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
        // Stored so toggleItemView can find the opposite toggle item. The grid preference is
        // applied here because the toggle needs the menu to exist.
        this.menu = menu;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean defaultViewIsGrid = prefs.getBoolean(context.getString(R.string.pref_is_enable_grid_view_key), false);
        if (defaultViewIsGrid) toggleItemView(menu.findItem(R.id.action_catalog_grid_view));

    }

    /**
     * Swaps between list and grid. It hides the tapped toggle, shows the opposite one and shows
     * the matching view. It then reloads, so the adapter is built for the new layout and set on
     * the view that is now current. The reload passes false, so a single result is auto-selected
     * again.
     */
    public void toggleItemView(MenuItem item) {
        if (item.getItemId() == R.id.action_catalog_grid_view) {
            item.setVisible(false);
            MenuItem menuItem = menu.findItem(R.id.action_catalog_list_view);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            currentCatalogView = CURRENT_VIEW_GRID;
            listViewItems.setVisibility(View.GONE);
            gridViewItems.setVisibility(View.VISIBLE);


        } else {
            item.setVisible(false);
            MenuItem menuItem = menu.findItem(R.id.action_catalog_grid_view);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            currentCatalogView = CURRENT_VIEW_LIST;
            gridViewItems.setVisibility(View.GONE);
            listViewItems.setVisibility(View.VISIBLE);

        }

        filterResults(false);
    }

    /**
     * Combines the manufacturer, price range, category and text filters into one WHERE clause and
     * starts an ItemLoader. skipAutoSelect reaches onLoadFinished as the string true or false. If
     * none of manufacturer, category or text is set, nothing is loaded and the view keeps its
     * current adapter.
     */
    public void filterResults(boolean skipAutoSelect) {

        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> fringes = new ArrayList<String>();
        fringes.add(String.valueOf(skipAutoSelect));

        String whereClause = "";
        boolean haveManufacturer = false;
        boolean haveCategory = false;
        boolean haveSearch = false;
        // Row count and first visible position before the load, used further down to restore the
        // scroll position.
        long counts = getCurrentItemsView().getCount();
        final int selectionPosition = getCurrentItemsView().getFirstVisiblePosition();
        final int visibleTopPosition = selectionPosition;
        final int visibleBottomPosition = getCurrentItemsView().getLastVisiblePosition();

        // Manufacturer ID first, then the two price bounds, in the same order as MFG_CLAUSE
        // followed by CATALOG_PRICE_SEARCH_CLAUSE.
        if (currentManufacturer != null) {
            values.add(currentManufacturer.getRecordID() + "");
            values.add(Integer.toString(minimumValue));
            values.add(Integer.toString(maximumValue));

            haveManufacturer = true;
        }

        // A category wipes the text search, so haveCategory and haveSearch are never both true.
        if (!StringUtil.isEmptyString(category)) {
            filterText = "";
            values.add(category);
            haveCategory = true;
        }

        if (!StringUtil.isEmptyString(filterText)) {
            getFilterParams(values);
            haveSearch = true;
        }

        // The price bounds alone never start a query; at least one other filter must have added a
        // value by this point.
        if (values.size() <= 0) {
            return;
        }
        // Without a manufacturer, the price range leads the clause and its values.
        if (!haveManufacturer) {
            values.add(0, Integer.toString(maximumValue));
            values.add(0, Integer.toString(minimumValue));
        }

        // The clauses follow the order of the values above: manufacturer, price range, category.
        whereClause = haveManufacturer ? MFG_CLAUSE : "";
        whereClause = whereClause + (haveManufacturer ? " AND " + CATALOG_PRICE_SEARCH_CLAUSE : "");
        whereClause = whereClause + (haveCategory ? (haveManufacturer ? " AND " : "") + CATEGORY_CLAUSE : "");
        // Example: manufacturer 7 with text bolt under Full and Contains gives ManufacturerID = ?
        // AND (UnitPrice BETWEEN ? AND ?) AND (CatalogNumber LIKE ? ...). The bound values are 7,
        // 0, 10000, %bolt%, %bolt%, bolt, bolt, bolt, bolt.
        whereClause = whereClause + (haveSearch && haveManufacturer ? " AND " : "");
        whereClause = whereClause + (haveSearch ? CATALOG_SEARCH_CLAUSE : "");
        // Without a manufacturer the price clause is put in front. For example, category Tools
        // alone gives ( UnitPrice BETWEEN ? AND ? ) AND Category = ? with values 0, 10000, Tools.
        whereClause = (haveManufacturer ? "" : CATALOG_PRICE_SEARCH_CLAUSE + " AND ") + whereClause;

        // A new task is created on each call because an AsyncTask instance can execute only once.
        final ItemLoader loader = new ItemLoader(SQLiteHandler.getInstance(context), this);

        ArrayList<String> clauses = new ArrayList<String>();
        clauses.add(whereClause);


        loader.execute(clauses, values, fringes);

        // The load finishes later, so this compares the count as it is right now. If the count is
        // unchanged and the view had been scrolled past row 5, the earlier first visible row is
        // restored on a later pass of the main thread's message queue.
        if ((counts == getCurrentItemsView().getCount()) && (visibleTopPosition > 5))  {
            // keep the previous scroll position
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getCurrentItemsView().setSelection(selectionPosition);
                }
            });
        }

    }

    /**
     * Chosen by currentCatalogView, which toggleItemView keeps in step with the visible view.
     */
    public AbsListView getCurrentItemsView() {
        return currentCatalogView == CURRENT_VIEW_GRID ? gridViewItems : listViewItems;
    }

    public void setCurrentItemsView(AbsListView view) {
        if (currentCatalogView == CURRENT_VIEW_GRID) {
            gridViewItems = (GridView) view;
        } else {
            listViewItems = (ListView) view;
        }
    }

    /**
     * Appends the text-search values in the order CATALOG_SEARCH_CLAUSE expects. Contains puts %
     * on both sides of the text and Starts With only after it, so bolt becomes %bolt% or bolt%.
     * Full adds two LIKE patterns followed by four exact copies; Catalog Number adds a single
     * pattern.
     */
    private void getFilterParams(ArrayList<String> values) {
        if (searchFilter.equals("Catalog Number")) {
            if (searchType.equals("Contains")) {
                values.add("%" + filterText.toString() + "%");
            } else {
                values.add(filterText.toString() + "%");
            }
        } else {
            if (searchType.equals("Contains")) {
                values.add("%" + filterText.toString() + "%");
                values.add("%" + filterText.toString() + "%");
            } else {
                values.add(filterText.toString() + "%");
                values.add(filterText.toString() + "%");
            }
            values.add(filterText.toString());
            values.add(filterText.toString());
            values.add(filterText.toString());
            values.add(filterText.toString());
        }
    }

    @Override
    public void onLoadFinished(CatalogAdapter catalogAdapter, boolean skipAutoSelect) {

        getCurrentItemsView().setAdapter(catalogAdapter);
        if ((getCurrentItemsView().getCount() == 1) && !skipAutoSelect) {
            isScan = true;
            onCatalogItemSelected(getCurrentItemsView(), 0);
        }

    }

    /**
     * Reads the row at the given position from the adapter's cursor into a new Catalog. If one is
     * built, processCatalogSelection routes it, and in orders mode the activity also receives the
     * position and the item.
     */
    private void onCatalogItemSelected(AdapterView<?> parent, int position) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        Catalog catalog = new Catalog();
        Catalog selection = (Catalog) catalog.getSingleFromCursor(cursor, new Catalog());

        setSelectedItem(selection);

        if (getSelectedItem() != null) {
            processCatalogSelection();
            if (ordersActivity != null) {
                ordersActivity.setCurrentSelectionPosition(position);
                ordersActivity.setCursorCatalogItem(getSelectedItem());
            }
        }
    }

    public Catalog getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Catalog selectedItem) {
        this.selectedItem = selectedItem;
    }

    private void processCatalogSelection() {

        // In orders mode, an item already in the order is passed as its OrderDetail, so the
        // quantity picker edits that line instead of adding a new one.
        if (ordersActivity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean autoAddMinimum = prefs.getBoolean(getString(R.string.preference_auto_add_minimum_key), false);
            int index = getItemsInOrder().indexOf(getSelectedItem().getRecordID());

            OrderDetail detail = null;
            if (index > -1) {
                detail = getDetailFromCatalog(getSelectedItem());
            }
            // With auto-add-minimum on, items whose getScsList is non-empty still go to the
            // picker. Other items chosen by a single-result search are added directly at their
            // minimum quantity. The last argument is the inverse of the add-new-item mode
            // preference, and a tap still opens the picker.
            if (autoAddMinimum) {
                if (getSelectedItem().getScsList(context).size() > 0) {
                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_QTY_PICKER, (detail == null ? getSelectedItem() : detail), getCurrentOrder());
                } else {
                    if (isScan) {
                        if (ActivityUtil.getAddNewItemModePreference(getContext())) {
                            ordersActivity.onQtyPickerInteraction(getSelectedItem(), getSelectedItem().getMinimum(), 0, getCurrentOrder(), false);
                        } else {
                            ordersActivity.onQtyPickerInteraction(getSelectedItem(), getSelectedItem().getMinimum(), 0, getCurrentOrder(), true);
                        }
                        // isScan is reset once the direct add is done.
                        isScan = false;
                    } else {
                        ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_QTY_PICKER, (detail == null ? getSelectedItem() : detail), getCurrentOrder());
                    }


                }
            } else {
                // Without auto-add, the order is not passed to navigateTo.
                ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_QTY_PICKER, (detail == null ? getSelectedItem() : detail));

            }
        } else if (manufacturersActivity != null) {
            // Manufacturers mode opens the item editor, passing the manufacturer and the current
            // search text along.
            manufacturersActivity.navigateTo(ManufacturersActivity.NAVIGATION_ITEM_POSITION_EDIT_ITEM, getSelectedItem(), getCurrentManufacturer(), textItemFilter.getText().toString());
        }
    }

    /**
     * Distinct record IDs of the original catalog items across the current order's details. The
     * list is empty when there is no order, as in manufacturers mode.
     */
    private ArrayList<Long> getItemsInOrder() {
        if (getCurrentOrder() == null) return new ArrayList<Long>();
        ArrayList<OrderDetail> details = getCurrentOrder().getDetails();
        ArrayList<Long> itemIDs = new ArrayList<Long>(details.size());
        for (OrderDetail detail : details) {
            if (!itemIDs.contains(detail.getOriginalItem().getRecordID())) {
                itemIDs.add(detail.getOriginalItem().getRecordID());
            }
        }

        return itemIDs;
    }

    /**
     * Searches order for the catalog item
     *
     * @param catalog
     * @return Return the OrderDetail for catalog item if found, otherwise null
     */
    private OrderDetail getDetailFromCatalog(Catalog catalog) {
        if (getCurrentOrder() == null) return null;
        for (OrderDetail detail : getCurrentOrder().getDetails()) {
            if (catalog.getRecordID() == detail.getOriginalItem().getRecordID()) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Null outside orders mode. Otherwise it is the new order being built, or the order at the
     * activity's current index in its order list.
     */
    public Orders getCurrentOrder() {
        if (ordersActivity == null) return null;

        if (ordersActivity.isNewOrder()) {
            return ordersActivity.getNewOrder();
        } else {
            return (Orders) ordersActivity.getCurrentOrderList().get(ordersActivity.getOrderListCurrentIndex());
        }

    }

    public Manufacturer getCurrentManufacturer() {
        return currentManufacturer;
    }

    public void setCurrentManufacturer(Manufacturer currentManufacturer) {
        this.currentManufacturer = currentManufacturer;
    }

    /**
     * Looks the manufacturer up by an ID converted to a double. On any exception it logs the error
     * and currentManufacturer keeps its previous value.
     */
    private void setCurrentManufacturer(long manufacturerID) {
        try {
            currentManufacturer = (Manufacturer) AbstractTable.findByID((double) manufacturerID, "Manufacturer", context);
        } catch (Exception e) {
            RTLogger.e(TAG, "Error loading current manufacturer", e);
        }
    }

    public static CatalogSelectFragment getInstance() {
        return instance;
    }

    /**
     * Delegates with an empty string, so the search-text key is present. In orders mode
     * onCreateView then sets empty text and sends Enter.
     */
    public static CatalogSelectFragment newInstance() {
        return newInstance("");
    }

    /**
     * A null searchText leaves the key out of the arguments entirely.
     */
    public static CatalogSelectFragment newInstance(String searchText) {
        CatalogSelectFragment fragment = new CatalogSelectFragment();
        Bundle args = new Bundle();
        if (searchText != null)
            args.putSerializable(ARG_CURRENT_SEARCH_TEXT, searchText);
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    /**
     * Orders-mode factory; the ID is stored as a long, which onCreateView reads with getLong.
     */
    public static CatalogSelectFragment newInstance(long manufacturerID) {
        CatalogSelectFragment fragment = new CatalogSelectFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_CURRENT_MANUFACTURER_ID, manufacturerID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView applies both values in orders mode and shows the category in the search box.
     */
    public static CatalogSelectFragment newInstance(long manufacturerID, String category) {
        CatalogSelectFragment fragment = new CatalogSelectFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_CURRENT_MANUFACTURER_ID, manufacturerID);
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null manufacturer gives empty arguments, so onCreateView sets no manufacturer.
     */
    public static CatalogSelectFragment newInstance(Manufacturer manufacturer) {
        CatalogSelectFragment fragment = new CatalogSelectFragment();

        Bundle args = new Bundle();
        if (manufacturer != null)
            args.putSerializable(ARG_CURRENT_MANUFACTURER, manufacturer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a manufacturer ID, manufacturers mode opens with no manufacturer selected.
     */
    public static CatalogSelectFragment newInstance(Salesperson currentUser) {
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);
        CatalogSelectFragment fragment = new CatalogSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These factories store the ID with putInt, matching the Integer read in the manufacturers
     * branch of onCreateView. This overload and the next differ only in parameter order.
     */
    public static CatalogSelectFragment newInstance(Salesperson currentUser, String searchText, int manufacturerID) {

        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);
        args.putString(ARG_CURRENT_SEARCH_TEXT, searchText);
        args.putInt(ARG_CURRENT_MANUFACTURER_ID, manufacturerID);

        CatalogSelectFragment fragment = new CatalogSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CatalogSelectFragment newInstance(Salesperson currentUser, int manufacturerID, String searchText) {
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);
        args.putInt(ARG_CURRENT_MANUFACTURER_ID, manufacturerID);
        args.putString(ARG_CURRENT_SEARCH_TEXT, searchText);
        CatalogSelectFragment fragment = new CatalogSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CatalogSelectFragment newInstance(Salesperson currentUser, String searchText, int manufacturerID, String category) {
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);
        args.putString(ARG_CURRENT_SEARCH_TEXT, searchText);
        args.putInt(ARG_CURRENT_MANUFACTURER_ID, manufacturerID);
        args.putString(ARG_CATEGORY, category);
        CatalogSelectFragment fragment = new CatalogSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the manufacturer and the category together and reloads without auto-selecting. In
     * filterResults the category then overrides any text search.
     */
    public void filterResultsForSimilarItems(long manufacturerID, String category) {
        setCurrentManufacturer(manufacturerID);
        setCategory(category);
        textItemFilter.setText(category);
        filterResults(true);
    }

    public void focusToSearchEditText() {
        if (textItemFilter != null && !textItemFilter.hasFocus())
            textItemFilter.requestFocus();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Loads all Catalog rows for the current manufacturer on first use and caches them in items. A
     * current manufacturer must be set, and an empty result is fetched again on the next call.
     */
    public ArrayList<ITable> getItems() {
        if (items == null || items.size() <= 0) {
            String[] columns = {"ManufacturerID"};
            String[] values = {getCurrentManufacturer().getRecordID() + ""};
            Catalog model = new Catalog();
            items = SQLiteHandler.getInstance(context).getAllInTable("Catalog", columns, values, model);
        }

        return items;
    }

    /**
     * Reads the list view's adapter, not the grid's, and needs that adapter to be already set.
     */
    public Cursor getListCursor() {
        CatalogAdapter adapter = (CatalogAdapter) listViewItems.getAdapter();
        return adapter.getCursor();
    }

    public ListView getListView() {
        return listViewItems;
    }

    public String getProductCode() {
        // Removes every bar and the surrounding spaces; for example, |00123 with trailing spaces
        // gives 00123.
        String itemNumber = textItemFilter.getText().toString().replace("|", "").trim();
        return itemNumber;
    }

    public void initFields(View view) {
        spinnerManufacturer = (Spinner) view.findViewById(R.id.spinner_manufacturer);
        textItemFilter = (ClearableEditText) view.findViewById(R.id.edit_text_catalog_search);
        listViewItems = (ListView) view.findViewById(R.id.list_catalog_search_results);
        gridViewItems = (GridView) view.findViewById(R.id.list_catalog_search_results_grid);
        btnSearchItems = (ImageButton) view.findViewById(R.id.btn_catalog_search_item);
        radioGroupSearchType = (RadioGroup) view.findViewById(R.id.catalog_search_type_group);
        radioGroupSearchFilter = (RadioGroup) view.findViewById(R.id.catalog_search_filter_group);
        filterPrice = (Button) view.findViewById(R.id.catalog_search_filter_price);
        clearFilter = (ImageButton) view.findViewById(R.id.clear_price_filter);

        // Resets the price range to the default, which hides the clear button and calls
        // filterResults(true). That call loads only if a manufacturer, category or text is already
        // set.
        refreshPriceFilter(0, 10000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With the number-keyboard preference set, the box takes digits only.
        boolean numPadEnabled = prefs.getBoolean(context.getString(R.string.pref_is_enable_number_keyboard_key), false);
        if (numPadEnabled) textItemFilter.setInputType(InputType.TYPE_CLASS_NUMBER);


        // Only displays the preset text; onCreateView decides whether a search runs on it.
        if (getArguments().containsKey(ARG_CURRENT_SEARCH_TEXT)) {
            if (getArguments().getString(ARG_CURRENT_SEARCH_TEXT) != null)
                textItemFilter.setText(getArguments().getString(ARG_CURRENT_SEARCH_TEXT));
        }

    }

    /**
     * Needs orders mode and an adapter already set. It pushes the activity's current wish list
     * into the adapter and redraws.
     */
    public void refreshFavoritesInOrder() {
        CatalogAdapter adapter = (CatalogAdapter) getCurrentItemsView().getAdapter();
        adapter.updateFavorites(ordersActivity.getWishList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans only the visible rows. getChildAt counts on-screen children, so the child index is
     * position minus first visible position; position 12 with first 10 is child 2. A matching row
     * gets the save icon and triggers a reload without auto-select.
     */
    public void refreshImageInOrder(Catalog item) {
        if (getCurrentItemsView().getAdapter() == null) return;
        CatalogAdapter adapter = (CatalogAdapter) getCurrentItemsView().getAdapter();
        adapter.setItemsInOrder(getItemsInOrder());
        int first = getCurrentItemsView().getFirstVisiblePosition();
        int last = getCurrentItemsView().getLastVisiblePosition();
        for (int index = first; index <= last; index++) {
            Cursor cursor = (Cursor) getCurrentItemsView().getItemAtPosition(index);
            if (item.getRecordID() == cursor.getLong(cursor.getColumnIndex("RecordID"))) {
                View listItem = getCurrentItemsView().getChildAt(index - first);
                ImageView imageView = (ImageView) listItem.findViewById(R.id.catalog_select_item_image);
                imageView.setImageResource(R.drawable.save_icon);
                filterResults(true);

            }
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshPriceFilter(int minimum, int maximum) {
        // Anything narrower than 0 to 10000 counts as an active price filter. For example, (0,
        // 500) shows the clear button and (0, 10000) hides it.
        if (minimum > 0 || maximum < 10000) {
            clearFilter.setVisibility(View.VISIBLE);
        }
        else
        {
            clearFilter.setVisibility(View.GONE);
        }

        minimumValue = minimum;
        maximumValue = maximum;
        // The new bounds are stored first because filterResults reads them from the fields.
        filterResults(true);
    }

    /**
     * Removes the order detail at index position by stepping a ListIterator. For position 2 it
     * calls next three times and removes the element returned last. It needs a current order and a
     * position within its details, and then refreshes the given item's row.
     */
    public void removeItemFromOrder(int position, Catalog item) {
        ListIterator<OrderDetail> iterator = getCurrentOrder().getDetails().listIterator();
        for (int index = 0; index <= position; index++) {
            if (index < position)
                iterator.next();
            else {
                iterator.next();
                iterator.remove();
            }
        }
        refreshItemsInOrder(item);
    }

    /**
     * Updates the adapter's list of in-order IDs. It then sets the checkbox image on the first
     * visible row with the item's RecordID: checked if any order detail still refers to the item,
     * unchecked otherwise. Off-screen rows are not touched here; notifyDataSetChanged asks the
     * adapter to redraw.
     */
    public void refreshItemsInOrder(Catalog item) {
        if (getCurrentItemsView().getAdapter() == null) return;
        CatalogAdapter adapter = (CatalogAdapter) getCurrentItemsView().getAdapter();
        adapter.setItemsInOrder(getItemsInOrder());
        int first = getCurrentItemsView().getFirstVisiblePosition();
        int last = getCurrentItemsView().getLastVisiblePosition();
        for (int index = first; index <= last; index++) {
            Cursor cursor = (Cursor) getCurrentItemsView().getItemAtPosition(index);
            if (item.getRecordID() == cursor.getLong(cursor.getColumnIndex("RecordID"))) {
                View listItem = getCurrentItemsView().getChildAt(index - first);
                if (getItemsInOrder().contains(item.getRecordID())) {
                    ImageView imageView = (ImageView) listItem.findViewById(R.id.catalog_select_item_in_order);

                    Drawable d = listItem.getResources().getDrawable(android.R.drawable.checkbox_on_background);

                    imageView.setImageDrawable(d);

                } else {
                    ImageView imageView = (ImageView) listItem.findViewById(R.id.catalog_select_item_in_order);
                    Drawable d = listItem.getResources().getDrawable(android.R.drawable.checkbox_off_background);
                    imageView.setImageDrawable(d);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Maps each catalog record ID in the current order to a quantity. When several details share
     * an item, only the first detail's quantity is kept.
     */
    private HashMap<Long, Long> getItemsInOrderQTY() {
        if (getCurrentOrder() == null) return new HashMap<Long, Long>();
        ArrayList<OrderDetail> details = getCurrentOrder().getDetails();
        HashMap<Long, Long> itemIDs = new HashMap<Long, Long>(details.size());
        for (OrderDetail detail : details) {
            if (!itemIDs.containsKey(detail.getOriginalItem().getRecordID())) {
                itemIDs.put(detail.getOriginalItem().getRecordID(), detail.getQty());
            }
        }

        return itemIDs;
    }


    private void initFieldValues() {
        // In orders mode with a named manufacturer, the spinner holds only that manufacturer.
        // Otherwise it holds the All Manufacturers placeholder followed by the list from getMfgs.
        if (getCurrentManufacturer() != null && !StringUtil.isEmptyString(getCurrentManufacturer().getManufacturerName())
                && ordersActivity != null) {
            ArrayList<ITable> mfg = new ArrayList<ITable>();
            mfg.add(getCurrentManufacturer());
            mfgAdapter = new ManufacturerAdapter(context, mfg);
        } else {
            mfgAdapter = new ManufacturerAdapter(context, getMfgs());
        }
        mfgAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        spinnerManufacturer.setAdapter(mfgAdapter);


        // With a manufacturer set, its entry is selected. Without one, a spinner holding exactly
        // one real manufacturer selects that manufacturer.
        if (currentManufacturer != null) {
            setAdapterText();
        } else {
            setAdapterSingleManufacturerText();
        }

        // Search filter and type are restored from preferences, defaulting to Full and Contains.
        searchFilter = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.preference_catalog_search_filter_key), "Full");
        searchType = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.preference_catalog_search_type_key), "Contains");

        if (radioGroupSearchFilter != null) {
            radioGroupSearchFilter.check(searchFilter.equals("Full") ? R.id.catalog_search_filter_group_full : R.id.catalog_search_filter_group_catalog_number);
        }
        if (radioGroupSearchType != null) {
            radioGroupSearchType.check(searchType.equals("Contains") ? R.id.catalog_search_type_contains : R.id.catalog_search_type_starts);
        }

        // A default-manufacturer preference, stored by name, overrides the selection above when
        // that name is found. The cursor is closed as soon as the row has been read.
        String pref = PreferenceManager.getDefaultSharedPreferences(context).getString(getString(R.string.preference_default_manufacturer), "");
        if (!StringUtil.isEmptyString(pref)) {
            Cursor cursor = SQLiteHandler.getInstance(context).query("Manufacturer", null, "ManufacturerName=?", new String[]{pref});
            ITable mfg = new Manufacturer().getSingleFromCursor(cursor, new Manufacturer());
            SQLiteHandler.getInstance(context).closeCursor(cursor);
            if (mfg != null) {
                spinnerManufacturer.setSelection(mfgAdapter.getPosition(mfg));
            }
        }
    }

    private void initListeners() {

        spinnerManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentManufacturer = (Manufacturer) mfgAdapter.getItem(position);
                // The placeholder entry is recognised by a non-positive record ID together with
                // its name, and it means no manufacturer filter.
                if (currentManufacturer.getRecordID() <= 0 && currentManufacturer.getManufacturerName().equals(NO_MFG_SELECTED)) {
                    currentManufacturer = null;
                }
                filterResults(true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentManufacturer = null;
                filterResults(true);
            }
        });

        textItemFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter runs searchItems. Other editor actions return false so the default
                // handling proceeds.
                if (ActivityUtil.isEnterKeyPressed(event, actionId)) {
                    searchItems(v);
                    return true;
                }
                return false;
            }
        });

        textItemFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the soft keyboard when the box gains focus and hides it when focus leaves.
                if (hasFocus) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCatalogItemSelected(parent, position);
            }
        });

        filterPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price dialog belongs to OrdersActivity, so this button does nothing in
                // manufacturers mode.
                if (ordersActivity != null) ordersActivity.showPriceFilterDialog();
            }
        });

        clearFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Restores the full 0 to 10000 range, which also hides the clear button.
                minimumValue = 0;
                maximumValue = 10000;
                refreshPriceFilter(minimumValue, maximumValue);
                filterResults(true);
            }
        });

        gridViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCatalogItemSelected(parent, position);
            }
        });

        btnSearchItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchItems(textItemFilter);
            }
        });

        // A filter change is only saved here; it takes effect on the next search.
        if (radioGroupSearchFilter != null) {
            radioGroupSearchFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (checkedId == R.id.catalog_search_filter_group_catalog_number) {
                        searchFilter = "Catalog Number";
                    } else {
                        searchFilter = "Full";
                    }
                    ActivityUtil.savePreference(context, getString(R.string.preference_catalog_search_filter_key), searchFilter);
                }
            });
        }

        // Unlike the filter group, a type change saves and reloads at once, without auto-select.
        if (radioGroupSearchType != null) {
            radioGroupSearchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (checkedId == R.id.catalog_search_type_contains) {
                        searchType = "Contains";
                    } else {
                        searchType = "Starts With";
                    }
                    ActivityUtil.savePreference(context, getString(R.string.preference_catalog_search_type_key), searchType);
                    filterResults(true);
                }
            });
        }

    }

    private void searchItems(TextView v) {
        // The category is dropped before every search; otherwise filterResults would clear
        // filterText again.
        setCategory(null);// reset category when user enters text

        // a leading "|" marks a product code entry
        if (v.getText() != null && StringUtil.left(v.getText().toString(), 1).equals("|")) {
            RT_PRODUCT_CODE_ERROR result;
            // Product codes are looked up within the selected manufacturer when one with a name is
            // set, otherwise across all manufacturers. Browsing has no order to add to, so the
            // matching items are shown.
            if (ordersActivity == null) {

                result = RT_PRODUCT_CODE_ERROR.MULTIPLE_ITEMS_FOUND;

            } else if (getCurrentManufacturer() != null && !StringUtil.isEmptyString(getCurrentManufacturer().getManufacturerName())) {

                result = ordersActivity.selectItemFromProductCode(v.getText().toString().replace("|", "").trim(), getCurrentManufacturer());

            } else {

                result = ordersActivity.selectItemFromProductCode(v.getText().toString().replace("|", "").trim());

            }

            // An added item clears the box for the next scan. Several matches show them, and a
            // single row left once they are loaded is selected. Any other result clears the box and
            // prompts.
            if (result == RT_PRODUCT_CODE_ERROR.ITEM_ADDED) {
                v.setText("");
                filterText = "";

            } else if (result == RT_PRODUCT_CODE_ERROR.MULTIPLE_ITEMS_FOUND) {
                filterText = v.getText().toString().replace("|", "").trim();
                filterResults(false);
            } else {
                v.setText("");
                filterText = "";
                // Reached only in orders mode, since without an OrdersActivity the result is
                // always MULTIPLE_ITEMS_FOUND.
                ordersActivity.showNoItemFoundPrompt(v, result);
                v.requestFocus();
            }
        } else {
            // Plain text is searched as typed, and a single result is auto-selected.
            filterText = v.getText();
            filterResults(false);

        }
    }

    /**
     * Selects index 1 when the spinner holds exactly two entries, the placeholder and one
     * manufacturer; with any other count the selection is left alone. The check does not depend on
     * the loop index.
     */
    private void setAdapterSingleManufacturerText() {
        for (int index = 0; index < spinnerManufacturer.getAdapter().getCount(); index++) {
            if (spinnerManufacturer.getAdapter().getCount() == 2) {
                spinnerManufacturer.setSelection(1);
            }
        }
    }

    /**
     * Two entries select the one real manufacturer. Otherwise each entry whose text contains the
     * current manufacturer's name is selected in turn, so the last match wins. With Oak and Oak
     * Hill listed and the current name Oak, Oak Hill ends up selected.
     */
    private void setAdapterText() {
        for (int index = 0; index < spinnerManufacturer.getAdapter().getCount(); index++) {
            if (spinnerManufacturer.getAdapter().getCount() == 2) {
                spinnerManufacturer.setSelection(1);
            } else if (spinnerManufacturer.getAdapter().getItem(index).toString().contains(getCurrentManufacturer().getManufacturerName())) {
                spinnerManufacturer.setSelection(index);
            }
        }
    }

    /**
     * Fills the given list view with a new adapter over the full manufacturer list, placeholder
     * included.
     */
    private void setMfgAdapter(ListView listViewOrderDetailItems, Activity activity) {
        ManufacturerAdapter adapter = new ManufacturerAdapter(activity, getMfgs());
        listViewOrderDetailItems.setAdapter(adapter);
    }

    /**
     * Built once and cached in mfgs: the All Manufacturers placeholder first, then what
     * getAllManufacturers returns for currentUser. currentUser therefore needs to be set before
     * the first call.
     */
    public ArrayList<ITable> getMfgs() {
        if (mfgs == null || mfgs.size() <= 0) {
            mfgs = new ArrayList<ITable>();
            ArrayList<ITable> items = Manufacturer.getAllManufacturers(getActivity().getApplicationContext(), true, currentUser);
            Manufacturer mfg = new Manufacturer();
            mfg.setManufacturerName(NO_MFG_SELECTED);
            mfg.setManufacturerCode("");
            mfgs.add(mfg);
            mfgs.addAll(items);
        }
        return mfgs;
    }

    /**
     * Runs one catalog query off the main thread. execute takes three lists: the WHERE clause, its
     * bound values in placeholder order, and skipAutoSelect as a string.
     */
    class ItemLoader extends AsyncTask<ArrayList, Void, CatalogAdapter> {

        SQLiteHandler handler;
        CatalogAdapter catalogAdapter;
        private ProgressDialog progressDialog;
        private boolean skipAutoSelect = false;
        // The cursor of the results shown before this load, closed once the new ones are shown.
        private Cursor shownCursor;

        private ItemLoaderCallback mCallback;

        public ItemLoader(SQLiteHandler handler, ItemLoaderCallback itemLoaderCallback) {
            this.handler = handler;
            this.mCallback = itemLoaderCallback;
        }

        @Override
        protected CatalogAdapter doInBackground(ArrayList... params) {
            String whereClause = params[0].get(0).toString();
            skipAutoSelect = Boolean.parseBoolean(params[2].get(0).toString());

            String[] searchClause = (String[]) (params[1]).toArray(new String[params[1].size()]);

            // One slot more than the Catalog columns, because the last slot adds the table's rowid
            // under the name _id.
            String[] cols = new String[new Catalog().getColumnNames().keySet().size() + 1];
            ArrayList wishList = new ArrayList<Long>();
            if (ordersActivity != null) wishList = ordersActivity.getWishList();

            (new Catalog().getColumnNames().keySet()).toArray(cols);
            cols[cols.length - 1] = "rowid _id";

            // The cursor stays in the field because the adapter reads from it. It is closed by the
            // next load, or in onDestroy.
            shownCursor = catalogSearchCursor;
            catalogSearchCursor = handler.query("Catalog", cols,
                    whereClause, searchClause, null, null, null, MAX_ROWS_RETURNED);

            // Only a non-empty result gets the wish list. CatalogAdapter is built for grid (1) or
            // list (0) to match the current view.
            if (catalogSearchCursor.getCount() > 0) {
                catalogAdapter = new CatalogAdapter(
                        context, catalogSearchCursor, getItemsInOrder(), currentCatalogView == CURRENT_VIEW_GRID ? 1 : 0, wishList);
            } else {
                catalogAdapter = new CatalogAdapter(
                        context, catalogSearchCursor, getItemsInOrder(), currentCatalogView == CURRENT_VIEW_GRID ? 1 : 0);
            }

            return catalogAdapter;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog shown on the main thread before the query starts;
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "Loading Items", "Please wait while the items are loaded", true);
        }

        @Override
        protected void onPostExecute(CatalogAdapter catalogAdapter) {
            // The new adapter is set before the previous cursor is closed, so the view never holds
            // a closed cursor.
            mCallback.onLoadFinished(catalogAdapter, skipAutoSelect);
            handler.closeCursor(shownCursor);
            progressDialog.dismiss();
        }
    }
}
