/*
 * Maps rows of the local CatalogPriceCode SQLite table to objects and back. getColumnNames
 * supplies each column's SQLite type. getListFromCursor builds one new instance per cursor row
 * through the inherited getSingleFromCursor, which fills fields via the typed setProperty
 * overloads. setValues copies an instance's fields into ContentValues for writing. The COL_
 * constants and the literal "OriginalID" are the keys shared by all of these methods, so a renamed
 * column must change in each place.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogPriceCode extends AbstractTable {
	
	private static final long serialVersionUID = 567544L;
	
	public static String syncQuery = "hhGetCatalogPriceCode";
	
	
	public static String COL_RECORD_ID = "RecordID";
	public static String COL_CATALOG_ID = "CatalogID";
	public static String COL_MANUFACTURER_ID = "ManufacturerID";	
	public static String COL_PRICE_CODE = "PriceCode";
	public static String COL_PRICE = "Price";
	public static String COL_CATALOG_NUMBER = "CatalogNumber";
	
	private long recordID;
	private long catalogID;
	private String catalogNumber;
	private long manufacturerID;
	private String priceCode;
	private double price;
	
	private String originalID;
	
	@Override
	public long getPrimaryKeyValue() {
		// RecordID doubles as the primary key, and setValues writes the RecordID column through
		// this method.
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "CatalogPriceCode";
	}
	
	@Override
	public HashMap<String, String> getColumnNames() {
		// The map is built on the first call and kept in the inherited columnNames field, so later
		// calls return that same map. Ids are INTEGER, Price is REAL and the string fields are
		// TEXT.
		if (columnNames == null) {					
			columnNames = new HashMap<String, String>();
			columnNames.put(COL_RECORD_ID, "INTEGER");
			columnNames.put(COL_CATALOG_ID, "INTEGER");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_PRICE_CODE, "TEXT");
			columnNames.put(COL_PRICE, "REAL");					
			columnNames.put(COL_CATALOG_NUMBER, "TEXT");					
			columnNames.put("OriginalID", "TEXT");
					
		}
		
		return columnNames;
	}

	

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor c) {
		
	    // The loop body runs before moveToNext is tested, so the cursor must hold at least one
	    // row. Each row fills a new CatalogPriceCode, so this instance is left unchanged.
	    c.moveToFirst();
		ArrayList<ITable> tableList = new ArrayList<ITable>();
		
	    do {
	    	ITable table = this.getSingleFromCursor(c, new CatalogPriceCode());
	    	tableList.add(table);
	    } 
	    while (c.moveToNext());
	    
	    return tableList;
	}

	@Override
	public void setProperty(String colName, long value)	{
		// Names that match none of these branches are ignored, so the object stays unchanged for
		// them.
		if (colName.equals(COL_RECORD_ID)) {
			setRecordID(value);
		}
		else if (colName.equals(COL_CATALOG_ID)) {
			setCatalogID(value);
		}
		else if (colName.equals(COL_MANUFACTURER_ID)) {
			setManufacturerID(value);
		}		
	}
	
	@Override
	public void setProperty(String colName, double value) {
		if (colName.equals(COL_PRICE))	{
			setPrice(value);
		}
	}
	
	@Override
	public void setProperty(String colName, String value) {
		// This "OriginalID" literal must match the keys used in getColumnNames and setValues
		// exactly.
		if (colName.equals("OriginalID")) {
			setOriginalID(value);
		}
		else if (colName.equals(COL_PRICE_CODE)) {
			setPriceCode(value);
		}
		else if (colName.equals(COL_CATALOG_NUMBER))	{
			setCatalogNumber(value);
		}
		
	}
	
	@Override
	public boolean setValues(ContentValues values, ITable tbl) {
		// A tbl of another class throws ClassCastException before any put. The fields of the cast
		// tbl are written, not those of this instance.
		try {
			CatalogPriceCode table = (CatalogPriceCode)tbl;
			
			values.put(COL_RECORD_ID, table.getPrimaryKeyValue());
			values.put("OriginalID", table.getOriginalID());
			values.put(COL_CATALOG_ID, table.getCatalogID());
			values.put(COL_CATALOG_NUMBER, table.getCatalogNumber());
			values.put(COL_MANUFACTURER_ID, table.getManufacturerID());
			values.put(COL_PRICE_CODE, table.getPriceCode());		
			values.put(COL_PRICE, table.getPrice());		
			
		}
		catch (ClassCastException e) {
			return false;
		}
		
		// Both paths return false, so a successful copy shows only in the filled values.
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

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}
}
