/*
 * Builds one list row per main-office order search result. getView takes the result at the given
 * position and fills eight text fields from it. It inflates the layout passed to the constructor
 * only when no recycled row is handed in. The order code and order type go through
 * StringUtil.nullToString, the three dates are joined into one line, the item count gets a suffix
 * and the total is formatted as currency.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.db.mainoffice.OrderSearchResult;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;

/**
 * Adapter for main-office order search results. It starts empty, and items are added after
 * construction.
 */
public class OrderSearchResultsAdapter extends ArrayAdapter<OrderSearchResult> {

    /**
     * The row layout from the constructor. getView inflates it itself, because it builds the row
     * rather than using ArrayAdapter's default text view.
     */
    private int layoutID;

    public OrderSearchResultsAdapter(Context context, int resource) {
        super(context, resource);
        layoutID = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderSearchResult result = getItem(position);

        // Every field is overwritten below, so a recycled row can be reused.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // applies its layout params.
            convertView = LayoutInflater.from(getContext()).inflate(layoutID, parent, false);
        }

        // These lookups run on every call, for new and recycled rows alike, because no view holder
        // is kept on the row.
        TextView customerName = (TextView) convertView.findViewById(R.id.order_search_results_customer_name);
        TextView manufacturer = (TextView) convertView.findViewById(R.id.order_search_results_manufacturer);
        TextView po = (TextView) convertView.findViewById(R.id.order_search_results_po);
        TextView orderCode = (TextView) convertView.findViewById(R.id.order_search_results_order_code);
        TextView orderType = (TextView) convertView.findViewById(R.id.order_search_results_order_type);
        TextView dates = (TextView) convertView.findViewById(R.id.order_search_results_dates);
        TextView totalItems = (TextView) convertView.findViewById(R.id.order_search_results_total_items);
        TextView orderTotal = (TextView) convertView.findViewById(R.id.order_search_results_order_total);

        customerName.setText(result.customerName);
        manufacturer.setText(result.manufacturer);
        po.setText(result.po);
        orderCode.setText(StringUtil.nullToString(result.orderCode));
        orderType.setText(StringUtil.nullToString(result.orderType));
        // Order, ship and cancel dates, e.g. "O:01/02/2017 S:01/15/2017 C:02/15/2017".
        dates.setText("O:" + RT_DateFormater.format(result.orderDate) + " S:" + RT_DateFormater.format(result.shipDate)
                + " C:" + RT_DateFormater.format(result.cancelDate));
        // For example, a total of 12 gives "12 Items".
        totalItems.setText(result.totalItems + " Items");
        orderTotal.setText(StringUtil.formatCurrency(result.orderTotal));

        return convertView;
    }
}
