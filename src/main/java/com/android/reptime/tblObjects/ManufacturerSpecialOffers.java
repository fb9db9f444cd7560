/*
 * Maps one manufacturer special offer (title, message and a start/end date range) between database
 * cursor rows, named property values and ContentValues for writing. getColumnNames gives the
 * column-to-type schema. The setProperty overloads fill the fields from named values, with text
 * for strings and dates and long for ids. setValues writes the same columns back out.
 * getListFromCursor builds one object per row and drops rows that carry neither a title nor a
 * message, and getManufacturerName resolves the owning manufacturer's name through findByID.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ManufacturerSpecialOffers extends AbstractTable {

	// Sync query name
	public static String syncQuery = "hhGetManufacturerSpecialOffers";

	// Table column names
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_TITLE = "Title";
	public static final String COL_MESSAGE = "Message";
	public static final String COL_START_DATE = "StartDate";
	public static final String COL_END_DATE = "EndDate";

	private HashMap<String, String> columnNames;

	private long recordID;
	private long manufacturerID;
	private String title;
	private String message;
	private Date startDate;
	private Date endDate;
	private String originalID;

	@Override
	public HashMap<String, String> getColumnNames() {
		// Built once on the first call and cached in the field, so later calls return the same
		// map.
		if (columnNames == null) {
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_MESSAGE, "TEXT");
			columnNames.put(COL_TITLE, "TEXT");
			// Both dates are kept as TEXT: setValues writes them through RT_DateFormater.format
			// and setProperty reads them back with parseDateTime.
			columnNames.put(COL_START_DATE, "TEXT");
			columnNames.put(COL_END_DATE, "TEXT");
			columnNames.put("OriginalID", "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		cursor.moveToFirst();
		ArrayList<ITable> l = new ArrayList<ITable>();
		do {
			// Each row is read into a fresh instance, so list entries never share field state.
			ManufacturerSpecialOffers o = (ManufacturerSpecialOffers)getSingleFromCursor(cursor, new ManufacturerSpecialOffers());
			// For example, a row with title "Spring Sale" and a null message is kept, while a row
			// where both are null is skipped. The list can therefore be shorter than the cursor's
			// row count.
			if(o.getMessage()!=null||o.getTitle()!=null)// We can have empty special offers and we need to filter them out
				l.add(o);
		} while (cursor.moveToNext());
		return l;
	}

	@Override
	public long getPrimaryKeyValue() {
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "ManufacturerSpecialOffers";
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// Names match case-insensitively, so "enddate" and "EndDate" both land here. Text that
		// fails to parse leaves the current time as the date rather than null. RecordID and
		// ManufacturerID are not handled by this overload; they arrive through the long one.
		if (propertyName.equalsIgnoreCase(COL_END_DATE)) {
			try {
				setEndDate(RT_DateFormater.parseDateTime(propertyValue));
			} catch (ParseException e) {
				setEndDate(Calendar.getInstance().getTime());
			}
		} else if (propertyName.equalsIgnoreCase(COL_START_DATE)) {
			try {
				setStartDate(RT_DateFormater.parseDateTime(propertyValue));
			} catch (ParseException e) {
				setStartDate(Calendar.getInstance().getTime());
			}
		} else if (propertyName.equalsIgnoreCase("OriginalID")) {
			setOriginalID(propertyValue);
		} else if (propertyName.equalsIgnoreCase(COL_TITLE)) {
			setTitle(propertyValue);
		} else if (propertyName.equalsIgnoreCase(COL_MESSAGE)) {
			setMessage(propertyValue);
		}
	}

	/**
	 * No column of this table is set from a double, so every call is ignored.
	 */
	@Override
	public void setProperty(String propertyName, double propertyValue) {
	}

	@Override
	public void setProperty(String propertyName, long propertyValue) {
		// Only the two integer columns are handled; any other name is ignored.
		if (propertyName.equalsIgnoreCase("RecordID")) {
			setRecordID(propertyValue);
		} else if (propertyName.equalsIgnoreCase(COL_MANUFACTURER_ID)) {
			setManufacturerID(propertyValue);
		}
	}

	/**
	 * Copies the fields of the table argument, not of this object, under the same keys
	 * getColumnNames declares. When table is not a ManufacturerSpecialOffers the cast fails first,
	 * nothing is put into values, and false is returned.
	 */
	@Override
	public boolean setValues(ContentValues values, ITable table) {
		try {
			ManufacturerSpecialOffers so = (ManufacturerSpecialOffers) table;
			// The record id comes from getPrimaryKeyValue, which returns recordID.
			values.put("RecordID", so.getPrimaryKeyValue());
			values.put(COL_MANUFACTURER_ID, so.getManufacturerID());
			values.put(COL_MESSAGE, so.getMessage());
			values.put(COL_TITLE, so.getTitle());
			values.put(COL_START_DATE, RT_DateFormater.format(so.getStartDate()));
			values.put(COL_END_DATE, RT_DateFormater.format(so.getEndDate()));
			values.put("OriginalID", so.getOriginalID());
			return true;
		} catch (ClassCastException e) {
			return false;
		}
	}


	/**
	 * Gives, for example, "12:Spring Sale" for manufacturer 12; a null title prints as "null".
	 */
	@Override
	public String toString() {
		return manufacturerID + ":" + title;
	}

	/**
	 * Joins both formatted dates as "<start> - <end>".
	 */
	public String getDateRangeString(){
		return RT_DateFormater.format(getStartDate()) + " - " + RT_DateFormater.format(getEndDate());
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public long getManufacturerID() {
		return manufacturerID;
	}

	public void setManufacturerID(long manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	/**
	 * Looks up the manufacturer in the "Manufacturer" table by this offer's manufacturerID. Any
	 * exception, including a failed cast or a null lookup result, is logged with the id and turned
	 * into the placeholder "----".
	 */
	public String getManufacturerName(Context context) {
		try {
			ManufacturerSpecialOffers manufacturer = this;
			Manufacturer man = (Manufacturer) manufacturer.findByID(
					manufacturer.getManufacturerID(), "Manufacturer",
					context);
			return man.getManufacturerName();
		} catch (Exception e) {
			RTLogger.e("SpecialOffers", "Error getting manufacturer with id " + getManufacturerID(),
					e);
			return "----";
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
