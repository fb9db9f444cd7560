/*
 * Shows per-item sales detail for a report, one ReportDetailStruct per row, with catalog text,
 * manufacturer, total and average sale amounts, and order and item counts. The adapter starts
 * empty, so its rows come from items added after construction. getView keeps a ViewHolder in each
 * row's tag so recycled rows skip repeated view lookups.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.fragments.CustomerDashboardReport.ReportDetailStruct;

import java.text.NumberFormat;

public class ReportOrderDetailAdapter extends ArrayAdapter<ReportDetailStruct> {

    public ReportOrderDetailAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder;
        // Lookups happen only when a row is first inflated; recycled rows recover their views from
        // the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_report_order_detail, null);
            holder.txtCatalogNumber = (TextView) row.findViewById(R.id.order_detail_item_catalog_number);
            holder.txtTotalSold = (TextView) row.findViewById(R.id.order_detail_item_total_sold);
            holder.txtAverageSold = (TextView) row.findViewById(R.id.order_detail_item_average_sold);
            holder.txtMfg = (TextView) row.findViewById(R.id.order_detail_item_manufacturer);
            holder.txtNumberOfOrders = (TextView) row.findViewById(R.id.order_detail_item_number_orders);
            holder.txtNumberOfItems = (TextView) row.findViewById(R.id.order_detail_item_number_items);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        // A null item returns the row untouched, still showing values from its earlier use.
        ReportDetailStruct detail = getItem(position);
        if (detail == null) {
            return row;
        } else {
            holder.txtCatalogNumber.setText(detail.description + " - " + detail.catalogNumber);
            holder.txtMfg.setText(detail.manufacturerName);
            // Amounts use the default locale's currency format; the average is subTotal over
            // numberSold, so a subTotal of 120.00 with 8 sold shows 15.00 per item.
            String totalSold = NumberFormat.getCurrencyInstance().format(detail.subTotal);
            String avgSale = NumberFormat.getCurrencyInstance().format(detail.subTotal / (double) detail.numberSold);

            holder.txtTotalSold.setText(totalSold);
            holder.txtAverageSold.setText(avgSale);
            // Counts use the default locale's digit grouping, e.g. 1234 shows as "1,234 Items" in
            // a US locale.
            holder.txtNumberOfOrders.setText(NumberFormat.getInstance().format(detail.numberOfOrders) + " Orders");
            holder.txtNumberOfItems.setText(NumberFormat.getInstance().format(detail.numberSold) + " Items");
        }
        return row;
    }

    private static class ViewHolder {
        TextView txtTotalSold;
        TextView txtAverageSold;
        TextView txtMfg;
        TextView txtCatalogNumber;
        TextView txtNumberOfOrders;
        TextView txtNumberOfItems;

    }
}
