/*
 * Maps one row of the Seasons table to a serializable Java object and back. getColumnNames gives
 * each column's SQL type. The setProperty overloads fill one field per call, with the setter
 * chosen by the value's type. setValues copies another Season's fields into ContentValues under
 * the same column keys. Start and end dates are stored as TEXT, so they pass through
 * RT_DateFormater in both directions.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Season extends AbstractTable
		implements Serializable
{
	public static final String COL_RECORD_ID = "RecordID";
	public static final String COL_SEASONAL_NAME = "SeasonalName";
	public static final String COL_START_DATE = "StartDate";
	public static final String COL_END_DATE = "EndDate";

	public static String syncQuery = "hhGetSeasons";

	private long recordID;
	private String seasonalName;
	private Date startDate;
	private Date endDate;
	private String originalID;

	/**
	 * Built on the first call and cached in the inherited columnNames field, so later calls return
	 * the same map; its keys are the column names that setValues and setProperty also use.
	 */
	public HashMap<String, String> getColumnNames()
	{
		if (this.columnNames == null)
		{
			this.columnNames = new HashMap<String, String>();

			this.columnNames.put(COL_RECORD_ID, "INTEGER");
			this.columnNames.put(COL_SEASONAL_NAME, "TEXT");
			this.columnNames.put(COL_START_DATE, "TEXT");
			this.columnNames.put(COL_END_DATE, "TEXT");
			this.columnNames.put("OriginalID", "TEXT");
		}

		return this.columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor) {
		// The do-while reads the current row before moveToNext is tested, so the first row is
		// always consumed and the cursor is expected to hold at least one row.
		cursor.moveToFirst();

		ArrayList<ITable> seasonList = new ArrayList<ITable>();

		do
		{
			// Each row fills a new Season rather than this one, so the returned list holds
			// separate objects.
			seasonList.add(this.getSingleFromCursor(cursor, new Season()));
		} while(cursor.moveToNext());

		return seasonList;
	}

	public long getPrimaryKeyValue()
	{
		return this.getRecordID();
	}

	@Override
	public String getTableName()
	{
		return "Seasons";
	}

	/**
	 * No Seasons column is REAL, so double values are ignored.
	 */
	public void setProperty(String propName, double value)
	{

	}

	/**
	 * RecordID comes through the long overload; any unrecognised name falls through every branch
	 * and changes nothing.
	 */
	public void setProperty(String propName, String value)
	{
		if (propName.equals(COL_SEASONAL_NAME))
		{
			this.setSeasonalName(value);
		}
		
		else if (propName.equals(COL_START_DATE))
		{
			// A value that fails to parse is logged and the date is set to null, so a bad date
			// does not stop the rest of the row from loading.
			try
			{
				this.setStartDate(RT_DateFormater.parseDateTime(value));
			}
			catch (ParseException e)
			{
				RTLogger.e("StartDateParse","Error parrsing Start Date Value for '"+value+"'",e);
				this.setStartDate(null);
			}
		}
		else if (propName.equals(COL_END_DATE))
		{
			try
			{
				this.setEndDate(RT_DateFormater.parseDateTime(value));
			}
			catch (ParseException e)
			{
				RTLogger.e("EndDateParse","Error parrsing Start Date Value for '"+value+"'",e);
				this.setEndDate(null);
			}
		}
		else if (propName.equals("OriginalID"))
		{
			this.setOriginalID(value);
		}
	}

	public void setProperty(String propName, long value)
	{
		if (propName.equals(COL_RECORD_ID))
		{
			this.setRecordID(value);
		}
	}

	public boolean setValues(ContentValues values, ITable objToCopy) {
		try
		{
			Season castSeason = (Season)objToCopy;

			values.put(COL_RECORD_ID, castSeason.getPrimaryKeyValue());
			values.put(COL_SEASONAL_NAME, castSeason.getSeasonalName());
			values.put("OriginalID", castSeason.getOriginalID());
			values.put(COL_START_DATE, RT_DateFormater.format(castSeason.getStartDate()));
			values.put(COL_END_DATE, RT_DateFormater.format(castSeason.getEndDate()));

			return true;
		}
		catch(ClassCastException ex)
		{
			return false;
		}
	}

	public long getRecordID()
	{
		return this.recordID;
	}

	public void setRecordID(long value)
	{
		this.recordID = value;
	}

	public String getSeasonalName() {
		return this.seasonalName;
	}

	public void setSeasonalName(String seasonalName) {
		this.seasonalName = seasonalName;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getOriginalID() {
		return this.originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}
}
