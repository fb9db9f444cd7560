/*
 * Shows an order being built: the bill-to and ship-to customer, the list of order lines, and a
 * summary of the total, the line and unit counts and the manufacturer count. The factory methods
 * put the order, and optionally one item to add, into the arguments. onCreateView looks up the
 * views, sets their starting values, wires the listeners, loads the order and adds that item once.
 * The order lives in newOrder, created on demand by getNewOrder, and list changes go through
 * refreshItems to reach the adapter and summary. While the list is in multi-choice mode,
 * selectedDetailSet follows the checked rows and drives the remove, date and note actions.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewSwitcher;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.OrderDetailAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.RT_PRODUCT_CODE_ERROR;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.structs.MinMetStruct;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

/**
 * A UI Fragment wrapper for the new order form. Manages the UI display for an
 * incomplete order.
 */
public class NewOrderFragment extends Fragment implements IOrderFragment,
		AbsListView.MultiChoiceModeListener {

	/**
	 * Key for the order, used both in the arguments and in the saved instance state.
	 */
	public static final String ARG_ORDER = "OrderArg";
	public static final String ARG_ITEM_TO_ADD = "ItemArg";
	/**
	 * Holds a long in the single-quantity factory but a HashMap of quantities in the
	 * size/color/style factory; addItemFromArguments tells the two apart by whether
	 * ARG_ITEM_TO_ADD_SCS is present.
	 */
	public static final String ARG_ITEM_TO_ADD_QTY = "QtyArg";
	private static final String ARG_ITEM_TO_ADD_SCS = "SCSArg";
	private static final String REMOVE_ITEM_TITLE = "Remove Items";
	private static final String TITLE_CHANGE_CANCEL_DATE = "Change Default Cancel Date";
	/**
	 * Used as the message of both the ship-date and the cancel-date pickers.
	 */
	private static final String MESSAGE_CHANGE_SHIP_DATE = "Select a default items date to apply to the selected items";
	private static final String APPLY_PRICE_CODE_MESSAGE = "Select a price code to apply to all the selected items";
    private static final String APPLY_PRICE_CODE_TITLE = "Apply Price Code";
    private static final String TITLE_CHANGE_SHIP_DATE = "Change Default Ship Date";

	public static final int SECTION_NUMBER = 0;
	public static final String TAG = "NewOrderFragment";

	/**
	 * Application context, set in initFields and used for the database, preferences and toasts.
	 */
	Context context;
	private OrdersActivity ordersActivity;

	//
	// Other UI Fields
	//
	TextView txtCustomerSelect;
	private TextView address;
	private TextView cSZ;
	private TextView shipAddress;
	private TextView shipCSZ;
	private TextView phoneEmail;
	private TextView shipPhoneEmail;
	private TextView txtShipCustomerName;
	private TextView txtCustomerType;
	private ImageButton btnToggleCustomerView;
	private ImageButton btnEditCustomer;
	private ImageButton btnMapCustomer;
	private ViewSwitcher switcherCustomer;
	private Button btnMinMet;
	private Button btnSpecials;

	private ImageButton catalogSelectButton;
	EditText txtCatalogSearch;

	//
	// New Order fields - Billing Summary
	//
	private TextView txtOrderTotal;
	private TextView txtOrderItemCount;
	private TextView txtOrderManufacturerCount;
	private ImageButton btnDashBoard;
	//
	// Order fields
	//
	private boolean isShipTo = false;
	//
	// New Order details
	//
	private ListView detailList;
	/**
	 * Mirrors the rows checked in multi-choice mode; created on demand and cleared whenever a new
	 * action mode starts.
	 */
	private HashSet<OrderDetail> selectedDetailSet;
	//
	// New Order Adapters
	//
	OrderDetailAdapter detailAdapter;
	//
	private Orders newOrder;

	/**
	 * Returns a new instance of this fragment for the given order.
	 */
	public static NewOrderFragment newInstance(Orders anOrder) {
		// With a null item, only the order is stored, so no quantity is put in the arguments.
		return newInstance(anOrder, null, 0);
	}

	/**
	 * The quantity is stored only when an item is given; addItemFromArguments reads it with
	 * getLong.
	 */
	public static NewOrderFragment newInstance(Orders anOrder, Catalog item,
			long numberOfItems) {
		NewOrderFragment fragment = new NewOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_ORDER, anOrder);
		if (item != null) {
			bundle.putSerializable(ARG_ITEM_TO_ADD, item);
			bundle.putLong(ARG_ITEM_TO_ADD_QTY, numberOfItems);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns a new instance of the {@link NewOrderFragment
	 * NewOrderFragment.class} with an item to be added and a list of
	 * size/color/styles along with the number of items to be added.
	 * 
	 * @param order
	 *            : The order being edited
	 * @param item
	 *            : The brand/catalog of the item
	 * @param scsList
	 *            : The selected size/color/styles of the item
	 * @param qtyMapList
	 *            : The quantities to add
	 * @return The {@link NewOrderFragment NewOrderFragment.class}
	 */
	public static NewOrderFragment newInstance(Orders order, Catalog item,
			ArrayList<CatalogSizeColorStyle> scsList,
			HashMap<Long, Long> qtyMapList) {

		NewOrderFragment fragment = new NewOrderFragment();
		Bundle bundle = new Bundle();

		bundle.putSerializable(ARG_ORDER, order);

		// The size/color/style list and the quantity map are stored only with a non-null item, and
		// the presence of the list key later selects the per-size add path.
		if (item != null) {
			bundle.putSerializable(ARG_ITEM_TO_ADD, item);
			bundle.putSerializable(ARG_ITEM_TO_ADD_SCS, scsList);
			bundle.putSerializable(ARG_ITEM_TO_ADD_QTY, qtyMapList);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void editItem(int position) {
		// The position is used as an index into the order's detail list, which is the same list
		// the adapter is filled from in refreshItems and loadOrder.
		OrderDetail detailToEdit = getNewDetails().get(position);
		ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_QTY_PICKER,
				detailToEdit, getNewOrder());
	}

	@Override
	public ViewSwitcher getCustomerViewSwitcher() {
		return switcherCustomer;
	}

	@Override
	public void refreshItems() {
		// The adapter gets the current list first, then the summary and search focus are updated,
		// and the list is redrawn last.
		detailAdapter.updateEntries(getNewDetails());
		updateOrderSummary();
		focusToSearchEditText();
		detailAdapter.notifyDataSetChanged();
	}

	@Override
	public void removeItemFromOrder(int localArrayPosition) {
		// Walks the iterator past every element before the target and removes the target with next
		// then remove; for example, position 2 calls next three times and removes the third line.
		// A negative position, such as an indexOf result of -1, skips the loop, so only the
		// refresh happens; a position past the end makes next throw.
		int i = 0;
		ListIterator<OrderDetail> detailListIterator = getNewDetails().listIterator();
		while (i <= localArrayPosition) {
			if (i < localArrayPosition)
				detailListIterator.next();
			else {
				detailListIterator.next();
				detailListIterator.remove();
			}
			i++;
		}
		refreshItems();
	}

	@Override
	public void saveOrder() {
		// Hands the current order object to the activity.
		ordersActivity.setNewOrder(newOrder);
	}

	@Override
	/**
	 * Will display selected customer information on the new order screen.
	 * @param selectedCustomer: The selected customer
	 * @param selectedCustomerShipTo: The customer's shipping information 
	 */ 
	public void setCustomerInfoFields(Customer selectedCustomer,
			CustomerShip selectedCustomerShipTo) {
		// A null customer leaves every customer field as it was.
		if (selectedCustomer == null)
			return;
		//Will display the customer information
		txtCustomerSelect.setText(selectedCustomer.getCustomerName());
		registerForContextMenu(txtCustomerSelect);
		address.setText(selectedCustomer.getAddressString());
		cSZ.setText(selectedCustomer.getCSZString());
		phoneEmail.setText(selectedCustomer.getContactString());
		//The TextView methods called below will make these text views 
		//visible and also hide the phoneEmail text view
		address.setVisibility(View.VISIBLE);
		cSZ.setVisibility(View.VISIBLE);
		phoneEmail.setVisibility(View.GONE);
		//Will make text view for searching catalog visible 
		txtCatalogSearch.setVisibility(View.VISIBLE);

		// Without ship-to data, the ship-to views keep whatever they showed before.
		if (selectedCustomerShipTo == null)
			return;

		//Will display the information for the customer's shipping location
		txtShipCustomerName.setText(selectedCustomerShipTo.getCustomerName());
		registerForContextMenu(txtShipCustomerName);
		shipAddress.setText(selectedCustomerShipTo.getAddressString());
		shipCSZ.setText(selectedCustomerShipTo.getCSZString());
		shipPhoneEmail.setText(selectedCustomerShipTo.getContactString());

		// When the ship-to has neither a name nor an address, the name label shows the prompt to
		// select a shipping location instead.
		if (StringUtil.isEmptyString(selectedCustomerShipTo.getCustomerName())
				&& StringUtil.isEmptyString(selectedCustomerShipTo
						.getAddressString()))
			txtShipCustomerName.setText(getString(R.string.select_shipping_location_text));
		//The TextView methods called below will make these text views 
		//visible and also hide the shipPhoneEmail text view
		shipAddress.setVisibility(View.VISIBLE);
		shipCSZ.setVisibility(View.VISIBLE);
		txtShipCustomerName.setVisibility(View.VISIBLE);
		shipPhoneEmail.setVisibility(View.GONE);
	}

	@Override
	/**
	 * Will toggle between displaying the information for either 
	 * a)  the customer that the order is being shipped to
	 * b)  the customer that is paying for the order
	 */
	public void toggleCustomerView() {
		// The switcher and the label are changed together, so the label always names the side now
		// shown.
		switcherCustomer.showNext();
		if(isShipTo)
		{
			txtCustomerType.setText(R.string.bill_to_text);
			isShipTo = false;
		}
		else
		{
			txtCustomerType.setText(R.string.ship_to_text);
			isShipTo = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fields across configuration changes; the options menu
		// flag lets the fragment add menu items.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it, and the framework adds the returned view
		// to the container.
		View parentView = inflater.inflate(R.layout.fragment_new_order,
				container, false);
		// initFields must run first: the other two init steps use the views, the activity and the
		// adapter it creates.
		initFields(parentView);
		initFieldValues();
		initListeners();

		// Any failure while loading is logged and the view is still returned.
		try {
			if (getArguments() != null)
				loadOrder((Orders) getArguments().getSerializable(ARG_ORDER));
			// Runs after loadOrder so the item is added to the loaded order rather than to a fresh
			// one.
			addItemFromArguments();
		} catch (Exception ex) {
			RTLogger.e(TAG, "Error loading order", ex);
		}

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved order replaces the one loaded from the arguments in onCreateView.
		if (savedInstanceState != null) {
			setNewOrder((Orders) savedInstanceState.getSerializable(ARG_ORDER));
			refreshItems();
		}
	}


    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Re-shows the customer currently selected in the activity after the views restore their
		// own state.
		if (ordersActivity.getSelectedCustomer() != null)
			setCustomerInfoFields(ordersActivity.getSelectedCustomer(),
					ordersActivity.getSelectedCustomerShip());
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateOrderSummary();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key as the arguments, so onActivityCreated can read it back.
		outState.putSerializable(ARG_ORDER, getNewOrder());
	}

	/**
	 * Provides options menu for the order details and clears the previous
	 * selection
	 */
	@Override
	public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
		// The set is cleared on each new action mode because it outlives the previous one.
		mode.getMenuInflater().inflate(R.menu.menu_new_order_details, menu);
		getSelectedDetailSet().clear();
		return true;
	}

	@Override
	public void onDestroyActionMode(android.view.ActionMode mode) {

	}

	@Override
	public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(final android.view.ActionMode finalMode, MenuItem item) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ordersActivity);

		switch (item.getItemId()) {
		// Checking each row fires onItemCheckedStateChanged, which fills the selected set.
		case R.id.menu_new_order_details_select_all:
			// Select all the items
			for (int i = 0; i < detailList.getCount(); i++)
				detailList.setItemChecked(i, true);
			return true;

		case R.id.menu_new_order_details_remove_item:
			builder.setTitle(REMOVE_ITEM_TITLE)
			.setMessage(
					"About to remove " + getSelectedDetailSet().size()
					+ " items from your order. Continue?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index is looked up again for each detail because every removal shifts
					// later positions; a detail not found gives -1 and removes nothing.
					for (final OrderDetail oDetail : getSelectedDetailSet())
						removeItemFromOrder(getNewDetails().indexOf(oDetail));
					finalMode.finish();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return true;
		case R.id.menu_new_order_details_change_default_ship_date:
			// The picker opens on today's date.
			final Calendar sDate = Calendar.getInstance();
			DatePickerDialog dpd = new DatePickerDialog(ordersActivity,
					new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					for (OrderDetail oDetail : getSelectedDetailSet()) {
						int i = getNewDetails().indexOf(oDetail);
						// The date goes on each selected line's original item; the month is passed
						// as the zero-based value the picker reports. The same object is then set
						// back at its index.
						oDetail.getOriginalItem().setDefaultShipDate(
								RT_DateFormater.makeDate(dayOfMonth, monthOfYear,
										year));
						getNewDetails().set(i, oDetail);
					}
					finalMode.finish();
				}
			}, sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH),
			sDate.get(Calendar.DAY_OF_MONTH));
			dpd.setTitle(TITLE_CHANGE_SHIP_DATE);
			dpd.setMessage(MESSAGE_CHANGE_SHIP_DATE);
			dpd.show();
			return true;
		case R.id.menu_new_order_details_change_default_Cancel_date:
			final Calendar cDate = Calendar.getInstance();
			dpd = new DatePickerDialog(ordersActivity,
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					for (OrderDetail oDetail : getSelectedDetailSet()) {
						int i = getNewDetails().indexOf(oDetail);
						oDetail.getOriginalItem().setDefaultCancelDate(
								RT_DateFormater.makeDate(dayOfMonth, monthOfYear,
										year));
						getNewDetails().set(i, oDetail);
					}
					// Ending the action mode also unchecks the rows.
					finalMode.finish();
				}
			}, cDate.get(Calendar.YEAR), cDate.get(Calendar.MONTH),
			cDate.get(Calendar.DAY_OF_MONTH));
			dpd.setTitle(TITLE_CHANGE_CANCEL_DATE);
			dpd.setMessage(MESSAGE_CHANGE_SHIP_DATE);
			dpd.show();
			return true;
		case R.id.menu_new_order_details_add_note:
			// Note entry is handed to the activity with the selected lines and the mode, so the
			// activity can end the mode.
			ordersActivity.addItemNotes(getSelectedDetailSet(), finalMode);
			return true;
		default:
			// Unknown menu items are not handled here.
			return false;
		}
	}

	@Override
	public void onItemCheckedStateChanged(android.view.ActionMode mode,
			int position, long id, boolean checked) {

		// The title uses the list's own checked count, while the set is updated from the adapter
		// item at the changed position.
		mode.setTitle(detailList.getCheckedItemCount() + " Selected");
		OrderDetail orderDetail = (OrderDetail) detailAdapter.getItem(position);
		if (checked)
			getSelectedDetailSet().add(orderDetail);
		else
			getSelectedDetailSet().remove(orderDetail);
	}

	/**
	 * Totals each manufacturer's lines, loads those manufacturers, and opens the minimum-met
	 * screen with one entry per manufacturer row. For example, lines of 10 and 20 for manufacturer
	 * 5 and 15 for manufacturer 7 give the map {5: 30.0, 7: 15.0} and the IN list "5,5,7"; the
	 * repeated id does not change the query result.
	 */
	private void checkMinMet() {
		// Mapping the current total from each manufacturer
		final HashMap<Long, Double> mfgMap = new HashMap<Long, Double>();
		// Comma separated ids of the manufacturers in the current order
		String inClause = "";
		
		// building HashMap to track orders of different manufacturers
		for (OrderDetail oDetail : getNewDetails()) {

			long manufacturerId = oDetail.getOriginalItem().getManufacturerID();

			// The id is appended once per line, so a manufacturer with several lines appears
			// several times in the list.
			inClause += (inClause.length() > 0 ? "," : "")
			+ manufacturerId;

			if (mfgMap.containsKey(manufacturerId))
				mfgMap.put(manufacturerId,
						mfgMap.get(manufacturerId) + oDetail.getItemTotal());
			else
				mfgMap.put(manufacturerId, oDetail.getItemTotal());
		}

		Manufacturer manufacturer;
		//Gets manufacturer in current order
		SQLiteHandler db = SQLiteHandler.getInstance(context);

		// The IN list holds only numeric ids from the lines; the min-met button calls this only
		// when the order has lines, so the list is never empty here.
		Cursor c = db.rawQuery("SELECT * FROM Manufacturer WHERE RecordID"
				+ " IN ("+ inClause +")",	null);

		ArrayList<MinMetStruct> structList = new ArrayList<MinMetStruct>();

		c.moveToFirst();
		// Fetching manufacturer information from db result set
		do {
			manufacturer = (Manufacturer) new Manufacturer()
					.getSingleFromCursor(c, new Manufacturer());
			MinMetStruct struct = new MinMetStruct()
			.setManufacturer(manufacturer)
			.setMinimum(manufacturer.getMinOrderAmt())
			.setCurrentTotal(
					mfgMap.get(manufacturer.getRecordID()));
			// The activity fills in the item count for this manufacturer.
			ordersActivity.setMinMetStructItemCount(struct, manufacturer);
			structList.add(struct);
		} while (c.moveToNext());

		// Always close the cursor
		db.closeCursor(c);
		if (structList.size() > 0)
			ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_MIN_MET,
					structList, false);
		else
			ToastUtil.showToast(context, "No items in order", 0);
	}

	/**
	 * Sets the focus on the search edit text
	 */
	public void focusToSearchEditText() {
		// Focus is requested only when missing; gaining it makes the focus listener show the
		// keyboard.
		if (txtCatalogSearch.hasFocus() != true)
			txtCatalogSearch.requestFocus();
	}

	public OrderDetailAdapter getDetailAdapter() {
		return detailAdapter;
	}

	/**
	 * Gives callers a non-null list by attaching an empty one to an order that has none; the
	 * returned list is the order's own, so changes to it change the order.
	 */
	public ArrayList<OrderDetail> getNewDetails() {
		//Creates an empty detail list when the current order has none
		if (getNewOrder().getDetails() == null)
			getNewOrder().setDetails(new ArrayList<OrderDetail>());
		return getNewOrder().getDetails();
	}

	public void setNewDetails(ArrayList<OrderDetail> newDetails) {
		getNewOrder().setDetails(newDetails);
	}

	public Orders getNewOrder() {
		if (newOrder == null)
			newOrder = new Orders();
		return newOrder;
	}

	public void setNewOrder(Orders anOrder) {
		this.newOrder = anOrder;
	}

	/**
	 * Returns the search text without the product code marker
	 * 
	 * @return The product code typed in the search edit text
	 */
	public String getProductCode() {
		// Removes every "|" anywhere in the text, not only the leading marker, and then trims.
		return txtCatalogSearch.getText().toString().replace("|", "").trim();
	}

	public HashSet<OrderDetail> getSelectedDetailSet() {
		if (selectedDetailSet == null)
			selectedDetailSet = new HashSet<OrderDetail>();
		return selectedDetailSet;
	}

	/**
	 * Collects the special offers of every manufacturer in the order's lines; a set ensures each
	 * manufacturer is queried once, and offers are gathered in the order the set yields ids.
	 */
	private ArrayList<ITable> getSpecialOffersForMfgs() {
		ArrayList<ITable> offers = new ArrayList<ITable>();
		Set<Long> mfgSet = new HashSet<Long>();
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		for (OrderDetail oDetail : newOrder.getDetails())
			mfgSet.add(oDetail.getOriginalItem().getManufacturerID());

		Iterator<Long> i = mfgSet.iterator();
		while (i.hasNext()) {
			// EndDate is stored as text with month at positions 1-2, day at 4-5 and year at 7-10.
			// It is rebuilt as YYYY-MM-DD so SQLite Date can compare it with today's local date.
			// Only offers whose end date is not before today are kept. One query runs per distinct
			// manufacturer.
			Cursor c = db.query("ManufacturerSpecialOffers", null,																								
			"ManufacturerID =? AND " + 
			"Date(SubStr(EndDate, 7, 4)||'-'||SubStr(EndDate, 1, 2)||'-'||SubStr(EndDate, 4, 2)) >= Date('now', 'localtime')", 
			new String[] { "" + i.next() });

			// Each cursor's rows become table objects and are added to the result.
			ArrayList<ITable> tmp = new ManufacturerSpecialOffers().getListFromCursor(c);
			if (tmp.size() > 0)
				offers.addAll(tmp);
		}
		return offers;
	}

	/**
	 * Returns the total quantity across all lines and also fills mfgList with each distinct
	 * manufacturer id. For example, lines of qty 3 and 2 for manufacturer 5 and qty 4 for
	 * manufacturer 7 return 9 and leave mfgList as [5, 7].
	 */
	private long getTotalItemCount(ArrayList<Long> mfgList) {
		long total = 0;
		for (OrderDetail oDetail : getNewOrder().getDetails()) {
			total += oDetail.getQty();

			long mfgId = oDetail.getOriginalItem().getManufacturerID();
			if (!mfgList.contains(mfgId))
				mfgList.add(mfgId);
		}
		return total;
	}

	/**
	 * Sets the initial values of the detail list and the order summary fields
	 */
	private void initFieldValues() {
		// Rows are kept non-focusable so taps go to the list's item click handling.
		detailList.setHeaderDividersEnabled(true);
		detailList.setItemsCanFocus(false);
		detailList.setFocusable(false);
		detailList.setAdapter(detailAdapter);

		// Placeholder text; updateOrderSummary replaces it with the Items/Units and PO format.
		txtOrderItemCount.setText("0 items");
		txtOrderTotal.setText(StringUtil.formatCurrency(0.0));
		txtOrderManufacturerCount.setText("0 MFGs");

		ordersActivity.setActionBarTitle("New Order");

		// isShipTo is reset to match the freshly built switcher, so a "Ship To" preference toggles
		// once to show the ship-to view. A missing preference counts as "Bill To".
		isShipTo = false;
		// A missing preference counts as "Bill To"; only the exact value "Ship To" triggers the
		// toggle.
		if (PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString(getString(R.string.prefDefaultCustomerType),
						"Bill To").equals("Ship To"))
			toggleCustomerView();
	}

	private void initFields(View v) {
		// The hosting activity must be an OrdersActivity, or this cast throws.
		ordersActivity = ((OrdersActivity) getActivity());
		context = ordersActivity.getApplicationContext();
		txtCustomerSelect = (TextView) v
				.findViewById(R.id.text_order_select_customer);
		txtCatalogSearch = (EditText) v
				.findViewById(R.id.text_order_select_items);

		address = (TextView) v.findViewById(R.id.text_customer_address);
		cSZ = (TextView) v.findViewById(R.id.text_customer_csz);
		shipAddress = (TextView) v.findViewById(R.id.text_customer_ship_address);
		shipCSZ = (TextView) v.findViewById(R.id.text_customer_ship_csz);
		phoneEmail = (TextView) v.findViewById(R.id.text_customer_phone_email);
		shipPhoneEmail = (TextView) v
				.findViewById(R.id.text_customer_ship_phone_email);
		txtShipCustomerName = (TextView) v
				.findViewById(R.id.text_customer_ship_name);
		txtCustomerType = (TextView) v
				.findViewById(R.id.new_order_text_customer_type);
		catalogSelectButton = (ImageButton) v
				.findViewById(R.id.btn_new_order_add_new_item);

		txtOrderTotal = (TextView) v
				.findViewById(R.id.new_order_text_order_total);
		txtOrderItemCount = (TextView) v
				.findViewById(R.id.new_order_text_item_count);
		txtOrderManufacturerCount = (TextView) v
				.findViewById(R.id.new_order_text_manufacturer_count);

		btnToggleCustomerView = (ImageButton) v
				.findViewById(R.id.btn_new_order_view_customer_toggle);
		btnDashBoard = (ImageButton) v
				.findViewById(R.id.btn_view_dashboard);

		btnEditCustomer = (ImageButton) v
				.findViewById(R.id.btn_new_order_edit_customer);
		switcherCustomer = (ViewSwitcher) v
				.findViewById(R.id.switcher_new_order_customer);
		// Set in and out animations for switching between bill to and ship to
		// views
		switcherCustomer.setInAnimation(ordersActivity,
				android.R.anim.slide_in_left);
		switcherCustomer.setOutAnimation(ordersActivity,
				android.R.anim.slide_out_right);

		btnSpecials = (Button) v.findViewById(R.id.new_order_btn_view_specials);
		btnMinMet = (Button) v.findViewById(R.id.new_order_button_min_met);

		detailList = (ListView) v.findViewById(R.id.order_detail_list);
		registerForContextMenu(detailList);
		// The adapter is created here and attached to the list in initFieldValues.
		detailAdapter = new OrderDetailAdapter(ordersActivity);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// When the preference is set, the search field takes numbers only; it is off by default.
		if (p.getBoolean(	context.getString(R.string.pref_is_enable_number_keyboard_key),false))
			txtCatalogSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initListeners() {
		txtCustomerSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		txtShipCustomerName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCustomerView();
			}
		});
		txtCatalogSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// Text starting with "|" is a product code lookup: an added item or one already in
				// the order clears the field, several matches open item selection with the
				// original text including "|", and any other result shows the not-found prompt.
				// Other text opens item selection with the trimmed text. The listener always
				// returns false, leaving the event to default handling.
				if (ActivityUtil.isEnterKeyPressed(event, actionId)) {
					String itemToSearch = v.getText().toString().trim();
					if(itemToSearch.startsWith("|")) {
						String productCode = itemToSearch.replace("|", "").trim();
						RT_PRODUCT_CODE_ERROR error = ordersActivity.selectItemFromProductCode(productCode);
						if(error == RT_PRODUCT_CODE_ERROR.ITEM_ADDED) 
							v.setText("");
						else if(error == RT_PRODUCT_CODE_ERROR.ITEM_IN_ORDER)
							v.setText("");
						else if(error == RT_PRODUCT_CODE_ERROR.MULTIPLE_ITEMS_FOUND)
							ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, itemToSearch);
						else
							ordersActivity.showNoItemFoundPrompt(v, error);
						return false;
					}
					ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, itemToSearch);
				}
				return false;
			}
		});
		txtCatalogSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					// The keyboard is shown on gaining focus and hidden on losing it; errors from
					// the input service are logged and ignored.
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					}
					else
					{
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				} catch (Exception ex) {
					RTLogger.e(getClass(), "Error managing input server", ex);
				}
			}
		});
		
		txtCatalogSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Key-down events return false so the field still handles them, while every other
				// key action is consumed by returning true.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Log.v(getClass().getSimpleName(), "Action_Down, ignore");
					return false;
				}
				return true;
			}
		});

		catalogSelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same product-code handling as the editor action, except that an added item also
				// refreshes the list, and the multiple-match path passes the untrimmed text.
				if(StringUtil.left(txtCatalogSearch.getText().toString(), 1).equals("|")) {
					RT_PRODUCT_CODE_ERROR error = ordersActivity.selectItemFromProductCode(txtCatalogSearch.getText().toString().replace("|", "").trim());
					if(error == RT_PRODUCT_CODE_ERROR.ITEM_ADDED){
						txtCatalogSearch.setText("");
						refreshItems();
					}
					else if(error == RT_PRODUCT_CODE_ERROR.ITEM_IN_ORDER)
						txtCatalogSearch.setText("");
					else if(error == RT_PRODUCT_CODE_ERROR.MULTIPLE_ITEMS_FOUND)
						ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, txtCatalogSearch.getText().toString());
					else
						ordersActivity.showNoItemFoundPrompt(txtCatalogSearch, error);
				}
				else	
					ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SELECT, txtCatalogSearch.getText().toString().trim());
			}	
		});
		
		btnDashBoard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Opens the dashboard for the order's customer.
					ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD,
							getNewOrder().getCustomer());
			}
		});
		
		btnToggleCustomerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCustomerView();
			}
		});

		btnEditCustomer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Does nothing until the order has a customer; isShipTo picks whether the ship-to
				// or the bill-to record is edited.
				if (getNewOrder().getCustomer() != null) {
					if (isShipTo) {
						ordersActivity
						.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE,
								getNewOrder().getCustomerShip());
					} else {
						ordersActivity
						.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE,
								getNewOrder().getCustomer());

					}
				}
			}
		});
		
		btnMinMet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs only when there are lines, which keeps the IN list in checkMinMet
				// non-empty.
				if (getNewDetails().size() > 0)
					checkMinMet();
			}
		});
		btnSpecials.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the offers screen only when at least one current offer was found;
				// otherwise shows a toast.
				ArrayList<ITable> offers = getSpecialOffersForMfgs();
				if (offers.size() > 0)
					ordersActivity.navigateTo(
							OrdersActivity.NAVIGATION_ITEM_POSITION_VIEW_SPECIAL_OFFERS,
							offers);
				else
					ToastUtil.showToast(context, "No offers available at this time", 0);
			}
		});
		
		detailList.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The event's action is passed in the position of the action id; on enter, the
				// event is forwarded to the activity as key code 66, KeyEvent.KEYCODE_ENTER, and
				// consumed.
				if (ActivityUtil.isEnterKeyPressed(event, event.getAction())) {
					ordersActivity.onKeyDown(66, event);
					return true;
				}
				return false;
			}
		});
		
		detailList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row opens the quantity picker for that line.
				editItem(position);
			}
		});

		detailList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		// The fragment itself receives the multi-choice callbacks that keep the selected set.
		detailList.setMultiChoiceModeListener(this);
		
		getCustomerViewSwitcher()
		.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event's source is set to the view id before the activity's gesture detector
				// sees it, and every touch is consumed.
				event.setSource(v.getId());
				ordersActivity.gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
	}

	/**
	 * Sets the order and shows its customer if any; the adapter is filled only when the order has
	 * at least one line.
	 */
	private void loadOrder(Orders anOrder) {
		setNewOrder(anOrder);
		if (anOrder.getCustomer() != null) {
			setCustomerInfoFields(anOrder.getCustomer(),
					anOrder.getCustomerShip());
		}
		if(anOrder.getDetails()!= null)
			if (anOrder.getDetails().size() > 0) {
				// The same list object is attached back to the order before the adapter is filled
				// from it.
				setNewDetails(anOrder.getDetails());
				detailAdapter.updateEntries(getNewDetails());
				detailAdapter.notifyDataSetChanged();
			}
	}

	/**
	 * Adds the item handed in with the order (one qty, or a qty per size/color/style) once; the
	 * item is then dropped from the arguments, so showing the screen again does not add it again.
	 */
	@SuppressWarnings("unchecked")
	private void addItemFromArguments() {
		// Nothing is added when there are no arguments or no item in them.
		Bundle args = getArguments();
		if (args == null || args.getSerializable(ARG_ITEM_TO_ADD) == null)
			return;
		Catalog item = (Catalog) args.getSerializable(ARG_ITEM_TO_ADD);
		// The size/color/style key decides between the per-size quantity map and the single long
		// quantity.
		if (args.containsKey(ARG_ITEM_TO_ADD_SCS))
			ordersActivity.addItemToOrder(getNewOrder(), item,
					(ArrayList<CatalogSizeColorStyle>) args.getSerializable(ARG_ITEM_TO_ADD_SCS),
					(HashMap<Long, Long>) args.getSerializable(ARG_ITEM_TO_ADD_QTY), 0);
		else
			ordersActivity.addItemToOrder(getNewOrder(), item, args.getLong(ARG_ITEM_TO_ADD_QTY), 0, false);
		// Only the item key is removed, which is the key the guard above checks, so a later call
		// adds nothing.
		args.remove(ARG_ITEM_TO_ADD);
		refreshItems();
	}

	/**
	 * Resets the search edit text to be blank.
	 */
	public void resetSearchText() {
		// Clearing the text is followed by a focus request so typing can continue.
		txtCatalogSearch.setText("");
		focusToSearchEditText();

	}
	
	/**
	 * A null list is ignored; otherwise the list goes to the order and the adapter, without
	 * redrawing the list.
	 */
	private void setDetailFields(ArrayList<OrderDetail> newDetails) {
		if (newDetails == null)
			return;
		setNewDetails(newDetails);
		detailAdapter.updateEntries(newDetails);
	}

	/**
	 * Builds the summary texts from the lines: for example, three lines totaling 9 units from 2
	 * manufacturers show "3 Items/9 Units" and "2 POs", while a single line shows "1 Item" and "1
	 * PO". The counts are computed before the view check below.
	 */
	private void updateOrderSummary() {
		ArrayList<Long> mfgList = new ArrayList<Long>();
		long totalItemCount = getTotalItemCount(mfgList);
		double orderTotal = getNewOrder().getOrderTotal();
		try {
			// Before the views are found, there is nothing to update.
			if (txtOrderTotal == null)
				return;
			txtOrderTotal.setText(StringUtil.formatCurrency(orderTotal));
			String currentTotalItemCount = (totalItemCount + " Units");

			String currentItemCount = getNewDetails().size()
					+ (getNewDetails().size() != 1 ? " Items" : " Item");

			txtOrderItemCount.setText(currentItemCount + "/"
					+ currentTotalItemCount);

			txtOrderManufacturerCount
			.setText(mfgList.size() + (mfgList.size() != 1 ? " POs" : " PO"));
		} catch (Exception ex) {
			// Any error while formatting the summary is logged, and the remaining fields keep
			// their text.
			RTLogger.e("OrdersActivity", "Error updating order summary", ex);
		}
	}
}
