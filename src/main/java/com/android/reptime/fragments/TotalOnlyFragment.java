/*
 * Dialog for entering a total-only order: the user picks a manufacturer from a spinner and types
 * an order total and a quantity, which are written into the order OrdersActivity has open.
 * onCreate takes the host activity, and onCreateView binds the views, fills the spinner, prefills
 * values from the order's existing first detail and wires the save button. Saving checks the
 * total, sets the manufacturer and TOTAL_ONLY type on the order and puts one OrderDetail in the
 * first slot. A new order is then navigated onward; an existing order list is saved and its total
 * refreshed. The dialog closes only after a valid save.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.enums.OrderType;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.google.common.primitives.Doubles;

import java.util.ArrayList;

public class TotalOnlyFragment extends DialogFragment {

    public static final String TAG = "TotalOnlyFragment";
    public static final int SECTION_NUMBER = 30033;
    private Context context;
    /**
     * Set in onCreate, which runs before onCreateView, so getCurrentOrder can be used while the
     * views are filled.
     */
    private OrdersActivity ordersActivity;

    private Spinner mfgSpinner;
    private ManufacturerAdapter mfgAdapter;
    private Button btnSave;

    private EditText txtOrderTotal;
    private EditText txtQty;

    /**
     * Loaded once by getManufacturers and reused on later calls.
     */
    private ArrayList<ITable> mfgList;

    public TotalOnlyFragment() {
    }

    public static TotalOnlyFragment newInstance() {
        return new TotalOnlyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_total_only_details, container, false);
        context = v.getContext();
        initFields(v);
        initFieldValues();
        initListeners();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersActivity = (OrdersActivity) getActivity();

        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A title-less window has to be requested before any content is set, and the dialog
        // returned by super has none yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Full screen width, and height minus 300 pixels; e.g. on a screen 1920 pixels tall the
        // dialog is 1620 pixels tall. This is set before super.onStart shows the dialog.
        getDialog().getWindow().setLayout(width, height - 300);
        super.onStart();
    }

    /**
     * Re-reads the activity each call: the new order when one is being created, otherwise the
     * entry at the activity's current index. Returns null only when no activity is attached.
     */
    public Orders getCurrentOrder() {
        if (ordersActivity == null) {
            return null;
        }

        if (ordersActivity.isNewOrder()) {
            return ordersActivity.getNewOrder();
        } else {
            return ordersActivity.getCurrentOrderList().get(ordersActivity.getOrderListCurrentIndex());
        }
    }

    private ArrayList<ITable> getManufacturers() {
        if (mfgList == null) {
            mfgList = Manufacturer.getAllManufacturers(context, false, ordersActivity.getCurrentUser());
        }
        return mfgList;
    }

    private void initFieldValues() {

        mfgAdapter = new ManufacturerAdapter(context, getManufacturers());
        mfgAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mfgSpinner.setAdapter(mfgAdapter);

        // Preselects the order's existing manufacturer so an edit does not silently switch it.
        if (getCurrentOrder().getManufacturer() != null) {
            mfgSpinner.setSelection(mfgAdapter.getPosition(getCurrentOrder().getManufacturer()));
        }

        // Values are prefilled only when the order already has details: the order total, and the
        // quantity from the first detail.
        if (getCurrentOrder().getDetails(context).size() > 0) {
            txtOrderTotal.setText(String.valueOf(getCurrentOrder().getOrderTotal()));
            txtQty.setText(String.valueOf(getCurrentOrder().getDetails().get(0).getQty()));
        }
    }

    private void initFields(View v) {
        mfgSpinner = v.findViewById(R.id.total_only_manufacturer_spinner);
        txtOrderTotal = v.findViewById(R.id.total_only_order_total);
        txtQty = v.findViewById(R.id.total_only_order_qty);
        btnSave = v.findViewById(R.id.total_only_button_save);
    }

    private void initListeners() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
    }


    public void onSaveClick() {

        // Steps run in order: write the values into the order, hide the keyboard, then either
        // navigate with a new order or save the whole current list and refresh the shown total.
        // Invalid input leaves the dialog open.
        if (validOrder()) {
            saveOrder();
            ActivityUtil.hideKeyboard(ordersActivity);

            if (ordersActivity.isNewOrder()) {
                ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrder(), true);
            } else {
                ordersActivity.saveOrdersToDevice(ordersActivity.getCurrentOrderList());
                ordersActivity.refreshReviewOrderTotal();
            }

            dismiss();
        }
    }


    private void saveOrder() {
        // Uses the spinner's selected position; validOrder has already made sure an item is
        // selected.
        getCurrentOrder().setManufacturer((Manufacturer) mfgAdapter.getItem(mfgSpinner.getSelectedItemPosition()));
        getCurrentOrder().setManufacturerID(getCurrentOrder().getManufacturer().getRecordID());
        getCurrentOrder().setOrderType(OrderType.TOTAL_ONLY.toString());
        // Built from the raw total and quantity text; the quantity is not checked here.
        OrderDetail d = new OrderDetail(getCurrentOrder(), txtOrderTotal.getText().toString(), txtQty.getText().toString());

        // An empty detail list gets the new detail. Otherwise the first detail is replaced but
        // keeps its record ID, so the stored row is updated instead of duplicated. Any details
        // after the first are left as they are.
        if (getCurrentOrder().getDetails(context).size() == 0) {
            getCurrentOrder().getDetails().add(d);
        } else {
            d.setRecordID(getCurrentOrder().getDetails(context).get(0).getRecordID());
            getCurrentOrder().getDetails(context).set(0, d);
        }

    }

    private boolean validOrder() {
        // Returns false with no message when no manufacturer is selected.
        if (mfgSpinner.getSelectedItem() == null || txtOrderTotal.getText() == null) {
            return false;
        }
        // Doubles.tryParse returns null instead of throwing: "12.5" gives 12.5, while "12,5" or an
        // empty field gives null. The message below tells those two null cases apart by text
        // length.
        Double orderTotal = Doubles.tryParse(txtOrderTotal.getText().toString());
        if (orderTotal == null) {
            txtOrderTotal.requestFocus();
            String errorMsg = "";
            if (txtOrderTotal.getText().length() == 0) {
                errorMsg = "Enter an Order Total";
            } else {
                errorMsg = "Order Total is not numeric.";
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(errorMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
            return false;
        }
        return true;
    }

}
