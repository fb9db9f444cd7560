package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.reptime.logging.RTLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one flat report row of an order line in the SQLite table "ReportOrderDetails", with the
 * catalog number, description, price and names stored directly instead of through a Catalog. Each
 * field maps to one column constant. getListFromCursor builds a fresh instance for each row, and
 * the three setProperty overloads route values by their type: text columns, the two money columns,
 * and the IDs and quantity. setValues writes every column back, including the RecordID primary
 * key, and equals and hashCode cover all fourteen fields.
 */
public class ReportOrderDetails extends AbstractTable {
    private static final long serialVersionUID = 1000L;
    public static String syncQuery = "hhGetReportOrderDetails";

    /**
     * The RecordID column name, used as the map key in getColumnNames, setProperty(long) and
     * setValues.
     */
    public static final String PRIMARY_KEY = "RecordID";
    public static final String COL_QUANTITY = "Quantity";
    public static final String COL_UNIT_PRICE = "UnitPrice";
    public static final String COL_SUBTOTAL = "SubTotal";
    public static final String COL_MANUFACTURER_NAME = "ManufacturerName";
    public static final String COL_ORIGINAL_CUSTOMER_ID = "OriginalCustomerID";
    public static final String COL_ORIGINAL_SALESPERSON_ID = "OriginalSalespersonID";
    public static final String COL_ORIGINAL_MANUFACTURER_ID = "OriginalManufacturerID";
    public static final String COL_MANUFACTURER_ID = "ManufacturerID";
    public static final String COL_CUSTOMER_ID = "CustomerID";
    public static final String COL_SALESPERSON_ID = "SalespersonID";
    /**
     * The constant's name differs from its column text "AlternateID", which is the same column
     * name OrderDetail uses.
     */
    public static final String COL_ALTERNATE_ORDER_ID = "AlternateID";
    public static final String COL_CATALOG_NUMBER = "CatalogNumber";
    public static final String COL_DESCRIPTION = "Description";

    String alternateID;
    String catalogNumber;
    long customerID;
    String description;
    long manufacturerID;
    String manufacturerName;
    /**
     * These three "original" IDs are text, while customerID, manufacturerID and salespersonID are
     * longs; each pair is stored and compared separately.
     */
    String originalCustomerID;
    String originalManufacturerID;
    String originalSalespersonID;
    long quantity;
    private long recordID;
    long salespersonID;
    /**
     * Stored as delivered; nothing in this class derives it from unitPrice and quantity.
     */
    double subTotal;
    double unitPrice;

    /**
     * getListFromCursor uses this constructor to start each row with all fields at their defaults.
     */
    public ReportOrderDetails() {
    }

    @Override
    public int hashCode() {
        // Follows the usual 31-multiplier pattern. Each long is folded by XOR-ing its high and low
        // 32 bits (quantity 5 gives 5), and each double first goes through doubleToLongBits, which
        // matches the Double.compare checks in equals.
        int result = (int) (quantity ^ (quantity >>> 32));
        long temp;
        temp = Double.doubleToLongBits(unitPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(subTotal);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (manufacturerName != null ? manufacturerName.hashCode() : 0);
        result = 31 * result + (originalCustomerID != null ? originalCustomerID.hashCode() : 0);
        result = 31 * result + (originalSalespersonID != null ? originalSalespersonID.hashCode() : 0);
        result = 31 * result + (originalManufacturerID != null ? originalManufacturerID.hashCode() : 0);
        result = 31 * result + (int) (manufacturerID ^ (manufacturerID >>> 32));
        result = 31 * result + (int) (customerID ^ (customerID >>> 32));
        result = 31 * result + (int) (salespersonID ^ (salespersonID >>> 32));
        result = 31 * result + (alternateID != null ? alternateID.hashCode() : 0);
        result = 31 * result + (catalogNumber != null ? catalogNumber.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (recordID ^ (recordID >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReportOrderDetails that = (ReportOrderDetails) o;

        // Every field is compared: longs with !=, doubles with Double.compare (so 0.0 and -0.0
        // differ), and strings in a null-aware way where two nulls count as equal.
        if (quantity != that.quantity) return false;
        if (Double.compare(that.unitPrice, unitPrice) != 0) return false;
        if (Double.compare(that.subTotal, subTotal) != 0) return false;
        if (manufacturerID != that.manufacturerID) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (customerID != that.customerID) return false;
        if (salespersonID != that.salespersonID) return false;
        if (recordID != that.recordID) return false;
        if (manufacturerName != null ? !manufacturerName.equals(that.manufacturerName) : that.manufacturerName != null)
            return false;
        if (originalCustomerID != null ? !originalCustomerID.equals(that.originalCustomerID) : that.originalCustomerID != null)
            return false;
        if (originalSalespersonID != null ? !originalSalespersonID.equals(that.originalSalespersonID) : that.originalSalespersonID != null)
            return false;
        if (originalManufacturerID != null ? !originalManufacturerID.equals(that.originalManufacturerID) : that.originalManufacturerID != null)
            return false;
        if (alternateID != null ? !alternateID.equals(that.alternateID) : that.alternateID != null)
            return false;
        return catalogNumber != null ? catalogNumber.equals(that.catalogNumber) : that.catalogNumber == null;

    }

    @Override
    public HashMap<String, String> getColumnNames() {
        HashMap<String, String> map = new HashMap<>();
        // Keys are column names and values are SQLite type names; each key matches one constant
        // used by setProperty and setValues.
        map.put(PRIMARY_KEY, "REAL");
        map.put(COL_ALTERNATE_ORDER_ID, "TEXT");
        map.put(COL_CATALOG_NUMBER, "TEXT");
        map.put(COL_UNIT_PRICE, "REAL");
        map.put(COL_QUANTITY, "INTEGER");
        map.put(COL_SUBTOTAL, "REAL");
        map.put(COL_MANUFACTURER_NAME, "TEXT");
        map.put(COL_ORIGINAL_CUSTOMER_ID, "TEXT");
        map.put(COL_ORIGINAL_SALESPERSON_ID, "TEXT");
        map.put(COL_ORIGINAL_MANUFACTURER_ID, "TEXT");
        map.put(COL_MANUFACTURER_ID, "INTEGER");
        map.put(COL_CUSTOMER_ID, "INTEGER");
        map.put(COL_SALESPERSON_ID, "INTEGER");
        map.put(COL_DESCRIPTION, "TEXT");
        return map;
    }

    /**
     * An empty cursor gives an empty list; otherwise the first row is read before moveToNext is
     * checked.
     */
    @Override
    public ArrayList<ITable> getListFromCursor(final Cursor cursor) {
        ArrayList<ITable> list = new ArrayList<>();
        if (!cursor.moveToFirst()) {
            return list;
        }
        // Each row gets a new instance, so no field values carry over from one row to the next.
        do {
            list.add(getSingleFromCursor(cursor, new ReportOrderDetails()));
        } while (cursor.moveToNext());

        return list;
    }

    @Override
    public long getPrimaryKeyValue()
    {
        return getRecordID();
    }

    @Override
    public String getTableName() {
        return "ReportOrderDetails";
    }

    @Override
    public void setProperty(String key, String value) {
        // Keys that match no case are ignored; a column sent to the wrong overload is also
        // dropped, since each overload checks only its own type's keys.
        switch (key) {
            case COL_CATALOG_NUMBER:
                setCatalogNumber(value);
                break;

            case COL_ALTERNATE_ORDER_ID:
                setAlternateID(value);
                break;

            case COL_ORIGINAL_CUSTOMER_ID:
                setOriginalCustomerID(value);
                break;

            case COL_ORIGINAL_MANUFACTURER_ID:
                setOriginalManufacturerID(value);
                break;

            case COL_ORIGINAL_SALESPERSON_ID:
                setOriginalSalespersonID(value);
                break;

            case COL_MANUFACTURER_NAME:
                setManufacturerName(value);
                break;

            case COL_DESCRIPTION:
                setDescription(value);
                break;
        }
    }

    @Override
    public void setProperty(String key, double value) {
        // Only the unit price and the subtotal arrive as doubles; Quantity sent here would be
        // ignored, because only the long overload handles it.
        switch (key) {
            case COL_UNIT_PRICE:
                setUnitPrice(value);
                break;
            case COL_SUBTOTAL:
                setSubTotal(value);
                break;
        }
    }

    @Override
    public void setProperty(String key, long value) {
        // The four ID-like columns and the quantity arrive as longs; customerID, salespersonID and
        // manufacturerID are separate from the text "original" IDs.
        switch (key) {
            case PRIMARY_KEY:
                setRecordID(value);
                break;

            case COL_CUSTOMER_ID:
                setCustomerID(value);
                break;

            case COL_SALESPERSON_ID:
                setSalespersonID(value);
                break;

            case COL_MANUFACTURER_ID:
                setManufacturerID(value);
                break;

            case COL_QUANTITY:
                setQuantity(value);
                break;
        }
    }

    @Override
    public boolean setValues(ContentValues values, ITable object) {
        try {
            // Values are read from the object argument, not from this; a ClassCastException for
            // any other ITable type is logged, and false is returned.
            ReportOrderDetails order = (ReportOrderDetails) object;
            values.put(COL_ALTERNATE_ORDER_ID, order.getAlternateID());
            values.put(COL_CATALOG_NUMBER, order.getCatalogNumber());
            values.put(COL_DESCRIPTION, order.getDescription());
            values.put(COL_UNIT_PRICE, order.getUnitPrice());
            values.put(COL_QUANTITY, order.getQuantity());
            values.put(COL_SUBTOTAL, order.getSubTotal());
            values.put(COL_MANUFACTURER_NAME, order.getManufacturerName());
            values.put(COL_ORIGINAL_CUSTOMER_ID, order.getOriginalCustomerID());
            values.put(COL_ORIGINAL_SALESPERSON_ID, order.getOriginalSalespersonID());
            values.put(COL_ORIGINAL_MANUFACTURER_ID, order.getOriginalManufacturerID());
            values.put(COL_MANUFACTURER_ID, order.getManufacturerID());
            values.put(COL_CUSTOMER_ID, order.getCustomerID());
            values.put(COL_SALESPERSON_ID, order.getSalespersonID());
            // The primary key is written as well, so the stored row keeps the RecordID it came
            // with.
            values.put(PRIMARY_KEY, order.getRecordID());
            return true;
        } catch (ClassCastException e) {
            RTLogger.e("ReportOrderDetails", "ClassCastException while setting values for " +
                    "OrderDetail", e);
            return false;
        }
    }

    public String getAlternateID() {
        return alternateID;
    }

    /**
     * Stores the value for the "AlternateID" column, through COL_ALTERNATE_ORDER_ID.
     */
    public void setAlternateID(final String alternateOrderID) {
        this.alternateID = alternateOrderID;
    }

    public String getCatalogNumber() {
        return catalogNumber;
    }

    public void setCatalogNumber(final String catalogNumber) {
        this.catalogNumber = catalogNumber;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(final long customerID) {
        this.customerID = customerID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public long getManufacturerID() {
        return manufacturerID;
    }

    public void setManufacturerID(final long manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(final String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getOriginalCustomerID() {
        return originalCustomerID;
    }

    public void setOriginalCustomerID(final String originalCustomerID) {
        this.originalCustomerID = originalCustomerID;
    }

    public String getOriginalManufacturerID() {
        return originalManufacturerID;
    }

    public void setOriginalManufacturerID(final String originalManufacturerID) {
        this.originalManufacturerID = originalManufacturerID;
    }

    public String getOriginalSalespersonID() {
        return originalSalespersonID;
    }

    public void setOriginalSalespersonID(final String originalSalespersonID) {
        this.originalSalespersonID = originalSalespersonID;
    }

    public long getQuantity() {
        return quantity;
    }

    /**
     * Set only by the long overload of setProperty for the "Quantity" column, which getColumnNames
     * declares as INTEGER.
     */
    public void setQuantity(final long quantity) {
        this.quantity = quantity;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(final long recordID) {
        this.recordID = recordID;
    }

    public long getSalespersonID() {
        return salespersonID;
    }

    public void setSalespersonID(final long salespersonID) {
        this.salespersonID = salespersonID;
    }

    public double getSubTotal() {
        return subTotal;
    }

    /**
     * No check ties this value to unitPrice × quantity; setValues writes whatever was set.
     */
    public void setSubTotal(final double subTotal) {
        this.subTotal = subTotal;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Set by the double overload of setProperty for "UnitPrice"; it also feeds equals and hashCode
     * through Double.compare and doubleToLongBits.
     */
    public void setUnitPrice(final double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
