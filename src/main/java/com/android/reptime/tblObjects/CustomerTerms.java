/*
 * Stores a customer's card payment term in the CustomerTerms SQLite table and exports it to the
 * sync server. Rows are read through getListFromCursor and the setProperty overloads, and written
 * through setValues. exportJSONTerms passes each field name and value through JasyptUtil,
 * serialises the map with Gson and sends it either over REST or through NetworkUtil.sendToServer.
 * sendToRestServer blocks on a latch until Volley answers or two minutes pass, and isExporting is
 * shared with its callbacks. After a successful send, the stored card number is shortened, the CVC
 * and update flag are reset, OriginalID is rebuilt and the row is updated.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.JasyptUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.StringUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CustomerTerms extends AbstractTable {
	
	public static final String COL_CARD_HOLDER_NAME = "CardHolder";
	public static final String COL_CARD_NUMBER = "CardNumber";
	public static final String COL_EXP_DATE = "CardExpiration";
	public static final String COL_CVC = "CVC";
	public static final String COL_TERM_NAME = "Term";
	public static final String COL_BILL_ADDRESS = "BillAddress";
	public static final String COL_BILL_ZIP_POSTAL = "ZipPostal";
	public static final String COL_IS_UPDATED = "IsUpdated";
	public static final String COL_CUSTOMER_ID = "CustomerID";

    public static final String syncQuery = "hhGetCustomerTerms";
	
	private String cardHolder, cardNumber, cvc, expDate, termName, billAddress,
    	billZipPostal;
	/**
	 * isUpdated selects which flag key the export sends. isExporting is true from the start of a
	 * REST post until one of its callbacks runs.
	 */
	private boolean isUpdated, isExporting;
    private HashMap<String, String> columnNames;
    private long recordID, customerID;
    private String originalID;

    @Override
	public HashMap<String, String> getColumnNames() {
        // The map is built on first use and cached on this instance, so every later call returns
        // the same map. Values are SQLite column type names.
        if (columnNames== null){
            columnNames = new HashMap<String, String>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put("OriginalID", "TEXT");
            columnNames.put(COL_CUSTOMER_ID, "INTEGER");
            columnNames.put(COL_TERM_NAME, "TEXT");
            columnNames.put(COL_CARD_HOLDER_NAME, "TEXT");
            columnNames.put(COL_CARD_NUMBER, "TEXT");
            columnNames.put(COL_EXP_DATE, "TEXT");
            columnNames.put(COL_CVC, "TEXT");
            columnNames.put(COL_BILL_ADDRESS, "TEXT");
            columnNames.put(COL_BILL_ZIP_POSTAL, "TEXT");
            columnNames.put(COL_IS_UPDATED,"INTEGER");
        }
		return columnNames;
	}

	@Override
	public String getTableName() {
		return "CustomerTerms";
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		
		ArrayList<ITable> mList = new ArrayList<ITable>();
		// moveToFirst comes before the count check, so an empty cursor returns an empty list
		// without reading any row.
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return mList;
		// do-while reads the current row before advancing, so the first row is not skipped.
		do {
			CustomerTerms currentElement = new CustomerTerms();
			mList.add(getSingleFromCursor(cursor, currentElement));
		} while (cursor.moveToNext());
		return mList;
	}

	@Override
	public long getPrimaryKeyValue() {
		return getRecordID();
	}
	
	@Override
	public void setProperty(String propertyName, long propertyValue) {
		switch (propertyName){
			case "RecordID": setRecordID(propertyValue); break;
			// Only 1 maps to true and any other stored value maps to false. This matches the
			// boolean that setValues writes.
			case COL_IS_UPDATED: setUpdated((propertyValue == 1)); break;
			case COL_CUSTOMER_ID: setCustomerID(propertyValue); break;
			// A CVC delivered as a number is turned into its decimal text, e.g. 123 becomes "123".
			case COL_CVC: setCvc("" + propertyValue); break;
		}
		
	}
	
	@Override
	public void setProperty(String propertyName, double propertyValue) {
		// Not Applicable
	}
	
	@Override
	public void setProperty(String propertyName, String propertyValue) {
		switch (propertyName){
			case "OriginalID": setOriginalID(propertyValue); break;
			case COL_CARD_HOLDER_NAME: setCardHolder(propertyValue); break;
			case COL_CARD_NUMBER: setCardNumber(propertyValue); break;
			case COL_CVC: setCvc(propertyValue); break;
			case COL_EXP_DATE: setExpDate(propertyValue); break;
			case COL_TERM_NAME: setTermName(propertyValue); break;
			case COL_BILL_ADDRESS: setBillAddress(propertyValue); break;
			case COL_BILL_ZIP_POSTAL: setBillZipPostal(propertyValue); break;
		}
	}

	@Override
	public boolean setValues(ContentValues cValues, ITable source) {
		
		try{
			// The cast is the first step, so a source of another type leaves cValues untouched, is
			// logged and returns false.
			CustomerTerms x = (CustomerTerms)source;
			cValues.put("RecordID", x.getPrimaryKeyValue());
            cValues.put(CustomerTerms.COL_CUSTOMER_ID, x.getCustomerID());
			cValues.put(CustomerTerms.COL_CARD_HOLDER_NAME, x.getCardHolder());
			cValues.put(CustomerTerms.COL_CARD_NUMBER, x.getCardNumber());
			cValues.put(CustomerTerms.COL_TERM_NAME, x.getTermName());
			cValues.put(CustomerTerms.COL_EXP_DATE, x.getExpDate());
			cValues.put(CustomerTerms.COL_CVC, x.getCvc());
			cValues.put(CustomerTerms.COL_BILL_ADDRESS, x.getBillAddress());
			cValues.put(CustomerTerms.COL_BILL_ZIP_POSTAL, x.getBillZipPostal());
			cValues.put(CustomerTerms.COL_IS_UPDATED, x.isUpdated());
			cValues.put("OriginalID", x.getOriginalID());
			return true;
		} catch (ClassCastException ex){
			RTLogger.e("CustomerTerms", "", ex);
		}
		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------
	//											GETTERS AND SETTERS
	//-----------------------------------------------------------------------------------------------------------------
	
	
	public boolean isUpdated() {
		return isUpdated;
	}

	public String getBillAddress() {
		return billAddress;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public CustomerTerms setUpdated(boolean isAdded) {
		this.isUpdated = isAdded;
		return this;
	}

	public void setBillAddress(String billAddress) {
		this.billAddress = billAddress;
	}

	public String getBillZipPostal() {
		return billZipPostal;
	}

	public void setBillZipPostal(String billZipPostal) {
		this.billZipPostal = billZipPostal;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardName) {
		this.cardHolder = cardName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	/**
	 * Returns true only when the chosen transport reports success and the local row has been
	 * updated. Any exception along the way, including a failed customer lookup, a JasyptUtil
	 * failure or an interrupted REST wait, is logged and gives false.
	 */
	public boolean exportJSONTerms(Context context,boolean isUseREST){
    	
    	boolean isExported = false;
    	HashMap<String, String> encryptedList = new HashMap<>();
    	Customer customerObj;
    	Gson g = new Gson();
		try {
			// The customer is loaded only for its OriginalID, which the server receives instead of
			// the local CustomerID.
			customerObj = (Customer)AbstractTable.findByID(getCustomerID(),
                    "Customer", context);
		
	    	// Exactly one of the two flag keys is sent, always with the value 1, so the server is
	    	// told whether this is a new card or a changed one.
	    	if (((CustomerTerms)this).isUpdated())
	    		encryptedList.put(JasyptUtil.encryptString("keyUpdateCreditCard"),JasyptUtil.encrypt(1));
	    	else
	    		encryptedList.put(JasyptUtil.encryptString("keyAddCreditCard"),JasyptUtil.encrypt(1));
	    	
	    	encryptedList.put(JasyptUtil.encryptString("OriginalCustomerID"),
	    			JasyptUtil.encryptString(customerObj.getOriginalID()));

	    	encryptedList.put(JasyptUtil.encryptString("CardNumber"), JasyptUtil.encryptString(getCardNumber()));
	    	encryptedList.put(JasyptUtil.encryptString("CardHolder"), JasyptUtil.encryptString(getCardHolder()));
	    	encryptedList.put(JasyptUtil.encryptString("CVC"), JasyptUtil.encryptString(getCvc()));
	    	encryptedList.put(JasyptUtil.encryptString("CardExpiration"), JasyptUtil.encryptString(getExpDate()));
	    	
	    	encryptedList.put(JasyptUtil.encryptString("Term"), JasyptUtil.encryptString(getTermName()));
	    	// Null zip or address becomes empty text, so the joined value never contains "null".
	    	// For example, address "12 Main St" with no zip sends "12 Main St " with a trailing
	    	// space.
	    	String zip = "", address = "";
	    	if (getBillZipPostal()!= null) zip = getBillZipPostal();
	    	if (getBillAddress() != null) address = getBillAddress();
	    	
	    	encryptedList.put(JasyptUtil.encryptString("BillAddress"),
                    JasyptUtil.encryptString(address + " " + zip));
	    	
	    	String packet = g.toJson(encryptedList);
	    	RTLogger.e("CustomerTerms", "Exporting customer terms");
	    	// The sync address is used here only by the socket path. The REST path reads it again
	    	// itself.
	    	String computerNameOrIP = ActivityUtil.getSyncIP(context);

	    	if (isUseREST){
	    		isExported = sendToRestServer(packet,
                        ActivityUtil.getRepGroupID(context),
                        ActivityUtil.getRepGroupPassword(context),
                        context);
	    	}else {
	    		isExported = NetworkUtil.sendToServer(computerNameOrIP, packet);
	    	}
	    	if (isExported){
	    		// Runs only after a confirmed send, so a failed export keeps the full local data
	    		// for a later retry.
	    		setCardNumber(StringUtil.right(getCardNumber(), 4));
	    		setCvc("0"); // Removed CVC from local DB for security reasons
	    		setUpdated(false);
	    		// The card number was already shortened on the line above, so right(...,4) returns
	    		// the same four characters. For customer "C100" and term "Visa" ending 4242, the
	    		// new OriginalID is "C100_Visa_4242".
	    		setOriginalID(getCustomer(context).getOriginalID() + "_" + getTermName()
                        + "_" + StringUtil.right(getCardNumber(), 4));
	    		// Writes the shortened number, reset CVC, cleared flag and new OriginalID back to
	    		// this row.
	    		SQLiteHandler.getInstance(context).update(this);
				return true;
	    	} else {
	    		return false;
	    	}
			
		} catch (Exception e) {
			RTLogger.e("CustomerTerms", "Couldn't get original Customer ID", e);
		}
    	return false;
    }

    /**
     * Looks up the owning Customer by customerID. Any failure is logged and yields null instead of
     * throwing.
     */
    private Customer getCustomer(Context con) {
        try {
            try {
                return (Customer) findByID(customerID, "Customer", con);
            } catch (Exception e) {
                RTLogger.e("CustomerShipGetCustomer","Couldn't retrieve customer",e);
                return null;
            }
        } catch (Throwable t) {
            // Any other failure also yields no customer
        }
        return null;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getCvc() {
		return cvc;
	}

	public void setCvc(String cvc) {
		this.cvc = cvc;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expiration) {
		this.expDate = expiration;
	}

	public String getOriginalID() {
		return originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long mRecordID) {
		this.recordID = mRecordID;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String term) {
		this.termName = term;
	}

	/**
	 * Reports whether a REST post started by sendToRestServer is still waiting for its answer.
	 */
	public boolean isExportingTerms() {
		return isExporting;
	}

	/**
	 * Posts the card and waits for the answer (delivered on the main thread), so the export's result
	 * tells whether the server took it.
	 */
	private boolean sendToRestServer(String jsonData, String devID, String devPassword, Context con) throws InterruptedException {
		// The latch and the one-element array carry the outcome from the Volley callbacks back to
		// this waiting thread. An array is used because anonymous classes can only capture
		// effectively final locals.
		final CountDownLatch answered = new CountDownLatch(1);
		final boolean[] stored = {false};
		setIsExporting(true);
		String computerNameOrIP = ActivityUtil.getSyncIP(con);
		if (!computerNameOrIP.startsWith("http://") && !computerNameOrIP.startsWith("https://")) computerNameOrIP = "http://" + computerNameOrIP;
		String url = computerNameOrIP + "/rest/custterms/" + devID;
		final HashMap<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put(JasyptUtil.encryptString("password"),
                JasyptUtil.encryptString(devPassword));
		// jsonData is already a JSON string, so it is nested as one string value under the params
		// key.
		keyValuePairs.put(JasyptUtil.encryptString("params"), jsonData);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
				    @Override
				    public void onResponse(String response) {
				        RTLogger.d(this.getClass(), "Response = " + response);
						// Any success response counts as stored. The response body is only logged,
						// not checked.
						stored[0] = true;
						setIsExporting(false);
						answered.countDown();
				    }
				}, new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				        RTLogger.e(this.getClass(), "Error making rest request", error);
				        // On error, stored stays false, so the wait below returns false.
				        setIsExporting(false);
				        answered.countDown();
				    }
				}
				)
		{
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					Gson gson = new Gson();
					// Overriding getBody sends the map as one UTF-8 JSON document instead of
					// Volley's form-encoded parameters.
					return gson.toJson(keyValuePairs).getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
							new Gson().toJson(keyValuePairs), "utf-8");
					setIsExporting(false);
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		// A new queue is created for each call and stopped in finally. Its worker threads are
		// therefore stopped whether the wait succeeds, times out or is interrupted.
		RequestQueue requestQueue = Volley.newRequestQueue(con);
		requestQueue.add(postRequest);
		try {
			// True only if an answer arrives within two minutes and that answer was a success. A
			// reply that arrives after the timeout is not counted.
			return answered.await(2, TimeUnit.MINUTES) && stored[0];
		} finally {
			requestQueue.stop();
		}
	}

	public void setIsExporting(boolean b) {
		isExporting = b;
	}
}
