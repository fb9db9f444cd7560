/*
 * Maps rows of the CustomerNumber table, each tying a customer ID to a manufacturer ID along with
 * an account number, extension, discount, minimum order amounts, pricing method, price code, terms
 * and notes. getColumnNames gives each column's SQLite type. On reads, getListFromCursor hands a
 * fresh instance per row to the inherited getSingleFromCursor and keeps only rows linked to both
 * sides. The setProperty overloads set fields by column name, split by value type. On writes,
 * setValues copies a record's fields into ContentValues under the same names. getManufacturer
 * loads the linked Manufacturer on demand and caches it in the instance.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerNumber extends AbstractTable
{
    public static final String COL_CUSTOMER_NUMBER = "CustomerNumber";
    public static final String COL_EXTENSION = "Extension";
    public static final String COL_DISCOUNT_PERCENT = "DiscountPercent";
    public static final String COL_MANUFACTURER_ID = "ManufacturerID";
    public static final String COL_MIN_ORDER_AMT = "MinOrderAmt";
    public static final String COL_MIN_RE_ORDER_AMT = "MinReOrderAmt";
    public static final String COL_NOTES = "Notes";
    public static final String COL_PRICING_METHOD = "PricingMethod";
    public static final String COL_CUSTOMER_ID = "CustomerID";
    public static final String COL_PRICE_CODE = "PriceCode";
    public static final String COL_TERMS = "Terms";
    public static String syncQuery = "hhGetCustomerNumbers";
    private long customerID;
    private String customerNumber;
    private double discountPercent;
    private String extension;
    private long manufacturerID;
    private double minOrderAmt;
    private double minReOrderAmt;
    private String notes;
    private String priceCode;
    private String originalID;
    private String pricingMethod;
    private String terms;
    private long recordID;
    private ArrayList<ITable> customerNumbers;
    /**
     * Cache filled by getManufacturer; it stays null until a lookup succeeds.
     */
    private Manufacturer manufacturer;

    @Override
    public HashMap<String, String> getColumnNames()
    {
        // Built once and then reused. The keys are the exact column names that setValues writes
        // and the setProperty overloads match, so a new column needs an entry here, a put in
        // setValues and a branch in the setProperty overload for its type.
        if (columnNames == null)
        {
            columnNames = new HashMap<String, String>();
            // RecordID and OriginalID have no COL_ constant, so these literals must be kept
            // identical to the ones in setProperty and setValues.
            columnNames.put("RecordID", "INTEGER");
            columnNames.put(CustomerNumber.COL_CUSTOMER_ID, "INTEGER");
            columnNames.put(CustomerNumber.COL_CUSTOMER_NUMBER, "TEXT");
            columnNames.put(CustomerNumber.COL_EXTENSION, "TEXT");
            columnNames.put(CustomerNumber.COL_DISCOUNT_PERCENT, "REAL");
            columnNames.put(CustomerNumber.COL_MANUFACTURER_ID, "INTEGER");
            columnNames.put(CustomerNumber.COL_MIN_ORDER_AMT, "REAL");
            columnNames.put(CustomerNumber.COL_MIN_RE_ORDER_AMT, "REAL");
            columnNames.put(CustomerNumber.COL_NOTES, "TEXT");
            columnNames.put("OriginalID", "TEXT");
            columnNames.put(CustomerNumber.COL_PRICING_METHOD, "TEXT");
            columnNames.put(CustomerNumber.COL_PRICE_CODE, "TEXT");
            columnNames.put(CustomerNumber.COL_TERMS, "TEXT");
        }
        return columnNames;
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor cursor)
    {
        ArrayList<ITable> customerNumberList = new ArrayList<ITable>();

        cursor.moveToFirst();
        do
        {
            // A new CustomerNumber is used per row, so each list entry holds only that row's
            // values and this instance's fields are untouched. For example, a row with CustomerID
            // 12 and ManufacturerID 0 is read but not added.
            CustomerNumber currentNumber = (CustomerNumber) getSingleFromCursor(cursor, new CustomerNumber());
            // Only keep numbers linked to both a customer and a manufacturer
            if ((currentNumber.getCustomerID() > 0) && (currentNumber.getManufacturerID() > 0))
                customerNumberList.add(currentNumber);
        }
        while (cursor.moveToNext());

        return customerNumberList;
    }

    @Override
    public long getPrimaryKeyValue()
    {
        // RecordID is the primary key, and setValues writes it through this method into the
        // RecordID column.
        return getRecordID();
    }

    @Override
    public void setProperty(String Type, String Value)
    {
        // Names match case-insensitively, so "customernumber" also hits. A name not listed,
        // including any numeric column, is ignored and the field keeps its previous value.
        if (Type.equalsIgnoreCase("CustomerNumber"))
        {
            setCustomerNumber(Value);
        }
        else if (Type.equalsIgnoreCase("Extension"))
        {
            setExtension(Value);
        }
        else if (Type.equalsIgnoreCase("Terms"))
        {
            setTerms(Value);
        }
        else if (Type.equalsIgnoreCase("OriginalID"))
        {
            setOriginalID(Value);
        }
        else if (Type.equalsIgnoreCase("PricingMethod"))
        {
            setPricingMethod(Value);
        }
        else if (Type.equalsIgnoreCase("PriceCode"))
        {
            setPriceCode(Value);
        }
        else if (Type.equalsIgnoreCase("Notes"))
        {
            setNotes(Value);
        }
    }

    @Override
    public void setProperty(String Type, double Value)
    {
        // Only the three REAL columns are handled here. DiscountPercent is stored as given, with
        // no range check or scaling.
        if (Type.equalsIgnoreCase(CustomerNumber.COL_DISCOUNT_PERCENT))
        {
            setDiscountPercent(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerNumber.COL_MIN_ORDER_AMT))
        {
            setMinOrderAmt(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerNumber.COL_MIN_RE_ORDER_AMT))
        {
            setMinReOrderAmt(Value);
        }
    }

    @Override
    public void setProperty(String Type, long Value)
    {
        // The integer columns: RecordID, the key, plus the two IDs that getListFromCursor requires
        // to be above zero.
        if (Type.equalsIgnoreCase("RecordID"))
        {
            setRecordID(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerNumber.COL_CUSTOMER_ID))
        {
            setCustomerID(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerNumber.COL_MANUFACTURER_ID))
        {
            setManufacturerID(Value);
        }
    }

    @Override
    public boolean setValues(ContentValues values, ITable table)
    {
        try
        {
            // Fields are read from table, not from this instance, so one CustomerNumber can write
            // out another. If the argument is another type, the cast fails before any put, and
            // values is left unchanged.
            CustomerNumber currentNumber = (CustomerNumber) table;

            // Each key written here appears in getColumnNames with a matching type: text fields as
            // strings, percent and amounts as doubles, IDs as longs.
            values.put("RecordID", currentNumber.getPrimaryKeyValue());
            values.put(CustomerNumber.COL_CUSTOMER_ID, currentNumber.getCustomerID());
            values.put(CustomerNumber.COL_CUSTOMER_NUMBER, currentNumber.getCustomerNumber());
            values.put(CustomerNumber.COL_EXTENSION, currentNumber.getExtension());
            values.put("OriginalID", currentNumber.getOriginalID());
            values.put(CustomerNumber.COL_DISCOUNT_PERCENT, currentNumber.getDiscountPercent());
            values.put(CustomerNumber.COL_MANUFACTURER_ID, currentNumber.getManufacturerID());
            values.put(CustomerNumber.COL_MIN_ORDER_AMT, currentNumber.getMinOrderAmt());
            values.put(CustomerNumber.COL_MIN_RE_ORDER_AMT, currentNumber.getMinReOrderAmt());
            values.put(CustomerNumber.COL_NOTES, currentNumber.getNotes());
            values.put(CustomerNumber.COL_PRICING_METHOD, currentNumber.getPricingMethod());
            values.put(CustomerNumber.COL_PRICE_CODE, currentNumber.getPriceCode());
            values.put(CustomerNumber.COL_TERMS, currentNumber.getTerms());

            return true;
        }
        catch (ClassCastException ex)
        {
            // This should NEVER happen; however, if it does it will throw a
            // ClassCastException and return false.
            RTLogger.e("Class Cast Exception", "Could not cast ITable to CustomerNumber", ex);
        }

        return false;
    }

    public CustomerNumber()
    {
    }

    public long getCustomerID()
    {
        return customerID;
    }

    public void setCustomerID(long customerID)
    {
        this.customerID = customerID;
    }

    public String getCustomerNumber()
    {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber)
    {
        this.customerNumber = customerNumber;
    }

    public double getDiscountPercent()
    {
        return discountPercent;
    }

    public void setDiscountPercent(double discountPercent)
    {
        this.discountPercent = discountPercent;
    }

    public String getExtension()
    {
        return extension;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    /**
     * On the first call, looks up the Manufacturer row with this record's ManufacturerID and
     * caches it. Later calls return the cached object without a new lookup, even if
     * setManufacturerID has since changed the ID.
     */
    public Manufacturer getManufacturer(Context context)
    {
        if (this.manufacturer == null)
        {
            try
            {
                this.manufacturer = (Manufacturer) Manufacturer.findByID(getManufacturerID(), "Manufacturer", context);
            }
            catch (Exception e)
            {
                // On failure the error is logged and null is returned. The cache stays empty, so
                // the next call tries the lookup again.
                RTLogger.e(this.getClass(), "Error retrieving manufacturer", e);
            }
        }

        return this.manufacturer;
    }

    public long getManufacturerID()
    {
        return manufacturerID;
    }

    public void setManufacturerID(long manufacturerID)
    {
        this.manufacturerID = manufacturerID;
    }

    public double getMinOrderAmt()
    {
        return minOrderAmt;
    }

    public void setMinOrderAmt(double minOrderAmt)
    {
        this.minOrderAmt = minOrderAmt;
    }

    public double getMinReOrderAmt()
    {
        return minReOrderAmt;
    }

    public void setMinReOrderAmt(double minReOrderAmt)
    {
        this.minReOrderAmt = minReOrderAmt;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getOriginalID()
    {
        return originalID;
    }

    public void setOriginalID(String originalID)
    {
        this.originalID = originalID;
    }

    public String getPriceCode()
    {
        return priceCode;
    }

    public void setPriceCode(String priceCode)
    {
        this.priceCode = priceCode;
    }

    public String getPricingMethod()
    {
        return pricingMethod;
    }

    public void setPricingMethod(String pricingMethod)
    {
        this.pricingMethod = pricingMethod;
    }

    public long getRecordID()
    {
        return recordID;
    }

    public void setRecordID(long recordID)
    {
        this.recordID = recordID;
    }

    public String getTerms()
    {
        return terms;
    }

    public void setTerms(String terms)
    {
        this.terms = terms;
    }

    @Override
    public String getTableName()
    {
        // The table name for this record type; it is the same as the class name.
        return "CustomerNumber";
    }
}
