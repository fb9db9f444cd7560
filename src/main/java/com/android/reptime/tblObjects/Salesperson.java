/*
 * Maps rows of the Salespeople table to Salesperson objects and back. Each object holds name, ID,
 * PO prefix, email, phone number, password and an original ID alongside the numeric record ID.
 * getColumnNames declares the columns and their SQLite types, and the setProperty overloads accept
 * values by column name. setValues copies an instance into ContentValues, including the record ID.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class Salesperson extends AbstractTable
{
	public static final String COL_EMAIL = "Email";
	public static final String COL_PASSWORD = "Password";
	public static final String COL_PHONE_NUMBER = "phoneNumber";
	public static final String COL_PO_PREFIX = "POPrefix";
	public static final String COL_SALESPERSON_ID = "SalespersonID";
	public static final String COL_SALESPERSON_NAME = "SalespersonName";
	public static final String syncQuery = "hhGetSalespeople";

	private String email;
	private String originalID;
	private String password;
	private String phoneNumber;
	private String poPrefix;
	private long recordID;
	private String salespersonID;
	private String salespersonName;
	/**
	 * Declared in this class, so each instance builds and keeps its own column map on its first
	 * call to getColumnNames.
	 */
	private HashMap<String, String> columnNames;

	@Override
	public HashMap<String, String> getColumnNames()
	{
		if(columnNames == null)
		{
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_SALESPERSON_NAME, "TEXT");
			columnNames.put(COL_SALESPERSON_ID, "TEXT");
			columnNames.put(COL_PO_PREFIX, "TEXT");
			columnNames.put(COL_EMAIL, "TEXT");
			columnNames.put(COL_PHONE_NUMBER, "TEXT");
			// OriginalID has no COL_ constant and is matched by this literal name in setProperty
			// and setValues.
			columnNames.put("OriginalID", "TEXT");
			columnNames.put(COL_PASSWORD, "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor)
	{
		// The do/while reads the current row before testing moveToNext, so the row at moveToFirst
		// is always added before the loop can end.
		cursor.moveToFirst();
		ArrayList<ITable> list = new ArrayList<ITable>();
		do
		{
			ITable obj = getSingleFromCursor(cursor, new Salesperson());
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
		// Names are compared case-sensitively, and unlisted names are ignored.
		if(columnName.equals(COL_EMAIL))
		{
			setEmail(value);
		}
		else if(columnName.equals(COL_PO_PREFIX))
		{
			setPoPrefix(value);
		}
		else if(columnName.equals(COL_SALESPERSON_ID))
		{
			setSalespersonID(value);
		}
		else if(columnName.equals(COL_SALESPERSON_NAME))
		{
			setSalespersonName(value);
		}
		else if(columnName.equals(COL_PASSWORD))
		{
			setPassword(value);
		}
		else if(columnName.equals("OriginalID"))
		{
			setOriginalID(value);
		}
		else if(columnName.equals(COL_PHONE_NUMBER))
		{
			setPhoneNumber(value);
		}
	}

	@Override
	public void setProperty(String columnName, double value)
	{
		// No properties in this class are Doubles.
	}

	@Override
	public void setProperty(String columnName, long value)
	{
		// RecordID is the only INTEGER column.
		if(columnName.equals("RecordID"))
		{
			setRecordID(value);
		}
	}

	@Override
	public boolean setValues(ContentValues values, ITable obj)
	{
		try
		{
			Salesperson salesperson = (Salesperson) obj;
			// Unlike ReportOrders.setValues, the record ID is written here, taken through
			// getPrimaryKeyValue.
			values.put("RecordID", salesperson.getPrimaryKeyValue());
			values.put(COL_PO_PREFIX, salesperson.getPoPrefix());
			values.put(COL_EMAIL, salesperson.getEmail());
			values.put(COL_SALESPERSON_ID, salesperson.getSalespersonID());
			values.put(COL_SALESPERSON_NAME, salesperson.getSalespersonName());
			values.put(COL_PASSWORD, salesperson.getPassword());
			values.put(COL_PHONE_NUMBER, salesperson.getPhoneNumber());
			values.put("OriginalID", salesperson.getOriginalID());
			return true;
		}
		catch(ClassCastException e)
		{
			// A wrong argument type is logged with an empty message and reported as false.
			RTLogger.e("Salesperson", "", e);
			return false;
		}
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getOriginalID()
	{
		return originalID;
	}

	public void setOriginalID(String originalID)
	{
		this.originalID = originalID;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getPoPrefix()
	{
		return poPrefix;
	}

	public void setPoPrefix(String poPrefix)
	{
		this.poPrefix = poPrefix;
	}

	public long getRecordID()
	{
		return recordID;
	}

	public void setRecordID(long recordID)
	{
		this.recordID = recordID;
	}

	public String getSalespersonID()
	{
		return salespersonID;
	}

	public void setSalespersonID(String salespersonID)
	{
		this.salespersonID = salespersonID;
	}

	public String getSalespersonName()
	{
		return salespersonName;
	}

	public void setSalespersonName(String salespersonName)
	{
		this.salespersonName = salespersonName;
	}

	@Override
	public String getTableName()
	{
		// The table name differs from the class name; SalespersonManufacturer.getSalesperson looks
		// salespeople up by this same string.
		return "Salespeople";
	}

}
