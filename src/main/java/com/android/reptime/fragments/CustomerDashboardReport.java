/*
 * Builds a sales dashboard for one customer: the customer's name, a lifetime order total and
 * count, a line chart comparing monthly sales this year with last year, the 25 most recent orders,
 * and the 25 items with the highest total sales. The customer travels in the fragment's arguments
 * bundle from newInstance, and onCreateView reads it back before binding the views and click
 * listeners. onViewCreated then runs initFieldValues, which queries the summary on the UI thread,
 * attaches empty adapters, and starts DashboardDownloader. That task runs the three heavier
 * queries in the background and, back on the UI thread, fills the chart and lists and hides the
 * activity's loading screen. Customers without an original ID get a "no data" message, and the
 * report sections are hidden.
 */
package com.android.reptime.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.adapters.OrdersAdapter;
import com.android.reptime.adapters.ReportOrderDetailAdapter;
import com.android.reptime.db.ColumnIndexCache;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.db.mainoffice.PullOrderProcess;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.reports.DollarValueMarkerView;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.ReportOrders;
import com.android.reptime.util.AlertUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CustomerDashboardReport extends Fragment {


    public static final String TAG = "CustomerDashboardReport";

    public static final int SECTION_NUMBER = 23511;

    /**
     * Bundle key under which newInstance stores the Customer and onCreateView reads it back.
     */
    private static final String ARG_CURRENT_CUSTOMER = "argCurrentCustomer";
    /**
     * Assigned in onCreateView from the arguments; it stays null when the key is absent, and
     * initFieldValues then logs and stops.
     */
    private Customer currentCustomer;


    /**
     * Both captured in onCreateView; the queries use context, and reportActivity drives navigation
     * and the loading screen.
     */
    private Context context;
    private ReportActivity reportActivity;
    private LineChart twoYearComparisonChart;
    private ListView lastOrdersListView;
    private ListView topItemsListView;
    /**
     * One empty-state view shared by both list views, assigned to each in initFields.
     */
    TextView emptyView;
    /**
     * Both adapters start empty in initFieldValues and are filled only in
     * DashboardDownloader.onPostExecute.
     */
    private OrdersAdapter lastOrderDataAdapter;
    private ReportOrderDetailAdapter topItemsAdapter;
    /**
     * Section headings that initFieldValues hides when the customer has no original ID.
     */
    private TextView lastItems;
    private TextView lastOrders;
    private TextView ytdComparison;

    /**
     * This is a lookup table for column indexes from cursors.
     * This table reduces the number of lookups we do within the cursor looping structures below
     */
    ColumnIndexCache cursorCache = new ColumnIndexCache();


    /**
     * Shows the formatted lifetime order total followed by the order count, built in
     * initFieldValues.
     */
    private TextView txtOrderSummary;
    private TextView txtCustomerName;

    /**
     * This determines the size of the axis labels of the chart. Smaller devices will need this smaller
     */
    private static float getAxisTextSize(CustomerDashboardReport fragment) {
        // Picks between two dimension resources according to isLargeLayout.
        if (isLargeLayout(fragment)) {
            return fragment.getResources().getDimension(R.dimen.axis_text_size);
        } else {
            return fragment.getResources().getDimension(R.dimen.axis_text_size_small);
        }
    }

    // This determines the size of the legend text of the 2 year comparison chart
    private static float getLegendTextSize(CustomerDashboardReport fragment) {
        if (isLargeLayout(fragment)) {
            return fragment.getResources().getDimension(R.dimen.legend_text_size);
        } else {
            return fragment.getResources().getDimension(R.dimen.legend_text_size_small);
        }
    }

    /**
     * Determines if we're using a large screen (tablet) or a smaller screen
     */
    private static boolean isLargeLayout(CustomerDashboardReport fragment) {
        // Masking screenLayout keeps only the size bits, and only the exact LARGE value returns
        // true, so normal and extra-large screens both take the small-size resources.
        int size = fragment.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return a new instance of the fragment for the given customer.
     */
    public static CustomerDashboardReport newInstance(Customer currentCustomer) {
        CustomerDashboardReport fragment = new CustomerDashboardReport();
        Bundle args = new Bundle();
        // The customer is stored with putSerializable, so Customer must be Serializable; the
        // arguments bundle survives when the framework re-creates the fragment.
        args.putSerializable(ARG_CURRENT_CUSTOMER, currentCustomer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required empty constructor used when the framework re-creates the fragment; callers use
     * newInstance so the customer argument is set.
     */
    public CustomerDashboardReport() {
    }

    @Override
    public void onViewCreated( View view,  @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFieldValues();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable  Bundle savedInstanceState) {
        // The cast fails with a ClassCastException if the hosting activity is not a
        // ReportActivity.
        context = this.getContext();
        reportActivity = (ReportActivity) this.getActivity();
        View rootView = inflater.inflate(R.layout.fragment_customer_dashboard_report, container, false);

        // Check to see if there is a customer tied to this. If so, set it in the global variable. Otherwise, error
        if (getArguments().containsKey(ARG_CURRENT_CUSTOMER)) {
            currentCustomer = (Customer) getArguments().getSerializable(ARG_CURRENT_CUSTOMER);

        } else {
            RTLogger.e(getClass(), "Current Customer Not Set");
        }

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        // initFields must run first, because initListeners attaches listeners to the list views
        // found there; both finish before onViewCreated calls initFieldValues, which also uses
        // those views.
        initFields(rootView);
        initListeners();

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu first drops items added by the activity or earlier fragments, so only
        // the dashboard menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_customer_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.customer_dashboard_new_order) {
            // Opens the new order screen with this dashboard's customer passed along.
            reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_NEW_ORDER, getCurrentCustomer());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on DashboardDownloader's background thread and filters on the customer's RecordID.
     * ReportOrders.getListFromCursor converts the rows, and the cursor is closed before the list
     * is returned.
     */
    private ArrayList<ITable> generateLastOrderData() {

        String whereClause = "CustomerID=?";
        String[] whereArgs = {String.valueOf(currentCustomer.getRecordID())};
        // OrderDate is MM/DD/YYYY: newest year first, then month, then day. At most 25 orders are
        // returned.
        String orderBy = "substr(OrderDate,-4) DESC, substr(OrderDate,1,2) DESC, substr(OrderDate,-7) DESC";
        String limit = "25";
        Cursor cursor = (SQLiteHandler.getInstance(context)).query("ReportOrders", null, whereClause, whereArgs, null, null, orderBy, limit);
        ReportOrders reportOrder = new ReportOrders();
        ArrayList<ITable> pastOrderList = reportOrder.getListFromCursor(cursor);
        SQLiteHandler.getInstance(context).closeCursor(cursor);

        return pastOrderList;
    }

    /**
     * Runs in the background. It joins order details to their orders for this customer's original
     * ID and skips catalog numbers NONE and TOTAL ONLY in any letter case. It groups by
     * manufacturer and catalog number, sums SubTotal and Quantity, counts the joined rows,
     * averages UnitPrice, and keeps the 25 groups with the largest summed SubTotal. Manufacturer
     * name and ID come from subqueries that match Manufacturer.OriginalID.
     */
    private ArrayList<ReportDetailStruct> generateTopItemsData() {
        Cursor cursor = SQLiteHandler.getInstance(context).rawQuery(" SELECT  CatalogNumber " +
                ", Description " +
                ", " +
                " (SELECT ManufacturerName FROM Manufacturer WHERE Manufacturer.OriginalID=ReportOrders.OriginalManufacturerID) " +
                "as ManufacturerName, " +
                " (SELECT RecordID FROM Manufacturer WHERE Manufacturer.OriginalID=ReportOrders.OriginalManufacturerID) " +
                "as ManufacturerID, " +
                " SUM(SubTotal) as SubTotal, SUM(Quantity " +
                ")" +
                " as NumberSold," +
                "count(ReportOrders.AlternateID) as NumberOfOrders," +
                "AVG(UnitPrice) as AveragePrice " +
                " FROM ReportOrderDetails " +
                "INNER JOIN ReportOrders ON ReportOrders.AlternateID=ReportOrderDetails.AlternateID " +
                "WHERE UPPER(CatalogNumber) NOT IN ('NONE', 'TOTAL ONLY')  AND ReportOrders.OriginalCustomerID=? " +
                "GROUP BY ReportOrderDetails.ManufacturerID,CatalogNumber " +
                "ORDER BY SUM(SubTotal) DESC  LIMIT 25", new String[]{currentCustomer.getOriginalID()});
        // An empty list is returned when the customer has no qualifying detail rows.
        ArrayList<ReportDetailStruct> reportList = new ArrayList<>();

        while (cursor.moveToNext()) {
            ReportDetailStruct report = new ReportDetailStruct();

            // cursorCache looks up each column index once and reuses it on later rows, instead of
            // calling getColumnIndex for every row.
            report.catalogNumber = cursor.getString(cursorCache.getColumnIndex(cursor, "CatalogNumber"));
            report.manufacturerID = cursor.getInt(cursorCache.getColumnIndex(cursor, "ManufacturerID"));
            report.manufacturerName = cursor.getString(cursorCache.getColumnIndex(cursor, "ManufacturerName"));
            report.subTotal = cursor.getDouble(cursorCache.getColumnIndex(cursor, "SubTotal"));
            report.numberSold = cursor.getInt(cursorCache.getColumnIndex(cursor, "NumberSold"));
            report.numberOfOrders = cursor.getInt(cursorCache.getColumnIndex(cursor, "NumberOfOrders"));
            report.averagePrice = cursor.getDouble(cursorCache.getColumnIndex(cursor, "AveragePrice"));
            report.description = cursor.getString(cursorCache.getColumnIndex(cursor, "Description"));

            reportList.add(report);
        }
        SQLiteHandler.getInstance(context).closeCursor(cursor);

        return reportList;
    }

    private LineData generateTwoYearComparisonLineData() {
        // The years come from the device calendar, so the chart compares the current calendar year
        // with the one before it.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        RTLogger.d(getClass(), "Current Customer = " + currentCustomer.toString() + " (Original ID = ) " + currentCustomer.getOriginalID());

        // This query reads OrderDate as MM/DD/YYYY: for example, "03/15/2024" gives valMonth "03"
        // and valYear "2024". Grouping by both yields at most one summed total per year and month.
        String sql = "SELECT ROWID as _id," +
                "substr(OrderDate,1,2) as valMonth, \n" +
                "substr(OrderDate,7,4) as valYear, \n" +
                "SUM(OrderTotal) as valTotalMonth \n" +
                "FROM ReportOrders \n" +
                "WHERE (substr(OrderDate,7,4)=? OR substr(OrderDate,7,4)=?) and OriginalCustomerID=? GROUP BY valYear, valMonth ";
        // The placeholders take the current year, the previous year and the customer's original
        // ID, in that order.
        String[] args = {String.valueOf(currentYear), String.valueOf(currentYear - 1),
                currentCustomer.getOriginalID()};
        Cursor cursor = SQLiteHandler.getInstance(context).rawQuery(sql, args);

        ArrayList<Entry> thisYearVals = new ArrayList<Entry>();
        ArrayList<Entry> lastYearVals = new ArrayList<Entry>();
        // These maps record which months returned a row, so the loop below adds zero entries only
        // for the gaps.
        HashMap<Float, Boolean> hashThisYear = new HashMap<>();
        HashMap<Float, Boolean> hashLastYear = new HashMap<>();

        int year = 0;
        float month = 0;
        float dollarAmt = 0;

        while (cursor.moveToNext()) {
            String yearString = cursor.getString(cursor.getColumnIndex("valYear"));
            // Ints.tryParse returns null for a non-numeric year text, and that row is skipped.
            Integer yearInt = Ints.tryParse(yearString);
            if (yearInt == null) {
                continue;
            } else {
                year = yearInt;
            }
            // SQLite converts the text "03" to 3.0. The month is kept as a float so it matches
            // both the chart's float x value and the Float keys checked by the fill loop.
            month = cursor.getFloat(cursor.getColumnIndex("valMonth"));
            dollarAmt = cursor.getFloat(cursor.getColumnIndex("valTotalMonth"));

            // The query returns only the two requested years, so any row not from the current year
            // belongs to last year.
            if (year == currentYear) {
                thisYearVals.add(new Entry(month, dollarAmt));
                hashThisYear.put(month, true);
            } else {
                lastYearVals.add(new Entry(month, dollarAmt));
                hashLastYear.put(month, true);
            }

        }

        // Fill in months without orders with zero values
        for (float count = 1; count <= 12; count++) {
            if (!hashThisYear.containsKey(count)) {
                thisYearVals.add(new Entry(count, 0));
            }
            if (!hashLastYear.containsKey(count)) {
                lastYearVals.add(new Entry(count, 0));
            }
        }

        // The zero entries were appended after the queried months, so each list is sorted by
        // month; the line chart draws entries in ascending x order. Months are whole numbers, so
        // the int cast keeps the correct sign.
        Collections.sort(thisYearVals, new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                return (int) (o1.getX() - o2.getX());
            }
        });
        Collections.sort(lastYearVals, new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                return (int) (o1.getX() - o2.getX());
            }
        });

        LineDataSet set1, set2;

        // The year strings become the legend labels.
        set1 = new LineDataSet(thisYearVals, "" + currentYear);
        set2 = new LineDataSet(lastYearVals, "" + (currentYear - 1));


        // The current year is drawn in green and last year in blue. Values above points are turned
        // off, because the marker shows them on touch.
        set1.setLineWidth(9f);
        set1.setCircleRadius(8.5f);
        set1.setHighLightColor(Color.rgb(244, 166, 201));
        set1.setDrawValues(false);

        set1.setColor(ColorTemplate.rgb("#13D102"));
        set1.setCircleColor(ColorTemplate.rgb("#13D102"));


        set2.setLineWidth(9f);
        set2.setCircleRadius(8.5f);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setColor(ColorTemplate.rgb("#0192c6"));
        set2.setCircleColor(ColorTemplate.rgb("#0192c6"));
        set2.setDrawValues(false);

        // The cursor is closed only after all rows have been read into the entry lists.
        SQLiteHandler.getInstance(context).closeCursor(cursor);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        if (set1.getEntryCount() > 0) {
            dataSets.add(set1);
        }

        if (set2.getEntryCount() > 0) {
            dataSets.add(set2);
        }

        LineData lineData = new LineData(dataSets);

        return lineData;
    }

    /**
     * Used by onOptionsItemSelected to pass the customer to the new order screen.
     */
    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    /**
     * Downloads or initializes all the values of the various fields
     */
    private void initFieldValues() {
        // currentCustomer is null when the arguments lacked the customer key; nothing is populated
        // in that case.
        if (currentCustomer == null) {
            RTLogger.e(getClass(), "Error initializing values for Customer Dashboard Report. Current Customer is null for some reason.");
            return;
        }
        txtCustomerName.setText(StringUtil.nullToString(currentCustomer.getCustomerName()));

        // Every report query filters on OriginalCustomerID, so without an original ID there is
        // nothing to show.
        if (currentCustomer.getOriginalID() != null) {
            // The loading screen shown here is hidden only in DashboardDownloader.onPostExecute.
            reportActivity.showLoadingScreen();

            // This runs on the UI thread. An aggregate without GROUP BY returns exactly one row,
            // so moveToNext lands on a row even when the customer has no orders, and the count is
            // then 0.
            String sql = "SELECT SUM(OrderTotal) as OrderTotal, count(*) as OrderCount FROM ReportOrders WHERE OriginalCustomerID=?";
            Cursor summaryCursor = SQLiteHandler.getInstance(context).rawQuery(sql, new String[]{currentCustomer.getOriginalID()});
            summaryCursor.moveToNext();
            int orderCount = summaryCursor.getInt(1);

            // A count of 1 reads "for 1 order"; 0 or 3 read "for 0 orders" or "for 3 orders".
            String summary = StringUtil.formatCurrency(summaryCursor.getDouble(0)) + " for " + orderCount + (orderCount != 1 ? " orders" : " order");
            SQLiteHandler.getInstance(context).closeCursor(summaryCursor);
            txtOrderSummary.setText(summary);

            // The adapters are attached while still empty, so the lists exist before the
            // background task adds rows; the task is started right after.
            lastOrderDataAdapter = new OrdersAdapter(context, R.layout.list_item_template_orders, new ArrayList<ITable>());
            lastOrdersListView.setAdapter(lastOrderDataAdapter);

            topItemsAdapter = new ReportOrderDetailAdapter(context, R.layout.list_item_template_report_order_detail);
            topItemsListView.setAdapter(topItemsAdapter);

            (new DashboardDownloader()).execute(this);
        } else {
            // The name view is reused for the no-data message, and every report section below is
            // hidden.
            txtCustomerName.setText("No data to be displayed for " + StringUtil.nullToString(currentCustomer.getCustomerName()));

            lastItems.setVisibility(View.GONE);
            lastOrders.setVisibility(View.GONE);
            ytdComparison.setVisibility(View.GONE);
            txtOrderSummary.setVisibility(View.GONE);
            twoYearComparisonChart.setVisibility(View.GONE);
            // The shared empty view is hidden too, so no empty-list message appears under the
            // hidden sections.
            emptyView.setVisibility(View.GONE);
        }

    }


    /**
     * Static nested task, so it holds no implicit fragment reference; the fragment is passed to
     * execute and kept in a field. It runs three queries in doInBackground and applies their
     * results on the UI thread in onPostExecute.
     */
    static class DashboardDownloader extends AsyncTask<CustomerDashboardReport, Void, Boolean> {

        CustomerDashboardReport customerDashboardReports;
        private LineData lineChartData;
        private ArrayList<ITable> pastOrderList;
        private ArrayList<ReportDetailStruct> topItemsList;

        @Override
        protected Boolean doInBackground(CustomerDashboardReport... params) {
            // The first execute argument is the fragment whose queries are run.
            customerDashboardReports = params[0];
            lineChartData = customerDashboardReports.generateTwoYearComparisonLineData();
            pastOrderList = customerDashboardReports.generateLastOrderData();
            topItemsList = customerDashboardReports.generateTopItemsData();
            // The result is true whenever doInBackground returns normally, so onPostExecute's
            // branch runs.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                // The chart is set up only if the fragment is still added, because setup reads its
                // context and resources; the adapters below are filled either way.
                if (customerDashboardReports.isAdded()) {
                    CustomerDashboardReport.setUpTwoYearChart(customerDashboardReports.getContext(), customerDashboardReports, lineChartData);
                }
                // Rows are added to the adapters created in initFieldValues, and each list is then
                // told to redraw.
                customerDashboardReports.topItemsAdapter.addAll(topItemsList);
                customerDashboardReports.topItemsAdapter.notifyDataSetChanged();

                customerDashboardReports.lastOrderDataAdapter.addAll(pastOrderList);
                customerDashboardReports.lastOrderDataAdapter.notifyDataSetChanged();

                customerDashboardReports.reportActivity.hideLoadingScreen();
            }

        }
    }

    /**
     * Static method that takes the fragment explicitly, so DashboardDownloader can call it with
     * the fragment it holds.
     */
    private static void setUpTwoYearChart(Context context, final CustomerDashboardReport fragment, LineData lineChartData) {
        fragment.twoYearComparisonChart.getLegend().setTextSize(getLegendTextSize(fragment));

        fragment.twoYearComparisonChart.getDescription().setEnabled(false);
        fragment.twoYearComparisonChart.setDrawGridBackground(false);
        fragment.twoYearComparisonChart.setAutoScaleMinMaxEnabled(true);
        fragment.twoYearComparisonChart.setScaleXEnabled(false);
        fragment.twoYearComparisonChart.setTouchEnabled(true);
        fragment.twoYearComparisonChart.setBorderWidth(5);

        // The typeface is loaded from the assets file on each setup and shared by both axes.
        Typeface mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        // With touch enabled, the marker view shows a point's value when the user taps it.
        DollarValueMarkerView mv = new DollarValueMarkerView(fragment.getContext(), R.layout.marker_view_value);
        fragment.twoYearComparisonChart.setMarker(mv); // Set the marker to the chart

        XAxis xaxis = fragment.twoYearComparisonChart.getXAxis();
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis.setTypeface(mTf);
        xaxis.setTextSize(getAxisTextSize(fragment));
        xaxis.setDrawGridLines(false);
        xaxis.setDrawAxisLine(true);
        // Forcing exactly 12 evenly spaced labels places one label on each month from 1 to 12.
        xaxis.setLabelCount(12, true);

        xaxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Each x value is cast to int and turned into month text, so 3.0 becomes the third
                // month's text.
                return RT_DateFormater.monthNumericToText((int) value);
            }
        });


        // The y axis runs from 0 to 5 percent above the highest monthly total; for example, a peak
        // of 2000 gives an axis maximum of 2100.
        double chartMax = lineChartData.getYMax() * 1.05;
        float chartMin = 0.00f;
        float chartMinNew = chartMin;
        float chartMaxNew = (float) chartMax;

        YAxis leftAxis = fragment.twoYearComparisonChart.getAxisLeft();
        leftAxis.setTextSize(getAxisTextSize(fragment));
        leftAxis.setTypeface(mTf);
        leftAxis.setDrawGridLines(false);
        leftAxis.setLabelCount(5, false);
        leftAxis.setAxisMinimum(chartMinNew);
        leftAxis.setAxisMaximum(chartMaxNew);

        YAxis rightAxis = fragment.twoYearComparisonChart.getAxisRight();
        // Right-axis labels appear only on large screens and use the same range as the left axis;
        // smaller screens hide them to save space.
        if (isLargeLayout(fragment)) {
            rightAxis.setTextSize(getAxisTextSize(fragment));
            rightAxis.setTypeface(mTf);
            rightAxis.setLabelCount(5, false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setAxisMinimum(chartMinNew);
            rightAxis.setAxisMaximum(chartMaxNew);
        } else {
            rightAxis.setDrawLabels(false);
        }

        // set data
        fragment.twoYearComparisonChart.setData(lineChartData);
        // invalidate redraws the chart with the data just set.
        fragment.twoYearComparisonChart.invalidate();

        // Animate the graph
        fragment.twoYearComparisonChart.animateX(1000);
        // The x and y animations run together, over 1 second and 1.5 seconds.
        fragment.twoYearComparisonChart.animateY(1500);
    }

    /**
     * Initializes all the fields of the dashboard report
     *
     * @param rootView The view that contains everything
     */
    private void initFields(View rootView) {
        this.twoYearComparisonChart = (LineChart) rootView.findViewById(R.id.customer_dashboard_two_year_chart);
        this.lastOrdersListView = (ListView) rootView.findViewById(R.id.customer_dashboard_last_orders_list);
        // The same empty view is given to both lists, so it appears when either one has no rows.
        emptyView = (TextView) rootView.findViewById(R.id.report_empty_list_view);
        lastOrdersListView.setEmptyView(emptyView);
        this.topItemsListView = (ListView) rootView.findViewById(R.id.customer_dashboard_top_items_list);
        topItemsListView.setEmptyView(emptyView);
        this.txtCustomerName = (TextView) rootView.findViewById(R.id.customer_dashboard_customer_name);
        txtOrderSummary = (TextView) rootView.findViewById(R.id.customer_dashboard_order_summary);
        this.lastItems = (TextView) rootView.findViewById(R.id.customer_dashboard_last_items);
        this.lastOrders = (TextView) rootView.findViewById(R.id.customer_dashboard_last_orders);
        this.ytdComparison = (TextView) rootView.findViewById(R.id.ytd_comparison);
    }

    /**
     * Sets the listeners on various field. For example, allows clicking on the rows in the "Top Items" or "Last Orders" will go to the appropriate order/report
     */
    private void initListeners() {

        // Tapping an order downloads it through PullOrderProcess by its AlternateID parsed as a
        // long; Longs.tryParse gives null for a non-numeric ID.
        lastOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ReportOrders reportOrder = (ReportOrders) parent.getItemAtPosition(position);
                if (reportOrder == null) {
                    return;
                }

                // Without a network connection only a toast is shown, and nothing is downloaded.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    PullOrderProcess process = new PullOrderProcess(reportActivity, reportActivity.getCurrentUser());
                    process.execute(Longs.tryParse(reportOrder.getAlternateID()));
                } else {
                    AlertUtil.showLongToast("No internet available to download order", context);
                }
            }

        });
        topItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a top item opens item browsing, filtered by that row's catalog number
                // and manufacturer ID.
                ReportDetailStruct reportOrderDetail = (ReportDetailStruct) parent.getItemAtPosition(position);
                if (reportOrderDetail == null) {
                    return;
                }

                String catalogNumber = reportOrderDetail.catalogNumber;
                int manufacturerID = reportOrderDetail.manufacturerID;

                reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_BROWSE_ITEMS, catalogNumber, Integer.valueOf(manufacturerID));
            }
        });
    }

    /**
     * One row of the top-items query, filled in generateTopItemsData and shown through
     * ReportOrderDetailAdapter. It is an inner class, so each instance is tied to a dashboard
     * fragment instance.
     */
    public class ReportDetailStruct {
        public double averagePrice;
        public int numberOfOrders;
        public int numberSold;
        public String description;
        public String manufacturerName;
        public String catalogNumber;
        public int manufacturerID;
        public double subTotal;
    }
}
