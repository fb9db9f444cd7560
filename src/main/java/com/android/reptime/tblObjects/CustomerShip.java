/*
 * Maps rows of the CustomerShip table, each holding a ship-to address, contact details and a
 * residential flag for a customer ID, exposed through ICustomer. getColumnNames gives the SQLite
 * schema. getListFromCursor reads rows into fresh instances and keeps those with a customer name.
 * The setProperty overloads set fields by column name, and setValues writes a record back into
 * ContentValues. The string helpers build display text from the stored fields, and getCustomer
 * loads the owning Customer on every call.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerShip extends AbstractTable implements ICustomer
{
    private static final long serialVersionUID = 88788885L;
    public static String syncQuery = "hhGetCustomerShip";
    public static String COL_CUSTOMER_ID = "CustomerID";
    public static String COL_CUSTOMER_NAME = "CustomerName";
    public static String COL_PHONE_NUMBER = "PhoneNumber";
    public static String COL_FAX = "Fax";
    public static String COL_EMAIL = "Email";
    public static String COL_ADDRESS_1 = "Address1";
    public static String COL_ADDRESS_2 = "Address2";
    public static String COL_CITY = "City";
    public static String COL_STATE_PROV = "StateProv";
    public static String COL_ZIP_POSTAL = "ZipPostal";
    public static final String COL_COUNTRY = "Country";
    /**
     * This column name starts in lowercase. setProperty matches it case-insensitively, but
     * getColumnNames and setValues use this exact spelling.
     */
    public static String COL_IS_RESIDENTIAL = "isResidential";
    private String address1;
    private String address2;
    private String city;
    private String country;
    private long customerID;
    private String customerName;
    private String email;
    private String fax;
    private String originalID;
    private long recordID;
    private String phoneNumber;
    private String stateProv;
    private String zipPostal;
    private boolean isResidential;

    public String getAddress1()
    {
        return address1;
    }

    public void setAddress1(String address1)
    {
        this.address1 = address1;
    }

    public String getAddress2()
    {
        return address2;
    }

    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }

    public String getAddressString()
    {
        // Address2 and its leading space are added only when StringUtil.isEmptyString reports it
        // non-empty. The result reads address1, a space, address2, and a one-line address gets no
        // trailing space.
        return StringUtil.nullToString(getAddress1())
                + (StringUtil.isEmptyString(getAddress2()) ? "" : " " + StringUtil.nullToString(getAddress2()));
    }

    public String getCSZString()
    {
        // Layout is city, a comma and space, state, a space, then zip. The separators are added
        // whether or not the parts are empty.
        return StringUtil.nullToString(getCity()) + ", " + StringUtil.nullToString(getStateProv()) + " " + StringUtil.nullToString(getZipPostal());
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getContactString()
    {
        // The formatted phone becomes "none" when it comes back null or as the literal text
        // "null". Email gets the same treatment when null or empty, so both slots after "ph:" and
        // "em:" always hold text.
        String value = StringUtil.formatPhoneNumber(StringUtil.nullToString(getPhoneNumber()));

        if (value == null || value.equals("null"))
            value = "none";

        String email = StringUtil.nullToString(getEmail());

        if (email == null || email.isEmpty())
            email = "none";

        return "ph: " + value + " em: " + email;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    @Override
    public long getCustomerID()
    {
        return customerID;
    }

    public void setCustomerID(long customerCorporateID)
    {
        this.customerID = customerCorporateID;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFax()
    {
        return fax;
    }

    public void setFax(String fax)
    {
        this.fax = fax;
    }

    public String getLocationString()
    {
        // Gives the same text as getAddressString and getCSZString joined by a newline, but builds
        // it inline, so a format change to either helper must be repeated here.
        return StringUtil.nullToString(getAddress1())
                + (StringUtil.isEmptyString(getAddress2()) ? "" : " " + StringUtil.nullToString(getAddress2())) + "\n"
                + StringUtil.nullToString(getCity()) + ", " + StringUtil.nullToString(getStateProv()) + " " + StringUtil.nullToString(getZipPostal());
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public long getRecordID()
    {
        return recordID;
    }

    @Override
    public void setRecordID(long recordID)
    {
        this.recordID = recordID;
    }

    public String getStateProv()
    {
        return stateProv;
    }

    public void setStateProv(String stateProv)
    {
        this.stateProv = stateProv;
    }

    public String getZipPostal()
    {
        return zipPostal;
    }

    public void setZipPostal(String zipPostal)
    {
        this.zipPostal = zipPostal;
    }

    @Override
    public HashMap<String, String> getColumnNames()
    {
        // Built once. The keys are the names setValues writes and the setProperty overloads match,
        // so a new column needs all three updated.
        if (columnNames == null)
        {
            columnNames = new HashMap<String, String>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put(CustomerShip.COL_CUSTOMER_ID, "INTEGER");
            columnNames.put(CustomerShip.COL_CUSTOMER_NAME, "TEXT");
            columnNames.put(CustomerShip.COL_PHONE_NUMBER, "TEXT");
            columnNames.put(CustomerShip.COL_FAX, "TEXT");
            columnNames.put(CustomerShip.COL_EMAIL, "TEXT");
            columnNames.put("OriginalID", "TEXT");
            columnNames.put(CustomerShip.COL_ADDRESS_1, "TEXT");
            columnNames.put(CustomerShip.COL_ADDRESS_2, "TEXT");
            columnNames.put(CustomerShip.COL_CITY, "TEXT");
            columnNames.put(CustomerShip.COL_STATE_PROV, "TEXT");
            columnNames.put(CustomerShip.COL_ZIP_POSTAL, "TEXT");
            columnNames.put(CustomerShip.COL_COUNTRY, "TEXT");
            columnNames.put(CustomerShip.COL_IS_RESIDENTIAL, "INTEGER");
        }
        return columnNames;
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor cursor)
    {
        ArrayList<ITable> customerShipList = new ArrayList<ITable>();

        cursor.moveToFirst();
        do
        {
            // Each row fills a new instance. Rows that leave CustomerName null are dropped, so
            // every returned entry has a non-null name for toString to show.
            CustomerShip item = (CustomerShip)getSingleFromCursor(cursor, new CustomerShip());

            // TODO: Figure out a smarter check...
            if (item.getCustomerName() != null)
                customerShipList.add(item);
        }
        while (cursor.moveToNext());

        return customerShipList;
    }

    @Override
    public long getPrimaryKeyValue()
    {
        return getRecordID();
    }

    @Override
    public void setProperty(String Type, String Value)
    {
        // Text columns match case-insensitively; unknown names are ignored and the field keeps its
        // value.
        if (Type.equalsIgnoreCase(CustomerShip.COL_CUSTOMER_NAME))
        {
            setCustomerName(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerShip.COL_PHONE_NUMBER))
        {
            setPhoneNumber(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerShip.COL_FAX))
        {
            setFax(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerShip.COL_EMAIL))
        {
            setEmail(Value);
        }
        else if (Type.equalsIgnoreCase("OriginalID"))
        {
            setOriginalID(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_ADDRESS_1))
        {
            setAddress1(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_ADDRESS_2))
        {
            setAddress2(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_CITY))
        {
            setCity(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_STATE_PROV))
        {
            setStateProv(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_ZIP_POSTAL))
        {
            setZipPostal(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_COUNTRY))
        {
            setCountry(Value);
        }
    }

    /**
     * This table has no REAL columns, so double values are ignored.
     */
    @Override
    public void setProperty(String Type, double Value)
    {
    }

    @Override
    public void setProperty(String Type, long Value)
    {
        // isResidential reads as true only for the value 1; any other number gives false.
        if (Type.equalsIgnoreCase("RecordID"))
        {
            setRecordID(Value);
        }
        else if (Type.equalsIgnoreCase(CustomerShip.COL_CUSTOMER_ID))
        {
            setCustomerID(Value);
        }
        else if(Type.equalsIgnoreCase(CustomerShip.COL_IS_RESIDENTIAL))
        {
            setResidential(Value == 1);
        }
    }

    @Override
    public boolean setValues(ContentValues values, ITable table)
    {
        try
        {
            // Fields come from table, not this instance. The cast runs first, so an argument of
            // another type returns false with values untouched.
            CustomerShip currentRecord = (CustomerShip) table;

            values.put("RecordID", currentRecord.getPrimaryKeyValue());
            values.put(CustomerShip.COL_CUSTOMER_ID, currentRecord.getCustomerID());
            values.put(CustomerShip.COL_CUSTOMER_NAME, currentRecord.getCustomerName());
            values.put(CustomerShip.COL_PHONE_NUMBER, currentRecord.getPhoneNumber());
            values.put(CustomerShip.COL_FAX, currentRecord.getFax());
            values.put(CustomerShip.COL_EMAIL, currentRecord.getEmail());
            values.put("OriginalID", currentRecord.getOriginalID());
            values.put(CustomerShip.COL_ADDRESS_1, currentRecord.getAddress1());
            values.put(CustomerShip.COL_ADDRESS_2, currentRecord.getAddress2());
            values.put(CustomerShip.COL_CITY, currentRecord.getCity());
            values.put(CustomerShip.COL_STATE_PROV, currentRecord.getStateProv());
            values.put(CustomerShip.COL_ZIP_POSTAL, currentRecord.getZipPostal());
            values.put(CustomerShip.COL_COUNTRY, currentRecord.getCountry());
            // Put as a Boolean, which Android stores as 1 or 0, matching the Value == 1 check in
            // the long setProperty.
            values.put(CustomerShip.COL_IS_RESIDENTIAL, currentRecord.isResidential());

            return true;
        }
        catch (ClassCastException ex)
        {
            // This should NEVER happen; however, if it does it will throw a
            // ClassCastException and return false.
            RTLogger.e("Class Cast Exception", "Could not cast ITable to CustomerShip", ex);
        }

        return false;
    }

    public CustomerShip()
    {
    }

    public String toString()
    {

        // A nameless record shows as an empty string instead of null.
        if (this.getCustomerName() == null)
            return "";
        else
            return this.getCustomerName();
    }

    public Customer getCustomer(Context context)
    {
        Customer customer = null;

        try
        {
            // Calls the inherited findByID for the Customer table with this record's customerID.
            // Nothing is cached, so each call repeats the lookup.
            customer = (Customer)CustomerShip.findByID(customerID, "Customer", context);
        } catch (Exception e)
        {
            RTLogger.e("CustomerShipGetCustomer", "Couldn't retrieve customer", e);
        } finally
        {
            // The return sits in finally, so the method always returns normally. It returns null
            // after a failed lookup, and any throwable from the lookup is discarded rather than
            // passed on.
            return customer;
        }
    }

    @Override
    public String getOriginalID()
    {
        return originalID;
    }

    public void setOriginalID(String originalID)
    {
        this.originalID = originalID;
    }

    public boolean isResidential()
    {
        return isResidential;
    }

    public void setResidential(boolean isResidential)
    {
        this.isResidential = isResidential;
    }

    @Override
    public String getTableName()
    {
        // The table name, the same as the class name.
        return "CustomerShip";
    }

    @Override
    public String getType()
    {
        return "ShipTo";
    }
}
