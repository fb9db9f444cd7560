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
import com.android.reptime.util.StringUtil;

import java.text.NumberFormat;

/**
 * Ranked manufacturer report rows. The rank is the cursor position plus one, so the cursor must
 * already be ordered by total. Columns: ManufacturerName, OrderTotal, AverageOrderTotal,
 * NumberOfOrders and LastOrderDate.
 */
public class ManufacturerRankingAdapter extends CursorAdapter {

    public ManufacturerRankingAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_template_manufacturer_ranking, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView rank = (TextView) view.findViewById(R.id.manufacturer_ranking_rank);
        TextView name = (TextView) view.findViewById(R.id.manufacturer_ranking_name);
        TextView orderTotal = (TextView) view.findViewById(R.id.manufacturer_ranking_order_total);
        TextView average = (TextView) view.findViewById(R.id.manufacturer_ranking_average_total);
        TextView numberOfOrders = (TextView) view.findViewById(R.id.manufacturer_ranking_number_of_orders);
        TextView lastOrder = (TextView) view.findViewById(R.id.manufacturer_ranking_last_order_date);

        rank.setText((cursor.getPosition() + 1) + ".");
        name.setText(cursor.getString(cursor.getColumnIndex("ManufacturerName")));
        orderTotal.setText(StringUtil.formatCurrency(cursor.getDouble(cursor.getColumnIndex("OrderTotal"))));
        average.setText(StringUtil.formatCurrency(cursor.getDouble(cursor.getColumnIndex("AverageOrderTotal"))));
        numberOfOrders.setText(NumberFormat.getInstance().format(cursor.getLong(cursor.getColumnIndex("NumberOfOrders"))) + " Orders");
        lastOrder.setText(cursor.getString(cursor.getColumnIndex("LastOrderDate")));

        // Even positions get the alternate color and odd ones white; both are set because
        // recycled views keep their old background.
        int color = (cursor.getPosition() % 2 == 0) ? R.color.alternate_row_color : R.color.white;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(context.getColor(color));
        } else {
            view.setBackgroundColor(context.getResources().getColor(color));
        }
    }
}
