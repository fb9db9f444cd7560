/*
 * Shows a dialog listing minimum-met entries passed in as arguments, with an optional yes/no alert
 * below the list. onCreateView fills a MinMetAdapter from the list argument. initFields then finds
 * the alert views, and initListeners shows and wires them only when the alert flag is set. Yes
 * opens order review for the activity's new order; both Yes and No then dismiss the dialog.
 * onStart sizes the window by the number of entries.
 */
package com.android.reptime.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.MinMetAdapter;
import com.android.reptime.structs.MinMetStruct;

import java.util.ArrayList;

public class ViewMinMetFragment extends DialogFragment {

    public static final int SECTION_NUMBER = 887;
    private static final String ARG_MIN_MET_LIST = "argMinMetList";
    private static final String ARG_MIN_MET_ALERT = "argMinMetAlert";
    private OrdersActivity ordersActivity;
    private Button btnAlertYes, btnAlertNo;
    private TextView txtMinimumMetAlert;
    MinMetAdapter minMetAdapter;


    public static ViewMinMetFragment newInstance(ArrayList<MinMetStruct> minMetList, boolean showMinMetAlert) {
        ViewMinMetFragment fragment = new ViewMinMetFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MIN_MET_LIST, minMetList);
        // The boolean is stored boxed through putSerializable, and getBoolean in initListeners
        // reads it back as a Boolean.
        args.putSerializable(ARG_MIN_MET_ALERT, showMinMetAlert);
        fragment.setArguments(args);
        return fragment;
    }


    public ViewMinMetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        double THIRD = 3.0;
        double factor = 1.5;
        // The window height depends on the entry count: two or fewer entries give half the screen
        // height, and more give two thirds. For example, on a 1920-pixel-tall screen,
        // (int)(1.5*1920)/3 = 960 and (int)(2.0*1920)/3 = 1280. The width is always six sevenths
        // of the screen, so 1080 gives 925. minMetAdapter exists only when arguments were
        // supplied.
        if (minMetAdapter.getCount() > 2) {
            factor = 2.0;
        }
        getDialog().getWindow().setLayout((6 * width) / 7, (int) (factor * height) / (int) THIRD);
        super.onStart();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_min_met, container, false);
        ordersActivity = (OrdersActivity) getActivity();
        if (getArguments() != null) {
           // The cast is unchecked; the list must be the ArrayList of MinMetStruct that
           // newInstance stored.
           ArrayList<MinMetStruct> minMetList = (ArrayList<MinMetStruct>) getArguments().getSerializable(ARG_MIN_MET_LIST);
            minMetAdapter = new MinMetAdapter(ordersActivity.getApplicationContext());
            ((ListView) rootView.findViewById(R.id.view_min_met_list)).setAdapter(minMetAdapter);
            minMetAdapter.updateEntries(minMetList);
            minMetAdapter.notifyDataSetChanged();
            setCancelable(true);
        }
        initFields(rootView);
        initListeners();
        return rootView;
    }

    private void initFields(View rootView) {
       txtMinimumMetAlert = (TextView) rootView.findViewById(R.id.text_minimum_met_alert);
        btnAlertYes = (Button) rootView.findViewById(R.id.btn_minimum_met_yes);
        btnAlertNo = (Button) rootView.findViewById(R.id.btn_minimum_met_no);
    }

    private void initListeners(){
        // Visibility and click handlers are set only when the flag is true; otherwise the alert
        // views keep their layout defaults.
        if(getArguments().getBoolean(ARG_MIN_MET_ALERT)){
            txtMinimumMetAlert.setVisibility(View.VISIBLE);
            btnAlertNo.setVisibility(View.VISIBLE);
            btnAlertYes.setVisibility(View.VISIBLE);
            btnAlertYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes opens order review for the activity's new order, passing true as the
                    // extra navigation argument.
                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, ordersActivity.getNewOrder(), true);
                    dismiss();
                }
            });
            btnAlertNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

}
