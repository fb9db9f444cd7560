/*
 * Holds one size, color and style option row: its label views, quantity input, the option record
 * shown and the entered quantity.
 */
package com.android.reptime.ViewHolder;

import android.widget.EditText;
import android.widget.TextView;

import com.android.reptime.tblObjects.CatalogSizeColorStyle;

public class CatalogSizeColorStyleViewHolderItem {
    public TextView id;
    public TextView size;
    public TextView color;
    public TextView style;
    public EditText editQty;
    public CatalogSizeColorStyle cSCS;
    public long qty;
}
