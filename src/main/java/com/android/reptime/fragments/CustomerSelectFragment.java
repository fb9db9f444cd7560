/*
 * Shows bill-to rows from the Customer table or ship-to rows from the CustomerShip table of the
 * local SQLite database in a list, narrows them by the text typed into the filter box, and hands
 * the tapped row to the hosting OrdersActivity or opens CustomerActivity. onCreateView reads the
 * arguments, then calls initFields, initListeners and initFieldValues in that order, because the
 * later two use the views and the dialog that initFields creates. Typed text goes through
 * filterTextWatcher to filterCustomers, which joins SQL from buildRawQuery and getFilterWhere with
 * values from getFilterParams. The '?' placeholders and the values must match in count and order.
 * When show mode is off, results are limited to customers linked to the current salesperson.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.reptime.CustomerActivity;
import com.android.reptime.CustomerSubmitProcess;
import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CustomerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

public class CustomerSelectFragment extends Fragment {
    /**
     * searchFilterType value that matches on name, city, zip and phone. It is also the fallback
     * when no preference is saved.
     */
    public static final String DEFAULT_SEARCH_METHOD = "SearchByCustomerInfo";
    private static final String ARG_BROWSE_ONLY = "argBrowseOnly";
    /**
     * Appended as the LIMIT of every filtered query built by buildRawQuery.
     */
    private static final String MAX_ROWS_RETURNED = "1000";
    /**
     * Row limit for the unfiltered lists, applied only in show mode; outside show mode those
     * queries pass no limit.
     */
    private static final String CUSTOMER_VIEW_LIMIT = "100";
    /**
     * The two values of customerTypeFilter. They pick the Customer or CustomerShip table and tell
     * CustomerAdapter which kind of row it is showing.
     */
    private static final String FILTER_BILL_TO = "BillTo";
    private static final String FILTER_SHIP_TO = "ShipTo";
    /**
     * With contains, the text is wrapped as %text%; with startsWith, only text% is used (see
     * getFilterParams).
     */
    private static final String METHOD_CONTAINS = "contains";
    private static final String METHOD_STARTS_WITH = "startsWith";

    public static final String TAG = "CustomerSelectFragment";

    // stuff to know which view this is
    public static final int SECTION_NUMBER = 103;


    /**
     * Read from the "argCurrentUser" argument in onCreateView. Its record ID fills the
     * SalespersonID placeholder whenever show mode is off.
     */
    private Salesperson currentUser;

    /**
     * Holds the list last built by getFilterParams, which is also what that method returns.
     */
    private ArrayList<String> parameters = new ArrayList<>();
    /**
     * Chooses between the two parameter layouts in getFilterParams. When true, the default search
     * supplies one pattern instead of four.
     */
    private boolean searchByFirst = false;

    // local variables for text views.
    private EditText txtFilterText;

    // Local member fields for UI convenience
    private ListView listViewCustomer;
    private RadioGroup groupCustomerType;
    private ImageButton btnFilterMethod;
    private Context context;
    private Customer selectedCustomer;
    private CustomerShip selectedCustomerShip;
    private CustomerAdapter customerAdapter;
    /**
     * Holds METHOD_CONTAINS or METHOD_STARTS_WITH; the saved preference overrides it in
     * initFieldValues.
     */
    private String customerSearchByMethod = METHOD_CONTAINS;
    /**
     * Holds FILTER_BILL_TO or FILTER_SHIP_TO. It decides the table queried and how a tapped row is
     * read.
     */
    private String customerTypeFilter = FILTER_BILL_TO;

    /**
     * One of "SearchByCustomerInfo", "SearchByContact" or "SearchByCustomerNumber". It decides the
     * join, WHERE and ORDER BY clauses and the parameter layout.
     */
    private String searchFilterType = DEFAULT_SEARCH_METHOD;

    /**
     * Set only when the host is an OrdersActivity, otherwise null. Menu actions, dialogs and
     * selection callbacks go through it.
     */
    private OrdersActivity orderActivity;
    /**
     * Kept as a field so onDestroy can drop a swipe refresh that is still waiting.
     */
    private final Handler refreshHandler = new Handler();
    /**
     * When true, tapping a bill-to row opens CustomerActivity even inside OrdersActivity, instead
     * of moving on to ship-to selection.
     */
    private boolean browseOnly = false;

    /**
     * Runs on each change to the filter box. Empty text restores the full list, a "|...^" string
     * is treated as a scanned code, and any other text is filtered.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence filterText, int start, int before, int count) {
            try {
                if (filterText.toString().isEmpty()) {
                    loadList();
                } else if (filterText.toString().startsWith("|") && filterText.toString().endsWith("^")) {
                    searchText = filterText.toString();
                    String[] elements = filterText.toString().split("\\^");
                    if (elements.length >= 11) {
                        String cellPhone = elements[10].replaceAll("[^0-9]", "");
                        txtFilterText.setText(cellPhone);
                    }
                    // After 500 ms, by which time the digit filter has run, the add-customer
                    // dialog opens if the list is still empty and the dialog is not already
                    // showing.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (listViewCustomer.getCount() == 0) {
                                if (!addCustomerDialog.isShowing()) {
                                    addCustomerDialog.show();
                                }
                            }
                        }
                    }, 500);
                } else {
                    filterCustomers(filterText.toString());

                }
            } catch (Exception e) {
                // Any failure while filtering is logged and swallowed, so typing never ends in an
                // exception.
                RTLogger.e(TAG, "Error filtering customers", e);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //nothing to do here
        }
    };
    private SwipeRefreshLayout swipeLayout;

    /**
     * Created in initFields and given its title, message and buttons in initFieldValues. "Yes"
     * passes searchText to the customer maintenance screen.
     */
    AlertDialog addCustomerDialog;
    /**
     * The last scanned code text. It goes to the customer maintenance screen when the user agrees
     * to add a customer.
     */
    private String searchText;

    /**
     * An empty public constructor is what the framework uses to recreate the fragment. State
     * arrives through the arguments set by newInstance.
     */
    public CustomerSelectFragment() {
    }

    /**
     * Stores the salesperson under "argCurrentUser". ARG_BROWSE_ONLY is not set, so browseOnly
     * stays false.
     */
    public static CustomerSelectFragment newInstance(Salesperson salesperson) {
        CustomerSelectFragment fragment = new CustomerSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", salesperson);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Also stores the browse-only flag, which onCreateView copies into browseOnly.
     */
    public static CustomerSelectFragment newInstance(Salesperson salesperson, boolean browseOnly) {
        CustomerSelectFragment fragment = new CustomerSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", salesperson);
        args.putBoolean(ARG_BROWSE_ONLY, browseOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The application context is used for database and preference access for the life of the
        // fragment.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() instanceof OrdersActivity) {
            orderActivity = (OrdersActivity) getActivity();
        } else {
            orderActivity = null;
        }

        // Each argument is read only if present; a missing user leaves currentUser null.
        if (getArguments() != null && getArguments().containsKey("argCurrentUser")) {
            currentUser = (Salesperson) getArguments().getSerializable("argCurrentUser");
        }
        if (getArguments() != null && getArguments().containsKey(ARG_BROWSE_ONLY)) {
            browseOnly = getArguments().getBoolean(ARG_BROWSE_ONLY);
        }
        // Inflate the layout for this fragment
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_customer_select, container, false);

        // initFields must come first because the other two calls use the views and dialog it
        // creates.
        initFields(rootView);
        initListeners();
        initFieldValues();
        registerForContextMenu(listViewCustomer);

        // Removes any views already in the container before this fragment's view is returned.
        if (container != null) {
            container.removeAllViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.hideKeyboard(getActivity());
        // Rebuilds the unfiltered list through loadList when the list already has rows. An empty
        // list is left as it is.
        if (listViewCustomer.getCount() > 0) {
            loadList();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        if (txtFilterText != null) {
            txtFilterText.removeTextChangedListener(filterTextWatcher);
        }
        // Drops any swipe refresh still queued on refreshHandler, then closes the adapter's
        // current cursor.
        refreshHandler.removeCallbacksAndMessages(null);
        SQLiteHandler.getInstance(context).closeCursor(customerAdapter.getCursor());
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that only this fragment's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_customer_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Each action goes through orderActivity. The result always falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_search_main_office_customers) {
            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_PULL_MAIN_OFFICE_CUSTOMER);
        } else if (item.getItemId() == R.id.action_toggle_search_by_method) {
            showSearchMethodDialog();
        } else if (item.getItemId() == R.id.action_submit_unsubmitted_customers_to_db) {
            submitNewCustomers();
        } else if (item.getItemId() == R.id.action_search_customer) {
            orderActivity.captureQR();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the filtered SELECT with the main table aliased "c". Contact and customer-number
     * searches join a second table, aliased "cOther", on the customer ID column. "ROWID as _id"
     * supplies the _id column that a CursorAdapter requires. For a bill-to default search with
     * show mode off, the query has five placeholders: four patterns and the salesperson ID.
     */
    private String buildRawQuery(boolean showMode, String searchText) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT c.*, c.ROWID as _id FROM ");
        sb.append((customerTypeFilter.equals(FILTER_BILL_TO) ?
                "Customer" : "CustomerShip"));
        sb.append(" c ");
        // The default search reads only the main table. The other two searches link cOther through
        // RecordID for bill-to rows or through the ship-to's customer ID column.
        if (!searchFilterType.equals(DEFAULT_SEARCH_METHOD)) {
            if (searchFilterType.equals("SearchByContact")) {
                sb.append("INNER JOIN CustomerContacts cOther on c.");
                sb.append((customerTypeFilter.equals(FILTER_BILL_TO) ?
                        "RecordID" : CustomerShip.COL_CUSTOMER_ID));
                sb.append(" = cOther." + CustomerContact.COL_CUSTOMER_ID);
            } else {
                sb.append("INNER JOIN CustomerNumber cOther on c.");
                sb.append((customerTypeFilter.equals(FILTER_BILL_TO) ?
                        "RecordID" : CustomerShip.COL_CUSTOMER_ID));
                sb.append(" = cOther." + "CustomerID");
            }

        }

        // The placeholders in this WHERE text are filled positionally by getFilterParams, so the
        // two methods must change together.
        sb.append(" WHERE ");                   // account for filter
        sb.append(getFilterWhere(searchFilterType, showMode));
        sb.append(" ORDER BY ");
        // The order follows the search type: customer fields for the default, contact name then
        // customer name for contacts, and number then name for customer numbers.
        sb.append(
                searchFilterType.equals(DEFAULT_SEARCH_METHOD) ?
                        "c.CustomerName,c.City,c.PhoneNumber,c.ZipPostal,c.ZipPostal"
                        :
                        searchFilterType.equals("SearchByContact") ?
                                ("cOther." + CustomerContact.COL_CONTACT_NAME + ",c.CustomerName")
                                :
                                searchFilterType.equals("SearchByCustomerNumber") ?
                                        "cOther.CustomerNumber,c.CustomerName"
                                        : "");

        sb.append(" LIMIT " + MAX_ROWS_RETURNED);              // limit at 1000

        return sb.toString();
    }

    /**
     * Opens the add customer screen.
     */
    private void createNewCustomer() {
        // Without an OrdersActivity host, CustomerActivity is started with the current user.
        // Inside OrdersActivity, the host's customer maintenance page is shown instead.
        if (orderActivity == null) {
            Bundle args = new Bundle();
            args.putSerializable("argCurrentUser", currentUser);
            ActivityUtil.showScreen(getActivity(), CustomerActivity.class, args);
        } else {
            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE);
        }
    }


    /**
     * Re-applies the current filter text and then restores the first visible row, so a refresh
     * does not jump back to the top.
     */
    public void filterCustomers() {
        //We need to save the scroll position so that we can continue scrolling...
        int firstVisibleItem = listViewCustomer.getFirstVisiblePosition();

        filterCustomers(txtFilterText.getText().toString());

        listViewCustomer.setSelection(firstVisibleItem);

    }

    /**
     * Returns the number of rows now in the adapter. Empty text loads the full list for the
     * checked radio button. Other text runs the parameterized query, and the show-mode flag
     * decides whether the salesperson clause and its parameter are included.
     */
    public int filterCustomers(String filterText) {
        if (StringUtil.isEmptyString(filterText)) {
            if (groupCustomerType.getCheckedRadioButtonId() == R.id.radio_ship_to) {
                resetAdapter(getAllCustomerShipCursor(), FILTER_SHIP_TO);
            } else {
                resetAdapter(getAllCustomerCursor(), FILTER_BILL_TO);
            }
            return customerAdapter.getCount();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean showMode = sp.getBoolean(getString(R.string.preference_is_show_mode_key), false);

        ArrayList<String> whereParams = getFilterParams(filterText,showMode);
        String rawQuery = buildRawQuery(showMode, filterText);
        Cursor cursor = SQLiteHandler.getInstance(context)
                .rawQuery(rawQuery, whereParams.toArray(new String[whereParams.size()]));
        resetAdapter(cursor, customerTypeFilter.equals(FILTER_BILL_TO) ? FILTER_BILL_TO : FILTER_SHIP_TO);
        // Reattaches the adapter so the list shows it even when resetAdapter has just created it.
        listViewCustomer.setAdapter(customerAdapter);

        return customerAdapter.getCount();
    }

    /**
     * Runs after 100 ms on the calling thread's looper. It tries the phone number first and then
     * the name, and acts on the count left in the adapter. If nothing matches, the QR string goes
     * into searchText for the add dialog, and the filter box is cleared, which reloads the full
     * list.
     */
    public void filterCustomersForQR(final String customerName, final String customerPhnNumber, final String qRCodeString) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //search by phone number if one is given, otherwise by name; fall back to the name
                if (filterCustomers(StringUtil.isEmptyString(customerPhnNumber) ? customerName : customerPhnNumber) == 0) {
                    filterCustomers(customerName);
                }

                //a single match selects that customer (or ship to), no match offers to add one
                if (customerAdapter.getCount() == 1 && customerTypeFilter.equals(FILTER_SHIP_TO)) {
                    setSelectedCustomerShip((CustomerShip) new CustomerShip().getSingleFromCursor((Cursor) customerAdapter.getItem(0), new CustomerShip()));
                } else if (customerAdapter.getCount() == 1) {
                    // The Bill To list is showing, so the row is read as a Customer.
                    Customer customer = (Customer) new Customer().getSingleFromCursor((Cursor) customerAdapter.getItem(0), new Customer());
                    setSelectedCustomer(customer);

                    // A bill-to customer with exactly one ship-to goes straight to that ship-to;
                    // otherwise the ship-to selection page is opened.
                    if (getSelectedCustomer().getCustomerShips(context).size() == 1) {
                        orderActivity.onCustomerSelect((CustomerShip) getSelectedCustomer().getCustomerShips(context).get(0));
                    } else {
                        orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getSelectedCustomer());
                    }
                } else if (customerAdapter.getCount() == 0) {
                    searchText = qRCodeString;
                    addCustomerDialog.show();
                    txtFilterText.setText("");
                }

            }
        }, 100);
    }

    /**
     * Column names come from Customer's column map plus "rowid _id". With 20 mapped columns, the
     * array holds 21 entries and the last is "rowid _id". In show mode, every customer is read, up
     * to 100 rows. Otherwise it keeps customers linked to the current salesperson or linked to
     * nobody. Rows are sorted by upper-cased name, then zip. On failure, the error is logged and
     * null is returned.
     */
    public Cursor getAllCustomerCursor() {
        SQLiteHandler sqlHandler = SQLiteHandler.getInstance(getActivity().getApplicationContext());
        boolean showMode = ActivityUtil.isShowMode(context);
        Cursor cursor2;
        String[] allColumns = new String[new Customer().getColumnNames().keySet().size() + 1];
        new Customer().getColumnNames().keySet().toArray(allColumns);
        allColumns[allColumns.length - 1] = "rowid _id";

        String sortOrder = "upper(CustomerName),ZipPostal";
        String[] extraWhereArray = new String[1];
        try {
            if (showMode) {
                cursor2 = sqlHandler.query("Customer", allColumns, null, null, null, null, sortOrder, CUSTOMER_VIEW_LIMIT);
                // Notifies the existing adapter before its cursor is replaced by the caller.
                if (customerAdapter != null) {
                    customerAdapter.notifyDataSetChanged();
                }
            } else {
                String extraWhere = "RecordID IN (SELECT CustomerID FROM CustomerSalespeople WHERE SalespersonID=?)";
                extraWhere += " OR RecordID NOT IN (SELECT CustomerID FROM CustomerSalespeople) ";
                extraWhereArray[0] = "" + currentUser.getRecordID();
                cursor2 = sqlHandler.query("Customer", allColumns, "(" + extraWhere + ")", extraWhereArray, null, null, sortOrder, null);
                if (customerAdapter != null) {
                    customerAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            RTLogger.e("getCustomers", "Error loading customer list", e);
            cursor2 = null;
        }

        return cursor2;


    }

    /**
     * Works like getAllCustomerCursor but on CustomerShip. Outside show mode, it keeps only
     * ship-tos whose customer is linked to the current salesperson; there is no clause for
     * ship-tos whose customer is linked to nobody. The show-mode flag is read from shared
     * preferences.
     */
    public Cursor getAllCustomerShipCursor() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showMode = sp.getBoolean(getString(R.string.preference_is_show_mode_key), false);

        SQLiteHandler sqlHandler = SQLiteHandler.getInstance(context);
        Cursor cursor;
        String[] allColumns = new String[new CustomerShip().getColumnNames().keySet().size() + 1];
        new CustomerShip().getColumnNames().keySet().toArray(allColumns);
        allColumns[allColumns.length - 1] = "rowid _id";

        String sortOrder = "upper(" + CustomerShip.COL_CUSTOMER_NAME + ")," + CustomerShip.COL_ZIP_POSTAL;
        String selectCols = null;
        try {
            if (showMode) {
                cursor = sqlHandler.query("CustomerShip", allColumns, null, null, null, null, sortOrder, CUSTOMER_VIEW_LIMIT);
            } else {
                selectCols = CustomerShip.COL_CUSTOMER_ID
                        + " IN (SELECT CustomerID FROM CustomerSalespeople WHERE SalespersonID=?)";
                cursor = sqlHandler.query("CustomerShip", allColumns, selectCols,
                        new String[]{"" + currentUser.getRecordID()}, null, null,
                        sortOrder, null);
            }
        } catch (Exception e) {
            RTLogger.e("getCustomerShips", "Error loading customer list", e);
            cursor = null;
        }

        return cursor;
    }

    public CustomerAdapter getCustomerAdapter() {
        return customerAdapter;
    }

    /**
     * Builds the values for getFilterWhere's placeholders in the same order, lowercased to match
     * the lower() calls in the SQL. A default search with contains on "smi" gives "%smi%",
     * "%smi%", "%smi%", "smi%". The phone pattern always matches from the start. With show mode
     * off, the salesperson ID is appended last to fill the final '?'.
     */
    private ArrayList<String> getFilterParams(String textFilter, boolean showMode) {
        if (!searchByFirst) {
            ArrayList<String> params = new ArrayList<>();
            textFilter = textFilter.toLowerCase();
            switch (searchFilterType) {
                case "SearchByContact": {
                    if (customerSearchByMethod.equals(METHOD_CONTAINS)) {
                        params.add("%" + textFilter + "%");
                        params.add("%" + textFilter + "%");
                    } else {
                        params.add(textFilter + "%");
                        params.add(textFilter + "%");
                    }
                    break;
                }
                // Customer numbers take no wildcards and are compared with "=".
                case "SearchByCustomerNumber": {
                    //customer number is EXACT match
                    params.add(textFilter);
                    break;
                }
                default: {
                    if (customerSearchByMethod.equals(METHOD_CONTAINS)) {
                        params.add("%" + textFilter + "%");
                        params.add("%" + textFilter + "%");
                        params.add("%" + textFilter + "%");
                        params.add(textFilter + "%");//notice that phone numbers only go to the beginning match
                    } else {
                        params.add(textFilter + "%");
                        params.add(textFilter + "%");
                        params.add(textFilter + "%");
                        params.add(textFilter + "%");
                    }
                }

            }
            if (!showMode) {
                params.add("" + currentUser.getRecordID());
            }
            parameters = params;
        } else if (searchByFirst) {
            ArrayList<String> params = new ArrayList<>();
            textFilter = textFilter.toLowerCase();
            if (searchFilterType.equals("SearchByContact")) {
                if (customerSearchByMethod.equals(METHOD_CONTAINS)) {
                    params.add("%" + textFilter + "%");
                    params.add("%" + textFilter + "%");
                } else {
                    params.add(textFilter + "%");
                    params.add(textFilter + "%");
                }
            } else if (searchFilterType.equals("SearchByCustomerNumber")) {
                //customer number is EXACT match
                params.add(textFilter);
            } else {
                if (customerSearchByMethod.equals(METHOD_CONTAINS)) {
                    params.add("%" + textFilter + "%");
                } else {
                    params.add(textFilter + "%");
                }
            }
            if (!showMode) {
                params.add("" + currentUser.getRecordID());
            }
            parameters = params;
        }
        return parameters;
    }

    /**
     * Returns the condition that follows WHERE. With show mode off, it adds a clause keeping
     * customers linked to the current salesperson or linked to nobody, with one trailing '?'. The
     * ID column follows the checked radio button rather than customerTypeFilter.
     */
    private String getFilterWhere(String searchFilterType, boolean showMode) {
        String andSalespersonIdEquals = "";
        if (!showMode) {
            String idColumn = ((groupCustomerType.getCheckedRadioButtonId() == R.id.radio_bill_to) ? "RecordID" : CustomerShip.COL_CUSTOMER_ID);
            andSalespersonIdEquals = " AND (c." + idColumn + " IN (SELECT CustomerID FROM CustomerSalespeople WHERE SalespersonID=? )";
            andSalespersonIdEquals += " OR c." + idColumn + " NOT IN (SELECT CustomerID FROM CustomerSalespeople)";
            andSalespersonIdEquals += ")";
        }

        String whereText;
        if (searchFilterType.equals("SearchByContact")) {
            whereText = "(lower(cOther." + CustomerContact.COL_CONTACT_NAME + ") LIKE ? OR lower(cOther." + CustomerContact.COL_EMAIL + ") LIKE ?)";
            return whereText + andSalespersonIdEquals;
        }
        if (searchFilterType.equals("SearchByCustomerNumber")) {
            whereText = "lower(cOther.CustomerNumber) = ? ";
            return whereText + andSalespersonIdEquals;
        }
        // Phone numbers have "-", "(", ")" and spaces removed before matching. For example, "(555)
        // 123-4567" is compared as "5551234567", so typing "555" finds it.
        whereText = "( lower(c.CustomerName) LIKE ? OR lower(c.City) LIKE ? OR  (c.ZipPostal) LIKE ? OR (" +
                "replace(replace(replace(replace(lower(c.PhoneNumber), '-',''),'(',''),')',''),' ','')   ) LIKE ? )";
        return whereText + andSalespersonIdEquals;

    }

    public RadioGroup getGroupCustomerType() {
        return groupCustomerType;
    }

    /**
     * A null type falls back to the default and is stored, so callers always get a usable value.
     */
    public String getSearchFilterType() {
        if (searchFilterType == null) {
            searchFilterType = DEFAULT_SEARCH_METHOD;
        }
        return searchFilterType;
    }

    /**
     * Stores the type and updates the filter box hint. Any unrecognized value gets the customer
     * hint but is still stored as given.
     */
    private void setSearchFilterType(String searchFilterType) {
        this.searchFilterType = searchFilterType;
        switch (searchFilterType) {
            case "SearchByContact":
                txtFilterText.setHint(R.string.customer_search_hint_text_by_contact);
                break;
            case "SearchByCustomerInfo":
                txtFilterText.setHint(R.string.customer_search_hint_text_by_customer);
                break;
            case "SearchByCustomerNumber":
                txtFilterText.setHint(R.string.customer_search_hint_text_by_customer_number);
                break;
            default:
                txtFilterText.setHint(R.string.customer_search_hint_text_by_customer);
        }
    }

    public Customer getSelectedCustomer() {
        return selectedCustomer;
    }

    /**
     * Stores the choice and, when hosted by OrdersActivity, reports it at once.
     */
    public void setSelectedCustomer(Customer selectedCustomer) {
        this.selectedCustomer = selectedCustomer;
        if (orderActivity != null) {
            orderActivity.onCustomerSelect(this.selectedCustomer);
        }
    }

    public CustomerShip getSelectedCustomerShip() {
        return selectedCustomerShip;
    }

    /**
     * Reports the ship-to to the OrdersActivity host when there is one.
     */
    public void setSelectedCustomerShip(CustomerShip selectedCustomerShip) {
        this.selectedCustomerShip = selectedCustomerShip;
        if (orderActivity != null) {
            orderActivity.onCustomerSelect(selectedCustomerShip);
        }
    }

    public EditText getTxtFilterText() {
        return txtFilterText;
    }

    /**
     * Restores the saved search type, match method and customer type. The customer type is saved
     * as "Bill To" or "Ship To", not as the FILTER constants. Checking a radio button may run the
     * listener added in initListeners, which filters the list; a fresh adapter then replaces that
     * result. The add-customer dialog's buttons are also wired here.
     */
    private void initFieldValues() {
        setSearchFilterType(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        getString(R.string.prefDefaultSearchFilterType), DEFAULT_SEARCH_METHOD));
        setCustomerSearchByMethod(PreferenceManager.getDefaultSharedPreferences(context).getString(
                getString(R.string.prefDefaultSearchMethod), METHOD_CONTAINS));
        String defaultCustomerType = PreferenceManager.getDefaultSharedPreferences(context).getString(
                getString(R.string.prefDefaultCustomerType), "Bill To");
        Cursor cursor;
        if (defaultCustomerType.equals("Ship To")) {
            groupCustomerType.check(R.id.radio_ship_to);
            cursor = getAllCustomerShipCursor();
            customerAdapter = new CustomerAdapter(context, cursor, FILTER_SHIP_TO);
        } else {
            groupCustomerType.check(R.id.radio_bill_to);
            cursor = getAllCustomerCursor();
            customerAdapter = new CustomerAdapter(context, cursor, FILTER_BILL_TO);
        }
        listViewCustomer.setAdapter(customerAdapter);
        customerAdapter.notifyDataSetChanged();

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) this.getActivity()).getSupportActionBar().setTitle("Browse Customers");
        } else if (getActivity() instanceof OrdersActivity) {
            ((OrdersActivity) this.getActivity()).getSupportActionBar().setTitle("Select A Customer");
        }

        addCustomerDialog.setTitle("Customer");
        addCustomerDialog.setMessage("Do you want to add a customer?");
        // "Yes" opens customer maintenance with the scanned text. "No" selects the filter text so
        // the next typing replaces it.
        addCustomerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE,searchText);
                dialog.dismiss();
            }
        });

        addCustomerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                txtFilterText.selectAll();
                dialog.dismiss();
            }
        });

    }

    private void initFields(View rootView) {
        // The dialog is built on the activity, not the application context, so it has a window to
        // show in.
        addCustomerDialog = new AlertDialog.Builder(getActivity()).create();
        listViewCustomer = (ListView) rootView.findViewById(R.id.customer_select_list);
        txtFilterText = (EditText) rootView.findViewById(R.id.text_customer_search);
        btnFilterMethod = (ImageButton) rootView.findViewById(R.id.button_customer_search_by);
        groupCustomerType = (RadioGroup) rootView.findViewById(R.id.customer_select_search_by_group);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.customer_select_swipe_container);
    }

    /**
     * Radio changes re-filter with the current text. Taps select a row, and swipe refresh re-runs
     * the filter.
     */
    private void initListeners() {

        groupCustomerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_bill_to) {
                    setCustomerTypeFilter(CustomerSelectFragment.FILTER_BILL_TO);
                } else {
                    setCustomerTypeFilter(CustomerSelectFragment.FILTER_SHIP_TO);
                }
                // filter with current text if any.
                filterCustomers(txtFilterText.getText().toString());
            }
        });


        btnFilterMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchFilterDialog();
            }
        });

        // A bill-to row is read as a Customer and reported first. Without an OrdersActivity host,
        // or in browse-only mode, the customer opens in CustomerActivity. Otherwise, a single
        // ship-to is selected at once and several lead to the ship-to selection page. Ship-to rows
        // are read as CustomerShip and reported.
        listViewCustomer.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                if (!customerTypeFilter.equals(CustomerSelectFragment.FILTER_SHIP_TO)) {
                    Customer customer = (Customer) new Customer().getSingleFromCursor((Cursor) adapter.getAdapter().getItem(position), new Customer());
                    setSelectedCustomer(customer);
                    if (orderActivity == null || browseOnly) {
                        Bundle args = new Bundle();
                        args.putSerializable("CustomerArg", getSelectedCustomer());
                        args.putSerializable("argCurrentUser", currentUser);
                        ActivityUtil.showScreen(getActivity(), CustomerActivity.class, args);
                    } else {

                        if (getSelectedCustomer().getCustomerShips(context).size() == 1) {
                            orderActivity.onCustomerSelect((CustomerShip) getSelectedCustomer().getCustomerShips(context).get(0));
                        } else {
                            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getSelectedCustomer());
                        }
                    }
                } else {
                    CustomerShip customerShip = (CustomerShip) new CustomerShip().getSingleFromCursor((Cursor) adapter.getAdapter().getItem(position), new CustomerShip());
                    setSelectedCustomerShip(customerShip);

                }


            }
        });


        // The watcher is removed again in onDestroy.
        txtFilterText.addTextChangedListener(filterTextWatcher);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 2 s, then re-filters on the main thread. The spinner is set and cleared
                // within the same run. onDestroy drops a refresh still waiting.
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        filterCustomers();
                        swipeLayout.setRefreshing(false);

                    }
                }, 2000); // Delay in millis
            }
        });

    }

    /**
     * Always builds a new adapter over the unfiltered list for customerTypeFilter and attaches it,
     * ignoring any filter text.
     */
    private void loadList() {
        Cursor cursor;
        if (customerTypeFilter.equals(CustomerSelectFragment.FILTER_BILL_TO)) {
            cursor = getAllCustomerCursor();
            customerAdapter = new CustomerAdapter(context, cursor, CustomerSelectFragment.FILTER_BILL_TO);
        } else {
            cursor = getAllCustomerShipCursor();
            customerAdapter = new CustomerAdapter(context, cursor, CustomerSelectFragment.FILTER_SHIP_TO);
        }
        customerAdapter.notifyDataSetChanged();
        listViewCustomer.setAdapter(customerAdapter);
    }

    /**
     * Reuses the adapter when it exists by switching its row type and cursor; it creates an
     * adapter only on the first call.
     */
    private void resetAdapter(Cursor cursor, String filterType) {
        if (customerAdapter == null) {
            customerAdapter = new CustomerAdapter(context, cursor, filterType);
        } else {
            customerAdapter.setCurrentCustomerType(filterType);
            customerAdapter.changeCursor(cursor);
        }
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the unfiltered list only when the method actually changes. Callers re-apply the
     * filter text afterwards.
     */
    public void setCustomerSearchByMethod(String methodName) {
        if (!methodName.equals(customerSearchByMethod)) {
            customerSearchByMethod = methodName;
            loadList();
        }
    }

    /**
     * Same pattern as setCustomerSearchByMethod: no reload when the value is unchanged.
     */
    public void setCustomerTypeFilter(String customerTypeFilter) {
        if (!customerTypeFilter.equals(this.customerTypeFilter)) {
            this.customerTypeFilter = customerTypeFilter;
            loadList();
        }
    }

    /**
     * Shows a small untitled dialog for choosing the search type. The matching radio button is
     * checked before the listener is attached, so the initial check does not re-filter or save.
     */
    private void showSearchFilterDialog() {
        final Dialog dialog = new Dialog(orderActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_choose_filter_method);

        //Select default search-by method
        RadioGroup searchFrom = (RadioGroup) dialog.findViewById(R.id.search_filter_radio_group);

        switch (searchFilterType) {
            case "SearchByCustomerInfo":
                searchFrom.check(R.id.radio_customer_basic);
                break;
            case "SearchByCustomerNumber":
                searchFrom.check(R.id.radio_customer_number);
                break;
            case "SearchByContact":
                searchFrom.check(R.id.radio_contact);
                break;
            default:
                searchFrom.check(R.id.radio_customer_basic);

        }

        //Listener to check which radio button is clicked on the dialog.
        searchFrom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_customer_basic:
                        setSearchFilterType("SearchByCustomerInfo");
                        break;
                    case R.id.radio_contact:
                        setSearchFilterType("SearchByContact");
                        break;
                    case R.id.radio_customer_number:
                        setSearchFilterType("SearchByCustomerNumber");
                        break;
                    default:
                        setSearchFilterType("SearchByCustomerInfo");
                }
                //The next two lines get the existing Text in the field, then call the onTextChanged method.
                filterTextWatcher.onTextChanged(txtFilterText.getText().toString(), 0, 0, 50);
                // The choice is saved so initFieldValues restores it next time.
                ActivityUtil.savePreference(context, getString(R.string.prefDefaultSearchFilterType), searchFilterType);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        //Set the dialog width to the same width as the screen. Then position it top-end at the filter button.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With END gravity, params.x is an offset from the right edge and params.y from the top.
        // The button's window position is used for both.
        params.gravity = Gravity.TOP | Gravity.END;
        int[] xy = new int[2];
        btnFilterMethod.getLocationInWindow(xy);
        params.x = xy[0];
        params.y = xy[1];
        // Clearing FLAG_DIM_BEHIND leaves the list behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }

    /**
     * Lets the user switch between contains and starts-with matching. As in
     * showSearchFilterDialog, the current value is checked before the listener is set.
     */
    private void showSearchMethodDialog() {
        final Dialog dialog = new Dialog(orderActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_toggle_search_method);

        //Select default search-by method
        RadioGroup searchFrom = (RadioGroup) dialog.findViewById(R.id.search_method_radio_group);

        switch (customerSearchByMethod) {
            case "contains":
                searchFrom.check(R.id.radio_contains);
                break;
            case "startsWith":
                searchFrom.check(R.id.radio_starts_with);
                break;
            default:
                searchFrom.check(R.id.radio_contains);

        }

        //Listener to check which radio button is clicked on the dialog.
        searchFrom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //Select search-by method
                if (checkedId == R.id.radio_contains) {
                    // The setter reloads the unfiltered list on change, so the filter text is
                    // applied again just below.
                    setCustomerSearchByMethod(CustomerSelectFragment.METHOD_CONTAINS);
                } else {
                    setCustomerSearchByMethod(CustomerSelectFragment.METHOD_STARTS_WITH);
                }
                //Re-run the filter with the existing text, then save the chosen method.
                filterCustomers(txtFilterText.getText().toString());
                ActivityUtil.savePreference(context, getString(R.string.prefDefaultSearchMethod), customerSearchByMethod);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Collects the Customer rows whose OriginalID is NULL and passes them as an array to
     * CustomerSubmitProcess. The cursor is closed once the list has been read, before the process
     * starts.
     */
    private void submitNewCustomers() {
        SQLiteHandler sqlHandler = SQLiteHandler.getInstance(context);
        String whereClause = "OriginalID IS NULL";

        Cursor cursor = sqlHandler.query("Customer", null, whereClause, null);
        Customer dummyCustomer = new Customer();
        ArrayList<ITable> newCustomers = dummyCustomer.getListFromCursor(cursor);
        sqlHandler.closeCursor(cursor);
        CustomerSubmitProcess submitProcess = new CustomerSubmitProcess(orderActivity, currentUser);
        submitProcess.execute(newCustomers.toArray(new Customer[newCustomers.size()]));
    }

    private void setCustomerAdapter(ListView listView, Context ctx, ArrayList<ITable> dataList) {
    }

    /**
     * Callback through which a host receives the chosen customer as an ICustomer.
     */
    public interface OnCustomerSelectListener {
        void onCustomerSelect(ICustomer customer);
    }
}
