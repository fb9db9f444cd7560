/*
 * Maps rows of the local CatalogSizeColorStyle SQLite table, which lists size, color and style
 * options with a minimum, to objects and back. It also orders such rows by size. getColumnNames
 * gives each column's SQLite type. getListFromCursor fills one new instance per cursor row through
 * getSingleFromCursor and the setProperty overloads. setValues copies an instance into
 * ContentValues. An instance can serve as a Comparator over ITable lists, and every element it
 * compares must be a CatalogSizeColorStyle.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class CatalogSizeColorStyle extends AbstractTable implements Comparator<ITable> {
	
	private static final long serialVersionUID = 987566L;
	
	public static String syncQuery = "hhGetCatalogSizeColorStyle";
	
	
	public static String COL_RECORD_ID = "RecordID";
	public static String COL_CATALOG_ID = "CatalogID";
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";	
	public static final String COL_CATALOG_NUMBER = "CatalogNumber";
	public static String COL_MINIMUM = "Minimum";
	
	public static String COL_SIZE = "Size";
	public static String COL_COLOR = "Color";
	public static String COL_STYLE = "Style";
	
	private long recordID;
	private long catalogID;
	private String catalogNumber;
	private long manufacturerID;
	private int minimum;
	
	private String size;
	private String color;
	private String style;

	//Used only in sorting
	private static final String SIZE_ORDER_STRING = "xs|s|m|l|xl|xxl";
	
	private String originalID;
	
	@Override
	public int compare(ITable lhs, ITable rhs) {
		// Any other ITable makes these casts throw ClassCastException. Sizes are ranked by where
		// they first occur in SIZE_ORDER_STRING: xs=0, s=1, m=5, l=7, xl=9 and xxl=12, so "m"
		// sorts before "xl". The match is case-sensitive, and a size not found gives -1, so "S" or
		// "xxxl" sorts ahead of every listed size.
		CatalogSizeColorStyle lSize = (CatalogSizeColorStyle)lhs;
		CatalogSizeColorStyle rSize = (CatalogSizeColorStyle)rhs;
		
		// A null size sorts after any non-null size.
		if (lSize.getSize() == null && rSize.getSize() != null)
			return 1;
		if (lSize.getSize() != null && rSize.getSize() == null)
			return -1;
		// Two nulls, or sizes at the same position in SIZE_ORDER_STRING, compare as equal.
		if (lSize.getSize() == null && rSize.getSize() == null)
			return 0;
		else
			if (SIZE_ORDER_STRING.indexOf(lSize.getSize()) > SIZE_ORDER_STRING.indexOf(rSize.getSize()))
				return 1;
			else if (SIZE_ORDER_STRING.indexOf(lSize.getSize()) < SIZE_ORDER_STRING.indexOf(rSize.getSize()))
				return -1;
			else
				return 0;
	}

	
	/**
	 * RecordID is the primary key, and setValues writes the RecordID column through this method.
	 */
	public long getPrimaryKeyValue() {
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "CatalogSizeColorStyle";
	}
	
	public HashMap<String, String> getColumnNames() {
		// The map is built once and then reused from the inherited columnNames field. Size, Color
		// and Style are TEXT, and Minimum is INTEGER.
		if (columnNames == null) {					
			columnNames = new HashMap<String, String>();
			columnNames.put(COL_RECORD_ID, "INTEGER");
			columnNames.put(COL_CATALOG_ID, "INTEGER");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_CATALOG_NUMBER, "TEXT");
			columnNames.put(COL_MINIMUM, "INTEGER");					
			columnNames.put("OriginalID", "TEXT");
					
			columnNames.put(COL_SIZE, "TEXT");
			columnNames.put(COL_COLOR, "TEXT");
			columnNames.put(COL_STYLE, "TEXT"); 
		}
		
		return columnNames;
	}

	

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor c) {
		
	    // The cursor must hold at least one row, because the body runs before moveToNext is
	    // tested. Each row fills a new CatalogSizeColorStyle.
	    c.moveToFirst();
		ArrayList<ITable> tableList = new ArrayList<ITable>();
		
	    do {
	    	ITable table = this.getSingleFromCursor(c, new CatalogSizeColorStyle());
	    	tableList.add(table);
	    } 
	    while (c.moveToNext());
	    
	    return tableList;
	}

	@Override
	public void setProperty(String colName, long value)	{
		if (colName.equals(COL_RECORD_ID)) {
			setRecordID(value);
		}
		else if (colName.equals(COL_CATALOG_ID)) {
			setCatalogID(value);
		}
		else if (colName.equals(COL_MANUFACTURER_ID)) {
			setManufacturerID(value);
		}		
		else if (colName.equals(COL_MINIMUM))	{
			// The cast keeps the low 32 bits, so 2147483648 becomes -2147483648.
			setMinimum((int)value);
		}
	}
	
	/**
	 * This table has no REAL column, so every double value is ignored.
	 */
	@Override
	public void setProperty(String colName, double value) {
	}
	
	@Override
	public void setProperty(String colName, String value) {
		// Size, Color, Style, OriginalID and CatalogNumber arrive here as strings. Any other name
		// is ignored.
		if (colName.equals(COL_COLOR)) {
			setColor(value);
		}
		else if (colName.equals(COL_SIZE))	{
			setSize(value);
		}
		else if (colName.equals(COL_STYLE))	{
			setStyle(value);
		}
		else if (colName.equals("OriginalID")) {
			setOriginalID(value);
		}
		else if (colName.equals(COL_CATALOG_NUMBER))	{
			setCatalogNumber(value);
		}
		
	}
	
	@Override
	public boolean setValues(ContentValues values, ITable tbl) {
		try {
			// A tbl of another class throws before any put. Otherwise the cast object's fields are
			// copied into values, not this instance's.
			CatalogSizeColorStyle table = (CatalogSizeColorStyle)tbl;
			
			values.put(COL_RECORD_ID, table.getPrimaryKeyValue());
			values.put("OriginalID", table.getOriginalID());
			values.put(COL_CATALOG_ID, table.getCatalogID());
			values.put(COL_MANUFACTURER_ID, table.getManufacturerID());
			values.put(COL_CATALOG_NUMBER, table.getCatalogNumber());
			values.put(COL_COLOR, table.getColor());		
			values.put(COL_MINIMUM, table.getMinimum());		
			values.put(COL_SIZE, table.getSize());		
			values.put(COL_STYLE, table.getStyle());		
			
		}
		catch (ClassCastException e) {
			return false;
		}
		
		// Both paths return false, so callers see a successful copy only in the filled values.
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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public long getManufacturerID() {		
		return manufacturerID;
	}

	public void setManufacturerID(long manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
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
	
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStyle()	{
		return style;
	}
	
	public void setStyle(String style)	{
		this.style = style;
	}
}
