/*
 * Maps one row of the ShipVia table to a serializable Java object and back, with an IsAccount flag
 * kept in an INTEGER column. Column types come from the cached column map. setProperty fills
 * fields by value type, and setValues copies another ShipVia into ContentValues under the same
 * keys.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ShipVia extends AbstractTable
		implements
		Serializable
{
	public static final String COL_SHIP_VIA = "ShipVia";
	public static final String COL_IS_ACCOUNT = "IsAccount";

	public static String syncQuery = "hhGetShipVias";

	private long recordID;
	private String shipVia;
	private String originalID;
	private boolean isAccount;


	/**
	 * Built on the first call and cached in the inherited columnNames field.
	 */
	public HashMap<String, String> getColumnNames() {
		if (this.columnNames == null)
			{
			this.columnNames = new HashMap<String, String>();
			this.columnNames.put("RecordID", "INTEGER");
			this.columnNames.put(COL_SHIP_VIA, "TEXT");
			this.columnNames.put("OriginalID", "TEXT");
			this.columnNames.put(COL_IS_ACCOUNT, "INTEGER");
			}
		
		return this.columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		// The first row is read before moveToNext is tested, so the cursor must not be empty.
		cursor.moveToFirst();

		ArrayList<ITable> shipViaList = new ArrayList<ITable>();

		do
			{
			shipViaList.add(this.getSingleFromCursor(cursor, new ShipVia()));
			} while (cursor.moveToNext());

		return shipViaList;
	}

	public long getPrimaryKeyValue() {
		return this.getRecordID();
	}

	@Override
	public String getTableName() {
		return "ShipVia";
	}

	/**
	 * No ShipVia column is REAL, so double values are ignored.
	 */
	public void setProperty(String propName, double value) {
	}

	public void setProperty(String propName, String value) {
		if (propName.equals(COL_SHIP_VIA))
			this.setShipVia(value);
		else if (propName.equals("OriginalID"))
			this.setOriginalID(value);

	}

	/**
	 * IsAccount arrives as a long: 1 gives true, while 0, 2 or any other value gives false.
	 */
	public void setProperty(String propName, long value) {
		if (propName.equals(COL_IS_ACCOUNT))
			this.setIsAccount((value == 1));
		else if (propName.equals("RecordID"))
			this.setRecordID(value);

	}

	/**
	 * The cast happens before any put, so a wrong type returns false and leaves values untouched.
	 */
	public boolean setValues(ContentValues values, ITable objToCopy) {
		try
			{
			ShipVia castShipVia = (ShipVia) objToCopy;
			
			values.put("RecordID", castShipVia
					.getPrimaryKeyValue());
			values.put(COL_SHIP_VIA, castShipVia.getShipVia());
			values.put("OriginalID", castShipVia.getOriginalID());
			values.put(COL_IS_ACCOUNT, castShipVia.getIsAccount());
			
			return true;
			}
		catch (ClassCastException ex)
			{
			return false;
			}
	}

	public boolean getIsAccount() {
		return this.isAccount;
	}

	public void setIsAccount(boolean isAccount) {
		this.isAccount = isAccount;
	}

	public String getOriginalID() {
		return this.originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public long getRecordID() {
		return this.recordID;
	}

	public void setRecordID(long value) {
		this.recordID = value;
	}

	public String getShipVia() {
		return this.shipVia;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}
}
