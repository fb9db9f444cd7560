/*
 * Maps one WishList row to a Java object and back; each row links a catalog, a customer and a
 * manufacturer. Each link is held twice: as a numeric ID in an INTEGER column and as an original
 * ID in a TEXT column. setProperty takes longs for the record and the three numeric IDs, and
 * strings for the three original IDs. setValues copies another WishList's seven fields into
 * ContentValues under the keys that getColumnNames returns.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class WishList extends AbstractTable
{
	public static final String COL_CATALOG_ID = "CatalogID";
	public static final String COL_CUSTOMER_ID = "CustomerID";
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_CUSTOMER_ORIGINAL_ID = "CustomerOriginalID";
	public static final String COL_CATALOG_ORIGINAL_ID = "CatalogOriginalID";
	public static final String COL_MANUFACTURER_ORIGINAL_ID = "ManufacturerOriginalID";

	/**
	 * Primary key, returned by getPrimaryKeyValue and written under RecordID.
	 */
	private long recordID;

	private long catalogID;
	private long customerID;
	private long ManufacturerID;
	private String CatalogOriginalID;
	private String CustomerOriginalID;
	private String ManufacturerOriginalID;
	
	/**
	 * Unlike the other table classes, this map is neither cached nor stored in the inherited
	 * columnNames field; each call builds a new map with the same seven entries.
	 */
	public HashMap<String, String> getColumnNames() {
		HashMap<String, String> cols = new HashMap<String, String>();
		
		cols.put("RecordID", "INTEGER");
		cols.put(COL_CATALOG_ID, "INTEGER");
		cols.put(COL_CUSTOMER_ID, "INTEGER");
		cols.put(COL_MANUFACTURER_ID, "INTEGER");
		cols.put(COL_CATALOG_ORIGINAL_ID, "TEXT");
		cols.put(COL_CUSTOMER_ORIGINAL_ID, "TEXT");
		cols.put(COL_MANUFACTURER_ORIGINAL_ID, "TEXT");
		
		return cols;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		// The do-while reads the first row before moveToNext is checked, so the cursor needs at
		// least one row.
		cursor.moveToFirst();

		ArrayList<ITable> wishList = new ArrayList<ITable>();

		do {
			// A new WishList per row keeps the returned entries separate from this instance.
			wishList.add(this.getSingleFromCursor(cursor, new WishList()));
		} while (cursor.moveToNext());

		return wishList;
	}

	public long getPrimaryKeyValue() {
		return this.getRecordID();
	}

	@Override
	public String getTableName() {
		return "WishList";
	}

	/**
	 * No WishList column is REAL, so double values are ignored.
	 */
	public void setProperty(String propName, double value) {

	}

	/**
	 * Only the three original-ID text columns are handled; any other name leaves the object
	 * unchanged.
	 */
	public void setProperty(String propName, String value) {
		if (propName.equals(COL_CUSTOMER_ORIGINAL_ID)) {
			this.setCustomerOriginalID(value);
		} else if (propName.equals(COL_CATALOG_ORIGINAL_ID)) {
			this.setCatalogOriginalID(value);
		} else if (propName.equals(COL_MANUFACTURER_ORIGINAL_ID)) {
			this.setManufacturerOriginalID(value);
		}
	}

	/**
	 * The record ID and the three numeric link IDs arrive here; an unmatched name sets nothing.
	 */
	public void setProperty(String propName, long value) {
		if (propName.equals("RecordID")) {
			this.setRecordID(value);
		}
		else if (propName.equals(COL_CATALOG_ID)) {
			this.setCatalogID(value);
		}
		else if (propName.equals(COL_CUSTOMER_ID)) {
			this.setCustomerID(value);
		}
		else if (propName.equals(COL_MANUFACTURER_ID)) {
			this.setManufacturerID(value);
		}
	}

	/**
	 * Values come from objToCopy, not from this; the cast runs first, so a mismatched type returns
	 * false before anything is put.
	 */
	public boolean setValues(ContentValues values, ITable objToCopy) {
		try {
			WishList castWishList = (WishList) objToCopy;

			values.put("RecordID", castWishList
					.getPrimaryKeyValue());
			values.put(COL_CATALOG_ID, castWishList.getCatalogID());
			values.put(COL_CUSTOMER_ID, castWishList.getCustomerID());
			values.put(COL_MANUFACTURER_ID, castWishList.getManufacturerID());
			values.put(COL_CATALOG_ORIGINAL_ID, castWishList
					.getCatalogOriginalID());
			values.put(COL_CUSTOMER_ORIGINAL_ID, castWishList
					.getCustomerOriginalID());
			values.put(COL_MANUFACTURER_ORIGINAL_ID, castWishList.getManufacturerOriginalID());

			return true;
		} catch (ClassCastException ex) {

			return false;
		}
	}

	public long getRecordID() {
		return this.recordID;
	}

	public void setRecordID(long value) {
		this.recordID = value;
	}

	public long getCatalogID() {
		return this.catalogID;
	}

	public void setCatalogID(long catalogID) {
		this.catalogID = catalogID;
	}

	public long getCustomerID() {
		return this.customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerOriginalID() {
		return this.CustomerOriginalID;
	}

	public void setCustomerOriginalID(String customerOriginalID) {
		this.CustomerOriginalID = customerOriginalID;
	}

	public String getCatalogOriginalID() {
		return this.CatalogOriginalID;
	}

	public void setCatalogOriginalID(String catalogOriginalID) {
		this.CatalogOriginalID = catalogOriginalID;
	}

	public long getManufacturerID() {
		return this.ManufacturerID;
	}

	public void setManufacturerID(long manufacturerID) {
		this.ManufacturerID = manufacturerID;
	}

	public String getManufacturerOriginalID() {
		return this.ManufacturerOriginalID;
	}

	public void setManufacturerOriginalID(String manufacturerOriginalID) {
		this.ManufacturerOriginalID = manufacturerOriginalID;
	}
}
