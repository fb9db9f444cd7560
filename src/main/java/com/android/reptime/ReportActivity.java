/*
 * Shows the app's report screens as fragments inside one container and moves between them with
 * navigateTo. For some targets navigateTo instead starts another activity: home, orders or
 * manufacturers. The currentFragment field holds the report on screen, and its tag drives back
 * navigation, the up button, the action bar title and clearing the menu. Filter popups read their
 * choices from the ReportOrders table and pass what the user picks to the current fragment through
 * IFilterListener, using a numeric field key for each kind of filter. The nested AsyncTask runs a
 * report query off the UI thread and hands the resulting cursor to a list adapter.
 */
package com.android.reptime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.android.reptime.adapters.CustomerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.db.mainoffice.IPullOrderActivity;
import com.android.reptime.fragments.CustomerDashboardReport;
import com.android.reptime.fragments.ManufacturerRankingsFragment;
import com.android.reptime.fragments.TopCustomerReportFragment;
import com.android.reptime.fragments.TopItemsReportFragment;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.reports.IFilterListener;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements IPullOrderActivity so that a downloaded order can be announced here through
 * onOrderDownloaded. Every filter action assumes that currentFragment also implements
 * IFilterListener.
 */
public class ReportActivity extends AppCompatActivity implements IPullOrderActivity {

    /**
     * Runs one SQL query in the background and puts the cursor into a CursorAdapter. It hides the
     * list and shows a blocking progress dialog until the data arrives. The adapter, list and
     * activity are held only through weak references, so the task does not keep them reachable
     * while the query runs.
     */
    public static class ReportLoaderTask extends AsyncTask<Void, Cursor, Integer> {

        private WeakReference<CursorAdapter> cursorAdapter;
        private final WeakReference<Activity> activityWeakReference;
        private final WeakReference<ListView> listViewReference;
        private String sql;
        private String[] sqlArgs;
        private SQLiteHandler sqliteHandler;
        ProgressDialog progressDialog;

        /**
         * sqlAndArgs.first is the SQL text and sqlAndArgs.second holds its bind arguments. The
         * progress dialog is built here against the activity, so it exists before onPreExecute
         * shows it.
         */
        public ReportLoaderTask(ListView listView,
                                CursorAdapter adapter,
                                Pair<String, String[]> sqlAndArgs,
                                Activity activity,
                                SQLiteHandler sqliteHandler) {
            this.cursorAdapter = new WeakReference<>(adapter);
            this.listViewReference = new WeakReference<>(listView);
            this.sql = sqlAndArgs.first;
            this.sqlArgs = sqlAndArgs.second;
            this.progressDialog = new ProgressDialog(activity);
            this.activityWeakReference = new WeakReference<>(activity);
            this.sqliteHandler = sqliteHandler;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Cursor c = sqliteHandler.rawQuery(sql, sqlArgs);
                c.moveToFirst();
                this.publishProgress(c);
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error loading report data", e);
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it. The list stays invisible until a cursor has been
            // published.
            this.progressDialog.setProgress(0);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading Data. Please Wait.");
            this.progressDialog.show();
            this.listViewReference.get().setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The dialog is dismissed whatever the result code, so a failed query also ends the
            // wait, but the list then stays invisible.
            super.onPostExecute(integer);
            this.progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Cursor... values) {
            super.onProgressUpdate(values);
            if (values != null && values[0] != null) {
                // changeCursor replaces the adapter's cursor and closes the previous one, so each
                // run of the task releases the cursor left by the last run.
                cursorAdapter.get().changeCursor(values[0]);

                // The list becomes visible and the adapter is refreshed only after the new cursor
                // is in place, so the old rows are never shown under the new data.
                activityWeakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listViewReference.get().setVisibility(View.VISIBLE);
                        cursorAdapter.get().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Captured in onCreateOptionsMenu so that setUpActionBar can clear the menu when the selection
     * screen is shown.
     */
    private Menu currentMenu;

    /**
     * Read from the launching intent and put back into every Bundle that navigateTo builds, under
     * the key "argCurrentUser". The report titles read the salesperson name from it.
     */
    private Salesperson currentUser;

    /**
     * Intent extra keys: the navigation target to open first, and the customer for the dashboard.
     */
    public static final String ARG_NAVIGATE_TO = "argNavigateTo";
    public static final String ARG_CURRENT_CUSTOMER = "argCurrentCustomer";
    public static final int SECTION_NUMBER = 7;

    public static final int NAVIGATION_ITEM_POSITION_NEW_ORDER = 0;
    /**
     * Works out to -1 (0 - 1), so it never collides with the new-order value.
     */
    public static final int NAVIGATION_ITEM_POSITION_HOME_SCREEN = NAVIGATION_ITEM_POSITION_NEW_ORDER - 1;
    /**
     * Keys matched by navigateTo's switch and by onCreate. They are compared only for equality, so
     * each must stay distinct.
     */
    public static final int NAVIGATION_ITEM_POSITION_BROWSE_ITEMS = 59;
    public static final int NAVIGATION_ITEM_POSITION_REVIEW_ORDER = 31;
    public static final int NAVIGATION_ITEM_POSITION_REPORT_SELECTION = 3912;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD = 23511;
    public static final int NAVIGATION_ITEM_POSITION_TOP_CUSTOMERS_REPORT = 34651;
    public static final int NAVIGATION_ITEM_POSITION_TOP_ITEMS_REPORT = 29281;
    public static final int NAVIGATION_ITEM_POSITION_MANUFACTURER_RANKINGS_REPORT = 17134;

    /**
     * Collects every attached fragment as a weak reference. cleanUpFragments walks this list to
     * remove the fragments still alive before leaving for the home screen.
     */
    private List<WeakReference<Fragment>> fragmentList = new ArrayList<>();

    /**
     * The fragment that moveToCurrentFragment last placed in the container, or the first managed
     * fragment after the back stack drops to one entry. Its tag picks the back target, the up
     * behaviour and the title.
     */
    private Fragment currentFragment;
    /**
     * Set only when the activity opened directly on a customer dashboard. Back from that dashboard
     * then finishes the activity instead of going to the top customers report.
     */
    private Boolean fromOrderActivity = false;
    /**
     * Created on first use by getProgressDialog and reused by showProgress.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reports);

        Bundle args = getIntent().getExtras();

        // The user comes from the intent, so it is in place before navigateTo copies it into the
        // first fragment's arguments.
        if (args != null && args.containsKey("argCurrentUser")) {
            setCurrentUser((Salesperson) args.getSerializable("argCurrentUser"));
        }

        // Only the customer dashboard target is honoured here, using the customer extra. If the
        // extra names any other target, no fragment is shown. Without the extra, the report
        // selection screen opens.
        if (args != null && args.containsKey(ARG_NAVIGATE_TO)) {
            if (args.getInt(ARG_NAVIGATE_TO) == NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD) {
                navigateTo(args.getInt(ARG_NAVIGATE_TO), args.getSerializable(ARG_CURRENT_CUSTOMER));
                fromOrderActivity = true;
            }
        } else {
            navigateTo(NAVIGATION_ITEM_POSITION_REPORT_SELECTION);
        }

        // Turns on the up arrow and sets the title from the tag of the fragment just chosen.
        setUpActionBar(null);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                RTLogger.d(this.getClass(), "Back Stack Entry Count = " + getSupportFragmentManager().getBackStackEntryCount());
                // When the back stack drops back to one entry, the first fragment held by the
                // manager becomes the current one again. This keeps currentFragment in step after
                // a pop. The support library reports the first entry before any fragment is active.
                if(getSupportFragmentManager().getBackStackEntryCount() == 1 && getSupportFragmentManager().getFragments() != null){
                    currentFragment = getSupportFragmentManager().getFragments().get(0);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        currentMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String callingActivity = "";

        // getCallingActivity is non-null only when this activity was started for a result.
        // Otherwise callingActivity stays empty and neither special up case matches.
        if (getCallingActivity() != null)
            callingActivity = getCallingActivity().getClassName();

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // From the selection screen, if HomeActivity started this activity, up goes home.
                // From a dashboard opened by OrdersActivity, up finishes the activity. In every
                // other case up behaves like back and then refreshes the action bar.
                if (StringUtil.equals(this.currentFragment.getTag(), ReportSelectionFragment.TAG) && callingActivity.equals(HomeActivity.class.getName())) {
                    navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
                } else 
                    if (StringUtil.equals(this.currentFragment.getTag(), "CustomerDashboardReport") && callingActivity.equals(OrdersActivity.class.getName())) {
                    finish();
                } else {
                    onBackPressed();
                    setUpActionBar(null);
                }
                return true;
            case R.id.customer_dashboard_new_order:
                // Casts currentFragment to CustomerDashboardReport. This item is expected only
                // while a dashboard is showing, and its customer becomes extras[0] for the new
                // order.
                navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER, ((CustomerDashboardReport) this.currentFragment).getCurrentCustomer());
                return true;
            case R.id.customer_report_filter_manufacturer:
                showManufacturerFilterPopUp();
                return true;
            case R.id.customer_report_view_filters:
                showSelectedFilters();
                return true;
            case R.id.customer_report_filter_order_code:
                showOrderCodeFilterPopUp();
                return true;
            case R.id.customer_report_filter_order_date:
                showDateRangeFilterPopUp();
                return true;
            case R.id.customer_report_filter_reset:
                clearFilters();
                return true;
            case R.id.item_report_view_filters:
                showSelectedFilters();
                return true;
            case R.id.item_report_filter_manufacturer:
                showManufacturerFilterPopUp();
                return true;
            case R.id.item_report_filter_order_date:
                showDateRangeFilterPopUp();
                return true;
            case R.id.item_report_filter_order_code:
                showOrderCodeFilterPopUp();
                return true;
            case R.id.item_report_filter_reset:
                clearFilters();
                return true;
            case R.id.manufacturer_ranking_filter_view_filters:
                showSelectedFilters();
                return  true;
            case R.id.manufacturer_ranking_filter_customer:
                showCustomerFilterPopUp();
                return true;
            case R.id.manufacturer_ranking_filter_order_date:
                showDateRangeFilterPopUp();
                return true;
            case R.id.manufacturer_ranking_filter_order_code:
                showOrderCodeFilterPopUp();
                return true;
            case R.id.manufacturer_ranking_filter_reset:
                clearFilters();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (currentFragment != null && StringUtil.equalsIgnoreCase(currentFragment.getTag(), ReportSelectionFragment.TAG)) {
            navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);

        } else if (currentFragment != null && StringUtil.equalsIgnoreCase(currentFragment.getTag(), "TopCustomerReportFragment")) {
            navigateTo(NAVIGATION_ITEM_POSITION_REPORT_SELECTION);

        } else if (currentFragment != null && StringUtil.equalsIgnoreCase(currentFragment.getTag(), "CustomerDashboardReport") && !fromOrderActivity) {
            navigateTo(NAVIGATION_ITEM_POSITION_TOP_CUSTOMERS_REPORT);

        } else if (currentFragment != null && StringUtil.equalsIgnoreCase(currentFragment.getTag(), "TopItemsReportFragment")) {
            navigateTo(NAVIGATION_ITEM_POSITION_REPORT_SELECTION);

        } else if (currentFragment != null && StringUtil.equalsIgnoreCase(currentFragment.getTag(), "ManufacturerRankingsFragment")) {
            navigateTo(NAVIGATION_ITEM_POSITION_REPORT_SELECTION);

        } else {
            finish();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        fragmentList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onOrderDownloaded(final long localOrderID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                builder.setTitle("Order Added Successfully")
                        .setMessage("The order has been downloaded to your device.")
                        .setPositiveButton("View Order Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Looks up the downloaded row by its local ID. The details,
                                    // customer, manufacturer, shipping customer and total
                                    // accessors are all called here with this activity before the
                                    // order is passed on as a Serializable extra.
                                    Orders order = (Orders) AbstractTable.findByID(localOrderID, "Orders", ReportActivity.this);
                                    order.getDetails(ReportActivity.this);
                                    order.getCustomer(ReportActivity.this);
                                    order.getManufacturer(ReportActivity.this);
                                    order.getCustomerShip(ReportActivity.this);
                                    order.getOrderTotal(ReportActivity.this);

                                    navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDER, order);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                dialog.dismiss();
                            }

                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Removes every fragment in fragmentList that has not been collected. Entries already cleared
     * by the garbage collector are skipped.
     */
    private void cleanUpFragments() {

        for (WeakReference<Fragment> fragmentWeakReference : getFragmentList()) {
            if (fragmentWeakReference.get() == null) continue;

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragmentWeakReference.get());
            // commitNow applies each removal at once, before navigateTo goes on to start
            // HomeActivity.
            fragmentTransaction.commitNow();
        }
    }

    private void clearFilters() {
        // Resetting is delegated to the fragment. Unlike the popups, this method does not call
        // filter() afterwards.
        IFilterListener filterListener = (IFilterListener)currentFragment;
        filterListener.resetFilter();
    }

    public Salesperson getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Salesperson currentUser) {
        this.currentUser = currentUser;
    }

    public List<WeakReference<Fragment>> getFragmentList() {
        return fragmentList;
    }

    public ProgressDialog getProgressDialog() {

        // Created lazily, because a dialog needs the activity's context and this one is reused for
        // every show and hide.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Data. Please Wait.");
        }

        return progressDialog;
    }

    public void hideLoadingScreen(){
        showProgress(false);
    }

    /**
     * Compares tags with nulls allowed. A null fragment gives false, one null tag against a
     * non-null tag gives false, and two null tags give true through the final equals.
     */
    private boolean isCurrentFragment(String fragmentTag) {

        if (currentFragment == null ||
                (currentFragment.getTag() == null && fragmentTag != null) ||
                (currentFragment.getTag() != null && fragmentTag == null))
            return false;

        return currentFragment.getTag().equals(fragmentTag);
    }

    /**
     * Swaps the container's content for newFragment under the given tag. Both the outgoing
     * fragment and any open DialogFragments are removed in the same transaction.
     */
    private void moveToCurrentFragment(String tag, boolean addToBackStack, Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
        }

        // Removing DialogFragments keeps popups that belonged to the previous report from staying
        // on top of the new one.
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments())
                if (fragment instanceof DialogFragment) {
                    fragmentTransaction.remove(fragment);
                }
        }

        if (addToBackStack) {
            // The back stack entry is named with the same tag, which the back stack listener in
            // onCreate follows.
            fragmentTransaction.addToBackStack(tag);
        }

        // Updated before the transaction, so code that runs right after navigateTo, such as
        // setUpActionBar, already sees the new fragment.
        currentFragment = newFragment;

        // The tag set here is the string that onBackPressed, onOptionsItemSelected,
        // isCurrentFragment and setUpActionBar compare against.
        fragmentTransaction.replace(R.id.activity_reports_container, currentFragment, tag);
        fragmentTransaction.commit();
        fragmentTransaction.show(currentFragment);
    }

    public void navigateTo(int navigateTo) {
        // Passing null makes the varargs array itself null, and the cases below check for that.
        navigateTo(navigateTo, null);
    }

    /**
     * Targets that launch another activity return inside the switch. Fragment targets break out to
     * the shared code that skips a missing fragment, reuses the fragment already on screen, or
     * swaps it in and retitles the action bar.
     */
    public void navigateTo(int navigateTo, @Nullable Serializable... extras) {
        Fragment nextFragment;

        String fragmentTag = "";

        boolean addToBackStack = true;

        Bundle args = new Bundle();
        // Every target, whether activity or fragment, receives the current user under
        // "argCurrentUser".
        args.putSerializable("argCurrentUser", getCurrentUser());

        switch (navigateTo) {
            // New order expects a customer in extras[0], and review order expects an order in
            // extras[0]. Both open OrdersActivity with "NavigateToArgument" telling it which mode
            // to use.
            case NAVIGATION_ITEM_POSITION_NEW_ORDER:
                args.putInt("NavigateToArgument", NAVIGATION_ITEM_POSITION_NEW_ORDER);
                args.putSerializable("argCurrentCustomerToUse", extras[0]);
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                return;
            case NAVIGATION_ITEM_POSITION_REVIEW_ORDER:
                args.putInt("NavigateToArgument", NAVIGATION_ITEM_POSITION_REVIEW_ORDER);
                args.putSerializable("argCurrentOrder", extras[0]);
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                return;
            case NAVIGATION_ITEM_POSITION_HOME_SCREEN:
                // Removes the still-live fragments before HomeActivity is started.
                cleanUpFragments();
                ActivityUtil.showScreen(this, HomeActivity.class, args);
                return;
            case NAVIGATION_ITEM_POSITION_REPORT_SELECTION:
                nextFragment = ReportSelectionFragment.newInstance();
                fragmentTag = ReportSelectionFragment.TAG;
                break;
            case NAVIGATION_ITEM_POSITION_TOP_CUSTOMERS_REPORT:
                nextFragment = TopCustomerReportFragment.newInstance();
                fragmentTag = "TopCustomerReportFragment";
                break;
            case NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD:
                // Without a customer the dashboard cannot be built. The error is logged and
                // nextFragment stays null, so the check after the switch returns without changing
                // the screen.
                if (extras == null || extras.length < 1) {
                    RTLogger.e(this.getClass(), "No Customer Provided");
                    nextFragment = null;
                    addToBackStack = false;
                    break;
                }

                nextFragment = CustomerDashboardReport.newInstance((Customer) extras[0]);
                fragmentTag = "CustomerDashboardReport";

                break;
            case NAVIGATION_ITEM_POSITION_TOP_ITEMS_REPORT:
                // The first extra chooses the report mode. For example, navigateTo(TOP_ITEMS,
                // Boolean.TRUE) creates newInstance(true), and any other first extra, or none at
                // all, creates newInstance(false). setUpActionBar reads the same extra for the
                // title.
                if (extras == null || !(extras[0] instanceof Boolean)) {
                    nextFragment = TopItemsReportFragment.newInstance(false);
                } else {
                    nextFragment = TopItemsReportFragment.newInstance(((Boolean) extras[0]).booleanValue());
                }

                fragmentTag = "TopItemsReportFragment";
                break;
            case NAVIGATION_ITEM_POSITION_MANUFACTURER_RANKINGS_REPORT:
                nextFragment = ManufacturerRankingsFragment.newInstance();
                fragmentTag = "ManufacturerRankingsFragment";
                break;
            case NAVIGATION_ITEM_POSITION_BROWSE_ITEMS:

                // Needs exactly two extras: a String catalog number and an Integer manufacturer
                // ID. Any other count is ignored without a message.
                if (extras == null || extras.length != 2) {
                    return;
                }

                args.putInt("NavigateToArgument", NAVIGATION_ITEM_POSITION_BROWSE_ITEMS);
                args.putString("argCallingActivity", "ReportActivity");
                args.putString("argCatalogNumber", (String) extras[0]);
                args.putInt("argOriginalManufacturerID", (Integer) extras[1]);
                ActivityUtil.showScreen(this, ManufacturersActivity.class, args);
                return;
            default:
                // An unknown target acts like the back button.
                onBackPressed();
                return;
        }

        if (nextFragment == null) {
            return;
        }

        // When the requested report is already on screen, the new instance is dropped and the
        // existing fragment gets onResume. The title is not updated in this case.
        if (isCurrentFragment(fragmentTag)) {
            currentFragment.onResume();
            return;
        }

        moveToCurrentFragment(fragmentTag, addToBackStack, nextFragment);

        // The extras decide the top items title: a TRUE first extra gives the per-salesperson title.
        setUpActionBar(extras);
    }

    /**
     * Titles the action bar from the current fragment's tag. Nothing is set before a fragment with
     * a tag exists, apart from the up arrow.
     */
    private void setUpActionBar(@Nullable Serializable... extras) {

        if(getSupportActionBar() == null){
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (currentFragment == null || currentFragment.getTag() == null) {
            return;
        }

        String title;

        switch (currentFragment.getTag()) {
            case "TopCustomerReportFragment":
                // The top customers, top items by salesperson and manufacturer titles all put in
                // currentUser's name, so a user must have come in through the intent.
                title = getString(R.string.report_top_customers_title, getCurrentUser().getSalespersonName());
                break;
            case "TopItemsReportFragment":
                if (extras != null && Boolean.TRUE.equals(extras[0])) {
                    title = getString(R.string.report_top_items_title_by_salesperson, getCurrentUser().getSalespersonName());
                } else {
                    title = getString(R.string.report_top_items_title);
                }
                break;
            case "CustomerDashboardReport":
                title = getString(R.string.title_activity_dashboard);
                break;
            case "ManufacturerRankingsFragment":
                title = getString(R.string.report_top_manufacturers, getCurrentUser().getSalespersonName());
                break;
            // The selection fragment's tag and any unknown tag both fall to the generic title.
            default:
                title = "Select Report";
                break;
        }

        getSupportActionBar().setTitle(title);

        if (currentMenu != null) {
            // Menu items added for a report would stay after navigating back, so they are cleared
            // only when the selection screen is shown.
            if (StringUtil.equals(currentFragment.getTag(), ReportSelectionFragment.TAG)) {
                currentMenu.clear();
            }
        }
    }

    /**
     * Shows a searchable, multi-select list of customers. On OK, the chosen customer IDs go to
     * filter field 4 of the current fragment and the report is filtered again.
     */
    private void showCustomerFilterPopUp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_customer_filter, null);

        final ListView customerListView = (ListView) view.findViewById(R.id.customer_filter_list_view);
        EditText customerEditText = (EditText) view.findViewById(R.id.customer_filter_edit_text);

        customerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(this);

        // The ROWID is renamed _id because CursorAdapter needs a column with that name. Grouping
        // by name and ID gives one row for each pair, and names are shown in upper case.
        String currentSQL = "SELECT ROWID as _id, upper(CustomerName) as CustomerName, OriginalCustomerID as CustomerID FROM ReportOrders " +
                "WHERE CustomerName IS NOT NULL AND CustomerName<>'' " +
                "GROUP BY CustomerName,CustomerID " +
                "ORDER BY CustomerName";

        final Cursor c = sqLiteHandler.rawQuery(currentSQL, null);

        IFilterListener filterListener = (IFilterListener)currentFragment;
        // Field 4 holds customer IDs. The current selection is given to the adapter along with the
        // cursor.
        ArrayList<String> filterOptions = filterListener.getFilterList(4);

        final CustomerAdapter adapter = new CustomerAdapter(this,
                c, android.R.layout.simple_list_item_multiple_choice, filterOptions);

        // Typing re-runs the query with a contains-match. For example, typing "ab" binds "%ab%",
        // so any customer name with "ab" in it matches.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                 String currentSQL = "SELECT ROWID as _id, upper(CustomerName) as CustomerName, OriginalCustomerID as CustomerID FROM ReportOrders " +
                        "WHERE CustomerName IS NOT NULL AND CustomerName<>'' " +
                            "AND CustomerName LIKE ? " +
                        "GROUP BY CustomerName,CustomerID " +
                        "ORDER BY CustomerName";
                 
                 return SQLiteHandler.getInstance(ReportActivity.this).rawQuery(currentSQL, new String[] { "%" + constraint + "%" });
            }
        });

        customerListView.setAdapter(adapter);

        customerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> customerFilterOptions = new ArrayList<>();

                for (int i = 0; i < customerListView.getCheckedItemPositions().size(); i++) {
                    // Rows checked and then unchecked stay in the array with the value false.
                    if (!customerListView.getCheckedItemPositions().valueAt(i)) continue;
                    // For a CursorAdapter, getItemAtPosition returns the cursor moved to that row.
                    // Column 2 is the CustomerID alias, so IDs are collected rather than display
                    // names.
                    Cursor customerData = (Cursor) customerListView.getItemAtPosition(customerListView.getCheckedItemPositions().keyAt(i));
                    String customerID = customerData.getString(2);
                    customerFilterOptions.add(customerID);
                }

                IFilterListener filterListener = (IFilterListener)currentFragment;
                // The IDs replace field 4, and filter() then makes the fragment apply the updated
                // fields.
                filterListener.updateFilterField(customerFilterOptions, 4);
                filterListener.filter();

                // The initial cursor is closed here on OK; Cancel releases the adapter's current cursor.
                SQLiteHandler.getInstance(ReportActivity.this).closeCursor(c);

                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing null to changeCursor closes the cursor the adapter holds at that moment,
                // which may be a filtered one rather than c.
                adapter.changeCursor(null);
                dialog.dismiss();
            }
        }).setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows start and end date pickers filled from field 3 when it holds a complete range, or a
     * default range otherwise. The custom submit button writes the range back and filters again.
     */
    private void showDateRangeFilterPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_range, null);

        final DatePicker startDate = (DatePicker) view.findViewById(R.id.date_range_start_date);
        final DatePicker endDate = (DatePicker) view.findViewById(R.id.date_range_end_date);

        IFilterListener filterListener = (IFilterListener)this.currentFragment;
        ArrayList<String> filterOptions = filterListener.getFilterList(3);

        // A complete range is six strings: start month, day and year, then end month, day and
        // year. Months are counted from 1.
        if (filterOptions.size() == 6) {
            Integer fromMonth = Ints.tryParse(filterOptions.get(0));
            Integer fromDay = Ints.tryParse(filterOptions.get(1));
            Integer fromYear = Ints.tryParse(filterOptions.get(2));

            Integer toMonth = Ints.tryParse(filterOptions.get(3));
            Integer toDay = Ints.tryParse(filterOptions.get(4));
            Integer toYear = Ints.tryParse(filterOptions.get(5));

            try {
                // DatePicker months are counted from 0, so 1 is taken off. If a stored value fails
                // to parse, tryParse returns null and unboxing throws. That exception is logged
                // and the pickers keep their initial dates.
                startDate.updateDate(fromYear, fromMonth - 1, fromDay);
                endDate.updateDate(toYear, toMonth - 1, toDay);
            } catch (NullPointerException ex) {
                RTLogger.e(this.getClass(), "Error setting date filter", ex);
            }

        } else {
            Calendar calendar = Calendar.getInstance();
            // With no complete range stored, the pickers run from the same day one year ago to
            // today.
            startDate.updateDate(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            endDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        builder.setView(view);

        // The dialog is created before the submit listener is set, so the listener can dismiss it.
        // The layout's own button takes the place of the builder buttons.
        final AlertDialog dialog = builder.create();

        View submitBtn = view.findViewById(R.id.date_range_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> dateFilterOptions = new ArrayList<>();

                // The + runs left to right, so 1 is added before the string is joined. Month index
                // 2 becomes "3". If "" came first the result would be "21".
                dateFilterOptions.add(startDate.getMonth() + 1 + "");
                dateFilterOptions.add(startDate.getDayOfMonth() + "");
                dateFilterOptions.add(startDate.getYear() + "");

                dateFilterOptions.add(endDate.getMonth() + 1 + "");
                dateFilterOptions.add(endDate.getDayOfMonth() + "");
                dateFilterOptions.add(endDate.getYear() + "");

                IFilterListener filterListener = (IFilterListener)currentFragment;
                // The six strings replace field 3, in the order that the prefill above and
                // showSelectedFilters read them.
                filterListener.updateFilterField(dateFilterOptions, 3);
                filterListener.filter();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showLoadingScreen(){
        showProgress(true);
    }

    /**
     * Shows every manufacturer name in a multi-select list, with the ones already in filter field
     * 1 checked. On OK, field 1 is replaced with the checked names and the report is filtered
     * again.
     */
    private void showManufacturerFilterPopUp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ListView listView = new ListView(this);

        listView.setTextFilterEnabled(true);

        SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(this);
        // Distinct upper-case names are copied into a list and the cursor is closed right away.
        // From then on the dialog works only with the strings.
        Cursor c = sqLiteHandler.rawQuery("SELECT distinct upper(ManufacturerName) as ManufacturerName FROM ReportOrders " +
                "ORDER BY ManufacturerName", null);

        final ArrayList<String> manufacturersData = new ArrayList<>();

        while (c.moveToNext()) {
            String mfctName = c.getString(0);
            manufacturersData.add(mfctName);
        }

        SQLiteHandler.getInstance(this).closeCursor(c);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, manufacturersData));

        // Checks each row whose name is already in field 1. The stored names were taken from this
        // same upper-case list, so the comparison is exact.
        for (int i = 0; i < manufacturersData.size(); i++) {
            String mfctName = listView.getItemAtPosition(i).toString();

            if (((IFilterListener)currentFragment).getFilterList(1).indexOf(mfctName) > -1) {
                listView.setItemChecked(i, true);
            }
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<String> manufacturersFilterOptions = new ArrayList<>();

                // getCheckedItemPositions maps row positions to their checked state. Rows that
                // were unchecked stay in the map as false, so they are skipped.
                for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
                    int keyAt = listView.getCheckedItemPositions().keyAt(i);
                    if (!listView.getCheckedItemPositions().valueAt(i)) continue;
                    // The list position indexes manufacturersData directly, because the adapter
                    // shows that list in the same order.
                    manufacturersFilterOptions.add(manufacturersData.get(keyAt));
                }

                IFilterListener filterListener = (IFilterListener)currentFragment;
                filterListener.updateFilterField(manufacturersFilterOptions, 1);
                filterListener.filter();

                dialog.dismiss();
            }
        }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setView(listView);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works like the manufacturer popup but uses field 2 and the distinct upper-case order codes.
     */
    private void showOrderCodeFilterPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final ListView listView = new ListView(this);

        SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(this);

        Cursor c = sqLiteHandler.rawQuery("SELECT distinct UPPER(OrderCode) as OrderCode " +
                "FROM ReportOrders ORDER BY OrderCode", null);

        final ArrayList<String> orderCodeOptions = new ArrayList<>();

        while (c.moveToNext()) {
            String catNum = c.getString(0);
            // Empty codes are dropped here, so list positions match orderCodeOptions and not the
            // cursor rows. This is why the OK handler indexes the list.
            if (!StringUtil.isEmptyString(catNum))
                orderCodeOptions.add(catNum);
        }

        SQLiteHandler.getInstance(this).closeCursor(c);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, orderCodeOptions));

        for (int i = 0; i < orderCodeOptions.size(); i++) {

            Object itemAtPosition = listView.getItemAtPosition(i);

            if(itemAtPosition == null){
                continue;
            }

            String catNum = itemAtPosition.toString();

            if (((IFilterListener)currentFragment).getFilterList(2).indexOf(catNum) > -1) {
                listView.setItemChecked(i, true);
            }

        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<String> orderCodeOptionsList = new ArrayList<>();

                for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
                    int keyAt = listView.getCheckedItemPositions().keyAt(i);
                    if (!listView.getCheckedItemPositions().valueAt(i)) continue;
                    // The checked position maps to the same index in orderCodeOptions.
                    orderCodeOptionsList.add(orderCodeOptions.get(keyAt));
                }

                IFilterListener filterListener = (IFilterListener)currentFragment;
                filterListener.updateFilterField(orderCodeOptionsList, 2);
                filterListener.filter();

                dialog.dismiss();
            }
        }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setView(listView);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Hides the first child of the content frame, which holds the inflated layout, while the
     * shared dialog is up, and shows it again afterwards. hide() keeps the dialog so it can be
     * reused. Any exception is logged instead of thrown.
     */
    public void showProgress(final boolean show) {

        try{

            ViewGroup contentParent = (ViewGroup)this.findViewById(android.R.id.content);
            ViewGroup mContent = (ViewGroup) contentParent.getChildAt(0);

            if (show) {
                mContent.setVisibility(View.INVISIBLE);
                getProgressDialog().show();
            } else {
                mContent.setVisibility(View.VISIBLE);
                getProgressDialog().hide();
            }

        }catch (Exception ex){
            RTLogger.e(this.getClass(), "Error showing progress screen", ex);
        }
    }

    /**
     * Gathers the four filter fields into one message, with each section starting on a new line.
     * Customer IDs are looked up to get names for display.
     */
    private void showSelectedFilters() {

        IFilterListener filterListener = (IFilterListener)currentFragment;
        ArrayList<String> dateFilterOptions = filterListener.getFilterList(3);
        ArrayList<String> customerFilterOptions = filterListener.getFilterList(4);
        ArrayList<String> manufacturerFilterOptions = filterListener.getFilterList(1);
        ArrayList<String> orderCodeOptions = filterListener.getFilterList(2);

        String msg = "";

        // Only a full six-part range is shown, as month/day/year - month/day/year.
        if (dateFilterOptions.size() == 6) {
            msg += "\nOrder Date: "
                    + dateFilterOptions.get(0) + "/"
                    + dateFilterOptions.get(1) + "/"
                    + dateFilterOptions.get(2) + " - "
                    + dateFilterOptions.get(3) + "/"
                    + dateFilterOptions.get(4) + "/"
                    + dateFilterOptions.get(5);
        }

        if (customerFilterOptions.size() > 0) {
            msg += "\nCustomers:\n";

            Cursor customerNameCursor = null;

            // Makes one placeholder for each ID. With 3 IDs the repeat gives "?,?,?," and dropping
            // the last character leaves "?,?,?".
            String repeatString = Strings.repeat("?,", customerFilterOptions.size());

            String sqlWhereParams = StringUtil.left(repeatString, repeatString.length() - 1);
            String selection = "OriginalCustomerID IN (" + sqlWhereParams + ")";
            SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(this);

            // Rows are grouped and ordered by CustomerName, so each name is listed once even when
            // several IDs share it.
            customerNameCursor = sqLiteHandler.query("ReportOrders", new String[]{"CustomerName"},
                    selection, customerFilterOptions.toArray(new String[0]), "CustomerName",
                    null, "CustomerName", null);

            if (customerNameCursor.getCount() > 0) {
                StringBuilder customerListBuilder = new StringBuilder();
                do {
                    customerListBuilder = customerListBuilder.append("\t").append(customerNameCursor.getString(0)).append("\n");
                } while (customerNameCursor.moveToNext());

                msg += customerListBuilder.toString();
            }

            SQLiteHandler.getInstance(this).closeCursor(customerNameCursor);
        }

        if (manufacturerFilterOptions.size() > 0) {
            msg += "\nManufacturers:\n";

            // Each name goes on its own tab-indented line. The order codes below use the same
            // format.
            msg += Joiner.on("\n").join(Lists.transform(manufacturerFilterOptions, new Function<String, String>() {
                @Override
                public String apply(@Nullable String input) {
                    return "\t" + input;
                }
            }));
        }

        if (orderCodeOptions.size() > 0) {
            msg += "\nOrder Codes:\n";

            msg += Joiner.on("\n").join(Lists.transform(orderCodeOptions, new Function<String, String>() {
                @Override
                public String apply(@Nullable String input) {
                    return "\t" + input;
                }
            }));
        }

        // An empty message means none of the four fields had a usable value.
        if (msg.length() == 0) {
            msg += "No Filters Selected";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // trim removes the newline in front of the first section.
        alert.setTitle("Selected Filters")
                .setMessage(msg.trim())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
