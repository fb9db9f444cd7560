/*
 * Maps one row of the CustomerContacts table, a contact person linked to a Customer through
 * customerID. getColumnNames lists the stored columns, the setProperty overloads fill fields by
 * column name, and setValues writes them back into ContentValues. The two contact dates are held
 * as Date objects and converted to and from text with RT_DateFormater on the way in and out.
 * getCustomer finds the owning Customer row by customerID.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomerContact extends AbstractTable {

	// Class Fields
	public static String COL_CUSTOMER_ID = "CustomerID";
	public static String COL_CONTACT_NAME = "ContactName";
	public static String COL_PHONE_NUMBER = "PhoneNumber";
	public static String COL_FAX = "Fax";
	public static String COL_EMAIL = "Email";
	public static String COL_TITLE = "Title";
	public static String COL_LAST_CONTACT_DATE = "LastContactDate";
	public static String COL_PHONE_NUMBER_ALTERNATE = "PhoneNumberAlternate";
	public static String COL_NOTES = "Notes";
	public static String COL_NEXT_CONTACT_DATE = "NextContactDate";
	public static String COL_SALESPERSON = "Salesperson";
	public static String syncQuery = "hhGetCustomerContacts";

	// Instance Fields
	private long recordID;
	/**
	 * Holds the owning Customer's recordID; Customer.getContacts filters on this column and
	 * getCustomer looks the owner up by it.
	 */
	private long customerID;
	private String contactName;
	private String phoneNumber;
	private String fax;
	private String email;
	private String title;
	/**
	 * Held as a Date in memory but stored in a TEXT column; setProperty parses it and setValues
	 * formats it.
	 */
	private Date lastContactDate;
	private String phoneNumberAlternate;
	private String notes;
	private Date nextContactDate;
	/**
	 * Held only in memory: the column map, setProperty and setValues never read or write it.
	 */
	private String salesperson;
	private String originalID;

	@Override
	public String getTableName() {
		return "CustomerContacts";
	}

	@Override
	public HashMap<String, String> getColumnNames() {

		// Created once and cached in the inherited field; RecordID and CustomerID are INTEGER, and
		// every other column, including the two dates, is TEXT.
		if (columnNames == null) {
			columnNames = new HashMap<String, String>();

			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_CUSTOMER_ID, "INTEGER");
			columnNames.put(CustomerContact.COL_CONTACT_NAME, "TEXT");
			columnNames.put(CustomerContact.COL_TITLE, "TEXT");
			columnNames.put(CustomerContact.COL_EMAIL, "TEXT");
			columnNames.put("OriginalID", "TEXT");
			columnNames.put(CustomerContact.COL_PHONE_NUMBER, "TEXT");
			columnNames.put(CustomerContact.COL_PHONE_NUMBER_ALTERNATE, "TEXT");
			columnNames.put(CustomerContact.COL_FAX, "TEXT");
			columnNames.put(CustomerContact.COL_LAST_CONTACT_DATE, "TEXT");
			columnNames.put(CustomerContact.COL_NEXT_CONTACT_DATE, "TEXT");
			columnNames.put(CustomerContact.COL_NOTES, "TEXT");
		}

		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor mCursor) {

		// Builds a new CustomerContact for each row and keeps only those whose contact name
		// StringUtil.isEmptyString does not report as empty.
		mCursor.moveToFirst();
		ArrayList<ITable> customers = new ArrayList<ITable>();
		do {
			CustomerContact contact = (CustomerContact) this.getSingleFromCursor(mCursor, new CustomerContact());
			if (!(StringUtil.isEmptyString(contact.getContactName()))) {
				customers.add(contact);
			}
		} while (mCursor.moveToNext());

		return customers;
	}

	@Override
	public long getPrimaryKeyValue() {
		return this.getRecordID();
	}

	@Override
	public void setProperty(String fieldName, String fieldValue) {

		// Column names are compared without regard to case, and names not listed here are ignored.
		if (fieldName.equalsIgnoreCase(COL_CONTACT_NAME)) {
			this.setContactName(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_PHONE_NUMBER)) {
			this.setPhoneNumber(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_EMAIL)) {
			this.setEmail(fieldValue);
		} else if (fieldName.equalsIgnoreCase("OriginalID")) {
			this.setOriginalID(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_TITLE)) {
			this.setTitle(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_FAX)) {
			this.setFax(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_NEXT_CONTACT_DATE)) {

			// A null value clears the date. Text that fails to parse prints the stack trace and
			// stores null, so one bad date does not stop the row from loading.
			try {
				if (fieldValue == null) {
					this.setNextContactDate(null);
				} else {
					this.setNextContactDate(RT_DateFormater.parseDateTime(fieldValue));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				this.setNextContactDate(null);
			}
		} else if (fieldName.equalsIgnoreCase(COL_LAST_CONTACT_DATE)) {
			// Same null and parse-failure handling as NextContactDate, applied to LastContactDate.
			try {
				if (fieldValue == null) {
					this.setLastContactDate(null);
				} else {
					this.setLastContactDate(RT_DateFormater.parseDateTime(fieldValue));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				this.setLastContactDate(null);
			}

		} else if (fieldName.equalsIgnoreCase(COL_PHONE_NUMBER_ALTERNATE)) {
			this.setPhoneNumberAlternate(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_NOTES)) {
			this.setNotes(fieldValue);
		}
	}

	@Override
	public void setProperty(String fieldName, long fieldValue) {

		// Only the two numeric key columns arrive through this overload: the row's own RecordID
		// and the owning CustomerID.
		if (fieldName.equalsIgnoreCase("RecordID")) {
			this.setRecordID(fieldValue);
		} else if (fieldName.equalsIgnoreCase(COL_CUSTOMER_ID)) {
			this.setCustomerID(fieldValue);
		}
	}

	@Override
	public void setProperty(String fieldName, double fieldValue) {
		// This class does not use this
	}

	@Override
	public boolean setValues(ContentValues cv, ITable table) {
		try {
			// Casting first means a wrong table type logs, returns false and puts nothing into cv.
			CustomerContact contact = (CustomerContact) table;
			cv.put("RecordID", contact.getPrimaryKeyValue());
			cv.put(COL_CUSTOMER_ID, contact.getCustomerID());
			cv.put(COL_CONTACT_NAME, contact.getContactName());
			cv.put(COL_TITLE, contact.getTitle());
			cv.put(COL_PHONE_NUMBER, contact.getPhoneNumber());
			cv.put(COL_EMAIL, contact.getEmail());
			cv.put("OriginalID", contact.getOriginalID());
			cv.put(COL_PHONE_NUMBER_ALTERNATE, contact.getPhoneNumberAlternate());
			cv.put(COL_FAX, contact.getFax());
			// The dates are turned back into text here, matching the parse done in setProperty.
			cv.put(COL_LAST_CONTACT_DATE, RT_DateFormater.format(contact.getLastContactDate()));
			cv.put(COL_NEXT_CONTACT_DATE, RT_DateFormater.format(contact.getNextContactDate()));
			cv.put(COL_NOTES, contact.getNotes());
			return true;
		} catch (ClassCastException e) {
			RTLogger.e("Class Cast Exception", "Could not cast ITable to CustomerShip", e);
			return false;
		}

	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public Customer getCustomer(Context ctx) {

		// findByID looks up the Customer row with this customerID. Any exception is logged and
		// null is returned, so callers must handle a missing owner.
		SQLiteHandler.getInstance(ctx);
		try {
			Customer cust = (Customer) this.findByID(customerID, "Customer", ctx);
			return cust;
		} catch (Exception e) {
			RTLogger.e("CustomerShipGetCustomer", "Couldn't retrieve customer", e);
			return null;
		}
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public Date getLastContactDate() {
		return lastContactDate;
	}

	public void setLastContactDate(Date lastContactDate) {
		this.lastContactDate = lastContactDate;
	}

	public Date getNextContactDate() {
		return nextContactDate;
	}

	public void setNextContactDate(Date nextContactDate) {
		this.nextContactDate = nextContactDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getOriginalID() {
		return originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumberAlternate() {
		return phoneNumberAlternate;
	}

	public void setPhoneNumberAlternate(String phoneNumberAlternate) {
		this.phoneNumberAlternate = phoneNumberAlternate;
	}

	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

	public String getSalesperson() {
		return salesperson;
	}

	public void setSalesperson(String salesperson) {
		this.salesperson = salesperson;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
