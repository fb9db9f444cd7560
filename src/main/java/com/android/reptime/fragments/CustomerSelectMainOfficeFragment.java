/*
 * Searches the main office SQL Server database for customers and lets the user pick one to pull
 * into the local orders flow. The user chooses bill-to or ship-to with the radio group and a
 * search mode with the spinner, then presses Enter in the text box. That starts
 * PullCustomerListProcess, which builds and runs the query off the UI thread. It then posts the
 * rows to customerSearchResultsAdapter on the UI thread. Tapping a row passes that customer's ID
 * to PullSelectedCustomerProcess. The search mode lives in searchMethod and the bill/ship choice
 * in customerTypeFilter; the background task reads both when it builds the WHERE clause.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CustomerSearchResultsAdapter;
import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.mainoffice.MainOfficeCustomerSearchResult;
import com.android.reptime.db.mainoffice.PullSelectedCustomerProcess;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomerSelectMainOfficeFragment extends Fragment
{

    public static final String TAG = "CustomerSelectMainOfficeFragment";

    /**
     * Spinner labels; the spinner's item-selected listener switches on them, so each label must
     * stay equal to its case in that switch. CUSTOMER_SEARCH_INFO also serves as the map key for
     * the search text in every mode.
     */
    private static final String CUSTOMER_SEARCH_INFO = "Name, Phone, City, or Zip";
    private static final String CUSTOMER_SEARCH_CUSTOMER_NUMBER = "MFG Cust#";
    private static final String CUSTOMER_SEARCH_CONTACT = "Contact Name Or Email";

    /**
     * Map key and the two values it can take; the background task compares the value with
     * FILTER_SHIP_TO, so anything else means bill-to.
     */
    private static final String CUSTOMER_TYPE_FILTER = "CustomerTypeFilter";
    private static final String FILTER_SHIP_TO = "ShipTo";
    private static final String FILTER_BILL_TO = "BillTo";

    private static final String CUSTOMER_VIEW_LIMIT = "100";
    private static final String MAX_ROWS_RETURNED = "1000";

    public static final int SECTION_NUMBER = 9832;
    public static final String SEARCH_BY_CUSTOMER_INFO = "SearchByCustomerInfo";
    public static final String SEARCH_BY_CUSTOMER_NUMBER = "SearchByCustomerNumber";
    public static final String SEARCH_BY_CONTACT = "SearchByContact";
    public static final String DEFAULT_SEARCH_METHOD = SEARCH_BY_CUSTOMER_INFO;

    private Context context;
    private Salesperson currentUser;

    private RadioGroup groupCustomerType;
    private EditText txtFilterText;
    private Spinner groupFilterMethod;
    private ListView listViewCustomer;
    private ProgressDialog progressDialog;
    private OrdersActivity ordersActivity;

    /**
     * Starts as bill-to so a search works even if no radio change has fired yet.
     */
    private String customerTypeFilter = FILTER_BILL_TO;
    private ArrayList<MainOfficeCustomerSearchResult> customers = new ArrayList<>();

    protected CustomerSearchResultsAdapter customerSearchResultsAdapter;
    private String searchMethod = DEFAULT_SEARCH_METHOD;

    public CustomerSelectMainOfficeFragment()
    {

    }

    /**
     * Passes the salesperson through the argument bundle; onCreateView reads it back under the
     * same key.
     */
    public static CustomerSelectMainOfficeFragment newInstance(Salesperson currentUser)
    {
        CustomerSelectMainOfficeFragment fragment = new CustomerSelectMainOfficeFragment();
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setInitialSavedState(SavedState state)
    {
        super.setInitialSavedState(state);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
    }


    /**
     * Holds the host as ordersActivity only when it is an OrdersActivity. The menu, search and
     * row-pick paths all call into that field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (getActivity() instanceof OrdersActivity)
        {
            ordersActivity = (OrdersActivity) getActivity();
        }
        else
        {
            ordersActivity = null;
        }

        if (getArguments() != null && getArguments().containsKey("argCurrentUser"))
            currentUser = (Salesperson)getArguments().getSerializable("argCurrentUser");


        // Views must be found before listeners are attached, and listeners must be attached before
        // initFieldValues checks a radio button. That way the radio change reaches
        // setCustomerTypeFilter.
        View view = inflater.inflate(R.layout.fragment_customer_select, container, false);
        initFields(view);
        initListeners();
        initFieldValues();

        registerForContextMenu(listViewCustomer);

        // Removes any child views already in the container before this fragment's view is
        // returned.
        if (container != null)
            container.removeAllViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the host's menu and shows only the item that switches back to the local customer
     * search, hiding the one for this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_customer_list, menu);

        menu.findItem(R.id.action_search_main_office_customers).setVisible(false);
        menu.findItem(R.id.action_search_local_customers).setVisible(true);

        super.onCreateOptionsMenu(menu, menuInflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Returns to the local customer select screen; this needs the host to be an
        // OrdersActivity.
        if (id == R.id.action_search_local_customers)
        {
            ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the row's search result from the adapter at the tapped position and hands its
     * customerID to PullSelectedCustomerProcess, which runs with the orders activity and current
     * user.
     */
    private void getCustomerFromRemoteDB(int customerSearchResultsAdapaterItemIndex)
    {
        PullSelectedCustomerProcess proc = new PullSelectedCustomerProcess(ordersActivity, currentUser);
        MainOfficeCustomerSearchResult c =
                (MainOfficeCustomerSearchResult)customerSearchResultsAdapter.getItem(customerSearchResultsAdapaterItemIndex);
        proc.execute(c.customerID);
    }

    /**
     * Falls back to the customer-info search when the field is null, so the WHERE clause builder
     * always gets a known mode.
     */
    public String getSearchMethod()
    {
        if (searchMethod == null)
            searchMethod = DEFAULT_SEARCH_METHOD;
        return searchMethod;
    }

    /**
     * The stored preference defaults to "Bill To", and any value other than exactly "Ship To"
     * selects bill-to. Because the listener is already attached, a change of checked button also
     * updates customerTypeFilter.
     */
    private void initFieldValues()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String customerTypePref = sharedPrefs.getString(getString(R.string.prefDefaultCustomerType), "Bill To");
        if (customerTypePref.equals("Ship To"))
        {
            groupCustomerType.check(R.id.radio_ship_to);
        }
        else
        {
            groupCustomerType.check(R.id.radio_bill_to);
        }

        // Sets the action bar title by host type; a host of any other type keeps its title.
        if (getActivity() instanceof HomeActivity)
        {
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Browse Customers");
        }
        else if (getActivity() instanceof OrdersActivity)
        {
            ((OrdersActivity) getActivity()).getSupportActionBar().setTitle("Select A Customer");
        }

    }

    private void initFields(View view)
    {
        listViewCustomer = (ListView) view.findViewById(R.id.customer_select_list);
        txtFilterText = (EditText) view.findViewById(R.id.text_customer_search);
        groupFilterMethod = (Spinner)view.findViewById(R.id.spinner_customer_search_by);
        groupCustomerType = (RadioGroup) view.findViewById(R.id.customer_select_search_by_group);

        // Order gives the spinner positions: 0 is customer info, 1 is customer number, 2 is
        // contact.
        String[] groups = { CUSTOMER_SEARCH_INFO, CUSTOMER_SEARCH_CUSTOMER_NUMBER, CUSTOMER_SEARCH_CONTACT};
        ArrayAdapter adapter =
                new ArrayAdapter(getActivity().getApplicationContext(),
                        R.layout.list_item_template_string, groups);

        groupFilterMethod.setAdapter(adapter);

        customerSearchResultsAdapter =
                new CustomerSearchResultsAdapter(context, R.layout.list_item_template_customer_search_results);
        listViewCustomer.setAdapter(customerSearchResultsAdapter);

    }

    private void initListeners()
    {


        // Keeps customerTypeFilter in step with the radios; any checked ID other than bill-to
        // counts as ship-to.
        groupCustomerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.radio_bill_to)
                {
                    setCustomerTypeFilter(FILTER_BILL_TO);
                }
                else
                {
                    setCustomerTypeFilter(FILTER_SHIP_TO);
                }

            }
        });

        groupFilterMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Matches on the shown label text, not the position, so a label that fits no case
                // falls back to customer-info search.
                String searchCriteria = parent.getItemAtPosition(position).toString();
                switch(searchCriteria)
                {
                    case CUSTOMER_SEARCH_INFO:
                        searchMethod = SEARCH_BY_CUSTOMER_INFO;
                        break;
                    case CUSTOMER_SEARCH_CUSTOMER_NUMBER:
                        searchMethod = SEARCH_BY_CUSTOMER_NUMBER;
                        break;
                    case CUSTOMER_SEARCH_CONTACT:
                        searchMethod = SEARCH_BY_CONTACT;
                        break;
                    default:
                        searchMethod = SEARCH_BY_CUSTOMER_INFO;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        listViewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                getCustomerFromRemoteDB(position);
            }
        });

        txtFilterText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only Enter or the keyboard's action key starts a search. Returning false lets
                // the widget go on with its default handling of the event.
                if (ActivityUtil.isEnterKeyPressed(event, actionId))
                {
                    String filterText = v.getText().toString();
                    searchForCustomer(filterText);
                }

                return false;
            }
        });
    }

    /**
     * Empties the list at once so old results don't show while the new query runs. It then hides
     * the keyboard and starts a new task with the text and bill/ship filter. The search mode is
     * not in the map; the task reads it through getSearchMethod.
     */
    private void searchForCustomer(String searchString)
    {
        PullCustomerListProcess proc = new PullCustomerListProcess(ordersActivity);
        customerSearchResultsAdapter.clear();
        customerSearchResultsAdapter.notifyDataSetChanged();

        ActivityUtil.hideKeyboard(ordersActivity);
        HashMap<String, String> params = new HashMap<>();
        params.put(CUSTOMER_SEARCH_INFO, searchString);
        params.put(CUSTOMER_TYPE_FILTER, customerTypeFilter);

        proc.execute(params);
    }


    public void setCustomerTypeFilter(String filterType)
    {
        this.customerTypeFilter = filterType;
    }



    /**
     * One-shot search task: onPreExecute shows a modal progress dialog, doInBackground queries and
     * posts results to the UI thread, onPostExecute dismisses the dialog. A new instance is made
     * for each search, so lookupValues starts empty each time.
     */
    private class PullCustomerListProcess extends AsyncTask<HashMap<String, String>, Integer, Integer>
    {
        private final OrdersActivity ordersActivity;
        GenericDBHandler dbHandler;
        // The values of the ? marks getParamsFromMap puts in the query
        private final ArrayList<String> lookupValues = new ArrayList<>();

        public PullCustomerListProcess(OrdersActivity ordersActivity)
        {
            this.ordersActivity = ordersActivity;
        }

        /**
         * Returns -1 when no map is passed and null otherwise. onPostExecute does not read the
         * value and dismisses the dialog either way.
         */
        protected Integer doInBackground(HashMap<String, String>... params)
        {
            if (params.length <= 0)
            {
                return -1;
            }

            HashMap<String, String> param = params[0];

            String query = "";
            try
            {
                // Ship-to reads the customer's own name and address columns. Bill-to aliases the
                // Bill columns to those same names, so resultSetToSearchResultList reads one set
                // of names. TOP 50 caps the rows returned.
                boolean selectShipTo = param.get(CUSTOMER_TYPE_FILTER).equals(FILTER_SHIP_TO);
                if (selectShipTo)
                {
                    query = "SELECT TOP 50 [Customer ID],[Customer Name], [Address 1],[Address 2], City, StateProv, ZipPostal ";
                }
                else
                {
                    query = "SELECT TOP 50 [Customer ID],[Bill Customer Name] as [Customer Name]," +
                            "[Bill Address 1] as [Address 1], [Bill Address 2] as [Address 2], [Bill City] as City, " +
                            "[Bill StateProv] as StateProv, [Bill ZipPostal] as ZipPostal ";
                }

                // RecordDeleted=0 drops deleted customers; the clause from getParamsFromMap is
                // appended after the AND, so it must not start with one.
                query += " FROM Customers WHERE RecordDeleted=0 AND ";
                query += getParamsFromMap(param);

                // Sorts on the real table column, not the alias, so bill-to results are ordered by
                // the bill name.
                query += " ORDER BY Customers." + ((selectShipTo) ? "[Customer Name]" : "[Bill Customer Name]");

                // Connects to the sync address from settings for each search; the nested finally
                // blocks close the result set before the connection, even when reading the rows
                // throws.
                dbHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000,
                        ActivityUtil.getSyncIP(context));
                dbHandler.connect();

                final ArrayList<MainOfficeCustomerSearchResult> customers;
                try
                {
                    final ResultSet results = dbHandler.queryToResultSet(query, lookupValues.toArray(new String[lookupValues.size()]));
                    try
                    {
                        customers = resultSetToSearchResultList(results);
                    }
                    finally
                    {
                        results.close();
                    }
                }
                finally
                {
                    dbHandler.close();
                }

                // Adapter and dialogs may only be touched on the UI thread, so results are handed
                // over here. An empty result still clears the list and adds an alert.
                ordersActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        customerSearchResultsAdapter.clear();
                        customerSearchResultsAdapter.addAll(customers);
                        customerSearchResultsAdapter.notifyDataSetChanged();

                        if (customers.size() <= 0)
                        {
                            new AlertDialog.Builder(ordersActivity)
                                    .setTitle("No customers found")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        }
                    }
                });

            }
            catch (Exception ex)
            {
                RTLogger.e("PullCustomerListProcess", "Exception while loading results for query: " + query, ex);
                ordersActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new AlertDialog.Builder(ordersActivity)
                                .setTitle("Unable to load customers")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                });
            }
            return null;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog =
                    ProgressDialog.show(ordersActivity, "Loading Customers",
                            "Please wait while the matching customers are loaded", true);

        }

        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
            progressDialog.dismiss();
        }

        /**
         * Builds the text after "WHERE RecordDeleted=0 AND". The search text is wrapped in % for a
         * contains match, so "smi" becomes "%smi%". Customer number and contact modes use ?
         * placeholders and add one value per ? to lookupValues, in order. Name/address/phone mode
         * puts the quoted value into the SQL text four times and adds nothing.
         */
        private String getParamsFromMap(HashMap<String,String> params)
        {
            String whereClause = "";
            if (params.containsKey(CUSTOMER_SEARCH_INFO))
            {
                String lookupValue = "%" + params.get(CUSTOMER_SEARCH_INFO) + "%";
                String lookupParam = StringUtil.StringQuote(lookupValue);

                boolean selectShipTo = false;
                if (params.get(CUSTOMER_TYPE_FILTER).equals(FILTER_SHIP_TO))
                {
                    selectShipTo = true;
                }

                // The spinner's search method picks the columns the text is matched against.
                if (getSearchMethod().equals(SEARCH_BY_CUSTOMER_NUMBER))
                {
                    whereClause = " Customers.[Customer ID] IN (SELECT [Customer ID] FROM [Customer Numbers] WHERE CustomerNumber LIKE ?)";
                    lookupValues.add(lookupValue);
                }
                else if (getSearchMethod().equals(SEARCH_BY_CONTACT))
                {
                    whereClause = " Customers.[Customer ID] IN (SELECT [Customer ID] FROM [Customer Contact] " +
                            "WHERE RecordDeleted=0 AND ([Contact Name] LIKE ? OR ContactEmail LIKE ?))";
                    lookupValues.add(lookupValue);
                    // Added twice because the contact clause has two placeholders, one for the
                    // name and one for the email.
                    lookupValues.add(lookupValue);
                }
                else if (selectShipTo)
                {
                    whereClause = " ([Customer Name] LIKE " + lookupParam + " OR " +
                        "[Address 1] LIKE " + lookupParam + " OR " +
                        "PrimaryPhone LIKE " + lookupParam + " OR " +
                        "ShipPhone LIKE " + lookupParam + ")";
                }
                else
                {
                    whereClause = " ([Bill Customer Name] LIKE " + lookupParam + " OR " +
                                    "[Bill Address 1] LIKE " + lookupParam + " OR " +
                                    "BillPhone LIKE " + lookupParam + " OR " +
                                    "PrimaryPhone LIKE " + lookupParam + ")";
                }


            }

            // Outside show mode, results are limited to customers linked in Customer Salesmen to
            // the current user's original ID. This needs currentUser to have been read from the
            // arguments.
            if (!ActivityUtil.isShowMode(context))
            {
                whereClause += " AND Customers.[Customer ID] IN " +
                        "(SELECT [Customer ID] FROM  [Customer Salesmen] WHERE RecordDeleted=0 " +
                        "AND [Salesman Name]=" +
                        StringUtil.StringQuote(currentUser.getOriginalID()) + ")";
            }
            return whereClause;
        }

        /**
         * Turns each row into a search result, building display strings from the aliased column
         * names shared by both queries.
         */
        private ArrayList<MainOfficeCustomerSearchResult> resultSetToSearchResultList(ResultSet results) throws SQLException
        {
            ArrayList<MainOfficeCustomerSearchResult> customers = new ArrayList<>();
            while (results.next())
            {
                MainOfficeCustomerSearchResult result = new MainOfficeCustomerSearchResult();
                result.customerID = results.getLong("Customer ID");
                result.customerName = results.getString("Customer Name");
                String address1 = results.getString("Address 1");
                String address2 = results.getString("Address 2");
                boolean hasAddress1 = !StringUtil.isEmptyString(address1);
                boolean hasAddress2 = !StringUtil.isEmptyString(address2);
                // Joins the address lines with ", " only when both are non-empty: "12 Main" and
                // "Suite 4" give "12 Main, Suite 4"; "12 Main" and null give "12 Main".
                result.address = (hasAddress1 ? address1 : "") + ((hasAddress1 && hasAddress2) ? ", " : "") + (hasAddress2 ? address2 : "");
                // Each null part is dropped with its separator. City "Austin", state "TX" and zip
                // "78701" give "Austin,TX  78701"; a null state gives "Austin  78701".
                result.csz = ((results.getString("City") != null) ? results.getString("City") : "") +
                        ((results.getString("StateProv") != null) ? ("," + results.getString("StateProv")) : "") +
                        ((results.getString("ZipPostal") != null) ? ("  " + results.getString("ZipPostal")) : "");

                customers.add(result);
            }
            return customers;
        }
    }
}
