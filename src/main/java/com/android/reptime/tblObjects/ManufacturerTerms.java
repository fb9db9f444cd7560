/*
 * Maps one manufacturer's terms row, made up of term text and a credit-card flag, between cursor
 * rows, named values and ContentValues. getColumnNames gives the schema, and the setProperty
 * overloads fill the fields by case-insensitive column name. setValues writes the same columns
 * from the instance it is given. getListFromCursor turns every row into one object and returns an
 * empty list for an empty cursor.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class ManufacturerTerms extends AbstractTable{

	// Sync query name
	public static String syncQuery = "hhGetManufacturerTerms";
	
	//Table column names
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_TERMS = "Term";
	public static final String COL_IS_CREDIT_CARD = "isCreditCard";
	
	public static final int DEFAULT_MANUFACTURER_ID = -1;
	
	/**
	 * Filled lazily by getColumnNames and then reused.
	 */
	private HashMap<String, String> columnNames;
	
	private long manufacturerID, recordID;
	private String terms, originalID;
	private boolean isCreditCard;
	
	
	@Override
	public HashMap<String, String> getColumnNames() {
		if(columnNames == null)
		{
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_TERMS, "TEXT");
			// The flag lives in an INTEGER column; setProperty(long) turns it back into a boolean.
			columnNames.put(COL_IS_CREDIT_CARD, "INTEGER");
			columnNames.put("OriginalID", "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		// moveToFirst returns false when there are no rows, so the do-while below only runs when
		// there is at least one row.
		if(!cursor.moveToFirst()) return new ArrayList<ITable>();
		ArrayList<ITable> list = new ArrayList<ITable>();
		do{
			// Unlike the special offers list, no row is filtered out here.
			list.add(getSingleFromCursor(cursor, new ManufacturerTerms()));
		}while(cursor.moveToNext());
		return list;
	}

	@Override
	public long getPrimaryKeyValue() {
		return getRecordID();
	}

	@Override
	public String getTableName() {
		return "ManufacturerTerms";
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// ManufacturerID, RecordID and isCreditCard are numeric, so they go through the long
		// overload instead.
		if(propertyName.equalsIgnoreCase(COL_TERMS))
		{
			setTerms(propertyValue);
		}
		else if(propertyName.equalsIgnoreCase("OriginalID"))
		{
			setOriginalID(propertyValue);
		}
	}

	/**
	 * No column holds a double, so the call does nothing.
	 */
	@Override
	public void setProperty(String propertyName, double propertyValue) {

	}

	@Override
	public void setProperty(String propertyName, long propertyValue) {
		if(propertyName.equalsIgnoreCase("RecordID"))
		{
			setRecordID(propertyValue);
		}
		else if(propertyName.equalsIgnoreCase(COL_MANUFACTURER_ID))
		{
			setManufacturerID(propertyValue);
		}
		else if(propertyName.equalsIgnoreCase(COL_IS_CREDIT_CARD))
		{
			// Only exactly 1 means true; 0, -1 or any other number gives false.
			setIsCreditCard(propertyValue == 1 ? true : false);
		}
	}

	/**
	 * Writes the fields of the argument, not of this object. If table is another class the cast
	 * fails, values is left untouched, and false is returned.
	 */
	@Override
	public boolean setValues(ContentValues values, ITable table) {
		try
		{
			ManufacturerTerms m = (ManufacturerTerms)table;
			values.put("RecordID", m.getPrimaryKeyValue());
			values.put(COL_MANUFACTURER_ID, m.getManufacturerID());
			values.put(COL_TERMS, m.getTerms());
			// The boolean is placed in the INTEGER column declared above; on reading,
			// setProperty(long) treats only 1 as true.
			values.put(COL_IS_CREDIT_CARD, m.isCreditCard());
			values.put("OriginalID", m.getOriginalID());
			return true;
		}
		catch(ClassCastException e)
		{
			return false;
		}
	}

	/**
	 * Gives, for example, "7:Net 30" for manufacturer 7; null terms print as "null".
	 */
	@Override
	public String toString(){
		return manufacturerID + ":" + terms;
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

	public long getRecordID() {
		return recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public boolean isCreditCard() {
		return isCreditCard;
	}

	public void setIsCreditCard(boolean isCreditCard) {
		this.isCreditCard = isCreditCard;
	}


	
}
