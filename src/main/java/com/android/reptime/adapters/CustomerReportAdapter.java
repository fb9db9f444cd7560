/*
 * Fills ranked customer report rows from a cursor. Each row shows the name with city-state-zip,
 * order total, average, order count and last order date, plus a rank taken from the cursor
 * position. Columns are found by name through a ColumnIndexCache kept for the adapter's life, and
 * row backgrounds alternate between two colors.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.db.ColumnIndexCache;
import com.android.reptime.util.StringUtil;

import java.text.NumberFormat;

public class CustomerReportAdapter extends CursorAdapter {

    /**
     * One cache per adapter, used for every column lookup in bindView.
     */
    ColumnIndexCache cache = new ColumnIndexCache();

    public CustomerReportAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.list_item_template_customer_report, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView customerName = (TextView) view.findViewById(R.id.customer_report_customer_name);
        TextView orderTotal = (TextView) view.findViewById(R.id.customer_report_order_total);
        TextView rank = (TextView) view.findViewById(R.id.customer_report_rank);
        TextView average = (TextView) view.findViewById(R.id.customer_report_average_total);
        TextView numberOfOrders = (TextView) view.findViewById(R.id.customer_report_number_of_orders);
        TextView lastOrder = (TextView) view.findViewById(R.id.customer_report_last_order_date);

        // Name and city-state-zip go on two lines in one text view.
        StringBuilder sb = new StringBuilder();
        sb.append(cursor.getString(cache.getColumnIndex(cursor, "CustomerName")));
        sb.append(System.lineSeparator());
        sb.append(cursor.getString(cache.getColumnIndex(cursor, "CSZ")));

        String customerCSZ = sb.toString();

        average.setText(StringUtil.formatCurrency(cursor.getDouble(cache.getColumnIndex(cursor, "AverageTotal"))));
        customerName.setText(customerCSZ);
        orderTotal.setText(StringUtil.formatCurrency(cursor.getDouble(cache.getColumnIndex(cursor, "OrderTotal"))));
        // The count is formatted for the default locale, so 1234 shows as 1,234 in a US locale.
        numberOfOrders.setText(NumberFormat.getInstance().format(cursor.getLong(cache.getColumnIndex(cursor, "OrderCount"))));
        // Rank is the zero-based cursor position plus one, so the first row reads "1." and ranks
        // follow the cursor's order.
        rank.setText((cursor.getPosition() + 1) + ".");
        lastOrder.setText(cursor.getString(cache.getColumnIndex(cursor, "LastOrderDate")));

        // Even positions (ranks 1, 3, 5 and so on) get the alternate color and odd ones white.
        // Both cases set a color because rows are recycled.
        if(cursor.getPosition() % 2 == 0){

            // Context.getColor exists from API 23 (M); older versions go through
            // Resources.getColor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                view.setBackgroundColor(context.getColor(R.color.alternate_row_color));
            }else{
                view.setBackgroundColor(context.getResources().getColor(R.color.alternate_row_color));
            }

        }else{

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                view.setBackgroundColor(context.getColor(R.color.white));
            }else{
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        }
    }
}
