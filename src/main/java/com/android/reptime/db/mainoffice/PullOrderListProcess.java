/*
 * Loads a list of up to 100 of the current salesperson's orders from the main-office SQL Server
 * database and shows them in the pull-order screen. doInBackground builds one query from the
 * search-criteria map, with getParamsFromMap choosing which filter applies. It reads the rows into
 * OrderSearchResult objects through resultSetToSearchResultList, then switches to the UI thread to
 * fill the totals, the list adapter and any "no orders" dialog. onPreExecute and onPostExecute
 * show and dismiss a progress dialog around the background work.
 */
package com.android.reptime.db.mainoffice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The task's Integer result is never read, so success and failure are both reported through
 * dialogs rather than through the return value.
 */
public class PullOrderListProcess extends AsyncTask<HashMap<String,String>, Integer, Integer> {
    private PullOrderActivity pullOrderActivity;
    private ProgressDialog progressDialog;
    GenericDBHandler dbHandler;

    public PullOrderListProcess(PullOrderActivity activity) {
        pullOrderActivity = activity;
    }

    @Override
    protected Integer doInBackground(HashMap<String, String>... params) {
        // With no criteria map there is nothing to search, so the query is skipped; onPostExecute
        // still dismisses the dialog.
        if(params.length <= 0)
            return -1;

        HashMap<String, String> searchCriteria = params[0];
        String sqlQuery = "";
        String select = getParamsFromMap(searchCriteria);

        try {
                Salesperson salesperson = pullOrderActivity.getCurrentUser();
                String salesmansName = salesperson.getSalespersonName();
                String salesmansID = salesperson.getSalespersonID();

                // TOP 100 caps the rows and the correlated subquery counts the detail lines of
                // each order as TotalItems. An order matches when the user is its salesman, the
                // salesman paid, or its writer code equals the salesperson ID.
                sqlQuery = "SELECT TOP 100 Orders.OrderID,PO, Manufacturer,CustomerName,OrderDate,ShipDate,CancelDate,OrderTotal,OrderCode," +
                        "OrderType, ( Select COUNT(*) OrderID FROM OrderDetail Where OrderID = Orders.OrderID) As TotalItems FROM Orders WHERE Orders.RecordDeleted=0 AND (Orders.[Salesman Name] = " + StringUtil.nullStringQuote(salesmansName) + " OR Orders.[Sman Name Paid]=" + StringUtil.nullStringQuote(salesmansName) + " OR Orders.OrderWriterCode=" + StringUtil.nullStringQuote(salesmansID) + ")";

                // The one-month window, counted back from the server's getdate(), applies only
                // when the filter is enabled and no explicit date range was requested, so a date
                // search is never narrowed further.
                if(!searchCriteria.containsKey("startingOrderDateSearchCriteria") && pullOrderActivity.getUseDateFilter()) sqlQuery += " AND " + pullOrderActivity.getSearchByDate()+">DateAdd(Month,-1,getdate())";

                if(!StringUtil.isEmptyString(select)) sqlQuery += " AND " + select;

                sqlQuery += " ORDER BY Orders.OrderDate DESC, Orders.Manufacturer, Orders.CustomerName,Orders.PO";

                dbHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, ActivityUtil.getSyncIP(pullOrderActivity.getApplicationContext()));
                dbHandler.connect();

                // The nested finally blocks close the result set first and then the connection,
                // even when mapping rows or closing the result set throws.
                final ResultSet rs = dbHandler.queryToResultSet(sqlQuery);
                final ArrayList<OrderSearchResult> results;
                try {
                    results = resultSetToSearchResultList(rs);
                } finally {
                    try {
                        rs.close();
                    } finally {
                        dbHandler.close();
                    }
                }

                // The results are read on the background thread, but views and the adapter are
                // touched only inside this Runnable on the UI thread.
                pullOrderActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The total is reset to 0 first; then each order with a positive
                        // OrderTotal is passed to setFinalTotal, and zero or negative totals are
                        // skipped.
                        pullOrderActivity.setFinalTotal(0);
                        for (OrderSearchResult orderSearchResult : results) {
                            if (orderSearchResult.orderTotal > 0) pullOrderActivity.setFinalTotal(orderSearchResult.orderTotal);
                        }

                        // The concatenation happens inside valueOf, so 5 results give "Last 5
                        // Orders".
                        String bottomText = "Last "+String.valueOf (results.size() + " Orders");
                        pullOrderActivity.ordersDollarTotalText.setText(NumberFormat.getCurrencyInstance().format(pullOrderActivity.getFinalTotal()));
                        pullOrderActivity.ordersNumbericTotalText.setText(bottomText);

                        pullOrderActivity.adapterOrderSearchResults.clear();
                        pullOrderActivity.adapterOrderSearchResults.addAll(results);
                        pullOrderActivity.adapterOrderSearchResults.notifyDataSetChanged();

                        // An empty result still clears the adapter before this dialog appears, so
                        // stale rows from an earlier search are not left on screen.
                        if (results.size() <= 0) {
                            AlertDialog.Builder noResultsDialog = new AlertDialog.Builder(pullOrderActivity);
                            noResultsDialog.setTitle("No orders found")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
        } catch (Exception e) {
            // The full query text is logged so a failed search can be reproduced; the user only
            // sees a generic dialog.
            RTLogger.e("PullOrderListProcess", "Exception while getting results for query: " + sqlQuery, e);
            pullOrderActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(pullOrderActivity)
                            .setTitle("Unable to load orders")
                            .setPositiveButton("OK", null)
                            .show();
                }
            });
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The final true makes the progress dialog indeterminate.
        progressDialog = ProgressDialog.show(pullOrderActivity, "Loading Orders", "Please wait while the orders are loaded", true);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        progressDialog.dismiss();
    }

    /**
     * Only one filter is built, in fixed priority: PO, then the date range, then manufacturer,
     * then zip code. Example: a map holding both a PO and a manufacturer searches by PO alone.
     * With no recognised key the result is "", and the caller then adds no extra condition.
     */
    private String getParamsFromMap(HashMap<String, String> searchCriteria) {
        String poSearchCriteria = searchCriteria.get("poSearchCriteria");
        String endingOrderDateSearchCriteria = searchCriteria.get("endingOrderDateSearchCriteria");
        String manufacturerSearchCriteria = searchCriteria.get("manufacturerSearchCriteria");
        String zipCodeSearchCriteria = searchCriteria.get("zipCodeSearchCriteria");

        String selection = "";
        if(poSearchCriteria != null)
            selection = " PO LIKE " + StringUtil.StringQuote("%" + poSearchCriteria + "%");
        else if (searchCriteria.containsKey("startingOrderDateSearchCriteria")) // a date not picked leaves that end of the range open
            selection = (searchCriteria.get("startingOrderDateSearchCriteria") == null ? "1=1" : pullOrderActivity.getSearchByDate() + " >= " + StringUtil.StringQuote(searchCriteria.get("startingOrderDateSearchCriteria"))) + " AND " + (endingOrderDateSearchCriteria == null ? "1=1" : pullOrderActivity.getSearchByDate() + "<= " + StringUtil.StringQuote(searchCriteria.get("endingOrderDateSearchCriteria")));
        else if (manufacturerSearchCriteria != null)
            selection = " Manufacturer LIKE " + StringUtil.StringQuote("%" + searchCriteria.get("manufacturerSearchCriteria") + "%") + " AND CustomerName LIKE " + StringUtil.StringQuote("%" + searchCriteria.get("customerSearchCriteria") + "%");
        else if (zipCodeSearchCriteria != null) {
            // This branch is chosen by the presence of the zip key, but the zip condition is added
            // only when that value is non-empty. An empty zip therefore searches by customer name
            // alone.
            selection = " CustomerName LIKE " + StringUtil.StringQuote("%" + searchCriteria.get("customerSearchCriteria") + "%");

            if(!StringUtil.isEmptyString(searchCriteria.get("zipCodeSearchCriteria")))
                selection += " AND ShipToZipPostal= " + StringUtil.StringQuote(searchCriteria.get("zipCodeSearchCriteria"));
        }

        return selection;
    }

    /**
     * One OrderSearchResult is built per row in query order. A NULL OrderTotal or TotalItems reads
     * as 0, and a NULL date column reads as null.
     */
    ArrayList<OrderSearchResult> resultSetToSearchResultList(ResultSet rs) throws SQLException {
        ArrayList<OrderSearchResult> results = new ArrayList<>();

        while(rs.next()) {
            OrderSearchResult orderSearchResult = new OrderSearchResult();
            orderSearchResult.customerName = rs.getString("CustomerName");
            orderSearchResult.po = rs.getString("PO");
            orderSearchResult.manufacturer = rs.getString("Manufacturer");
            orderSearchResult.orderCode = rs.getString("OrderCode");
            orderSearchResult.orderType = rs.getString("OrderType");
            orderSearchResult.orderID = rs.getString("OrderID");
            orderSearchResult.orderDate = rs.getDate("OrderDate");
            orderSearchResult.shipDate = rs.getDate("ShipDate");
            orderSearchResult.cancelDate = rs.getDate("CancelDate");
            orderSearchResult.orderTotal = rs.getDouble("OrderTotal");
            orderSearchResult.totalItems = rs.getInt("TotalItems");
            results.add(orderSearchResult);
        }

        return results;
    }
}
