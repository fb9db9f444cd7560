/*
 * Binds customers from a cursor in one of two modes. With the multiple-choice layout from the
 * four-argument constructor, each row is a checkable name whose tag holds the customer code,
 * checked when that code is in checkedCustomers. Otherwise rows use the given layout, or the
 * customer template when none is given. They show name, ID, address and city-state-zip read into a
 * Customer or CustomerShip depending on currentCustomerType. Full rows need currentCustomerType
 * set, either by the three-argument constructor or by setCurrentCustomerType.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.ITable;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerAdapter extends CursorAdapter {
    /**
     * Layout resource for rows; 0, left by the three-argument constructor, means the customer
     * template.
     */
    private int layoutID;
    /**
     * Customer codes that show as checked in selection mode.
     */
    private ArrayList<String> checkedCustomers;
    private String currentCustomerType;
    ArrayList<ITable> customerList;
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    public CustomerAdapter(Context context, Cursor c, String customerType) {
        super(context, c, 0);
        currentCustomerType = customerType;

    }

    public CustomerAdapter(Context context, Cursor c, int t, ArrayList<String> custCodes) {
        super(context, c, 0);
        layoutID = t;
        checkedCustomers = custCodes;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater;
        View ret;
        // A positive layout ID is inflated as given; otherwise the customer template is used.
        if (layoutID > 0) {
            inflater = LayoutInflater.from(context);
            ret = inflater.inflate(layoutID, parent, false);
        } else {
            inflater = LayoutInflater.from(context);
            ret = inflater.inflate(R.layout.list_item_template_customer, parent, false);
        }

        return ret;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The mode follows the layout: only the platform multiple-choice layout gives selection
        // rows.
        if (layoutID == android.R.layout.simple_list_item_multiple_choice) {
            bindSelectionCustomerView(cursor, view);
        } else {
            bindFullCustomerView(cursor, view);
        }
    }

    private void bindFullCustomerView(Cursor cursor, View view) {
        TextView name, csz, address, id;
        TextView leadIcon;
        name = (TextView) view.findViewById(R.id.customer_select_item_name);
        address = (TextView) view.findViewById(R.id.customer_select_item_address);
        csz = (TextView) view.findViewById(R.id.customer_select_item_csz);
        id = (TextView) view.findViewById(R.id.customer_select_item_id);
        leadIcon = (TextView) view.findViewById(R.id.customer_select_item_lead_icon);

        ICustomer currentCustomer;
        // ShipTo reads a CustomerShip; any other value reads a Customer.
        if (currentCustomerType.equals("ShipTo")) {
            currentCustomer = (ICustomer) new CustomerShip().getSingleFromCursor(cursor, new CustomerShip());
        } else {
            currentCustomer = (ICustomer) new Customer().getSingleFromCursor(cursor, new Customer());
        }

        //Only show LEAD on Bill to addresses
        if (currentCustomer.getType().equals("BillTo")) {
            // A BillTo record is cast to Customer to read its lead flag. Every other type hides
            // the icon, which also clears it on recycled rows.
            if (((Customer) currentCustomer).isLead()) {
                leadIcon.setVisibility(View.VISIBLE);
            } else {
                leadIcon.setVisibility(View.GONE);
            }
        } else {
            leadIcon.setVisibility(View.GONE);
        }

        name.setText(currentCustomer.getCustomerName());
        id.setText(String.valueOf(currentCustomer.getRecordID()));
        address.setText(currentCustomer.getAddressString());
        csz.setText(currentCustomer.getCSZString());
    }

    private void bindSelectionCustomerView(Cursor cursor, View view) {
        CheckedTextView ctv;

        ctv = (CheckedTextView) view.findViewById(android.R.id.text1);
        // Reads columns by position: column 1 is the display text and column 2 the code, so the
        // cursor's query must keep that order.
        ctv.setText(cursor.getString(1));
        ctv.setTag(cursor.getString(2));
        // Checked when the code appears in checkedCustomers, compared with equals.
        ctv.setChecked(checkedCustomers.indexOf(cursor.getString(2)) > -1);

    }

    public void setCurrentCustomerType(String customerType) {
        currentCustomerType = customerType;
    }
}
