package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.structs.MinMetStruct;
import com.android.reptime.util.StringUtil;

/**
 * Lists each manufacturer of an order with its order minimum, the order's current total for it
 * and its item and unit counts. It starts empty until updateEntries is called.
 */
public class MinMetAdapter extends EntriesAdapter<MinMetStruct> {

    private Context context;

    public MinMetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_template_min_met, parent, false);
        }
        MinMetStruct struct = getItem(position);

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
