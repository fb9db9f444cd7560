/*
 * Lets a user review and edit the header fields of a list of orders, one order at a time;
 * OrdersActivity holds the list and the current index, which are reached through
 * getCurrentOrderList and getOrderIndex. onCreateView runs initFields, which builds the list from
 * the arguments and may split one order by manufacturer and ship day. It then runs
 * initFieldValues, initListeners and moveOrder, which loads the current order and sets the
 * navigation buttons. List and text dialogs pass their value to handleInputPromptOk, which writes
 * it into the current order and calls saveOrder. saveOrder writes the whole list to the device
 * only when validOrder passes.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.OrderDetailAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.OrderType;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.logging.RT_ERROR_CODE;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerNumber;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.ManufacturerTerms;
import com.android.reptime.tblObjects.Options;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.ShipAccount;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.common.primitives.Doubles;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The overridden public methods near the top (editItem, refreshItems, removeItemFromOrder,
 * saveOrder and the customer view methods) serve IOrderFragment. The two OnItemSelectedListener
 * callbacks are empty, and onClick serves most buttons by view id.
 */
public class ReviewOrdersFragment extends Fragment implements OnClickListener,
		OnItemSelectedListener, IOrderFragment {
	public static final String TAG = "ReviewOrdersFragment";
	/**
	 * Argument keys. A fragment built by newInstance(Orders) carries ARG_CURRENT_ORDER. One built
	 * from a list carries ARG_CURRENT_ORDER_LIST and ARG_CURRENT_ORDER_INDEX. initFields chooses
	 * its path by which key is present.
	 */
	public static final String ARG_CURRENT_OFFERS = "currentOffers";
	public static final String ARG_CURRENT_ORDER = "currentOrder";
	private static final String ARG_CURRENT_ORDER_INDEX = "argCurrentOrderIndex";
	private static final String ARG_CURRENT_ORDER_LIST = "argCurrentOrderMap";
	private static final String KEY_ORDER_MAP = "keyOrderManufacturerMap";
	
	/**
	 * Each dialog title is also the key that handleInputPromptOk, getFilterArray,
	 * showMultipleLines and the click handler in promptListViewDialog compare against, so the
	 * titles must stay distinct from each other.
	 */
	private static final String DIALOG_TITLE_ORDER_CODE = "Select Order Code";
	private static final String DIALOG_TITLE_SHIP_ACCOUNT = "Select Ship Account";
	private static final String DIALOG_TITLE_SHIP_VIAS = "Select Ship Via";
	private static final String DIALOG_TITLE_PO = "Enter PO";
	private static final String DIALOG_TITLE_SEASON = "Select Season";
	private static final String DIALOG_TITLE_ORDER_TYPE = "Select Order Type";
	private static final String DIALOG_TITLE_TERMS = "Select Terms";
	private static final String DIALOG_TITLE_DISCOUNT = "Enter Order Discount";
	private static final String DIALOG_TITLE_SPECIAL_INSTRUCTIONS = "Special Instructions";
	private static final String DIALOG_TITLE_NOTES = "Comments";
	private static final String NO_OFFERS_TEXT = "No offers available at this time";
	private static final String DIALOG_TITLE_FINISH_ORDER = "Successful";
	private static final String DIALOG_MESSAGE_FINISH_ORDER_MESSAGE = "Your orders have been saved.";
	private static final String DIALOG_TITLE_SAVE_ORDER = "Save Order?";
	private static final String DIALOG_MESSAGE_SAVE_ORDER = "Would you like to save your orders at this time?";
	private static final String DIALOG_TITLE_ADD_ORDERCODE_TO_ALL = "Order Code Selected";
	private static final String DIALOG_MESSAGE_ADD_ORDERCODE_TO_ALL = "Would you like to set this Order Code for each order?";
	private static final String DIALOG_TITLE_ADD_SHIPVIA_TO_ALL = "Ship Via Selected";
	private static final String DIALOG_MESSAGE_ADD_SHIPVIA_TO_ALL = "Would you like to set this Shipping Method for each order?";
	private static final String DIALOG_TITLE_ADD_CC_TO_ALL = "Payment Term Selected";
	private static final String DIALOG_MESSAGE_ADD_CC_TO_ALL = "Would you like to set these terms for each order?";
	private static final String DIALOG_TITLE_ADD_BUYER_TO_ALL = "Buyer Selected";
	private static final String DIALOG_MESSAGE_ADD_BUYER_TO_ALL = "Would you like to set this buyer for each order?";
	private static final String NO_CUSTOMER_NAME_STRING = "No Name";
	/**
	 * The View Items button shows one of these two texts, depending on whether the current order
	 * type is TOTAL_ONLY; loadOrder and the order type picker set it.
	 */
	public static final String LINE_ITEM_VIEW_ITEMS_TEXT = "View Items";
	public static final String TOTAL_ONLY_VIEW_ITEMS_TEXT = "Edit Total";
	
	public static final int PAYMENT_GATEWAY_PAYEEZY = 1;
	public static final int PAYMENT_GATEWAY_CHARGE_LOGIC = 2;
	
	/**
	 * Set true by updateReviewScreenForLastOrder and false by updateReviewScreenForNonLastOrder,
	 * then read through isDisableActionBarNext; updateReviewScreenForFirstOrder leaves it
	 * unchanged.
	 */
	public boolean disableActionBarNext;

	/**
	 * Created once in initTerms and refilled by loadTerms for each order loaded, so its entries
	 * belong to the manufacturer of the order last loaded, or to the shared list with manufacturer
	 * ID -1.
	 */
	public ArrayAdapter<String> termsAdapter;
	
	/**
	 * Set from outside through setFromViewOrderScreen before the view is created; when false,
	 * onCreateView writes the order list to the device right after the first load.
	 */
	private boolean isFromViewOrderScreen;

	/**
	 * Filled once by initFieldValues from the ShipVia, OrderCodes and Seasons tables, each
	 * starting with EMPTY_SPINNER_VALUE so a pick can clear the field.
	 */
	public ArrayAdapter<String> shipViasAdapter;
	public ArrayAdapter<String> orderCodesAdapter;
	public ArrayAdapter<String> seasonAdapter;

	private ArrayAdapter<String> orderTypeAdapter;

	private OrdersActivity orderActivity;

	private ViewSwitcher switcherCustomer;
	private Button btnBuyer;
	TextView btnCancelDate;
	private Button btnDiscountOrder;
	private ImageButton btnEditCustomer;
	private Button btnNextOrder;
	private Button btnNotes;
	Button btnOrderCode;
	private Button btnOrderType;
	private Button btnPreviousOrder;
	private Button btnSeason;
	private ImageButton btnToggleCustomer;
	private ImageButton btnMapCustomer;
	TextView btnPO;
	private Button btnSpecialInstructions;
	private Button btnSubmitOrder;
	private Button btnViewSpecials;
	TextView btnViewItems;
	private CheckBox chkBackOrder;
	private CheckBox chkNewAccount;

	Button btnShipVia;
	private TextView txtCustomerAddress;
	private TextView txtCustomerCSZ;
	private TextView txtCustomerType;
	private TextView txtCustomerName;
	private TextView txtCustomerShipAddess;
	private TextView txtCustomerShipCSZ;

	private TextView txtCustomerShipName;
    private ArrayList<ITable> offers;

	private TextView txtItemSummary;
    private TextView txtManufacturer;
    private TextView txtTerms;
    private TextView txtOrderDate;
	private Date itemDefaultDate;
	TextView btnShipDate;
	TextView txtOrderNumberOrderIndex;
	TextView txtOrderNumberOrderSize;
    private Context context;
    private ArrayList<Long> manufacturerIDs;
    /**
     * Shared by the two focus listeners of the discount dialog: true while the percentage field
     * has focus, false while the dollar field has focus. Each text watcher returns early unless
     * its own field is the active one, so the value one watcher writes into the other field does
     * not bounce back.
     */
    private boolean input2Blocked;
    /**
     * Must stay in step with switcherCustomer, since toggleCustomerView flips both together and
     * editCustomer picks the bill-to or ship-to customer by it.
     */
    private boolean isBillCustomerVisible = true;
    /**
     * True only when the fragment was built from a single order; loadDefaultsForOrder then copies
     * the back-order preference into the order and its checkbox.
     */
    private boolean isNewOrder =  false;
	/**
	 * Built by getCustomerNumberMap on first use and reused afterwards; keys are manufacturer IDs.
	 */
	private HashMap<Long, CustomerNumber> customerNumberMap;
	
	/**
	 * Set by handleShippingMethod when the chosen ship via has stored ship accounts and a second
	 * list dialog opens; while true, the ship via click handler skips its apply-to-all prompt.
	 */
	private boolean showShipAccounts = false;

	/**
	 * First entry of the terms, order code, ship via and season lists; handleInputPromptOk turns
	 * it into null, so picking it clears the field and restores the placeholder label.
	 */
	private static final String EMPTY_SPINNER_VALUE = "-----";
	public static final int SECTION_NUMBER = 31;

	/**
	 * The single order is either split by manufacturer and ship day or wrapped as a one-order
	 * list, as decided in initFields.
	 */
	public static  Fragment newInstance(Orders currentOrder) {
		ReviewOrdersFragment fragment = new ReviewOrdersFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CURRENT_ORDER, currentOrder);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reopens the review on an existing list at a given position; initFields hands both to the
	 * activity.
	 */
	public static ReviewOrdersFragment newInstance(ArrayList<Orders> currentOrders, int currentIndex) {
		ReviewOrdersFragment fragment = new ReviewOrdersFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CURRENT_ORDER_LIST, currentOrders);
		args.putInt(ARG_CURRENT_ORDER_INDEX, currentIndex);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Appends the message to the current order's special instructions on a new line and stores it
	 * through handleInputPromptOk, which also saves the order. For existing text "Call first" and
	 * message "Free freight", the result is "Call first\nFree freight"; with no existing text only
	 * the message is kept.
	 */
	public void addOfferMessage(String message) {
		String existingInstructions = StringUtil.nullToString(getOrderFromCurrentIndex().getSpecialInstructions());
		if (existingInstructions.length() > 0) {
			existingInstructions += "\n";
		}
		String msg = existingInstructions + StringUtil.nullToString(message);
		handleInputPromptOk(msg, DIALOG_TITLE_SPECIAL_INSTRUCTIONS);
		ToastUtil.showToast(context, "Offer added to Special Instructions", Toast.LENGTH_SHORT);
	}

    /**
     * Positions past the end of the detail list are ignored. Before the quantity picker opens, the
     * item's default ship date is set to the order's ship date so the picker starts from it.
     */
    @Override
    public void editItem(int position) {
        if (getOrderFromCurrentIndex().getDetails().size() <= position) {
            return;
        } else {
            OrderDetail item = getOrderFromCurrentIndex().getDetails().get(position);
            item.getOriginalItem().setDefaultShipDate(getOrderFromCurrentIndex().getShipDate());
            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_QTY_PICKER, item, getOrderFromCurrentIndex());
        }
    }

	@Override
	public ViewSwitcher getCustomerViewSwitcher() {
		return switcherCustomer;
	}

	/**
	 * Recomputes the total label, removes the dialog registered as "View Item Summary" from the
	 * activity's stack, then reopens the item view through onViewItemClick so it shows the changed
	 * details.
	 */
	@Override
	public void refreshItems() {
		refreshTotal(getOrderFromCurrentIndex());
        orderActivity.removeDialogFragmentFromCurrentStack("View Item Summary");
        onViewItemClick();
	}

    /**
     * Only a detail with a positive record ID is already stored, so only that one is deleted from
     * the database; the in-memory detail is removed in every case. The saveOrder result is ignored
     * here: if the order now fails validOrder, for example because its last item was removed, the
     * list is not rewritten to the device.
     */
    @Override
    public void removeItemFromOrder(int position) {
        OrderDetail currentDetail = getOrderFromCurrentIndex().getDetails().get(position);
        if (getOrderFromCurrentIndex().getDetails().get(position).getRecordID() > 0) {
            currentDetail = getOrderFromCurrentIndex().getDetails().get(position);
            SQLiteHandler.getInstance(context).delete(currentDetail);
        }
        getOrderFromCurrentIndex().getDetails().remove(position);
        saveOrder(getOrderFromCurrentIndex());
        this.refreshItems();
    }

	/**
	 * Public form of saveOrder for the current order; the validation error code is discarded.
	 */
	@Override
	public void saveOrder() {
		saveOrder(getOrderFromCurrentIndex());
	}

	/**
	 * The bill-to name is cut to 25 characters by getShortCustomerName and falls back to "No Name"
	 * when empty. The ship-to fields are left as they were when shipToCustomer is null.
	 */
	@Override
	public void setCustomerInfoFields(Customer customer, CustomerShip shipToCustomer) {
		if (StringUtil.isEmptyString(customer.getCustomerName())) {
			txtCustomerName.setText(NO_CUSTOMER_NAME_STRING);
		} else {
			txtCustomerName.setText(getShortCustomerName(customer));
		}
		txtCustomerAddress.setText(customer.getAddressString());
		txtCustomerCSZ.setText(customer.getCSZString());
        if (shipToCustomer != null) {
            txtCustomerShipName.setText(shipToCustomer.getCustomerName());
            txtCustomerShipAddess.setText(shipToCustomer.getAddressString());
            txtCustomerShipCSZ.setText(shipToCustomer.getCSZString());
        }
    }
	
	/**
	 * A ViewSwitcher holds two children, so showNext alternates between the bill-to and ship-to
	 * panels; the label and isBillCustomerVisible are flipped with it.
	 */
	@Override
	public void toggleCustomerView() {
		switcherCustomer.showNext();
        if (isBillCustomerVisible) {
        	txtCustomerType.setText(getString(R.string.ship_to_text));
        	isBillCustomerVisible = false;
        } else {
        	txtCustomerType.setText(getString(R.string.bill_to_text));
        	isBillCustomerVisible = true;
        }
	}

	/**
	 * Returns null for an empty list; the index comes from the activity and is not range-checked
	 * here.
	 */
	private Orders getOrderFromCurrentIndex() {
		if (getCurrentOrderList().size() == 0) {
			return null;
		}
		return getCurrentOrderList().get(getOrderIndex());
	}

	/**
	 * The list and index live in OrdersActivity, so they outlast this fragment's views.
	 */
	public ArrayList<Orders> getCurrentOrderList() {
		return orderActivity.getCurrentOrderList();
	}

	public void setCurrentOrderList(ArrayList<Orders> list) {
		orderActivity.setCurrentOrderList(list);
	}
	
	public int getOrderIndex() {
		return orderActivity.getOrderListCurrentIndex();
	}

	public void setOrderIndex(int index) {
		orderActivity.setOrderListCurrentIndex(index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Any existing views are removed from the container first. Failures in the three init steps
	 * are logged and not rethrown, so the view is still returned, and moveOrder then loads the
	 * order at the current index. Unless the screen was opened from the order viewer, the list,
	 * which may just have been split or filled with defaults, is written to the device.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.removeAllViews();
		context = container.getContext();
		View rootView = inflater.inflate(R.layout.fragment_review_orders, container, false);
		try {
			initFields(rootView);
			initFieldValues();
			initListeners();
		} catch (Exception e) {
		    RTLogger.e("ReviewOrderFragment", "Error initiating fields, values, and listeners", e);
        }
        orderActivity.setActionBarTitle("Review Order");
		setHasOptionsMenu(true);
		moveOrder();
        
		if (!isFromViewOrderScreen) {
			orderActivity.saveOrdersToDevice(getCurrentOrderList());
		}
		
		return rootView;
	}

	@Override
	public void onViewStateRestored (Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * The menu is cleared before inflating so repeated calls do not stack items; the next and
	 * previous actions are hidden when the list holds one order.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_review_orders, menu);
		if (getCurrentOrderList().size() == 1) {
			menu.findItem(R.id.action_move_next_order).setVisible(false);
			menu.findItem(R.id.action_move_previous_order).setVisible(false);
		}
	}

	private String generateNewPO() {
		return generateNewPO(0);
	}

	/**
	 * Joins the user's prefix, the month (1 to 12, unpadded), the day of month, and
	 * StringUtil.right of the year and of the current millisecond with length 2. It then appends
	 * the count of Orders rows whose OrderDate equals today formatted by RT_DateFormater, plus
	 * one, and finally multiplePOOrderNumber. With 4 orders already dated today and a
	 * multiplePOOrderNumber of 2, the string ends in "52". splitOrder passes 0, 1, 2 and so on,
	 * and loadOrderHeader passes the order index, so orders made in one pass get different
	 * suffixes.
	 */
	private String generateNewPO(int multiplePOOrderNumber) {
		int orderCount = SQLiteHandler.getInstance(context).getCount("Orders", new String[] { "OrderDate" }, new String[] { RT_DateFormater.format(Calendar.getInstance().getTime()) });
		orderCount++;
		String returnString = orderActivity.getCurrentUser().getPoPrefix() + (Calendar.getInstance().get(Calendar.MONTH)+1) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
			+ StringUtil.right(Calendar.getInstance().get(Calendar.YEAR), 2) + "" + StringUtil.right(Calendar.getInstance().get(Calendar.MILLISECOND), 2) + orderCount + multiplePOOrderNumber;
		
		return returnString;
	}

	/**
	 * Returns the alphabetically first salesperson linked to the order's customer, or the current
	 * user's salesperson name when none is linked.
	 */
	private String getAssignedSalesperson(Orders order) {
		long customerID = order.getCustomerID();
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		String query = "SELECT s.SalespersonName FROM Salespeople s INNER JOIN CustomerSalespeople c ON c.SalespersonID = s.RecordID WHERE c.CustomerID=? ORDER BY s.SalespersonName";
		Cursor cursor = db.rawQuery(query, new String[] { "" + customerID });
		String returnString;
		if (cursor.moveToFirst()) {
			returnString = cursor.getString(0);
		} else {
			returnString = orderActivity.getCurrentUser().getSalespersonName();
		}
		db.closeCursor(cursor);
		return returnString;
	}

	/**
	 * Reads the customer from the first order; splitOrder and setCustomer give every order in the
	 * list the same customer.
	 */
	private Customer getCurrentCustomer() {
		if (getCurrentOrderList() != null && getCurrentOrderList().size() > 0) {
			return getCurrentOrderList().get(0).getCustomer(context);
		} else {
			return null;
		}
	}

	/**
	 * Instructions and notes get 500 characters and every other input gets 50, but
	 * setUpSpecialInstructionsNotesPrompt later replaces the filter on those two dialogs with 154
	 * and 254.
	 */
	private InputFilter[] getFilterArray(String title) {
		InputFilter[] filters = new InputFilter[1];
		
		if (title.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS) || title.equals(DIALOG_TITLE_NOTES)) {
			filters[0] = new InputFilter.LengthFilter(500);
		} else {
			filters[0] = new InputFilter.LengthFilter(50);
		}
		
		return filters;
	}
	/**
	 * Distinct manufacturer IDs of all orders in the list; initFields sorts them into
	 * manufacturerIDs.
	 */
	private HashSet<Long> getManufacturerIDs() {
		HashSet<Long> returnList = new HashSet<>();
		for (Orders order : getCurrentOrderList()) {
			returnList.add(order.getManufacturerID());
		}
		return returnList;
	}
	
	/**
	 * Cut to 20 characters for the header label; a null name gives null.
	 */
	private String getShortManufacturerName(Orders order) {
		String manName = order.getManufacturer(context).getManufacturerName();
		if (manName == null) {
			return null;
		}
		return StringUtil.left(manName, 20);
	}

	/**
	 * Common sink for the list and text dialogs. The title picks which field of the current order
	 * receives inputText, and the matching label is reset to its placeholder string when the value
	 * is null. After the switch the keyboard is hidden and saveOrder runs; if validation fails,
	 * the in-memory change is kept but the list is not written to the device.
	 */
	private void handleInputPromptOk(String inputText, String dialogTitle) {
		// EMPTY_SPINNER_VALUE means no value; converting it here lets each case store null.
		if (inputText.equals(EMPTY_SPINNER_VALUE)) {
			inputText = null;
		}
		switch (dialogTitle) {
		
		case DIALOG_TITLE_SPECIAL_INSTRUCTIONS:
			getOrderFromCurrentIndex().setSpecialInstructions(inputText);
			break;
		case DIALOG_TITLE_NOTES:
			getOrderFromCurrentIndex().setNotes(inputText);
			break;
		case DIALOG_TITLE_DISCOUNT:
			// An empty discount counts as zero. Text that Doubles.tryParse cannot read leaves the
			// stored discount and label unchanged, but the total is still refreshed. For "12.5"
			// the order discount becomes 12.5 and the button reads "12.5% Discount".
			if (StringUtil.isEmptyString(inputText)) {
				inputText = "0";
			}
			if (Doubles.tryParse(inputText) != null) {
                double discount = Doubles.tryParse(inputText);
                getOrderFromCurrentIndex().setOrderDiscount(discount);
                String valueOut = discount + "% Discount";
                btnDiscountOrder.setText(valueOut);
			}
			refreshTotal(getOrderFromCurrentIndex());
			break;
		case DIALOG_TITLE_SEASON:
			getOrderFromCurrentIndex().setSeason(inputText);
			if (inputText == null) {
				btnSeason.setText(getString(R.string.btn_season));
			} else {
				btnSeason.setText(inputText);
			}
			break;
		// A ship via goes through handleShippingMethod, which may open a second list of stored
		// ship accounts. That second list comes back here under DIALOG_TITLE_SHIP_ACCOUNT and
		// stores the picked entry, such as "Ground-12345", as the ship via text.
		case DIALOG_TITLE_SHIP_VIAS:
			handleShippingMethod(inputText);
			break;
		case DIALOG_TITLE_SHIP_ACCOUNT:
			getOrderFromCurrentIndex().setShipVia(inputText);
			if (inputText == null) {
				btnShipVia.setText(getString(R.string.btn_ship_via_with_sym));
			} else {
				btnShipVia.setText(inputText);
			}
			break;
		case DIALOG_TITLE_ORDER_CODE:
			getOrderFromCurrentIndex().setOrderCode(inputText);
			if (inputText == null) {
				btnOrderCode.setText(getString(R.string.btn_order_code_with_sym));
			} else {
				btnOrderCode.setText(inputText);
			}
			break;
		case DIALOG_TITLE_ORDER_TYPE:
			getOrderFromCurrentIndex().setOrderType(inputText);
			if (inputText == null) {
				btnOrderType.setText(getString(R.string.btn_order_type_text));
			} else {
				btnOrderType.setText(inputText);
			}
            break;
		case DIALOG_TITLE_TERMS:
			getOrderFromCurrentIndex().setTerms(inputText);
			if (inputText == null) {
				txtTerms.setText(getString(R.string.btn_terms_with_sym));
			} else {
				txtTerms.setText(inputText);
			}
			break;
		case DIALOG_TITLE_PO:
			getOrderFromCurrentIndex().setPo(inputText);
			btnPO.setText(inputText);
			break;
		default:
			break;
		}
		ActivityUtil.hideKeyboard(orderActivity);
		saveOrder(getOrderFromCurrentIndex());
	}

	/**
	 * Null clears the ship via. Otherwise the customer's ShipAccount rows for that ship via are
	 * looked up. With none, the ship via is stored directly. With some, a second dialog lists each
	 * as "ShipVia-AccountNumber" followed by the plain ship via, and the order is not changed
	 * until a pick is made there, so cancelling keeps the previous value. For ship via "Ground"
	 * with one account 12345, the list is "Ground-12345", "Ground".
	 */
	private void handleShippingMethod(String inputText) {
		if (inputText == null) {
			showShipAccounts = false;
			getOrderFromCurrentIndex().setShipVia(null);
			btnShipVia.setText(getString(R.string.btn_ship_via_with_sym));
			return;
		}
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		Cursor cursor = db.query("ShipAccount", null, "CustomerID=? and ShipVia=?", new String[] { "" + getOrderFromCurrentIndex().getCustomer().getCustomerID(), inputText });
		if (cursor.getCount() > 0) {
			ArrayList<ITable> accounts = new ShipAccount().getListFromCursor(cursor);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
			for (ITable table : accounts) {
				ShipAccount account = (ShipAccount) table;
				adapter.add(account.getShipVia() + "-" + account.getAccountNumber());
			}
			adapter.add(inputText);
			showShipAccounts = true;
			promptListViewDialog(DIALOG_TITLE_SHIP_ACCOUNT, adapter, getOrderFromCurrentIndex().getShipVia());
		} else {
			showShipAccounts = false;
			getOrderFromCurrentIndex().setShipVia(inputText);
			btnShipVia.setText(inputText);
		}
		cursor.close();
	}

	/**
	 * Terms are loaded with no order first, giving the shared list with manufacturer ID -1 until
	 * loadOrder reloads them for the current manufacturer. The one-element columns array is
	 * reused, and each init call overwrites its only entry before querying. The customer panel
	 * starts on bill-to, and a "Ship To" preference toggles it once.
	 */
	private void initFieldValues() {
		initTerms();

        String[] columns = new String[1];
		initOrderCodes(columns);
		initShipVias(columns);
        initSeasons(columns);
		initOrderTypes();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String customerToggle = settings.getString(getString(R.string.prefDefaultCustomerType), "Bill To");
		if (customerToggle.equals("Ship To")) {
			toggleCustomerView();
		}
	}

	/**
	 * orderActivity must be assigned first, because getCurrentOrderList, setOrderIndex and the
	 * other list helpers all go through it.
	 */
	private void initFields(View v) {
		orderActivity = (OrdersActivity) getActivity();
		
		txtOrderNumberOrderIndex = (TextView) v.findViewById(R.id.review_order_order_number);
		txtOrderNumberOrderSize = (TextView) v.findViewById(R.id.review_order_order_number3);
        txtOrderDate = (TextView) v.findViewById(R.id.review_order_button_input_order_date);
        switcherCustomer = (ViewSwitcher) v.findViewById(R.id.review_order_customer_switcher);
        txtCustomerName = (TextView) v.findViewById(R.id.review_order_customer_bill_name);
        txtCustomerAddress = (TextView) v.findViewById(R.id.review_order_customer_bill_address);
        txtCustomerCSZ = (TextView) v.findViewById(R.id.review_order_customer_bill_csz);
        
        txtCustomerShipName = (TextView) v.findViewById(R.id.review_order_customer_ship_name);
        txtCustomerShipAddess = (TextView) v.findViewById(R.id.review_order_customer_ship_address);
        txtCustomerShipCSZ = (TextView) v.findViewById(R.id.review_order_customer_ship_csz);
		txtManufacturer = (TextView) v.findViewById(R.id.review_order_text_manufacturer);
        txtTerms = (TextView) v.findViewById(R.id.review_order_txt_terms);
        txtItemSummary = (TextView) v.findViewById(R.id.review_order_txt_item_summary);
        
        btnEditCustomer = (ImageButton) v.findViewById(R.id.review_order_button_edit_customer);
        btnToggleCustomer = (ImageButton) v.findViewById(R.id.review_order_button_toggle_customer);
        btnMapCustomer = (ImageButton) v.findViewById(R.id.review_order_button_map_customer);
        txtCustomerType = (TextView) v.findViewById(R.id.review_order_text_customer_type);
        

        btnPO = (Button) v.findViewById(R.id.review_order_button_input_po);
        btnOrderType = (Button) v.findViewById(R.id.review_order_button_input_order_type);
        btnOrderCode = (Button) v.findViewById(R.id.review_order_button_input_order_code);
        btnShipVia = (Button) v.findViewById(R.id.review_order_button_input_ship_via);
        btnCancelDate = (Button) v.findViewById(R.id.review_order_button_input_cancel_date);
        btnShipDate = (Button) v.findViewById(R.id.review_order_button_input_ship_date);
        btnBuyer = (Button) v.findViewById(R.id.review_order_button_input_buyer);
        btnSeason = (Button) v.findViewById(R.id.review_order_button_input_season);

        chkBackOrder = (CheckBox) v.findViewById(R.id.review_order_checkbox_back_orders);
        chkNewAccount = (CheckBox) v.findViewById(R.id.review_order_checkbox_new_account);
        btnDiscountOrder = (Button) v.findViewById(R.id.review_order_button_discount_order);
        btnNotes = (Button) v.findViewById(R.id.review_order_button_notes);
        btnSpecialInstructions = (Button) v.findViewById(R.id.review_order_button_special_instructions);
		
        btnViewItems = (Button) v.findViewById(R.id.review_order_button_view_items);
        btnViewSpecials = (Button) v.findViewById(R.id.review_order_button_view_specials);
        btnNextOrder = (Button) v.findViewById(R.id.review_order_button_next_order);
        btnPreviousOrder = (Button) v.findViewById(R.id.review_order_button_previous_order);
        btnSubmitOrder = (Button) v.findViewById(R.id.review_order_button_submit_order);
        
        // The activity's list is replaced from the arguments each time the view is created; the
        // saved index is restored only when one was passed.
        if (getArguments().containsKey(ARG_CURRENT_ORDER_LIST)) {
        	isNewOrder = false;
   		    setCurrentOrderList((ArrayList<Orders>) getArguments().getSerializable(ARG_CURRENT_ORDER_LIST));
    		manufacturerIDs = new ArrayList<>();
    		manufacturerIDs.addAll(getManufacturerIDs());
    		Collections.sort(manufacturerIDs);
    		if (getArguments().containsKey(ARG_CURRENT_ORDER_INDEX)) {
     			 setOrderIndex(getArguments().getInt(ARG_CURRENT_ORDER_INDEX));
     		}
        } else {
        	Orders currentOrder = (Orders) getArguments().getSerializable(ARG_CURRENT_ORDER);
        	isNewOrder = true;
        	// A missing order returns before the counter check below and leaves the activity's
        	// list as it was.
        	if (currentOrder == null) {
        		return;
        	}
        	// An order with no alternate ID and no positive manufacturer ID is split by splitOrder
        	// into one order per manufacturer, ship day and cancel date; any other order becomes
        	// the only entry of a new list.
        	if (currentOrder.getAlternateID() == null && currentOrder.getManufacturerID() <= 0) {
        		splitOrder(currentOrder);
        	} else {
        		orderActivity.setCurrentOrderList(new ArrayList<Orders>());
        		manufacturerIDs = new ArrayList<>();
        		getCurrentOrderList().add(currentOrder);
        		manufacturerIDs.add(currentOrder.getManufacturerID());
        	}
        }
        // With one order, the position counters are hidden.
        if (getCurrentOrderList().size() == 1) {
			txtOrderNumberOrderIndex.setVisibility(View.INVISIBLE);
			txtOrderNumberOrderSize.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.review_order_order_number2).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Most buttons share this fragment's onClick, which dispatches by view id; the map, toggle,
	 * name labels and submit button have their own listeners.
	 */
	private void initListeners() {
        btnMapCustomer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD, getOrderFromCurrentIndex().getCustomer(context));
            }
        });
		btnToggleCustomer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCustomerView();
			}
        });
        
        txtCustomerName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCustomerView();
            }
        });
        txtCustomerShipName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCustomerView();
            }
        });
		btnSubmitOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beginSubmitOrder();
			}
		});

		btnPO.setOnClickListener(this);
		btnOrderCode.setOnClickListener(this);
		btnCancelDate.setOnClickListener(this);
		btnShipDate.setOnClickListener(this);
		btnDiscountOrder.setOnClickListener(this);
		btnNextOrder.setOnClickListener(this);
		btnPreviousOrder.setOnClickListener(this);
		btnShipVia.setOnClickListener(this);
        btnViewItems.setOnClickListener(this);
		btnViewSpecials.setOnClickListener(this);
		btnOrderType.setOnClickListener(this);
		btnEditCustomer.setOnClickListener(this);
		btnSpecialInstructions.setOnClickListener(this);
		btnNotes.setOnClickListener(this);
		btnSeason.setOnClickListener(this);
		txtTerms.setOnClickListener(this);
		btnBuyer.setOnClickListener(this);

		// Touches on the customer panel are forwarded to the activity's gesture detector with the
		// event's source set to the switcher's view id, and returning true marks each touch as
		// consumed.
		getCustomerViewSwitcher().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.setSource(v.getId());
				orderActivity.gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * The adapter starts with EMPTY_SPINNER_VALUE, then holds the non-null codes sorted by
	 * OrderCode; an empty table shows a toast and leaves only the empty entry.
	 */
	private void initOrderCodes(String[] columns) {
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		columns[0] = "OrderCode";
		String orderBy = "OrderCode";
		Cursor cursor = db.query("OrderCodes", columns, null, null, null, null, orderBy, null);
		orderCodesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
		orderCodesAdapter.add(EMPTY_SPINNER_VALUE);
		if (cursor.getCount() > 0) {
			do {
                String orderCode = cursor.getString(0);
                if (orderCode != null) {
                    orderCodesAdapter.add(orderCode);
                }
			} while (cursor.moveToNext());
		} else {
			ToastUtil.showToast(context, "No order codes in database", Toast.LENGTH_SHORT);
		}
		db.closeCursor(cursor);
	}

	/**
	 * A fixed list of three types. TOTAL_ONLY is not offered, and onClick refuses to open this
	 * picker for an order that is already TOTAL_ONLY or has no type.
	 */
	private void initOrderTypes() {
		orderTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
		orderTypeAdapter.add(OrderType.LINE_ITEM.toString());
		orderTypeAdapter.add(OrderType.QUOTES.toString());
		orderTypeAdapter.add(OrderType.SAMPLES.toString());
	}
	
	/**
	 * Same pattern as initOrderCodes, but without an ORDER BY and without a toast when the table
	 * is empty.
	 */
	private void initSeasons(String [] columns) {
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		columns[0] = "SeasonalName";
		Cursor cursor = db.query("Seasons", columns);
		seasonAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
		seasonAdapter.add(EMPTY_SPINNER_VALUE);
		if (cursor.getCount() > 0) {
			do {
                String season = cursor.getString(0);
                if (season != null) {
                    seasonAdapter.add(season);
                }
			} while (cursor.moveToNext());
		}
		db.closeCursor(cursor);
	}

	/**
	 * Same as initOrderCodes for ShipVia rows; an empty table shows a toast.
	 */
	private void initShipVias(String[] columns) {
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		columns[0] = "ShipVia";
		String orderBy = "ShipVia";
		Cursor cursor = db.query("ShipVia", columns, null, null, null, null, orderBy, null);
		shipViasAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
		shipViasAdapter.add(EMPTY_SPINNER_VALUE);
		if (cursor.getCount() > 0) {
			do {
                String shipVia = cursor.getString(0);
                if (shipVia != null) {
                    shipViasAdapter.add(shipVia);
                }
			} while (cursor.moveToNext());
		} else {
			ToastUtil.showToast(context, "No shipping methods in database", Toast.LENGTH_SHORT);
		}
		db.closeCursor(cursor);
	}

	/**
	 * The adapter object is made once; loadTerms clears and refills it, so a dialog holding it
	 * sees the current manufacturer's terms.
	 */
	private void initTerms() {
		termsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
		loadTerms(null);
	}
	
	/**
	 * False when there is no current order or manufacturer; otherwise a case-insensitive substring
	 * test on the manufacturer name. validOrder and the terms picker use it to accept card terms
	 * without a stored card number and to open the terms web browser screen.
	 */
	private boolean isHallMark() {
		if (getOrderFromCurrentIndex() == null || getOrderFromCurrentIndex().getManufacturer(context) == null) {
			return false;
		}
		return getOrderFromCurrentIndex().getManufacturer(context).getManufacturerName().toLowerCase().contains("hallmark");
	}
	
	private boolean isPopsockets() {
		return false;
	}

	/**
	 * Shows adapter as a single-choice list with current checked; getPosition returns -1 when
	 * current is absent or null, and then no row is checked. A tap first stores the value through
	 * handleInputPromptOk and closes the dialog, then runs follow-up steps chosen by title.
	 * Picking EMPTY_SPINNER_VALUE skips all follow-ups.
	 */
	private void promptListViewDialog(final String title, final ArrayAdapter<String> adapter, String current) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		final ListView lv = new ListView(context);

		builder.setView(lv);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		});
		
		final int pos = adapter.getPosition(current);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		final AlertDialog ad = builder.create();
		getOrderFromCurrentIndex().getManufacturer().getManufacturerCode();
		
		lv.setAdapter(adapter);
		lv.setItemChecked(pos, true);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int optionpos, long id) {
				handleInputPromptOk(adapter.getItem(optionpos), title);
				ad.dismiss();
				if (adapter.getItem(optionpos).equals(EMPTY_SPINNER_VALUE)) {
					return;
				}
				boolean requiresCreditCard = requiresCreditCard(adapter.getItem(optionpos));
				// For terms that require a card, a manufacturer-name match opens the terms web
				// browser screen with the chosen term; otherwise the terms select screen opens for
				// the current order so a card can be picked.
				if (title.equals(DIALOG_TITLE_TERMS) && requiresCreditCard) {
					if (isHallMark() || isPopsockets()) {
						if (isHallMark()) {
							orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TERMS_WEB_BROWSER, (Serializable) adapter.getItem(optionpos), 1);
						} else {
							getOrderFromCurrentIndex().setOrderLink(Orders.generateOrderLink(getOrderFromCurrentIndex()));
							saveOrder(getOrderFromCurrentIndex());
							orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TERMS_WEB_BROWSER, (Serializable) adapter.getItem(optionpos), 2, getOrderFromCurrentIndex());
						}
					} else {
						((OrdersActivity) getActivity()).navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TERMS_SELECT, getOrderFromCurrentIndex());
					}
				} else if (title.equals(DIALOG_TITLE_TERMS) && !requiresCreditCard) {
					// For terms without a card on the first of several orders, the user may copy
					// them to every order, which also clears each order's card number; otherwise
					// setCurrentTerms clears only the current order's card.
					final String terms = termsAdapter.getItem(optionpos);
					if (getCurrentOrderList().size() > 1 && getOrderIndex() == 0) {
						AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
						builder2.setTitle(DIALOG_TITLE_ADD_CC_TO_ALL).setMessage(DIALOG_MESSAGE_ADD_CC_TO_ALL);
						builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (Orders order : getCurrentOrderList()) {
									order.setTerms(terms);
									order.setCardNumber(null);
								}
								txtTerms.setText(terms);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setCurrentTerms();
							}
						}).show();
					} else {
						setCurrentTerms();
					}
				}
				// The ship via follow-up runs only when no ship account list was opened, since
				// that second dialog sets the final value. The apply-to-all prompts for terms,
				// ship via and order code appear only on the first of several orders. "Yes" copies
				// the current order's already stored value into every order, and the others reach
				// the device the next time saveOrder succeeds, since it writes the whole list.
				if (title.equals(DIALOG_TITLE_SHIP_VIAS) && !showShipAccounts) {
					if (getCurrentOrderList().size() > 1 && getOrderIndex() == 0) {
						AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
						builder2.setTitle(DIALOG_TITLE_ADD_SHIPVIA_TO_ALL).setMessage(DIALOG_MESSAGE_ADD_SHIPVIA_TO_ALL);
						builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (Orders order : getCurrentOrderList()) {
									order.setShipVia(getOrderFromCurrentIndex().getShipVia());
								}
								String shipVia = getOrderFromCurrentIndex().getShipVia();
								btnShipVia.setText(shipVia);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setCurrentShipVia();
							}
						}).show();
					} else {
						setCurrentShipVia();
					}
				}
				if (title.equals(DIALOG_TITLE_ORDER_CODE)) {
					if (getCurrentOrderList().size() > 1 && getOrderIndex() == 0) {
						AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
						builder2.setTitle(DIALOG_TITLE_ADD_ORDERCODE_TO_ALL).setMessage(DIALOG_MESSAGE_ADD_ORDERCODE_TO_ALL);
						builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (Orders order : getCurrentOrderList()) {
									order.setOrderCode(getOrderFromCurrentIndex().getOrderCode());
								}
								String orderCode = getOrderFromCurrentIndex().getOrderCode();
								btnOrderCode.setText(orderCode);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setCurrentOrderCode();
							}
						}).show();
					} else {
						setCurrentOrderCode();
					}

				}
				// Picking an order type updates the View Items label to match it.
				if (title.equals(DIALOG_TITLE_ORDER_TYPE)) {
					String selected = adapter.getItem(optionpos);
					if (OrderType.TOTAL_ONLY.equalsName(selected)) {
						btnViewItems.setText(TOTAL_ONLY_VIEW_ITEMS_TEXT);
					} else {
						btnViewItems.setText(LINE_ITEM_VIEW_ITEMS_TEXT);
					}
				}
			}
		});
		ad.show();
	}

	/**
	 * Order code, type, season, ship via and terms are filled only where the order leaves them
	 * empty. Terms come first from the customer's CustomerNumber row for this manufacturer, then
	 * from preferences. In show mode, non-empty ShowOrderCode, ShowTerms and ShowShipVia rows of
	 * Options replace the preference defaults. For example, a customer number with terms "Net 30"
	 * fills empty terms, so the preferred payment terms are not applied to that order.
	 */
	private void loadDefaultsForOrder(long mfrID) {
		Orders order = getOrderFromCurrentIndex();
		
		if (getCustomerNumberMap().size() > 0 && getCustomerNumberMap().containsKey(mfrID)) {
			if (StringUtil.isEmptyString(order.getTerms())) {
				order.setTerms(getCustomerNumberMap().get(mfrID).getTerms());
			}
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean acceptsBackOrder = settings.getBoolean(getString(R.string.preference_accept_back_orders), true);
		String defaultOrderCode = settings.getString(getString(R.string.prefDefaultOrderCode), "");
		String defaultShipVia = settings.getString(getString(R.string.prefDefaultShipVia), "");
		String defaultPaymentTerms = settings.getString(getString(R.string.prefDefaultPaymentTerms), "");

		SQLiteHandler db = SQLiteHandler.getInstance(context);
		Cursor cursor = db.query("Options", null);
		
		 ArrayList<ITable> optionList = new Options().getListFromCursor(cursor);
		 db.closeCursor(cursor);
		 for (ITable option : optionList) {
			 if (ActivityUtil.isShowMode(context) && option != null) {
				Options o = (Options) option;
				switch (o.getName()) {
				case "ShowOrderCode":
					if (!StringUtil.isEmptyString(o.getValue())) {
						defaultOrderCode = o.getValue();
					}
					break;
				case "ShowTerms":
					if (!StringUtil.isEmptyString(o.getValue())) {
						defaultPaymentTerms = o.getValue();
					}
					break;
				case "ShowShipVia":
					if (!StringUtil.isEmptyString(o.getValue())) {
						defaultShipVia = o.getValue();
					}
					break;
				default:
					break;
				 }
			 }
		 }
		// The order type falls back to "Line Item", and "Quote" is renamed "Quotes" to match the
		// order type list. Outside show mode, a non-null value in the first RoadOrderType option
		// wins over the preference and is renamed the same way.
		String defaultOrderType = settings.getString(getString(R.string.prefDefaultOrderType), "");
		if (StringUtil.isEmptyString(defaultOrderType)) {
			defaultOrderType = "Line Item";
		}
		if (defaultOrderType.equals("Quote")) { 
			defaultOrderType = "Quotes";
		}
		ArrayList<ITable> roadOrderTypes = db.getAllInTable("Options", new String[] { "name" }, new String[] { "RoadOrderType" }, new Options());
		if(!ActivityUtil.isShowMode(context) && roadOrderTypes.size() > 0){
			Options roadOrderType = (Options) roadOrderTypes.get(0);
			defaultOrderType = roadOrderType.getValue() != null ? roadOrderType.getValue() : defaultOrderType;
		}				
		defaultOrderType = defaultOrderType.equals("Quote") ? "Quotes" : defaultOrderType;
		String defaultSeason = settings.getString(getString(R.string.prefDefaultSeason), "");

		// The back-order preference applies only to orders made from a single new order; loaded
		// lists keep their stored flag.
		if (isNewOrder) {
			order.setAcceptBackOrders(acceptsBackOrder);
			chkBackOrder.setChecked(acceptsBackOrder);
		}

		if (!StringUtil.isEmptyString(defaultOrderCode) && StringUtil.isEmptyString(order.getOrderCode())) {
			btnOrderCode.setText(defaultOrderCode);
			order.setOrderCode(defaultOrderCode);
		}
		if (!StringUtil.isEmptyString(defaultOrderType) && StringUtil.isEmptyString(order.getOrderType())) {
			btnOrderType.setText(defaultOrderType);
			order.setOrderType(defaultOrderType);
		}

		// season
		if (!defaultSeason.isEmpty() && StringUtil.isEmptyString(order.getSeason())) {
			btnSeason.setText(defaultSeason);
			order.setSeason(defaultSeason);
		}

		// ship via

		if (!defaultShipVia.isEmpty() && StringUtil.isEmptyString(order.getShipVia())) {
			btnShipVia.setText(defaultShipVia);
			order.setShipVia(defaultShipVia);
		}

		// terms

		if (!defaultPaymentTerms.isEmpty() && StringUtil.isEmptyString(order.getTerms())) {
			txtTerms.setText(defaultPaymentTerms);
			order.setTerms(defaultPaymentTerms);
		} else {
			// When the preferred terms are not applied, the terms label is rewritten from the
			// order if it differs, with the last four card characters after " *" when a card
			// number is stored.
			if (order.getTerms() != null) {

				if (!order.getTerms().equalsIgnoreCase(txtTerms.getText().toString())) {
					if (order.getCardNumber() != null) {
						txtTerms.setText(order.getTerms() + ":"
								+ " *" + StringUtil.right(order.getCardNumber(), 4));
					} else {
						txtTerms.setText(order.getTerms());
					}
				}
			}
		}

        // A customer with exactly one contact gets that contact as buyer. On the first of several
        // orders, this goes through setBuyer's apply-to-all prompt each time that order is loaded.
        if (order.getCustomer().getContacts(context).size() == 1) {
        	setBuyer((CustomerContact) order.getCustomer().getContacts(context).get(0));
        }
	}

	private void loadDetails(ArrayList<OrderDetail> details) {
		final OrderDetailAdapter adapter = new OrderDetailAdapter(orderActivity);
		adapter.updateEntries(details);
	}

	/**
	 * Terms are reloaded first so the picker lists the current manufacturer's terms. The header is
	 * filled before the defaults so loadDefaultsForOrder can overwrite its placeholder labels, and
	 * the specials are then read for the manufacturer.
	 */
	private void loadOrder(Orders order) {
		loadTerms(order);
		loadOrderHeader(order);
		loadDetails(order.getDetails());
		loadDefaultsForOrder(order.getManufacturerID());
        updateSpecials();
		if (OrderType.TOTAL_ONLY.equalsName(order.getOrderType())) {
			btnViewItems.setText(TOTAL_ONLY_VIEW_ITEMS_TEXT);
		} else {
			btnViewItems.setText(LINE_ITEM_VIEW_ITEMS_TEXT);
		}
	}

	/**
	 * Missing values the order needs are created and written back: a PO from generateNewPO with
	 * the order index as suffix, and today as order date and ship date. An absent cancel date only
	 * shows its placeholder. Terms with a stored card show the term name, ": *" and
	 * StringUtil.right of the card number with length 4, so terms "Card" with a number ending 4321
	 * show "Card: *4321". Customer fields and the total are filled last.
	 */
	private void loadOrderHeader(Orders order) {
		if (order.getPo() != null) {
			// A stored PO is shown upper-cased, while the order keeps its stored text.
			btnPO.setText(order.getPo().toUpperCase());
		} else {
			btnPO.setText(generateNewPO(getOrderIndex()));
			order.setPo(btnPO.getText().toString());
		}
		if (order.getOrderDate() != null) {
			txtOrderDate.setText(RT_DateFormater.format(order.getOrderDate()));
		} else {
			txtOrderDate.setText(RT_DateFormater.format(Calendar.getInstance().getTime()));
			order.setOrderDate(Calendar.getInstance().getTime());
		}
		if (order.getShipDate() != null) {
			btnShipDate.setText(RT_DateFormater.format(order.getShipDate()));
		} else {
			btnShipDate.setText(RT_DateFormater.format(Calendar.getInstance().getTime()));
			order.setShipDate(Calendar.getInstance().getTime());
		}
		if (order.getCancelDate() != null) {
			btnCancelDate.setText(RT_DateFormater.format(order.getCancelDate()));
		} else {
			btnCancelDate.setText(getResources().getText(R.string.btn_cancel_date_text));
		}
		if (!StringUtil.isEmptyString(order.getOrderCode())) {
			btnOrderCode.setText(order.getOrderCode());
		} else {
			btnOrderCode.setText(getString(R.string.btn_order_code_with_sym));
		}
		if (!StringUtil.isEmptyString(order.getOrderType())) {
			btnOrderType.setText(order.getOrderType());
		} else {
			btnOrderType.setText(getString(R.string.btn_order_type_text));
		}
		if (!StringUtil.isEmptyString(order.getShipVia())) {
			btnShipVia.setText(order.getShipVia());
		} else {
			btnShipVia.setText(getString(R.string.btn_ship_via_with_sym));
		}
		if (!StringUtil.isEmptyString(order.getSeason())) {
			btnSeason.setText(order.getSeason());
		} else {
			btnSeason.setText(getString(R.string.btn_season));
		}
		if (!StringUtil.isEmptyString(order.getTerms())) {

			if (order.getCardNumber() != null) {
				txtTerms.setText(order.getTerms() + ":"
						+ " *" + StringUtil.right(order.getCardNumber(), 4));
			} else {
				txtTerms.setText(order.getTerms());
			}

		} else {
			txtTerms.setText(getString(R.string.btn_terms_with_sym));
		}
		if (!StringUtil.isEmptyString(order.getSpecialInstructions())) {
			setSpecialInstructionText(order.getSpecialInstructions());
		}
		// Only a positive discount is shown as a percentage; zero shows the placeholder text.
		if (order.getOrderDiscount() > 0) {
			String discountValue = order.getOrderDiscount() + "% Discount";
            btnDiscountOrder.setText(discountValue);
		} else {
			btnDiscountOrder.setText(getString(R.string.btn_discount_order_text));
		}
		if (order.isAcceptBackOrders()) {
			chkBackOrder.setChecked(true);
		} else {
			chkBackOrder.setChecked(false);
		}
		if (order.isNewAccount()) {
			chkNewAccount.setChecked(true);
		} else {
			chkNewAccount.setChecked(false);
		}
		if (!StringUtil.isEmptyString(order.getBuyerName())) {
			btnBuyer.setText(order.getBuyerName());
		} else {
			btnBuyer.setText(getString(R.string.btn_buyer));
		}
		setCustomerInfoFields(order.getCustomer(), order.getCustomerShip());
		txtManufacturer.setText(getShortManufacturerName(order));
		refreshTotal(order);
		
	}

	/**
	 * Queries ManufacturerTerms for the order's manufacturer and, when it has none, repeats the
	 * query with manufacturer ID -1, which is also used directly when order is null. For
	 * manufacturer 7 with no rows, the adapter gets "-----" followed by the -1 terms sorted by
	 * Term. A toast appears when even the fallback is empty.
	 */
	private void loadTerms(Orders order) {
		String[] columns = new String[] { "Term" };
		String[] selectionArgs = new String[] { order == null ? "-1" : "" + order.getManufacturerID() };
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		Cursor cursor = db.query("ManufacturerTerms", columns, "ManufacturerID=?", selectionArgs, null, null, "Term", null);
		// The empty cursor is closed before the fallback query replaces it.
		if (cursor.getCount() == 0) {
			db.closeCursor(cursor);
			selectionArgs[0] = "-1";
			cursor = db.query("ManufacturerTerms", columns, "ManufacturerID=?", selectionArgs, null, null, "Term", null);
		}
		termsAdapter.clear();
		termsAdapter.add(EMPTY_SPINNER_VALUE);
		if (cursor.getCount() > 0) {
			do {
                String term = cursor.getString(0);
                if (term != null) {
                    termsAdapter.add(term);
                }
			} while (cursor.moveToNext());
		} else {
			ToastUtil.showToast(context, "No terms in database", Toast.LENGTH_SHORT);
		}
		db.closeCursor(cursor);
	}

	/**
	 * The counters show the 1-based position and the list size. Load errors are logged so the
	 * buttons are still set. A single order gets the last-order layout without a previous button,
	 * index 0 gets the first-order layout, the last index gets the last-order layout, and any
	 * other index gets the middle layout.
	 */
	private void moveOrder() {
		String out = (getOrderIndex() + 1) + " of " + getCurrentOrderList().size();
		txtOrderNumberOrderIndex.setText(String.valueOf(getOrderIndex() + 1));
		txtOrderNumberOrderSize.setText(String.valueOf(getCurrentOrderList().size()));
		try {
			loadOrder(getOrderFromCurrentIndex());
		} catch (Exception e) {
			RTLogger.e(TAG, "Error loading order", e);
		}
		if (getOrderIndex() == 0) {
			if (getCurrentOrderList().size() == 1) {
				updateReviewScreenForSingleOrder();
			} else {
				updateReviewScreenForFirstOrder();
			}
		} else if (getOrderIndex() == getCurrentOrderList().size() - 1) {
			updateReviewScreenForLastOrder();
		} else {
			updateReviewScreenForNonLastOrder();
		}
	}

	/**
	 * offers is refreshed by updateSpecials on each loadOrder; with none, a plain message dialog
	 * is shown.
	 */
	private void onClickBtnViewSpecials() {
        if (offers != null && offers.size() > 0) {
            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_VIEW_SPECIAL_OFFERS, offers);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(NO_OFFERS_TEXT);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
	}

	/**
	 * The picker starts from the date in the label; when the label holds the placeholder text, the
	 * parse fails and it starts from today. The picked date goes into the label and into the
	 * current order, but it is not written to the device until the next successful saveOrder.
	 */
	private void onClickCancelDate() {
		int year, month, day;
		final Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(RT_DateFormater.parse(btnCancelDate.getText()));
		} catch (ParseException e) {
			Log.w(TAG, "Cancel Date Parse Exception for '" + btnCancelDate.getText() + "'");
		} catch (NullPointerException e) {
			Log.w(TAG, "Cancel Date Null Exception");
		}

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so 0 is written as 1 in the month/day/year label.
				btnCancelDate.setText((monthOfYear+1) + "/" + dayOfMonth + "/" + year);
				cal.set(year, monthOfYear, dayOfMonth);
				getOrderFromCurrentIndex().setCancelDate(cal.getTime());
			}
		}, year, month, day);
		// The minimum is one second before now, so past days cannot be picked.
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	/**
	 * Same flow as onClickCancelDate for the ship date. Only ParseException is caught here, and
	 * the label holds a formatted date once loadOrderHeader has run.
	 */
	private void onClickShipDate() {
		int year, month, day;
		final Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(RT_DateFormater.parse(btnShipDate.getText()));
		} catch (ParseException e) {
			Log.w(TAG, "Ship Date Parse Exception for '" + btnShipDate.getText() + "'");
		}

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);


		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnShipDate.setText((monthOfYear+1) + "/" + dayOfMonth + "/" + year);
				cal.set(year, monthOfYear, dayOfMonth);
				getOrderFromCurrentIndex().setShipDate(cal.getTime());
			}
		}, year, month, day);
		dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	/**
	 * input must not be null, since its length is read; callers pass the PO, the discount as text,
	 * or instructions and notes through StringUtil.nullToString. Instructions and notes get a
	 * multi-line field, and other titles use the given inputType. The discount, instructions and
	 * notes dialogs replace the builder's view with a layout that holds this field.
	 */
	private void promptInputDialog(final String title, final int inputType, String input) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		final EditText inputField = new EditText(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		inputField.setSelectAllOnFocus(true);
		if (showMultipleLines(title)) {
			inputField.setMaxLines(4);
			inputField.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_NONE);
			inputField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			inputField.setSingleLine(false);
		} else {
			inputField.setInputType(inputType);
		}
		inputField.setFilters(getFilterArray(title));
		builder.setView(inputField);

		if (input.length() > 0) {
			inputField.setText(input);
		}

		if (title.equals(DIALOG_TITLE_DISCOUNT)) {
			setUpDiscountDialogPrompt(input, builder, inputField, layout);
		} else if (title.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS)) {
			setUpSpecialInstructionsNotesPrompt(DIALOG_TITLE_SPECIAL_INSTRUCTIONS, builder, inputField, layout);
		} else if(title.equals(DIALOG_TITLE_NOTES)) {
			setUpSpecialInstructionsNotesPrompt(DIALOG_TITLE_NOTES, builder, inputField, layout);
		}
		
		// OK stores only the text of inputField. In the discount dialog that is the percentage
		// field, so the dollar field matters only through the percentage it fills in.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputText = inputField.getText().toString();
				handleInputPromptOk(inputText, title);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
		// Focus, text selection and the soft keyboard are requested 250 ms after show(), once the
		// dialog's window is up.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				inputField.requestFocusFromTouch();
				inputField.selectAll();
				InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 250);
		
	}

	/**
	 * With submit, the whole list goes to the activity's finalize prompt. Otherwise each order is
	 * saved in list order, and the first failure stops the loop with its error dialog, so later
	 * orders are not checked. When all pass, a dialog offers a new order, the main menu or an
	 * offline copy.
	 */
	private void promptSave(boolean submit) {
		if (submit) {
			orderActivity.promptFinalize(getCurrentOrderList(), getCurrentOrderList().size());
		} else {
			RT_ERROR_CODE error = RT_ERROR_CODE.NO_ERROR;
			for (int i = 0; i < getCurrentOrderList().size(); i++) {
				error = saveOrder(getCurrentOrderList().get(i));
				if (error != RT_ERROR_CODE.NO_ERROR) {
					showValidationErrorDialog(error, false);
					return;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(DIALOG_TITLE_FINISH_ORDER);
			builder.setMessage(DIALOG_MESSAGE_FINISH_ORDER_MESSAGE);
			builder.setCancelable(true);
			builder.setNeutralButton(getString(R.string.new_order_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_NEW_ORDER_FROM_SCRATCH);
						}
					})
			        .setNegativeButton(getString(R.string.title_activity_main_menu), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_HOME_SCREEN);
						}
					})
			        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.get_offline_order_copy), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							orderActivity.promptPrintOfflineOrder();
						}
					})
					.show();
		}
	}

	/**
	 * A null term or the plain terms label never requires a card. Otherwise the flag comes from
	 * the row with that term name in the shared list with manufacturer ID -1, not from the order
	 * manufacturer's own terms.
	 */
	private boolean requiresCreditCard(String termName) {
		if (termName == null || termName.equals(getString(R.string.btn_terms))) {
			return false;
		}
		SQLiteHandler db = SQLiteHandler.getInstance(context);
		Cursor cursor = db.query("ManufacturerTerms", null, "ManufacturerID=-1 and Term=?", new String[] { termName });
		ManufacturerTerms terms = (ManufacturerTerms) new ManufacturerTerms().getSingleFromCursor(cursor, new ManufacturerTerms());
		db.closeCursor(cursor);
		return terms.isCreditCard();
		
	}

	/**
	 * Nothing is written when validOrder fails, and the error is returned for the caller to show.
	 * On success the whole list is written, not just this order; an exception there is logged and
	 * reported as ERROR_OTHER.
	 */
	private RT_ERROR_CODE saveOrder(Orders order) {
		RT_ERROR_CODE error = validOrder(order);
		if (!(error == RT_ERROR_CODE.NO_ERROR)) { return error; }
		
		// The two checkboxes show the current order, so they are copied only into that order.
		// When promptSave loops over the list, the other orders keep their own check state.
		if (order == getOrderFromCurrentIndex()) {
			order.setAcceptBackOrders(chkBackOrder.isChecked());
			order.setNewAccount(chkNewAccount.isChecked());
		}
		try {
			orderActivity.saveOrdersToDevice(getCurrentOrderList());
			error = RT_ERROR_CODE.NO_ERROR;
		} catch (Exception e) {
			RTLogger.e(TAG, "Error saving order", e);
			error = RT_ERROR_CODE.ERROR_OTHER;
		}
		return error;
	}

	private void setCurrentOrderCode() {
		getOrderFromCurrentIndex().setOrderCode(getOrderFromCurrentIndex().getOrderCode());
		if (getOrderFromCurrentIndex().getOrderCode().equals(getOrderFromCurrentIndex().getOrderCode())) {
			getOrderFromCurrentIndex().setOrderCode(getOrderFromCurrentIndex().getOrderCode());
		}
		String orderCode = getOrderFromCurrentIndex().getOrderCode();
		btnOrderCode.setText(orderCode);
	}

	private void setCurrentShipVia() {
		getOrderFromCurrentIndex().setShipVia(getOrderFromCurrentIndex().getShipVia());
		if (getOrderFromCurrentIndex().getShipVia().equals(getOrderFromCurrentIndex().getShipVia())) {
			getOrderFromCurrentIndex().setShipVia(getOrderFromCurrentIndex().getShipVia());
		}
		String shipVia = getOrderFromCurrentIndex().getShipVia();
		btnShipVia.setText(shipVia);
	}

	/**
	 * Keeps the current order's terms, clears its card number and shows the terms without a card
	 * suffix.
	 */
	private void setCurrentTerms() {
		getOrderFromCurrentIndex().setTerms(getOrderFromCurrentIndex().getTerms());
		if (getOrderFromCurrentIndex().getTerms().equals(getOrderFromCurrentIndex().getTerms())) {
			getOrderFromCurrentIndex().setTerms(getOrderFromCurrentIndex().getTerms());
		}
		getOrderFromCurrentIndex().setCardNumber(null);
		String terms = getOrderFromCurrentIndex().getTerms();
		txtTerms.setText(terms);
	}

	/**
	 * Builds the discount dialog as a percentage field and a dollar field that fill each other in,
	 * both based on the raw order total read once when the dialog opens.
	 */
	private void setUpDiscountDialogPrompt(String discount, AlertDialog.Builder builder, final EditText percentageInput, LinearLayout layout) {
		
		
		final double orderTotal = getOrderFromCurrentIndex().getRawOrderTotal();

		final EditText dollarInput = new EditText(context);
		dollarInput.setSelectAllOnFocus(true);
		if (showMultipleLines(DIALOG_TITLE_DISCOUNT)) {
			dollarInput.setMaxLines(4);
			dollarInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_NONE);
			dollarInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			dollarInput.setSingleLine(false);
		} else {
			dollarInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			
		}
		dollarInput.setFilters(getFilterArray(DIALOG_TITLE_DISCOUNT));
		
		// discount is the stored percentage as text, such as "0.0" or "12.5". Rounding cents and
		// dividing by 100 keeps two places: 12.5 percent of 99.99 is 12.49875, which becomes 1250
		// cents and shows as 12.5.
		if (discount.length() > 0) {
            double disc = Doubles.tryParse(discount);
            disc = Math.round((disc / 100.0) * orderTotal * 100.0);
            disc /= 100;
            dollarInput.setText(String.valueOf(disc));
		}

		TextView label1 = new TextView(context);
		label1.setPadding(5, 20, 0, 0);
		label1.setText("Discount in %");
		label1.setTypeface(null,Typeface.NORMAL);
		label1.setTextSize(20);
		label1.setTextColor(Color.BLACK);

		TextView label2 = new TextView(context);
		label2.setPadding(5, 20, 0, 0);
		label2.setText("Discount in $");
		label2.setTypeface(null,Typeface.NORMAL);
		label2.setTextSize(20);
		label2.setTextColor(Color.BLACK);

		layout.addView(label1);
		layout.addView(percentageInput);
		layout.addView(label2);
		layout.addView(dollarInput);
		percentageInput.setHint("Discount in %");
		dollarInput.setHint("Discount in $");
		builder.setView(layout);

		// When the percentage field gains focus it is marked active and a watcher is attached that
		// sets dollars to total times percent over 100, rounded half-up to two places. With a
		// total of 200 and 12.5 typed, the dollar field shows 25.0; clearing the percentage clears
		// the dollars.
		percentageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					input2Blocked = true;
					Log.d("Blocked", String.valueOf(input2Blocked));
				} else {
					input2Blocked = false;
				}
				if (input2Blocked) {
					percentageInput.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (!input2Blocked) {
								return;
							}
							if (s.length() == 0) {
								dollarInput.setText(null);
							} else {
								String percentStr = percentageInput.getText().toString();
								double percent = 0;

								// Unparsable percentage text is logged and counts as zero.
								try {
									percent = Double.parseDouble(percentStr);
								} catch (Exception e) {
									RTLogger.e(getClass(), "Error parsing double: '" + percentStr + "'", e);
								}

								double discountIn = (orderTotal * (percent/100)) * 100.0;
								double rounded = discountIn / 100.0;
								BigDecimal takehome = new BigDecimal(rounded).setScale(2, BigDecimal.ROUND_HALF_UP);
								dollarInput.setText(String.valueOf(takehome.doubleValue()));
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void afterTextChanged(Editable s) {}
					});
				}
			}
		});

		// Mirror of the percentage listener: with the dollar field active, its watcher sets the
		// percentage to dollars over total times 100, rounded half-up to two places. With a total
		// of 200 and 30 typed, the percentage shows 15.0.
		dollarInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					input2Blocked = false;
					Log.d("Blocked2", String.valueOf(input2Blocked));
				} else {
					input2Blocked = true;
				}
				if (!input2Blocked) {
					dollarInput.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

							if (input2Blocked) {
								return;
							}
							if (s.length() == 0) {
								percentageInput.setText(null);
							} else {
								String dollarStr = dollarInput.getText().toString();
								double dollar = 0;
								// Doubles.tryParse returns null for unreadable text; unboxing that
								// null throws, and the catch leaves dollar at zero.
								try {
									dollar = Doubles.tryParse(dollarStr);
								} catch (Exception e) {
									RTLogger.e(getClass(), "Error parsing double: '" + dollarStr + "'", e);
								}
								double takehomef = (dollar / orderTotal) * 100.0;
								BigDecimal takehome = new BigDecimal(takehomef).setScale(2, BigDecimal.ROUND_HALF_UP);
								percentageInput.setText(String.valueOf(takehome.doubleValue()));
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

						@Override
						public void afterTextChanged(Editable s) { }
					});
				}
			}
		});

	}
	
	/**
	 * The 154 and 254 caps replace the filter set by promptInputDialog, and the counter label
	 * shows the current length against that cap on every change. The counter sits above the field,
	 * and the layout becomes the dialog's view.
	 */
	private void setUpSpecialInstructionsNotesPrompt(final String dialogTitle, AlertDialog.Builder builder, final EditText inputField, LinearLayout layout) {
		
		final TextView charCounter = new TextView(context);
		charCounter.setText(new StringBuilder().append(inputField.length()).append(dialogTitle.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS) ? "/154 characters" : "/254 characters").toString());
		LayoutParams paramsss = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		charCounter.setLayoutParams(paramsss);

		if (dialogTitle.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS)) {
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(154) });
		} else if (dialogTitle.equals(DIALOG_TITLE_NOTES)) {
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(254) });
		}

		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String charCounterValue = new StringBuilder().append(s.length()).append(dialogTitle.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS) ? "/154 characters" : "/254 characters").toString();
				charCounter.setText(charCounterValue);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		charCounter.setPadding(20, 0, 0, 0);
		layout.addView(charCounter);
		layout.addView(inputField);
		builder.setView(layout);
	}
	
	/**
	 * On the first of several orders, the user chooses between every order and the current one.
	 * The choice is applied when a dialog button is pressed, while the button label changes at
	 * once. At any other position, only the current order gets the buyer.
	 */
	public void setBuyer(final CustomerContact contact) {
		if (getCurrentOrderList().size() > 1 && getOrderIndex() == 0) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setTitle(DIALOG_TITLE_ADD_BUYER_TO_ALL).setMessage(DIALOG_MESSAGE_ADD_BUYER_TO_ALL);
			builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					for (Orders order : getCurrentOrderList()) {
						order.setBuyerName(contact.getContactName());
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getOrderFromCurrentIndex().setBuyerName(contact.getContactName());
				}
			}).show();
		} else {
			getOrderFromCurrentIndex().setBuyerName(contact.getContactName());
		}
		btnBuyer.setText(contact.getContactName());
	}

	/**
	 * Null clears both the terms and the card number of the current order. With several orders,
	 * the apply-to-all prompt appears at any index, unlike the list pickers. "Yes" stores the card
	 * and term name in every order, and "No" stores them only in the current one.
	 */
	public void setCardNumberFromTerms(final CustomerTerms terms) {
		if (terms == null) {
			getOrderFromCurrentIndex().setTerms(null);
			getOrderFromCurrentIndex().setCardNumber(null);
			txtTerms.setText(getString(R.string.btn_terms_with_sym));
		} else if (getCurrentOrderList().size() > 1) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setTitle(DIALOG_TITLE_ADD_CC_TO_ALL).setMessage(DIALOG_MESSAGE_ADD_CC_TO_ALL);
			builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					for (Orders order : getCurrentOrderList()) {
						order.setCardNumber(terms.getCardNumber());
						order.setTerms(terms.getTermName());
					}
                    String terms2 = terms.getTermName() + ":"
							+ " *" + StringUtil.right(terms.getCardNumber(), 4);
					txtTerms.setText(terms2);
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setCurrentOrderCardNumber(terms);
				}
			}).show();
		} else {
			setCurrentOrderCardNumber(terms);
		}

	}

	/**
	 * The label masks the card to its last four characters through StringUtil.right, after the
	 * term name and ": *".
	 */
	private void setCurrentOrderCardNumber(CustomerTerms terms) {
		getOrderFromCurrentIndex().setCardNumber(terms.getCardNumber());
		if (!terms.getTermName().equals(getOrderFromCurrentIndex().getTerms())) {
			getOrderFromCurrentIndex().setTerms(terms.getTermName());
		}
		txtTerms.setText(terms.getTermName() + ":"
				+ " *" + StringUtil.right(terms.getCardNumber(), 4));
	}

	/**
	 * The customer and its original ID go to every order, keeping all orders in the list on one
	 * customer; the labels are then refreshed from the current order.
	 */
	public void setCustomer(Customer customer) {
		for (int i = 0; i < getCurrentOrderList().size(); i++) {
			getCurrentOrderList().get(i).setCustomer(customer);
			getCurrentOrderList().get(i).setOriginalCustomerID(customer.getOriginalID());
		}
		setCustomerInfoFields(getOrderFromCurrentIndex().getCustomer(), getOrderFromCurrentIndex().getCustomerShip());
	}

	private String getShortCustomerName(ICustomer customer) {
		return StringUtil.left(customer.getCustomerName(), 25);
	}

	/**
	 * Same as setCustomer, for the ship-to customer.
	 */
	public void setCustomerShip(CustomerShip shipToCustomer) {
		for (int i = 0; i < getCurrentOrderList().size(); i++) {
			//set customer ship for each order in the list
			getCurrentOrderList().get(i).setCustomerShip(shipToCustomer);
			getCurrentOrderList().get(i).setOriginalCustomerShipID(shipToCustomer.getOriginalID());
		}
		setCustomerInfoFields(getOrderFromCurrentIndex().getCustomer(), getOrderFromCurrentIndex().getCustomerShip());
	}

	public void setFromViewOrderScreen(boolean b) {
		isFromViewOrderScreen = b;
	}

    /**
     * Finds the list entry matching the given order through getOrderIndex(Orders) and replaces its
     * details with the given order's details; with updateUI, the item view is reopened.
     */
    public void updateOrderDetails(Orders order, boolean updateUI) {
		int listIndex = getOrderIndex(order);
	        getCurrentOrderList().get(listIndex).setDetails(order.getDetails());
			if (updateUI) {
	        	onViewItemClick();
			}
    }

    /**
     * A match needs the same customer ID, the same manufacturer ID and an equal, non-null ship
     * date; the first match wins, and -1 means none.
     */
    private int getOrderIndex(Orders order) {
        for (int i = 0; i < getCurrentOrderList().size(); i++) {
            Orders currentOrder = getCurrentOrderList().get(i);
            if (currentOrder.getCustomerID() == order.getCustomerID() && currentOrder.getManufacturerID() == order.getManufacturerID()
                    && currentOrder.getShipDate() != null && currentOrder.getShipDate().compareTo(order.getShipDate()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * TOTAL_ONLY orders open the total-only screen; any other type opens the item summary for the
     * current order.
     */
    public void onViewItemClick() {
    	if (OrderType.TOTAL_ONLY.equalsName(getOrderFromCurrentIndex().getOrderType())) {
    		orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TOTAL_ONLY_DETAILS);
    	} else {
    		orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ITEM_SUMMARY, getOrderFromCurrentIndex());
    	}
	}
	
	/**
	 * Only the current order is validated here before the whole list goes to the finalize prompt;
	 * a failure shows its error dialog.
	 */
	private void beginSubmitOrder() {
		RT_ERROR_CODE error = saveOrder(getCurrentOrderList().get(getOrderIndex()));
		if (error == RT_ERROR_CODE.NO_ERROR) {
			orderActivity.promptFinalize(getCurrentOrderList(), getCurrentOrderList().size());
		} else {
			showValidationErrorDialog(error, true);
		}
	}

	/**
	 * Edits whichever customer panel is showing: the current order's ship-to or, for bill-to, the
	 * first order's customer.
	 */
	private void editCustomer() {
		if (!isBillCustomerVisible) {
			orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE, getOrderFromCurrentIndex().getCustomerShip());
		} else {
            orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE, getCurrentCustomer());
        }
	}
	
	/**
	 * Without a customer, a fresh empty map is returned and nothing is cached. Otherwise the
	 * CustomerNumber rows for the customer's record ID are loaded once, keyed by manufacturer ID,
	 * and a later row for the same manufacturer replaces an earlier one.
	 */
	public HashMap<Long, CustomerNumber> getCustomerNumberMap() {
		if (getCurrentCustomer() == null) {
			return new HashMap<>();
		}
		if (customerNumberMap == null) {
			customerNumberMap = new HashMap<>();
			SQLiteHandler db = SQLiteHandler.getInstance(context);
			Cursor cursor = db.query("CustomerNumber", null, "CustomerID=?", new String[] { "" + getCurrentCustomer().getRecordID() });
			// Placing the cursor before the first row lets the while loop read every row, the
			// first included.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				CustomerNumber customerNumber = (CustomerNumber) new CustomerNumber().getSingleFromCursor(cursor, new CustomerNumber());
				customerNumberMap.put(customerNumber.getManufacturerID(), customerNumber);
			}
			db.closeCursor(cursor);
		}
		return customerNumberMap;
	}
	
	/**
	 * Returns the index in the given list of the order matching the given default ship date,
	 * default cancel date and manufacturer, or -1 if there is none.
	 */
	public int getListIndexByDefaultShipDate(ArrayList<Orders> list, @Nullable Date defaultShipDate, @Nullable Date defaultCancelDate, long manufacturerID) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			Orders order = list.get(i);
			// Both dates are formatted to yyyy-MM-dd, so ship dates match by calendar day and the
			// time of day is ignored.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String shipDate = format.format(defaultShipDate);
			String orderShipDate = format.format(order.getShipDate());
			// Without a cancel date, an order matches when it has the same manufacturer, the same
			// ship day and no cancel date. For manufacturer 7, two details with the same ship day
			// and no cancel date land in one order, while a third with a cancel date starts
			// another.
			if (defaultCancelDate == null) {
				if (defaultShipDate == null && order.getManufacturerID() == manufacturerID
						&& order.getShipDate() == null && order.getCancelDate() == null) {
					return i;
				}
				if (orderShipDate.equals(shipDate) && order.getManufacturerID() == manufacturerID && order.getCancelDate() == null) {
					return i;
				}
			} else {
				// With a cancel date, a match also needs an equal cancel date, compared exactly by
				// Date.equals, and the same ship day.
				if (defaultShipDate != null && order.getManufacturerID() == manufacturerID) {
					if (order.getCancelDate() != null && order.getCancelDate().equals(defaultCancelDate)) {
						if (order.getShipDate() != null && orderShipDate.equals(shipDate)) {
							return i;
						}
					}
				} else if (order.getManufacturerID() == manufacturerID) {
					return i;
				} else if (order.getCancelDate() != null) {
					continue;
				}
			}
		}
		return -1;
	}

	public boolean isDisableActionBarNext() {
		return disableActionBarNext;
	}

	/**
	 * Reloads the current order into the widgets without changing the index or the buttons; errors
	 * are logged.
	 */
	public void loadOrderList() {
		try {
			loadOrder(getOrderFromCurrentIndex());
		} catch (Exception e) {
			RTLogger.e(TAG, "Error loading order", e);
		}
	}

	public void moveNextOrder() {
		moveNextOrder(false);
	}

	/**
	 * At the last order, Next saves or submits the whole list through promptSave. Elsewhere the
	 * current order is saved, and the index advances only when that order passes validation,
	 * unless isSubmitOrder is set, which advances even past an invalid order. For a list of 3 at
	 * index 1, a valid order moves the view to index 2 and the last-order layout.
	 */
	public void moveNextOrder(boolean isSubmitOrder) {

		if (getCurrentOrderList().size() <= 0 || getCurrentOrderList().size() - 1 <= getOrderIndex()) {
			// Only the exact last index goes on to promptSave; any other index that reaches here
			// returns without saving.
			if (getOrderIndex() != getCurrentOrderList().size() - 1) { return; }//check if at end of list
			promptSave(isSubmitOrder);
		} else {
			RT_ERROR_CODE code = saveOrder(getOrderFromCurrentIndex());
			if (code == RT_ERROR_CODE.NO_ERROR || isSubmitOrder) {
				setOrderIndex(getOrderIndex() + 1);
				moveOrder();
			} else {
				showValidationErrorDialog(code, false);
			}
		}
	}

	/**
	 * Does nothing at index 0 or with a single order; otherwise moving back also requires the
	 * current order to pass validation.
	 */
	public void movePreviousOrder() {
		if (getOrderIndex() <= 0 || getCurrentOrderList().size() - 1 <= 0) {
			return;
		} else {
			RT_ERROR_CODE code = saveOrder(getOrderFromCurrentIndex());
			if (code == RT_ERROR_CODE.NO_ERROR) {
				setOrderIndex(getOrderIndex() - 1);
				moveOrder();
			} else {
				showValidationErrorDialog(code, false);
			}
		}
	}

	/**
	 * Shows the order total formatted as currency in the item summary label; handleInputPromptOk
	 * and refreshItems call it after a change.
	 */
	public void refreshTotal(Orders order) {
		txtItemSummary.setText(StringUtil.formatCurrency(order.getOrderTotal()));
	}

	private boolean showMultipleLines(String title) {
		return title.equals(DIALOG_TITLE_SPECIAL_INSTRUCTIONS) || title.equals(DIALOG_TITLE_NOTES);
	}

	/**
	 * The OK button for ERROR_NO_CARD opens the terms select screen for the current order so a
	 * card can be chosen; for every other error it just closes the dialog.
	 */
	private void showValidationErrorDialog(RT_ERROR_CODE error, boolean isSubmitOrder) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(RT_ERROR_CODE.getMessage(error));
		if (error == RT_ERROR_CODE.ERROR_NO_CARD) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TERMS_SELECT, getOrderFromCurrentIndex());
				}
			});
		} else {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
		builder.show();
	}
	
	/**
	 * Regroups the details of an unsplit order into new orders, one per manufacturer, ship day and
	 * cancel date as matched by getListIndexByDefaultShipDate, after sorting the details with
	 * MfgComparator. A detail without an original item takes the source order's manufacturer and
	 * keeps the dates left by the detail before it; a missing ship date becomes today. Details for
	 * manufacturers 5, 5 and 9 with one ship day and no cancel dates give two orders, with PO
	 * suffixes 0 and 1.
	 */
	private void splitOrder(Orders order) {
		ArrayList<OrderDetail> details = order.getDetails();
		orderActivity.setCurrentOrderList(new ArrayList<Orders>());
		orderActivity.setOrderListCurrentIndex(0);
		manufacturerIDs = new ArrayList<>();
		int multiPOorderNum = 0;
		Date apptShipDate = null;
		Date apptCancelDate = null;
		long mfrID = 0;
		int orderToModifyIndex = 0;
		Collections.sort(details, OrderDetail.MfgComparator);
		
		for (OrderDetail detail : details) {
			if (detail.getOriginalItem() == null) {
				mfrID = order.getManufacturerID();
			} else {
				mfrID = detail.getOriginalItem().getManufacturerID();
				apptShipDate = detail.getOriginalItem().getDefaultShipDate();
				apptCancelDate = detail.getOriginalItem().getDefaultCancelDate();
			}
			if (apptShipDate == null) {
				apptShipDate = Calendar.getInstance().getTime();
			}
			//get list index by appointment ship date
			orderToModifyIndex = getListIndexByDefaultShipDate(getCurrentOrderList(), apptShipDate, apptCancelDate, mfrID);
			//if there's no order with the correct app ship date, start a new one
			if (orderToModifyIndex < 0) {
				Orders newOrder = new Orders();
				newOrder.setPo(generateNewPO(multiPOorderNum++));
				newOrder.setCustomer(order.getCustomer());
				newOrder.setCustomerShip(order.getCustomerShip());
				newOrder.setManufacturerID(mfrID);
				newOrder.setOrderDate(Calendar.getInstance().getTime());
				newOrder.setShipDate(apptShipDate);
				newOrder.setCancelDate(apptCancelDate);
				newOrder.setOrderWriterCode(orderActivity.getCurrentUser().getSalespersonID());
				// New orders accept back orders by default and carry the current user's
				// salesperson ID as writer code.
				newOrder.setAcceptBackOrders(true);
				//add new order to list and use its index
				getCurrentOrderList().add(newOrder);
				// The new order's index is used so the detail below goes into it; manufacturerIDs
				// records each manufacturer once.
				orderToModifyIndex = getCurrentOrderList().size() - 1;
				if (manufacturerIDs.indexOf(mfrID) == -1) {
					manufacturerIDs.add(mfrID);
				}
			}
			getCurrentOrderList().get(orderToModifyIndex).getDetails().add(detail);
		}
		
		// The new list is written to the device at once, and the activity's last edited order is
		// removed when at least one order was made.
		orderActivity.saveOrdersToDevice(getCurrentOrderList());
		if (getCurrentOrderList().size() > 0) {
			orderActivity.removeLastEditedOrder();
		}
		if (getCurrentOrderList().size() == 1) {
			updateReviewScreenForSingleOrder();
		}
	}

	/**
	 * First of several orders: the previous and submit buttons are hidden, and the main button
	 * shows the next-order text.
	 */
	private void updateReviewScreenForFirstOrder() {
		btnPreviousOrder.setVisibility(View.INVISIBLE);
		btnSubmitOrder.setVisibility(View.INVISIBLE);
		btnNextOrder.setText(getString(R.string.btn_next_order));
	}

	/**
	 * Last order: the main button becomes the save button, submit appears with the green
	 * background, and previous appears when there is more than one order. The options menu is
	 * invalidated so it is rebuilt.
	 */
	private void updateReviewScreenForLastOrder() {
		orderActivity.invalidateOptionsMenu();
		disableActionBarNext = true;
		btnNextOrder.setText(getString(R.string.save_order_text));
		btnSubmitOrder.setBackground(getResources().getDrawable(R.drawable.button_round_corners_green));
		btnSubmitOrder.setVisibility(View.VISIBLE);
		if (getCurrentOrderList().size() > 1) {
			btnPreviousOrder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Middle order: submit is hidden and set back to its blue background, and previous is shown
	 * from index 1 on.
	 */
	private void updateReviewScreenForNonLastOrder() {
		btnNextOrder.setText(getString(R.string.btn_next_order));
		btnSubmitOrder.setBackground(getResources().getDrawable(R.drawable.button_blue));
		btnSubmitOrder.setVisibility(View.INVISIBLE);
		disableActionBarNext = false;
		if (getCurrentOrderList().size() > 1 && getOrderIndex() > 0) {
			btnPreviousOrder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A single order uses the last-order layout with the previous button hidden.
	 */
	private void updateReviewScreenForSingleOrder() {
		updateReviewScreenForLastOrder();
		btnPreviousOrder.setVisibility(View.INVISIBLE);
	}

    /**
     * Loads every ManufacturerSpecialOffers row for the current manufacturer into offers for the
     * specials button.
     */
    private void updateSpecials() {
        SQLiteHandler db = SQLiteHandler.getInstance(context);
        this.offers = db.getAllInTable("ManufacturerSpecialOffers", new String[] { "ManufacturerID" }, new String[] { getOrderFromCurrentIndex().getManufacturerID() + "" }, new ManufacturerSpecialOffers());
    }

	/**
	 * Checks run in a fixed order and the first failure is returned, so one dialog shows one
	 * problem at a time. Card-required terms without a card number pass when isHallMark matches. A
	 * buyer is required when the customer has more than one contact, or when the add-contact
	 * preference is on.
	 */
	private RT_ERROR_CODE validOrder(Orders order) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isAddBuyer = settings.getBoolean(context.getString(R.string.preference_is_add_contact_key), false);
		if (order == null) {
			return RT_ERROR_CODE.ERROR_NULL_ORDER;
		} else if (StringUtil.isEmptyString(order.getShipVia())) {
			return RT_ERROR_CODE.ERROR_NO_SHIP_DATE;
		} else if (order.getDetails().size() <= 0) {
			return RT_ERROR_CODE.ERROR_NO_ITEMS;
		} else if (StringUtil.isEmptyString(order.getOrderCode())) {
			return RT_ERROR_CODE.ERROR_NO_ORDER_CODE;
		} else if (StringUtil.isEmptyString(order.getTerms())) {
			return RT_ERROR_CODE.ERROR_NO_TERMS;
		} else if (requiresCreditCard(order.getTerms()) && (StringUtil.isEmptyString(order.getCardNumber()))) {
			if (isHallMark()) {
				return RT_ERROR_CODE.NO_ERROR;
			} else {
				return RT_ERROR_CODE.ERROR_NO_CARD;
			}
		} else if (order.getCustomer().getContacts(context).size() > 1 && StringUtil.isEmptyString(order.getBuyerName())) {
			return RT_ERROR_CODE.ERROR_NO_BUYER;
		} else if (isAddBuyer && StringUtil.isEmptyString(order.getBuyerName())) {
			return RT_ERROR_CODE.ERROR_ADD_BUYER;
		}
		
		return RT_ERROR_CODE.NO_ERROR;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Each case opens the editor for one header field of the current order and passes its current
	 * value, so the dialog can preselect or prefill it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.review_order_button_input_po:
				promptInputDialog(DIALOG_TITLE_PO, InputType.TYPE_CLASS_TEXT, getOrderFromCurrentIndex().getPo());
				break;
			case R.id.review_order_button_input_ship_date:
				onClickShipDate();
				break;
			case R.id.review_order_button_input_cancel_date:
				onClickCancelDate();
				break;
			case R.id.review_order_button_input_order_code:
				promptListViewDialog(DIALOG_TITLE_ORDER_CODE, orderCodesAdapter, getOrderFromCurrentIndex().getOrderCode());
				break;
			case R.id.review_order_button_input_order_type:
				// A null order type also leads to the cannot-change message.
				if (getOrderFromCurrentIndex().getOrderType() != null
						&& !OrderType.TOTAL_ONLY.equalsName(getOrderFromCurrentIndex().getOrderType())) {
					promptListViewDialog(DIALOG_TITLE_ORDER_TYPE, orderTypeAdapter, getOrderFromCurrentIndex().getOrderType());
				} else {
					new AlertDialog.Builder(context).setMessage("Cannot change order type for Total Only order")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				break;
			case R.id.review_order_button_input_ship_via:
				promptListViewDialog(DIALOG_TITLE_SHIP_VIAS, shipViasAdapter, getOrderFromCurrentIndex().getShipVia());
				break;
			case R.id.review_order_button_input_season:
				promptListViewDialog(DIALOG_TITLE_SEASON, seasonAdapter, getOrderFromCurrentIndex().getSeason());
				break;
			case R.id.review_order_txt_terms:
				promptListViewDialog(DIALOG_TITLE_TERMS, termsAdapter, getOrderFromCurrentIndex().getTerms());
				break;
			case R.id.review_order_button_discount_order:
				// The discount goes in as text such as "0.0" or "12.5", which seeds both discount
				// fields.
				promptInputDialog(DIALOG_TITLE_DISCOUNT, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, getOrderFromCurrentIndex().getOrderDiscount() + "");
				break;
			case R.id.review_order_button_special_instructions:
				String instructions = StringUtil.nullToString(getOrderFromCurrentIndex().getSpecialInstructions());
				promptInputDialog(DIALOG_TITLE_SPECIAL_INSTRUCTIONS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, instructions);
				break;
			case R.id.review_order_button_notes:
				String notes = StringUtil.nullToString(getOrderFromCurrentIndex().getNotes());
				promptInputDialog(DIALOG_TITLE_NOTES, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, notes);
				break;
			case R.id.review_order_button_edit_customer:
				editCustomer();
				break;
			case R.id.review_order_button_view_items:
                onViewItemClick();
				break;
			case R.id.review_order_button_view_specials:
				onClickBtnViewSpecials();
				break;
			case R.id.review_order_button_next_order:
				moveNextOrder();
				break;
			case R.id.review_order_button_previous_order:
				movePreviousOrder();
				break;
			case R.id.review_order_button_input_buyer:
				showBuyerDialog();
				break;
			default:
				break;
		}
	}

	private void setSpecialInstructionText(String specialInstructions) {
	}

	/**
	 * Opens contact selection for the customer shared by the orders in the list.
	 */
	private void showBuyerDialog() {
		orderActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_CONTACT_SELECT, getCurrentCustomer());
	}
	
}
