/*
 * Shows the selected customer's wish-list items in a nearly full-screen dialog and emails them to
 * that customer's shipping address. The hosting OrdersActivity supplies the selected customer,
 * ship location and current user to every later step. The item list comes from a Catalog-WishList
 * join. emailWishList turns the list plus the typed notes into a message body and picks the sender
 * address from preferences. It then hands the send to WishListEmailTask, whose success handler
 * deletes the customer's wish-list rows. An argument passed to the factory can make the email
 * start by itself once the view is laid out.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CatalogAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.pdf.WishListCopy;
import com.android.reptime.tblObjects.WishList;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.EmailUtil;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

/**
 * Email Wish List/Interested Items list.
 * Use the {@link EmailWishListDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailWishListDialogFragment extends DialogFragment {
    /**
     * Value stored under ARG_POST_ON_CREATE_ACTION; it is the only action onViewCreated acts on,
     * and it starts emailWishList.
     */
    public static final String ARG_EMAIL_WISH_LIST = "argEmailWishList";
    /**
     * Bundle key read in onViewCreated; newInstance(String) is the shown way it gets set.
     */
    public static final String ARG_POST_ON_CREATE_ACTION = "argOnCreateAction";

    private Button buttonEmailWishList;
    private TextView customerEmailField;
    private ImageButton btnCustomerEmailEdit;
    private ListView listViewItems;
    private EditText txtNotes;
    private CatalogAdapter catalogAdapter;

    public static String TAG = "EmailWishListDialogFragment";
    public static final String EMAIL_SUBJECT = "Here is your Interested Items List";
    public static final int SECTION_NUMBER = 184;

    /**
     * Set from the inflated view's context in initFields; the adapter, the database handler, the
     * send task and its toast all use it.
     */
    Context context;

    /**
     * Cast from getActivity in initFields, so the host must be an OrdersActivity; it provides the
     * selected customer, ship location and current user.
     */
    public OrdersActivity ordersActivity;


    public static EmailWishListDialogFragment newInstance() {
        return new EmailWishListDialogFragment();
    }

    /**
     * @param postOnCreateAction this will contain a string to be executed by the onViewCreated method
     * @return EmailWishListDialogFragment
     */
    public static EmailWishListDialogFragment newInstance(String postOnCreateAction) {
        // The action is kept in the fragment arguments, so a re-created fragment gets it again and
        // onViewCreated runs it again.
        EmailWishListDialogFragment fragment = new EmailWishListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST_ON_CREATE_ACTION, postOnCreateAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initFields must run first, because initFieldValues and initListeners use the views and
        // the ordersActivity it sets.
        final View view = inflater.inflate(R.layout.fragment_email_wish_list_dialog, container);
        initFields(view);
        initFieldValues();

        getDialog().setTitle("Items on Favorites List");
        // onStart later replaces this MATCH_PARENT layout with an explicit pixel size.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initListeners();
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // newInstance() without arguments leaves this null, so no action runs.
        final Bundle args = getArguments();

        // Run the requested post-create action once the view is laid out.
        final View view = v;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.containsKey(ARG_POST_ON_CREATE_ACTION)) {
                    String action = args.getString(ARG_POST_ON_CREATE_ACTION);
                    // A key mapped to null returns null here, and switching on a null string would
                    // throw, so it returns early.
                    if (action == null) {
                        return;
                    }
                    // Any action string other than ARG_EMAIL_WISH_LIST falls through the switch
                    // and does nothing.
                    switch (action) {
                        case ARG_EMAIL_WISH_LIST:
                            emailWishList();
                            break;
                    }

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Uses the screen size in pixels. For example, a 1080x1920 display gives a dialog of 1080
        // by 1880.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sets the size before super.onStart and overrides the MATCH_PARENT from onCreateView,
        // leaving a 40-pixel strip at the bottom.
        getDialog().getWindow().setLayout(width, height - 40);
        super.onStart();
    }

    private void deleteWishLists() {
        // Re-reads the rows through getWishList, so it removes whatever the selected customer has
        // when it runs; an empty or failed read deletes nothing.
        SQLiteHandler handler = SQLiteHandler.getInstance(context);

        for (WishList wishList : getWishList()) {
            handler.delete(wishList);
        }
    }

    private void emailWishList() {
        try{
            // Any failure from here on, including a missing customer, ends in the catch below; it
            // is only logged, so the user sees no message and nothing is sent.
            WishListCopy copy = new WishListCopy(
                    getWishList(),
                    ordersActivity.getSelectedCustomer().getCustomerName(),
                    ordersActivity.getCurrentUser().getSalespersonID(),
                    txtNotes.getText().toString(),
                    context);
            copy.initTemplate();

            final String emailBody = copy.generateWishListCopy();
            // For example, "Here is your Interested Items List from " followed by the company
            // name.
            final String emailSubject = EMAIL_SUBJECT + " from " + ActivityUtil.getCompanyName(ordersActivity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ordersActivity);
            String userEmail = "";
            final EditText inputEmail = new EditText(ordersActivity);
            // The sender preference defaults to "Order Writer Email", so with no saved choice the
            // order writer address is used; any other stored value selects the global address.
            String prefVal = prefs.getString(getString(R.string.preference_senders_email_key), "Order Writer Email");

            if (prefVal.equals("Order Writer Email")) {
                userEmail = prefs.getString(ordersActivity.getString(R.string.preference_order_writer_email_key), "");
                String mo_global_email = prefs.getString(ordersActivity.getString(R.string.preference_mo_global_email_key), "");
            } else {
                userEmail = prefs.getString(ordersActivity.getString(R.string.preference_mo_global_email_key), "");
                String order_writer_email = prefs.getString(ordersActivity.getString(R.string.preference_order_writer_email_key), "");
            }

            // The recipient is the selected ship location's address, the same field the edit
            // button in initListeners sets.
            final String customerEmail = ordersActivity.getSelectedCustomerShip().getEmail();

            // There are three cases. With no sender but a recipient, it prompts for a sender
            // address. With no recipient, it only explains and sends nothing. Otherwise the mail
            // goes straight out and this fragment closes; only this third case dismisses the
            // fragment.
            if (StringUtil.isEmptyString(userEmail) && !StringUtil.isEmptyString(customerEmail)) {
                new AlertDialog.Builder(ordersActivity)
                        .setTitle("Email Address")
                        .setView(inputEmail)
                        .setMessage("We're sorry, there is no email address on file for the salesperson. Please add this users email address or press OK" +
                                " to use 'orders@sender.example'. Note: You won't be getting any replies if you use 'orders@sender.example'.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String repEmail = inputEmail.getText().toString();
                                // A blank entry sends from the fixed address named in the message
                                // and saves nothing. A typed address is stored as the order writer
                                // email, so a later send finds it and skips this prompt while that
                                // preference is selected.
                                if (StringUtil.isEmptyString(repEmail)) {
                                    repEmail = "orders@sender.example";
                                } else {
                                    // Save this as order writer email
                                    ActivityUtil.savePreference(ordersActivity, getString(R.string.preference_order_writer_email_key), repEmail);
                                }

                                new WishListEmailTask(context,
                                        customerEmail,
                                        repEmail,
                                        emailSubject,
                                        emailBody).execute();

                                // Only the prompt closes; the wish-list dialog stays open behind
                                // the progress dialog.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else if (StringUtil.isEmptyString(customerEmail)) {
                new AlertDialog.Builder(ordersActivity)
                        .setTitle("Email Address")
                        .setMessage("We're sorry, there is no email address on file. Add a valid email address for the Shipping Location. " +
                                "Then retry sending wish list again. ")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                new WishListEmailTask(
                        context,
                        customerEmail,
                        userEmail,
                        emailSubject,
                        emailBody).execute();
                // Closes the wish-list dialog right after starting the task; the task keeps
                // running and shows its progress over ordersActivity.
                dismiss();
            }
        } catch(Exception ex){
            RTLogger.e(getClass().getName(), "Error sending wish list email", ex);
        }
    }

    /**
     * Sends on a background thread. doInBackground catches every error and returns null when the
     * send threw, so onPostExecute deletes the wish list and shows "Email Sent" only after a
     * successful send. A cancelled task skips onPostExecute, so nothing is deleted.
     */
    class WishListEmailTask extends AsyncTask<String, Void, String> {
        String customerEmail;
        String userEmail;
        String subject;
        String message;
        Context context;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog;

        public WishListEmailTask(
                Context context,
                String customerEmail,
                String userEmail,
                String subject,
                String message) {
            this.context = context;
            this.customerEmail = customerEmail;
            this.userEmail = userEmail;
            this.subject = subject;
            this.message = message;
        }

        @Override
        protected String doInBackground(String... params) {
                try {
                    // The recipient goes first and the sender second, in the order both call sites
                    // pass them.
                    EmailUtil.emailFromSMTP(context, customerEmail, userEmail, subject, message);
                } catch (Exception ex) {
                    RTLogger.e(getClass().getName(), "Error sending wish list email", ex);
                    return null;
                }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on ordersActivity rather than on this dialog; in the direct-send case this
            // dialog is dismissed right after execute.
            progressDialog = new ProgressDialog(ordersActivity);
            progressDialog.setMessage("Emailing Wish List. Please wait.");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog but a touch outside cannot; cancelling calls
            // cancel(true), which asks for the running send to be interrupted.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Deletes from the database only; the list already on screen keeps its cursor and is
            // not refreshed here.
            if (result != null) {
                deleteWishLists();
            }
            progressDialog.dismiss();
            Toast.makeText(context, result != null ? "Email Sent" : "Error sending wish list email", Toast.LENGTH_LONG).show();
        }
    }

    private CatalogAdapter getAdapter() {
        SQLiteHandler handler = SQLiteHandler.getInstance(context);

        // Lists the Catalog rows whose RecordID appears in the customer's WishList rows, sorted by
        // CatalogNumber. ManufacturerID is exposed as _id, the row-id column name that Android's
        // CursorAdapter reads.
        String qry = "SELECT *, c.ManufacturerID as _id " +
                " FROM Catalog c" +
                " INNER JOIN WishList w ON w.CatalogID = c.RecordID" +
                " WHERE w.CustomerID=?" +
                " ORDER BY c.CatalogNumber";

        // The selected customer's primary key value, made into a string to fill the ? placeholder.
        String[] args = new String[]{
                ordersActivity.getSelectedCustomer().getPrimaryKeyValue() + ""
        };

        Cursor cursor = handler.rawQuery(qry, args);

        // The open cursor is handed to the adapter and is not closed here.
        return new CatalogAdapter(context, cursor, false);
    }

    public ArrayList<WishList> getWishList(){
        // Starts empty, so any failure below still returns an empty, non-null list.
        ArrayList<WishList> wishLists = new ArrayList<>();

        try {
            SQLiteHandler handler = SQLiteHandler.getInstance(context);

            String[] whereColumns = {"CustomerID"};
            // Filters on the customer's RecordID, converted to a string for the where clause.
            String[] whereValues = {ordersActivity.getSelectedCustomer().getRecordID() + ""};

            // Finds the table by WishList's canonical class name; the result is cast to ArrayList
            // without a check.
            wishLists = (ArrayList<WishList>) handler.getAllInTable(new WishList().getClass().getCanonicalName(),
                    whereColumns, whereValues);
        } catch(Exception ex){
            RTLogger.e(getClass().getName(), "Error retrieving from wishlist", ex);
        }

        return wishLists;
    }

    private void initFieldValues() {
        String email = ordersActivity.getSelectedCustomerShip().getEmail();

        // With no address, the label shows a notice instead, giving e.g. the layout label followed
        // by "No email for Shipping Location".
        if( StringUtil.isEmptyString(email))
            email = "No email for Shipping Location";

        // Appends to the label text taken from the layout; the edit listener later rebuilds the
        // label from R.string.customer_email instead of appending again.
        String fieldValue = customerEmailField.getText() + " " + email;
        customerEmailField.setText(fieldValue);

        catalogAdapter = getAdapter();

        listViewItems.setAdapter(catalogAdapter);
    }

    private void initFields(View view) {
        // The context and ordersActivity set here are used by nearly every other method, which is
        // why this runs first in onCreateView.
        context = view.getContext();

        ordersActivity = (OrdersActivity)getActivity();

        // This button starts emailWishList; see initListeners.
        buttonEmailWishList = (Button) view.findViewById(R.id.email_wishList_dialog_go_to_home);
        customerEmailField = (TextView) view.findViewById(R.id.email_wishList_dialog_customer_email);
        btnCustomerEmailEdit = (ImageButton) view.findViewById(R.id.email_wishList_dialog_customer_email_edit);
        txtNotes = (EditText) view.findViewById(R.id.email_wishList_dialog_notes);
        listViewItems = (ListView) view.findViewById(R.id.email_wishList_dialog_item_list);
    }

    private void initListeners() {
        btnCustomerEmailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ordersActivity);
                builder.setTitle("Customer Ship Email");
                builder.setMessage("Enter email address to send Wish List copy");

                final EditText input = new EditText(ordersActivity);

                input.setText(ordersActivity.getSelectedCustomerShip().getEmail());
                input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setSingleLine(true);
                input.requestFocus();
                builder.setView(input);

                // The listener is null here and the real handler is attached in onShow, so OK no
                // longer closes the dialog by itself and an invalid address keeps it open with an
                // error.
                builder.setPositiveButton("OK", null);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alertDialog = builder.create();
                // The positive button only exists once the dialog is shown, so it is fetched in
                // onShow.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // A valid address replaces the ship location's email and rebuilds
                                // the label; emailWishList reads that field when it sends.
                                if (EmailUtil.isValidEmail(input.getText().toString())) {
                                    ordersActivity.getSelectedCustomerShip().setEmail(input.getText().toString());

                                    customerEmailField.setText(getString(R.string.customer_email) + " " + input.getText());
                                    dialog.dismiss();
                                } else {
                                    input.setError("Enter valid email");
                                }
                            }
                        });
                    }
                });

                alertDialog.show();
            }
        });

        buttonEmailWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailWishList();
            }
        });
    }
}
