/*
 * Maps rows of the CustomerSalespeople table, each linking a customer ID to a salesperson ID, with
 * a flag for a secondary assignment. getColumnNames gives the SQLite schema, and getListFromCursor
 * turns every cursor row into a fresh instance. The setProperty overloads set fields by exact
 * column name, and setValues copies a record back into ContentValues for writing.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Links a customer to a salesperson, optionally as a secondary salesperson.
 */
public class CustomerSalesperson extends AbstractTable
{
    public static final String syncQuery = "hhGetCustomerSalespeople";
    public static final String COL_CUSTOMER_ID = "CustomerID";
    public static final String COL_SALESPERSON_ID = "SalespersonID";
    public static final String COL_IS_SECONDARY = "IsSecondary";

    private long customerID;
    private String originalID;
    private long recordID;
    private long salespersonID;
    private boolean isSecondary;
    /**
     * This class declares its own map, which hides the superclass field of the same name;
     * getColumnNames fills and returns this one.
     */
    private HashMap<String, String> columnNames;

    @Override
    public HashMap<String, String> getColumnNames()
    {
        if (this.columnNames == null)
        {
            this.columnNames = new HashMap<String, String>();
            this.columnNames.put("RecordID", "INTEGER");
            this.columnNames.put(CustomerSalesperson.COL_CUSTOMER_ID, "INTEGER");
            this.columnNames.put(CustomerSalesperson.COL_SALESPERSON_ID, "INTEGER");
            this.columnNames.put("OriginalID", "TEXT");
            // IsSecondary is a boolean kept in an INTEGER column.
            this.columnNames.put(CustomerSalesperson.COL_IS_SECONDARY, "INTEGER");
        }
        return this.columnNames;
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor cursor)
    {
        ArrayList<ITable> customerSalespeople = new ArrayList<ITable>();

        // An empty cursor gives an empty list. Unlike the other tables here, no row is filtered
        // out.
        if (!cursor.moveToFirst())
            return customerSalespeople;
        do
        {
            customerSalespeople.add(getSingleFromCursor(cursor, new CustomerSalesperson()));

        }
        while (cursor.moveToNext());

        return customerSalespeople;
    }

    @Override
    public long getPrimaryKeyValue()
    {
        return getRecordID();
    }

    @Override
    public void setProperty(String Type, String Value)
    {
        // Matching is case-sensitive here, so names must be spelled exactly as in getColumnNames.
        // Any other name is ignored.
        if (Type.equals("OriginalID"))
            setOriginalID(Value);
    }

    @Override
    public void setProperty(String Type, long Value)
    {
        // For IsSecondary, only the value 1 marks a secondary link; 0, 2 or -1 all read as false.
        if (Type.equals("RecordID"))
            setRecordID(Value);
        else if (Type.equals(CustomerSalesperson.COL_CUSTOMER_ID))
            setCustomerID(Value);
        else if (Type.equals(CustomerSalesperson.COL_SALESPERSON_ID))
            setSalespersonID(Value);
        else if (Type.equals(CustomerSalesperson.COL_IS_SECONDARY))
            setIsSecondary(Value == 1);
    }

    /**
     * This table has no REAL columns, so double values are ignored.
     */
    @Override
    public void setProperty(String Type, double Value)
    {
    }

    @Override
    public boolean setValues(ContentValues values, ITable table)
    {
        try
        {
            CustomerSalesperson currentRecord = (CustomerSalesperson) table;

            values.put("RecordID", currentRecord.getPrimaryKeyValue());
            values.put(CustomerSalesperson.COL_CUSTOMER_ID, currentRecord.getCustomerID());
            values.put(CustomerSalesperson.COL_SALESPERSON_ID, currentRecord.getSalespersonID());
            // The flag goes in as a Boolean, which Android stores as 1 or 0, the form the long
            // setProperty reads back.
            values.put(CustomerSalesperson.COL_IS_SECONDARY, currentRecord.isSecondary());
            values.put("OriginalID", currentRecord.getOriginalID());

            return true;
        }
        catch (ClassCastException ex)
        {
            // Logs with an empty message and reports failure. Nothing has been put, because the
            // cast runs before any put.
            RTLogger.e("CustomerSalesperson", "", ex);
            return false;
        }
    }

    public long getCustomerID()
    {
        return customerID;
    }

    public void setCustomerID(long customerID)
    {
        this.customerID = customerID;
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

    public long getSalespersonID()
    {
        return salespersonID;
    }

    public void setSalespersonID(long salespersonID)
    {
        this.salespersonID = salespersonID;
    }

    public boolean isSecondary()
    {
        return isSecondary;
    }

    public void setIsSecondary(boolean isSecondary)
    {
        this.isSecondary = isSecondary;
    }

    @Override
    public String getTableName()
    {
        // The table name is plural and differs from the class name.
        return "CustomerSalespeople";
    }
}
