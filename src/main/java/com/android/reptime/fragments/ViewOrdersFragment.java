/*
 * Lists the orders saved on the device in a list that can be filtered and sorted, and runs bulk
 * actions on a multi-selection: delete, push to the main office, preview, duplicate and email.
 * Every reload goes through OrderLoadTask. Its background step calls loadOrders, which rebuilds
 * the shared orders list from SQLite using the status spinner, the order-type filter, the chosen
 * sort and the 30-day window, and its UI step rebuilds the adapter. Given a single Orders instead,
 * the same task checks that the order's customer, shipping and manufacturer records still exist
 * and then hands the order to the hosting OrdersActivity for review. The status spinner needs its
 * adapter before refreshOrders runs, because refreshOrders reads the selected item;
 * initFieldValues keeps that order.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.IOrderSubmit;
import com.android.reptime.OrderSubmitProcess;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.OrdersAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.mail.EmailTask;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.EmailUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class ViewOrdersFragment extends Fragment implements IOrderSubmit,EmailTask.EmailTaskListener {
	public static final int SECTION_NUMBER = 5;
	private static final String SORT_AS_ENTERED = "As Entered";
	public static final String SORT_ORDER_DATE = "Order Date";
	public static final String SORT_MANUFACTURER = "Manufacturer";
	public static final String SORT_CUSTOMER_NAME = "Customer Name";
	public static final String SORT_PO = "PO";
	public static final String FILTER_OPTION_NONE = "All Orders";
	public static final String FILTER_OPTION_SUBMITTED = "Pushed";
	public static final String FILTER_OPTION_NOT_SUBMITTED = "Not Pushed";
	public static final String FILTER_OPTION_NOT_EMAILED = "Orders Not Emailed";
	public static final String LOADING_ORDERS = "Loading Orders";
	public static final String DO_YOU_WANT_TO_EDIT_THE_DUPLICATED_ORDER = "Do you want to edit the duplicated order ?";
	public static final String DUPLICATE_ORDER_CREATED = "Duplicate Order Created";
	private static final int NO_ISSUE = 0;
	private static final int BILL_CUSTOMER_DAMAGED = 3;
	private static final int SHIP_CUSTOMER_DAMAGED = 4;
	private static final int MANUFACTURER_DAMAGED = 5;
	private static final String ORDER_NOT_SAVED = "An error occured.  Your order was not saved to the device";
	public static final String TAG = "ViewOrdersFragment";
	/**
	 * Only the literal "None" is treated as no type restriction by getOrders and loadOrders; any
	 * other value becomes the bound OrderType parameter.
	 */
	public static final String[] ORDER_TYPE_FILTER = {"Line Item", "Total Only", "Quotes", "None"};
	private ListView orderList;
	private EditText filterText;
	private Spinner filterOption;
	/**
	 * Shared cache of the last loaded orders: loadOrders replaces it on a background thread,
	 * getOrders reuses it while it is non-empty, and initAdapter builds the adapter over it.
	 */
	private ArrayList<ITable> orders = new ArrayList<>();
	private Orders selectedOrder;
	/**
	 * Orders checked in the multi-choice action mode, filled by onItemCheckedStateChanged and
	 * emptied when the mode ends, so a handler that needs them after mode.finish must copy them
	 * first.
	 */
	private HashSet<Orders> selectedOrderSet;
	private OrdersActivity ordersActivity;
	private OrdersAdapter ordersAdapter;
	private ProgressDialog ordersLoadingDialog;
	private ProgressDialog orderSubmitProgressDialog;
	/**
	 * When false, loadOrders drops orders dated more than 30 days back; viewAllOrders sets it and
	 * nothing in this class clears it.
	 */
	private boolean shouldViewAllOrders;
    private Context context;
    /**
     * Order type applied by loadOrders; null or "None" means every type.
     */
    private String orderTypeFilter;
	/**
	 * Static, so each initFields call overwrites them with the views of the most recently created
	 * layout.
	 */
	public static TextView searchTotal,searchTotalDollar;

    private LinearLayout orderTotalBar;
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be an OrdersActivity or this cast throws ClassCastException; it is also
		// kept as the context for dialogs, queries and toasts.
		ordersActivity = (OrdersActivity) getActivity();
        context = ordersActivity;
		View v = inflater.inflate(R.layout.fragment_view_orders,container,false);
		initFields(v);
		initListeners();
		// The container is emptied of its current children; the inflated view is not attached here
		// because attachToRoot is false.
		container.removeAllViews();
		return v;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFieldValues();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityUtil.hideKeyboard(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	private void initFieldValues() {
		// The spinner lists the four status labels, and position 0, All Orders, is selected by
		// default.
		ArrayAdapter<String> aa = new ArrayAdapter(context,R.layout.list_item_template_string_custom_arrow,getFilterOptions());
		aa.setDropDownViewResource(R.layout.simple_checked_item);
		filterOption.setAdapter(aa);
		ordersActivity.getSupportActionBar().setTitle("View Orders");
        orderTotalBar.setVisibility(View.GONE);
		// Must come after setAdapter, since refreshOrders reads the spinner's selected item and
		// gets null while the spinner has no adapter.
		refreshOrders();
	}
	
	private ArrayList<String> getFilterOptions() {
		ArrayList<String> ret = new ArrayList<>();
		ret.add(FILTER_OPTION_NONE);
		ret.add(FILTER_OPTION_SUBMITTED);
		ret.add(FILTER_OPTION_NOT_SUBMITTED);
		ret.add(FILTER_OPTION_NOT_EMAILED);
		return ret;
		
	}


	private void initFields(View v) {
		orderList = (ListView) v.findViewById(R.id.order_select_list);
		registerForContextMenu(orderList);
		filterText = (EditText) v.findViewById(R.id.view_orders_search_text);
		filterOption = (Spinner) v.findViewById(R.id.view_orders_filter_option);
		searchTotal = (TextView)v.findViewById(R.id.search_order_total_text);
		searchTotalDollar = (TextView)v.findViewById(R.id.search_order_dollar_total_text);
        orderTotalBar = (LinearLayout) v.findViewById(R.id.order_total_bar);
	}
	private void initListeners() {

		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap replaces the single selected order and starts an OrderLoadTask with
				// it, which ends in the review screen or in a damaged-order dialog.
				setSelectedOrders((Orders)parent.getAdapter().getItem(position));
				if(getSelectedOrder() != null) {
					onOrderSelection();
				}
			}
		});
        orderList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.menu_view_orders, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs on every exit from the mode, including the mode.finish calls in the action
                // handlers, so the selection set is empty afterwards.
                getSelectedOrderSet().clear();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing in the menu changes per selection, so no update is reported.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_view_orders_delete_order:
                        promptMultipleOrderDelete(getSelectedOrderSet(), mode);
                        return true;
                    case R.id.menu_view_orders_submit_order:
                        promptMultipleOrderSubmit(getSelectedOrderSet(), mode);
                        return true;
                    case R.id.menu_view_orders_email_order:
                        promptMultipleOrderEmail(getSelectedOrderSet(), mode);
                        return true;
                    case R.id.menu_view_orders_preview_order:
                        previewOrders(getSelectedOrderSet(), mode);
                        return true;
                    case R.id.menu_view_orders_duplicate_order:
                        duplicateOrders(getSelectedOrderSet(), mode);
                        return true;
                    case R.id.menu_view_orders_select_all:
                        // Checking each row fires onItemCheckedStateChanged once per row, and that
                        // is what adds the orders to the selection set.
                        for (int x = 0; x < orderList.getCount(); x++) {
                            orderList.setItemChecked(x, true);
                        }
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(orderList.getCheckedItemCount() + " Selected");
                // The set stores the adapter's own Orders objects, so unchecking removes the same
                // instance and a repeated check adds nothing new.
                Orders selectedElement = (Orders) ordersAdapter.getItem(position);
                if (checked) {
                    getSelectedOrderSet().add(selectedElement);
                } else {
                    getSelectedOrderSet().remove(selectedElement);
                }
            }

        });
		filterText.addTextChangedListener(filterTextWatcher);
		// The listener is attached from a posted runnable and refreshes only when an adapter
		// exists, that is, after the first list load has completed.
		filterOption.post(new Runnable() {
			@Override
			public void run() {
				filterOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (ordersAdapter != null) {
							refreshOrders();
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		});
	}
	
	public void setSelectedOrders(Orders selectedOrder) {
		this.selectedOrder = selectedOrder;
	}
	
	public Orders getSelectedOrder() {
		return selectedOrder;
	}
	
	private void onOrderSelection() {
		OrderLoadTask olt = new OrderLoadTask("Loading Order");
		olt.execute(getSelectedOrder());
	}

	private void promptMultipleOrderDelete(final HashSet<Orders> selectedOrderSet, final ActionMode mode) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("Delete Order?");
		ad.setMessage("You are about to delete " + selectedOrderSet.size() + " orders. This cannot be undone. Continue?");
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loop runs before mode.finish, which clears this same set.
				Iterator<Orders> selectedOrderIterator = selectedOrderSet.iterator();
				
				while (selectedOrderIterator.hasNext()) {
					Orders order = selectedOrderIterator.next();
					ordersActivity.deleteOrder(order, true);
					// Removing the order from the cached list and resetting the adapter updates
					// the visible rows at once; refreshOrders then reloads from the database.
					orders.remove(order);
				}
				ordersAdapter.setOrderList(orders);
				refreshOrders();
				mode.finish();
			}
		}).setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ad.show();
	}
	
	private void promptMultipleOrderSubmit(final HashSet<Orders> selectedOrderSet, final ActionMode mode) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("Push Order");
		ad.setMessage("You are about to push " + selectedOrderSet.size() + " orders. Continue?");
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Iterator<Orders> selectedOrderIterator = selectedOrderSet.iterator();
				// Copied into a list because mode.finish below clears the selection set before the
				// re-push confirmation can be answered.
				final ArrayList<Orders> orderArray = new ArrayList<>();
				boolean alternateFound = false;
							
				while (selectedOrderIterator.hasNext()) {
					Orders order = selectedOrderIterator.next();
					orderArray.add(order);
					
					// A non-empty AlternateID marks an order that was already pushed, so one such
					// order is enough to require a second confirmation.
					if (!StringUtil.isEmptyString(order.getAlternateID())) {
						alternateFound = true;
					}
				}

				if (orderArray.size() > 0) {
					if (alternateFound) {
						new AlertDialog.Builder(context)
						.setMessage("You are about to RE-PUSH an order. Changes to the order(s) in the Main Office will be overwritten by the changes made in the App")
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submitOrders(orderArray);
							}
						}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} else {
						submitOrders(orderArray);
					}
				}
				
				mode.finish();
			}
		}).setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ad.show();
	}
	
	private void duplicateOrders(final HashSet<Orders> itemsToDupe, final ActionMode mode) {
		// Only a single selection is duplicated; any other count, zero included, shows a notice
		// that closes the action mode when dismissed.
		if(itemsToDupe.size()==1) {
			SQLiteHandler db = SQLiteHandler.getInstance(context);
			final Orders newOrder = itemsToDupe.iterator().next();

			// unlink items from previous record
			newOrder.getDetails(context);
			// The selected object itself becomes the copy: a PO of "1234" becomes "1234-D",
			// AlternateID and SentToCust are cleared, and the order date becomes now.
			newOrder.setPo(newOrder.getPo() + "-D");
			newOrder.setAlternateID(null);
			newOrder.setOrderDate(Calendar.getInstance().getTime());
			newOrder.setSentToCust(null);

			// re-gen primary key
			long newPk = db.addToITableAndUpdatePrimaryKey(newOrder);
			// A negative key means the order was not saved; a toast is shown, no details are
			// written and no edit prompt follows.
			if(newPk < 0) {
				RTLogger.e("SaveOrderToDevice", "Could not get new primary key.");
				ToastUtil.showToast(context, ORDER_NOT_SAVED, Toast.LENGTH_LONG);
				refreshOrders();
				mode.finish();
				return;
			} else {
				// Each detail is re-pointed at the new order's RecordID before it is saved; a
				// detail that fails to save is only logged, and the loop continues with the next
				// one.
				for (OrderDetail detail : newOrder.getDetails()) {
					detail.setAlternateID(null);

					//updated order id for details after OrderID refreshes
					detail.setOrderID(newOrder.getRecordID());

					long newDetailPk = db.addToITableAndUpdatePrimaryKey(detail);
					if (newDetailPk < 0) {
						RTLogger.e("SavingDetailsToDevice",  "Error saving order details to device: "+ detail.getOrderID() + ": "+detail.getOriginalItem().getCatalogNumber());
					}
				}
			}

			// The reload starts and the action mode closes before the edit prompt appears.
			refreshOrders();
	
			mode.finish();
			
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(DUPLICATE_ORDER_CREATED);
			ad.setMessage(DO_YOU_WANT_TO_EDIT_THE_DUPLICATED_ORDER);
			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing Yes loads the new copy through the same path as a tap on a list
					// row.
					setSelectedOrders(newOrder);
					onOrderSelection();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ad.show();
		} else {
			new AlertDialog.Builder(ordersActivity).setTitle("Duplicate Order Selection")
				.setMessage("Please select only one order at a time for duplication.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mode.finish();
					}
				}).show();
		}
	}
	
	private void previewOrders(final HashSet<Orders> itemsToPreview, ActionMode mode) {
		Iterator<Orders> selectedOrderIterator = itemsToPreview.iterator();
		
		while (selectedOrderIterator.hasNext()) {
			Orders order = selectedOrderIterator.next();
			
			// Each selected order is loaded into the activity before the whole set becomes its
			// current order list for the print prompt.
			ordersActivity.loadOrderFromViewOrders(order);
		}
		
		// A new list is built from the set because mode.finish below clears the set itself.
		ordersActivity.setCurrentOrderList(new ArrayList<>(itemsToPreview));
		ordersActivity.promptPrintOfflineOrder();
		
		mode.finish();
	}
	
	private void promptMultipleOrderEmail(final HashSet<Orders> itemsToEmail, final ActionMode mode) {
		// Only the selection is passed on; the action mode stays open after emailing.
		emailOrders(itemsToEmail);
	}
	
	public HashSet<Orders> getSelectedOrderSet() {
		if (selectedOrderSet == null) {
			selectedOrderSet = new HashSet<>();
		}
		return selectedOrderSet;
	}
	
	private void refreshOrders() {
		// A spinner value other than All Orders goes to the task as one String, which becomes
		// loadOrders' status; All Orders runs the task with no arguments, which loads with a null
		// status.
		OrderLoadTask olt = new OrderLoadTask(LOADING_ORDERS);
		if(!filterOption.getSelectedItem().toString().equals(FILTER_OPTION_NONE)) {
			olt.execute(filterOption.getSelectedItem().toString());
		} else {
			olt.execute();
		}
	}
	
	@Override
	public void submitOrders(ArrayList<Orders> newOrders) {
		// Without a network the orders stay saved, but nothing is validated or sent and no
		// progress dialog is created.
		if(!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "No internet available. Order is saved but will not be pushed", Toast.LENGTH_SHORT);
			return;
		}

		// Check validity of orders
		ArrayList<Orders> validOrders = new ArrayList<>();
		Iterator<Orders> iter = newOrders.iterator();
		while (iter.hasNext()) {
			Orders order = iter.next();
			
			// Get orderdetails for order
			order.getDetails(context);
			
			boolean validOrder = ordersActivity.validOrderToSubmit(order);
			if (validOrder) {
				validOrders.add(order);
			}
		}
		
		OrderSubmitProcess lsp = new OrderSubmitProcess(ordersActivity, ordersActivity.getCurrentUser().getSalespersonName());
		orderSubmitProgressDialog = new ProgressDialog(context);
		// The maximum is the number of orders passed in, and updateSubmitProgress compares
		// reported progress against it.
		orderSubmitProgressDialog.setMax(newOrders.size());
		orderSubmitProgressDialog.setTitle("Pushing Orders");
		orderSubmitProgressDialog.setMessage("Pushing orders to main office database");
		// THREAD_POOL_EXECUTOR lets the push run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		lsp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, validOrders);
	}
	
	@Override
	public void updateSubmitProgress(int progress) {
		// Once progress reaches the maximum set in submitOrders, the dialog is dismissed and the
		// order list is reloaded.
		orderSubmitProgressDialog.setProgress(progress);
		
		if (progress >= orderSubmitProgressDialog.getMax()) {			
			orderSubmitProgressDialog.dismiss();
			
			refreshOrders();
		}		
	}
	
	private void emailOrders(HashSet<Orders> selectedOrders) {
		// Builds a one-page A4 PDF at 300 dpi with no margins.
		PrintedPdfDocument d = new PrintedPdfDocument(context, 
				new PrintAttributes.Builder()
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("test", "TEST", 300, 300))
				.build());

		PdfDocument.Page page = d.startPage(0);
		// The page content is a drawing of the activity's root content view as it appears on
		// screen at this moment.
		ordersActivity.findViewById(android.R.id.content).draw(page.getCanvas());
		d.finishPage(page);

		try {
			// The file has a fixed name in app storage, so each call overwrites the previous one;
			// the stream is closed before the file is handed to EmailUtil.
			File tmp = new File(context.getFilesDir() + "/tmp.pdf");
			try (FileOutputStream fos = new FileOutputStream(tmp)) {
				d.writeTo(fos);
			}
			EmailUtil.emailLogFile(context, tmp);
		} catch (Exception ex) {
			RTLogger.e(TAG, "Error emailing pdf", ex);
		} finally {
			// The PDF document is closed whether writing and emailing succeeded or threw.
			d.close();
		}
	}

	
	public static ViewOrdersFragment newInstance() {
		ViewOrdersFragment retFrag = new ViewOrdersFragment();
		Bundle b = new Bundle();
		retFrag.setArguments(b);
		return retFrag;
	}

	
	
	public ArrayList<ITable> getAllOrders() {
		SQLiteHandler db = SQLiteHandler.getInstance(getActivity().getApplicationContext());
		Cursor cursor = null;
		ArrayList<ITable> l = new ArrayList<>();
		
		try {
			// Reads every order sorted by date, PO and manufacturer ID, without the name columns
			// that getOrders and loadOrders add; any failure is logged and an empty list is
			// returned.
			cursor = db.query("Orders", null,null, null, null, null, "OrderDate,PO,ManufacturerID", null);
			if (cursor.getCount() >= 0) {
				l = (new Orders()).getListFromCursor(cursor);
			}
		} catch (Exception ex) {
			RTLogger.e("getAllOrders", "Error loading customer list", ex);
		}
		
		db.closeCursor(cursor);
		return l;
	}

    public String getOrderTypeFilter() {
        return orderTypeFilter;
    }

    public void setOrderTypeFilter(String orderTypeFilter) {
        this.orderTypeFilter = orderTypeFilter;
        // Setting the type triggers a reload, since loadOrders reads this field.
        refreshOrders();
    }

    public ArrayList<ITable> getOrders() {
		// With no status and no type, a first load has no WHERE clause and no bind arguments.
		return getOrders(null, null);
	}
	
	public ArrayList<ITable> getOrders(String filterStatus, String orderType) {
		// Don't reload orders if already loaded
		if (orders.size() <= 0) {
			SQLiteHandler db = SQLiteHandler.getInstance(getActivity().getApplicationContext());
	 		Cursor cursor = null;
	 		String whereClause = "";
			String[] filterValues = {orderType};
			// Example: status "Pushed" with type "Quotes" gives "AlternateID IS  NOT NULL AND
			// OrderType = ?" with {"Quotes"} bound; this status test checks only the order row,
			// not its details.
			if(filterStatus != null && !filterStatus.equals(FILTER_OPTION_NONE)) {
				if (filterStatus.equals(FILTER_OPTION_NOT_EMAILED)) {
					whereClause = "SentToCust IS NULL";
				} else {
					whereClause = filterStatus.equals(FILTER_OPTION_SUBMITTED) ? ("AlternateID IS " + " NOT NULL") : ("AlternateID IS " + " NULL");
				}
			}

            if(orderType != null && !orderType.equals("None")) {
                if (StringUtil.isEmptyString(whereClause)) {
                    whereClause = "OrderType = ?";
                } else {
                    whereClause += " AND OrderType = ?";
                }
            }

	 		try {
		 		// Bind arguments are passed only when the OrderType placeholder was added, so
		 		// their count always matches the number of ? marks.
		 		cursor = db.rawQuery("SELECT " 
				+ "(SELECT CustomerName FROM Customer WHERE Customer.RecordID = Orders.CustomerID)" + " as " + "CustomerName" + ", "
				+ "(SELECT ManufacturerName FROM Manufacturer WHERE Manufacturer.RecordID = Orders.ManufacturerID)" + " as " + "ManufacturerName"
				+ ", * FROM " + "Orders"
				+ (StringUtil.isEmptyString(whereClause) ? " " : " WHERE ") + whereClause
				+ " ORDER BY " + getSortClause(),
                        (orderType == null || orderType.equals("None")) ? null : filterValues);
				if (cursor.getCount() <= 0) {
					orders = new ArrayList<>();
				} else {
					orders = (new Orders()).getListFromCursor(cursor);
				}
	 		} catch (Exception ex) {
	 			// If the query throws, the cached list keeps its earlier, empty contents.
	 			RTLogger.e("loadOrders", "Error loading order list", ex);
	 		}
	 		
	 		db.closeCursor(cursor);
		}
		
 		return orders;
	}

	/**
	 * Forms an ORDER BY clause for sorting the order list
	 */
	private String getSortClause() {
		// selectedSort indexes sortOptions and starts at 0, so As Entered (highest RecordID first)
		// is the default.
		String sort = sortOptions[selectedSort];
		
		// This default matches the Order Date case and stays in effect if the label matches no
		// case.
		String sortClause = "OrderDate DESC," + "PO" + " , " + "OriginalManufacturerID";
			
		switch (sort) {
			case SORT_AS_ENTERED:
				sortClause = "RecordID" + " DESC";
				break;
			case SORT_CUSTOMER_NAME:
				// CustomerName and ManufacturerName are the aliases of the subselects in getOrders
				// and loadOrders, so these two sorts rely on those queries.
				sortClause = "CustomerName" + " ASC";
				break;
			case SORT_MANUFACTURER:
				sortClause = "ManufacturerName" + " ASC";
				break;
			case SORT_ORDER_DATE:
				sortClause = "OrderDate DESC," + "PO" + " , " + "OriginalManufacturerID";
				break;
			case SORT_PO:
				sortClause = "PO ASC";
				break;
		}	
		
		return sortClause;
	}
	
	public Orders getSelectedOrder(int position) {
		// The position indexes the cached orders list directly, and that order becomes the current
		// selection.
		setSelectedOrders((Orders)orders.get(position));
		return getSelectedOrder();
	}
	
	/**
	 * Unlike getOrders, this always queries; it runs on the OrderLoadTask background thread and
	 * replaces the shared orders list.
	 */
	public void loadOrders(String filterStatus) {
		SQLiteHandler db = SQLiteHandler.getInstance(getActivity().getApplicationContext());
 		String status = filterStatus;
 		Cursor cursor = null;
 		String whereClause = "";
 		
 		if (status == null) {
 			status = FILTER_OPTION_NONE;
 		}
 		
 		int statusId = -1;
 		
 		// An unknown label keeps statusId at -1 and falls to the default case, which adds no WHERE
 		// clause.
 		switch (status) {
			case FILTER_OPTION_NONE:
				statusId = 0;
				break;
			case FILTER_OPTION_SUBMITTED:
				statusId = 1;
				break;
			case FILTER_OPTION_NOT_SUBMITTED:
				statusId = 2;
				break;
			case FILTER_OPTION_NOT_EMAILED:
				statusId = 3;
				break;
		}
 		
 		switch (statusId) {
 			case 1:
 				// Pushed means the order has a non-empty AlternateID and at least one detail row
 				// that also has one; IFNULL with LENGTH treats NULL and '' alike.
 				whereClause = " WHERE LENGTH(IFNULL(" + "AlternateID" + ",'')) >=1 AND RecordID IN (SELECT " + "OrderID FROM OrderDetail WHERE LENGTH(IFNULL(" + "AlternateID" + ",'')) >=1)";
 				break;
 			case 2:
 				// Not Pushed is the complement: either the order lacks an AlternateID or any one
 				// of its details does, so a partly pushed order appears here.
 				whereClause = " WHERE (LENGTH(IFNULL(" + "AlternateID" + ",'')) =0 OR RecordID IN (SELECT " + "OrderID FROM OrderDetail WHERE LENGTH(IFNULL(" + "AlternateID" + ",'')) =0))";
 				break;
 			case 3:
 				whereClause = " WHERE SentToCust IS NULL ";
 				break;
 			default:
 				break;
 		}

		// The order type picked in the type filter ("None" keeps every type).
		String[] typeValue = null;
		if (orderTypeFilter != null && !orderTypeFilter.equals("None")) {
			// Appended after any status clause and using the o alias given to Orders below; for
			// example, Not Emailed with Quotes gives " WHERE SentToCust IS NULL  AND o.OrderType =
			// ?".
			whereClause += (whereClause.isEmpty() ? " WHERE " : " AND ") + "o.OrderType = ?";
			typeValue = new String[]{orderTypeFilter};
		}

 		String sql = "SELECT (SELECT ManufacturerName FROM Manufacturer WHERE RecordID=o.ManufacturerID ) as ManufacturerName," +
                "(SELECT CustomerName FROM Customer WHERE RecordID=o.CustomerID ) as CustomerName, * FROM Orders o "
 				+ whereClause
 				+ " ORDER BY " + getSortClause();
 		
 		try {
	 		cursor = db.rawQuery(sql, typeValue);
	 		if (cursor.getCount() <= 0) {
	 			orders = new ArrayList<>();
	 		} else {
	 			orders = (new Orders()).getListFromCursor(cursor);
	 			
	 			// Unless viewAllOrders was called, orders dated before now minus 30 days are
	 			// removed in place, because CollectionUtils.filter drops each element whose
	 			// predicate returns false.
	 			if (!shouldViewAllOrders) {
	 				final Calendar c = Calendar.getInstance();
		 			c.add(Calendar.DAY_OF_YEAR, -30);

		 			CollectionUtils.filter(orders, new Predicate() {
						@Override
						public boolean evaluate(Object arg0) {
							Orders o = (Orders)arg0;
							Date orderDate = o.getOrderDate();
							
							if (orderDate.before(c.getTime())) {							
								return false;
							}
							
							return true;
						}
					});
	 			}
	 			
	 			// Preload item counts and totals for the first 25 orders
	 			int maxItems = 25;
	 			
	 			// This runs after the date filter and preloads at most 25 orders: with 10 orders
	 			// all 10 are loaded, and with 40 only the first 25 in sort order.
	 			if (orders.size() < maxItems) {
	 				maxItems = orders.size();
	 			}
	 			
	 			for (int x = 0; x < maxItems; x++) {
	 				((Orders)orders.get(x)).getItemCount(true, context);
	 				((Orders)orders.get(x)).getOrderTotal(context);
	 			}
	 		}
	 	} catch (Exception ex) {
	 		// A failure leaves the orders list as it was assigned so far, and the task still
	 		// reports success, so the adapter is rebuilt from that list.
	 		RTLogger.e("loadOrders", "Error loading customer list", ex);
	 	}
	 		
	 	db.closeCursor(cursor);
	}
	
	private String[] sortOptions = { SORT_AS_ENTERED, SORT_ORDER_DATE, SORT_MANUFACTURER, SORT_CUSTOMER_NAME, SORT_PO };
	private int selectedSort = 0;
	
	public void promptSortOrders() {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(context.getString(R.string.sort_orders_message_text));
		
		// The dialog preselects the current sort; picking an option stores its index, reloads the
		// list and closes the dialog.
		ad.setSingleChoiceItems(sortOptions, selectedSort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RTLogger.d(this.getClass(), "Selected Item = " + which);
				
				selectedSort = which;
				refreshOrders();
				dialog.dismiss();
			}
		});
		
		ad.create().show();
	}
	
	public void viewAllOrders() {
		shouldViewAllOrders = true;
		refreshOrders();
	}
	
	private void initAdapter() {
		// A new adapter is created on each list load, over the orders list object that is current
		// at that moment.
		ordersAdapter = new OrdersAdapter(context, 
				R.layout.list_item_template_orders, 
				orders);
		orderList.setAdapter(ordersAdapter);
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Nothing happens until the first load has created an adapter; after that, each change
			// passes the current status label and the typed text to the adapter's filter.
			if (ordersAdapter != null && filterOption != null) {
				ordersAdapter.setSubmittedOrderFilter(filterOption.getSelectedItem().toString());
				ordersAdapter.getFilter().filter(s);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The total bar, hidden in initFieldValues, appears on the first edit of the search
            // text, and nothing else here hides it again.
            orderTotalBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void afterTextChanged(Editable s) {			
		}
	};
	
	/**
	 * With no orders, the empty-list message is shown, and the search box and filter spinner are
	 * hidden unless a status filter is selected.
	 */
	private void showNoOrders(View v) {
		v.findViewById(R.id.text_no_orders).setVisibility(View.VISIBLE);
		if (filterOption.getSelectedItem().toString().equals(FILTER_OPTION_NONE)) {
			filterText.setVisibility(View.INVISIBLE);
			filterOption.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Background loader whose mode depends on its argument: it either reloads the list or opens
	 * one order.
	 */
	class OrderLoadTask extends AsyncTask<Object, Integer, Boolean> {
		String message;
		/**
		 * Set only on the single-order path, and onPostExecute reads it to name the missing
		 * record.
		 */
		int damagedOrderResult;

		public OrderLoadTask(String msg) {
			this.message = msg;
		}
		
        @Override
        protected Boolean doInBackground(Object... params) {
        	// No argument or one String reloads the list and returns true; an Orders argument
        	// always returns false, which sends onPostExecute down the review-or-error path.
        	if (params == null || params.length == 0) {
        		loadOrders(null);
        	} else if (params.length == 1 && params[0] instanceof String){
        		loadOrders(params[0].toString());	
        	} else if (params[0] instanceof Orders) {
        		Orders order = (Orders)params[0];
                try {
					damagedOrderResult = isDamagedOrder(order);
					// A damaged order stops here and is never loaded into the activity.
					if(damagedOrderResult != NO_ISSUE) {
						return false;
					}

        			ordersActivity.loadOrderFromViewOrders(order);
        		} catch (Exception ex) {
        			RTLogger.e(this.getClass(), "Error finding customer on order", ex);
        			return false;
        		}

        		return false;
        	}

            return true;
        }

        @Override
        protected void onPreExecute() {
        	// Each task creates its own dialog but stores it in the shared field, which therefore
        	// holds the most recently started one.
        	ordersLoadingDialog = new ProgressDialog(context);
        	ordersLoadingDialog.setMessage(message);
			ordersLoadingDialog.setIndeterminate(false);
			ordersLoadingDialog.setCanceledOnTouchOutside(false);
			ordersLoadingDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean shouldNotify) {
        	if (shouldNotify) {
                initAdapter();

	        	// NO_ISSUE is 0, so this tests for an empty list.
	        	if (orderList.getCount() <= NO_ISSUE) {
	        		showNoOrders(getView());
	        	} else {
	        		getView().findViewById(R.id.text_no_orders).setVisibility(View.GONE);
	        		filterText.setVisibility(View.VISIBLE);
	        		filterOption.setVisibility(View.VISIBLE);
	        	}
        	} else {
        		// A non-empty current order list in the activity leads to the review screen;
        		// otherwise the dialog names the missing record type taken from
        		// damagedOrderResult.
        		if (ordersActivity.getCurrentOrderList() != null && ordersActivity.getCurrentOrderList().size() > NO_ISSUE) {
        			ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, ordersActivity.getCurrentOrderList(), true);
        		} else {
					String damaged = "";
        			switch (damagedOrderResult) {
						case BILL_CUSTOMER_DAMAGED:
							damaged = "Billing Customer";
							break;
						case SHIP_CUSTOMER_DAMAGED:
							damaged = "Shipping Customer";
							break;
						case MANUFACTURER_DAMAGED:
							damaged = "Manufacturer";
							break;
					}

					new AlertDialog.Builder(context).setTitle("Order Damaged").setMessage(
						damaged + " could not be found for the order selected. You must do a data pull before reviewing the order").setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
        		}
        	}

			// Runs on both paths and dismisses whichever dialog the shared field holds at that
			// moment.
			ordersActivity.runOnUiThread(new Runnable() {
        	     @Override
        	     public void run() {
             		ordersAdapter.notifyDataSetChanged();
             		ordersLoadingDialog.dismiss();
        	     }
        	});
        	
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        private int isDamagedOrder(Orders order) throws Exception {
        	SQLiteHandler sh =  null;
			Cursor c = null;
			int issue = NO_ISSUE;

        	// The double negation reduces to a plain test: an order without an AlternateID skips
        	// every check and counts as undamaged.
        	if(!!StringUtil.isEmptyString(order.getAlternateID())) {
        		return issue;
        	}

        	boolean hasCustomer,hasShipping,hasManufacturer;
        	String originalCustomerID = order.getOriginalCustomerID();
        	String originalCustomerShip = order.getOriginalCustomerShipID();
        	String originalManufacturerID = order.getOriginalManufacturerID();

        	// Each kind counts as present unless its original ID is non-empty and no local row
        	// carries that OriginalID.
        	hasCustomer=hasShipping=hasManufacturer=true;

        	if (!StringUtil.isEmptyString(originalCustomerID)) {
        		sh = SQLiteHandler.getInstance(context);

        		c = sh.query("Customer", null, "OriginalID" + "=?", new String[] {originalCustomerID});
        		if (c.getCount() <= 0) {
        			hasCustomer = false;
        			issue = BILL_CUSTOMER_DAMAGED;
        		}
        		
        		sh = SQLiteHandler.getInstance(context);
    			sh.closeCursor(c);
        	}
        	
        	// Later checks overwrite issue, so when several are missing the last one wins; for
        	// example, a missing customer and a missing manufacturer give MANUFACTURER_DAMAGED
        	// (5).
        	if (!StringUtil.isEmptyString(originalCustomerShip)) {
        		sh = SQLiteHandler.getInstance(context);
        		c = sh.query("CustomerShip", null, "OriginalID" + "=?", new String[] {originalCustomerShip});
        		if (c.getCount() <= 0) {
        			hasShipping = false;
        			issue = SHIP_CUSTOMER_DAMAGED;
        		}
        		
        		sh = SQLiteHandler.getInstance(context);
    			sh.closeCursor(c);
        	}
			if (!StringUtil.isEmptyString(originalManufacturerID)) {

        		sh = SQLiteHandler.getInstance(context);
        		c = sh.query("Manufacturer", null, "OriginalID" + "=?", new String[] {originalManufacturerID});
        		if (c.getCount() <= 0) {
        			hasManufacturer = false;
        			issue = MANUFACTURER_DAMAGED;
        		}
        		
        		sh = SQLiteHandler.getInstance(context);
    			sh.closeCursor(c);
        	}

			// All original records exist; check the linked records by ID
			if (hasShipping && hasCustomer && hasManufacturer) {
				hasCustomer = (((Customer)AbstractTable.findByID(order.getCustomerID(), "Customer", context)).getRecordID()>0);
				hasShipping = (((CustomerShip)AbstractTable.findByID(order.getCustomerShipID(), "CustomerShip", context)).getRecordID()>0);
				hasManufacturer = (((Manufacturer)AbstractTable.findByID(order.getManufacturerID(), "Manufacturer", context)).getRecordID()>0);

				if(!hasCustomer) {
					return BILL_CUSTOMER_DAMAGED;
				}
				if(!hasShipping) {
					return SHIP_CUSTOMER_DAMAGED;
				}
				if(!hasManufacturer) {
					return MANUFACTURER_DAMAGED;
				}
        	}

        	return issue;
        }
    }

	@Override
	public void onEmailSent() {
		
	}
}
