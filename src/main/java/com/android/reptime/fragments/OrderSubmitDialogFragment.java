package com.android.reptime.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.print.PrintTask;
import com.android.reptime.tblObjects.Orders;

import java.util.ArrayList;

/**
 * Shown after orders are pushed: prints the main office copy, emails the order copy or makes an
 * offline copy of the current order list, optionally after the customer signs. Opened with an
 * action (after the signature screen), it runs that action once when first shown.
 */
public class OrderSubmitDialogFragment extends DialogFragment {

    public static final String TAG = "OrderSubmitDialogFragment";
    public static final int SECTION_NUMBER = 181;
    private static final String ARG_ON_CREATE_ACTION = "argOnCreateAction";
    /**
     * Actions, named as the signature screen reads them.
     */
    public static final String ACTION_PRINT = "argPrintOrder";
    public static final String ACTION_EMAIL = "argEmailOrder";
    public static final String ACTION_PRINT_AND_EMAIL = "argPrintAndEmailOrders";

    private OrdersActivity ordersActivity;
    private CheckBox chkSign;

    public OrderSubmitDialogFragment() {
    }

    public static OrderSubmitDialogFragment newInstance() {
        return new OrderSubmitDialogFragment();
    }

    public static OrderSubmitDialogFragment newInstance(String action) {
        OrderSubmitDialogFragment fragment = new OrderSubmitDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ON_CREATE_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_submit_dialog, container, false);
        // Only OrdersActivity opens this dialog.
        ordersActivity = (OrdersActivity) getActivity();

        chkSign = (CheckBox) v.findViewById(R.id.order_submit_sign_checkbox);

        v.findViewById(R.id.order_submit_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(ACTION_PRINT, chkSign.isChecked());
            }
        });

        v.findViewById(R.id.order_submit_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(ACTION_EMAIL, chkSign.isChecked());
            }
        });

        v.findViewById(R.id.order_submit_print_and_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(ACTION_PRINT_AND_EMAIL, chkSign.isChecked());
            }
        });

        v.findViewById(R.id.order_submit_offline_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAction(OrdersActivity.ARG_PRINT_OFF_LINE_ORDER, chkSign.isChecked());
            }
        });

        v.findViewById(R.id.order_submit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog is shown, so the progress and email dialogs open on top of it. The
        // action is removed from the arguments so a recreated dialog does not run it again.
        if (getArguments() != null && getArguments().getString(ARG_ON_CREATE_ACTION) != null) {
            String action = getArguments().getString(ARG_ON_CREATE_ACTION);
            getArguments().remove(ARG_ON_CREATE_ACTION);
            runAction(action, false);
        }
    }

    /**
     * Runs an action on the activity's current order list. With sign set, the signature screen
     * opens first and comes back here (or prints the offline copy) with the same action.
     */
    private void runAction(String action, boolean sign) {
        if (sign) {
            dismiss();
            ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_USER_SIGNATURE, action);
            return;
        }

        ArrayList<Orders> orders = ordersActivity.getCurrentOrderList();

        if (OrdersActivity.ARG_PRINT_OFF_LINE_ORDER.equals(action)) {
            ordersActivity.printOfflineOrder();
            return;
        }

        if (ACTION_PRINT.equals(action) || ACTION_PRINT_AND_EMAIL.equals(action)) {
            new PrintTask(ordersActivity, orders).execute();
        }

        // The email copy is the offline order copy sent as a PDF to the ship-to address.
        if (ACTION_EMAIL.equals(action) || ACTION_PRINT_AND_EMAIL.equals(action)) {
            if (ordersActivity.checkAndWarnEmail(orders)) {
                ordersActivity.printOfflineOrder(true);
            }
        }
    }
}
