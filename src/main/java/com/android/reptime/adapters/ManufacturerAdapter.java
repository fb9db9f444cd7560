package com.android.reptime.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.reptime.R;
import com.android.reptime.tblObjects.ITable;

import java.util.ArrayList;

/**
 * Manufacturer list for spinners and list fragments. Every item must be a Manufacturer; each row
 * shows its toString(), which is the manufacturer name.
 */
public class ManufacturerAdapter extends ArrayAdapter<ITable> {

    public ManufacturerAdapter(Context context, ArrayList<ITable> manufacturers) {
        super(context, R.layout.list_item_template_manufacturer, manufacturers);
    }
}
