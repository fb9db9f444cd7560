/*
 * Binds rows of a top-items report cursor to a ranked list, one row per cursor position, with
 * manufacturer, description and catalog number, quantities, unit price and subtotal. Rank and the
 * alternating row color both come from the cursor position, so they follow the order of the query
 * that produced the cursor.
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
import com.android.reptime.util.StringUtil;

import java.text.NumberFormat;

public class TopItemReportAdapter extends CursorAdapter {

    public TopItemReportAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
    
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Only inflates; all data is bound in bindView, which also runs for recycled views.
		return LayoutInflater.from(context).inflate(R.layout.list_item_template_top_item_report, parent, false);
	}
	
	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		
		TextView replacementItemNumber = (TextView) view.findViewById(R.id.top_item_report_catalog_number);
		TextView manufacturer = (TextView) view.findViewById(R.id.top_item_report_manufacturer);
		TextView total = (TextView) view.findViewById(R.id.top_item_report_total);
		TextView unitPrice = (TextView) view.findViewById(R.id.top_item_report_unit_price);
		TextView qty = (TextView) view.findViewById(R.id.top_item_report_qty);
		TextView rank = (TextView) view.findViewById(R.id.top_item_report_rank);
		TextView orderQty = (TextView) view.findViewById(R.id.top_item_report_order_qty);
		
		
		// The cursor must have the columns Manufacturer, Description, CatalogNumber, Quantity,
		// orderQty, UnitPrice and SubTotal; their indexes are looked up again on every bind.
		manufacturer.setText(cursor.getString(cursor.getColumnIndex("Manufacturer")));
		replacementItemNumber.setText(cursor.getString(cursor.getColumnIndex("Description")) + " - " + cursor.getString(cursor.getColumnIndex("CatalogNumber")));
        qty.setText(NumberFormat.getInstance().format(cursor.getLong(cursor.getColumnIndex("Quantity"))));
        orderQty.setText(NumberFormat.getInstance().format(cursor.getLong(cursor.getColumnIndex("orderQty"))));
        unitPrice.setText(StringUtil.formatCurrency(cursor.getDouble(cursor.getColumnIndex("UnitPrice"))));
        total.setText(StringUtil.formatCurrency(cursor.getDouble(cursor.getColumnIndex("SubTotal"))));
        // Rank is position plus one; the int sum is computed before string concatenation, so
        // position 4 shows "5.".
        rank.setText(cursor.getPosition()+ 1 + ".");
        //alternate BG color
        if (cursor.getPosition() % 2 == 1) {
            // Odd positions, i.e. the second, fourth and later rows, get the alternate color;
            // Context.getColor exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= 23) {
                view.setBackgroundColor(context.getColor(R.color.alternate_row_color));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.alternate_row_color));
            }
        } else {
            // Even rows are set to white explicitly because a recycled view keeps the background
            // of its earlier position.
            if (Build.VERSION.SDK_INT >= 23) {
                view.setBackgroundColor(context.getColor(R.color.white));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }
        
	}


}
