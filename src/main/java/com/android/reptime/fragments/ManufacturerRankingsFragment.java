/*
 * Ranks manufacturers by total order value, using a parameterized SQL query over ReportOrders that
 * is always limited to the current salesperson's visible customers. onCreateView binds the list
 * view and, when a container is given, creates the cursor adapter and starts a
 * ReportActivity.ReportLoaderTask with the query from getReportSQL. Filter values arrive through
 * updateFilterField, keyed by position (2 order codes, 3 date range, 4 customers), and are read
 * back with getFilterList. filter() rebuilds the query from the current lists and starts a new
 * loader, and resetFilter empties all three lists before doing so. onDestroy closes the adapter's
 * cursor through SQLiteHandler.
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
import com.android.reptime.adapters.ManufacturerRankingAdapter;
import com.android.reptime.db.SQLiteHandler;

import java.util.ArrayList;

public class ManufacturerRankingsFragment extends AbstractReportFragment {

    public static final String TAG = "ManufacturerRankingsFragment";
	public static final int SECTION_NUMBER = 17134;
	private View emptyView;
	private Context context;
    private ListView topManufacturersListView;
    private ManufacturerRankingAdapter topManufacturerAdapter;
    private ReportActivity reportActivity;
    private Cursor topManufacturersCursor;
    private ReportActivity.ReportLoaderTask reportLoaderTask;
    /**
     * Customer IDs matched against OriginalCustomerID; set and read at filter position 4.
     */
    private ArrayList<String> customersForFilter = new ArrayList<>();
    /**
     * Used only when it holds exactly six entries; any other size leaves dates unfiltered.
     */
    private ArrayList<String> dateRangeForFilter = new ArrayList<>();
    private ArrayList<String> orderCodesForFilter = new ArrayList<>();

    public static ManufacturerRankingsFragment newInstance() {
		ManufacturerRankingsFragment fragment = new ManufacturerRankingsFragment();
		return fragment;
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manufacturer_rankings, container, false);

        context = getContext();
        // The cast requires the host to be a ReportActivity, whose current user and loader task
        // the query and loading depend on.
        reportActivity = ((ReportActivity) getActivity());
        initFields(rootView);
        initListeners();
        // Without a container no adapter is created and no report is loaded for this view.
        if (container != null) {
            initFieldValues();
        }
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topManufacturerAdapter != null) {
            // Closes whatever cursor the adapter holds at destroy time, not the
            // topManufacturersCursor field.
            SQLiteHandler.getInstance(context).closeCursor(topManufacturerAdapter.getCursor());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added earlier to the shared menu, so only this fragment's
        // filter menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_manufacturer_ranking_filter, menu);
    }

    @Override
    public void filter() {
        // query database
        Pair<String, String[]> selectQuery = getReportSQL();

        startReportLoader(selectQuery);
    }

    @Override
    public ArrayList<String> getFilterList(int filterTypePosition) {
        // Positions 0 and 1 have no backing list; each call returns a new empty list, so edits to
        // it are not kept.
        switch(filterTypePosition){
            case 0: return new ArrayList<String>();
            case 1: return new ArrayList<String>();
            case 2: return orderCodesForFilter;
            case 3: return dateRangeForFilter;
            case 4: return customersForFilter;
            default: return new ArrayList<String>();
        }
    }

    @Override
    public Pair<String, String[]> getReportSQL() {
        ArrayList<String> filters = new ArrayList<String>();
        String filterString = "";
        // The base clause keeps orders whose customer is assigned to this salesperson, plus orders
        // whose customer has no salesperson assignment at all. Its single ? is bound to the first
        // entry of filters.
        long salespersonId = reportActivity.getCurrentUser().getRecordID();

        // salespersonId
        filterString = filterString + " (OriginalCustomerID IN (SELECT C.OriginalID FROM Customer C INNER JOIN CustomerSalespeople CS ON C.RecordID = CS.CustomerID WHERE SalespersonID=? ) OR OriginalCustomerID NOT IN (SELECT C.OriginalID FROM CustomerSalespeople CS INNER JOIN Customer C  ON CS.CustomerID=C.RecordID WHERE C.OriginalID IS NOT NULL))";
        filters.add(String.valueOf(salespersonId));

        if(customersForFilter.size() > 0){
            // The base clause is always present, so this check always passes and each later block
            // is joined with AND.
            if(filterString.length() > 0){
                filterString = filterString + " AND ";
            }
            filterString = filterString + " (";
            // buildFilterClause appends its bind values to filters, so the order of these blocks
            // must match the order of their placeholders in the final string.
            filterString = filterString + buildFilterClause(customersForFilter, "OriginalCustomerID", filters);
            filterString = filterString + ")";
        }

        if(orderCodesForFilter.size() > 0){
            if(filterString.length() > 0){
                filterString = filterString + " AND ";
            }
            filterString = filterString + " (";
            filterString = filterString + buildFilterClause(orderCodesForFilter, "OrderCode", filters);
            filterString = filterString + ")";
        }

        if(dateRangeForFilter.size() == 6){
            if(filterString.length() > 0){
                filterString = filterString + " AND ";
            }
            filterString = filterString + " (";
            filterString = filterString + buildDateFilterClause(dateRangeForFilter, filters);
            filterString = filterString + ")";
        }

        // ROWID is aliased to _id because the cursor adapter needs that column. The LastOrderDate
        // subquery treats OrderDate as text in month/day/year form: it sorts by the characters
        // from position 7 (year), then 1 to 2 (month), then 4 to 5 (day), newest first.
        // ManufacturerName is matched without regard to case on OriginalID.
        String selectQuery = " SELECT ROWID as _id," +
                "	MANUFACTURERID," +
                "	SUM(ORDERTOTAL) as OrderTotal," +
                "	AVG(OrderTotal) as AverageOrderTotal,"  +
		" (SELECT OrderDate FROM ReportOrders o WHERE o.OriginalManufacturerID=ReportOrders.OriginalManufacturerID ORDER BY substr(ORDERDATE, 7, 4) DESC, substr(ORDERDATE, 1, 2) DESC, substr(ORDERDATE, 4, 2) DESC LIMIT 1) as LastOrderDate,"+
                " ( SELECT UPPER(MANUFACTURERNAME) FROM MANUFACTURER WHERE UPPER(Manufacturer.OriginalID) = UPPER(REPORTORDERS.ORIGINALMANUFACTURERID))  as ManufacturerName," +
                " count(*) as NumberOfOrders " +
                " FROM	REPORTORDERS ";
        if(filterString.length() > 0){
            selectQuery += " WHERE " + filterString;
        }
        selectQuery += "GROUP BY MANUFACTURERID ORDER BY SUM(OrderTotal) DESC";

        // The bind array keeps the order in which values were added, which matches the order of
        // the ? marks in the query.
        Pair<String, String[]> pair = new Pair<String, String[]>(selectQuery, filters.toArray(new String[0]));
        return pair;
    }

    @Override
    public void resetFilter() {
        // New lists replace the old ones instead of clearing them, so lists handed out earlier
        // through getFilterList or updateFilterField keep their contents.
        dateRangeForFilter = new ArrayList<>();
        orderCodesForFilter = new ArrayList<>();
        customersForFilter = new ArrayList<>();
        filter();
    }

    @Override
    public void startReportLoader(Pair<String, String[]> selectQuery) {
        // The new task replaces the stored one. After this, reportLoaderTask is never null, and
        // initFieldValues will not start a load again.
        reportLoaderTask = new ReportActivity.ReportLoaderTask(topManufacturersListView, topManufacturerAdapter, selectQuery, reportActivity, SQLiteHandler.getInstance(context));
        reportLoaderTask.execute();
    }

    @Override
    public void updateFilterField(ArrayList<String> filterData, int filterTypePosition) {
        // The caller's list is stored directly without copying, so later changes to it take effect
        // in the next query. Any other position is ignored.
        switch (filterTypePosition) {
            case 2:
                orderCodesForFilter = filterData;
                break;
            case 3:
                dateRangeForFilter = filterData;
                break;
            case 4:
                customersForFilter = filterData;
                break;
        }
    }

    private void initFieldValues() {
        // The adapter is created before any rows are loaded; until it has rows, the list shows
        // emptyView.
        topManufacturerAdapter = new ManufacturerRankingAdapter(context, topManufacturersCursor, 0);
        topManufacturersListView.setEmptyView(emptyView);
        topManufacturersListView.setAdapter(topManufacturerAdapter);
        Pair<String, String[]> pair = getReportSQL();

        // Only the first view creation starts a load. A recreated view gets a new adapter but no
        // new query until filter() runs.
        if (reportLoaderTask == null) {
            startReportLoader(pair);
        }
    }

    private void initListeners() {
    }

	/**
	 * Must run before initFieldValues, which uses both the list view and the empty view.
	 */
	private void initFields(View rootView) {
        topManufacturersListView = (ListView) rootView.findViewById(R.id.list_view_manufacturer_rankings);
        emptyView = rootView.findViewById(R.id.empty);
	}

}
