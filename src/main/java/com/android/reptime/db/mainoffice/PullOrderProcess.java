/*
 * Downloads one order, header and detail lines, from the main-office SQL Server database into the
 * local SQLite database. A single joined query returns one row per detail line with the header
 * columns repeated. getOrderHeader maps the first row and resolves local customer, ship-to and
 * manufacturer IDs, importing a missing customer or manufacturer on the way. The header is
 * inserted first, because its new local key becomes the OrderID of every inserted detail.
 * onPostExecute hands that key to the calling activity, which must implement IPullOrderActivity.
 */
package com.android.reptime.db.mainoffice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Pair;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.MSSQLMappings;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The Long result is the local record ID of the saved header, or -1 when nothing was saved.
 */
public class PullOrderProcess extends AsyncTask<Long, Integer, Long> {

    ProgressDialog progressDialog;
    private Activity callingActivity;
    private Salesperson currentUser;

    public PullOrderProcess(Activity callingActivity, Salesperson currentUser) {
        this.callingActivity = callingActivity;
        this.currentUser = currentUser;
    }

    @Override
    protected Long doInBackground(Long... params) {
        final long ERROR = -1;

        if(params == null || params.length <= 0)
            return null;

        Long orderID = params[0];
        // The -1 default stays in place when any step throws or no header is built, and
        // onPostExecute treats it as "no download".
        long orderDownloaded = ERROR;

        try {
            GenericDBHandler dbHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, ActivityUtil.getSyncIP(callingActivity));
            dbHandler.connect();

            try {
                // Deleted detail lines are filtered out here, so an order whose lines are all
                // deleted returns no rows. getOrderHeader then fails on get(0), the catch logs it,
                // and -1 is returned.
                String sqlQuery = "SELECT " + getOrderColumns() + " FROM Orders INNER JOIN OrderDetail ON Orders.OrderID=OrderDetail.OrderID WHERE Orders.RecordDeleted=0 AND OrderDetail.RecordDeleted=0 AND Orders.OrderID=" + orderID;
                ResultSet rs = dbHandler.queryToResultSet(sqlQuery);
                ArrayList<HashMap> resultList;
                try {
                    resultList = dbHandler.resultSetToListMap(rs);
                } finally {
                    rs.close();
                }

                Orders orderHeader = getOrderHeader(resultList);
                // A null header means the customer or manufacturer could not be found locally even
                // after importing, so no order or detail rows are written.
                if(orderHeader != null) {
                    orderDownloaded = saveOrderHeader(orderHeader);
                    ArrayList<OrderDetail> orderDetails = getOrderDetails(resultList);
                    // Details are saved only after the header insert has produced the local key
                    // they are linked to.
                    saveOrderDetails(orderDetails, orderDownloaded);

                    // This writes the header again after saveOrderHeader has set its record ID,
                    // once all detail rows exist.
                    SQLiteHandler.getInstance(callingActivity).update(orderHeader);
                }
            } finally {
                dbHandler.close();
            }

        } catch (Exception e) {
            RTLogger.e("PullOrderActivity", "Error grabbing order " + orderID, e);
        }

        return orderDownloaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(callingActivity, "Downloading Order", "Please wait while the order is downloaded from the Main Office", true);
    }

    @Override
    protected void onPostExecute(Long orderDownloaded) {
        super.onPostExecute(orderDownloaded);
        progressDialog.dismiss();

        // Only a non-negative local key is passed to the activity; on failure the progress dialog
        // is dismissed and nothing else happens.
        if(orderDownloaded > -1) {
            ((IPullOrderActivity) callingActivity).onOrderDownloaded(orderDownloaded);
        }
    }

    /**
     * A catalog item that already carries a positive local record ID is kept. Otherwise the ID is
     * looked up in the local Catalog table by catalog number plus description together.
     */
    private long findCatalogID(Catalog catalog) {
        if(catalog.getRecordID() > 0) {
            return catalog.getRecordID();
        } else {
            Cursor catalogCursor = SQLiteHandler.getInstance(callingActivity).query("Catalog", null, "CatalogNumber=? AND Description=?",
                    new String[] {catalog.getCatalogNumber(), catalog.getDescription() });

            long recordID = catalog.getSingleFromCursor(catalogCursor, new Catalog()).getPrimaryKeyValue();

            SQLiteHandler.getInstance(callingActivity).closeCursor(catalogCursor);

            return recordID;
        }
    }

    /**
     * Builds the select list from the keys of both mapping tables, so every mapped header and
     * detail column comes back in the joined row.
     */
    private String getOrderColumns() {
        // Fields that have spaces in them need to be wrapped in brackets for MS SQL
        String columnNames = StringUtil.implode(",", MSSQLMappings.OrderMappings.keySet().toArray()) + "," +
                StringUtil.implode(",", MSSQLMappings.OrderDetailMappings.keySet().toArray());

        // Put the Orders.OrderID reference in to avoid conflicts with the OrderDetails.OrderID
        columnNames = columnNames.replace("OrderID,", "Orders.OrderID,");
        // Each replace rewrites every match that is followed by a comma, so the last name in the
        // list, which has no trailing comma, is left unchanged.
        columnNames = columnNames.replace("OrderLink,", "Orders.OrderLink,");
        columnNames = columnNames.replace("Customer ID,", "[Customer ID],");
        columnNames = columnNames.replace("Seasonal Name,", "[Seasonal Name],");

        return columnNames;
    }

    /**
     * Each joined row becomes one OrderDetail. Columns without a detail mapping are skipped, and
     * values are converted by the mapping's type tag.
     */
    private ArrayList<OrderDetail> getOrderDetails(ArrayList<HashMap> resultList)  {
        ArrayList<OrderDetail> orderDetails = new ArrayList<>();

        for(int i=0; i<resultList.size(); i++) {
            HashMap resultMap = resultList.get(i);
            OrderDetail orderDetail = new OrderDetail();

            Iterator resultIt = resultMap.keySet().iterator();
            while(resultIt.hasNext()) {
                String fieldName = (String)resultIt.next();
                Pair mappedValue = MSSQLMappings.OrderDetailMappings.get(fieldName);

                if(mappedValue == null)
                    continue;

                if(((String) mappedValue.second).equals("TEXT")) {
                    if(resultMap.get(fieldName) != null)
                        orderDetail.setProperty((String)mappedValue.first, String.valueOf(resultMap.get(fieldName)));
                } else if(((String) mappedValue.second).equals("INTEGER")) {
                    // SQL Server bit columns arrive as Boolean and are stored as 1 or 0; other
                    // integer values are parsed from their text form.
                    if(resultMap.get(fieldName).getClass() == Boolean.class)
                        orderDetail.setProperty((String) mappedValue.first, (long) ((Boolean) resultMap.get(fieldName) ? 1 : 0));
                    else
                        orderDetail.setProperty((String) mappedValue.first, Long.valueOf(resultMap.get(fieldName).toString()).longValue());
                } else if(((String) mappedValue.second).equals("REAL")) {
                    // Long and Double values are converted through their text form, and BigDecimal
                    // directly; values of any other type, including null, leave the property
                    // unset.
                    if(resultMap.get(fieldName) instanceof Long || resultMap.get(fieldName) instanceof Double)
                        orderDetail.setProperty((String)mappedValue.first, Doubles.tryParse(resultMap.get(fieldName).toString()).doubleValue());
                    else if (resultMap.get(fieldName) instanceof BigDecimal)
                        orderDetail.setProperty((String)mappedValue.first, ((BigDecimal) resultMap.get(fieldName)).doubleValue());
                }
            }

            // The catalog item is given a local record ID so the saved detail points at the local
            // catalog row.
            orderDetail.getOriginalItem().setRecordID(findCatalogID(orderDetail.getOriginalItem()));

            orderDetails.add(orderDetail);
        }

        return orderDetails;
    }

    /**
     * Only the first row is read because the header columns repeat on every joined row. Columns
     * that are null or have no header mapping are skipped.
     */
    private Orders getOrderHeader(ArrayList<HashMap> resultList) {
        HashMap resultMap = resultList.get(0);
        Orders orderHeader = new Orders();

        Iterator resultIt = resultMap.keySet().iterator();
        while(resultIt.hasNext()) {
            String fieldName = (String)resultIt.next();
            Pair mappedValue = MSSQLMappings.OrderMappings.get(fieldName);

            if(mappedValue == null || resultMap.get(fieldName) == null)
                continue;

            if(((String) mappedValue.second).equals("TEXT")) {
                orderHeader.setProperty((String)mappedValue.first, String.valueOf(resultMap.get(fieldName)));
                // The ship-to original ID is seeded from the customer ID, and the CustomerShip
                // lookup below uses it.
                if(((String)mappedValue.first).equals("OriginalCustomerID"))
                    orderHeader.setProperty("OriginalCustomerShipID", String.valueOf(resultMap.get(fieldName)));
            } else if(((String) mappedValue.second).equals("INTEGER")) {
                // Unlike the detail mapping, non-Boolean integers are cast straight to Long here.
                if(resultMap.get(fieldName).getClass() == Boolean.class)
                    orderHeader.setProperty((String) mappedValue.first, (long) ((Boolean) resultMap.get(fieldName) ? 1 : 0));
                else
                    orderHeader.setProperty((String)mappedValue.first, ((Long)resultMap.get(fieldName)).longValue());
            } else if(((String) mappedValue.second).equals("REAL")) {
                orderHeader.setProperty((String)mappedValue.first, ((Double)resultMap.get(fieldName)).doubleValue());
            }
        }

        SQLiteHandler db = SQLiteHandler.getInstance(callingActivity);
        Cursor customerCursor = db.query("Customer", new String[] {"RecordID"}, "OriginalID=?", new String[] { orderHeader.getOriginalCustomerID() });

        // A customer missing locally triggers an import, followed by a second query. A failed
        // import is only logged, and the second query then decides whether the order can be kept.
        if(customerCursor.getCount() <= 0) {
            try {
                importCustomerFromMainOffice(orderHeader.getOriginalCustomerID());
            } catch (Exception e) {
                RTLogger.e(getClass().getSimpleName(), "Error importing customer/customer ship from main office for Customer ID: " + orderHeader.getOriginalCustomerID() + " and Customer Ship ID: " + orderHeader.getOriginalCustomerShipID());
            }

            db.closeCursor(customerCursor);
            customerCursor = db.query("Customer", new String[] {"RecordID" }, "OriginalID=?",
                    new String[] {orderHeader.getOriginalCustomerID()});
        }

        if(!customerCursor.moveToFirst()) {
            db.closeCursor(customerCursor);
            return null;
        }
        orderHeader.setCustomerID(customerCursor.getLong(0));
        db.closeCursor(customerCursor);

        Cursor customerShipCursor = db.query("CustomerShip", new String[] {"RecordID"}, "OriginalID=?",
                    new String[] { orderHeader.getOriginalCustomerShipID() });

        // The ship-to address is optional: when no local CustomerShip row matches, CustomerShipID
        // is left unset and the order is still kept.
        if(customerShipCursor.getCount() > 0) {
            customerShipCursor.moveToFirst();
            orderHeader.setCustomerShipID(customerShipCursor.getLong(0));
        }
        db.closeCursor(customerShipCursor);

        Cursor manufacturerCursor = db.query("Manufacturer", new String[] {"RecordID"}, "OriginalID=?",
                new String[] { orderHeader.getOriginalManufacturerID() });

        // The manufacturer follows the same import-then-requery steps as the customer and is
        // likewise required.
        if(manufacturerCursor.getCount() <= 0) {
            try {
                importManufacturerFromMainOffice(orderHeader.getOriginalManufacturerID());
            } catch (Exception e) {
                RTLogger.e(getClass().getSimpleName(), "Error importing manufacturer from main office: " + orderHeader.getOriginalManufacturerID(), e);
            }

            db.closeCursor(manufacturerCursor);
            manufacturerCursor = db.query("Manufacturer", new String[] {"RecordID" }, "OriginalID=?",
                    new String[] {orderHeader.getOriginalManufacturerID()});
        }

        if(!manufacturerCursor.moveToFirst()) {
            db.closeCursor(manufacturerCursor);
            return null;
        }
        orderHeader.setManufacturerID(manufacturerCursor.getLong(0));
        db.closeCursor(manufacturerCursor);

        return orderHeader;
    }

    private void importCustomerFromMainOffice(String originalCustomerID) {
        // Longs.tryParse returns null for text that is not a whole number, and that null is what
        // runCustomerImport receives.
        Long originalIDLong = Longs.tryParse(originalCustomerID);
        new PullSelectedCustomerProcess(callingActivity, currentUser).runCustomerImport(originalIDLong);
    }

    private void importManufacturerFromMainOffice(String originalID) throws ClassNotFoundException, SQLException, InstantiationException, IOException, IllegalAccessException {
        GenericDBHandler mssqlHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, ActivityUtil.getSyncIP(callingActivity));
        mssqlHandler.connect();

        try {
            // The full manufacturer sync query is run, and the wanted row is picked out on the
            // client by comparing OriginalID values.
            ResultSet rs = mssqlHandler.queryToResultSet(Manufacturer.syncQuery);
            try {
                while(rs.next()) {
                    // Every row whose OriginalID matches is inserted, so duplicate rows on the
                    // server become duplicate local rows.
                    if(rs.getString("OriginalID").equals(originalID)) {
                        Manufacturer manufacturer = (Manufacturer) AbstractTable.resultSetToITable("Manufacturer", rs);
                        SQLiteHandler.getInstance(callingActivity).insert(manufacturer);
                    }
                }
            } finally {
                rs.close();
            }
        } finally {
            mssqlHandler.close();
        }
    }

    /**
     * Each detail gets the local header key as its OrderID before insert, and then its own new
     * local key as its record ID.
     */
    private void saveOrderDetails(ArrayList<OrderDetail> orderDetails, long orderDownloaded) {
        SQLiteHandler db = SQLiteHandler.getInstance(callingActivity);

        for(int i=0; i<orderDetails.size(); i++) {
            OrderDetail o = orderDetails.get(i);
            o.setOrderID(orderDownloaded);

            long primaryKeyValue = db.insert(orderDetails.get(i));
            orderDetails.get(i).setRecordID(primaryKeyValue);
        }
    }

    /**
     * The header object receives its new local record ID, which is also returned for linking the
     * details.
     */
    private long saveOrderHeader(Orders orderHeader) {
        long primaryKeyValue = SQLiteHandler.getInstance(callingActivity).insert(orderHeader);
        orderHeader.setRecordID(primaryKeyValue);
        return primaryKeyValue;
    }
}
