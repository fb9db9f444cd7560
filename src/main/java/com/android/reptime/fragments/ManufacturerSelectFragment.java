/*
 * Lists the current user's manufacturers during order entry and passes the tapped one to
 * OrdersActivity, which navigates to item selection. onCreateView caches the host, which must be
 * an OrdersActivity. onViewCreated fills the list only while it is empty, loading the
 * manufacturers lazily through getMfgs. The current order comes from the "currentOrder" argument
 * set by newInstance, and getCurrentOrder reads it lazily unless setCurrentOrder has already
 * supplied one.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.Orders;

import java.util.ArrayList;
import java.util.List;

public class ManufacturerSelectFragment extends ListFragment {

    public static final String TAG = "ManufacturerSelectFragment";
    public static final int SECTION_NUMBER = 14;

    private List<?> currentList;
    private String mTag = "CatalogSelect";
    private OrdersActivity ordersActivity;
    private Orders currentOrder;
    private ArrayList<ITable> items = new ArrayList<ITable>();
    private ArrayList<ITable> mfgs;
    private Catalog selectedItem;

    public static ManufacturerSelectFragment newInstance(Orders currentOrder) {
        ManufacturerSelectFragment fragment = new ManufacturerSelectFragment();
        Bundle args = new Bundle();
        // Orders must be Serializable; getCurrentOrder reads it back under this same key.
        args.putSerializable("currentOrder", currentOrder);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manufacturer_select, container, false);
        ordersActivity = (OrdersActivity) getActivity();

        if (container != null) {
            // Removes every existing child of the container, not only earlier views of this
            // fragment.
            container.removeAllViews();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView lv = this.getListView();
        if (lv != null) {
            // Setting the adapter only while the list is empty keeps a populated adapter from
            // being replaced.
            if (lv.getCount() <= 0) {
                setMfgAdapter(lv);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The cast relies on every row being a Manufacturer, as supplied by getMfgs through
        // ManufacturerAdapter.
        ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, (Manufacturer) listView.getItemAtPosition(position));
    }

    public Orders getCurrentOrder() {
        if (currentOrder == null && getArguments() != null) {
            currentOrder = (Orders) getArguments().getSerializable("currentOrder");
        }
        return currentOrder;
    }

    public void setCurrentOrder(Orders currentOrder) {
        this.currentOrder = currentOrder;
    }

    public ArrayList<ITable> getItems() {
        // Also reloads when the cached list is empty, so an empty result is queried again on every
        // call.
        if (items == null || items.size() <= 0) {
            items = Catalog.getAllItems(getActivity().getApplicationContext());
        }
        return items;
    }

    public ArrayList<ITable> getMfgs() {
        if (mfgs == null || mfgs.size() <= 0) {
            // Depends on ordersActivity, which is set in onCreateView; calling this earlier throws
            // a NullPointerException.
            mfgs = Manufacturer.getAllManufacturers(getActivity().getApplicationContext(), true, ordersActivity.getCurrentUser());
        }
        return mfgs;
    }

    private void processCatalogSelection(){

    }

    public Catalog getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Catalog selectedItem) {
        this.selectedItem = selectedItem;
    }

    private void setMfgAdapter(ListView lv) {
        // The adapter is given the cached list itself, so reloading in getMfgs replaces the field
        // but not the list already shown.
        lv.setAdapter(new ManufacturerAdapter(ordersActivity, getMfgs()));
    }
}
