/*
 * Maps one order code and its description between cursor rows, named values and ContentValues,
 * stored in the table "OrderCodes". getColumnNames gives the schema, and the setProperty overloads
 * fill the fields by exact column name. setValues writes the fields back from another instance.
 * The three-argument constructor builds an instance directly, without a cursor.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderCode extends AbstractTable implements Serializable {

	public static final String COL_RECORD_ID = "RecordID";
	public static final String COL_ORDER_CODE = "OrderCode";
	public static final String COL_DESCRIPTION = "Description";

	// Sync query name
	public static String syncQuery = "hhGetOrderCodes";

	private long recordID;
	private String originalID;
	private String orderCode;
	private String description;

	/**
	 * getListFromCursor uses this constructor to make a fresh object for each row.
	 */
	public OrderCode(){

	}

	/**
	 * The int id widens to long, and originalID stays null.
	 */
	public OrderCode(int recordID, String orderCode, String description) {
		setRecordID(recordID);
		setDescription(description);
		setOrderCode(orderCode);
	}

	@Override
	public HashMap<String, String> getColumnNames() {
		// Fills the inherited map once and reuses it on later calls.
		if (columnNames == null) {
			columnNames = new HashMap<String, String>();
			columnNames.put(COL_RECORD_ID, "INTEGER");
			columnNames.put(COL_ORDER_CODE, "TEXT");
			columnNames.put("OriginalID", "TEXT");
			columnNames.put(COL_DESCRIPTION, "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		// Returns an empty list when the cursor has no rows.
		if (!cursor.moveToFirst()) {
			return new ArrayList<ITable>();
		}
		ArrayList<ITable> list = new ArrayList<ITable>();
		do {
			list.add(((OrderCode) getSingleFromCursor(cursor, new OrderCode())));
		} while (cursor.moveToNext());
		return list;
	}

	@Override
	public long getPrimaryKeyValue() {
		return getRecordID();
	}

	@Override
	public String getTableName() {
		// The table name is plural and differs from the class name, so queries must use
		// "OrderCodes".
		return "OrderCodes";
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// Case-sensitive: only the exact constant names match, and any other name is ignored.
		if (propertyName.equals(COL_ORDER_CODE)) {
			setOrderCode(propertyValue);
		} else if (propertyName.equals(COL_DESCRIPTION)) {
			setDescription(propertyValue);
		} else if (propertyName.equals("OriginalID")) {
			setOriginalID(propertyValue);
		}
	}

	@Override
	public void setProperty(String propertyName, double propertyValue) {

	}

	@Override
	public void setProperty(String propertyName, long propertyValue) {
		// RecordID is the only numeric column; other names are ignored.
		if (propertyName.equals(COL_RECORD_ID)) {
			setRecordID(propertyValue);
		}
	}

	/**
	 * Writes the fields of the argument. Returns false when table is not an OrderCode, in which
	 * case nothing has been put into values.
	 */
	@Override
	public boolean setValues(ContentValues values, ITable table) {
		try {
			OrderCode m = (OrderCode) table;
			values.put(COL_RECORD_ID, m.getPrimaryKeyValue());
			values.put(COL_ORDER_CODE, m.getOrderCode());
			values.put("OriginalID", m.getOriginalID());
			values.put(COL_DESCRIPTION, m.getDescription());
			return true;
		} catch (ClassCastException e) {
			return false;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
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

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}
}
