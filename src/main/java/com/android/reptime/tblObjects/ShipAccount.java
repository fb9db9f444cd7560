/*
 * Maps one row of the ShipAccount table to a Java object and back, linking an account to a
 * customer by CustomerID. getColumnNames lists the SQL type of each of the eight columns. The
 * setProperty overloads fill one field per call, with the setter chosen by the value's type.
 * setValues writes another ShipAccount's fields into ContentValues under the same keys. Unlike the
 * other table classes here, it logs a failed cast in setValues before returning false.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class ShipAccount extends AbstractTable {
	public static final String COL_CUSTOMER_ID = "CustomerID";
	public static final String COL_SHIP_VIA = "ShipVia";
	public static final String COL_ACCOUNT_NAME = "AccountName";
	public static final String COL_ACCOUNT_NUMBER = "AccountNumber";
	public static final String COL_CONTACT_NAME = "ContactName";
	public static final String COL_NOTES = "Notes";

	public static String syncQuery = "hhGetCustomerShipAccounts";

	/**
	 * RecordID is the primary key returned by getPrimaryKeyValue; customerID is stored as INTEGER
	 * and set through the long overload of setProperty.
	 */
	private long recordID;
	private String originalID;
	private long customerID;
	private String accountName;
	private String shipVia;
	private String accountNumber;
	private String contactName;
	private String notes;

	@Override
	public HashMap<String, String> getColumnNames() {
		// Created lazily on the first call and cached in the inherited field, so later calls on
		// the same instance get the same map.
		if (this.columnNames == null)
			{
			this.columnNames = new HashMap<String, String>();
			
			columnNames.put("RecordID", "INTEGER");
			columnNames.put("OriginalID", "TEXT");
			columnNames.put("CustomerID", "INTEGER");
			columnNames.put("ShipVia", "TEXT");
			columnNames.put("AccountName", "TEXT");
			columnNames.put("AccountNumber", "TEXT");
			columnNames.put("ContactName", "TEXT");
			columnNames.put("Notes", "TEXT");
			}
		
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		ArrayList<ITable> accountsList = new ArrayList<ITable>();

		// The do-while consumes the first row before moveToNext is tested, so the cursor must hold
		// at least one row.
		cursor.moveToFirst();

		do {
			// A fresh ShipAccount per row keeps the list entries independent of this instance.
			accountsList.add(this.getSingleFromCursor(cursor,
					new ShipAccount()));
		} while (cursor.moveToNext());

		return accountsList;
	}

	@Override
	public long getPrimaryKeyValue() {
		return this.getRecordID();
	}

	@Override
	public String getTableName() {
		return "ShipAccount";
	}

	/**
	 * No ShipAccount column is REAL, so double values are ignored.
	 */
	@Override
	public void setProperty(String propName, double value) {
	}

	@Override
	public void setProperty(String propName, String value) {
		if (propName.equals("OriginalID")) {
			this.setOriginalID(value);
		} else if (propName.equals(COL_ACCOUNT_NUMBER)) {
			this.setAccountNumber(value);
		} else if (propName.equals(COL_SHIP_VIA)) {
			this.setShipVia(value);
		} else if (propName.equals(COL_ACCOUNT_NAME)) {
			this.setAccountName(value);
		} else if (propName.equals(COL_CONTACT_NAME)) {
			this.setContactName(value);
		} else if (propName.equals(COL_NOTES)) {
			this.setNotes(value);
		}

	}

	@Override
	public void setProperty(String propName, long value) {
		if (propName.equals("RecordID")) {
			this.setRecordID(value);
		} else if (propName.equals(COL_CUSTOMER_ID)) {
			this.setCustomerID(value);
		}

	}

	/**
	 * Reads from objToCopy, not from this; the cast is the first step, so on a wrong type the
	 * method returns before anything is put into values.
	 */
	@Override
	public boolean setValues(ContentValues values, ITable objToCopy) {
		try
			{
			ShipAccount castShipping = (ShipAccount) objToCopy;
			
			// getPrimaryKeyValue returns recordID, so the key column is written from the same
			// field that setProperty sets for RecordID.
			values.put("RecordID", castShipping
					.getPrimaryKeyValue());
			values.put(COL_CUSTOMER_ID, castShipping.getCustomerID());
			values.put(COL_ACCOUNT_NAME, castShipping.getAccountName());
			values.put(COL_ACCOUNT_NUMBER, castShipping.getAccountNumber());
			values.put(COL_SHIP_VIA, castShipping.getShipVia());
			values.put(COL_CONTACT_NAME, castShipping.getContactName());
			values.put(COL_NOTES, castShipping.getNotes());
			values.put("OriginalID", castShipping.getOriginalID());
			
			return true;
			}
		catch (ClassCastException ex)
			{
			RTLogger.e("ShipAccount", "", ex);
			
			return false;
			}
	}

	public long getRecordID() {
		return this.recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

	public String getOriginalID() {
		return this.originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public long getCustomerID() {
		return this.customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getAccountName() {
		return this.accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getShipVia() {
		return this.shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getContactName() {
		return this.contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
