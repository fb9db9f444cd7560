package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row object for the Divisions table. The column names are spelled out separately in
 * getColumnNames, setProperty and setValues, so all three must stay in agreement.
 */
public class Division extends AbstractTable implements Serializable {

    public static String syncQuery = "hhGetDivisions";

    private long recordID;
    private String divisionName;
    private String originalID;

    // Column Names
    public static final String COL_DIVISION_NAME = "DivisionName";

    /**
     * Get a {@link HashMap} of the table fields and their corresponding types
     *
     * @return {@link HashMap} &lt;{@link String}, {@link String}&gt;
     */
    @Override
    public HashMap<String, String> getColumnNames() {
        // The map is built once and cached in the inherited field, so later calls return the same
        // instance.
        if (columnNames == null) {
            columnNames = new HashMap<String, String>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put(COL_DIVISION_NAME, "TEXT");
            columnNames.put("OriginalID", "TEXT");
        }
        return columnNames;
    }

    /**
     * @param cursor to move through and add each record to the list
     * @return list of {@link ITable} objects
     */
    @Override
    public ArrayList<ITable> getListFromCursor(Cursor cursor) {
        // The cursor must hold at least one row, because the do/while reads the first row before
        // moveToNext is checked.
        cursor.moveToFirst();
        ArrayList<ITable> divisions = new ArrayList<ITable>();
        do {
            divisions.add(getSingleFromCursor(cursor, new Division()));
        } while (cursor.moveToNext());
        return divisions;
    }

    /**
     * @return the primary key value for this record
     */
    @Override
    public long getPrimaryKeyValue() {
        return getRecordID();
    }

    /**
     * Use the string field determine which {@link String} class property to set.
     *
     * @param field
     * @param value
     */
    @Override
    public void setProperty(String field, String value) {
        // Matching is case-sensitive here, unlike Manufacturer, so the cursor's column names must
        // match exactly.
        if (field.equals(COL_DIVISION_NAME)) {
            setDivisionName(value);
        } else if (field.equals("OriginalID")) {
            setOriginalID(value);
        }
    }

    /**
     * Use the string field determine which {@link Double} class property to set.
     *
     * @param field
     * @param value
     */
    @Override
    public void setProperty(String field, double value) {
        // No doubles to set
    }

    /**
     * Use the string field determine which {@link Long} class property to set.
     *
     * @param field
     * @param value
     */
    @Override
    public void setProperty(String field, long value) {
        if (field.equals("RecordID")) {
            setRecordID(value);
        }
    }

    /**
     * Returns false instead of throwing when table is not a Division. The cast comes first, so
     * values is left untouched in that case.
     */
    @Override
    public boolean setValues(ContentValues values, ITable table) {
        try {
            Division division = (Division) table;

            // The key is stored under "RecordID", the same name setProperty(String, long) reads
            // back.
            values.put("RecordID", division.getPrimaryKeyValue());
            values.put(COL_DIVISION_NAME, division.getDivisionName());
            values.put("OriginalID", division.getOriginalID());
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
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

    @Override
    public String getTableName() {
        return ITable.TABLE_DIVISIONS;
    }
}
