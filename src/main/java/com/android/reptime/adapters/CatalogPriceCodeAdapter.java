/*
 * Shows catalog price codes for a spinner. The collapsed view gives just the code, and each
 * dropdown row gives the code and, when showPrice is set, its price as currency. Every item must
 * be a CatalogPriceCode, since both views cast to it.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

public class CatalogPriceCodeAdapter extends ArrayAdapter<ITable> {
    private boolean showPrice;

    public CatalogPriceCodeAdapter(Context context, ArrayList<ITable> codes, boolean showPrice) {
        super(context, 0, codes);
        this.showPrice = showPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogPriceCode pcCode = (CatalogPriceCode) getItem(position);

        // Reuses the recycled view when there is one; only the code is shown here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_price_codes, parent, false);
        }

        TextView code = (TextView) convertView.findViewById(R.id.list_price_codes_code);

        code.setText(pcCode.getPriceCode());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        CatalogPriceCode pcCode = (CatalogPriceCode) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates a new row on every call rather than reusing the passed view.
        View row = inflater.inflate(R.layout.list_item_row_price_code, parent, false);

        TextView code = (TextView) row.findViewById(R.id.price_code_row_code);
        TextView price = (TextView) row.findViewById(R.id.price_code_row_price);

        code.setText(pcCode.getPriceCode());
        // When showPrice is false, the price view keeps whatever text the layout gives it.
        if(showPrice)
             price.setText(StringUtil.formatCurrency(pcCode.getPrice()));

        return row;
    }
}
