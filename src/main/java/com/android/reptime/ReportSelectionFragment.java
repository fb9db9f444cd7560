package com.android.reptime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Report menu shown first in {@link ReportActivity}; each button opens one report there.
 */
public class ReportSelectionFragment extends Fragment {

    public static final String TAG = "ReportSelectionFragment";

    private ReportActivity reportActivity;

    public ReportSelectionFragment() {
    }

    public static ReportSelectionFragment newInstance() {
        return new ReportSelectionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is always a ReportActivity.
        reportActivity = (ReportActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_report_selection, container, false);

        v.findViewById(R.id.report_selection_top_customers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_TOP_CUSTOMERS_REPORT);
            }
        });

        v.findViewById(R.id.report_selection_top_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_TOP_ITEMS_REPORT);
            }
        });

        // TRUE limits the top items to the current salesperson's customers.
        v.findViewById(R.id.report_selection_top_items_by_salesperson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_TOP_ITEMS_REPORT, Boolean.TRUE);
            }
        });

        v.findViewById(R.id.report_selection_manufacturer_rankings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActivity.navigateTo(ReportActivity.NAVIGATION_ITEM_POSITION_MANUFACTURER_RANKINGS_REPORT);
            }
        });

        return v;
    }
}
