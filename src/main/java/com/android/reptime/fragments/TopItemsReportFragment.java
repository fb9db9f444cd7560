/*
 * Lists up to 100 catalog items ranked by summed quantity, taken from ReportOrderDetails joined to
 * ReportOrders. Rows whose catalog number is TOTAL ONLY, NONE or TOTAL, in any letter case, are
 * left out. newInstance stores a salesperson-only flag in the arguments, and onCreateView reads it
 * back before the first query is built. When the flag is set, the query keeps only details of
 * orders whose customer is linked to the current user or to no salesperson. Order-code and date
 * filters act on order columns, so they go through subqueries on ReportOrders keyed by
 * AlternateID. The manufacturer filter uses the detail's own ManufacturerName. Filter state, reset
 * and loading work through the same overridden methods as the other report fragments.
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
import android.widget.ListView;

import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.adapters.TopItemReportAdapter;
import com.android.reptime.db.SQLiteHandler;

import java.util.ArrayList;

public class TopItemsReportFragment extends AbstractReportFragment {

    private static final String ARG_SALESPERSON_ONLY_REPORT = "argSalespersonOnlyReport";
    public static final int SECTION_NUMBER = 29281;
    public static final String TAG = "TopItemsReportFragment";

    private View emptyView;
    private ReportActivity reportActivity;
    private Context context;
    private ReportActivity.ReportLoaderTask reportLoaderTask;

    private ArrayList<String> dateRangeForFilter = new ArrayList<>();
    private ArrayList<String> manufacturersForFilter = new ArrayList<>();
    private ArrayList<String> orderCodesForFilter = new ArrayList<>();

    /**
     * Defaults to false. onCreateView overwrites it when the argument is present. A change made
     * through the setter takes effect the next time getReportSQL runs.
     */
    private boolean salespersonOnlyReport;

    private Cursor topItemsCursor;
    private TopItemReportAdapter topItemReportAdapter;
    private ListView topItemsListView;

    public TopItemsReportFragment() {
    }

    public static TopItemsReportFragment newInstance(boolean salespersonOnly) {
        TopItemsReportFragment f = new TopItemsReportFragment();
        Bundle b = new Bundle();
        b.putBoolean(ARG_SALESPERSON_ONLY_REPORT, salespersonOnly);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_items_report, container, false);
        context = getContext();
        reportActivity = (ReportActivity) getActivity();

        initFields(v);
        initListeners();
        // Must be read before initFieldValues, because getReportSQL checks the flag while building
        // the first query.
        if (getArguments().containsKey(ARG_SALESPERSON_ONLY_REPORT)) {
            salespersonOnlyReport = getArguments().getBoolean(ARG_SALESPERSON_ONLY_REPORT);
        }
        if (container != null) {
            initFieldValues();
        }
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroy() {
        // Closes the adapter's cursor through the shared handler; skipped when no adapter was made
        // because the view had no container.
        super.onDestroy();
        if (topItemReportAdapter != null) {
            SQLiteHandler.getInstance(context).closeCursor(topItemReportAdapter.getCursor());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_item_report_filter, menu);
    }

    @Override
    public void filter() {
        Pair<String, String[]> sql = getReportSQL();

        startReportLoader(sql);
    }

    @Override
    public ArrayList<String> getFilterList(int filterType) {
        // Types 1 to 3 return the live lists, so caller edits change the next query. Types 0, 4
        // and unknown numbers return a new empty list that is not kept.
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

        String sql = "";
        // Only this branch adds a parameter, so params is empty for an unrestricted report with no
        // filters.
        if (isSalespersonOnlyReport()) {
            long salespersonID = reportActivity.getCurrentUser().getRecordID();
            sql += "d.AlternateID IN (SELECT AlternateID FROM ReportOrders WHERE ";
            sql += " (OriginalCustomerID IN (SELECT C.OriginalID FROM Customer C INNER JOIN CustomerSalespeople CS ON C.RecordID = CS.CustomerID WHERE SalespersonID=? ) OR OriginalCustomerID NOT IN (SELECT C.OriginalID FROM CustomerSalespeople CS INNER JOIN Customer C  ON CS.CustomerID=C.RecordID WHERE C.OriginalID IS NOT NULL))) ";

            params.add(String.valueOf(salespersonID));
        }

        if (manufacturersForFilter.size() > 0) {
            // Unlike the customer report, sql may still be empty here, so AND is added only after
            // an earlier clause.
            if (sql.length() > 0) {
                sql += " AND ";
            }
            sql += " (";
            sql += buildFilterClause(manufacturersForFilter, "d.ManufacturerName", params);
            sql += ")";
        }
        if (orderCodesForFilter.size() > 0) {
            if (sql.length() > 0) {
                sql += " AND ";
            }
            // Order codes live on ReportOrders, so details are matched through the AlternateID of
            // qualifying orders. With both filters set the text reads "( d.ManufacturerName
            // clause) AND ( d.AlternateID IN (SELECT AlternateID FROM ReportOrders WHERE <code
            // clause>))".
            sql += " ( d.AlternateID IN (SELECT AlternateID FROM ReportOrders WHERE ";
            sql += buildFilterClause(orderCodesForFilter, "OrderCode", params);
            sql += "))";
        }


        // The date range is used only with exactly six entries; any other size is ignored.
        if (dateRangeForFilter.size() == 6) {
            if (sql.length() > 0) {
                sql += " AND ";
            }
            sql += " ( d.AlternateID IN (SELECT AlternateID FROM ReportOrders WHERE ";
            sql += buildDateFilterClause(dateRangeForFilter, params);
            sql += "))";
        }

        // The base query already has a WHERE, so filters are joined with AND below. count(*)
        // counts detail rows per group, while Quantity sums the units. The manufacturer code is
        // looked up per row through the detail's OriginalManufacturerID.
        String query = "SELECT  d.ROWID as _id, count(*) as orderQty, AVG(UnitPrice) as UnitPrice, " +
            "CatalogNumber, Description, SUM(Quantity) as Quantity," +
            "SUM(SubTotal) as SubTotal, " +
            "(SELECT ManufacturerCode FROM Manufacturer WHERE OriginalID=d.OriginalManufacturerID) as Manufacturer " +
            " FROM  ReportOrderDetails d " +
            "INNER JOIN ReportOrders ON d.AlternateID = ReportOrders.AlternateID " +
            "WHERE UPPER(CatalogNumber) NOT IN ('TOTAL ONLY','NONE','TOTAL') ";

        if (sql.length() > 0) {
            sql = query + " AND " + sql;
        } else {
            sql = query;
        }

        // Items that share a catalog number but differ in manufacturer ID or description form
        // separate rows. Quantity in ORDER BY is the summed output column, so the rows with the
        // most units come first.
        sql += "GROUP BY CatalogNumber, d.ManufacturerID, Description " +
            "ORDER BY Quantity DESC LIMIT 100";
        return new Pair<>(sql, params.toArray(new String[params.size()]));
    }

    @Override
    public void resetFilter() {
        // New lists are assigned, so lists handed out earlier keep their old contents; filter then
        // reloads without restrictions.
        dateRangeForFilter = new ArrayList<>();
        orderCodesForFilter = new ArrayList<>();
        manufacturersForFilter = new ArrayList<>();
        filter();
    }

    @Override
    public void startReportLoader(Pair<String, String[]> sql) {
        reportLoaderTask = new ReportActivity.ReportLoaderTask(topItemsListView, topItemReportAdapter, sql, reportActivity, SQLiteHandler.getInstance(context));
        reportLoaderTask.execute();
    }

    @Override
    public void updateFilterField(ArrayList<String> filterTypeToAdd, int type) {
        // Stores the caller's list directly; types other than 1 to 3 are ignored.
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
        // topItemsCursor is never assigned here, so the adapter starts with a null cursor.
        topItemReportAdapter = new TopItemReportAdapter(context, topItemsCursor, 0
        );

        topItemsListView.setEmptyView(emptyView);
        topItemsListView.setAdapter(topItemReportAdapter);

        // A load starts only when no task was started before on this instance.
        if (reportLoaderTask == null) {
            startReportLoader(sql);
        }

    }

    private void initFields(View v) {
        topItemsListView = v.findViewById(R.id.list_view_top_items);
        emptyView = v.findViewById(R.id.empty);
    }

    private void initListeners() {
    }

    public boolean isSalespersonOnlyReport() {
        return salespersonOnlyReport;
    }

    public void setSalespersonOnlyReport(boolean salespersonOnlyReport) {
        this.salespersonOnlyReport = salespersonOnlyReport;
    }
}
