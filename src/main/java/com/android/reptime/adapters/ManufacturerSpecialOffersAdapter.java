package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;

import java.util.ArrayList;

/**
 * Lists manufacturer special offers: manufacturer, title, message and date range. It starts
 * empty; every item given to updateEntries must be a ManufacturerSpecialOffers.
 */
public class ManufacturerSpecialOffersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ITable> offers = new ArrayList<ITable>();

    public ManufacturerSpecialOffersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list (kept by reference, not copied) and redraws the rows.
     */
    public void updateEntries(ArrayList<ITable> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
