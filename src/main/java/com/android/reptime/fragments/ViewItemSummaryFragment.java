/*
 * Shows an order's line items in a dialog that nearly fills the screen, with a contextual action
 * bar for bulk actions on the checked rows. The checked details are kept in a lazily created
 * HashSet. onItemCheckedStateChanged keeps it in step with the list, and it is emptied whenever
 * the action mode starts. The menu actions (apply a price code, select all, add notes, remove)
 * read this set and call methods on the hosting OrdersActivity. Tapping a row opens it for
 * editing, and the add-more link opens item selection; both then dismiss the dialog. When the
 * fragment detaches, the order is handed back to the host through IFragmentInteractionListener.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CatalogPriceCodeAdapter;
import com.android.reptime.adapters.OrderDetailAdapter;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class ViewItemSummaryFragment extends DialogFragment implements AbsListView.MultiChoiceModeListener {

    private static final String APPLY_PRICE_CODE_MESSAGE = "Select a price code to apply to all the selected items";
    private static final String APPLY_PRICE_CODE_TITLE = "Apply Price Code";
    private static final String REMOVE_ITEM_TITLE = "Remove Items";
    public static final int SECTION_NUMBER = 52;
    public static final String TAG = "View Item Summary";
    private OrdersActivity ordersActivity;
    private TextView itemTotal;
    private ListView detailList;
    OrderDetailAdapter detailAdapter;
    private HashSet<OrderDetail> selectedDetailSet;
    private TextView manufacturerName;
    private Orders order;

    private IFragmentInteractionListener mListener;

    public static ViewItemSummaryFragment newInstance(Serializable order) {
        ViewItemSummaryFragment fragment = new ViewItemSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentOrder", order);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewItemSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * The host activity must implement IFragmentInteractionListener. If it does not, attaching
     * fails immediately with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This runs on every detach, whether the dialog was dismissed by code or cancelled by the
        // user. If no order argument was supplied, the listener receives null.
        mListener.onItemSummaryInteraction(order);
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android accepts requestFeature only before content is set, and the dialog has no content
        // yet at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The window takes the full width and the height minus 40 pixels, so a 1920-pixel-tall
        // screen gives 1880.
        getDialog().getWindow().setLayout(width, height - 40);
        super.onStart();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_summary, menu);
        // The set is emptied each time the action bar appears, so a new selection never keeps
        // details from an earlier one.
        getSelectedDetailSet().clear();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ordersActivity);
        switch (item.getItemId()) {
            case R.id.menu_item_summary_apply_price_code:
                builder.setTitle(APPLY_PRICE_CODE_TITLE).setMessage(APPLY_PRICE_CODE_MESSAGE);
                final Spinner priceCodeSpinner = new Spinner(ordersActivity);

                // The price-code list comes from the first selected item, in HashSet iteration
                // order, whose catalog entry has more than one code. Items with a single code are
                // skipped. If no selected item qualifies, the list stays empty.
                ArrayList<ITable> priceCodeList = new ArrayList<>();
                for(OrderDetail d : getSelectedDetailSet()){
                    Catalog c = d.getOriginalItem();
                    if(c.getPriceCodeList(ordersActivity).size() > 1){
                        priceCodeList = c.getPriceCodeList(ordersActivity);
                        break;
                    }
                }
                if(priceCodeList.size() > 0){
                    builder.setView(getPriceCodeDialogLayout(priceCodeSpinner, priceCodeList));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen code is applied to the whole selection, and then the
                            // action mode is closed.
                            ordersActivity.applyPriceCodesToItems((CatalogPriceCode) priceCodeSpinner.getSelectedItem(), getSelectedDetailSet());
                            mode.finish();
                        }
                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    return true;
                }else{
                    ToastUtil.showToast(ordersActivity, "No price codes in selected items", Toast.LENGTH_LONG);
                    // When no price codes are available, a toast is shown and false is returned.
                    return false;
                }

            case R.id.menu_item_summary_select_all:
                // Checking each row fires onItemCheckedStateChanged, which also adds every detail
                // to the selected set.
                for (int i = 0; i < detailList.getCount(); i++) {
                    detailList.setItemChecked(i, true);
                }
                return true;
            case R.id.menu_item_summary_details_add_note:
                ordersActivity.addItemNotes(getSelectedDetailSet(), mode);
                return true;
            case R.id.menu_item_summary_remove_item:
                builder.setTitle(REMOVE_ITEM_TITLE)
                        .setMessage("About to remove " + getSelectedDetailSet().size() + " items from your order. Continue?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for(OrderDetail detail : getSelectedDetailSet()){
                            // Each detail's position is looked up in the order's detail list at
                            // the moment it is removed, rather than taken from the list view's
                            // positions.
                            ordersActivity.removeItemFromOrder(order.getDetails().indexOf(detail));
                        }
                        mode.finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_summary, container, false);
        ordersActivity = (OrdersActivity) getActivity();
        // When the arguments or the order are missing, a toast is shown and the dialog is
        // dismissed. The view is returned without fields or listeners being set up, so
        // detailAdapter stays null.
        if (getArguments() != null) {
            order = (Orders) getArguments().getSerializable("currentOrder");
        }
        if (order == null) {
            Toast.makeText(getActivity().getApplicationContext(), "No order found", Toast.LENGTH_LONG).show();
            dismiss();
            return rootView;
        }
        initFields(rootView);
        initListeners(rootView);
        detailList.setAdapter(detailAdapter);
        // The adapter is given entries only when the order has at least one detail.
        if(order.getDetails().size() > 0){
            detailAdapter.updateEntries(order.getDetails());
        }
        itemTotal.setText(order.getItemSummaryString());
        manufacturerName.setText(order.getManufacturer().getManufacturerName());
        setCancelable(true);
        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        // Update the title in the CAB and track the selected details
        mode.setTitle(detailList.getCheckedItemCount() + " Selected");
        // The list position is mapped to its OrderDetail through the adapter. Because the
        // selection is a HashSet, add and remove depend on that detail's equals and hashCode.
        OrderDetail detail = (OrderDetail) detailAdapter.getItem(position);
        if(checked){
            getSelectedDetailSet().add(detail);
        }else{
            getSelectedDetailSet().remove(detail);
        }
    }

    @NonNull
    private LinearLayout getPriceCodeDialogLayout(Spinner priceCodeSpinner, ArrayList<ITable> priceCodeList) {
        // Zero or one row in the list counts as a single item, and this is passed to the
        // price-code adapter.
        boolean isSingleItem = detailList.getCount() <= 1;
        priceCodeSpinner.setAdapter(new CatalogPriceCodeAdapter(ordersActivity, priceCodeList, isSingleItem));
        TextView priceCodeLabel = new TextView(ordersActivity);
        priceCodeLabel.setText("Select Price Code");
        LinearLayout layout = new LinearLayout(ordersActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(priceCodeLabel);
        layout.addView(priceCodeSpinner);
        layout.setGravity(4);
        return layout;
    }



    /**
     * The set is created on first use, so callers never receive null, even before any row has been
     * checked.
     */
    public HashSet<OrderDetail> getSelectedDetailSet() {
        if(this.selectedDetailSet == null){
            this.selectedDetailSet = new HashSet<>();
        }
        return selectedDetailSet;
    }

    private void initFields(View view) {
        detailList = ((ListView) view.findViewById(R.id.item_summary_detail_list));
        registerForContextMenu(detailList);
        itemTotal = ((TextView) view.findViewById(R.id.text_item_summary_total));
        manufacturerName = ((TextView) view.findViewById(R.id.text_item_summary_manufacturer));
        // The adapter starts empty; onCreateView later attaches it to the list and fills it with
        // the order's details.
        detailAdapter = new OrderDetailAdapter(ordersActivity);

    }

    public void initListeners(View view) {
        view.findViewById(R.id.text_add_more_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, order, order.getManufacturerID());
                dismiss();
            }
        });
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ordersActivity.editItem(position);
                dismiss();
            }
        });
        detailList.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        detailList.setMultiChoiceModeListener(this);
    }
    /**
     * This redraws the rows from the adapter's current entries without reloading them from the
     * order.
     */
    public void refreshItems(){
        detailAdapter.notifyDataSetChanged();
    }
}
