/*
 * Maps one deleted order to and from a row of the local SQLite table DeletedOrders, and reads the
 * rows linked to it. getColumnNames declares the column types, the setProperty overloads copy
 * typed column values into fields, and setValues copies fields back into ContentValues for a
 * write. Dates travel as text through RT_DateFormater, and a date that fails to parse becomes
 * null. The getters that take a Context load the customer, ship-to, manufacturer and detail lines
 * through SQLiteHandler once and cache them in fields, while the no-argument getters only return
 * what is cached. Totals and item counts come either from SQL over DeletedOrderDetail rows whose
 * OrderID equals this recordID, or from the cached detail list.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.OrderType;
import com.android.reptime.json.OrderTypeSerializer;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DeletedOrders extends AbstractTable implements
        Serializable {

    /**
     * Fixed stream version; Java serialization refuses a stored object whose recorded value
     * differs from this one.
     */
    private static final long serialVersionUID = 2030L;

    /**
     * Primary key of the row. It is returned by getPrimaryKeyValue, it is the OrderID used to find
     * detail rows, and equals compares only this value when the other order's ID is positive.
     */
    private long recordID;
    private String alternateID;

    /**
     * Kept in step with the cached customer only by setCustomer. setCustomerID alone leaves the
     * cached object in place, so getCustomer(Context) keeps returning the old customer.
     */
    private long customerID;
    private Customer customer;

    /**
     * setManufacturer does not touch this ID, and getManufacturer(Context) looks up the
     * manufacturer by this ID only while the cache is null.
     */
    private long manufacturerID;
    private Manufacturer manufacturer;

    private long customerShipID;
    /**
     * Transient, so a serialized copy keeps customerShipID but drops the cached ship-to object;
     * getCustomerShip(Context) reloads it on the copy.
     */
    private transient CustomerShip customerShip;
    private String po;
    private String orderWriterCode;
    /**
     * May be null on a fresh object, but getOrderDate replaces null with the current time and
     * keeps it, so the first read fixes the value.
     */
    private Date orderDate;
    private Date shipDate;
    private Date cancelDate;
    private Date sentToCust;
    private Date dateDeleted;
    private String userDeleted;
    private String buyerName;
    private String shipVia;
    private String terms;
    private String cardNumber;
    private String orderCode;
    private String notes;
    private String specialInstructions;
    /**
     * Stored as an INTEGER column and read back as true only when the stored value is exactly 1.
     */
    private boolean acceptBackOrders;
    /**
     * Percentage off the whole order: totals multiply by (1 - orderDiscount/100), so 10 means ten
     * percent off. Values of zero or below are never applied.
     */
    private double orderDiscount;
    private String season;
    /**
     * Written by getOrderTotal(Context) and setOrderTotal. getOrderTotal() recomputes from the
     * cached details and does not read this field.
     */
    private double orderTotal;
    /**
     * Written to JSON through OrderTypeSerializer. When it matches OrderType.TOTAL_ONLY, both
     * detail loading and total calculation take the price-only path.
     */
    @JsonSerialize(using = OrderTypeSerializer.class)
    private String orderType;
    private String orderLink;
    /**
     * Null means the lines have not been loaded yet, and getDetails(Context) queries the database
     * only in that state. Calling getDetails() first stores an empty list, and a later
     * getDetails(Context) then skips the query and also returns that empty list.
     */
    private ArrayList<DeletedOrderDetail> details;

    /**
     * Kept only in memory: getColumnNames has no NewAccount entry, and neither setProperty nor
     * setValues reads or writes it.
     */
    private boolean newAccount;

    /**
     * Text columns that are copied as-is between the row and these fields; they also feed
     * hashCode, apart from originalCustomerShipID.
     */
    private String originalCustomerID,
                            originalCustomerShipID,
                            originalManufacturerID;


    private String companyIP;

    /**
     * Column-name keys shared by setProperty and setValues; each must match a key in
     * getColumnNames. RecordID has no constant and is written out literally where it is used.
     */
    public static final String
            COL_NOTES = "Notes",
            COL_SPECIAL_INSTRUCTIONS = "SpecialInstructions",
            COL_ORDER_LINK = "OrderLink",
            COL_CUSTOMER_SHIP_ID = "CustomerShipID",
            COL_ALTERNATE_ID = "AlternateID",
            COL_DATE_DELETED = "DateDeleted",
            COL_COMPANY_IP = "CompanyIP",
            COL_ACCEPT_BACKORDERS = "AcceptBackOrders",
            COL_ORDER_TYPE = "OrderType",
            COL_ORDER_CODE = "OrderCode",
            COL_CANCEL_DATE = "CancelDate";

    /**
     * Static and mutable, so one value is shared by every instance; it starts empty.
     */
    public static String syncQuery = "";
    public static final String COL_USER_DELETED = "UserDeleted";
    public static final String COL_SENT_TO_CUST = "SentToCust";
    public static final String COL_ORDER_DISCOUNT = "OrderDiscount";
    public static final String COL_SEASON = "Season";
    public static final String COL_BUYER_NAME = "BuyerName";
    public static final String COL_SHIP_VIA = "ShipVia";
    public static final String COL_ORDER_DATE = "OrderDate";
    public static final String COL_SHIP_DATE = "ShipDate";
    public static final String COL_PO = "PO";
    public static final String COL_ORDER_WRITER_CODE = "OrderWriterCode";
    public static final String COL_MANUFACTURER_ID = "ManufacturerID";
    public static final String COL_CUSTOMER_ID = "CustomerID";
    public static final String COL_TERMS = "Terms";
    public static final String COL_CARD_NUMBER = "CardNumber";

    /**
     * COL_NEW_ACCOUNT has no entry in getColumnNames and no branch in setProperty.
     */
    public static final String
            COL_ORIGINAL_CUSTOMER_ID = "OriginalCustomerID",
            COL_ORIGINAL_CUSTOMER_SHIP_ID = "OriginalCustomerShipID",
            COL_ORIGINAL_MANUFACTURER_ID = "OriginalManufacturerID",
            COL_NEW_ACCOUNT = "NewAccount";

    /**
     * Leaves every field at its default; getListFromCursor creates instances this way and then
     * fills them from the cursor.
     */
    public DeletedOrders() {
    }

    /**
     * Mixes the customer, ship-to and manufacturer IDs, PO, the three order dates, recordID,
     * alternateID and two of the original IDs using the usual factor of 31. Each long is folded by
     * XORing its high 32 bits onto its low 32 bits. orderDate is read from the field, not through
     * getOrderDate, so a null date adds 0 and the current time is never filled in.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + (int) (this.customerID ^ (this.customerID >>> 32));
        hash = 31 * hash + (int) (this.customerShipID ^ (this.customerShipID >>> 32));
        hash = 31 * hash + (int) (this.manufacturerID ^ (this.manufacturerID >>> 32));
        hash = 31 * hash + (this.po != null ? this.po.hashCode() : 0);
        hash = 31 * hash + (this.orderDate != null ? this.orderDate.hashCode() : 0);
        hash = 31 * hash + (this.shipDate != null ? this.shipDate.hashCode() : 0);
        hash = 31 * hash + (this.cancelDate != null ? this.cancelDate.hashCode() : 0);
        hash = 31 * hash + (int) (this.recordID ^ (this.recordID >>> 32));
        hash = 31 * hash + (this.alternateID != null ? this.alternateID.hashCode() : 0);
        hash = 31 * hash + (this.originalCustomerID != null ? this.originalCustomerID.hashCode() : 0);
        hash = 31 * hash + (this.originalManufacturerID != null ? this.originalManufacturerID.hashCode() : 0);
        // Equals 38 times the running hash, wrapping on int overflow; for example, 10 becomes 380.
        hash = 37 * hash + hash;
        return hash;
    }

    /**
     * When the other order has a positive recordID, equality means the two recordIDs match and
     * nothing else is compared. Otherwise the method compares hash codes, so two unsaved orders
     * that agree on every hashed field are equal even if their notes or totals differ. Only the
     * other order's ID picks the branch: this order with ID 5 against one with ID 0 falls back to
     * hash comparison.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so a null argument returns false before the cast.
        if (!(object instanceof DeletedOrders)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        DeletedOrders other = (DeletedOrders) object;
        if (other.getRecordID() > 0) {
            if (other.getRecordID() != getRecordID()) {
                return false;
            }
        } else {
            if (object.hashCode() != this.hashCode()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Delegates to AbstractTable, so no order fields are added to the text here.
        return super.toString();
    }

    /* (non-Javadoc)
	 * @see com.android.reptime.tblObjects.ITable#getColumnNames()
	 */
    @Override
    public HashMap<String, String> getColumnNames() {
        // Built on the first call and cached in the inherited columnNames field; later calls
        // return the same map. Dates are TEXT in RT_DateFormater's format, booleans are INTEGER
        // and the discount is REAL. The map has no OrderTotal column, so the total is always
        // derived from detail rows.
        if (columnNames == null) {
            columnNames = new HashMap<String, String>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put("CustomerID", "INTEGER");
            columnNames.put("CustomerShipID", "INTEGER");
            columnNames.put("ManufacturerID", "INTEGER");
            columnNames.put("PO", "TEXT");
            columnNames.put("OrderWriterCode", "TEXT");
            columnNames.put("OrderDate", "TEXT");
            columnNames.put("ShipDate", "TEXT");
            columnNames.put("CancelDate", "TEXT");
            columnNames.put("SentToCust", "TEXT");
            columnNames.put("BuyerName", "TEXT");
            columnNames.put("ShipVia", "TEXT");
            columnNames.put("Terms", "TEXT");
            columnNames.put("CardNumber", "TEXT");
            columnNames.put("OrderCode", "TEXT");
            columnNames.put("Notes", "TEXT");
            columnNames.put("SpecialInstructions", "TEXT");
            columnNames.put("AcceptBackOrders", "INTEGER");
            columnNames.put("OrderDiscount", "REAL");
            columnNames.put("Season", "TEXT");
            columnNames.put("AlternateID", "TEXT");
            columnNames.put("OriginalCustomerID", "TEXT");
            columnNames.put("OriginalCustomerShipID", "TEXT");
            columnNames.put("OriginalManufacturerID", "TEXT");
            columnNames.put("OrderType", "TEXT");
            columnNames.put("OrderLink", "TEXT");
            columnNames.put("UserDeleted", "TEXT");
            columnNames.put("DateDeleted", "TEXT");
            columnNames.put("CompanyIP", "TEXT");
        }
        return columnNames;
    }

    /**
     * Turns every row into a new DeletedOrders through the inherited getSingleFromCursor. The
     * do-while reads the current row before it checks moveToNext, so the cursor must hold at least
     * one row. The cursor is not closed here and stays the caller's to close.
     */
    public ArrayList<ITable> getListFromCursor(Cursor resultSet) {
        resultSet.moveToFirst();
        ArrayList<ITable> objects = new ArrayList<ITable>();
        do {
            DeletedOrders o = new DeletedOrders();
            objects.add(getSingleFromCursor(resultSet, o));
        } while (resultSet.moveToNext());
        return objects;
    }

    /**
     * The key used for this table is recordID.
     */
    public long getPrimaryKeyValue() {
        return this.getRecordID();
    }

    public String getTableName() {
        return "DeletedOrders";
    }

    /**
     * OrderDiscount is the only REAL column; any other name is ignored without error.
     */
    public void setProperty(String columnName, double aDouble) {
        if (columnName.equals(COL_ORDER_DISCOUNT)) {
            setOrderDiscount(aDouble);
        }
    }

    /**
     * INTEGER columns. AcceptBackOrders becomes true only for 1, so 0, 2 or -1 all read as false.
     * Unknown names, including text or real columns, are ignored without error.
     */
    public void setProperty(String columnName, long aLong) {
        if (columnName.equals("RecordID")) {
            setRecordID(aLong);
        } else if (columnName.equals(COL_CUSTOMER_ID)) {
            setCustomerID(aLong);
        } else if (columnName.equals(COL_CUSTOMER_SHIP_ID)) {
            setCustomerShipID(aLong);
        } else if (columnName.equals(COL_MANUFACTURER_ID)) {
            setManufacturerID(aLong);
        } else if (columnName.equals(COL_ACCEPT_BACKORDERS)) {
            setAcceptBackOrders(aLong == 1);
        }

    }

    /**
     * TEXT columns. The five date columns are parsed, and on a parse failure the error is logged
     * and the field is set to null, so one bad date does not stop the rest of the row from
     * loading. Any other unmatched name is ignored.
     */
    public void setProperty(String columnName, String aString) {
        if (columnName.equals(COL_ALTERNATE_ID)) {
            setAlternateID(aString);
        } else if (columnName.equals(COL_ORIGINAL_CUSTOMER_ID)) {
            setOriginalCustomerID(aString);
        } else if (columnName.equals(COL_ORIGINAL_CUSTOMER_SHIP_ID)) {
            setOriginalCustomerShipID(aString);
        } else if (columnName.equals(COL_ORIGINAL_MANUFACTURER_ID)) {
            setOriginalManufacturerID(aString);
        } else if (columnName.equals(COL_CANCEL_DATE)) {
            try {
                setCancelDate(RT_DateFormater.parse(aString));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Cancel Date Parse Exception", e);
                setCancelDate(null);
            }
        } else if (columnName.equals(COL_ORDER_DATE)) {
            try {
                setOrderDate(RT_DateFormater.parse(aString));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Order Date Parse Exception", e);
                setOrderDate(null);
            }
        } else if (columnName.equals(COL_SHIP_DATE)) {
            try {
                setShipDate(RT_DateFormater.parse(aString));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Ship Date Parse Exception", e);
                setShipDate(null);
            }
        } else if (columnName.equals(COL_SENT_TO_CUST)) {
            try {
                setSentToCust(RT_DateFormater.parse(aString));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Sent to cust Parse Exception", e);
                setSentToCust(null);
            }
        } else if (columnName.equals(COL_BUYER_NAME)) {
            setBuyerName(aString);
        } else if (columnName.equals(COL_NOTES)) {
            setNotes(aString);
        } else if (columnName.equals(COL_ORDER_CODE)) {
            setOrderCode(aString);
        } else if (columnName.equals(COL_ORDER_WRITER_CODE)) {
            setOrderWriterCode(aString);
        } else if (columnName.equals(COL_PO)) {
            setPo(aString);
        } else if (columnName.equals(COL_SHIP_VIA)) {
            setShipVia(aString);
        } else if (columnName.equals(COL_SPECIAL_INSTRUCTIONS)) {
            setSpecialInstructions(aString);
        } else if (columnName.equals(COL_TERMS)) {
            setTerms(aString);
        } else if (columnName.equals(COL_CARD_NUMBER)) {
            setCardNumber(aString);
        } else if (columnName.equals(COL_SEASON)) {
            setSeason(aString);
        } else if (columnName.equals(COL_ORDER_TYPE)) {
            setOrderType(aString);
        } else if (columnName.equals(COL_ORDER_LINK)) {
            setOrderLink(aString);
        } else if (columnName.equals(COL_COMPANY_IP)) {
            setCompanyIP(aString);
        } else if (columnName.equals(COL_DATE_DELETED)) {
            try {
                setDateDeleted(RT_DateFormater.parse(aString));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Date Deleted Parse Exception", e);
                setDateDeleted(null);
            }
        } else if (columnName.equals(COL_USER_DELETED)) {
            setUserDeleted(aString);
        }
    }

    /**
     * Copies the fields of the object argument, not of this instance, into values. The cast is the
     * first step, so a wrong type returns false before anything has been put. RecordID is never
     * put, which leaves the key to the caller or the database.
     */
    public boolean setValues(ContentValues values, ITable object) {
        try {
            DeletedOrders item = (DeletedOrders) object;
            values.put(COL_CUSTOMER_ID, item.getCustomerID());
            values.put(COL_CUSTOMER_SHIP_ID, item.getCustomerShipID());
            values.put(COL_MANUFACTURER_ID, item.getManufacturerID());
            values.put(COL_PO, item.getPo());
            values.put(COL_ORDER_WRITER_CODE, item.getOrderWriterCode());
            // Always written: getOrderDate substitutes the current time for a null date, so a new
            // row never lacks an order date.
            values.put(COL_ORDER_DATE, RT_DateFormater.format(item.getOrderDate()));
            // Ship, cancel, sent-to-customer and deleted dates are put only when set. A null
            // therefore leaves the key out of values instead of writing NULL, and an update built
            // from these values keeps whatever date was stored before.
            if (item.getShipDate() != null)
                values.put(COL_SHIP_DATE, RT_DateFormater.format(item.getShipDate()));
            if (item.cancelDate != null)
                values.put(COL_CANCEL_DATE, RT_DateFormater.format(item.getCancelDate()));
            if (item.sentToCust != null)
                values.put(COL_SENT_TO_CUST, RT_DateFormater.format(item.getSentToCust()));
            values.put(COL_BUYER_NAME, item.getBuyerName());
            values.put(COL_SHIP_VIA, item.getShipVia());
            values.put(COL_TERMS, item.getTerms());
            values.put(COL_CARD_NUMBER, item.getCardNumber());
            values.put(COL_ORDER_CODE, item.getOrderCode());
            values.put(COL_NOTES, item.getNotes());
            values.put(COL_SPECIAL_INSTRUCTIONS, item.getSpecialInstructions());
            // ContentValues holds a Boolean, which SQLite stores as 1 or 0; this matches the aLong
            // == 1 test in setProperty.
            values.put(COL_ACCEPT_BACKORDERS, item.isAcceptBackOrders());
            values.put(COL_SEASON, item.getSeason());
            values.put(COL_ORDER_DISCOUNT, item.getOrderDiscount());
            values.put(COL_ALTERNATE_ID, item.getAlternateID());
            values.put(COL_ORIGINAL_CUSTOMER_ID, item.getOriginalCustomerID());
            values.put(COL_ORIGINAL_CUSTOMER_SHIP_ID, item.getOriginalCustomerShipID());
            values.put(COL_ORIGINAL_MANUFACTURER_ID, item.getOriginalManufacturerID());
            values.put(COL_ORDER_TYPE, item.getOrderType());
            values.put(COL_ORDER_LINK, item.getOrderLink());
            values.put(COL_USER_DELETED, item.getUserDeleted());
            if (item.getDateDeleted() != null)
                values.put(COL_DATE_DELETED, RT_DateFormater.format(item.getDateDeleted()));
            values.put(COL_COMPANY_IP, item.getCompanyIP());
        } catch (ClassCastException cce) {
            return false;
        }
        return true;
    }

    /**
     * @return the alternateID
     */
    public String getAlternateID() {
        return alternateID;
    }

    /**
     * @param alternateID the alternateID to set
     */
    public void setAlternateID(String alternateID) {
        this.alternateID = alternateID;
    }


    /**
     * @return the buyerName
     */
    public String getBuyerName() {
        return buyerName;
    }

    /**
     * @param buyerName the buyerName to set
     */
    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    /**
     * @return the cancelDate
     */
    public Date getCancelDate() {
        return cancelDate;
    }

    /**
     * @param cancelDate the cancelDate to set
     */
    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    /**
     * @return the cardNumber
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * @param cardNumber the cardNumber to set
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * @return the companyIP
     */
    public String getCompanyIP() {
        return companyIP;
    }

    /**
     * @param companyIP the companyIP to set
     */
    public void setCompanyIP(String companyIP) {
        this.companyIP = companyIP;
    }

    /* ************ RECORD_ID ****************
     ************ CUSTOMER_ID ***************
	 ************ MANUFACTURER_ID *************
	 
		++++++++++++ Start +++++++++++*/

    public Customer getCustomer() {
        return this.customer;
    }

    /**
     * Sets the customer and its ID; a null customer resets the ID to 0.
     *
     * @param customer
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        if (customer != null) {
            // Takes the ID from the customer's own recordID so the cached object and the stored ID
            // agree.
            setCustomerID(customer.getRecordID());
        } else {
            setCustomerID(0);
        }
    }

    /**
     * Loads through AbstractTable.findByID from table "Customer" only while nothing is cached. If
     * the lookup returns null, setCustomer(null) resets customerID to 0. If it throws, the error
     * is logged, the cache stays null and the next call tries again.
     */
    public Customer getCustomer(Context context) {
        if (this.customer == null) {
            try {
                setCustomer((Customer)
                        AbstractTable.findByID(this.getCustomerID(),
                                "Customer",
                                context));
            } catch (Exception e) {
                RTLogger.e(
                        "DeletedOrders",
                        "Error getting Customer Object For Customer ID '"
                                + this.getCustomerID() + "'",
                        e);
            }
        }
        return this.getCustomer();
    }

    /**
     * @return the customerID
     */
    public long getCustomerID() {
        return customerID;
    }

    /**
     * @param customerID the customerID to set
     */
    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    /**
     * Same lazy pattern for table "CustomerShip". setCustomerShip reads the recordID of the
     * result, so a null result throws inside the try. That exception is logged, the cache stays
     * empty and customerShipID is left unchanged.
     */
    public CustomerShip getCustomerShip(Context context) {
        if (this.customerShip == null) {
            try {
                setCustomerShip((CustomerShip)
                        AbstractTable.findByID(this.getCustomerShipID(),
                                "CustomerShip",
                                context));
            } catch (Exception e) {
                RTLogger.e(
                        "DeletedOrders",
                        "Error getting Customer Object For Customer ID '"
                                + this.getCustomerID() + "'",
                        e);
            }
        }
        return this.getCustomerShip();
    }

    /**
     * @return the customerShip
     */
    public CustomerShip getCustomerShip() {
        return customerShip;
    }

    /**
     * @param customerShip the customerShip to set
     */
    public void setCustomerShip(CustomerShip customerShip) {
        // The argument must be non-null because its recordID is read right away; the cached object
        // and customerShipID are updated together.
        this.customerShip = customerShip;
        this.setCustomerShipID(customerShip.getRecordID());
    }

    /**
     * @return the customerShipID
     */
    public long getCustomerShipID() {
        return customerShipID;
    }

    /**
     * @param customerShipID the customerShipID to set
     */
    public void setCustomerShipID(long customerShipID) {
        this.customerShipID = customerShipID;
    }

    /**
     * @return the dateDeleted
     */
    public Date getDateDeleted() {
        return dateDeleted;
    }

    /**
     * @param dateDeleted the dateDeleted to set
     */
    public void setDateDeleted(Date dateDeleted) {
        this.dateDeleted = dateDeleted;
    }

    /**
     * Basic Getter/Setter, no DB interaction
     *
     * @return the details
     */
    public ArrayList<DeletedOrderDetail> getDetails() {
        // Never returns null: the first call stores a new empty list, and that list is also what
        // later callers modify.
        if (this.details == null) {
            this.details =
                    new ArrayList<DeletedOrderDetail>();
        }
        return details;
    }

    /**
     * @param details the details to set
     */
    public void setDetails(ArrayList<DeletedOrderDetail> details) {
        this.details = details;
    }

    /**
     * Will first check if details is null, and populate it if so (if details
     * are already set, will skip db call).  If details aren't set, and there
     * are no details in the database for this order, will have details = empty
     * ArrayList.
     *
     * @param context
     * @return
     */
    public ArrayList<DeletedOrderDetail> getDetails(Context context) {
        // Loads the DeletedOrderDetail rows whose OrderID equals this recordID, building a fresh
        // list that replaces details only after the loop finishes.
        if (this.details == null) {
            SQLiteHandler dbHandler =
                    SQLiteHandler.getInstance(context);
            Cursor result = dbHandler.query("DeletedOrderDetail", null,
                    "OrderID=?",
                    new String[]{"" + this.getRecordID()},
                    null,
                    null,
                    "RecordID",
                    null);
            result.moveToFirst();
            ArrayList<DeletedOrderDetail> de =
                    new ArrayList<DeletedOrderDetail>();
            // Guards the do-while, which would otherwise read from an empty cursor. With no rows,
            // details becomes an empty list.
            if (result.getCount() > 0) {
                do {
                    try {
                        Log.v("DeletedOrders",
                                "Getting details with RecordID: " +
                                        result.getLong(
                                                result.getColumnIndex(
                                                        "RecordID")));
                        // Price-only orders: each row becomes a detail whose original item is
                        // built by DeletedOrderDetail.getTotalOnlyCatalogObject from that row's
                        // UnitPrice, with quantity 1 and the row's RecordID. No other column of
                        // the row is copied.
                        if (OrderType.TOTAL_ONLY.equalsName(this.orderType)) {
                            Catalog c = DeletedOrderDetail.getTotalOnlyCatalogObject(this,
                                    result.getDouble(result.getColumnIndex("UnitPrice"))
                            );
                            de.add(new DeletedOrderDetail());
                            de.get(de.size() - 1).setOriginalItem(c);
                            de.get(de.size() - 1).setQty(1);
                            de.get(de.size() - 1).setRecordID(
                                    result.getLong(result.getColumnIndex(
                                            "RecordID")));
                        } else {
                            // Itemized orders: the row is mapped in full, and then the catalog
                            // entry is looked up by the detail's catalog number together with this
                            // order's manufacturerID. The detail is already in the list at that
                            // point, so if the lookup fails it stays with the item it got from the
                            // row.
                            de.add((DeletedOrderDetail) getSingleFromCursor(result,
                                    new DeletedOrderDetail()));
                            Cursor catalogQuery = dbHandler.query("Catalog",
                                    null,
                                    "CatalogNumber=? AND ManufacturerID=?",
                                    new String[]{de.get(de.size() - 1).getOriginalItem().getCatalogNumber(), this.getManufacturerID() + ""}
                            );
                            try {
                                de.get(de.size() - 1).setOriginalItem(
                                        (Catalog) getSingleFromCursor(catalogQuery, new Catalog())
                                );
				/* 
				 * We need to create an override of the catalog,
				 * which can happen if the description is blank or
				 * if the updates didn't work.  This means if the update 
				 * doesn't work to the catalog, we still have the price/description
				 * from the time of the order.
				 */
                                de.get(de.size() - 1).getOriginalItem().setUnitPrice(
                                        result.getDouble(
                                                result.getColumnIndex("UnitPrice")));
                                de.get(de.size() - 1).getOriginalItem().setDescription(
                                        result.getString(
                                                result.getColumnIndex("Description")));
                            } finally {
                                // Runs even when mapping the catalog row throws, so the catalog
                                // cursor is released on every row.
                                dbHandler.closeCursor(catalogQuery);
                            }
                        }
                    } catch (Exception e) {
                        // Catches errors per row, so one bad row is logged with the order's ID and
                        // PO and the loop continues with the next row.
                        RTLogger.e(this.getClass(), "Error getting details for order " + this.getRecordID() + ": " + StringUtil.nullStringQuote(this.getPo()), e);
                    }
                } while (result.moveToNext());
            }
            // The detail cursor is closed and the list cached, so later calls return these lines
            // without querying again, even if the table has changed since.
            dbHandler.closeCursor(result);
            this.details = de;
        }
        return this.getDetails();
    }

    /*
     * Will make a database query to get the real order only.
     * Does NOT change the order object itself.
     */
    public long getItemCount(boolean lines, Context context) {
        // With lines true the query counts detail rows; with false it sums Qty. For two rows with
        // quantities 3 and 5, true gives 2 and false gives 8. The result is read from the first
        // column of the single result row.
        String query = "SELECT " +
                (lines ? " count(*) " : " SUM(Qty) ") +
                " FROM " + "DeletedOrderDetail" +
                " WHERE " + "OrderID" + " =?";
        Cursor num = SQLiteHandler.getInstance(context).rawQuery(
                query,
                new String[]{this.getRecordID() + ""});
        num.moveToFirst();
        long l = num.getLong(0);
        SQLiteHandler.getInstance(context).closeCursor(num);
        return l;
    }

    /**
     * Works on cached details with no database access, and the flag has the opposite meaning to
     * the Context version: false returns the number of entries and true sums the quantities. For
     * the two rows above, false gives 2 and true gives 8. If nothing is loaded, getDetails()
     * stores an empty list and the result is 0.
     */
    public long getItemCount(boolean lines) {
        if (!lines) {
            return this.getDetails().size();
        } else {
            long tot = 0;
            for (DeletedOrderDetail d : this.getDetails()) {
                tot += d.getQty();
            }
            return tot;
        }
    }

    /**
     * Joins the number of cached lines with getOrderTotal() formatted in the default locale's
     * currency; with a US locale, 3 lines totalling 12.5 give "3 items for $12.50".
     */
    public String getItemSummaryString() {
        int numItems = this.getDetails().size();

        double totPrice = this.getOrderTotal();
        NumberFormat curFormat = NumberFormat.getCurrencyInstance();
        return numItems + " items for "
                + curFormat.format(totPrice);
    }

    /**
     * @return the manufacturer
     */
    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(Manufacturer manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Queries Manufacturer by RecordID only while nothing is cached, moves to the first row, maps
     * it through getSingleFromCursor and closes the cursor. The mapped object stays cached for
     * later calls.
     */
    public Manufacturer getManufacturer(Context context) {
        if (this.manufacturer == null) {
            SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(context);
            Cursor res = sqLiteHandler.query(
                    "Manufacturer",
                    null,
                    "RecordID=?",
                    new String[]{"" + this.getManufacturerID()});
            res.moveToFirst();
            this.setManufacturer(
                    (Manufacturer) this.getSingleFromCursor(res, new Manufacturer()));
            sqLiteHandler.closeCursor(res);
        }
        return this.getManufacturer();
    }

    /**
     * @return the manufacturerID
     */
    public long getManufacturerID() {
        return manufacturerID;
    }

    /**
     * @param manufacturerID the manufacturerID to set
     */
    public void setManufacturerID(long manufacturerID) {
        this.manufacturerID = manufacturerID;
    }


	
	/*	----------- End ----------
	 ************ RECORD_ID ****************
	 ************ CUSTOMER_ID ***************
	 ************ MANUFACTURER_ID *************/

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }


    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return the orderCode
     */
    public String getOrderCode() {
        return orderCode;
    }

    /**
     * @param orderCode the orderCode to set
     */
    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * @return the orderDate
     */
    public Date getOrderDate() {
        // Writes the current time into the field the first time it is read while null, so repeated
        // reads and setValues all see the same date.
        if (orderDate == null) {
            orderDate = Calendar.getInstance().getTime();
        }
        return orderDate;
    }

    /**
     * @param orderDate the orderDate to set
     */
    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * @return the orderDiscount
     */
    public double getOrderDiscount() {
        return orderDiscount;
    }

    /**
     * @param orderDiscount the orderDiscount to set
     */
    public void setOrderDiscount(double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    /**
     * @return the orderLink
     */
    public String getOrderLink() {
        return orderLink;
    }

    /**
     * @param orderLink the orderLink to set
     */
    public void setOrderLink(String orderLink) {
        this.orderLink = orderLink;
    }

    /**
     * @return the orderTotal
     */
    public double getOrderTotal(Context context) {
        // Builds the SQL for the order type and then stores the result in orderTotal as well as
        // returning it. The order discount is inserted into the SQL text as a literal fraction; a
        // discount of 10 gives "1-0.1". The recordID is bound as the only parameter.
        String query;
        // Price-only orders select each row's UnitPrice without summing, and only the first
        // returned row is read below.
        if (this.orderType != null && this.orderType.equals(OrderType.TOTAL_ONLY.toString())) {
            if (this.getOrderDiscount() > 0) {
                query = "SELECT UnitPrice*("
                        + "1-" + ((getOrderDiscount()) / 100.00)
                        + ")"
                        + " FROM "
                        + "DeletedOrderDetail"
                        + " WHERE " + "OrderID" + "=?";
            } else {
                query = "SELECT UnitPrice FROM " + "DeletedOrderDetail"
                        + " WHERE " + "OrderID" + "=?";
            }
        } else {
            // Itemized orders sum UnitPrice*Qty*(1-ItemDiscount/100) over every row and then apply
            // the order discount once to that sum.
            if (this.getOrderDiscount() > 0) {
                query = "SELECT "
                        + "SUM(UnitPrice*Qty*(1-" + "ItemDiscount" + "/100)) "
                        + "*(1-" + (getOrderDiscount() / 100.00)
                        + ")"
                        + " FROM "
                        + "DeletedOrderDetail"
                        + " WHERE " + "OrderID" + "=?";
            } else {
                query = "SELECT "
                        + "SUM(UnitPrice*Qty*(1-" + "ItemDiscount" + "/100))"
                        + " FROM "
                        + "DeletedOrderDetail"
                        + " WHERE " + "OrderID" + "=?";
            }
        }
        Cursor result = SQLiteHandler.getInstance(context).rawQuery(
                query,
                new String[]{this.getRecordID() + ""});
        // Reads only the first row and its first column, which for the SUM queries is the single
        // aggregate row.
        result.moveToFirst();
        orderTotal = result.getDouble(0);
        SQLiteHandler.getInstance(context).closeCursor(result);
        return orderTotal;
    }

    /**
     * @return the orderTotal
     */
    public double getOrderTotal() {
        // Recomputes from the cached details without touching the database or the orderTotal
        // field.
        double tot = 0;

        if (this.orderType != null && this.orderType.equals(OrderType.TOTAL_ONLY.toString())) {
            // Uses only the first detail's unit price, so a price-only order needs at least one
            // loaded detail here; with a 10 percent discount, a price of 200 gives 180.
            tot = this.getDetails().get(0).getOriginalItem().getUnitPrice();

            if (this.getOrderDiscount() > 0) {
                tot *= (1.0 - ((getOrderDiscount()) / 100.00));
            }

        } else {
            // For example, a line at 20 with quantity 3 and a 10 percent item discount adds 54,
            // and a line at 5 with quantity 2 and no item discount adds 10. The sum is 64, and an
            // order discount of 5 then gives 60.8. Dividing by 100.0 keeps fractional percentages.
            for (int i = 0; i < this.getDetails().size(); i++) {
                tot += this.details.get(i).getOriginalItem().getUnitPrice()
                        * this.details.get(i).getQty()
                        * (1 - this.details.get(i).getItemDiscount() / 100.0);
            }
            if (this.getOrderDiscount() > 0) {
                tot *= (1.0 - ((getOrderDiscount()) / 100.00));
            }
        }

        return tot;
    }

    /**
     * Tells member orderTotal what its value is inside the object.
     * Class will most likely fetch this value itself.  If not,
     * this will overwrite it with whatever value is passed in.
     *
     * @param orderTotal
     */
    public void setOrderTotal(double orderTotal) {
        // Only getOrderTotal(Context) also writes this field; getOrderTotal() does not read it
        // back.
        this.orderTotal = orderTotal;
    }

    /**
     * @return the orderType
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * @param orderType the orderType to set
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * @return the orderWriterCode
     */
    public String getOrderWriterCode() {
        return orderWriterCode;
    }

    /**
     * @param orderWriterCode the orderWriterCode to set
     */
    public void setOrderWriterCode(String orderWriterCode) {
        this.orderWriterCode = orderWriterCode;
    }

    /**
     * @return the originalCustomerID
     */
    public String getOriginalCustomerID() {
        return originalCustomerID;
    }

    /**
     * @param originalCustomerID the originalCustomerID to set
     */
    public void setOriginalCustomerID(String originalCustomerID) {
        this.originalCustomerID = originalCustomerID;
    }

    /**
     * @return the originalCustomerShipID
     */
    public String getOriginalCustomerShipID() {
        return originalCustomerShipID;
    }

    /**
     * @param originalCustomerShipID the originalCustomerShipID to set
     */
    public void setOriginalCustomerShipID(String originalCustomerShipID) {
        this.originalCustomerShipID = originalCustomerShipID;
    }

    /**
     * @return the originalManufacturerID
     */
    public String getOriginalManufacturerID() {
        return originalManufacturerID;
    }

    /**
     * @param originalManufacturerID the originalManufacturerID to set
     */
    public void setOriginalManufacturerID(String originalManufacturerID) {
        this.originalManufacturerID = originalManufacturerID;
    }

    /**
     * @return the po
     */
    public String getPo() {
        return po;
    }

    /**
     * @param po the po to set
     */
    public void setPo(String po) {
        this.po = po;
    }

    /**
     * Same per-line sum as getOrderTotal() but with no order discount and no price-only branch, so
     * every order is treated as itemized. For the two lines in the getOrderTotal example this
     * returns 64.
     */
    public double getRawOrderTotal() {
        double tot = 0;
        for (int i = 0; i < this.getDetails().size(); i++) {
            tot += this.details.get(i).getOriginalItem().getUnitPrice()
                    * this.details.get(i).getQty()
                    * (1 - this.details.get(i).getItemDiscount() / 100.0);
        }

        return tot;
    }


    /**
     * @return the recordID
     */
    public long getRecordID() {
        // Zero on a new object; equals then falls back to hash comparison, and detail queries look
        // for OrderID 0.
        return recordID;
    }

    /**
     * @param recordID the recordID to set
     */
    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    /**
     * @return the season
     */
    public String getSeason() {
        return season;
    }

    /**
     * @param season the season to set
     */
    public void setSeason(String season) {
        this.season = season;
    }

    /**
     * @return the sentToCust
     */
    public Date getSentToCust() {
        // Null unless loaded or set; setValues leaves the SentToCust key out when it is null.
        return sentToCust;
    }

    /**
     * @param sentToCust the sentToCust to set
     */
    public void setSentToCust(Date sentToCust) {
        this.sentToCust = sentToCust;
    }

    /**
     * @return the shipDate
     */
    public Date getShipDate() {
        // Null unless loaded or set; setValues writes ShipDate only when this is non-null.
        return shipDate;
    }

    /**
     * @param shipDate the shipDate to set
     */
    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    /**
     * @return the shipVia
     */
    public String getShipVia() {
        return shipVia;
    }

    /**
     * @param shipVia the shipVia to set
     */
    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    /**
     * @return the specialInstructions
     */
    public String getSpecialInstructions() {
        return specialInstructions;
    }

    /**
     * @param specialInstructions the specialInstructions to set
     */
    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    /**
     * @return the terms
     */
    public String getTerms() {
        return terms;
    }

    /**
     * @param terms the terms to set
     */
    public void setTerms(String terms) {
        this.terms = terms;
    }

    /**
     * @return the userDeleted
     */
    public String getUserDeleted() {
        return userDeleted;
    }

    /**
     * @param userDeleted the userDeleted to set
     */
    public void setUserDeleted(String userDeleted) {
        this.userDeleted = userDeleted;
    }

    /**
     * @return the acceptBackOrders
     */
    public boolean isAcceptBackOrders() {
        // Persisted by setValues as a Boolean and restored by the long setProperty, where only 1
        // counts as true.
        return acceptBackOrders;
    }

    /**
     * @param acceptBackOrders the acceptBackOrders to set
     */
    public void setAcceptBackOrders(boolean acceptBackOrders) {
        this.acceptBackOrders = acceptBackOrders;
    }

    /**
     * @return the newAccount
     */
    public boolean isNewAccount() {
        // Has no column of its own, so this value is lost when the order is written to the table
        // and read back.
        return newAccount;
    }

    /**
     * @param newAccount the newAccount to set
     */
    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

}
