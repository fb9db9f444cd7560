/*
 * A dialog for entering a quantity and an optional discount, either for a catalog item or for a
 * line already in the order. The arguments carry either a Catalog or an OrderDetail. onCreateView
 * works out the item from them, fills the header and builds either a single quantity field or one
 * row per variant. OK checks the discount first and then the quantities, then passes them, with
 * the current order and a new-line flag, to the host activity. Only then does it hide the keyboard
 * and close. The host must be an OrdersActivity that also implements IFragmentInteractionListener.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.ViewHolder.CatalogSizeColorStyleViewHolderItem;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Quantity and discount entry for a catalog item, or for a line already in the order. Items with
 * sizes, colors or styles get one quantity per size/color/style. The result goes to the host's
 * {@link IFragmentInteractionListener#onQtyPickerInteraction}; a quantity of 0 removes the line.
 */
public class QtyPickerFragment extends DialogFragment {

    public static final int SECTION_NUMBER = 301;
    /**
     * Argument keys. Each newInstance sets exactly one of them, and onCreateView checks the
     * order-detail key first.
     */
    private static final String ARG_CATALOG_ITEM = "argCatalogItem";
    private static final String ARG_ORDER_DETAIL = "argOrderDetail";

    /**
     * Taken from the inflated view. It is used to build the variant rows, to look up variants, to
     * read the preference and to show error dialogs.
     */
    private Context context;
    private OrdersActivity ordersActivity;
    private Catalog item;
    /**
     * Null when a new item is being added. It decides the starting quantities, the prefilled
     * discount and the new-line flag.
     */
    private OrderDetail detail;
    private EditText editQty;
    private EditText editDiscount;
    /**
     * scsList and scsRows are filled together in the same order, one row per variant. A non-empty
     * scsRows sends onOkClick down the variant path.
     */
    private ArrayList<CatalogSizeColorStyle> scsList = new ArrayList<>();
    private ArrayList<CatalogSizeColorStyleViewHolderItem> scsRows = new ArrayList<>();

    public QtyPickerFragment() {
    }

    /**
     * Picker for an item that is added to the order.
     */
    public static QtyPickerFragment newInstance(Catalog item) {
        QtyPickerFragment fragment = new QtyPickerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the fragment manager restores the item
        // when the dialog is recreated.
        args.putSerializable(ARG_CATALOG_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picker that changes a line already in the order.
     */
    public static QtyPickerFragment newInstance(OrderDetail detail) {
        QtyPickerFragment fragment = new QtyPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ORDER_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Opens the keyboard straight away so the quantity can be typed without tapping the field
        // first.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qty_picker, container, false);
        context = v.getContext();
        // Only OrdersActivity opens the picker.
        ordersActivity = (OrdersActivity) getActivity();

        detail = (OrderDetail) getArguments().getSerializable(ARG_ORDER_DETAIL);
        // An order line takes precedence: its original catalog item is shown, and the catalog
        // argument is ignored.
        item = (detail != null) ? detail.getOriginalItem() : (Catalog) getArguments().getSerializable(ARG_CATALOG_ITEM);

        ((TextView) v.findViewById(R.id.qty_picker_catalog_number)).setText(StringUtil.nullToString(item.getCatalogNumber()));
        ((TextView) v.findViewById(R.id.qty_picker_description)).setText(StringUtil.nullToString(item.getDescription()));
        ((TextView) v.findViewById(R.id.qty_picker_price)).setText(StringUtil.formatCurrency(item.getUnitPrice()));
        ((TextView) v.findViewById(R.id.qty_picker_minimum)).setText("Minimum: " + item.getMinimum()
                + (item.getQtyIncrement() > 0 ? "   Increment: " + item.getQtyIncrement() : ""));

        editQty = (EditText) v.findViewById(R.id.qty_picker_qty);
        editDiscount = (EditText) v.findViewById(R.id.qty_picker_discount);

        // A discount of 0 leaves the field empty, and onOkClick reads empty text back as 0.
        if (detail != null && detail.getItemDiscount() != 0) {
            editDiscount.setText(String.valueOf(detail.getItemDiscount()));
        }

        if (item.getScsList(context).size() > 0) {
            v.findViewById(R.id.qty_picker_qty_layout).setVisibility(View.GONE);
            initScsRows((LinearLayout) v.findViewById(R.id.qty_picker_scs_list));
        } else {
            // An order line starts at its current quantity, a new item at its minimum.
            editQty.setText(String.valueOf(detail != null ? detail.getQty() : item.getMinimum()));
            editQty.requestFocus();
        }

        v.findViewById(R.id.qty_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.hideKeyboard(ordersActivity);
                dismiss();
            }
        });

        // Items of the same manufacturer and category, listed in the catalog.
        v.findViewById(R.id.qty_picker_similar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the picker first, then asks the activity to list items of the same
                // manufacturer and category.
                dismiss();
                ordersActivity.getSimilarItems(item.getManufacturerID(), item.getCategory());
            }
        });

        v.findViewById(R.id.qty_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClick();
            }
        });

        return v;
    }

    /**
     * One row per size/color/style. A new item starts at each variant's minimum; a line of the
     * order starts at the quantities the order already holds for the item's variants.
     */
    private void initScsRows(LinearLayout scsListLayout) {
        HashMap<Long, Long> qtyBySCS = new HashMap<>();
        if (detail == null) {
            // The activity fills both the variant list and the starting quantities, keyed by each
            // variant's record ID.
            ordersActivity.fillScsQtyLists(item, scsList, qtyBySCS);
        } else {
            // An order line lists every variant of the item, each starting at the quantity the
            // current order holds for it.
            for (ITable table : item.getScsList(context)) {
                CatalogSizeColorStyle scs = (CatalogSizeColorStyle) table;
                scsList.add(scs);
                qtyBySCS.put(scs.getRecordID(), getQtyInOrder(scs));
            }
        }

        scsListLayout.setVisibility(View.VISIBLE);
        for (CatalogSizeColorStyle scs : scsList) {
            CatalogSizeColorStyleViewHolderItem row = new CatalogSizeColorStyleViewHolderItem();
            row.cSCS = scs;
            row.qty = qtyBySCS.get(scs.getRecordID());

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The three text cells and the quantity field all have width 0 and weight 1, so the
            // row splits into four equal columns.
            row.size = addCell(rowLayout, scs.getSize());
            row.color = addCell(rowLayout, scs.getColor());
            row.style = addCell(rowLayout, scs.getStyle());

            row.editQty = new EditText(context);
            row.editQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Select-all on focus means typing replaces the prefilled quantity instead of adding
            // to it.
            row.editQty.setSelectAllOnFocus(true);
            row.editQty.setText(String.valueOf(row.qty));
            rowLayout.addView(row.editQty, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            scsListLayout.addView(rowLayout);
            scsRows.add(row);
        }
    }

    private TextView addCell(LinearLayout rowLayout, String text) {
        TextView cell = new TextView(context);
        cell.setText(StringUtil.nullToString(text));
        rowLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /**
     * The quantity of the current order's line for this item and variant, or 0.
     */
    private long getQtyInOrder(CatalogSizeColorStyle scs) {
        // Scans the current order's lines and matches on manufacturer ID, catalog number, size,
        // color and style. The first match wins, and no match gives 0.
        for (OrderDetail orderDetail : getCurrentOrder().getDetails()) {
            Catalog orderItem = orderDetail.getOriginalItem();
            if (orderItem.getManufacturerID() == item.getManufacturerID()
                    && StringUtil.nullToString(orderItem.getCatalogNumber()).equals(StringUtil.nullToString(item.getCatalogNumber()))
                    && StringUtil.nullToString(orderDetail.getSize()).equals(StringUtil.nullToString(scs.getSize()))
                    && StringUtil.nullToString(orderDetail.getColor()).equals(StringUtil.nullToString(scs.getColor()))
                    && StringUtil.nullToString(orderDetail.getStyle()).equals(StringUtil.nullToString(scs.getStyle()))) {
                return orderDetail.getQty();
            }
        }
        return 0;
    }

    /**
     * The new order, or the order at the activity's current index.
     */
    private Orders getCurrentOrder() {
        // The new-order flag is checked first. Otherwise the activity's current index must point
        // inside its current order list.
        if (ordersActivity.isNewOrder()) {
            return ordersActivity.getNewOrder();
        }
        return ordersActivity.getCurrentOrderList().get(ordersActivity.getOrderListCurrentIndex());
    }

    /**
     * Reads the quantities and the discount (empty means 0) and hands them to the host.
     */
    private void onOkClick() {
        String discountText = editDiscount.getText().toString().trim();
        // Guava's tryParse returns null for unparsable text. For example, "10" gives 10.0, empty
        // text gives 0, and "ten" gives null, which shows an error and keeps the picker open.
        Double discount = discountText.isEmpty() ? Double.valueOf(0) : Doubles.tryParse(discountText);
        if (discount == null) {
            showError("Discount is not numeric.");
            return;
        }

        // A line of the order is replaced; a new item follows the add-new-item-mode setting.
        boolean forceNewLine = detail == null && !ActivityUtil.getAddNewItemModePreference(context);
        // Cast at click time, so a host that does not implement the interface fails here.
        IFragmentInteractionListener listener = (IFragmentInteractionListener) getActivity();

        if (scsRows.size() > 0) {
            HashMap<Long, Long> qtyBySCS = new HashMap<>();
            for (CatalogSizeColorStyleViewHolderItem row : scsRows) {
                // The first non-numeric row stops the loop before the listener is called, though
                // rows parsed before it keep their updated qty.
                Long qty = parseQty(row.editQty);
                if (qty == null) {
                    showError("Quantity is not numeric.");
                    return;
                }
                row.qty = qty;
                qtyBySCS.put(row.cSCS.getRecordID(), qty);
            }
            // getCurrentOrder is evaluated at click time, so the result goes to whichever order
            // the activity holds at that moment.
            listener.onQtyPickerInteraction(item, scsList, qtyBySCS, discount, getCurrentOrder(), forceNewLine);
        } else {
            Long qty = parseQty(editQty);
            if (qty == null) {
                showError("Quantity is not numeric.");
                return;
            }
            listener.onQtyPickerInteraction(item, qty, discount, getCurrentOrder(), forceNewLine);
        }

        // Hides the keyboard that the dialog forced open before dismissing.
        ActivityUtil.hideKeyboard(ordersActivity);
        dismiss();
    }

    /**
     * Empty text is 0; text that is not a whole number gives null.
     */
    private Long parseQty(EditText edit) {
        String text = edit.getText().toString().trim();
        // For example, "5" gives 5, empty text gives 0, and "2.5" gives null.
        return text.isEmpty() ? Long.valueOf(0) : Longs.tryParse(text);
    }

    private void showError(String message) {
        // The alert has only an OK button, and the picker stays open behind it so the entry can be
        // corrected.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
