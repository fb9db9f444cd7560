/*
 * Builds the form for adding one catalog item to the order that the host OrdersActivity is
 * currently showing. The user picks a manufacturer in a spinner, fills in the text fields, and may
 * add size/color/style entries through a dialog. Those entries collect in an in-memory list that
 * is shared with the list adapter, and a contextual action mode lets the user check and remove
 * them. The Save menu action runs validate, then onSaveClick. onSaveClick inserts the Catalog row
 * and each pending entry, hands them to the activity, and navigates away. The spinner listener
 * writes the static manufacturerId, which the save methods read later.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CatalogSizeColorStyleAdapter;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AddItemFragment extends Fragment implements
		AbsListView.MultiChoiceModeListener {
	/**
	 * Section identifier exposed to callers that place this fragment.
	 */
	public static final int SECTION_NUMBER = 30001;
	public static final String TAG = AddItemFragment.class.getSimpleName();

	/**
	 * Bundle key under which newInstance stores the product code; initFieldValues reads it back to
	 * prefill the product code field.
	 */
	private static final String ARG_KEY_PRODUCT_CODE = "product code key";

	private static final int UNIT_QTY = 1;

	private static final int MINIMUM_QTY = 1;

	/**
	 * Name of the placeholder manufacturer that getMfgs puts at index 0. Both the spinner listener
	 * and validate compare against this text to detect "nothing chosen".
	 */
	private static final String NO_MFG_SELECTED = "Select Manufacturer";

	private static final String ERROR_MESSAGE_DESCRIPTION = "Enter Description";

	private static final String ERROR_MESSAGE_QTY_ON_ORDER = "Enter Order Quantity";

	private static final String ERROR_MESSAGE_UNIT_PRICE = "Enter Unit Price";

	private static final String ERROR_MESSAGE_CATALOG_NUMBER = "Enter Catalog Number";

	private static final String ERROR_MESSAGE_PRODUCT_CODE = "Enter Product Code";

	/**
	 * Static, so the value is shared by every instance and outlives any one fragment. The spinner
	 * listener sets it, and saveCatalog and saveScs stamp it onto the rows they insert.
	 */
	private static long manufacturerId;

	private CatalogSizeColorStyleAdapter scsAdapter;

	private ArrayList<ITable> mfgs;

	/**
	 * Size/color/style entries not yet saved. The same list object backs scsAdapter, so changes
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<ITable> scsList;

	/**
	 * Mirrors the rows currently checked in the list's action mode; it drives the removal dialog.
	 */
	private HashSet<CatalogSizeColorStyle> selectedScsSet;

	private Manufacturer currentManufacturer;

	private Spinner spinnerManufacturer;

	private EditText catalogNumber;

	private EditText qtyOnOrder;

	private EditText description;

	private EditText unitPrice;

	private EditText itemDiscount;

	private EditText productCode;

	private Button btnAddSCS;

	private ListView listViewSCS;

	private Context context;

	private OnFragmentInteractionListener mListener;

	private OrdersActivity ordersActivity;

	private ManufacturerAdapter mfgAdapter;

	public static AddItemFragment newInstance(final String productCode) {
		AddItemFragment fragment = new AddItemFragment();
		Bundle args = new Bundle();
		args.putString(ARG_KEY_PRODUCT_CODE, productCode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Unlike the one-argument factory, this also sets the manufacturer directly on the field
	 * rather than in the arguments Bundle. initFieldValues then limits the spinner to that single
	 * manufacturer.
	 */
	public static AddItemFragment newInstance(final String productCode,
			final Manufacturer currentManufacturer) {
		AddItemFragment fragment = new AddItemFragment();
		Bundle args = new Bundle();
		args.putString(ARG_KEY_PRODUCT_CODE, productCode);
		fragment.setArguments(args);
		fragment.setCurrentManufacturer(currentManufacturer);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the host to be an OrdersActivity; any other host makes this cast throw
		// ClassCastException.
		ordersActivity = (OrdersActivity) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
			// Clears whatever views the container already holds before this layout is inflated
			// into it.
			container.removeAllViews();

		View mainView = inflater
				.inflate(R.layout.fragment_add_item, container, false);

		context = mainView.getContext();
		// Order matters: the views must be found before initFieldValues sets adapters on them, and
		// the adapters must exist before initListeners reads mfgAdapter.
		initFields(mainView);
		initFieldValues();
		initListeners();

		getArguments();

		return mainView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Clears items left by other fragments; the add-item menu is inflated only when the host
		// activity is known.
		menu.clear();
		if (null != ordersActivity) {
			inflater.inflate(R.menu.menu_add_item, menu);
			ordersActivity.setActionBarTitle("Add Item");
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId;
		// A null item is treated as the Home action, which matches no case below; the original
		// item is still passed to super.
		if (null == item) {
			itemId = android.R.id.home;
		} else {
			itemId = item.getItemId();
		}

		switch (itemId) {
		case R.id.action_save_item:
			validate();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemCheckedStateChanged(final ActionMode mode,
			final int position, final long id, final boolean checked) {
		// The title shows the checked count. The set is updated in step, adding or removing the
		// entry for the toggled row.
		mode.setTitle(listViewSCS.getCheckedItemCount() + " Selected");

		CatalogSizeColorStyle scs = (CatalogSizeColorStyle) scsAdapter
				.getItem(position);

		if (checked) {
			getSelectedScsSet().add(scs);
		} else {
			getSelectedScsSet().remove(scs);
		}
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_add_item_scs, menu);

		// Each new action mode starts with an empty selection.
		getSelectedScsSet().clear();

		return true;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode currentMode,
			final MenuItem item) {
		int itemId = item.getItemId();

		final ActionMode finalMode = currentMode;
		switch (itemId) {
		case R.id.menu_add_item_scs_select_all:
			// Checking every row fires onItemCheckedStateChanged for each one, so the selected set
			// fills through that callback.
			for (int i = 0; i < listViewSCS.getCount(); i++) {
				listViewSCS.setItemChecked(i, true);
			}
			break;
		case R.id.menu_add_item_scs_remove_item:
			AlertDialog.Builder adb = new AlertDialog.Builder(ordersActivity);
			// The dialog is asynchronous, so this case returns right away; the removal and the
			// mode's finish happen only when the user presses Yes.
			adb.setTitle("Remove items?").setMessage(
					"About to remove " + getSelectedScsSet().size()
							+ " items. Continue?");
			adb.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (CatalogSizeColorStyle scs : getSelectedScsSet()) {
								getScsList().remove(scs);
							}
							scsAdapter.notifyDataSetChanged();

							finalMode.finish();
						}
					})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			return true;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	public Manufacturer getCurrentManufacturer() {
		return currentManufacturer;
	}

	public void setCurrentManufacturer(final Manufacturer currentManufacturer) {
		this.currentManufacturer = currentManufacturer;
	}

	/**
	 * Returns null without a host. Otherwise it returns the activity's new order, or the entry at
	 * the activity's current index in its order list.
	 */
	public Orders getCurrentOrder() {
		if (null == ordersActivity) {
			return null;
		}
		if (ordersActivity.isNewOrder()) {
			return ordersActivity.getNewOrder();
		}
		return (Orders) ordersActivity.getCurrentOrderList().get(
				ordersActivity.getOrderListCurrentIndex());
	}

	public double getItemDiscount() {
		// tryParse yields null for blank or unparsable text, so for example "" or "abc" gives 0.0
		// while "2.5" gives 2.5.
		Double discount = Doubles.tryParse(itemDiscount.getText().toString());

		if (null != discount) {
			return discount.doubleValue();
		}

		return 0.0D;
	}

	public ArrayList<ITable> getMfgs() {
		// Loads lazily, and reloads whenever the list is empty. Because the placeholder is always
		// inserted, the list is never empty after the first load.
		if (null == mfgs || mfgs.size() <= 0) {
			mfgs = new ArrayList<ITable>();
			mfgs.addAll(Manufacturer.getAllManufacturers(getActivity()
					.getApplicationContext(), true, ordersActivity
					.getCurrentUser()));

			Manufacturer noMfgSelected = new Manufacturer();

			noMfgSelected.setManufacturerName(NO_MFG_SELECTED);
			noMfgSelected.setManufacturerCode("");

			// Placed at index 0 so the spinner starts on the "Select Manufacturer" placeholder.
			mfgs.add(0, noMfgSelected);
		}

		return mfgs;
	}

	public long getQty() {
		// Whole numbers only: "5" gives 5, while "5.5" or blank parses to null and gives 0.
		Long qty = Longs.tryParse(qtyOnOrder.getText().toString());

		if (null != qty) {
			return qty.longValue();
		}

		return 0L;
	}

	public ArrayList<ITable> getScsList() {
		if (null == scsList) {
			scsList = new ArrayList<ITable>();
		}
		return scsList;
	}

	public void setScsList(final ArrayList<ITable> scsList) {
		this.scsList = scsList;
	}

	public HashSet<CatalogSizeColorStyle> getSelectedScsSet() {
		if (null == selectedScsSet) {
			selectedScsSet = new HashSet<CatalogSizeColorStyle>();
		}
		return selectedScsSet;
	}

	private void initFieldValues() {
		ArrayList<ITable> mfgList = new ArrayList<ITable>();
		// A preset manufacturer with a non-empty name becomes the only spinner choice. Otherwise
		// the full list is shown, with the placeholder first.
		if (getCurrentManufacturer() != null
				&& !StringUtil.isEmptyString(getCurrentManufacturer()
						.getManufacturerName())) {
			mfgList.add(getCurrentManufacturer());
			mfgAdapter = new ManufacturerAdapter(context, mfgList);
		} else {
			mfgAdapter = new ManufacturerAdapter(context, getMfgs());
		}

		mfgAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		spinnerManufacturer.setAdapter(mfgAdapter);

		productCode.setText(getArguments().getString(ARG_KEY_PRODUCT_CODE));

		// Calling getScsList here also guarantees scsList is non-null before onSaveClick reads the
		// field directly.
		scsAdapter = new CatalogSizeColorStyleAdapter(context, getScsList());
		listViewSCS.setAdapter(scsAdapter);
	}

	private void initFields(final View mainView) {
		spinnerManufacturer = (Spinner) mainView
				.findViewById(R.id.add_item_spinner_manufacturer);
		catalogNumber = (EditText) mainView
				.findViewById(R.id.add_item_catalog_number);
		qtyOnOrder = (EditText) mainView.findViewById(R.id.add_item_quantity);
		description = (EditText) mainView.findViewById(R.id.add_item_description);
		unitPrice = (EditText) mainView.findViewById(R.id.add_item_unit_price);
		itemDiscount = (EditText) mainView.findViewById(R.id.add_item_discount);
		productCode = (EditText) mainView.findViewById(R.id.add_item_product_code);
		btnAddSCS = (Button) mainView.findViewById(R.id.add_item_scs_button);
		listViewSCS = (ListView) mainView.findViewById(R.id.add_item_scs_list);
	}

	private void initListeners() {
		spinnerManufacturer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// manufacturerId is assigned before the placeholder check, so choosing the
						// placeholder still stores its record ID. validate blocks saving in that
						// case.
						currentManufacturer = (Manufacturer) mfgAdapter
								.getItem(position);
						manufacturerId = currentManufacturer.getRecordID();
						// The placeholder is recognised by a non-positive record ID together with
						// its name. currentManufacturer is then cleared to null.
						if (currentManufacturer.getRecordID() <= 0
								&& currentManufacturer.getManufacturerName()
										.equals(NO_MFG_SELECTED)) {
							currentManufacturer = null;
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
						currentManufacturer = null;
					}
				});

		btnAddSCS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				promptSCSDialog();
			}
		});

		listViewSCS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Returning false leaves the long click unconsumed, so the ListView's own handling
				// still runs.
				return false;
			}
		});

		// This fragment's MultiChoiceModeListener callbacks handle checking rows and the
		// remove/select-all actions.
		listViewSCS.setMultiChoiceModeListener(this);
	}

	public void onButtonPressed(final Uri uri) {
		if (null != mListener) {
			mListener.onFragmentInteraction(uri);
		}
	}

	private void onSaveClick() {
		Catalog catalog = saveCatalog();
		// With entries, every saved entry gets the same quantity from the quantity field. For
		// example, three entries with quantity 5 map each new record ID to 5. Without entries, the
		// catalog item itself carries the quantity.
		if (scsList.size() > 0) {
			ArrayList<CatalogSizeColorStyle> scss = saveScs(catalog);
			HashMap<Long, Long> scsQtyMap = new HashMap<Long, Long>();
			for (CatalogSizeColorStyle scs : scss) {
				scsQtyMap.put(Long.valueOf(scs.getRecordID()), Long.valueOf(getQty()));
			}
			ordersActivity.addItemToOrder(getCurrentOrder(), catalog, scss,
					scsQtyMap, getItemDiscount());
		} else {
			ordersActivity.addItemToOrder(getCurrentOrder(), catalog, getQty(),
					getItemDiscount(), false);
		}

		// A new order returns to the new-order screen. An existing order first opens the review
		// list and then that order's item summary.
		if (ordersActivity.isNewOrder()) {
			ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_NEW_ORDER);
		} else {
			ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_REVIEW_ORDERS,
					ordersActivity.getCurrentOrderList(), Boolean.valueOf(true));

			ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SUMMARY,
					getCurrentOrder());
		}
	}

	private void promptSCSDialog() {
		AlertDialog.Builder scsDialog = new AlertDialog.Builder(context);
		scsDialog.setTitle("Size Color Style");

		final EditText inputSize = new EditText(context);
		final EditText inputColor = new EditText(context);
		final EditText inputStyle = new EditText(context);

		LinearLayout ll = new LinearLayout(context);
		// 1 is LinearLayout.VERTICAL, so each label sits above its input.
		ll.setOrientation(1);

		TextView tv1 = new TextView(context);
		tv1.setText("Size");
		tv1.setPadding(5, 20, 0, 0);
		tv1.setTextSize(20.0F);
		tv1.setTextColor(-16777216);
		TextView tv2 = new TextView(context);
		tv2.setText("Color");
		tv2.setPadding(5, 20, 0, 0);
		tv2.setTextSize(20.0F);
		tv2.setTextColor(-16777216);
		TextView tv3 = new TextView(context);
		tv3.setText("Style");
		tv3.setPadding(5, 20, 0, 0);
		tv3.setTextSize(20.0F);
		tv3.setTextColor(-16777216);

		ll.addView(tv1);
		ll.addView(inputSize);
		ll.addView(tv2);
		ll.addView(inputColor);
		ll.addView(tv3);
		ll.addView(inputStyle);

		scsDialog.setView(ll);

		scsDialog.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						CatalogSizeColorStyle scs = new CatalogSizeColorStyle();
						scs.setSize(inputSize.getText().toString());
						scs.setColor(inputColor.getText().toString());
						scs.setStyle(inputStyle.getText().toString());
						// Entries are only kept in memory here; saveScs writes them to the
						// database when the item is saved.
						scs.setMinimum(MINIMUM_QTY);

						getScsList().add(scs);
						scsAdapter.notifyDataSetChanged();

						dialog.dismiss();
					}
				});

		scsDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});

		scsDialog.show();
	}

	private Catalog saveCatalog() {
		SQLiteHandler sqlite = SQLiteHandler.getInstance(context);

		Catalog item = new Catalog();
		item.setCatalogNumber(catalogNumber.getText().toString());
		item.setDescription(description.getText().toString());
		// Parses the raw text; validate has already confirmed the trimmed text parses as a double.
		item.setUnitPrice(Double.valueOf(unitPrice.getText().toString()).doubleValue());
		item.setProductCode(productCode.getText().toString());
		item.setManufacturerID(manufacturerId);
		item.setMinimum(MINIMUM_QTY);
		item.setUnitQty(UNIT_QTY);

		// insert returns the record ID, which is stored on the object before the same object is
		// passed to update.
		item.setRecordID(sqlite.insert(item));
		sqlite.update(item);

		return item;
	}

	private ArrayList<CatalogSizeColorStyle> saveScs(final Catalog catalog) {
		SQLiteHandler sqlite = SQLiteHandler.getInstance(context);

		ArrayList<CatalogSizeColorStyle> scsSaved = new ArrayList<CatalogSizeColorStyle>();

		for (ITable item : scsList) {
			CatalogSizeColorStyle scs = (CatalogSizeColorStyle) item;
			// Entries in scsList are modified in place, linking each one to the new catalog row
			// and to the manufacturer chosen in the spinner.
			scs.setCatalogID(catalog.getRecordID());
			scs.setManufacturerID(manufacturerId);
			scs.setCatalogNumber(catalog.getCatalogNumber());

			scs.setRecordID(sqlite.insert(scs));
			sqlite.update(scs);

			scsSaved.add(scs);
		}
		return scsSaved;
	}

	private void validate() {
		// Checks run in this order and stop at the first failure, which gets focus and an error
		// message. Product code and discount are not checked; an empty discount becomes 0 through
		// getItemDiscount.
		if (spinnerManufacturer.getSelectedItem().toString()
				.equals(NO_MFG_SELECTED)) {
			ToastUtil.showToast(context, NO_MFG_SELECTED, Toast.LENGTH_SHORT);
		} else if (catalogNumber.getText().toString().isEmpty()) {
			catalogNumber.requestFocus();
			catalogNumber.setError(ERROR_MESSAGE_CATALOG_NUMBER);
		} else if (qtyOnOrder.getText().toString().isEmpty()) {
			qtyOnOrder.requestFocus();
			qtyOnOrder.setError(ERROR_MESSAGE_QTY_ON_ORDER);
		} else if (description.getText().toString().isEmpty()) {
			description.requestFocus();
			description.setError(ERROR_MESSAGE_DESCRIPTION);
		} else if (null == Doubles.tryParse(unitPrice.getText().toString().trim())) {
			unitPrice.requestFocus();
			unitPrice.setError(ERROR_MESSAGE_UNIT_PRICE);
		} else {
			onSaveClick();
		}
	}

	/**
	 * Callback through which onButtonPressed forwards a Uri when a listener is set.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
