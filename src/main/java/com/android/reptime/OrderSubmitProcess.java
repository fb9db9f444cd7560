/*
 * Submits a batch of locally stored orders to the main office in the background and reports one
 * result string to OrdersActivity. The sync address picks one of two paths. The MySQL path
 * registers any new cards, then posts every order as one encrypted JSON request and maps the
 * returned IDs back onto local rows. The stored-procedure path works order by order: it creates or
 * updates the customer and contacts, registers cards, inserts the header and details, then pushes
 * customer numbers. onPreExecute must create the progress dialog before doInBackground sets its
 * maximum, and the order list field is shared with the REST response listener.
 */
package com.android.reptime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.GenericDBHandler.DatabaseType;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.json.MarketTimeOrderJSONBuilder;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.network.HttpsTrustManager;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerNumber;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.EncryptionUtil;
import com.android.reptime.util.JasyptUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.base.CharMatcher;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitProcess extends AsyncTask<Object, Integer, String> {

	/**
	 * Returned only when the whole batch failed and the caught exception's message mentioned an
	 * unknown server host name.
	 */
	public static final String BAD_IP_ORDERS_NOT_SUBMITTED_MESSAGE = "Your order could not be submitted.  Check the IP you have saved on your device under Settings->Main Office IP Address";

	/**
	 * Generic failure text: set by doInBackground when the whole batch failed, and returned by
	 * pushRepTimeOrders when at least one order was skipped or rejected.
	 */
	public static final String ORDERS_NOT_SUBMITTED_MESSAGE = "Orders could not be submitted at this time";
	
	/**
	 * Returned to the activity when every order in the batch went through.
	 */
	public final static String ORDER_SUBMITTED_NO_ERRORS = "No Error";
	/**
	 * Sentinel returned in place of a remote order ID. When pushRepTimeOrders returns it (card
	 * export failure), doInBackground counts every order as unsubmitted, even ones inserted
	 * earlier.
	 */
	private final static String ORDER_NOT_ADDED = "-1";
	/**
	 * The sentinels are strings because real remote IDs arrive as strings, so results are compared
	 * with Objects.equals and any other value is taken as a real ID.
	 */
	private final static String DETAIL_NOT_ADDED = "-2";
	private final static String MANUFACTURER_NOT_FOUND = "-3";
	private final static String CUSTOMER_NOT_FOUND = "-4";
	/**
	 * Public because pushRepTimeOrders can return it unchanged through doInBackground to the
	 * activity when the insert-customer procedure gives no usable ID.
	 */
	public final static String CUSTOMER_NOT_ADDED = "-11";
	/**
	 * Returned by addNewCustomerTerms on failure; success returns 1.
	 */
	private final static long CREDIT_CARD_NOT_ADDED = -13;
	private Context context;

	private ProgressDialog progressDialog;
	/**
	 * Set from the list size; doInBackground compares the failure count against it to decide
	 * whether the batch failed as a whole.
	 */
	private int maxOrdersToSubmit = 0;

	/**
	 * Milliseconds between polls while a card export is still running; addNewCustomerTerms stops
	 * after 61 sleeps, about 30.5 seconds.
	 */
	public static final int ADD_CREDIT_CARD_SLEEP_DELAY = 500;

	/**
	 * Sent as the rep name to the customer and contact procedures; null is replaced by "RT_HH"
	 * before quoting.
	 */
	private String currentUserSalespersonName;
	/**
	 * Set once a customer has been inserted during this run and never cleared, so that order and
	 * every later order in the batch skip updateCustomer.
	 */
	private boolean skipCustomerUpdateCheck;
	/**
	 * Assigned in doInBackground and read by the Volley response listener on the main thread to
	 * attach returned IDs to the matching orders.
	 */
	private ArrayList<Orders> ordersArrayList;

	/**
	 * The same activity serves as context and as callingActivity; onPostExecute casts it to
	 * OrdersActivity, so callers must pass one.
	 */
	public OrderSubmitProcess(Activity context, String currentUserSalespersonName) {
		this.context = context;
		this.callingActivity = context;
		this.currentUserSalespersonName = currentUserSalespersonName;
	}

	/**
	 * params[0] must be an ArrayList of Orders; its size sets the dialog maximum. The returned
	 * string goes to onPostExecute.
	 */
	@Override
	protected String doInBackground(Object... params) {

		String result = "";

		boolean badIP = false;

		maxOrdersToSubmit = 0;
		ordersArrayList = (ArrayList<Orders>) params[0];
		maxOrdersToSubmit = ordersArrayList.size();
		progressDialog.setMax(maxOrdersToSubmit);

		int ordersNotSubmitted = 1;
		// Shows "Order 1 of N" before any network work starts.
		publishProgress(1);

		GenericDBHandler db = null;
		try {
			// An address containing the fixed host name selects MySQL, logging in with the rep
			// group ID and encrypted password. Containing "test" picks the test flag, and any
			// other address is passed to the SQL Server 2000 handler.
			String syncIP = ActivityUtil.getSyncIP(context).toLowerCase();
			boolean useMySQL = false;
			if (syncIP.contains("orderhost.example")) {
				useMySQL = true;
				String username = ActivityUtil.getRepGroupID(context);
				String password = ActivityUtil.encryptPassword(ActivityUtil.getRepGroupPassword(context));
				db = new GenericDBHandler(DatabaseType.MYSQL, username, password, syncIP.contains("test"));
			} else
				db = new GenericDBHandler(DatabaseType.MSSQL2000, syncIP);

			db.connect();
			// A failed connection is only logged; execution continues into the push below.
			if(!db.isConnected())
				Log.wtf("OrderSubmitProcess", "Why can I not connect to my database");

			if (useMySQL) {
				// The boolean outcome becomes the result text directly. The count is zeroed so the
				// check after the try keeps that text unchanged.
				result = pushMktTimeOrders(db, ordersArrayList) ? ORDER_SUBMITTED_NO_ERRORS : ORDERS_NOT_SUBMITTED_MESSAGE;
				ordersNotSubmitted = 0;
			} else {
				// Only ORDER_NOT_ADDED marks the whole batch as failed; the other results,
				// including CUSTOMER_NOT_ADDED, are passed to the activity as they are.
				result = pushRepTimeOrders(db, ordersArrayList, 0);
				ordersNotSubmitted = Objects.equals(result, ORDER_NOT_ADDED) ? maxOrdersToSubmit : 0;
			}
		} catch (Exception e) {
			// Only a message containing "Unknown server host name" selects the bad-IP text; every
			// other exception gives the generic failure text.
			if (e.getMessage() != null && e.getMessage().contains("Unknown server host name")) {
				RTLogger.e("OrderSubmitProcess", "Error while submitting orders, host name could not be found", e);
				badIP = true;
			} else {
				RTLogger.e("OrderSubmitProcess", "Error while submitting orders", e);
			}
			ordersNotSubmitted = maxOrdersToSubmit;
		} finally {
			// The handler is closed only when it was created and reports a connection; a close
			// failure is logged and the result is still returned.
			if (db != null && db.isConnected()) {
				try {
					db.close();
				} catch (SQLException e) {
					RTLogger.e("OrderSubmitProcess", "Error Closing Handler", e);
				}
			}
		}
		// With an empty list the maximum is 0, so 0 >= 0 holds and the generic or bad-IP failure
		// text is returned even when no exception occurred.
		if (ordersNotSubmitted >= maxOrdersToSubmit) {
			if (badIP)
				result = BAD_IP_ORDERS_NOT_SUBMITTED_MESSAGE;
			else
				result = ORDERS_NOT_SUBMITTED_MESSAGE;
		}
		return result;
	}

	/**
	 * Returns false at the first card whose export fails, before anything is posted. Otherwise the
	 * answer from sendToRestServer decides the result.
	 */
	private boolean pushMktTimeOrders(GenericDBHandler db, ArrayList<Orders> ordersArrayList) throws InterruptedException {
		// A new card goes to MktTime's card service first (REST), as the SQL Server push sends it
		// over the socket; the orders then carry its last 4 digits.
		for (Orders orders : ordersArrayList) {
			// Only card numbers of at least four characters are looked up, since local terms are
			// matched on the last four digits.
			CustomerTerms card = StringUtil.isEmptyString(orders.getCardNumber()) || orders.getCardNumber().length() < 4 ? null
					: getTermsFromCustomerAndCardNumber(orders.getCustomerID(), orders.getCardNumber());
			if (card != null) {
				if (addNewCustomerTerms(card, true) == CREDIT_CARD_NOT_ADDED) {
					return false;
				}
				// Rewrites the card number in every order of the batch with the same customer,
				// terms and card, so the JSON built next carries the stored terms' card number.
				updateCardsInOrder(ordersArrayList, orders.getCustomerID(), orders.getTerms(), orders.getCardNumber(), card.getCardNumber());
			}
		}
		// The builder receives the whole list after the card rewrites, so one request carries
		// every order.
		MarketTimeOrderJSONBuilder mtob = new MarketTimeOrderJSONBuilder(ordersArrayList, context);
		JSONObject holdingJSON = mtob.buildJSON();
		// The plain rep group password is passed here; sendToRestServer encrypts it into the
		// request body.
		return sendToRestServer(holdingJSON.toString(), ActivityUtil.getRepGroupID(context), ActivityUtil.getRepGroupPassword(context), context);
	}

	/**
	 * ordersNotSubmitted starts at the passed value (0 from doInBackground) and counts skipped or
	 * rejected orders. The customer IDs below carry one customer's remote IDs across iterations.
	 */
	private String pushRepTimeOrders(GenericDBHandler db, ArrayList<Orders> ordersArrayList, int ordersNotSubmitted) throws SQLException {
		String result;
		String originalCustomerID = "";
		String originalCustomerShipID = "";
		int ordersAddedSoFar = 0;
		// Only reassigned when an order has a card, so an order without one passes an earlier
		// order's terms on. submitOrderHeader reads them only when that order itself has a card
		// number and the database is MySQL.
		CustomerTerms ccToBeAdded = null;
		for (Orders orders : ordersArrayList) {

			// An order with no remote customer ID takes the ID of the customer inserted earlier in
			// this loop, so the insert procedure runs at most once per batch.
			if (orders.getOriginalCustomerID() == null && originalCustomerID.length() > 0) {
				orders.setOriginalCustomerID(originalCustomerID + "");
				orders.getCustomer().setOriginalID(originalCustomerID + "");
				orders.getCustomerShip().setOriginalID(originalCustomerID + "");
			}

			if (orders.getOriginalCustomerShipID() == null && originalCustomerShipID.length() > 0) {
				orders.setOriginalCustomerShipID(originalCustomerShipID + "");
				orders.getCustomerShip().setOriginalID(originalCustomerShipID + "");
			}

			// True when the ship-to row exists locally with no remote ID while the customer
			// already has one, so a ship-to address needs adding for an existing customer.
			boolean shipNeedsUpdate = orders.getCustomerShip(context) != null
					&& StringUtil.isEmptyString(orders.getCustomerShip().getOriginalID())
					&& !StringUtil.isEmptyString(orders.getOriginalCustomerID());

			// Known customer and known ship-to: only the contacts are synced. Otherwise the insert
			// path below runs.
			if (!StringUtil.isEmptyString(orders.getOriginalCustomerID()) && !shipNeedsUpdate)
				updateContacts(orders.getCustomer(context), db);
			else {
				// Insert only when no remote ID has been obtained in this run; the pair returns
				// the customer ID first and the ship-to ID second.
				if (originalCustomerID.length() <= 0) {
					Pair<String, String> customerToReturn = addNewCustomer(orders.getCustomer(context), orders.getCustomerShip(context), db);
					originalCustomerID = customerToReturn.first;
					originalCustomerShipID = customerToReturn.second;
				}
				// A failed customer insert ends the whole loop. Orders already inserted in earlier
				// iterations stay on the server.
				if (Objects.equals(originalCustomerID, CUSTOMER_NOT_ADDED)) {
					return CUSTOMER_NOT_ADDED;
				}

				skipCustomerUpdateCheck = true;
				// When only the ship-to is new, the customer's existing remote ID is kept and just
				// the returned ship-to ID is applied.
				if (!shipNeedsUpdate) {
					orders.getCustomer().setOriginalID(originalCustomerID + "");
					orders.setOriginalCustomerID(originalCustomerID + "");
				}
				orders.getCustomerShip().setOriginalID(originalCustomerShipID + "");

				// Persisting the remote IDs locally sends a later submission of these records down
				// the known-customer branch instead of inserting them again.
				SQLiteHandler dbhandler = SQLiteHandler.getInstance(context);
				dbhandler.update(orders.getCustomer());
				dbhandler.update(orders.getCustomerShip());

				// Contacts go after the customer's remote ID is set, because updateContacts passes
				// that ID to the contact procedure.
				updateContacts(orders.getCustomer(context), db);
			}

			// Same card handling as the MySQL path, but export failure returns ORDER_NOT_ADDED at
			// once, which makes doInBackground report the whole batch as unsubmitted.
			if (!StringUtil.isEmptyString(orders.getCardNumber()) && orders.getCardNumber().length() >= 4) {
				ccToBeAdded = getTermsFromCustomerAndCardNumber(orders.getCustomerID(), orders.getCardNumber());
				if (ccToBeAdded != null) {
					boolean isMySQL = db.getSelectedDBType() == DatabaseType.MYSQL;
					if (addNewCustomerTerms(ccToBeAdded, isMySQL) == CREDIT_CARD_NOT_ADDED) {
						return ORDER_NOT_ADDED;
					}
					updateCardsInOrder(ordersArrayList, orders.getCustomerID(), orders.getTerms(), orders.getCardNumber(), ccToBeAdded.getCardNumber());
				}
			}

			// Existing customers are pushed with the lead flag cleared locally first, so the
			// update sends them as non-leads. A failed update skips this order.
			if (!skipCustomerUpdateCheck) {
				if (orders.getCustomer().isLead()) {
					orders.getCustomer().setLead(false);
				}

				Customer customer = orders.getCustomer(context);
				CustomerShip customerShip = orders.getCustomerShip(context);
				if (!updateCustomer(customer, customerShip, db)) {
					RTLogger.e(this.getClass(), "Customer Not Updated");
					ordersNotSubmitted++;
					continue;
				}
			}

			try {
				
				// The link is generated only when missing, so an order keeps the same link across
				// resubmissions.
				if(StringUtil.isEmptyString(orders.getOrderLink())){
					orders.getManufacturer(context); // the link is made from it; an order the review never showed has it unloaded
					orders.setOrderLink(Orders.generateOrderLink(orders));
				}

				// Orders without an order code are counted as not submitted and skipped before any
				// header is sent.
				if (StringUtil.isEmptyString(orders.getOrderCode())) {
					RTLogger.e("OrderSubmitProcess", "No Order Code for order " + orders.getPo() + " - " + orders.getRecordID());
					ordersNotSubmitted++;
					continue;
				}

				result = submitOrderHeader(orders, db, ccToBeAdded);

			} catch (NullPointerException e) {
				RTLogger.e("OrderSubmitProcess", "Null Pointer Exception during Submit Order Header", e);
				ordersNotSubmitted++;
				continue;
			}

			// Any result other than the three header sentinels is taken as the new remote order
			// ID.
			if (!Objects.equals(result, ORDER_NOT_ADDED) && !Objects.equals(result, MANUFACTURER_NOT_FOUND) && !Objects.equals(result, CUSTOMER_NOT_FOUND)) {
				// Storing the remote ID locally before the details means a resubmission sends it
				// back to the header procedure as the alternate ID.
				orders.setAlternateID(result + "");

				SQLiteHandler sqliteHandler = SQLiteHandler.getInstance(context);
				sqliteHandler.update(orders);

				try {
					// An interrupt during the one-second pause is only printed; the details are
					// still sent.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Runs the clear-details procedure for the returned order ID before every detail
				// of the order is inserted again.
				clearExistingOrderDetails(result, db);

				for (OrderDetail orderDetail : orders.getDetails(context)) {

					String detailResult = submitOrderDetail(result, orderDetail, db);

					// A rejected detail is only logged; the order still counts as added and
					// progress still advances.
					if (Objects.equals(detailResult, DETAIL_NOT_ADDED)) {
						RTLogger.e("OrderSubmitProcess", "Order " + orders.getRecordID() + " (New OrderID: " + result + " | Detail: "
								+ orderDetail.getOriginalItem().getCatalogNumber() + " Not Added");
					} else {
						orderDetail.setAlternateID(detailResult + "");

						int effected = sqliteHandler.update(orderDetail);
						RTLogger.d(this.getClass(), "Updating Details Result = " + effected);
					}
				}

				// Progress reports the number of orders added so far, shown as "Order n of N".
				ordersAddedSoFar++;
				publishProgress(ordersAddedSoFar);
				// Customer numbers for this order's manufacturer are pushed only after the order
				// and its details.
				updateCustomerNumber(orders.getCustomer(context), orders.getManufacturer(context), db);
			} else {
				RTLogger.e("OrderSubmitProcess", "Order " + orders.getRecordID() + " (PO: " + orders.getPo() + " | MFG: " + orders.getManufacturerID() + " Not Added");
				ordersNotSubmitted++;
			}

		}
		// Any skipped or rejected order turns the result into the generic failure text, even if
		// the others were inserted.
		return ordersNotSubmitted > 0 ? ORDERS_NOT_SUBMITTED_MESSAGE : ORDER_SUBMITTED_NO_ERRORS;
	}
	
	/**
	 * Posts the orders and waits for the answer (delivered on the main thread), so the push's result
	 * tells whether the server took them.
	 */
	private boolean sendToRestServer(String holdingJSON, final String userName, final String password, final Context context) throws InterruptedException {
		// Volley calls back on the main thread while this thread blocks on the latch, so the
		// method must run off the main thread. The one-element array lets the anonymous listener
		// report success.
		final CountDownLatch answered = new CountDownLatch(1);
		final boolean[] stored = {false};
		
		RTLogger.d(getClass(), holdingJSON);
		
		String mktTimeBaseURL = ActivityUtil.getSyncIP(context);
		if(!mktTimeBaseURL.startsWith("https://")){
			if(mktTimeBaseURL.startsWith("http://"))
				mktTimeBaseURL = mktTimeBaseURL.replace("http://", "https://");
			else
				mktTimeBaseURL = "https://" + mktTimeBaseURL;
		}

		// Both the keys and the values are encrypted with JasyptUtil; getBody serializes this map
		// with Gson as the request body.
		final Map<String, String> params = new HashMap<String, String>();
		params.put(JasyptUtil.encryptString("password"), JasyptUtil.encryptString(password));
		params.put(JasyptUtil.encryptString("params"), JasyptUtil.encryptString(holdingJSON));

		// The rep group ID from the caller forms part of the path, so the server routes the import
		// by user name.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, mktTimeBaseURL+"/rest/orderimport/json/"+userName+"/order",
		    new Response.Listener<String>(){
		        @Override
		        public void onResponse(String response) {
		        	RTLogger.d(getClass(), "Response = "+response);
		        	try {
						// Expects an object keyed by PO, each value holding OrderID, CustomerID,
						// CustomerShipID and an OrderDetails array.
						JSONObject originalOrderID = new JSONObject(response);
						Iterator<String> it = originalOrderID.keys();
						while(it.hasNext()){
							String po = it.next();
							JSONObject result = originalOrderID.getJSONObject(po);
							
							int index = -1;
							// With one order in the batch, its entry is used whatever PO key the
							// server returned.
							if(ordersArrayList.size() == 1){
								index = 0;
							}
							// Case-insensitive PO match that stops at the first hit. For POs "A1"
							// and "B2" with key "b2", i=0 gives -1, i=1 gives 1, and the loop
							// ends.
							for (int i = 0; index < 0 && i < ordersArrayList.size(); i++) {
								index = po.equalsIgnoreCase(ordersArrayList.get(i).getPo()) ? i : -1;
							}
							
							ordersArrayList.get(index).setAlternateID(result.getString("OrderID"));
							ordersArrayList.get(index).setOriginalCustomerID(result.getString("CustomerID"));
							ordersArrayList.get(index).setOriginalCustomerShipID(result.getString("CustomerShipID"));
							
							// Match returned detail IDs to local details by catalog number, size, color and style
							JSONArray alternateIDs = result.getJSONArray("OrderDetails");
							for(OrderDetail od : ordersArrayList.get(index).getDetails()){
								for(int i = 0; i < alternateIDs.length(); i++){
									JSONObject test = (JSONObject) alternateIDs.get(i);
									// A size, color or style key missing from the server entry
									// matches any local value; the catalog number must always
									// match ignoring case.
									if(test.getString("catalogNumber").equalsIgnoreCase(od.getOriginalItem().getCatalogNumber())
											&& (!test.has("size") || StringUtil.equals(test.getString("size"), od.getSize()))
											&& (!test.has("color") || StringUtil.equals(test.getString("color"), od.getColor()))
											&& (!test.has("style") || StringUtil.equals(test.getString("style"), od.getStyle()))){
										od.setAlternateID(test.getString("recordID"));
										SQLiteHandler.getInstance(context).update(od);
										// Removing the matched entry lets two local lines with
										// identical catalog, size, color and style take two
										// distinct returned IDs.
										alternateIDs.remove(i);
										break;
									}
								}
							}
							
							SQLiteHandler db = SQLiteHandler.getInstance(context);
							db.update(ordersArrayList.get(index));
						}
						// Set only when the whole response was parsed without a JSONException; a
						// parse failure leaves it false.
						stored[0] = true;
		        	} catch (JSONException e) {
						RTLogger.e(getClass(), "Error parsing JSON Response", e);
					}
		        	// Both listeners count down, so the waiting thread wakes on success and on
		        	// error alike.
		        	answered.countDown();
		        }
		    }, new Response.ErrorListener(){
		        @Override
		        public void onErrorResponse(VolleyError e)
		        {
		        	RTLogger.e(getClass(), "Error making rest request", e);
		        	answered.countDown();
		        }
		    }
		)
		{
	        @Override
	        public String getBodyContentType() {
	            return "application/json; charset=utf-8";
	        }

	        @Override
	        public byte[] getBody() throws AuthFailureError {
	            try {
	                // On an encoding failure the body is null after logging.
	                return new Gson().toJson(params).getBytes("utf-8");
	            } catch (UnsupportedEncodingException uee) {
	                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Gson().toJson(params), "utf-8");
	                return null;
	            }
	        }
	    };
	    
	    if(mktTimeBaseURL.toLowerCase().contains("test.orderhost.example"))
	    	HttpsTrustManager.allowAllSSL();
	    
	    // A new queue per call; the finally block stops it once the wait ends, whatever the
	    // outcome.
	    RequestQueue queue = Volley.newRequestQueue(context);
	    queue.add(stringRequest);
		
		try {
			// False when no answer arrives within two minutes, when the request errored, or when
			// parsing failed.
			return answered.await(2, TimeUnit.MINUTES) && stored[0];
		} finally {
			queue.stop();
		}
	}

	/**
	 * Returns (remote customer ID, remote ship-to ID). A null customer or ship-to, a null result
	 * set, an empty result or an SQLException all yield CUSTOMER_NOT_ADDED in both slots.
	 */
	public Pair<String, String> addNewCustomer(Customer customer, CustomerShip customerShip, GenericDBHandler db) {
		if (customer == null)
			return new Pair<String, String>(CUSTOMER_NOT_ADDED, CUSTOMER_NOT_ADDED);
		if (customerShip == null)
			return new Pair<String, String>(CUSTOMER_NOT_ADDED, CUSTOMER_NOT_ADDED);

		final String NULL_STR = StringUtil.NULL_STR;

		String customer_name = StringUtil.nullStringQuote(customer.getCustomerName());
		String customerShip_name = StringUtil.nullStringQuote(customerShip.getCustomerName());
		String customer_address1 = StringUtil.nullStringQuote(customer.getAddress1());
		String customer_address2 = StringUtil.nullStringQuote(customer.getAddress2());
		String customerShip_address1 = StringUtil.nullStringQuote(customerShip.getAddress1());
		String customerShip_address2 = StringUtil.nullStringQuote(customerShip.getAddress2());
		String customer_city = StringUtil.nullStringQuote(customer.getCity());
		String customer_state = StringUtil.nullStringQuote(customer.getStateProv());
		String customer_zip = StringUtil.nullStringQuote(customer.getZipPostal());
		String customerShip_city = StringUtil.nullStringQuote(customerShip.getCity());
		String customerShip_state = StringUtil.nullStringQuote(customerShip.getStateProv());
		String customerShip_zip = StringUtil.nullStringQuote(customerShip.getZipPostal());
		
		String customer_phone, customer_fax, customerShip_phone, customerShip_fax;
		if(db.getSelectedDBType().equals(DatabaseType.MYSQL)){
			// MySQL receives digits only, for example "(555) 010-2000" becomes "5550102000"; SQL
			// Server receives the numbers as stored.
			customer_phone = StringUtil.nullStringQuote(CharMatcher.inRange('0', '9').retainFrom(customer.getPhoneNumber()));
			customer_fax = StringUtil.nullStringQuote(CharMatcher.inRange('0', '9').retainFrom(customer.getFax()));
			customerShip_phone = StringUtil.nullStringQuote(CharMatcher.inRange('0', '9').retainFrom(customerShip.getPhoneNumber()));
			customerShip_fax = StringUtil.nullStringQuote(CharMatcher.inRange('0', '9').retainFrom(customerShip.getFax()));
		}else{
			customer_phone = StringUtil.nullStringQuote(customer.getPhoneNumber());
			customer_fax = StringUtil.nullStringQuote(customer.getFax());
			customerShip_phone = StringUtil.nullStringQuote(customerShip.getPhoneNumber());
			customerShip_fax = StringUtil.nullStringQuote(customerShip.getFax());
		}
		
		String customer_email = StringUtil.nullStringQuote(customer.getEmail());
		String customerShip_email = StringUtil.nullStringQuote(customerShip.getEmail());
		String customer_division = StringUtil.nullStringQuote(customer.getDivisionName());
		String customer_isLead = customer.isLead() ? "1" : "0";
		String customer_showMode = ActivityUtil.isShowMode(context) ? "1" : "0";
		// Passed unquoted, with NULL_STR when the customer has no remote ID yet.
		String originalID = customer.getOriginalID() != null ? customer.getOriginalID() : NULL_STR;

		String repName = currentUserSalespersonName;
		if (repName == null)
			repName = "RT_HH";
		repName = StringUtil.StringQuote(repName);

		// Positional arguments: their order must match the procedure's parameter list (nine
		// customer fields, nine ship-to fields, then division, lead, ID, rep and show mode).
		String[] params = new String[] { customer_name, customer_address1, customer_address2, customer_city, customer_state, customer_zip, customer_phone, customer_fax,
				customer_email, 
				customerShip_name, customerShip_address1, customerShip_address2, customerShip_city, customerShip_state, customerShip_zip, customerShip_phone, customerShip_fax, customerShip_email,
				customer_division, customer_isLead, originalID, repName, customer_showMode };

		try {
			// MySQL form is "call hhInsertNewCustomer(a,b,...)"; SQL Server form is "exec
			// [dbo].[hhInsertNewCustomer] a,b,..." with no parentheses.
			String commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? "call hhInsertNewCustomer(" : "exec [dbo].[hhInsertNewCustomer] ";
			commandToDatabase += StringUtil.implode(",", params);
			commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? commandToDatabase + ")" : commandToDatabase;

			ResultSet resultset = db.queryToResultSet(commandToDatabase);

			if (resultset == null) {
				return new Pair<String, String>(CUSTOMER_NOT_ADDED, CUSTOMER_NOT_ADDED);
			}

			Pair<String, String> toReturn = new Pair<String, String>(CUSTOMER_NOT_ADDED, CUSTOMER_NOT_ADDED);
			if (resultset.next()) {
				// A single returned column is used as both the customer and the ship ID
				if (resultset.getMetaData().getColumnCount() == 2) {
					toReturn = new Pair<String, String>(resultset.getString(1), resultset.getString(2));
				} else {
					toReturn = new Pair<String, String>(resultset.getString(1), resultset.getString(1));
				}
			}

			// With no row returned, toReturn still holds CUSTOMER_NOT_ADDED in both slots.
			resultset.close();

			return toReturn;

		} catch (SQLException e) {
			RTLogger.e("OrderSubmitProcess", "Could not insert customer to remote database.", e);
			return new Pair<String, String>(CUSTOMER_NOT_ADDED, CUSTOMER_NOT_ADDED);
		}
	}

	/**
	 * Sends every local contact of the customer to the contact procedure with the customer's
	 * remote ID, which must be set before this runs. A returned ID is saved back onto the local
	 * contact.
	 */
	public void updateContacts(Customer customer, GenericDBHandler db) throws SQLException {
		final String NULL_STR = StringUtil.NULL_STR;

		for (ITable table : customer.getContacts(context)) {
			CustomerContact contact = (CustomerContact) table;
			
			String contact_name = StringUtil.nullStringQuote(contact.getContactName());
			String email = StringUtil.nullStringQuote(contact.getEmail());
			String fax = StringUtil.nullStringQuote(contact.getFax());

			Date lastContactDate = contact.getLastContactDate();
			String lastContact;
			// A missing last-contact date is sent as the current date; a missing next-contact date
			// is sent as SQL NULL.
			lastContact = lastContactDate == null ? StringUtil.nullStringQuote(RT_DateFormater.format(Calendar.getInstance().getTime())) : StringUtil.nullStringQuote(RT_DateFormater.format(lastContactDate));

			Date nextContactDate = contact.getNextContactDate();
			String nextContact = nextContactDate == null ? NULL_STR : StringUtil.nullStringQuote(RT_DateFormater.format(nextContactDate));

			String notes = StringUtil.nullStringQuote(contact.getNotes());
			String phoneNumber = StringUtil.nullStringQuote(contact.getPhoneNumber());
			String phoneNumberAlternate = StringUtil.nullStringQuote(contact.getPhoneNumberAlternate());
			String repName = StringUtil.nullStringQuote(contact.getSalesperson());
			String title = StringUtil.nullStringQuote(contact.getTitle());
			// Contacts without a remote ID send NULL; their returned ID is stored below so later
			// runs pass it.
			String originalID = StringUtil.isEmptyString(contact.getOriginalID()) ? NULL_STR : contact.getOriginalID();
			String customerID = customer.getOriginalID();
			String salespersonName = currentUserSalespersonName;
			if (salespersonName == null)
				salespersonName = "RT_HH";
			salespersonName = StringUtil.StringQuote(salespersonName);

			String[] params = new String[] { contact_name, email, fax, lastContact, nextContact, notes, phoneNumber, phoneNumberAlternate, repName, title, originalID,
					customerID, salespersonName };

			// The logged text always uses the SQL Server form, even when the command is built for
			// MySQL.
			RTLogger.d(this.getClass(), "exec [dbo].[hhUpdateCustomerContact]" + StringUtil.implode(",", params));
			String commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? "call hhUpdateCustomerContact(" : "exec [dbo].[hhUpdateCustomerContact] ";
			commandToDatabase += StringUtil.implode(",", params);
			commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? commandToDatabase + ")" : commandToDatabase;
			ResultSet resultset = db.queryToResultSet(commandToDatabase);

			if (resultset != null && resultset.next()) {
				// The first column is read as a long and stored as text, so 42 becomes "42".
				contact.setOriginalID("" + resultset.getLong(1));
				SQLiteHandler dbhandler = SQLiteHandler.getInstance(context);
				dbhandler.update(contact);
			}
			if (resultset != null)
				resultset.close();
		}
	}

	/**
	 * Looks up local terms for the customer whose stored card ends in the same four digits, e.g.
	 * "...1234" matches "1234". Returns the first matching row or null.
	 */
	private CustomerTerms getTermsFromCustomerAndCardNumber(long customerID, String cardNumber) {
		SQLiteHandler dbhandler = SQLiteHandler.getInstance(context);

		Cursor cursor = dbhandler.query("CustomerTerms", null, "CustomerID=? AND SUBSTR(CardNumber,-4)=?", new String[] { String.valueOf(customerID), StringUtil.right(cardNumber, 4) });
		CustomerTerms ct = null;
		if (cursor.getCount() > 0) {
			ct = (CustomerTerms) new CustomerTerms().getSingleFromCursor(cursor, new CustomerTerms());
		}

		dbhandler.closeCursor(cursor);

		return ct;
	}

	/**
	 * Returns 1 when exportJSONTerms reports success, otherwise CREDIT_CARD_NOT_ADDED. Null terms,
	 * an empty card number or any exception also fail.
	 */
	private long addNewCustomerTerms(CustomerTerms ct, boolean isMySql) {
		if (ct == null || StringUtil.isEmptyString(ct.getCardNumber()))
			return CREDIT_CARD_NOT_ADDED;

		try {
			
			boolean exportSuccess = ct.exportJSONTerms(context, isMySql);
			int count = 0;
			// Waits at most 61 × 500 ms for the export flag to clear; the return value depends
			// only on exportSuccess, not on whether the wait finished.
			while (ct.isExportingTerms()) {
				Thread.sleep(ADD_CREDIT_CARD_SLEEP_DELAY);
				count++;
				if (count > 60)
					break;
			}

			return exportSuccess ? 1 : CREDIT_CARD_NOT_ADDED;
		} catch (Exception e) {
			RTLogger.e("OrderSubmitProcess", "Error adding new customer terms", e);
			return CREDIT_CARD_NOT_ADDED;
		}
	}

	/**
	 * Matches on local customer ID, terms text and the old card number, and includes the order
	 * currently being processed.
	 */
	private void updateCardsInOrder(ArrayList<Orders> ordersArrayList, long customerID, String termsDescription, String cardNumber, String newCardNumber) {
		for (Orders order : ordersArrayList) {
			if (order.getCustomerID() == customerID && StringUtil.equals(order.getTerms(), termsDescription) && StringUtil.equals(order.getCardNumber(), cardNumber)) {
				order.setCardNumber(newCardNumber);
			}
		}
	}

	/**
	 * customerShip must be non-null. The IDs are passed unquoted, and any execute result above -1,
	 * including 0 affected rows, counts as success.
	 */
	public boolean updateCustomer(Customer customer, CustomerShip customerShip, GenericDBHandler db) throws SQLException {

		String customerName = StringUtil.nullStringQuote(customer.getCustomerName());
		String address1 = StringUtil.nullStringQuote(customer.getAddress1());
		String address2 = StringUtil.nullStringQuote(customer.getAddress2());
		String city = StringUtil.nullStringQuote(customer.getCity());
		String stateProvince = StringUtil.nullStringQuote(customer.getStateProv());
		String zipPostal = StringUtil.nullStringQuote(customer.getZipPostal());
		String email = StringUtil.nullStringQuote(customer.getEmail());
		String division = StringUtil.nullStringQuote(customer.getDivisionName());
		String phoneNumber = StringUtil.nullStringQuote(customer.getPhoneNumber());
		String fax = StringUtil.nullStringQuote(customer.getFax());

		String shipName = StringUtil.nullStringQuote(customerShip.getCustomerName());
		String shipAddress1 = StringUtil.nullStringQuote(customerShip.getAddress1());
		String shipAddress2 = StringUtil.nullStringQuote(customerShip.getAddress2());
		String shipCity = StringUtil.nullStringQuote(customerShip.getCity());
		String shipStateProvince = StringUtil.nullStringQuote(customerShip.getStateProv());
		String shipZipPostal = StringUtil.nullStringQuote(customerShip.getZipPostal());
		String shipEmail = StringUtil.nullStringQuote(customerShip.getEmail());
		String shipPhoneNumber = StringUtil.nullStringQuote(customerShip.getPhoneNumber());
		String shipFax = StringUtil.nullStringQuote(customerShip.getFax());

		String isLead = StringUtil.nullStringQuote(customer.isLead() ? "1" : "0");
		String id = customer.getOriginalID();
		String shipID = customerShip.getOriginalID();
		String repName = currentUserSalespersonName;
		if (repName == null)
			repName = "RT_HH";
		repName = StringUtil.StringQuote(repName);

		String[] params = new String[] { customerName, address1, address2, city, stateProvince, zipPostal, email, division, phoneNumber, fax, shipName, shipAddress1, shipAddress2,
				shipCity, shipStateProvince, shipZipPostal, shipEmail, shipPhoneNumber, shipFax, isLead, id, shipID, repName };

		String commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? "call hhUpdateCustomer(" : "exec [dbo].[hhUpdateCustomer] ";
		commandToDatabase += StringUtil.implode(",", params);
		commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? commandToDatabase + ")" : commandToDatabase;
		int effected = db.execute(commandToDatabase);

		return effected > -1;
	}

	/**
	 * Returns the first column of the first row from the header procedure as the new remote order
	 * ID, or a sentinel: missing manufacturer, missing customer, or ORDER_NOT_ADDED for any other
	 * failure.
	 */
	private String submitOrderHeader(Orders orders, GenericDBHandler db, CustomerTerms ctd) {
		String NULL_STR = StringUtil.NULL_STR;

		String orderDate = NULL_STR;
		String shipDate = NULL_STR;
		String cmpnyCode = NULL_STR;
		String lineNumber = NULL_STR;
		String commission = NULL_STR;
		String cancelDate = NULL_STR;
		String syscode = NULL_STR;
		String hardCode = NULL_STR;
		String alternateID = NULL_STR;

		boolean isMySQL = db.getSelectedDBType().equals(DatabaseType.MYSQL);

		String manufacturerID, newAccount, customerID, customerShipID, customerShipName, customerShipAddress1, customerShipAddress2, customerShipCity, customerShipState, customerShipZip, discount, encryptedCardNumber;

		try {

			// An empty or "0" alternate ID sends NULL; otherwise the previous remote order ID is
			// sent back with the header.
			if (!StringUtil.isEmptyString(orders.getAlternateID()) && !orders.getAlternateID().equals("0"))
				alternateID = StringUtil.StringQuote(orders.getAlternateID());

			if (orders.getOriginalManufacturerID() == null)
				return MANUFACTURER_NOT_FOUND;

			manufacturerID = StringUtil.StringQuote(orders.getOriginalManufacturerID());
			
			// Customer and ship-to are reloaded from the local database by the order's local IDs,
			// not taken from the order's cached objects.
			Customer customer = (Customer) AbstractTable.findByID(orders.getCustomerID(), "Customer", context);
			CustomerShip shipping = (CustomerShip) AbstractTable.findByID(orders.getCustomerShipID(), "CustomerShip", context);
			
			if (customer == null) {
				return CUSTOMER_NOT_FOUND;
			}
			
			// Fills in missing remote IDs from the reloaded rows so the header always names a
			// remote customer and ship-to.
			if(orders.getOriginalCustomerID() == null){
				orders.setOriginalCustomerID(customer.getOriginalID());
			}
			
			if(orders.getOriginalCustomerShipID() == null){
				orders.setOriginalCustomerShipID(shipping.getOriginalID());
			}

			newAccount = orders.isNewAccount() ? "1" : "0";
			customerID = StringUtil.StringQuote(orders.getOriginalCustomerID());
			customerShipID = StringUtil.StringQuote(orders.getOriginalCustomerShipID());
			customerShipName = StringUtil.nullStringQuote(shipping.getCustomerName());
			customerShipAddress1 = StringUtil.nullStringQuote(shipping.getAddress1());
			// Residential ship-to addresses get " (Residential)" appended to the second address
			// line, e.g. "Suite 5" becomes "Suite 5 (Residential)".
			customerShipAddress2 = shipping.isResidential() ? StringUtil.nullStringQuote(shipping.getAddress2() + " (Residential)"):StringUtil.nullStringQuote(shipping.getAddress2());
			customerShipCity = StringUtil.nullStringQuote(shipping.getCity());
			customerShipState = StringUtil.nullStringQuote(shipping.getStateProv());
			customerShipZip = StringUtil.nullStringQuote(shipping.getZipPostal());

		} catch (Exception e) {
			RTLogger.e("OrderSubmitProcess", e.getMessage(), e);
			return ORDER_NOT_ADDED;
		}

		// The PO is sent upper-cased; a null PO throws NullPointerException here, which
		// pushRepTimeOrders catches as a failed order.
		String poNumber = StringUtil.StringQuote(orders.getPo().toUpperCase());
		String terms = StringUtil.nullStringQuote(orders.getTerms());
		String shipVia = StringUtil.nullStringQuote(orders.getShipVia());
		String orderMadeBy = StringUtil.nullStringQuote(orders.getOrderWriterCode());
		String repCode = StringUtil.StringQuote(orders.getOrderCode());
		String clientPurchaseOrderNumber = StringUtil.nullStringQuote(orders.getBuyerName());
		String orderLink = StringUtil.nullStringQuote(orders.getOrderLink());

		if (orders.getOrderDate() != null)
			orderDate = StringUtil.StringQuote(RT_DateFormater.format(orders.getOrderDate()));
		if (orders.getShipDate() != null)
			shipDate = StringUtil.StringQuote(RT_DateFormater.format(orders.getShipDate()));
		if (orders.getCancelDate() != null)
			cancelDate = StringUtil.StringQuote(RT_DateFormater.format(orders.getCancelDate()));

		String notes = StringUtil.nullStringQuote(orders.getNotes());
		String specialInstructions = StringUtil.nullStringQuote(orders.getSpecialInstructions() == null ? "" : orders.getSpecialInstructions());
		String acceptBackOrders = orders.isAcceptBackOrders() ? "1" : "0";
		discount = String.valueOf(orders.getOrderDiscount());
		String season = StringUtil.nullStringQuote(orders.getSeason());
		// MySQL gets the stored terms' card number encrypted, only when the order has a card
		// number and terms were found; otherwise NULL. SQL Server gets the order's card number as
		// stored.
		if (isMySQL) {
			encryptedCardNumber = StringUtil.nullStringQuote(null);
			if (!StringUtil.isEmptyString(orders.getCardNumber()))
				if (ctd != null) {
					try {
						encryptedCardNumber = StringUtil.nullStringQuote(EncryptionUtil.encryptString(ctd.getCardNumber()));
					} catch (Exception e) {
						RTLogger.e(this.getClass(), "Error encrypting cc", e);
						encryptedCardNumber = NULL_STR;
					}
				}
		} else {
			encryptedCardNumber = StringUtil.nullStringQuote(orders.getCardNumber());
		}

		// Orders without a type are sent as 'Line Item'.
		String orderType = orders.getOrderType() != null ? StringUtil.StringQuote(orders.getOrderType()) : "'Line Item'";
		String showMode = ActivityUtil.isShowMode(context) ? "1" : "0";

		try {

			String[] params = new String[] { manufacturerID, customerID, poNumber, orderMadeBy, shipDate, orderDate, terms, shipVia, customerShipName, customerShipAddress1,
					customerShipAddress2, customerShipCity, customerShipState, customerShipZip, clientPurchaseOrderNumber, cmpnyCode, encryptedCardNumber, lineNumber, commission,
					notes, specialInstructions, cancelDate, acceptBackOrders, newAccount, discount, season, repCode, syscode, hardCode, orderType, alternateID,
					showMode, !isMySQL && StringUtil.equals(customerShipID, customerID) ? "NULL" : customerShipID, orderLink };

			try {
				// A one-second pause precedes every header insert; an interrupt is logged and the
				// insert still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				RTLogger.e("OrderSubmitProcess", "InterruptedException while trying 1 second wait", e);
			}

			String commandToDatabase = isMySQL ? "call hhInsertOrderHeader(" : "exec [dbo].[hhInsertOrderHeader] ";
			commandToDatabase += StringUtil.implode(",", params);
			commandToDatabase = isMySQL ? commandToDatabase + ")" : commandToDatabase;

			ResultSet resultset = db.queryToResultSet(commandToDatabase);

			if (resultset == null)
				return ORDER_NOT_ADDED;

			// No row from the procedure counts as a failed header.
			String result = resultset.next() ? resultset.getString(1) : ORDER_NOT_ADDED;

			resultset.close();

			return result;

		} catch (SQLException e1) {
			RTLogger.e("OrderSubmitProcess", "SQLException submitting Order Header", e1);
			return ORDER_NOT_ADDED;
		}

	}

	/**
	 * SQL Server is called without the [dbo]. prefix used elsewhere, and the execute result is not
	 * checked.
	 */
	private void clearExistingOrderDetails(String result, GenericDBHandler db) {
		if (db.getSelectedDBType().equals(DatabaseType.MSSQL2000)) {
			db.execute("exec hhClearExistingDetailsForOrder " + StringUtil.StringQuote(result));
		} else {
			db.execute("call hhClearExistingDetailsForOrder(" + StringUtil.StringQuote(result) + ")");
		}
	}

	/**
	 * Returns the first column from the detail procedure as the detail's remote ID, or
	 * DETAIL_NOT_ADDED when the result set is null, empty or unreadable.
	 */
	private String submitOrderDetail(String resultFromHeader, OrderDetail orderDetail, GenericDBHandler db) {

		// orderNumber holds the detail's qty and goes in the second argument position.
		long orderNumber = orderDetail.getQty();
		String catalogNumber = StringUtil.StringQuote(orderDetail.getOriginalItem().getCatalogNumber());
		// Item notes are appended to the description, e.g. "Widget" with notes "rush" is sent as
		// "Widget || rush".
		String notes = StringUtil.isEmptyString(orderDetail.getItemNotes()) ? "" : " || " + orderDetail.getItemNotes();
		String description = StringUtil.StringQuote(orderDetail.getOriginalItem().getDescription() + notes);
		double price = orderDetail.getOriginalItem().getUnitPrice();

		double discount = orderDetail.getItemDiscount();
		long quantity = orderDetail.getOriginalItem().getUnitQty();

		String size = StringUtil.nullStringQuote(orderDetail.getSize());
		String color = StringUtil.nullStringQuote(orderDetail.getColor());
		String style = StringUtil.nullStringQuote(orderDetail.getStyle());

		String alternateID = StringUtil.NULL_STR;
		// A detail already sent once passes its previous remote ID; new details send NULL.
		if (!StringUtil.isEmptyString(orderDetail.getAlternateID()))
			alternateID = StringUtil.StringQuote(orderDetail.getAlternateID());

		String[] params = new String[] { "" + StringUtil.StringQuote(resultFromHeader), "" + orderNumber, catalogNumber, description, "" + price, "" + quantity, size, color, style,
				"" + discount, alternateID };

		String commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? "call hhInsertOrderDetail(" : "exec [dbo].[hhInsertOrderDetail] ";
		commandToDatabase += StringUtil.implode(",", params);
		commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? commandToDatabase + ")" : commandToDatabase;
		ResultSet rs = db.queryToResultSet(commandToDatabase);

		if (rs == null)
			return DETAIL_NOT_ADDED;

		String newDetailID;
		try {
			newDetailID = rs.next() ? rs.getString(1) : DETAIL_NOT_ADDED;
			rs.close();
		} catch (SQLException e) {
			RTLogger.e("OrderSubmitProcess", "SQL Exception getting New Detail ID", e);
			return DETAIL_NOT_ADDED;
		}

		return newDetailID;
	}

	/**
	 * Only customer numbers whose manufacturer ID equals the order manufacturer's local record ID
	 * are sent; the returned ID is logged and not stored locally.
	 */
	private void updateCustomerNumber(Customer customer, Manufacturer manufacturer, GenericDBHandler db) throws SQLException {

		for (ITable table : customer.getCustomerNumbers(context)) {
			CustomerNumber customerNumber = (CustomerNumber) table;

			if (customerNumber.getManufacturerID() != manufacturer.getRecordID())
				continue;

			String ID = StringUtil.nullStringQuote(customerNumber.getCustomerNumber());
			String extension = StringUtil.nullStringQuote(customerNumber.getExtension());
			String terms = StringUtil.nullStringQuote(customerNumber.getTerms());
			String discountPercent = StringUtil.nullStringQuote(String.valueOf(customerNumber.getDiscountPercent()));
			String discountPricingMethod = StringUtil.nullStringQuote(customerNumber.getPricingMethod());
			String priceCode = StringUtil.nullStringQuote(customerNumber.getPriceCode());
			String minOrderAmt = StringUtil.isEmptyString(customerNumber.getMinOrderAmt() + "") ? StringUtil.NULL_STR : (customerNumber.getMinOrderAmt() + "");
			String minReOrderAmt = StringUtil.isEmptyString(customerNumber.getMinReOrderAmt() + "") ? StringUtil.NULL_STR : (customerNumber.getMinReOrderAmt() + "");
			String notes = StringUtil.nullStringQuote(customerNumber.getNotes());

			String originalID = StringUtil.nullStringQuote(customerNumber.getOriginalID());

			// The manufacturer is loaded from the customer number itself; its remote ID plus the
			// customer's remote and local IDs let the procedure link the row.
			String mfgOriginalID = StringUtil.nullStringQuote(customerNumber.getManufacturer(context).getOriginalID() + "");
			String customerOriginalID = StringUtil.nullStringQuote(customer.getOriginalID() + "");
			String customerNumberID = StringUtil.nullStringQuote(customerNumber.getCustomerID() + "");

			String[] params = new String[] { ID, extension, terms, discountPercent, discountPricingMethod, priceCode, minOrderAmt, minReOrderAmt, notes, originalID, mfgOriginalID,
					customerOriginalID, customerNumberID };

			RTLogger.d(this.getClass(), "exec [dbo].[hhUpdateCustomerNumber]" + StringUtil.implode(",", params));
			String commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? "call hhUpdateCustomerNumber(" : "exec [dbo].[hhUpdateCustomerNumber] ";
			commandToDatabase += StringUtil.implode(",", params);
			commandToDatabase = db.getSelectedDBType().equals(DatabaseType.MYSQL) ? commandToDatabase + ")" : commandToDatabase;
			ResultSet resultset = db.queryToResultSet(commandToDatabase);

			// A null or empty result only logs and moves to the next customer number.
			if (resultset == null || !resultset.next()) {
				RTLogger.d(this.getClass(), "The Result set value is null");
				continue;
			}

			String newCustomerNumberID = resultset.getString(1);
			RTLogger.d(this.getClass(), "The Result set value is  " + newCustomerNumberID);

			resultset.close();
		}
	}

	/**
	 * Runs on the UI thread before doInBackground, which reads this dialog to set its maximum.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(context);

		progressDialog.setIndeterminate(false);
		// Touches outside the dialog do not dismiss it while orders are being sent.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (!StringUtil.isEmptyString(result)) {
			((OrdersActivity) callingActivity).onOrdersSubmitted(result);
		}
	}

	/**
	 * Set once in the constructor; onProgressUpdate updates the dialog only when this is an
	 * OrdersActivity.
	 */
	private Activity callingActivity;

	/**
	 * The post-increment changes the array only after the text is built, so value 2 with max 5
	 * shows "Order 2 of 5"; a max of 0 is shown as 1.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (callingActivity instanceof OrdersActivity) {
			progressDialog.setProgress(values[0]);
			progressDialog.setMessage("Securely Transmitting Order " + values[0]++ + " of " + (progressDialog.getMax() != 0 ? progressDialog.getMax() : 1) + " to the Main Office Server. Please Wait.");
		}
	}
}
