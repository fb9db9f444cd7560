package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;

/**
 * Lists manufacturer special offers: manufacturer, title, message and date range. It starts
 * empty; every item given to updateEntries must be a ManufacturerSpecialOffers.
 */
public class ManufacturerSpecialOffersAdapter extends EntriesAdapter<ITable> {

    private Context context;

    public ManufacturerSpecialOffersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_template_special_offers, parent, false);
        }
        ManufacturerSpecialOffers offer = (ManufacturerSpecialOffers) getItem(position);

        TextView manufacturer = (TextView) convertView.findViewById(R.id.special_offers_manufacturer);
        TextView title = (TextView) convertView.findViewById(R.id.special_offers_title);
        TextView message = (TextView) convertView.findViewById(R.id.special_offers_message);
        TextView dates = (TextView) convertView.findViewById(R.id.special_offers_dates);

        manufacturer.setText(offer.getManufacturerName(context));
        title.setText(offer.getTitle());
        message.setText(offer.getMessage());
        dates.setText(offer.getDateRangeString());

        return convertView;
    }
}
