/*
 * Shows the user's manufacturers in a list, taking the current manufacturer from the fragment
 * arguments. Clicking a row builds a one-entry map from that manufacturer to the clicked row's
 * text and asks OrdersActivity to open item selection with it. The manufacturer and catalog lists
 * load lazily and reload whenever they are empty.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.Orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategorySelectFragment extends ListFragment {
	public static final int SECTION_NUMBER = 15;

	public static final String TAG = "CatalogSelectFragment";

	/**
	 * Bundle key for the Serializable Manufacturer passed to newInstance and read back in
	 * onCreateView.
	 */
	public static final String ARG_MANUFACTURER = "Manufacturer";

	private Catalog selectedItem;

	private Orders currentOrder;

	private ArrayList<ITable> mfgs;

	private ArrayList<ITable> items;

	private OrdersActivity ordersActivity;

	public static CategorySelectFragment newInstance(final Manufacturer mfg) {
		CategorySelectFragment fragment = new CategorySelectFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_MANUFACTURER, mfg);
		fragment.setArguments(args);
		return fragment;
	}

	private String mTag = "CatalogSelect";

	private Manufacturer currentMfg;

	private List<?> currentList;

	/**
	 * items starts empty, so the first getItems call loads the catalog.
	 */
	public CategorySelectFragment() {
		items = new ArrayList<ITable>();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_category_select,
				container, false);

		ordersActivity = (OrdersActivity) getActivity();

		// Requires a Manufacturer stored under ARG_MANUFACTURER; any other stored type makes this
		// cast throw.
		currentMfg = (Manufacturer) getArguments().get(ARG_MANUFACTURER);

		container.removeAllViews();

		return mainView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Set up the list view
		ListView listView = getListView();

		// Only set the adapter if the list is still empty
		if (null != listView && listView.getCount() <= 0) {
			setMfgAdapter(listView);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		HashMap<Object, Object> categoryMap = new HashMap<Object, Object>();
		// The key is the manufacturer from the arguments, not the clicked row; the value is the
		// clicked row's toString text.
		categoryMap.put(currentMfg, l.getAdapter().getItem(position).toString());
		ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT,
				categoryMap);
	}

	public Orders getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(final Orders currentOrder) {
		this.currentOrder = currentOrder;
	}

	public ArrayList<ITable> getItems() {
		if (null == items || items.size() <= 0) {
			items = Catalog.getAllItems(getActivity().getApplicationContext());
		}

		return items;
	}

	public ArrayList<ITable> getMfgs() {
		if (null == mfgs || mfgs.size() <= 0) {
			// Unlike the add-item form, no placeholder entry is inserted, so the list shows only
			// loaded manufacturers.
			mfgs = Manufacturer.getAllManufacturers(getActivity()
					.getApplicationContext(), true,
					ordersActivity.getCurrentUser());
		}

		return mfgs;
	}

	public Catalog getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(final Catalog selectedItem) {
		this.selectedItem = selectedItem;
	}

	private void setCatalogListListeners(final ListView listView,
			final Activity activity) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				// Casts the clicked row to Catalog and continues only when that row is non-null.
				setSelectedItem((Catalog) parent.getAdapter()
						.getItem(position));

				if (null != getSelectedItem()) {
					processCatalogSelection();
				}
			}
		});
	}

	private void processCatalogSelection() {
	}

	private void setMfgAdapter(final ListView listView) {
		listView.setAdapter(new ManufacturerAdapter(ordersActivity, getMfgs()));
	}
}
