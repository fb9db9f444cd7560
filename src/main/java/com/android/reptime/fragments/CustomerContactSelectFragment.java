/*
 * Shows a dialog listing the contacts of the customer passed to newInstance, so the user can pick
 * one for the host activity. onCreateView works out which host it has, then finds the views, loads
 * the contacts and wires the listeners, in that order, because each step uses fields set by the
 * one before. A tapped contact is handed to the host's onCustomerContactSelect. The add button
 * behaves differently for the two hosts. After any choice the dialog closes itself.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ContactAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.ITable;

import java.util.ArrayList;

public class CustomerContactSelectFragment extends DialogFragment {

    public static String TAG="CustomerContactSelectFragment";

    public static final int SECTION_NUMBER = 723;

    // the fragment initialization parameters

    private static final String ARG_BILL_CUKSTOMER = "argBillCustomer";

    /**
     * Read from the fragment arguments in initFieldValues, so it is not set until onCreateView has
     * run.
     */
    private Customer billCustomer;
    private ArrayList<ITable> contacts;
    private ListView contactList;
    private Button btnAddNewContact;
    private TextView txtNoContacts;

    /**
     * Exactly one of the two host fields is set in onCreateView; the click listeners test them to
     * choose which host to call.
     */
    private OrdersActivity ordersActivity;
    private CustomerActivity customerActivity;

    Context context;

    /** Use this factory method to create a new instance of this fragment using the provided parameters.

     * @return A new instance of fragment CustomerContactSelectFragment.
     */

    public static CustomerContactSelectFragment newInstance(Customer customer) {
        // The customer goes into the arguments Bundle as a Serializable rather than a field,
        // because the framework keeps arguments when it recreates the fragment.
        CustomerContactSelectFragment fragment = new CustomerContactSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BILL_CUKSTOMER,customer);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerContactSelectFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_customer_contact_select, container, false);

        // Compares exact class names, so only an OrdersActivity itself matches; any other host is
        // cast to CustomerActivity.
        if( getActivity().getClass().getCanonicalName().equals(OrdersActivity.class.getCanonicalName()) )
            ordersActivity=(OrdersActivity) getActivity();
        else
            customerActivity=(CustomerActivity) getActivity();

        // initFields must run first because it sets context, which initFieldValues needs to load
        // the contacts.
        initFields(layout);
        initFieldValues();
        initListeners();

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Height is measured in fifths of the screen: 2 fifths for up to two contacts, 4 for more.
        // On a 1080x1920 screen that gives a width of 6*1080/7 = 925 and a height of 768 or 1536.
        // Multiplying before dividing keeps integer rounding to the last step.
        int numberOfItems=2;
        if(contacts.size()>2) {
            numberOfItems=4;
        }

        getDialog().getWindow().setLayout(6 * screenWidth / 7, numberOfItems * screenHeight / 5);
        super.onStart();
    }

    public ArrayList<ITable> getContacts() {

        // Queries the CustomerContacts table only when the list is still null, filtering on the
        // customer's record ID and sorting by contact name. Later calls reuse the cached list.
        if (contacts==null){
            SQLiteHandler db = SQLiteHandler.getInstance(context);

            String selection = "CustomerID=?";
            String[] selectionArgs = {""+ billCustomer.getRecordID() };

            Cursor cursor = db.query("CustomerContacts",null,selection,selectionArgs,null,null,CustomerContact.COL_CONTACT_NAME,null);
            setContacts(new CustomerContact().getListFromCursor(cursor));

            // The cursor is closed only after the list has been built from it.
            db.closeCursor(cursor);
        }
        return contacts;
    }

    public void setContacts(ArrayList<ITable> contacts) {
        this.contacts = contacts;
    }


    private void initFieldValues() {
        billCustomer = (Customer) getArguments().getSerializable( ARG_BILL_CUKSTOMER );

        contacts=billCustomer.getContacts(context);

        // The adapter and the click listener both index the list returned by getContacts, so a
        // tapped position maps to the same contact.
        contactList.setAdapter(new ContactAdapter(context,R.layout.list_item_template_customer,getContacts()));

        // With no contacts the empty-state text is shown. The list stays attached to the adapter,
        // but it has no rows.
        if(contacts.size()==0) {
            txtNoContacts.setVisibility(View.VISIBLE);
        }

    }


    private void initFields(View view) {
        context = view.getContext();
        contactList = (ListView) view.findViewById(R.id.list_customer_contact_select);
        btnAddNewContact = (Button) view.findViewById(R.id.btn_add_new_contact);
        txtNoContacts = (TextView) view.findViewById(R.id.text_no_contacts);
    }

    private void initListeners() {

        //contactList
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ordersActivity!=null) {

                    ordersActivity.onCustomerContactSelect((CustomerContact) getContacts().get(position));
                }
                else{

                    customerActivity.onCustomerContactSelect((CustomerContact) getContacts().get(position));
                }

                dismiss();
            }
        });
        //btnAddNewContact
        btnAddNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside a CustomerActivity, a blank CustomerContact goes through the normal
                // select callback. Inside an OrdersActivity, the host opens its new-contact screen
                // instead.
                if (customerActivity!=null) {
                    customerActivity.onCustomerContactSelect(new CustomerContact());
                    dismiss();
                }
                else{
                    ordersActivity.showNewContactFragment(new CustomerContact());
                    dismiss();
                }

            }
        });


    }

}
