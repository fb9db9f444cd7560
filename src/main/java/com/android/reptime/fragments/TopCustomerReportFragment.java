/*
 * Shows up to 25 customers ranked by summed order total from ReportOrders, counting only customers
 * linked to the current salesperson or linked to no salesperson, and narrowed by optional
 * manufacturer, order-code and date filters. onCreateView binds the list and an adapter.
 * getReportSQL then builds a parameterized query, and startReportLoader passes it, with the list
 * and adapter, to a ReportActivity.ReportLoaderTask. The three filter lists are the shared state:
 * updateFilterField replaces them by type number, getFilterList hands them out, filter rebuilds
 * the query from them, and resetFilter empties them before reloading. Tapping a row looks up the
 * matching Customer by original ID and opens its dashboard.
 */
package com.android.reptime.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.adapters.CustomerReportAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.ITable;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;

public class TopCustomerReportFragment extends AbstractReportFragment {


    public static final int SECTION_NUMBER = 34651;
    public static final String TAG = "TopCustomerReportFragment";
    private View emptyView;
    private ReportActivity reportActivity;
    private Context context;
    private ReportActivity.ReportLoaderTask reportLoaderTask;

    /**
     * Filter lists keyed by type number: 1 is manufacturers, 2 is order codes, 3 is the date
     * range. The date list is applied only when it holds exactly six entries.
     */
    private ArrayList<String> dateRangeForFilter = new ArrayList<>();
    private ArrayList<String> manufacturersForFilter = new ArrayList<>();
    private ArrayList<String> orderCodesForFilter = new ArrayList<>();

    /**
     * Never assigned in this class, so the adapter is built with a null cursor.
     */
    private Cursor customerAdapterCursor;
    private CustomerReportAdapter topCustomerReportAdapter;
    private ListView topCustomerListView;
    private BarChart customerChart;

    public TopCustomerReportFragment() {
    }

    public static TopCustomerReportFragment newInstance() {
        return new TopCustomerReportFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context and reportActivity must be set before initFieldValues, because getReportSQL
        // reads the current user from the activity and the loader needs the database handler.
        context = getContext();

        reportActivity = (ReportActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_top_customer_report, container, false);

        initFields(v);
        initListeners();
        // Without a parent container, no adapter is created and no first load starts, so
        // topCustomerReportAdapter stays null; onDestroy checks for that.
        if (container != null) {
            initFieldValues();
        }
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Closes the cursor held by the adapter when the fragment is destroyed.
        if (topCustomerReportAdapter != null) {
            SQLiteHandler.getInstance(context).closeCursor(topCustomerReportAdapter.getCursor());
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already added by the activity or other fragments, so only
        // this report's filter menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_customer_report_filter, menu);
    }

    @Override
    public void filter() {
        // Each call rebuilds the query from the current filter lists and starts a new loader task.
        Pair<String, String[]> sql = getReportSQL();

        startReportLoader(sql);
    }

    @Override
    public ArrayList<String> getFilterList(int filterType) {
        // Types 1 to 3 return the live list, so a caller that edits it changes the next query.
        // Types 0, 4 and any other number get a new empty list that is not stored, so edits to it
        // are lost.
        switch (filterType) {
            case 0:
                return new ArrayList<>();
            case 1:
                return manufacturersForFilter;
            case 2:
                return orderCodesForFilter;
            case 3:
                return dateRangeForFilter;
            case 4:
                return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    @Override
    public Pair<String, String[]> getReportSQL() {
        ArrayList<String> params = new ArrayList<>();
        long salespersonID = reportActivity.getCurrentUser().getRecordID();
        String sql = "";

        // Ownership clause: an order counts if its customer's original ID is linked to this
        // salesperson, or is not linked to any salesperson at all. It is always present, so every
        // later filter is joined with AND. Its one '?' comes first, so the salesperson ID must be
        // the first entry in params.
        sql += " (OriginalCustomerID IN (SELECT C.OriginalID FROM Customer C INNER JOIN CustomerSalespeople CS ON C.RecordID = CS.CustomerID " +
                "WHERE SalespersonID=? ) OR OriginalCustomerID NOT IN (SELECT C.OriginalID FROM CustomerSalespeople CS INNER JOIN Customer C  ON CS.CustomerID=C.RecordID WHERE C.OriginalID IS NOT NULL))";
        params.add(String.valueOf(salespersonID));

        if (manufacturersForFilter.size() > 0) {
            if (sql.length() > 0) {
                sql += " AND ";
            }
            sql += " (";
            // params is passed along so the filter's values follow the salesperson ID in the same
            // order as their placeholders in the text.
            sql += buildFilterClause(manufacturersForFilter, "ManufacturerName", params);
            sql += ")";
        }
        if (orderCodesForFilter.size() > 0) {
            if (sql.length() > 0) {
                sql += " AND ";
            }
            sql += " (";
            sql += buildFilterClause(orderCodesForFilter, "OrderCode", params);
            sql += ")";
        }


        // Any other size, including a partly filled range, is ignored, and the date filter is
        // silently dropped.
        if (dateRangeForFilter.size() == 6) {
            if (sql.length() > 0) {
                sql += " AND ";
            }
            sql += " (";
            sql += buildDateFilterClause(dateRangeForFilter, params);
            sql += ")";
        }

        // ROWID is aliased to _id because Android cursor adapters need that column. LastOrderDate
        // sorts the text dates by characters 7 to 10, then 1 to 2, then 4 to 5, so "03/15/2021"
        // sorts by 2021, then 03, then 15. CSZ turns missing parts into empty strings, e.g.
        // "Springfield, IL  62701".
        String query = "SELECT ROWID as _id, SUM(OrderTotal) as OrderTotal,  AVG(OrderTotal) as AverageTotal, count(*) as OrderCount," +
            "(SELECT OrderDate FROM ReportOrders o WHERE o.OriginalCustomerID=ReportOrders.OriginalCustomerID ORDER BY substr(ORDERDATE, 7, 4) DESC, substr(ORDERDATE, 1, 2) DESC, substr(ORDERDATE, 4, 2) DESC LIMIT 1) as LastOrderDate, " +
                "CustomerID, " +
                "(SELECT CustomerName FROM Customer c WHERE c.OriginalID=ReportOrders.OriginalCustomerID LIMIT 1) as CustomerName, " +
                "(SELECT ifnull(City,'')|| ', ' || ifnull(StateProv,'') || '  ' || ifnull(ZipPostal,'')  FROM Customer c WHERE c.OriginalID=ReportOrders.OriginalCustomerID LIMIT 1) as CSZ, OriginalCustomerID " +
                "FROM ReportOrders ";

        if (sql.length() > 0) {
            sql = query + " WHERE " + sql;
        } else {
            sql = query;
        }

        // Groups per customer, puts the largest summed OrderTotal first and keeps the top 25 rows.
        sql += "GROUP BY CustomerID, OriginalCustomerID ORDER BY SUM(OrderTotal) DESC LIMIT 25";

        return new Pair<>(sql, params.toArray(new String[params.size()]));

    }

    @Override
    public void resetFilter() {
        // New lists are assigned instead of clearing the old ones, so lists handed out earlier by
        // getFilterList keep their contents.
        dateRangeForFilter = new ArrayList<>();
        orderCodesForFilter = new ArrayList<>();
        manufacturersForFilter = new ArrayList<>();
        filter();
    }

    @Override
    public void startReportLoader(Pair<String, String[]> sql) {
        // The field is overwritten by each new task; initFieldValues only checks whether any task
        // was ever started.
        reportLoaderTask = new ReportActivity.ReportLoaderTask(topCustomerListView, topCustomerReportAdapter, sql, reportActivity, SQLiteHandler.getInstance(context));
        reportLoaderTask.execute();
    }

    @Override
    public void updateFilterField(ArrayList<String> filterTypeToAdd, int type) {
        // Keeps the caller's list itself, so later edits by the caller show up in the next query.
        // Types other than 1 to 3 are ignored.
        switch (type) {
            case 1:
                manufacturersForFilter = filterTypeToAdd;
                break;
            case 3:
                dateRangeForFilter = filterTypeToAdd;
                break;
            case 2:
                orderCodesForFilter = filterTypeToAdd;
                break;

        }
    }

    private void initFieldValues() {
        Pair<String, String[]> sql = getReportSQL();

        topCustomerReportAdapter = new CustomerReportAdapter(context, customerAdapterCursor, 0);

        topCustomerListView.setEmptyView(emptyView);
        topCustomerListView.setAdapter(topCustomerReportAdapter);

        // Only the first view creation starts a load. If the view is rebuilt on the same fragment
        // instance, a task already exists and no new load starts here.
        if (reportLoaderTask == null) {
            startReportLoader(sql);
        }

    }

    private void initFields(View v) {
        customerChart = v.findViewById(R.id.bar_chart_top_customer_report);
        topCustomerListView = v.findViewById(R.id.top_customer_list_view);
        emptyView = v.findViewById(R.id.empty);
    }

    private void initListeners() {
        topCustomerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RTLogger.d(getClass(), "ID = " + id);
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                // Reads the row's OriginalCustomerID from the cursor and looks up Customer rows
                // whose OriginalID matches. The first match opens the dashboard; no match does
                // nothing; any exception is only logged.
                String customerOriginalID = c.getString(c.getColumnIndex("OriginalCustomerID"));
                try {
                    ArrayList<? extends ITable> customer = SQLiteHandler.getInstance(context).getAllInTable(Customer.class.getName(), new String[]{"OriginalID"}, new String[]{customerOriginalID});
                    if (customer.size() > 0) {
                        reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD, customer.get(0));
                    }

                } catch (Exception e) {
                    RTLogger.e(getClass(), "Error getting customer record", e);
                }
            }
        });

    }


}
