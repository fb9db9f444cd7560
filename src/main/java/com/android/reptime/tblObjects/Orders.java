/*
 * Maps one row of the Orders SQLite table to a Serializable object and back. getColumnNames gives
 * the column types, the three setProperty overloads fill fields from a row by column name,
 * getListFromCursor builds one Orders per cursor row, and setValues copies fields into
 * ContentValues for writing. Related rows are loaded through SQLiteHandler the first time a
 * Context-taking getter runs, then cached in fields: the customer, ship-to, manufacturer and the
 * order's OrderDetail lines with their Catalog items. Totals and item counts come either from SQL
 * over OrderDetail, cached until setDetails clears them, or from the in-memory detail list.
 * Equality and hashing use RecordID once it is positive, and a mix of ids, PO and dates before
 * that.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.OrderType;
import com.android.reptime.json.OrderTypeSerializer;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Represents a row in the DB Table "Orders"
 */
public class Orders extends AbstractTable implements Serializable {

    /**
     * Fixed so Java serialization can read instances written under this value; changing it makes
     * previously serialized Orders fail to deserialize.
     */
    private static final long serialVersionUID = 2000L;

    /**
     * Column names shared by getColumnNames, the setProperty overloads and setValues; a key is
     * picked up only if it matches one of these exactly, since the setters compare with
     * case-sensitive String.equals.
     */
    public static final String COL_ACCEPT_BACKORDERS = "AcceptBackOrders";
    public static final String COL_ALTERNATE_ID = "AlternateID";
    public static final String COL_BUYER_NAME = "BuyerName";
    public static final String COL_CANCEL_DATE = "CancelDate";
    public static final String COL_CARD_NUMBER = "CardNumber";
    public static final String COL_CUSTOMER_ID = "CustomerID";
    public static final String COL_CUSTOMER_SHIP_ID = "CustomerShipID";
    public static final String COL_MANUFACTURER_ID = "ManufacturerID";
    public static final String COL_NEW_ACCOUNT = "NewAccount";
    public static final String COL_NOTES = "Notes";
    public static final String COL_ORDER_CODE = "OrderCode";
    public static final String COL_ORDER_DATE = "OrderDate";
    public static final String COL_ORDER_DISCOUNT = "OrderDiscount";
    public static final String COL_ORDER_LINK = "OrderLink";
    public static final String COL_ORDER_TYPE = "OrderType";
    public static final String COL_ORDER_WRITER_CODE = "OrderWriterCode";
    public static final String COL_ORIGINAL_CUSTOMER_ID = "OriginalCustomerID";
    public static final String COL_ORIGINAL_CUSTOMER_SHIP_ID = "OriginalCustomerShipID";
    public static final String COL_ORIGINAL_MANUFACTURER_ID = "OriginalManufacturerID";
    public static final String COL_PO = "PO";
    public static final String COL_SEASON = "Season";
    public static final String COL_SENT_TO_CUST = "SentToCust";
    public static final String COL_SHIP_DATE = "ShipDate";
    public static final String COL_SHIP_VIA = "ShipVia";
    public static final String COL_SPECIAL_INSTRUCTIONS = "SpecialInstructions";
    public static final String COL_TERMS = "Terms";
    private String alternateID;
    private String buyerName;
    private Date cancelDate;
    private String cardNumber;
    private long customerShipID;
    private long customerID;
    /**
     * Transient, so Java serialization drops it; after deserializing it is null and
     * getCustomerShip(Context) reloads it from customerShipID.
     */
    private transient CustomerShip customerShip;
    private Date shipDate;
    private Date sentToCust;
    private String orderCode;
    private Date orderDate;
    private String notes;
    private String originalCustomerID;
    private String originalCustomerShipID;
    private String originalManufacturerID;
    private String orderWriterCode;
    /**
     * Jackson writes this field through OrderTypeSerializer instead of as a plain string; its
     * comparison with OrderType.TOTAL_ONLY switches detail loading and totals to the single-price
     * form.
     */
    @JsonSerialize(using = OrderTypeSerializer.class)
    private String orderType;
    private String po;
    /**
     * A positive value makes equals and hashCode rely on it alone; zero or negative falls back to
     * the field mix.
     */
    private long recordID;
    private boolean acceptBackOrders;
    /**
     * A percentage, so 10 means 10% off; the total methods apply it only when it is greater than
     * 0.
     */
    private double orderDiscount;
    private String shipVia;
    private String terms;
    private String season;
    private String specialInstructions;
    private long manufacturerID;
    private boolean newAccount;
    private String orderLink;


    /**
     * Null until set or first loaded; getDetails() substitutes a fresh empty list, so callers
     * never get null from it.
     */
    private ArrayList<OrderDetail> details;
    private Customer customer;
    /**
     * Not tied to manufacturerID: setManufacturer leaves the id unchanged, unlike setCustomer and
     * setCustomerShip.
     */
    private Manufacturer manufacturer;

    /**
     * Boxed so null means not yet computed; the Context-taking getters fill them from SQL and
     * setDetails resets both to null.
     */
    private Double orderTotal;
    private Long itemCount;

    /**
     * Leaves every id at 0, so a new order counts as unsaved for equals and hashCode until
     * setRecordID gives it a positive id.
     */
    public Orders() {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int hashCode() {
        // Each long id is folded to an int by XOR-ing its high and low 32 bits, so ids below 2^32
        // hash to themselves. Null strings and dates add 0.
        // A saved order hashes by its RecordID alone, matching equals.
        if (recordID > 0) return (int) (recordID ^ (recordID >>> 32));
        // Reached only when recordID is 0 or negative. Example: customerID 3 gives 3, then the
        // ship step with customerShipID 0 gives 31*3+0 = 93, before the string and date terms are
        // mixed in.
        int result = (int) (customerID ^ (customerID >>> 32));
        result = 31 * result + (int) (customerShipID ^ (customerShipID >>> 32));
        result = 31 * result + (int) (manufacturerID ^ (manufacturerID >>> 32));
        result = 31 * result + (po != null ? po.hashCode() : 0);
        result = 31 * result + (orderDate != null ? orderDate.hashCode() : 0);
        result = 31 * result + (shipDate != null ? shipDate.hashCode() : 0);
        result = 31 * result + (cancelDate != null ? cancelDate.hashCode() : 0);
        // recordID is 0 or negative here and still folds in; -1 folds to 0, because -1 XOR its
        // unsigned 32-bit shift leaves only the high bits set, which the int cast drops.
        result = 31 * result + (int) (recordID ^ (recordID >>> 32));
        result = 31 * result + (alternateID != null ? alternateID.hashCode() : 0);
        result = 31 * result + (originalCustomerID != null ? originalCustomerID.hashCode() : 0);
        result = 31 * result + (originalManufacturerID != null ? originalManufacturerID.hashCode() : 0);
        // Adds result to 37*result, which is 38 times result overall, with int overflow wrapping
        // silently.
        result = 37 * result + (result);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test comes first, so null and objects of other types return false.
        if (!(obj instanceof Orders)) return false;
        if (obj == this) return true;

        Orders od2 = (Orders) obj;
        // When either RecordID is positive, only RecordIDs are compared. Otherwise the two hash
        // codes decide, which covers ids, PO, dates and alternate and original ids.
        if (od2.getRecordID() > 0 || this.getRecordID() > 0) {
            if (od2.getRecordID() != this.getRecordID()) {
                return false;
            }
        } else {
            // Two unsaved orders with the same hash count as equal, so fields outside hashCode,
            // such as notes, terms or orderType, never tell them apart.
            if (obj.hashCode() != this.hashCode()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getTableName() {
        return "Orders";
    }

    @Override
    public HashMap<String, String> getColumnNames() {
        // Built once and cached in the inherited columnNames field; values are SQLite column
        // types, with dates kept as TEXT through RT_DateFormater.
        if (columnNames == null) {
            columnNames = new HashMap<>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put(COL_CUSTOMER_ID, "INTEGER");
            columnNames.put(COL_CUSTOMER_SHIP_ID, "INTEGER");
            columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
            columnNames.put(COL_PO, "TEXT");
            columnNames.put(COL_ORDER_WRITER_CODE, "TEXT");
            columnNames.put(COL_ORDER_DATE, "TEXT");
            columnNames.put(COL_SHIP_DATE, "TEXT");
            columnNames.put(COL_CANCEL_DATE, "TEXT");
            columnNames.put(COL_SENT_TO_CUST, "TEXT");
            columnNames.put(COL_BUYER_NAME, "TEXT");
            columnNames.put(COL_SHIP_VIA, "TEXT");
            columnNames.put(COL_TERMS, "TEXT");
            columnNames.put(COL_CARD_NUMBER, "TEXT");
            columnNames.put(COL_ORDER_CODE, "TEXT");
            columnNames.put(COL_NOTES, "TEXT");
            columnNames.put(COL_SPECIAL_INSTRUCTIONS, "TEXT");
            columnNames.put(COL_ACCEPT_BACKORDERS, "INTEGER");
            columnNames.put(COL_ORDER_DISCOUNT, "REAL");
            columnNames.put(COL_SEASON, "TEXT");
            columnNames.put(COL_ALTERNATE_ID, "TEXT");
            columnNames.put(COL_ORIGINAL_CUSTOMER_ID, "TEXT");
            columnNames.put(COL_ORIGINAL_CUSTOMER_SHIP_ID, "TEXT");
            columnNames.put(COL_ORIGINAL_MANUFACTURER_ID, "TEXT");
            columnNames.put(COL_ORDER_TYPE, "TEXT");
            columnNames.put(COL_ORDER_LINK, "TEXT");
        }
        return columnNames;
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor c) {
        // moveToFirst runs before the do-while tests anything, so the first row is read without a
        // check; callers must pass a cursor with at least one row. Each row gets a new Orders
        // instance as the mapping target.
        c.moveToFirst();
        ArrayList<ITable> results = new ArrayList<>();
        do {
            ITable t = new Orders();
            results.add(getSingleFromCursor(c, t));
        } while (c.moveToNext());

        return results;
    }

    @Override
    public long getPrimaryKeyValue() {
        return getRecordID();
    }

    @Override
    public void setProperty(String key, String value) {
        // Handles the string-valued columns; a key that matches no branch is ignored without
        // error, and the numeric columns go through the other overloads.
        if (key.equals(COL_ALTERNATE_ID)) {
            setAlternateID(value);
        } else if (key.equals(COL_ORIGINAL_CUSTOMER_ID)) {
            setOriginalCustomerID(value);
        } else if (key.equals(COL_ORIGINAL_CUSTOMER_SHIP_ID)) {
            setOriginalCustomerShipID(value);
        } else if (key.equals(COL_ORIGINAL_MANUFACTURER_ID)) {
            setOriginalManufacturerID(value);
        } else if (key.equals(COL_CANCEL_DATE)) {
            try {
                // A value RT_DateFormater cannot parse is logged and the date is set to null
                // instead of keeping its prior value; the three date branches below follow the
                // same rule.
                setCancelDate(RT_DateFormater.parse(value));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Cancel Date Parse Exception", e);
                setCancelDate(null);
            }

        } else if (key.equals(COL_ORDER_DATE)) {
            try {
                setOrderDate(RT_DateFormater.parse(value));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Order Date Parse Exception", e);
                setOrderDate(null);
            }

        } else if (key.equals(COL_SHIP_DATE)) {
            try {
                setShipDate(RT_DateFormater.parse(value));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Ship Date Parse Exception", e);
                setShipDate(null);
            }

        } else if (key.equals(COL_SENT_TO_CUST)) {
            try {
                setSentToCust(RT_DateFormater.parse(value));
            } catch (ParseException e) {
                RTLogger.e("Orders.SetProperty", "Sent to cust Parse Exception", e);
                setSentToCust(null);
            }

        } else if (key.equals(COL_BUYER_NAME)) {
            setBuyerName(value);
        } else if (key.equals(COL_NOTES)) {
            setNotes(value);
        } else if (key.equals(COL_ORDER_CODE)) {
            setOrderCode(value);
        } else if (key.equals(COL_ORDER_WRITER_CODE)) {
            setOrderWriterCode(value);
        } else if (key.equals(COL_PO)) {
            setPo(value);
        } else if (key.equals(COL_SHIP_VIA)) {
            setShipVia(value);
        } else if (key.equals(COL_SPECIAL_INSTRUCTIONS)) {
            setSpecialInstructions(value);
        } else if (key.equals(COL_TERMS)) {
            setTerms(value);
        } else if (key.equals(COL_CARD_NUMBER)) {
            setCardNumber(value);
        } else if (key.equals(COL_SEASON)) {
            setSeason(value);
        } else if (key.equals(COL_ORDER_TYPE)) {
            setOrderType(value);
        } else if (key.equals(COL_ORDER_LINK)) {
            setOrderLink(value);
        }
    }

    @Override
    public void setProperty(String key, double value) {
        // OrderDiscount is the only REAL column; any other key is ignored.
        if (key.equals(COL_ORDER_DISCOUNT)) {
            setOrderDiscount(value);
        }
    }

    @Override
    public void setProperty(String key, long value) {
        if (key.equals("RecordID")) {
            setRecordID(value);
        } else if (key.equals(COL_CUSTOMER_ID)) {
            setCustomerID(value);
        } else if (key.equals(COL_CUSTOMER_SHIP_ID)) {
            setCustomerShipID(value);
        } else if (key.equals(COL_MANUFACTURER_ID)) {
            setManufacturerID(value);
        } else if (key.equals(COL_ACCEPT_BACKORDERS)) {
            // Only 1 maps to true; 0, 2 or -1 all give false.
            setAcceptBackOrders(value == 1);
        }
    }

    @Override
    public boolean setValues(ContentValues cv, ITable Table) {
        try {
            // A Table that is not an Orders throws ClassCastException here, before anything is
            // put, and the method returns false with cv untouched.
            Orders obj = (Orders) Table;

            // RecordID is not among the values put into cv.
            cv.put(COL_CUSTOMER_ID, obj.getCustomerID());
            cv.put(COL_CUSTOMER_SHIP_ID, obj.getCustomerShipID());
            cv.put(COL_MANUFACTURER_ID, obj.getManufacturerID());
            cv.put(COL_PO, obj.getPo());
            cv.put(COL_ORDER_WRITER_CODE, obj.getOrderWriterCode());
            // getOrderDate() stores the current time when the date is null, so saving writes an
            // order date even when none was set, and it also changes obj.
            cv.put(COL_ORDER_DATE, RT_DateFormater.format(obj.getOrderDate()));

            // The other three dates are put only when set, so a null date leaves that column out
            // of cv instead of writing NULL.
            if (obj.getShipDate() != null) {
                cv.put(COL_SHIP_DATE, RT_DateFormater.format(obj.getShipDate()));
            }
            if (obj.cancelDate != null) {
                cv.put(COL_CANCEL_DATE, RT_DateFormater.format(obj.getCancelDate()));
            }
            if (obj.sentToCust != null) {
                cv.put(COL_SENT_TO_CUST, RT_DateFormater.format(obj.getSentToCust()));
            }

            cv.put(COL_BUYER_NAME, obj.getBuyerName());
            cv.put(COL_SHIP_VIA, obj.getShipVia());
            cv.put(COL_TERMS, obj.getTerms());
            cv.put(COL_CARD_NUMBER, obj.getCardNumber());
            cv.put(COL_ORDER_CODE, obj.getOrderCode());
            cv.put(COL_NOTES, obj.getNotes());
            cv.put(COL_SPECIAL_INSTRUCTIONS, obj.getSpecialInstructions());
            // Stored as a boolean value; setProperty(String, long) reads it back as true only when
            // the value is 1.
            cv.put(COL_ACCEPT_BACKORDERS, obj.isAcceptBackOrders());
            cv.put(COL_SEASON, obj.getSeason());
            cv.put(COL_ORDER_DISCOUNT, obj.getOrderDiscount());
            cv.put(COL_ALTERNATE_ID, obj.getAlternateID());
            cv.put(COL_ORIGINAL_CUSTOMER_ID, obj.getOriginalCustomerID());
            cv.put(COL_ORIGINAL_CUSTOMER_SHIP_ID, obj.getOriginalCustomerShipID());
            cv.put(COL_ORIGINAL_MANUFACTURER_ID, obj.getOriginalManufacturerID());
            cv.put(COL_ORDER_TYPE, obj.getOrderType());
            cv.put(COL_ORDER_LINK, obj.getOrderLink());

            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }


    public String getAlternateID() {
        return alternateID;
    }

    public void setAlternateID(String alternateID) {
        this.alternateID = alternateID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        // Keeps customerID in step with the object: a customer sets it to that customer's
        // RecordID, and null resets it to 0.
        if (customer != null) {
            setCustomerID(customer.getRecordID());
        } else {
            setCustomerID(0L);
        }
    }

    public Customer getCustomer(Context context) {
        if (customer == null) {
            // Loads once through AbstractTable.findByID by customerID. Any exception is logged and
            // the cached customer stays null, so the next call tries again; if the lookup yields
            // null, setCustomer resets customerID to 0.
            try {
                setCustomer((Customer) AbstractTable.findByID(getCustomerID(), "Customer", context));
            } catch (Exception ex) {
                RTLogger.e("Orders", "Error getting Customer Object For Customer ID '" + getCustomerID() + "'", ex);
            }
        }
        return getCustomer();
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public CustomerShip getCustomerShip(Context context) {
        if (customerShip == null) {
            try {
                // If the lookup yields null, setCustomerShip throws when it reads getRecordID; the
                // catch below logs that and leaves customerShip null.
                setCustomerShip((CustomerShip) AbstractTable.findByID(getCustomerShipID(), "CustomerShip", context));
            } catch (Exception ex) {
                RTLogger.e("Orders", "Error getting Customer Object For Customer ID '" + getCustomerID() + "'", ex);
            }
        }
        return getCustomerShip();
    }

    public CustomerShip getCustomerShip() {
        return customerShip;
    }

    public void setCustomerShip(CustomerShip customerShip) {
        // Requires a non-null argument, since it copies that object's RecordID into
        // customerShipID.
        this.customerShip = customerShip;
        setCustomerShipID(customerShip.getRecordID());
    }

    public long getCustomerShipID() {
        return customerShipID;
    }

    public void setCustomerShipID(long customerShipID) {
        this.customerShipID = customerShipID;
    }

    public ArrayList<OrderDetail> getDetails() {
        // Creates an empty list on first use so callers can add lines; unlike getDetails(Context),
        // it never reads the database.
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    public ArrayList<OrderDetail> getDetails(Context context) {
        // Loads once; an order with no detail rows caches an empty list, so later calls do not
        // query again.
        if (details == null) {
            SQLiteHandler db = SQLiteHandler.getInstance(context);
            // Matches rows whose OrderID equals this RecordID and sorts them by RecordID.
            Cursor detailCursor = db.query("OrderDetail", null, "OrderID=?", new String[]{"" + getRecordID()}, null, null, "RecordID", null);
            String catalogNumber;
            Cursor catalogCursor;
            detailCursor.moveToFirst();
            ArrayList<OrderDetail> tempDetails = new ArrayList<>();
            if (detailCursor.getCount() > 0) {
                do {
                    try {
                        RTLogger.v("Orders", "Getting details with RecordID: " + detailCursor.getLong(detailCursor.getColumnIndex("RecordID")));
                        String orderTypeString = orderType;
                        // For TOTAL_ONLY orders each row becomes a detail with quantity 1 whose
                        // item comes from OrderDetail.getTotalOnlyCatalogObject with that row's
                        // UnitPrice; only RecordID and AlternateID are copied from the row.
                        if (OrderType.TOTAL_ONLY.equalsName(orderTypeString)) {
                            double unitPrice = detailCursor.getDouble(detailCursor.getColumnIndex("UnitPrice"));
                            Catalog onlyCatalogObject = (Catalog) OrderDetail.getTotalOnlyCatalogObject(this, unitPrice);
                            tempDetails.add(new OrderDetail());
                            tempDetails.get(tempDetails.size() - 1).setOriginalItem(onlyCatalogObject);
                            tempDetails.get(tempDetails.size() - 1).setQty(1);
                            tempDetails.get(tempDetails.size() - 1).setRecordID(detailCursor.getLong(detailCursor.getColumnIndex("RecordID")));
                            tempDetails.get(tempDetails.size() - 1).setAlternateID(detailCursor.getString(detailCursor.getColumnIndex("AlternateID")));
                        } else {
                            // The detail is added before its catalog lookup, so if that lookup
                            // throws, the line stays in the list with the item getSingleFromCursor
                            // gave it, and the catch below logs the error.
                            tempDetails.add((OrderDetail) getSingleFromCursor(detailCursor, new OrderDetail()));
                            catalogNumber = tempDetails.get(tempDetails.size() - 1).getOriginalItem().getCatalogNumber();
                            // When the mapped item has no catalog number, the OrderDetail row is
                            // queried again by RecordID to read its CatalogNumber column directly.
                            if (catalogNumber == null) {
                                catalogCursor = SQLiteHandler.getInstance(context).query("OrderDetail", null, "RecordID=?", new String[]{"" + tempDetails.get(tempDetails.size() - 1).getRecordID()});
                                if (catalogCursor.getCount() > 0) {
                                    catalogNumber = catalogCursor.getString(catalogCursor.getColumnIndex("CatalogNumber"));
                                }
                                SQLiteHandler.getInstance(context).closeCursor(catalogCursor);
                            }
                            // Without a catalog number the line keeps its mapped item and only a
                            // warning is logged.
                            if (catalogNumber == null) {
                                RTLogger.w(getClass(), "Catalog Number was null for Order " + getRecordID() + " (PO: " + getPo() + ") at Detail Record " + tempDetails.get(tempDetails.size() - 1).getRecordID());
                            } else {
                                // The Catalog row is matched on both the catalog number and this
                                // order's manufacturerID.
                                catalogCursor = db.query("Catalog", null, "CatalogNumber=? AND ManufacturerID=?", new String[]{catalogNumber, "" + getManufacturerID()});
                                try {
                                    tempDetails.get(tempDetails.size() - 1).setOriginalItem((Catalog) getSingleFromCursor(catalogCursor, new Catalog()));
                                    // After the Catalog row replaces the item, its manufacturer,
                                    // unit price and description are overwritten from this order
                                    // and the detail row, so the line shows the price and text
                                    // recorded on the order, not the catalog's values.
                                    tempDetails.get(tempDetails.size() - 1).getOriginalItem().setManufacturerID(getManufacturerID());
                                    tempDetails.get(tempDetails.size() - 1).getOriginalItem().setUnitPrice(detailCursor.getDouble(detailCursor.getColumnIndex("UnitPrice")));
                                    tempDetails.get(tempDetails.size() - 1).getOriginalItem().setDescription(detailCursor.getString(detailCursor.getColumnIndex("Description")));
                                } finally {
                                    // Closes the catalog cursor even when mapping or the setters
                                    // throw.
                                    db.closeCursor(catalogCursor);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors are caught per row, so one bad line does not stop the remaining
                        // rows from loading.
                        RTLogger.e(getClass(), "Error getting details for order " + getRecordID() + ": " + StringUtil.nullStringQuote(getPo()), e);
                    }
                } while (detailCursor.moveToNext());
            }
            db.closeCursor(detailCursor);
            // Assigned directly, not through setDetails, so the itemCount and orderTotal caches
            // are left as they were.
            details = tempDetails;
        }
        return getDetails();
    }

    /**
     * With distinct it counts OrderDetail rows; without it, it sums their Qty. Example: rows with
     * Qty 2 and 5 give 2 with distinct and 7 without.
     */
    public long getItemCount(boolean distinct, Context context) {
        // Cached in itemCount whichever flag was used, so a later call with the other flag returns
        // the first result until setDetails clears it.
        if (itemCount == null) {
            String sql;
            if (distinct) {
                sql = "SELECT " + " count(*) " + " FROM " + "OrderDetail" + " WHERE " + "OrderID" + " =?";
            } else {
                sql = "SELECT " + " SUM(Qty) " + " FROM " + "OrderDetail" + " WHERE " + "OrderID" + " =?";
            }
            SQLiteHandler db = SQLiteHandler.getInstance(context);
            // Counts rows saved under this RecordID in the database, not the in-memory details
            // list.
            Cursor curs = db.rawQuery(sql, new String[]{"" + getRecordID()});
            curs.moveToFirst();
            itemCount = curs.getLong(0);
            SQLiteHandler.getInstance(context).closeCursor(curs);
        }

        return itemCount == null ? 0 : itemCount;
    }

    public double getOrderTotal(Context context) {
        // Cached after the first query; setDetails clears the value and setOrderTotal overwrites
        // it.
        if (orderTotal == null) {
            String sql;
            String orderTypeString = orderType;
            // TOTAL_ONLY selects UnitPrice row by row without summing, and only the first row's
            // value is read below.
            if (orderTypeString != null && orderTypeString.equals(OrderType.TOTAL_ONLY.toString())) {
                if (getOrderDiscount() > 0) {
                    // The order discount is written into the SQL as a literal factor. Example: a
                    // discount of 10 gives UnitPrice*(1-0.1), so a price of 200 totals 180.
                    sql = "SELECT UnitPrice*(1-" + (getOrderDiscount() / 100) + ") FROM OrderDetail WHERE OrderID=?";
                } else {
                    sql = "SELECT UnitPrice FROM OrderDetail WHERE OrderID=?";
                }
            } else {
                if (getOrderDiscount() > 0) {
                    sql = "SELECT SUM(UnitPrice*Qty*(1-ItemDiscount/100)) *(1-" + (getOrderDiscount() / 100) + ") FROM OrderDetail WHERE OrderID=?";
                } else {
                    sql = "SELECT SUM(UnitPrice*Qty*(1-ItemDiscount/100)) FROM OrderDetail WHERE OrderID=?";
                }
            }
            SQLiteHandler db = SQLiteHandler.getInstance(context);
            // OrderID is bound as a parameter; only the discount factor is concatenated into the
            // SQL.
            Cursor curs = db.rawQuery(sql, new String[]{"" + getRecordID()});
            curs.moveToFirst();
            orderTotal = curs.getDouble(0);
            SQLiteHandler.getInstance(context).closeCursor(curs);
        }
        return orderTotal;
    }

    /**
     * Works on the in-memory list only, so it reports 0 until details are loaded or set. false
     * counts lines and true sums quantities; lines with Qty 2 and 5 give 2 and 7.
     */
    public long getItemCount(boolean sumQuantities) {
        if (!sumQuantities) {
            return getDetails().size();
        } else {
            long total = 0;
            for (int index = 0; index < getDetails().size(); index++) {
                total += getDetails().get(index).getQty();
            }
            return total;
        }
    }

    public String getItemSummaryString() {
        // Combines the in-memory line count with getOrderTotal(), formatted as currency for the
        // default locale.
        int itemCount = getDetails().size();
        double orderTotal = getOrderTotal();
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        return itemCount + " items for " + nf.format(orderTotal);
    }

    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(Manufacturer manufacturer) {
        // Does not change manufacturerID, unlike setCustomer and setCustomerShip.
        this.manufacturer = manufacturer;
    }

    public Manufacturer getManufacturer(Context context) {
        // Loads once by manufacturerID; unlike getCustomer(Context) there is no try/catch, so a
        // failing query or mapping throws to the caller.
        if (manufacturer == null) {
            SQLiteHandler db = SQLiteHandler.getInstance(context);
            Cursor manCurs = db.query("Manufacturer", null, "RecordID=?", new String[]{"" + getManufacturerID()});
            manCurs.moveToFirst();
            setManufacturer((Manufacturer) getSingleFromCursor(manCurs, new Manufacturer()));
            db.closeCursor(manCurs);
        }
        return getManufacturer();
    }

    public long getManufacturerID() {
        return manufacturerID;
    }

    public void setManufacturerID(long manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Date getOrderDate() {
        // The first read of an unset date stores the current time, which fixes it for later reads;
        // hashCode reads the field directly, so this read can change the hash of an unsaved order.
        if (orderDate == null) {
            orderDate = Calendar.getInstance().getTime();
        }
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public double getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public String getOrderLink() {
        return orderLink;
    }

    public void setOrderLink(String orderLink) {
        this.orderLink = orderLink;
    }

    public void setDetails(ArrayList<OrderDetail> details) {
        // Replacing the lines clears both SQL-derived caches so the Context-taking getters query
        // again.
        this.details = details;
        itemCount = null;
        orderTotal = null;
    }

    public double getOrderTotal() {
        // True only when orderType is non-null and equals TOTAL_ONLY. In that case the total is
        // the first line's unit price, so the list needs at least one detail or get(0) throws.
        if (!(orderType == null || !orderType.equals(OrderType.TOTAL_ONLY.toString()))) {
            double total = getDetails().get(0).getOriginalItem().getUnitPrice();
            if (getOrderDiscount() > 0) {
                // Example: a discount of 10 turns 200 into 180.
                total *= (1.0 - (getOrderDiscount() / 100));
            }
            return total;
        } else {
            double total = 0;
            // Uses the same formula as the summing SQL in getOrderTotal(Context), but over the
            // in-memory lines; the cached orderTotal is not read here.
            for (int index = 0; index < getDetails().size(); index++) {
                double itemPrice = details.get(index).getOriginalItem().getUnitPrice();
                double itemQty = details.get(index).getQty();
                double discount = details.get(index).getItemDiscount();
                total += (itemPrice * itemQty) * (1.0 - (discount / 100));
            }

            if (getOrderDiscount() > 0) {
                total *= (1.0 - (getOrderDiscount() / 100));
            }
            return total;
        }
    }

    public void setOrderTotal(double orderTotal) {
        // Feeds only the cache read by getOrderTotal(Context); getOrderTotal() recomputes from the
        // details.
        this.orderTotal = orderTotal;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderWriterCode() {
        return orderWriterCode;
    }

    public void setOrderWriterCode(String orderWriterCode) {
        this.orderWriterCode = orderWriterCode;
    }

    public String getOriginalCustomerID() {
        return originalCustomerID;
    }

    public void setOriginalCustomerID(String originalCustomerID) {
        this.originalCustomerID = originalCustomerID;
    }

    public String getOriginalCustomerShipID() {
        return originalCustomerShipID;
    }

    public void setOriginalCustomerShipID(String originalCustomerShipID) {
        this.originalCustomerShipID = originalCustomerShipID;
    }

    public String getOriginalManufacturerID() {
        return originalManufacturerID;
    }

    public void setOriginalManufacturerID(String originalManufacturerID) {
        this.originalManufacturerID = originalManufacturerID;
    }

    public String getPo() {
        return po;
    }

    public void setPo(String po) {
        this.po = po;
    }

    public double getRawOrderTotal() {
        // Per-line sum with item discounts but no order discount and no TOTAL_ONLY case. Example:
        // 10×3 at 0% and 20×1 at 50% give 40.
        double total = 0;
        for (int index = 0; index < getDetails().size(); index++) {
            double itemPrice = details.get(index).getOriginalItem().getUnitPrice();
            double itemQty = details.get(index).getQty();
            double discount = details.get(index).getItemDiscount();
            total += (itemPrice * itemQty) * (1.0 - (discount / 100));
        }
        return total;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public Date getSentToCust() {
        return sentToCust;
    }

    public void setSentToCust(Date sentToCust) {
        this.sentToCust = sentToCust;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public boolean isAcceptBackOrders() {
        return acceptBackOrders;
    }

    public void setAcceptBackOrders(boolean acceptBackOrders) {
        this.acceptBackOrders = acceptBackOrders;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public static String generateOrderLink(Orders o){
        // Whole seconds since the Unix epoch, turned into a decimal string.
        BigInteger unixSeconds = BigInteger.valueOf(System.currentTimeMillis()/1000L);
        String sendTime = String.valueOf(unixSeconds);
        // Requires o's manufacturer to be loaded already, because getManufacturer() without a
        // Context returns only the cached field. Example: manufacturer code AB, writer code 7 and
        // a 10-digit seconds value give 15 characters before the cut below.
        String link = "HH"+o.getManufacturer().getManufacturerCode()+o.getOrderWriterCode()+sendTime;
        link = StringUtil.left(link,20);
        return link;
    }

    /**
     * Static and mutable, so a single value is shared by every Orders instance and every caller;
     * it starts empty.
     */
    public static String syncQuery = "";
}
