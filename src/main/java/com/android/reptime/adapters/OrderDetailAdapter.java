package com.android.reptime.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.util.StringUtil;

/**
 * Lines of an order: catalog number, description, manufacturer, size/color/style, quantity,
 * price, line total and notes. It starts empty until updateEntries is called.
 */
public class OrderDetailAdapter extends EntriesAdapter<OrderDetail> {

    private OrdersActivity ordersActivity;

    public OrderDetailAdapter(OrdersActivity ordersActivity) {
        this.ordersActivity = ordersActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ordersActivity).inflate(R.layout.list_item_template_order_detail, parent, false);
        }
        OrderDetail detail = getItem(position);
        Catalog item = detail.getOriginalItem();

        TextView catalogNumber = (TextView) convertView.findViewById(R.id.order_detail_catalog_number);
        TextView description = (TextView) convertView.findViewById(R.id.order_detail_description);
        TextView manufacturer = (TextView) convertView.findViewById(R.id.order_detail_manufacturer);
        TextView scs = (TextView) convertView.findViewById(R.id.order_detail_scs);
        TextView qty = (TextView) convertView.findViewById(R.id.order_detail_qty);
        TextView unitPrice = (TextView) convertView.findViewById(R.id.order_detail_unit_price);
        TextView total = (TextView) convertView.findViewById(R.id.order_detail_total);
        TextView notes = (TextView) convertView.findViewById(R.id.order_detail_notes);

        catalogNumber.setText(item.getCatalogNumber());
        description.setText(item.getDescriptionWithoutNotes());
        manufacturer.setText(item.getManufacturerCode(ordersActivity));
        qty.setText(String.valueOf(detail.getQty()));
        total.setText(StringUtil.formatCurrency(detail.getItemTotal()));

        // A discounted line shows its percentage after the price, e.g. "$10.00 -15.0%".
        String price = StringUtil.formatCurrency(item.getUnitPrice());
        if (detail.getItemDiscount() > 0) {
            price += " -" + detail.getItemDiscount() + "%";
        }
        unitPrice.setText(price);

        // Views are shown or hidden on every bind because rows are recycled.
        if (detail.hasSCS()) {
            scs.setText(StringUtil.nullToString(detail.getSize()) + " " + StringUtil.nullToString(detail.getColor())
                    + " " + StringUtil.nullToString(detail.getStyle()));
            scs.setVisibility(View.VISIBLE);
        } else {
            scs.setVisibility(View.GONE);
        }
        if (StringUtil.isEmptyString(detail.getItemNotes())) {
            notes.setVisibility(View.GONE);
        } else {
            notes.setText(detail.getItemNotes());
            notes.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
