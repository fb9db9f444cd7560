package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.structs.MinMetStruct;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

/**
 * Lists each manufacturer of an order with its order minimum, the order's current total for it
 * and its item and unit counts. It starts empty until updateEntries is called.
 */
public class MinMetAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MinMetStruct> entries = new ArrayList<MinMetStruct>();

    public MinMetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list (kept by reference, not copied) and redraws the rows.
     */
    public void updateEntries(ArrayList<MinMetStruct> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_template_min_met, parent, false);
        }
        MinMetStruct struct = (MinMetStruct) getItem(position);

        TextView manufacturer = (TextView) convertView.findViewById(R.id.min_met_manufacturer);
        TextView minimum = (TextView) convertView.findViewById(R.id.min_met_minimum);
        TextView total = (TextView) convertView.findViewById(R.id.min_met_total);
        TextView items = (TextView) convertView.findViewById(R.id.min_met_items);

        manufacturer.setText(struct.getManufacturer().getManufacturerName());
        minimum.setText("Minimum: " + StringUtil.formatCurrency(struct.getMinimum()));
        total.setText("Total: " + StringUtil.formatCurrency(struct.getCurrentTotal()));
        // countItems is the number of lines and numItems the summed quantity, e.g. "3 Items/10 Units".
        items.setText(struct.getCountItems() + (struct.getCountItems() != 1 ? " Items" : " Item")
                + "/" + struct.getNumItems() + " Units");

        return convertView;
    }
}
