/*
 * Maps rows of the local CatalogPriceStructure SQLite table, which holds a price per quantity
 * range, to objects and back. getColumnNames gives each column's SQLite type. getListFromCursor
 * turns every cursor row into a new instance through the inherited getSingleFromCursor and the
 * typed setProperty overloads. setValues copies one instance into ContentValues. All of these
 * methods key on the COL_ constants plus the literal "OriginalID".
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Price of a catalog item for a quantity range (LowRange to HighRange).
 */

public class CatalogPriceStructure extends AbstractTable {
	
	private static final long serialVersionUID = 2342324L;
	public static String syncQuery = "hhGetCatalogPriceStructure";
	
	public static String COL_RECORD_ID = "RecordID";
	public static String COL_CATALOG_ID = "CatalogID";
	public static String COL_PRICE = "Price";
	public static String COL_LOW_RANGE = "LowRange";
	public static String COL_HIGH_RANGE = "HighRange";
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_CATALOG_NUMBER = "CatalogNumber";
	
	private long recordID;
	private long catalogID;
	private double price;
	/**
	 * lowRange and highRange are stored in INTEGER columns exactly as given. The setters do not
	 * check that lowRange is at most highRange.
	 */
	private long lowRange;
	private long highRange;
	private String catalogNumber;
	private long manufacturerID;

	private String originalID;
	
	@Override
	public long getPrimaryKeyValue() {
		// RecordID is the primary key, and setValues writes the RecordID column through this
		// method.
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "CatalogPriceStructure";
	}
	
	@Override
	public HashMap<String, String> getColumnNames() {
		// The map is built once and then reused from the inherited columnNames field. LowRange and
		// HighRange are INTEGER, Price is REAL, and CatalogNumber and OriginalID are TEXT.
		if (columnNames == null) {					
			columnNames = new HashMap<String, String>();
			columnNames.put(COL_RECORD_ID, "INTEGER");
			columnNames.put(COL_CATALOG_ID, "INTEGER");
			columnNames.put(COL_LOW_RANGE, "INTEGER");					
			columnNames.put(COL_HIGH_RANGE, "INTEGER");					
			columnNames.put(COL_PRICE, "REAL");					
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");					
			columnNames.put(COL_CATALOG_NUMBER, "TEXT");					
			columnNames.put("OriginalID", "TEXT");
					
		}
		
		return columnNames;
	}

	

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor c) {
		
	    // The body runs once before moveToNext is checked, so the cursor must hold at least one
	    // row. A fresh CatalogPriceStructure receives each row.
	    c.moveToFirst();
		ArrayList<ITable> tableList = new ArrayList<ITable>();
		
	    do {
	    	ITable table = this.getSingleFromCursor(c, new CatalogPriceStructure());
	    	tableList.add(table);
	    } 
	    while (c.moveToNext());
	    
	    return tableList;
	}

	@Override
	public void setProperty(String colName, long value)	{
		// Both range ends arrive through this long overload, and any column name without a branch
		// is ignored.
		if (colName.equals(COL_RECORD_ID)) {
			setRecordID(value);
		}
		else if (colName.equals(COL_CATALOG_ID)) {
			setCatalogID(value);
		}
		else if (colName.equals(COL_MANUFACTURER_ID)) {
			setManufacturerID(value);
		}		
		else if (colName.equals(COL_LOW_RANGE))	{
			setLowRange(value);
		}
		else if (colName.equals(COL_HIGH_RANGE)) {
			setHighRange(value);
		}
	}
	
	@Override
	public void setProperty(String colName, double value) {
		// Price is the only REAL column, so it is the only name handled here.
		if (colName.equals(COL_PRICE))	{
			setPrice(value);
		}
	}
	
	@Override
	public void setProperty(String colName, String value) {
		// "OriginalID" has to match the literal used in getColumnNames and setValues.
		if (colName.equals("OriginalID")) {
			setOriginalID(value);
		}
		else if (colName.equals(COL_CATALOG_NUMBER))	{
			setCatalogNumber(value);
		}
		
	}
	
	@Override
	public boolean setValues(ContentValues values, ITable tbl) {
		// If tbl is not a CatalogPriceStructure, the cast throws before any put and nothing is
		// written. Otherwise the cast object's fields are copied, not this instance's.
		try {
			CatalogPriceStructure table = (CatalogPriceStructure)tbl;
			
			values.put(COL_RECORD_ID, table.getPrimaryKeyValue());
			values.put("OriginalID", table.getOriginalID());
			values.put(COL_CATALOG_NUMBER, table.getCatalogNumber());
			values.put(COL_MANUFACTURER_ID, table.getManufacturerID());
			values.put(COL_CATALOG_ID, table.getCatalogID());
			values.put(COL_HIGH_RANGE, table.getHighRange());		
			values.put(COL_LOW_RANGE, table.getLowRange());		
			values.put(COL_PRICE, table.getPrice());		
			
		}
		catch (ClassCastException e) {
			return false;
		}
		
		// Success and a failed cast both return false, so the filled values is the only sign of a
		// successful copy.
		return false;
	}

	public long getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(long catalogID) {
		this.catalogID = catalogID;
	}
	
	public String getCatalogNumber() {
		return catalogNumber;
	}

	public void setCatalogNumber(String catalogNumber)	{
		this.catalogNumber = catalogNumber;
	}

	public long getHighRange() {
		return highRange;
	}

	public void setHighRange(long highRange) {
		this.highRange = highRange;
	}

	public long getLowRange() {
		return lowRange;
	}

	public void setLowRange(long lowRange) {
		this.lowRange = lowRange;
	}

	public long getManufacturerID() {
		return manufacturerID;
	}

	public void setManufacturerID(long manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public String getOriginalID() {
		return originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}
	
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}
}
