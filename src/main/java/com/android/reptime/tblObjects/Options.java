/*
 * Holds one option as a name/value text pair, plus its record ids, and maps it between cursor
 * rows, named values and ContentValues. getColumnNames gives the schema, the setProperty overloads
 * fill the fields by exact column name, and setValues writes the same columns from another
 * instance. getListFromCursor returns one Options per row.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Options extends AbstractTable implements Serializable {

	// Sync query name
	public static String syncQuery = "hhGetOptions";

	// Table column names
	public static final String COL_OPTION_VALUE = "value";
	public static final String COL_OPTION_NAME = "name";
	public static final String OPT_REQUIRE_CUSTOMER_DIVISION = "RequireCustomerDivision";
	public static final String OPT_DISABLE_SHOW_MODE = "DisableShowMode";
	public static final String OPT_SHOW_SHIP_VIA = "ShowShipVia";
	public static final String OPT_SHOW_ORDER_CODE = "ShowOrderCode";
	public static final String OPT_SHOW_TERMS = "ShowTerms";
	public static final String OPT_EMAIL = "Email";
	public static final String OPT_ROAD_ORDER_TYPE = "RoadOrderType";

	private String name;
	private String originalID;
	private String value;
	private long recordID;

	@Override
	public HashMap<String, String> getColumnNames() {
		// columnNames is not declared in this class, so this fills the field inherited from a
		// superclass once and reuses it afterwards.
		if (columnNames == null) {
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_OPTION_NAME, "TEXT");
			columnNames.put(COL_OPTION_VALUE, "TEXT");
			columnNames.put("OriginalID", "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		ArrayList<ITable> list = new ArrayList<ITable>();
		// An empty cursor yields an empty list. Otherwise every row becomes one Options object,
		// each read into a fresh instance.
		if (!cursor.moveToFirst()) {
			return list;
		}
		do {
			list.add(getSingleFromCursor(cursor, new Options()));
		} while (cursor.moveToNext());
		return list;
	}

	@Override
	public long getPrimaryKeyValue() {
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "Options";
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// Matching is exact and case-sensitive, unlike the manufacturer tables: "name" sets the
		// field but "Name" is ignored.
		if (propertyName.equals(COL_OPTION_NAME)) {
			setName(propertyValue);
		} else if (propertyName.equals(COL_OPTION_VALUE)) {
			setValue(propertyValue);
		} else if (propertyName.equals("OriginalID")) {
			setOriginalID(propertyValue);
		}
	}

	/**
	 * RecordID is the only numeric column and it is a long, so doubles are ignored.
	 */
	@Override
	public void setProperty(String propertyName, double propertyValue) {

	}

	@Override
	public void setProperty(String propertyName, long propertyValue) {
		// Also case-sensitive; any name other than "RecordID" is ignored.
		if (propertyName.equals("RecordID")) {
			setRecordID(propertyValue);
		}
	}

	/**
	 * Copies the fields of the argument, not of this object. If table is not an Options the cast
	 * fails, nothing is written, and false is returned.
	 */
	@Override
	public boolean setValues(ContentValues values, ITable table) {
		try {
			Options m = (Options) table;
			values.put("RecordID", m.getPrimaryKeyValue());
			values.put(COL_OPTION_NAME, m.getName());
			values.put("OriginalID", m.getOriginalID());
			values.put(COL_OPTION_VALUE, m.getValue());
			return true;
		} catch (ClassCastException e) {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
