/*
 * Holds one line item of a deleted order as a row of the DeletedOrderDetail table. The line embeds
 * a Catalog item whose catalog number, description, unit price, unit quantity and record ID are
 * flattened into the row's own columns. setValues copies them out of the Catalog, and the
 * setProperty overloads copy them back into a Catalog created on demand while getListFromCursor
 * reads rows. Constructors build a line from a catalog item, from a size/colour/style choice, or
 * as a single "Total Only" line from an order header and total text. getItemTotal derives the
 * discounted price, and getPriceStructure loads the catalog's price ranges once and caches them.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DeletedOrderDetail extends AbstractTable implements ITable {

    /**
     * Fixes the serialised form's version. priceStructure is transient, so a deserialised copy
     * reloads it through getPriceStructure.
     */
    private static final long serialVersionUID = 1030L;
    public static final String COL_COLOR = "Color";
    public static final String COL_SIZE = "Size";
    public static final String COL_STYLE = "Style";
    public static final String COL_ITEM_NOTES = "ItemNotes";
    public static final String COL_ITEM_DISCOUNT = "ItemDiscount";
    public static final String COL_QTY = "Qty";
    public static final String COL_ALTERNATE_ID = "AlternateID";
    public static final String COL_USER_DELETED = "UserDeleted";
    public static final String COL_DATE_DELETED = "DateDeleted";
    public static final String COL_COMPANY_IP = "CompanyIP";
    public static String syncQuery = "";
    private String size;
    long qty;
    double itemDiscount ;
    private String color;
    long orderID;
    public static final String COL_CATALOG_ID = "CatalogID";
    public static final String COL_ORDER_ID = "OrderID";
    private String alternateID;
    Catalog originalItem;
    /**
     * Cache filled by getPriceStructure. It stays null until that method is first called.
     */
    private transient ArrayList<CatalogPriceStructure> priceStructure;
    private String style;
    private long recordID;
    private String itemNotes, userDeleted, companyIP;
    private Date dateDeleted;

    /**
     * Kept in memory only; setValues persists orderID, not the header.
     */
    private DeletedOrders orderHeader;

    /**
     * Creates a detail for the given catalog item and quantity.
     */
    public DeletedOrderDetail(Catalog cat, long qty){
        this.originalItem = cat;

        this.qty = qty;
    }

    public DeletedOrderDetail() {

    }

    /**
     * sizeColorStyle must be non-null, because all three of its values are read.
     */
    public DeletedOrderDetail(Catalog cat, CatalogSizeColorStyle sizeColorStyle,
                              long itemQuantity) {

        //set order detail values from catalog
        setOriginalItem(cat);

        //set order detail values from size/color/style
        setSize(sizeColorStyle.getSize());
        setColor(sizeColorStyle.getColor());
        setStyle(sizeColorStyle.getStyle());
        setQty(itemQuantity);

    }

    public DeletedOrderDetail(DeletedOrders orderHeader, String orderTotal, String itemQuantity) {
        this.orderHeader = orderHeader;
        // Total text that does not parse becomes 0.0.
        Double dOrderTotal = Doubles.tryParse(orderTotal);
        dOrderTotal = dOrderTotal == null ? 0.0 : dOrderTotal;

        // Empty quantity text gives 1. Text that is not an integer, such as "2.5", also gives 1,
        // while "3" gives 3.
        if (!StringUtil.isEmptyString(itemQuantity)){
            Integer iItemQty = Ints.tryParse(itemQuantity);
            iItemQty = iItemQty == null ? 1 : iItemQty;
            setQty(iItemQty);
        } else {
            setQty(1);
        }
        // orderHeader must be non-null, because its manufacturer ID is read.
        Catalog cat = getTotalOnlyCatalogObject(orderHeader, dOrderTotal);

        //set order detail values from catalog
        setOriginalItem(cat);

    }

    /**
     * Builds a placeholder item whose unit price is the whole order total and whose unit quantity
     * is 1. With qty 1 and no discount, getItemTotal returns the total, e.g. 250.0 × 1 × 1 =
     * 250.0.
     */
    @NonNull
    public static Catalog getTotalOnlyCatalogObject(DeletedOrders orderHeader, Double orderTotal) {
        //set order detail values from catalog
        Catalog cat = new Catalog();
        cat.setManufacturerID(orderHeader.getManufacturerID());
        cat.setCatalogNumber("None");
        cat.setDescription("Total Only");
        cat.setUnitPrice(orderTotal);
        cat.setUnitQty(1);
        return cat;
    }


    /**
     * Uses the same eight fields as equals, so equal lines have equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(originalItem, qty, orderID, alternateID, recordID, size, color, style);
    }

    /**
     * Notes, discount, deletion user and date, and companyIP are not compared, so two lines
     * differing only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeletedOrderDetail that = (DeletedOrderDetail) o;
        return Objects.equal(qty, that.qty) &&
                Objects.equal(orderID, that.orderID) &&
                Objects.equal(recordID, that.recordID) &&
                Objects.equal(originalItem, that.originalItem) &&
                Objects.equal(alternateID, that.alternateID) &&
                Objects.equal(size, that.size) &&
                Objects.equal(color, that.color) &&
                Objects.equal(style, that.style);
    }

    /**
     * priceStructure prints as null until getPriceStructure has been called.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("color", color)
                .add("orderID", orderID)
                .add("priceStructure", priceStructure)
                .add("qty", qty)
                .add("recordID", recordID)
                .add("size", size)
                .add("style", style)
                .add("originalItem", originalItem)
                .toString();
    }

    @Override
    public HashMap<String, String> getColumnNames() {
        // A new map is built on every call. Everything from AlternateID through UnitQty mirrors
        // the embedded Catalog or line fields, so the row can be read without joining to Catalog.
        HashMap<String, String> columnNames = new HashMap<String, String>();
        columnNames.put("RecordID", "REAL");
        columnNames.put(COL_QTY, "REAL");
        columnNames.put(COL_ORDER_ID, "INTEGER");
        columnNames.put(COL_CATALOG_ID, "INTEGER");
        columnNames.put(COL_SIZE, "TEXT");
        columnNames.put(COL_STYLE, "TEXT");
        columnNames.put(COL_COLOR, "TEXT");
        columnNames.put(COL_ITEM_DISCOUNT, "REAL");
        columnNames.put(COL_ITEM_NOTES, "TEXT");

        columnNames.put(COL_ALTERNATE_ID, "TEXT");
        columnNames.put("CatalogNumber", "TEXT");
        columnNames.put("Description", "TEXT");
        columnNames.put("UnitPrice", "REAL");
        columnNames.put("UnitQty", "REAL");
        columnNames.put(COL_USER_DELETED, "TEXT");
        columnNames.put(COL_DATE_DELETED, "TEXT");
        columnNames.put(COL_COMPANY_IP, "TEXT");
        return columnNames;
    }

    @Override
    public String getTableName() {
        return "DeletedOrderDetail";
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor cursor) {

        // Each row becomes a fresh DeletedOrderDetail filled by getSingleFromCursor, which
        // dispatches columns to the setProperty overloads.
        cursor.moveToFirst();
        ArrayList<ITable> mList = new ArrayList<ITable>();
        do {
            DeletedOrderDetail currentElement = new DeletedOrderDetail();
            mList.add(getSingleFromCursor(cursor, currentElement));
        } while (cursor.moveToNext());
        return mList;
    }

    @Override
    public long getPrimaryKeyValue() {
        return getRecordID();
    }

    @Override
    public void setProperty(String propertyName, String propertyValue) {
        switch (propertyName) {
            case "CatalogNumber":
                // getOriginalItem creates the Catalog on first use, so these writes never meet a
                // null item.
                getOriginalItem().setCatalogNumber(propertyValue);
                break;
            case "Description":
                getOriginalItem().setDescription(propertyValue);
                break;
            case COL_STYLE:
                setStyle(propertyValue);
                break;
            case COL_SIZE:
                setSize(propertyValue);
                break;
            case COL_COLOR:
                setColor(propertyValue);
                break;
            case COL_ALTERNATE_ID:
                setAlternateID(propertyValue);
                break;
            case COL_ITEM_NOTES:
                setItemNotes(propertyValue);
                break;
            case COL_COMPANY_IP:
                setCompanyIP(propertyValue);
                break;
            case COL_DATE_DELETED:
                try {
                    Date orderDate = RT_DateFormater.parse(propertyValue);
                    setDateDeleted(orderDate);
                } catch (ParseException pe) {
                    // The parse failure is logged before the date is cleared.
                    RTLogger.e("DeletedOrders.SetProperty", "Date Deleted Parse Exception", pe);
                    setDateDeleted(null);// If the date can't be parsed, clear it
                }
                break;
            case COL_USER_DELETED:
                setUserDeleted(propertyValue);
                break;

        }
    }

    @Override
    public void setProperty(String propertyName, double propertyValue) {
        switch (propertyName) {
            case "UnitPrice":
                getOriginalItem().setUnitPrice(propertyValue);
                break;
            case COL_QTY:
                // A fractional quantity is truncated toward zero, e.g. 2.9 becomes 2.
                setQty((long)propertyValue);
                break;
            case COL_ITEM_DISCOUNT:
                setItemDiscount(propertyValue);
                break;
        }

    }

    @Override
    public void setProperty(String propertyName, long propertyValue) {
        if (propertyName.equals("UnitQty")) {
            // Narrowed to int for the Catalog, so values beyond the int range wrap.
            getOriginalItem().setUnitQty((int) propertyValue);
        } else if (propertyName.equals("RecordID")) {
            setRecordID(propertyValue);
        } else if (propertyName.equals(COL_ORDER_ID)) {
            setOrderID(propertyValue);
        } else if (propertyName.equals(COL_CATALOG_ID)) {
            // The catalog record ID is what getPriceStructure later queries by.
            getOriginalItem().setRecordID(propertyValue);
        } else if (propertyName.equals(COL_QTY)) {
            setQty(propertyValue);
        }
    }

    @Override
    public boolean setValues(ContentValues cValues, ITable source) {

        try {
            DeletedOrderDetail x = (DeletedOrderDetail) source;
            cValues.put(COL_QTY, x.getQty());
            cValues.put(COL_ORDER_ID, x.getOrderID());
            // getOriginalItem never returns null, so these reads do not fail when no item was set.
            // An empty Catalog is stored instead.
            cValues.put(COL_CATALOG_ID, x.getOriginalItem().getRecordID());
            cValues.put(COL_SIZE, x.getSize());
            cValues.put(COL_STYLE, x.getStyle());
            cValues.put(COL_COLOR, x.getColor());
            cValues.put(COL_ALTERNATE_ID, x.getAlternateID());
            cValues.put(COL_ITEM_DISCOUNT, x.getItemDiscount());
            cValues.put(COL_ITEM_NOTES, x.getItemNotes());
            cValues.put("CatalogNumber", x.getOriginalItem().getCatalogNumber());
            cValues.put("Description", x.getOriginalItem().getDescription());
            cValues.put("UnitPrice", x.getOriginalItem().getUnitPrice());
            cValues.put("UnitQty", x.getOriginalItem().getUnitQty());
            cValues.put(COL_USER_DELETED, x.getUserDeleted());

            // A null date is left out of the ContentValues, so an update keeps the stored column
            // and an insert leaves it at its default.
            if (x.getDateDeleted() != null){
                cValues.put(COL_DATE_DELETED, RT_DateFormater.format(x.getDateDeleted()));
            }
            cValues.put(COL_COMPANY_IP, x.getCompanyIP());

        } catch (ClassCastException ex) {

            // A source of another type is logged and returns false, and nothing further is put.
            RTLogger.e("OrderDetail", "ClassCastException while setting values for OrderDetail", ex);
            return false;
        }

        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //											GETTERS AND SETTERS
    //-----------------------------------------------------------------------------------------------------------------


    public String getAlternateID() {
        return alternateID;
    }

    public void setAlternateID(String myAlternateID) {
        alternateID = myAlternateID;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String myColor) {
        color = myColor;
    }

    public String getCompanyIP() {
        return companyIP;
    }

    public void setCompanyIP(String companyIP) {
        this.companyIP = companyIP;
    }

    public Date getDateDeleted() {
        return dateDeleted;
    }

    public void setDateDeleted(Date dateDeleted) {
        this.dateDeleted = dateDeleted;
    }

    public double getItemDiscount() {
        return itemDiscount ;
    }

    public void setItemDiscount(double d) {
        this.itemDiscount = d;
    }

    public String getItemNotes() {
        return itemNotes;
    }

    public void setItemNotes(String itemNotes) {
        this.itemNotes = itemNotes;
    }

    /**
     * by default Qty*UnitPrice - itemDiscount%
     */
    public double getItemTotal(){
        // The discount is a percentage. Unit price 10.0, qty 3 and discount 15 give 10.0 × 3 ×
        // 0.85 = 25.5, and a discount above 100 gives a negative total.
        double dItemPrice = getOriginalItem().getUnitPrice();
        double dQty = (double)getQty();
        double dItemDiscountPercent = 1-(getItemDiscount()/100);
        return  dItemPrice * dQty * dItemDiscountPercent;
    }

    public DeletedOrders getOrderHeader() {
        return orderHeader;
    }

    public void setOrderHeader(DeletedOrders orderHeader) {
        this.orderHeader = orderHeader;
    }

    public long getOrderID() {
        return orderID;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public Catalog getOriginalItem() {
        // Creates and keeps an empty Catalog on first access, so callers can always chain onto the
        // result.
        if (originalItem == null){
            originalItem = new Catalog();
        }
        return originalItem;
    }

    public void setOriginalItem(Catalog originalItem) {
        this.originalItem = originalItem;
    }

    public ArrayList<CatalogPriceStructure> getPriceStructure(Context con) {
        // Computed once per instance. Later changes to the catalog record ID do not refresh the
        // cached list, and con is used only on that first call.
        if (priceStructure == null) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(con);
            // An item without a positive record ID has no stored price ranges, so an empty list is
            // cached without a query.
            if (getOriginalItem().getRecordID() <= 0){
                priceStructure = new ArrayList<>();
            } else {
                // Selects CatalogPriceStructure rows whose CatalogID equals this item's record ID,
                // passed as text.
                ArrayList<ITable> dbResponse = dbHandler.getAllInTable("CatalogPriceStructure",
                        new String[]{CatalogPriceStructure.COL_CATALOG_ID},
                        new String[]{"" + getOriginalItem().getRecordID()},
                        new CatalogPriceStructure()
                );
                priceStructure = new ArrayList<>();
                for (ITable priceStructWithCatID : dbResponse){
                    CatalogPriceStructure priceStruct = (CatalogPriceStructure)priceStructWithCatID;
                    // Keep only entries with a valid range
                    if (priceStruct.getLowRange() > 0 && priceStruct.getHighRange() > 0) {
                        priceStructure.add(priceStruct);
                    }
                }
            }
        }
        return priceStructure;
    }

    public long getQty() {
        return qty;
    }

    public void setQty(long qty) {
        this.qty = qty;
    }


    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long mRecordID) {
        recordID = mRecordID;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String mySize) {
        size = mySize;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String myStyle) {
        style = myStyle;
    }

    public String getUserDeleted() {
        return userDeleted;
    }

    public void setUserDeleted(String myUserName) {
        userDeleted = myUserName;
    }

    /**
     * True when any one of size, colour or style is non-empty by StringUtil.isEmptyString. It is
     * false only when all three are empty.
     */
    public boolean hasSCS(){
        if (!StringUtil.isEmptyString(getSize()))
            return true;
        if (!StringUtil.isEmptyString(getColor()))
            return true;
        return !StringUtil.isEmptyString(getStyle());
    }
}
