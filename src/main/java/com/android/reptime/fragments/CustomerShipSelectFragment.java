/*
 * Shows the ship-to locations of one bill customer in a dialog, read from the local SQLite
 * CustomerShip table through a cursor adapter. The host is an OrdersActivity when its class name
 * matches exactly; any other host is cast to CustomerActivity. A tapped row becomes a CustomerShip
 * and goes to whichever host is set, and the dialog then closes. The static review counter, set by
 * the newInstance variants, can send an OrdersActivity pick on to Review Orders. The cursor is
 * made once by getShipCustomersCursor, shared by the adapter and the sizing in onStart, and closed
 * in onDestroy.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CustomerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.util.ActivityUtil;

import java.util.ArrayList;

public class CustomerShipSelectFragment extends DialogFragment
{
    private static final String ARG_BILL_CUSTOMER = "argBillCustomer";
    private static final String ARG_COPY_INFO = "argCopyInfo";
    public static final int SECTION_NUMBER = 721;
    public static String TAG = "CustomerShipSelectFragment";

    private OrdersActivity ordersActivity;
    private CustomerActivity customerActivity;

    private Button btnAddNewShip;
    private TextView txtNoShipLocations;

    private CustomerAdapter customerAdapter;
    private ListView shipList;
    private Customer billCustomer;
    private ArrayList<ITable> shipCustomers;

    Context context;
    private Cursor customerShipCursor;
    /**
     * Static, so it is shared by every instance; the most recent newInstance call decides it for
     * the next pick.
     */
    private static int review = 0;

    public CustomerShipSelectFragment()
    {}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_customer_ship_select, container, false);

        // Compares exact class names, so a subclass of OrdersActivity is cast to CustomerActivity
        // instead.
        String fragParent = getActivity().getClass().getCanonicalName();
        String ordersActivityCanonical = OrdersActivity.class.getCanonicalName();

        if (fragParent.equals(ordersActivityCanonical))
        {
            ordersActivity = (OrdersActivity) getActivity();
        }
        else
        {
            customerActivity = (CustomerActivity)getActivity();
        }


        initFields(view);
        initFieldValues();
        initListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        // The cursor is owned here rather than by the adapter, so it is closed when the fragment
        // is destroyed.
        SQLiteHandler db = SQLiteHandler.getInstance(context);
        db.closeCursor(customerShipCursor);
        super.onDestroy();
    }

    private void initFields(View view)
    {
        this.context = view.getContext();
        shipList = (ListView) view.findViewById(R.id.list_customer_ship_select);
        btnAddNewShip = (Button) view.findViewById(R.id.btn_add_new_ship_to);
        txtNoShipLocations = (TextView) view.findViewById(R.id.text_no_ship_location);
    }

    /**
     * Reads the bill customer before building the adapter, because getShipCustomersCursor queries
     * only when billCustomer is set.
     */
    private void initFieldValues()
    {
        this.billCustomer = (Customer) getArguments().getSerializable(ARG_BILL_CUSTOMER);
        customerAdapter = new CustomerAdapter(this.context,
                getShipCustomersCursor(), "ShipTo");

        shipList.setAdapter(customerAdapter);

        // The empty-list message is only ever made visible here; it is never hidden again.
        if (customerShipCursor.getCount() == 0)
        {
            txtNoShipLocations.setVisibility(View.VISIBLE);
        }

        // For one configured company name the add button is hidden; INVISIBLE keeps its space in
        // the layout.
        if (ActivityUtil.getCompanyName(context).equalsIgnoreCase("NEXT GENERATION"))
        {
            btnAddNewShip.setVisibility(View.INVISIBLE);
        }
    }

    private void initListeners()
    {
        shipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a CustomerShip from the cursor row at the tapped position.
                CustomerShip ship = new CustomerShip();
                Cursor shipCursor = (Cursor)customerAdapter.getItem(position);
                ship = (CustomerShip) ship.getSingleFromCursor(shipCursor, new CustomerShip());

                // When the counter is 64 or more, for example after newInstance(customer, 63), the
                // pick goes to the orders host and on to Review Orders. This path assumes an
                // OrdersActivity host.
                if(CustomerShipSelectFragment.review >= 64) {

                    ordersActivity.onCustomerSelect(ship);
                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_REVIEW_ORDERS);
                    CustomerShipSelectFragment.this.dismiss();
                    return;
                }

                if (ordersActivity != null) {
                    ordersActivity.onCustomerSelect(ship);
                } else {
                    // CustomerActivity gets the copy flag only when the arguments carry one, which
                    // only the copy variant of newInstance sets.
                    if (getArguments().containsKey(ARG_COPY_INFO)) {
                        customerActivity.onCustomerShipSelect(ship, getArguments().getBoolean(ARG_COPY_INFO));
                    } else {
                        customerActivity.onCustomerShipSelect(ship);
                    }
                }

                CustomerShipSelectFragment.this.dismiss();

            }
        });

        btnAddNewShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In CustomerActivity the form is reset for a new ship-to of its current customer.
                // In OrdersActivity the app opens customer maintenance for the bill customer.
                if (customerActivity != null) {
                    Customer currentCustomer = customerActivity.getCurrentCustomer();
                    CustomerShip newShipTo = new CustomerShip();
                    customerActivity.resetForShipTo(currentCustomer, newShipTo);
                    dismiss();
                } else {
                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE, billCustomer, true);
                    dismiss();
                }
            }
        });
    }

    /**
     * Queries once and reuses the cursor: later calls return the same one. Filters by the bill
     * customer's record ID and sorts by customer name. After setShipCustomers has stored a list,
     * no query runs.
     */
    public Cursor getShipCustomersCursor()
    {
        if (shipCustomers == null && billCustomer != null && customerShipCursor == null)
        {
            SQLiteHandler db = SQLiteHandler.getInstance(context);

            //Where clause
            String[] wherecolumns = {"CustomerID=?"};
            //Where clause arguments
            String[] addressTypeID = {""+billCustomer.getRecordID()};

            // One slot beyond the CustomerShip columns holds "rowid _id", since Android cursor
            // adapters need a column named _id.
            String[] columnNames = new String[(new CustomerShip()).getColumnNames().keySet().size() +1];
            (new CustomerShip()).getColumnNames().keySet().toArray(columnNames);
            columnNames[columnNames.length-1] = "rowid _id";

            //Creating Cursor for query
            customerShipCursor = db.query("CustomerShip",columnNames,wherecolumns[0], addressTypeID, null,
                    null, CustomerShip.COL_CUSTOMER_NAME, null);
        }
        return customerShipCursor;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    /**
     * Sizes the dialog before the base class shows it: width is 6/7 of the screen, height 2/5 for
     * up to two ship-tos and 4/5 for more. On a 1080x1920 screen with three ship-tos that is 925
     * by 1536.
     */
    @Override
    public void onStart()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int rows = 2;
        Cursor csr = getShipCustomersCursor();

        if (csr.getCount()> 2)
        {
            rows = 4;
        }

        int dialogWidth = w * 6 / 7;
        int dialogHeight = rows * h / 5;
        
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        super.onStart();
    }

    /**
     * With false this is the same as the plain variant; with true it also stores the copy flag, so
     * CustomerActivity hosts get the two-argument callback.
     */
    public static CustomerShipSelectFragment newInstance(Customer billCustomer, boolean copyTheInfo)
    {
        if (!copyTheInfo)
            return newInstance(billCustomer);

        CustomerShipSelectFragment.review = 0;
        CustomerShipSelectFragment fragment = new CustomerShipSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BILL_CUSTOMER, billCustomer);
        args.putBoolean(ARG_COPY_INFO, copyTheInfo);

        fragment.setArguments(args);

        return fragment;
    }

    public static CustomerShipSelectFragment newInstance(Customer billCustomer)
    {
        // A plain pick does not go on to Review Orders, whatever an earlier review pick set.
        CustomerShipSelectFragment.review = 0;
        CustomerShipSelectFragment fragment = new CustomerShipSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BILL_CUSTOMER, billCustomer);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores review + 1 in the static counter: 63 gives 64 and sends the pick to Review Orders,
     * while 0 gives 1 and keeps a normal pick.
     */
    public static CustomerShipSelectFragment newInstance(Customer billCustomer, int review)
    {
        CustomerShipSelectFragment fragment = new CustomerShipSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BILL_CUSTOMER, billCustomer);

        CustomerShipSelectFragment.review = review + 1;

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Once set before the view is made, it stops getShipCustomersCursor from running its query.
     */
    public void setShipCustomers(ArrayList<ITable> shipCustomers) {
        this.shipCustomers = shipCustomers;
    }
}
