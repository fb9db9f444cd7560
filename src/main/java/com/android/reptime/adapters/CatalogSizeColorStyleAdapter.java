/*
 * Lists size, style and color options, one row per CatalogSizeColorStyle, filling three text views
 * per item. Items arrive as ITable and each is cast to CatalogSizeColorStyle.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.ITable;

import java.util.ArrayList;

public class CatalogSizeColorStyleAdapter extends ArrayAdapter<ITable>{
    public CatalogSizeColorStyleAdapter(Context context, ArrayList<ITable> options){
        super(context,0,options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CatalogSizeColorStyle option = (CatalogSizeColorStyle) getItem(position);

        // Inflates only when no recycled row is passed; a reused row is simply overwritten with
        // this option's values.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_select_scs, parent,false);
        }

        TextView size = (TextView) convertView.findViewById(R.id.select_item_size);
        TextView style = (TextView) convertView.findViewById(R.id.select_item_style);
        TextView color = (TextView) convertView.findViewById(R.id.select_item_color);

        size.setText(option.getSize());
        style.setText(option.getStyle());
        color.setText(option.getColor());

        return convertView;
    }
}
