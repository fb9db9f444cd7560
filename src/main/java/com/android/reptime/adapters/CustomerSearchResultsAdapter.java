/*
 * Shows main-office customer search results, one row per result, with name, address and
 * city-state-zip read from its public fields.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.db.mainoffice.MainOfficeCustomerSearchResult;

public class CustomerSearchResultsAdapter extends ArrayAdapter<MainOfficeCustomerSearchResult> {
    /**
     * Starts with no items; results come in through ArrayAdapter's add methods. getView does not
     * use resource and inflates its own template.
     */
    public CustomerSearchResultsAdapter(Context context, int resource) {
        super(context,resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainOfficeCustomerSearchResult result = getItem(position);

        // Reuses a recycled row when given, and its three text views are overwritten for this
        // result.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_customer_search_results, parent, false);
        }

        TextView customerName,address,csz;

        customerName = (TextView) convertView.findViewById(R.id.customer_search_results_customer_name);
        address = (TextView) convertView.findViewById(R.id.customer_search_results_address);
        csz = (TextView) convertView.findViewById(R.id.customer_search_results_csz);

        customerName.setText(result.customerName);
        address.setText(result.address);
        csz.setText(result.csz);

        return convertView;
    }
}
