/*
 * Maps one row of the Customer table to a Java object and back. getColumnNames defines the stored
 * columns, the two setProperty overloads fill fields by column name, and setValues copies the
 * fields into ContentValues for writing. getListFromCursor turns every cursor row into a Customer.
 * The contacts, customer numbers and ship-to rows are loaded on first request through
 * SQLiteHandler, filtered by this customer's recordID, and then cached on the instance. The
 * remaining methods build display strings from the address and contact fields.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Customer extends AbstractTable implements ICustomer {

	// Class Fields
	private static final long serialVersionUID = 39237L;
	/**
	 * These column name constants are shared by getColumnNames, setProperty and setValues, so
	 * changing one renames the stored column in all three places at once.
	 */
	public static final String COL_CUSTOMER_NAME = "CustomerName";
	public static final String COL_PHONE_NUMBER = "PhoneNumber";
	public static final String COL_FAX = "Fax";
	public static final String COL_EMAIL = "Email";
	public static final String COL_ADDRESS_1 = "Address1";
	public static final String COL_ADDRESS_2 = "Address2";
	public static final String COL_CITY = "City";
	public static final String COL_STATE_PROV = "StateProv";
	public static final String COL_ZIP_POSTAL = "ZipPostal";
	public static final String COL_COUNTRY = "Country";
	public static final String COL_DIVISION_NAME = "DivisionName";
	public static final String COL_IS_LEAD = "IsLead";
	public static String syncQuery = "hhGetCustomers";

	// Instance Fields
	private String customerName;
	/**
	 * customerNumbers, customerShips and contacts are lazily loaded caches: null means not yet
	 * fetched, and the getters that take a Context fill them on first call.
	 */
	private ArrayList<ITable> customerNumbers;
	private String phoneNumber;
	private String fax;
	private String email;
	private String address1;
	private String address2;
	private String city;
	private String stateProv;
	private String zipPostal;
	private String country;
	private ArrayList<ITable> customerShips;
	private ArrayList<ITable> contacts;
	private String divisionName;
	/**
	 * Stored as TEXT under "OriginalID", separately from the numeric recordID primary key.
	 */
	private String originalID;
	private long recordID;
	/**
	 * Persisted in the INTEGER IsLead column; setProperty(long) turns 1 into true and any other
	 * number into false.
	 */
	private boolean isLead;

	public Customer() {
	}

	/**
	 * Assigns fields directly, while the four-argument constructor goes through the setters; both
	 * leave the same state.
	 */
	public Customer(int id, String customerName) {
		this.recordID = id;
		this.customerName = customerName;

	}

	public Customer(int id, String customerName, String phoneNumber, String email) {
		this.setRecordID(id);
		this.setCustomerName(customerName);
		this.setPhoneNumber(phoneNumber);
		this.setEmail(email);
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address_1) {
		this.address1 = address_1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String adress_2) {
		this.address2 = adress_2;
	}

	@Override
	public String getAddressString() {

		// Address2 is added after one space only when it is not empty, so "12 Main St" plus "Suite
		// 4" gives "12 Main St Suite 4", and an empty Address2 gives just "12 Main St".
		return StringUtil.nullToString(getAddress1()) + (StringUtil.isEmptyString(getAddress2()) ? "" : " " + StringUtil.nullToString(getAddress2()));
	}

	@Override
	public String getCSZString() {
		// The ", " and " " separators are always written, even when parts are missing; for example
		// "Austin", "TX" and "78701" give "Austin, TX 78701".
		return StringUtil.nullToString(getCity()) + ", " + StringUtil.nullToString(getStateProv()) + " " + StringUtil.nullToString(getZipPostal());
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getContactString() {
		String phone = StringUtil.formatPhoneNumber(StringUtil.nullToString(getPhoneNumber()));

		if (phone == null || phone.equals("null")) {
			phone = "none";
		}

		String email = StringUtil.nullToString(getEmail());
		if (email == null || email.isEmpty()) {
			email = "none";
		}

		return "ph: " + phone + " em: " + email;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public long getCustomerID() {
		return getRecordID();
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	@Override
	public String getLocationString() {
		// Repeats the logic of getAddressString and getCSZString joined by a newline, so a change
		// to either of those must be made here too.
		return StringUtil.nullToString(getAddress1()) + (StringUtil.isEmptyString(getAddress2()) ? "" : " " + StringUtil.nullToString(getAddress2())) + "\n" + StringUtil.nullToString(getCity()) + ", " + StringUtil.nullToString(getStateProv()) + " " + StringUtil.nullToString(getZipPostal());
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

	public String getStateProv() {
		return stateProv;
	}

	public void setStateProv(String stateProv) {
		this.stateProv = stateProv;
	}

	public String getZipPostal() {
		return zipPostal;
	}

	public void setZipPostal(String zipPostal) {
		this.zipPostal = zipPostal;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getTableName() {
		return "Customer";
	}

	@Override
	public HashMap<String, String> getColumnNames() {

		// Built once on first call and kept in the inherited columnNames field; RecordID and
		// IsLead are INTEGER and every other column is TEXT.
		if (columnNames == null) {
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_CUSTOMER_NAME, "TEXT");
			columnNames.put(COL_PHONE_NUMBER, "TEXT");
			columnNames.put(COL_FAX, "TEXT");
			columnNames.put(COL_EMAIL, "TEXT");
			columnNames.put("OriginalID", "TEXT");
			columnNames.put(COL_ADDRESS_1, "TEXT");
			columnNames.put(COL_ADDRESS_2, "TEXT");
			columnNames.put(COL_CITY, "TEXT");
			columnNames.put(COL_STATE_PROV, "TEXT");
			columnNames.put(COL_ZIP_POSTAL, "TEXT");
			columnNames.put(COL_COUNTRY, "TEXT");
			columnNames.put(COL_DIVISION_NAME, "TEXT");
			columnNames.put(COL_IS_LEAD, "INTEGER");
		}

		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor mCursor) {

		// Each row gets a fresh Customer from getSingleFromCursor, and rows that end up with a
		// null customer name are left out of the list.
		mCursor.moveToFirst();
		ArrayList<ITable> customers = new ArrayList<ITable>();
		do {
			Customer customer = (Customer) this.getSingleFromCursor(mCursor, new Customer());
			if (customer.getCustomerName() != null)
				customers.add(customer);
		} while (mCursor.moveToNext());

		return customers;
	}

	@Override
	public long getPrimaryKeyValue() {
		return this.getRecordID();
	}

	@Override
	public void setProperty(String fieldName, String fieldValue) {
		// Matching ignores case and unknown names are ignored; RecordID and IsLead are numeric, so
		// they go through the long overload instead.
		if (fieldName.equalsIgnoreCase(COL_CUSTOMER_NAME)) {
			this.setCustomerName(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_PHONE_NUMBER)) {
			this.setPhoneNumber(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_FAX)) {
			this.setFax(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_EMAIL)) {
			this.setEmail(fieldValue);
		} else if (fieldName.equalsIgnoreCase("OriginalID")) {
			this.setOriginalID(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_ADDRESS_1)) {
			this.setAddress1(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_ADDRESS_2)) {
			this.setAddress2(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_CITY)) {
			this.setCity(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_STATE_PROV)) {
			this.setStateProv(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_ZIP_POSTAL)) {
			this.setZipPostal(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_COUNTRY)) {
			this.setCountry(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_DIVISION_NAME)) {
			this.setDivisionName(fieldValue);
		}
	}

	@Override
	public void setProperty(String fieldName, long fieldValue) {
		if (fieldName.equalsIgnoreCase("RecordID")) {
			this.setRecordID(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_IS_LEAD)) {
			this.setLead(fieldValue == 1 ? true : false);
		}
	}

	@Override
	public void setProperty(String fieldName, double fieldValue) {
		// Not used here
	}

	@Override
	public boolean setValues(ContentValues cv, ITable table) {
		try {
			// The cast comes before any put, so when table is not a Customer the error is logged,
			// false is returned and cv is left untouched.
			Customer customer = (Customer) table;
			cv.put("RecordID", customer.getPrimaryKeyValue());
			cv.put(COL_CUSTOMER_NAME, customer.getCustomerName());
			cv.put(COL_PHONE_NUMBER, customer.getPhoneNumber());
			cv.put(COL_FAX, customer.getFax());
			cv.put(COL_EMAIL, customer.getEmail());
			cv.put("OriginalID", customer.getOriginalID());
			cv.put(COL_ADDRESS_1, customer.getAddress1());
			cv.put(COL_ADDRESS_2, customer.getAddress2());
			cv.put(COL_CITY, customer.getCity());
			cv.put(COL_STATE_PROV, customer.getStateProv());
			cv.put(COL_ZIP_POSTAL, customer.getZipPostal());
			cv.put(COL_COUNTRY, customer.getCountry());
			cv.put(COL_DIVISION_NAME, customer.getDivisionName());
			// Written as a boolean; reading it back relies on setProperty(long) treating 1 as
			// true.
			cv.put(COL_IS_LEAD, customer.isLead());
			return true;
		} catch (ClassCastException e) {
			RTLogger.e("Class Cast Exception", "Could not cast ITable to Customer", e);
			return false;
		}

	}

	/**
	 * Returns only the name, which is null for a Customer built with the no-argument constructor
	 * until a name is set.
	 */
	public String toString() {
		return this.customerName;
	}

	public ArrayList<ITable> getContacts(Context context) {
		// Loads CustomerContacts rows whose CustomerID equals this recordID, once per instance;
		// the empty list on the next line is replaced straight away by the query result. Later
		// database changes are not seen unless setContacts replaces the cache.
		if (contacts == null) {
			contacts = new ArrayList<ITable>();
			contacts = SQLiteHandler.getInstance(context).getAllInTable("CustomerContacts", new String[] { "CustomerID" }, new String[] { (this.getRecordID() + "") }, new CustomerContact());
		}
		return contacts;
	}

	public ArrayList<ITable> getCustomerNumbers(Context context) {
		// Same once-per-instance loading for CustomerNumber rows keyed by CustomerID.
		if (customerNumbers == null) {
			customerNumbers = new ArrayList<ITable>();
			customerNumbers = SQLiteHandler.getInstance(context).getAllInTable("CustomerNumber", new String[] { "CustomerID" }, new String[] { recordID + "" }, new CustomerNumber());
		}
		return customerNumbers;
	}

	@Override
	public String getType() {
		return "BillTo";
	}

	public ArrayList<ITable> getCustomerShips(Context context) {
		// Cached like contacts; setCustomerShipsToNull clears this cache so the next call queries
		// CustomerShip again.
		if (customerShips == null) {
			customerShips = SQLiteHandler.getInstance(context).getAllInTable("CustomerShip", new String[] { CustomerShip.COL_CUSTOMER_ID }, new String[] { getRecordID() + "" }, new CustomerShip());
		}
		return customerShips;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	public String getOriginalID() {
		return originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public boolean isLead() {
		return isLead;
	}

	public void setLead(boolean isLead) {
		this.isLead = isLead;
	}

	public void setContacts(ArrayList<ITable> contacts) {
		this.contacts = contacts;
	}

	public void setCustomerShipsToNull() {
		this.customerShips = null;
		
	}
}
