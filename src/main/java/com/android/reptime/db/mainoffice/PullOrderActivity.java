/*
 * Lets a salesperson search the main office for orders by PO, customer and manufacturer, a date
 * range, or customer and zip code, and then pull a chosen order onto the device. The spinner
 * position picks both the visible search panel and the fields getParamMap reads. A search button
 * clears the list and runs PullOrderListProcess with that map. Tapping a result parses its order
 * ID and, unless a local Orders row already has it as AlternateID, runs PullOrderProcess, after
 * which onOrderDownloaded shows a confirmation. The user comes in as the "argCurrentUser" extra
 * and goes back out in the result when the screen is left.
 */
package com.android.reptime.db.mainoffice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.adapters.OrderSearchResultsAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Longs;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity class for Pull Order table
 *
 */
@SuppressWarnings("unused")
public class PullOrderActivity extends ActionBarActivity implements
		IPullOrderActivity {

	/**
	 * Stays null when the launching intent has no "argCurrentUser" extra. It is handed to each
	 * PullOrderProcess and returned to the caller on back.
	 */
	private Salesperson currentUser;

	/**
	 * These keys name the entries of the map built by getParamMap and passed to
	 * PullOrderListProcess.
	 */
	public static final String CUSTOMER_SEARCH_KEY = "customerSearchCriteria";
	public static final String MANUFACTURER_SEARCH_KEY = "manufacturerSearchCriteria";
	public static final String PO_SEARCH_KEY = "poSearchCriteria";
	public static final String ZIP_SEARCH_KEY = "zipCodeSearchCriteria";
	public static final String DATE_SEARCH_KEY_START = "startingOrderDateSearchCriteria";
	public static final String DATE_SEARCH_KEY_END = "endingOrderDateSearchCriteria";

	int initCheck = 0;

	/**
	 * Spinner labels. Their positions 0 to 3 match the *_SEARCH_CHOICE constants and the cases in
	 * getParamMap, so reordering them would show one panel while sending another panel's fields.
	 */
	String[] filterOptions = { "PO", "Customer/Manufacturer", "Date Range",
			"Customer Name/ Zip Code" };
	String[] searchOptions = { "", "Search By" };
	ArrayAdapter<String> adapter;

	private EditText txtSearchByPo;
	private EditText txtSearchByManufacturer;
	private EditText txtSearchByCustomerMfg;
	private EditText txtSearchByCustomerZip;
	private EditText txtSearchByZip;

	private Button btnSearchByPo;
	private Button btnSearchByCustomerManufacturer;
	private Button btnSearchByOrderDate;
	private Button btnsearchBy;
	private Button btnSearchByCustomerZip;
	private Button btnSearchByOrderDateStart;
	private Button btnSearchByOrderDateEnd;
	private Button dateFilter;
	private TextView dateText;

	private RelativeLayout poLayout;
	private LinearLayout dateLayout;
	private RelativeLayout custMfgLayout;
	private RelativeLayout custZipLayout;

	private ListView listOrderSearchResults;
	protected TextView ordersDollarTotalText;
	protected TextView ordersNumbericTotalText;

	protected OrderSearchResultsAdapter adapterOrderSearchResults;

	private Spinner searchFilter;

	/**
	 * Static, so the choice is shared by every instance. It holds the chosen date label with
	 * whitespace removed. The default "OrderDate" equals the stripped form of the dialog's first
	 * option.
	 */
	private static String searchByDate = "OrderDate";
	/**
	 * The chosen date label as shown, spaces kept, for example "Ship Date".
	 */
	private String dateName = "";
	/**
	 * Running sum kept by setFinalTotal.
	 */
	private double finalTotal = 0;

	/**
	 * Mirrors the checked state of the "use date filter" menu item.
	 */
	private boolean useDateFilter;

	private static final String DEFAULT_ORDER_SEARCH_TYPE = "defaultSearchTypeKey";

	public static final int SECTION_NUMBER = 4;

	/**
	 * Spinner positions read by showAndHideLayouts.
	 */
	private static final int PO_SEARCH_CHOICE = 0;
	private static final int CUST_MFG_SEARCH_CHOICE = 1;
	private static final int DATE_CHOICE = 2;
	private static final int CUST_ZIP_CHOICE = 3;

	/**
	 * Codes the search buttons pass to searchForOrder. The fields actually sent are picked from
	 * the spinner selection in getParamMap.
	 */
	private static final int PO = 1;
	private static final int ORDER_DATE = 2;
	private static final int CUSTOMER_MANUFACTURER = 3;
	private static final int CUSTOMER_ZIP = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_order);
		Bundle extras = getIntent().getExtras();

		// The extras bundle is null when the activity is started without any extras.
		if ((extras != null) && extras.containsKey("argCurrentUser")) {
			currentUser = (Salesperson) extras.getSerializable("argCurrentUser");
		}
		// initFields must run first, because initFieldValues and initListeners use the views it
		// looks up.
		initFields();
		initFieldValues();
		initListeners();
	}

	@Override
	public void onBackPressed() {
		// The user is packed into the result so the calling screen gets it back. setResult has to
		// come before finish to be delivered.
		Bundle extras = new Bundle();
		extras.putSerializable("argCurrentUser", currentUser);

		Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_pull_orders, menu);

		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item is handled as the home button, so it leads to onBackPressed.
		int itemId = 0;
		if (item == null)
			itemId = android.R.id.home;
		else
			itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.pull_order_use_date_filter) {
			// Options menu items do not toggle their own check mark. The state is flipped here and
			// copied into useDateFilter, then the call falls through to super.
			item.setChecked(!item.isChecked());
			useDateFilter = item.isChecked();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOrderDownloaded(long orderID) {
		// Posting to the UI thread lets this be called from any thread, since the dialog has to be
		// built and shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(PullOrderActivity.this);
				builder.setTitle("Order Added Successfully")
						.setMessage(
								"The order has been downloaded to your device. You can now access this order under the Search Orders menu.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				builder.show();

			}
		});

	}

	public Salesperson getCurrentUser() {
		return currentUser;
	}

	/**
	 * Returns the label as shown, not the stripped searchByDate form.
	 */
	private String getDateMethod() {
		return dateName;
	}

	public double getFinalTotal() {
		return finalTotal;
	}
	
	/**
	 * A zero or negative value resets the total to 0; a positive value is added to it. For
	 * example, calls with 0, then 10.5, then 4.5 leave 15.0.
	 */
	public void setFinalTotal(double _total) {

		if (_total <= 0) {
			finalTotal = 0;
		} else
			finalTotal += _total;

	}

	private void getOrderFromRemoteDB(int position) {
		//download order from server unless it is already stored locally
		PullOrderProcess process = new PullOrderProcess(PullOrderActivity.this, currentUser);
		// Longs.tryParse returns null instead of throwing for text that is not a plain long. For
		// example, "1234" gives 1234 and "A12" gives null, which sends the call to the log branch.
		Long _orderID = Longs.tryParse((((OrderSearchResult)listOrderSearchResults.getItemAtPosition(position)).orderID));
		if(_orderID != null){
			// The server's order ID is matched against the local AlternateID column. An order that
			// was already pulled is reported instead of being downloaded again.
			if(!isOrderInLocalDB(_orderID.longValue())){
				if (process.getStatus() != AsyncTask.Status.RUNNING)
					process.execute(new Long[]{_orderID});
			}
			else{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Order already in database.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				builder.show();
			}
		}
		else{
			// The unparsable raw ID is logged and nothing else happens; the user sees no message.
			RTLogger.e(PullOrderActivity.class.getSimpleName(), "No OrderID could be parsed from " + StringUtil.nullToString(((OrderSearchResult)listOrderSearchResults.getItemAtPosition(position)).orderID));
		}
	}

	private HashMap<String, String> getParamMap() {

		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// For an ArrayAdapter the selected item ID equals its position. So 0 is PO, 1 is customer
		// and manufacturer, 2 is the date range and 3 is customer and zip, matching filterOptions.
		switch ((int) searchFilter.getSelectedItemId()) {
		case 1:
			paramsMap.put(CUSTOMER_SEARCH_KEY, txtSearchByCustomerMfg.getText()
					.toString());
			paramsMap.put(MANUFACTURER_SEARCH_KEY,
					txtSearchByManufacturer.getText().toString());
			break;
		case 0:
			paramsMap.put(PO_SEARCH_KEY,
					txtSearchByPo.getText().toString());
			break;
		case 2:
			// Dates are sent in the M/D/YYYY form the pickers write (kept as the buttons' tags),
			// or null for a date not picked yet.
			paramsMap.put(DATE_SEARCH_KEY_START, (String) btnSearchByOrderDateStart
					.getTag());
			paramsMap.put(DATE_SEARCH_KEY_END, (String) btnSearchByOrderDateEnd
					.getTag());
			break;
		case 3:
			// Customer text comes from the field on the customer/zip panel. It is sent under the
			// same key the customer/manufacturer case uses.
			paramsMap.put(CUSTOMER_SEARCH_KEY, txtSearchByCustomerZip.getText()
					.toString());
			paramsMap.put(ZIP_SEARCH_KEY, txtSearchByZip.getText().toString());
			break;
		default:
			paramsMap.put(PO_SEARCH_KEY,
					txtSearchByPo.getText().toString());

		}
		return paramsMap;
	}

	public String getSearchByDate() {
		return searchByDate;
	}

	public boolean getUseDateFilter() {
		return useDateFilter;
	}

	/*
	 * Hide all search layouts and attach the search results adapter
	 * 
	 */
	private void initFieldValues() {
		// All search panels start hidden and stay so until the spinner reports a selection to
		// showAndHideLayouts.
		poLayout.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);
		custZipLayout.setVisibility(View.GONE);
		custMfgLayout.setVisibility(View.GONE);

		// The list is bound to this adapter once. Each new search clears and refills this same
		// adapter.
		adapterOrderSearchResults = new OrderSearchResultsAdapter(this, R.layout.list_item_template_order_search_results);
		listOrderSearchResults.setAdapter(adapterOrderSearchResults);
	}

	/*
	 * Find Text Fields using id number.
	 */
	private void initFields() {

		poLayout = (RelativeLayout) findViewById(R.id.pull_order_layout_search_po);
		dateLayout = (LinearLayout) findViewById(R.id.pull_order_layout_search_order_date);
		custZipLayout = (RelativeLayout) findViewById(R.id.pull_order_layout_search_customer_zip);
		custMfgLayout = (RelativeLayout) findViewById(R.id.pull_order_layout_search_customer_manufacturer);

		btnSearchByPo = (Button) findViewById(R.id.pull_order_search_button_po);
		btnSearchByOrderDate = (Button) findViewById(R.id.pull_order_search_button_order_date);
		btnSearchByCustomerManufacturer = (Button) findViewById(R.id.pull_order_search_button_customer_manufacturer);
		btnSearchByCustomerZip = (Button) findViewById(R.id.pull_order_search_button_customer_zip);

		btnSearchByOrderDateStart = (Button) findViewById(R.id.pull_order_search_order_date_start);

		btnSearchByOrderDateEnd = (Button) findViewById(R.id.pull_order_search_order_date_end);

		txtSearchByPo = (EditText) findViewById(R.id.pull_order_search_text_po);

		txtSearchByManufacturer = (EditText) findViewById(R.id.pull_order_search_text_manufacturer);
		txtSearchByCustomerMfg = (EditText) findViewById(R.id.pull_order_search_text_customer_with_manufacturer);
		txtSearchByCustomerZip = (EditText) findViewById(R.id.pull_order_search_text_customer_with_zip);
		txtSearchByZip = (EditText) findViewById(R.id.pull_order_search_text_zip);

		ordersDollarTotalText = (TextView) findViewById(R.id.pull_order_dollar_total_text);
		ordersNumbericTotalText = (TextView) findViewById(R.id.pull_order_order_total_text);

		listOrderSearchResults = (ListView) findViewById(R.id.pull_order_search_results);

		dateFilter = (Button) findViewById(R.id.filter_order_search_button);

		searchFilter = (Spinner) findViewById(R.id.pull_order_filter_serach);

		dateText = (TextView) findViewById(R.id.date_text);

		adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_template_string, searchOptions);

		// This local adapter shadows the field of the same name. Only this one, built from
		// filterOptions, is given to the spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_template_string, filterOptions);
		searchFilter.setAdapter(adapter);

	}

	/*
	 * Create all listeners for fields.
	 */
	private void initListeners() {

		searchFilter
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// The spinner position decides which panel becomes visible; it also clears
						// the current results.
						showAndHideLayouts(pos);
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// PO Button
		btnSearchByPo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				searchForOrder(PO);
			}
		});
		
		listOrderSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getOrderFromRemoteDB(position);
			}
		});

		// Keyboard Search Button
		txtSearchByPo
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView textView, int actionId,
							KeyEvent event) {
						// The keyboard's search action runs the same path as tapping the PO
						// button, then closes the keyboard.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							btnSearchByPo.callOnClick();
							ActivityUtil.hideKeyboard(PullOrderActivity.this);
							return true;

						}
						return false;

					}
				});

		btnSearchByOrderDateEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on today's date. Calendar months start at 0, so the month goes
				// in unchanged and onDateSet adds 1. For example, month 0 and day 7 become "1/7/"
				// followed by the year.
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePicker = new DatePickerDialog(
						PullOrderActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String setDate = (monthOfYear + 1) + "/"
										+ dayOfMonth + "/" + year;
								btnSearchByOrderDateEnd.setText(setDate);
								// The tag holds the value getParamMap sends; it stays null until a
								// date is picked.
								btnSearchByOrderDateEnd.setTag(setDate);
							}
						}, year, month, day);
				datePicker.show();
			}
		});

		// The same as the end-date picker, but writing the start button's text and tag.
		btnSearchByOrderDateStart
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);

						DatePickerDialog datePicker = new DatePickerDialog(
								PullOrderActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										String setDate = (monthOfYear + 1) + "/"
												+ dayOfMonth + "/" + year;
										btnSearchByOrderDateStart
												.setText(setDate);
										btnSearchByOrderDateStart.setTag(setDate);
									}
								}, year, month, day);
						datePicker.show();
					}
				});
		// Date Button
		btnSearchByOrderDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				searchForOrder(ORDER_DATE);
			}
		});

		// Customer/ Manufacturer Button
		btnSearchByCustomerManufacturer
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						searchForOrder(CUSTOMER_MANUFACTURER);
					}
				});
		// Customer/ Zip Code Button
		btnSearchByCustomerZip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				searchForOrder(CUSTOMER_ZIP);
			}
		});

		// Opens the dialog for choosing which date column the date search applies to.
		dateFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDateDialogue();

			}
		});

	}
	
	/**
	 * Only the count of matching rows is checked. The cursor is closed on both branches before
	 * returning.
	 */
	private boolean isOrderInLocalDB(long alternateOrderID){
		// The numeric ID is turned into text so it can be bound as the selection argument for
		// AlternateID.
		Cursor c = SQLiteHandler.getInstance(this).query("Orders", null,
				"AlternateID=?", new String[] {"" + alternateOrderID});
		if(c.getCount() > 0){
			SQLiteHandler.getInstance(this).closeCursor(c);
			return true;
		}
		else{
			SQLiteHandler.getInstance(this).closeCursor(c);
			return false;
		}
	}

	/**
	 * The selection argument is not read here; the fields sent come from the spinner position
	 * through getParamMap. A new task is made on every call, because an AsyncTask can only be
	 * executed once.
	 */
	private void searchForOrder(int selection) {
		PullOrderListProcess process = new PullOrderListProcess(this);

		// The old results are cleared before the new search starts, so they do not stay on screen
		// while the new list loads.
		adapterOrderSearchResults.clear();
		adapterOrderSearchResults.notifyDataSetChanged();
		ActivityUtil.hideKeyboard(PullOrderActivity.this);
		process.execute(getParamMap());

	}

	/*
	 * Show and Hide layouts for search tab bar
	 */
	private void showAndHideLayouts(int position) {
		// Every panel, the filter button and the date text are hidden first. The switch then shows
		// only the ones that belong to the chosen position.
		poLayout.setVisibility(View.GONE);

		dateLayout.setVisibility(View.GONE);
		custZipLayout.setVisibility(View.GONE);
		custMfgLayout.setVisibility(View.GONE);
		dateFilter.setVisibility(View.GONE);
		dateText.setVisibility(View.GONE);

		switch (position) {
		case PO_SEARCH_CHOICE:
			poLayout.setVisibility(View.VISIBLE);
			dateFilter.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			break;
		case CUST_MFG_SEARCH_CHOICE:
			custMfgLayout.setVisibility(View.VISIBLE);
			dateFilter.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			break;
		case DATE_CHOICE:
			dateLayout.setVisibility(View.VISIBLE);
			dateFilter.setVisibility(View.VISIBLE);
			// The date text is INVISIBLE rather than GONE, so it still takes up its space in the
			// layout.
			dateText.setVisibility(View.INVISIBLE);
			ActivityUtil.hideKeyboard(PullOrderActivity.this);
			break;
		case CUST_ZIP_CHOICE:
			custZipLayout.setVisibility(View.VISIBLE);
			dateFilter.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			break;
		default:
			poLayout.setVisibility(View.VISIBLE);
			dateFilter.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			break;
		}

		// Results from the previous filter are removed when the filter changes.
		adapterOrderSearchResults.clear();
		adapterOrderSearchResults.notifyDataSetChanged();

	}

	private void showDateDialogue() {

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Select a Date Filter");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add("Order Date");
		arrayAdapter.add("Ship Date");
		arrayAdapter.add("Cancel Date");
		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only resets the button label. searchByDate keeps its earlier
						// value.
						dateFilter.setText("Filter");
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is kept as shown in dateName and on the button.
						dateName = arrayAdapter.getItem(which);
						dateFilter.setText(dateName);
						searchByDate = dateName;
						dateFilter.setText(dateName);
						// Whitespace is stripped for searchByDate, for example "Cancel Date"
						// becomes "CancelDate".
						searchByDate = searchByDate.replaceAll("\\s", "");

					}
				});

		builderSingle.show();

	}

	private void setDateMethod(String method) {
	}
}
