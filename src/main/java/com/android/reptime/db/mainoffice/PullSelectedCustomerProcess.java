/*
 * Copies one customer, chosen by its main-office ID, from the main-office MSSQL database into the
 * device's SQLite database on a background thread, with a progress dialog while it runs and an
 * alert for the result. doInBackground passes the first ID to runCustomerImport. That method skips
 * customers already stored locally, then reads the customer row and builds the customer and ship
 * records from it. It inserts both, plus the customer's contacts and the current salesperson's
 * assignment, inside one SQLite transaction. getObject turns each result row into a table object
 * through the MSSQLMappings column maps, and the status code returned to onPostExecute picks the
 * alert.
 */
package com.android.reptime.db.mainoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Pair;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.MSSQLMappings;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerSalesperson;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.collect.ImmutableMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class PullSelectedCustomerProcess extends AsyncTask<Long, Integer, Integer> {
    /**
     * Status codes passed from doInBackground to onPostExecute, where any value of zero or more
     * counts as success.
     */
    private final Integer CUSTOMER_ADDED = 1;
    private final Integer CUSTOMER_NOT_ADDED_NO_PARAMS = -5;
    private final Integer CUSTOMER_NOT_ADDED = -1;
    private final Integer CUSTOMER_EXISTS = -3;

    /**
     * Its name filters the main-office assignment query, and its record ID becomes the salesperson
     * ID of the stored assignment.
     */
    Salesperson currentUser;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is set only once execute has
     * started the task.
     */
    ProgressDialog progressDialog;
    Activity callingActivity;

    public PullSelectedCustomerProcess(Activity _callingActivity, Salesperson _currentUser) {
        currentUser = _currentUser;
        callingActivity = _callingActivity;
    }

    @Override
    protected Integer doInBackground(Long... params) {

        // Only params[0] is imported and any further IDs are ignored; a call with no IDs returns
        // -5 without touching either database.
        if (params == null || params.length <= 0) {
            return CUSTOMER_NOT_ADDED_NO_PARAMS;
        }
        return runCustomerImport(params[0]);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The final true argument makes the dialog indeterminate, since the import reports no
        // progress steps.
        progressDialog = ProgressDialog.show(callingActivity, "Downloading Customer",
                "Please wait while the customer is downloaded from the Main Office", true);

    }

    @Override
    protected void onPostExecute(Integer i) {
        super.onPostExecute(i);
        // Dismissed before any result alert so the two dialogs never overlap.
        progressDialog.dismiss();

        // Codes are checked in order: 1 shows success, -3 and -1 get their own alerts, and -5
        // matches no branch, so nothing is shown for a call made without an ID.
        if (i > -1) {
            // downloaded successfully
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(callingActivity);
                    alert.setTitle("Customer Added")
                            .setMessage("The customer has been downloaded to your device. You can now select this customer for new orders")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    alert.show();
                }
            });
        } else if (i == CUSTOMER_EXISTS) {
            // customer already on the device
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
                    builder.setTitle("Customer Not Added")
                            .setMessage("The customer already exists in your database.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        } else if (i == CUSTOMER_NOT_ADDED) {
            // problem downloading customer
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
                    builder.setTitle("Customer Not Added")
                            .setMessage("There was an error adding the customer to the database. The customer was not added at this time.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        }
    }

    /**
     * Fetches only the current salesperson's row from the main-office assignment table for this
     * customer and stores it with the local customer and salesperson IDs in place of the
     * main-office ones. The built OriginalID joins name and ID, so salesperson "X" and customer 42
     * give "X_42". Only the first row is used. When no row matches, nothing is stored. A
     * non-numeric originalID throws NumberFormatException, which reaches the caller's transaction
     * and rolls it back.
     */
    private void addAssignments(GenericDBHandler db, String originalID, long newCustomerID) throws SQLException {
        String query =
                "SELECT [Salesman Name]+'_'+cast([Customer ID] as nvarchar(20)) as OriginalID, " +
                        "KeyAccount as IsSecondary " +
                        " FROM [Customer Salesmen] " +
                        "WHERE RecordDeleted=0 AND [Customer ID]=" + Long.parseLong(originalID) +
                        " AND [Salesman Name]=" + StringUtil.StringQuote(currentUser.getSalespersonName());
        ResultSet rs = db.queryToResultSet(query);
        ArrayList<HashMap> result = db.resultSetToListMap(rs);
        // The rows have already been copied into maps, so the result set can be closed before they
        // are used.
        rs.close();

        if (result.size() > 0) {
            CustomerSalesperson assignment = getCustomerSalesperson(result);
            assignment.setCustomerID(newCustomerID);
            assignment.setSalespersonID(currentUser.getRecordID());
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(callingActivity);
            dbHandler.insert(assignment);
        }
    }

    /**
     * Stores every non-deleted main-office contact of the customer, each pointed at the new local
     * customer ID. isnull turns a missing extension into an empty string; without it, SQL Server's
     * default string concatenation with NULL would null out the whole phone number.
     */
    private void addContacts(GenericDBHandler mssqlHandler, String originalCustomerID, long newCustomerID) throws SQLException {
        String query =
                "SELECT ID+0 as OriginalID, [Contact Name] as ContactName, Title as Title, [Phone 1] + isnull(Phone1Ex,'') as PhoneNumber, "
                        + "[Phone 2] + isnull(Phone2Ex,'') as PhoneNumberAlternate, Fax as Fax, ContactEmail as Email, [Salesman Name] as Salesperson, "
                        + "[Last Contacted] as LastContactDate, [Next Contact] as NextContactDate, Memo as Notes "
                        + "FROM [Customer Contact] "
                        + "WHERE RecordDeleted=0 AND [Customer ID]=" + Long.parseLong(originalCustomerID);
        ResultSet rs = mssqlHandler.queryToResultSet(query);
        ArrayList<HashMap> result = mssqlHandler.resultSetToListMap(rs);
        rs.close();
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                CustomerContact contact = getCustomerContact(result, i);
                contact.setCustomerID(newCustomerID);
                SQLiteHandler handler = SQLiteHandler.getInstance(callingActivity);
                handler.insert(contact);
            }
        }
    }

    /**
     * Looks the main-office ID up in the local Customer table's OriginalID column, bound as a
     * string argument. The cursor is closed on both paths before the answer is returned.
     */
    private boolean customerExists(Long originalID) {
        String whereClause = "OriginalID=?";
        String[] whereArgs = new String[]{originalID + ""};
        SQLiteHandler db = SQLiteHandler.getInstance(callingActivity);
        Cursor c = db.query("Customer", null, whereClause, whereArgs);
        if (c.getCount() > 0) {
            SQLiteHandler.getInstance(callingActivity).closeCursor(c);
            return true;
        } else {
            SQLiteHandler.getInstance(callingActivity).closeCursor(c);
            return false;
        }
    }

    /**
     * Returns CUSTOMER_EXISTS before any main-office connection is opened. Any exception,
     * including one rethrown after a rollback, is logged and turned into CUSTOMER_NOT_ADDED. The
     * connection is closed whatever happens.
     */
    public int runCustomerImport(Long originalID) {
        // Check if the selected customer exists first, don't import it if it does
        if (customerExists(originalID)) {
            return CUSTOMER_EXISTS;
        }

        int result = CUSTOMER_NOT_ADDED;
        GenericDBHandler db = null;
        try {
            db = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, ActivityUtil.getSyncIP(callingActivity));
            db.connect();

            // Bill and ship columns come back in the same single row, so getCustomer and
            // getCustomerShip both read row 0 of mainRow.
            String query = "SELECT " + getCustomerColumns() + " FROM Customers WHERE RecordDeleted=0 AND [Customer ID]=" + originalID;
            ResultSet rs = db.queryToResultSet(query);
            ArrayList<HashMap> mainRow = db.resultSetToListMap(rs);
            rs.close();
            if (mainRow.size() > 0) {
                // construct customer and 'ship' record
                Customer newCustomer = getCustomer(mainRow);
                CustomerShip newShip = getCustomerShip(mainRow);
                if (newCustomer != null && newShip != null) {
                    SQLiteHandler handler = SQLiteHandler.getInstance(callingActivity);
                    // The customer is inserted first because its returned local row ID becomes the
                    // foreign key for the ship record, contacts and assignment. All four are kept
                    // together: a failed contacts or assignment query rolls the customer back.
                    handler.startTransaction();
                    try {
                        long newCustomerID = handler.insert(newCustomer);
                        newShip.setCustomerID(newCustomerID);
                        handler.insert(newShip);

                        addContacts(db, String.valueOf(originalID), newCustomerID);
                        addAssignments(db, String.valueOf(originalID), newCustomerID);
                        handler.commitTransaction();
                    } catch (Exception e) {
                        handler.rollbackTransaction();
                        // Rethrown after the rollback so the outer catch logs the failure and
                        // reports CUSTOMER_NOT_ADDED instead of success.
                        throw e;
                    }
                }
                result = CUSTOMER_ADDED;
            } else {
                // Reached when no non-deleted customer has this ID in the main office.
                RTLogger.e(getClass(), "Error finding customer in main office database.");
                result = CUSTOMER_NOT_ADDED;
            }
        } catch (Exception ex) {
            RTLogger.e(getClass().getSimpleName(), "Error grabbing customer " + originalID, ex);
            result = CUSTOMER_NOT_ADDED;
        } finally {
            // db stays null if building the handler threw. A failure while closing is only logged,
            // so it cannot replace a result that was already decided.
            if (db != null) {
                try {
                    db.close();
                } catch (Exception closeEx) {
                    RTLogger.e(getClass().getSimpleName(), "Error closing main office connection", closeEx);
                }
            }
        }
        return result;
    }

    private Customer getCustomer(ArrayList<HashMap> map) {
        return (Customer) getObject(map, new Customer(), Customer.class, MSSQLMappings.CustomerBillMappings);
    }

    /**
     * Wraps each mapped column name in brackets so names with spaces stay valid in SQL Server.
     * Bill keys a, b and ship key c give "[a],[b],[c]".
     */
    private String getCustomerColumns() {
        String columns = "[" + StringUtil.implode("],[", MSSQLMappings.CustomerBillMappings.keySet().toArray()) + "],";
        columns += "[" + StringUtil.implode("],[", MSSQLMappings.CustomerShipMappings.keySet().toArray()) + "]";
        return columns;
    }

    /**
     * rowIndex picks the contact row, since a customer can have several contacts, unlike the
     * single customer and assignment rows.
     */
    private CustomerContact getCustomerContact(ArrayList<HashMap> map, int rowIndex) {
        return (CustomerContact) getObject(map, new CustomerContact(), CustomerContact.class, MSSQLMappings.CustomerContactMappings, rowIndex);
    }

    private CustomerSalesperson getCustomerSalesperson(ArrayList<HashMap> map) {
        return (CustomerSalesperson) getObject(map, new CustomerSalesperson(), CustomerSalesperson.class, MSSQLMappings.CustomerSalespersonMappings);
    }

    private CustomerShip getCustomerShip(ArrayList<HashMap> customerRow) {
        return (CustomerShip) getObject(customerRow, new CustomerShip(), CustomerShip.class, MSSQLMappings.CustomerShipMappings);
    }

    /**
     * Convenience form that always reads row 0.
     */
    private ITable getObject(ArrayList<HashMap> map, ITable inputObject, Class classType, ImmutableMap<String, Pair> mappings) {
        return getObject(map, inputObject, classType, mappings, 0);
    }

    /**
     * Builds a new instance through the no-argument constructor. inputObject is returned only if
     * that construction fails. Each mapping is keyed by result column name. Pair.first is the
     * property name and Pair.second is the SQLite type (TEXT, INTEGER or REAL). Unmapped columns
     * and null values are skipped. If a step fails, the error is logged and the object is returned
     * with the properties set up to that point. Callers check that the row exists before calling.
     */
    private ITable getObject(ArrayList<HashMap> map, ITable inputObject, Class classType, ImmutableMap<String, Pair> mappings, int rowIndex) {
        ITable newObject = inputObject;
        try {
            newObject = (ITable) classType.getConstructor().newInstance();

            HashMap currentRow = map.get(rowIndex);
            for (Object column : currentRow.keySet()) {
                // Mappings are looked up by the row's column name, so the query aliases must match
                // the mapping keys.
                Pair<String, String> fieldType = mappings.get(column);
                if (fieldType != null && currentRow.get(column) != null) {
                    if (fieldType.second.equals("TEXT"))
                        newObject.setProperty(fieldType.first, String.valueOf(currentRow.get(column)));
                    else if (fieldType.second.equals("INTEGER")) {
                        // An INTEGER column may arrive as a Boolean, as with bit fields, and is
                        // stored as 1 or 0. Any other value is cast to Long, so a different
                        // numeric type throws ClassCastException. That ends the loop, and the
                        // properties set so far are kept.
                        if (currentRow.get(column).getClass() == Boolean.class)
                            newObject.setProperty(fieldType.first, ((Boolean) currentRow.get(column)) ? 1 : 0);
                        else
                            newObject.setProperty(fieldType.first, ((Long) currentRow.get(column)).longValue());
                    } else if (fieldType.second.equals("REAL"))
                        newObject.setProperty(fieldType.first, ((Double) currentRow.get(column)).doubleValue());
                }
            }
        } catch (Exception ex) {
            RTLogger.e(getClass(), "Error creating object " + classType.getSimpleName(), ex);
        }
        return newObject;
    }
}
