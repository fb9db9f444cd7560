/*
 * Maps rows of the SalespersonManufacturers table, each pairing a salesperson's record ID with a
 * manufacturer's record ID under its own record ID and an original ID. Values arrive by column
 * name through the setProperty overloads and leave through setValues. getManufacturer and
 * getSalesperson turn the two IDs into full objects through the inherited findByID. They query
 * again on every call, since nothing is cached.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class SalespersonManufacturer extends AbstractTable
{
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_SALESPERSON_ID = "SalespersonID";
	public static String syncQuery = "hhGetSalespersonManufacturers";
	/**
	 * Declared in this class, so each instance builds its own column map on first use.
	 */
	private HashMap<String, String> columnNames;

	private long manufacturerID;
	private String originalID;
	private long recordID;
	private long salespersonID;

	@Override
	public HashMap<String, String> getColumnNames()
	{
		if(columnNames == null)
		{
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_SALESPERSON_ID, "INTEGER");
			columnNames.put("OriginalID", "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor)
	{
		// As in Salesperson, the current row is read before moveToNext is tested.
		cursor.moveToFirst();
		ArrayList<ITable> list = new ArrayList<ITable>();
		do
		{
			ITable obj = getSingleFromCursor(cursor, new SalespersonManufacturer());
			list.add(obj);
		} while(cursor.moveToNext());
		return list;
	}

	@Override
	public long getPrimaryKeyValue()
	{
		return this.getRecordID();
	}

	@Override
	public void setProperty(String columnName, String value)
	{
		// Unlike the other tables, column names are matched ignoring case, so "originalid" also
		// sets the field.
		if(columnName.equalsIgnoreCase("OriginalID"))
			setOriginalID(value);
	}

	@Override
	public void setProperty(String columnName, double value)
	{
		// No properties in this class are Doubles.
	}

	@Override
	public void setProperty(String columnName, long value)
	{
		// Matching here also ignores case; the three INTEGER columns come through this overload.
		if(columnName.equalsIgnoreCase("RecordID"))
		{
			setRecordID(value);
		}
		else if(columnName.equalsIgnoreCase(COL_MANUFACTURER_ID))
		{
			setManufacturerID(value);
		}
		else if(columnName.equalsIgnoreCase(COL_SALESPERSON_ID))
		{
			setSalespersonID(value);
		}
	}

	@Override
	public boolean setValues(ContentValues values, ITable obj)
	{
		try
		{
			// An argument of another type throws here and yields false, without logging.
			SalespersonManufacturer salMan = (SalespersonManufacturer) obj;
			values.put("RecordID", salMan.getPrimaryKeyValue());
			values.put(COL_MANUFACTURER_ID, salMan.getManufacturerID());
			values.put(COL_SALESPERSON_ID, salMan.getSalespersonID());
			values.put("OriginalID", salMan.getOriginalID());
			return true;
		}
		catch(ClassCastException e)
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		// Manufacturer ID first, then salesperson ID: IDs 7 and 3 give "7:3".
		return (manufacturerID + ":" + salespersonID);
	}

	public Manufacturer getManufacturer(Context context)
	{
		try
		{
			// Looks up the Manufacturer table by manufacturerID on each call; any exception is
			// logged and null is returned.
			return (Manufacturer) findByID(manufacturerID, "Manufacturer", context);
		}
		catch(Exception e)
		{
			RTLogger.e(this.getClass(), "Error getting salesperson", e);
			return null;
		}
	}

	public long getManufacturerID()
	{
		return manufacturerID;
	}

	public void setManufacturerID(long manufacturerID)
	{
		this.manufacturerID = manufacturerID;
	}

	public String getOriginalID()
	{
		return originalID;
	}

	public void setOriginalID(String originalID)
	{
		this.originalID = originalID;
	}

	public long getRecordID()
	{
		return recordID;
	}

	public void setRecordID(long recordID)
	{
		this.recordID = recordID;
	}

	public Salesperson getSalesperson(Context context)
	{
		try
		{
			// Uses "Salespeople", the name that Salesperson.getTableName returns; any exception is
			// logged and null is returned.
			return (Salesperson) findByID(salespersonID, "Salespeople", context);
		}
		catch(Exception e)
		{
			RTLogger.e(this.getClass(), "Error getting salesperson", e);
			return null;
		}
	}

	public long getSalespersonID()
	{
		return salespersonID;
	}

	public void setSalespersonID(long salespersonID)
	{
		this.salespersonID = salespersonID;
	}

	@Override
	public String getTableName()
	{
		return "SalespersonManufacturers";
	}

}
