package com.android.reptime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Pair;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;

/**
 * Handles the process of submitting the current customer selected by the user to the
 * main office.  Update main office customer if they exist or create a new one and store them on the database.
 */
public class CustomerSubmitProcess extends AsyncTask<Customer, Integer, String> {
    /**
     * The current activity
     */
    private Activity activity;
    /**
     * Currently logged in user
     */
    private Salesperson currentUser;
    /**
     * The total number of customers added or updated during the process
     */
    private int customerUpdateCount;
    /**
     * Whether the submit stopped because of an error
     */
    private boolean submitFailed;
    
    /**
     * Create the task with the needed activity and current user
     * 
     * @param activity The current activity that created the task
     * @param currentUser The currently logged in user
     */
    public CustomerSubmitProcess(Activity activity, Salesperson currentUser) {
        this.activity = activity;
        this.currentUser = currentUser;
    }
    
    /**
     * Runs off the UI thread. One connection serves all customers and is closed in the finally
     * block.
     */
    @Override
    protected String doInBackground(Customer... customers) {
        final GenericDBHandler mainOfficeDBHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, ActivityUtil.getSyncIP(activity));
        
        try {

            mainOfficeDBHandler.connect();
            
            customerUpdateCount = 0;
            
            for (Customer customer : customers) {
                // A fresh OrderSubmitProcess is made for each customer.
                OrderSubmitProcess orderSubmitProcess = new OrderSubmitProcess(activity, currentUser.getSalespersonName());
                boolean customerSubmitted = false;

                for (ITable iTable : customer.getCustomerShips(activity)) {
                    CustomerShip customerShip = (CustomerShip) iTable;
                    // The update path is taken only when both the customer and this ship already
                    // have an original ID. Otherwise the pair is added as new.
                    if (customer.getOriginalID() != null && customerShip.getOriginalID() != null) {
                        /* the customer already exists, so update their information */
                        orderSubmitProcess.updateCustomer(customer, customerShip, mainOfficeDBHandler);
                        
                        orderSubmitProcess.updateContacts(customer, mainOfficeDBHandler);
                        customerSubmitted = true;
                        
                    } else {
                        /* the customer is new, so create them in the database */
                        Pair<String, String> newCustomerPkID = orderSubmitProcess.addNewCustomer(customer, customerShip, mainOfficeDBHandler);
    
                        // CUSTOMER_NOT_ADDED means the add failed. In that case nothing is stored
                        // locally and nothing is counted.
                        if (!newCustomerPkID.first.equals(OrderSubmitProcess.CUSTOMER_NOT_ADDED)) {
                            /* store the returned ids so that they can be used in future updates */
                            if (customer.getOriginalID() == null ||
                                customer.getOriginalID().equals(OrderSubmitProcess.CUSTOMER_NOT_ADDED) ||
                                customer.getOriginalID().equals("0")) {
                                customer.setOriginalID(newCustomerPkID.first);
                            }
                            
                            customerShip.setOriginalID(newCustomerPkID.second);
                            
                            // The returned IDs are saved locally so the next submit takes the
                            // update path.
                            SQLiteHandler.getInstance(activity).update(customer);
                            SQLiteHandler.getInstance(activity).update(customerShip);
                            
                            orderSubmitProcess.updateContacts(customer, mainOfficeDBHandler);
                            
                            // The customer is counted once after all of its ships are handled.
                            customerSubmitted = true;
                        }
                    }
                }
                if (customerSubmitted) {
                    this.customerUpdateCount++;
                }
            }
        } catch (Exception e) {
            submitFailed = true;
            RTLogger.e(getClass(), "Error submitting customer to main office", e);
        } finally {
            if (mainOfficeDBHandler.isConnected()) {
                try {
                    mainOfficeDBHandler.close();
                } catch (Exception e) {
                    RTLogger.e(getClass(), "Error closing DB connection", e);
                }
            }
        }
        
        return "";
    }
    
    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The number shown is the count of customers added or updated.
        if (submitFailed) {
            builder.setMessage("An error occurred while submitting to the main office database.");
        } else {
            builder.setMessage("Submitted " + customerUpdateCount + " customer" + (customerUpdateCount > 1 ? "s" : "") + " to the main office database.");
        }
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();        
    }
}
