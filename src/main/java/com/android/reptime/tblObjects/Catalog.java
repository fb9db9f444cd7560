/*
 * Catalog models one row of the SQLite "Catalog" table and converts it both ways: getColumnNames
 * gives the schema, the setProperty overloads fill fields by column name, and setValues copies the
 * fields back into ContentValues for writing. The Context-taking getters run extra queries through
 * SQLiteHandler. They look up manufacturer details by manufacturerID, re-read the stored price,
 * and load child price-code, price-structure and size/color/style rows keyed by CatalogID. The
 * child rows are cached in transient lists. The description can also carry item notes after a "||"
 * separator, which getDescriptionWithoutNotes and getItemNotes split apart.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.comparator.SizeSorter;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class Catalog extends AbstractTable implements Serializable {

    public static final String COL_CATALOG_NUMBER = "CatalogNumber";
    public static final String COL_CATEGORY = "Category";
    public static final String COL_DESCRIPTION = "Description";
    public static final String COL_DEFAULT_CANCEL_DATE = "DefaultCancelDate";
    public static final String COL_DEFAULT_SHIP_DATE = "DefaultShipDate";
    public static final String COL_LOCAL_PICTURE_PATH = "LocalPicturePath";
    public static final String COL_MANUFACTURER_ID = "ManufacturerID";
    public static final String COL_MINIMUM = "Minimum";
    public static final String COL_NEXT_AVAILABLE_DATE = "NextAvailableDate";
    public static final String COL_PICTURE_PATH = "PicturePath";
    public static final String COL_PRODUCT_CODE = "ProductCode";
    public static final String COL_PRODUCT_CODE_ALTERNATE_1 = "ProductCodeAlternate1";
    public static final String COL_PRODUCT_CODE_ALTERNATE_2 = "ProductCodeAlternate2";
    public static final String COL_QTY_INCREMENT = "QtyIncrement";
    public static final String COL_RECORD_ID = "RecordID";
    public static final String COL_SUB_CATEGORY = "SubCategory";
    public static final String COL_UNIT_PRICE = "UnitPrice";
    public static final String COL_UNIT_QTY = "UnitQty";
    public static final String COL_QTY_ON_HAND = "QtyOnHand";
    public static final String COL_ACTIVE_ITEM = "ActiveItem";
    public static String syncQuery = "hhGetCatalog";
    /**
     * Returned by getManufacturerCode, getManufacturerName and getManufacturerOriginalID when no
     * Manufacturer row matches; getManufacturerGlobalID returns null in that case instead.
     */
    private static final String NO_MANUFACTURER_FOUND = "No Manufacturer Found";
    private String catalogNumber;
    private String category;
    private String description;
    private Date defaultCancelDate;
    private Date defaultShipDate;
    private String localPicturePath;
    private long manufacturerID;
    private int minimum;
    private Date nextAvailableDate;
    /**
     * Stored under the literal column name "OriginalID", which has no COL_ constant, so the schema
     * map, setProperty and setValues must all keep that spelling in step.
     */
    private String originalID;
    private String picturePath;
    private String productCode;
    private String productCodeAlternate1;
    private String productCodeAlternate2;
    private long qtyIncrement;
    private long recordID;
    private String subCategory;
    private double unitPrice;
    private int unitQty;
    private int qtyOnHand;
    private boolean activeItem;
    private String manufacturerGlobalID;
    /**
     * Lazily filled caches of child rows; being transient they are skipped by Java serialization
     * and come back null, and the private or no-argument getters turn null into an empty list so
     * the Context overloads reload them.
     */
    private transient ArrayList<ITable> priceCodeList, priceStructureList, scsList;

    public Catalog() {
        super();
    }

    /**
     * The int arguments widen into the long-typed recordID and manufacturerID fields; every other
     * field keeps its default until set.
     */
    public Catalog(int recordID, int manufacturerID, String catalogNumber, String description) {
        this.setRecordID(recordID);
        this.setManufacturerID(manufacturerID);
        this.setCatalogNumber(catalogNumber);
        this.setDescription(description);
    }

    /**
     * Builds and returns a new empty list on each call; the context is not read.
     */
    public static ArrayList<ITable> getAllItems(Context context) {
        return new ArrayList<>();
    }

    @Override
    public HashMap<String, String> getColumnNames() {
        // Built once and then reused from the inherited columnNames field. Dates are declared TEXT
        // because setValues writes them as formatted strings, and ActiveItem is declared INTEGER
        // although the field is a boolean.
        if (columnNames == null) {
            columnNames = new HashMap<>();
            columnNames.put(Catalog.COL_RECORD_ID, "INTEGER");
            columnNames.put(Catalog.COL_MANUFACTURER_ID, "INTEGER");
            columnNames.put("OriginalID", "TEXT");
            columnNames.put(Catalog.COL_CATALOG_NUMBER, "TEXT");
            columnNames.put(Catalog.COL_DESCRIPTION, "TEXT");
            columnNames.put(Catalog.COL_UNIT_PRICE, "REAL");
            columnNames.put(Catalog.COL_UNIT_QTY, "INTEGER");
            columnNames.put(Catalog.COL_MINIMUM, "INTEGER");
            columnNames.put(Catalog.COL_PRODUCT_CODE, "TEXT");
            columnNames.put(Catalog.COL_PRODUCT_CODE_ALTERNATE_1, "TEXT");
            columnNames.put(Catalog.COL_PRODUCT_CODE_ALTERNATE_2, "TEXT");
            columnNames.put(Catalog.COL_CATEGORY, "TEXT");
            columnNames.put(Catalog.COL_SUB_CATEGORY, "TEXT");
            columnNames.put(Catalog.COL_PICTURE_PATH, "TEXT");
            columnNames.put(Catalog.COL_NEXT_AVAILABLE_DATE, "TEXT");
            columnNames.put(Catalog.COL_DEFAULT_SHIP_DATE, "TEXT");
            columnNames.put(Catalog.COL_DEFAULT_CANCEL_DATE, "TEXT");
            columnNames.put(Catalog.COL_QTY_INCREMENT, "INTEGER");
            columnNames.put(Catalog.COL_LOCAL_PICTURE_PATH, "TEXT");
            columnNames.put(Catalog.COL_ACTIVE_ITEM, "INTEGER");
            columnNames.put(Catalog.COL_QTY_ON_HAND, "INTEGER");
        }
        return columnNames;
    }

    @Override
    public ArrayList<ITable> getListFromCursor(Cursor response) {
        // The cursor is rewound first, and the count check guards the do-while, which reads the
        // current row before advancing; e.g. a 3-row cursor yields 3 fresh Catalog objects, and an
        // empty one yields an empty list.
        response.moveToFirst();
        ArrayList<ITable> myList = new ArrayList<>();
        if (response.getCount() > 0) do {
            // A new Catalog per row keeps rows from overwriting one another's fields.
            myList.add(getSingleFromCursor(response, new Catalog()));
        } while (response.moveToNext());
        return myList;
    }

    @Override
    public long getPrimaryKeyValue() {
        return getRecordID();
    }

    @Override
    public void setProperty(String colName, String value) {
        // Text columns are matched by exact name; a column not listed here, including any numeric
        // column, is ignored silently. The three date columns go through the String setters, which
        // parse the text.
        if (colName.equals(Catalog.COL_DESCRIPTION)) {
            this.setDescription(value);
        } else if (colName.equals(Catalog.COL_CATALOG_NUMBER)) {
            this.setCatalogNumber(value);
        } else if (colName.equals(Catalog.COL_SUB_CATEGORY)) {
            this.setSubCategory(value);
        } else if (colName.equals(Catalog.COL_CATEGORY)) {
            this.setCategory(value);
        } else if (colName.equals(Catalog.COL_PICTURE_PATH)) {
            this.setPicturePath(value);
        } else if (colName.equals("OriginalID")) {
            this.setOriginalID(value);
        } else if (colName.equals(Catalog.COL_PRODUCT_CODE)) {
            this.setProductCode(value);
        } else if (colName.equals(Catalog.COL_PRODUCT_CODE_ALTERNATE_1)) {
            this.setProductCodeAlternate1(value);
        } else if (colName.equals(Catalog.COL_PRODUCT_CODE_ALTERNATE_2)) {
            this.setProductCodeAlternate2(value);
        } else if (colName.equals(Catalog.COL_DEFAULT_SHIP_DATE)) {
            this.setDefaultShipDate(value);
        } else if (colName.equals(Catalog.COL_DEFAULT_CANCEL_DATE)) {
            this.setDefaultCancelDate(value);
        } else if (colName.equals(Catalog.COL_NEXT_AVAILABLE_DATE)) {
            this.setNextAvailableDate(value);
        } else if (colName.equals(Catalog.COL_LOCAL_PICTURE_PATH)) {
            this.setLocalPicturePath(value);
        }
    }

    @Override
    public void setProperty(String colName, double value) {
        if (colName.equals(Catalog.COL_UNIT_PRICE)) {
            this.setUnitPrice(value);
        }
    }

    /**
     * Minimum, UnitQty, ActiveItem and QtyOnHand are narrowed to int, which keeps only the low 32
     * bits; e.g. 4294967297L becomes 1. RecordID, ManufacturerID and QtyIncrement stay long.
     */
    @Override
    public void setProperty(String colName, long value) {
        if (colName.equals(Catalog.COL_MINIMUM)) {
            this.setMinimum((int) value);
        } else if (colName.equals(Catalog.COL_UNIT_QTY)) {
            this.setUnitQty((int) value);
        } else if (colName.equals(Catalog.COL_RECORD_ID)) {
            this.setRecordID(value);
        } else if (colName.equals(Catalog.COL_MANUFACTURER_ID)) {
            this.setManufacturerID(value);
        } else if (colName.equals(Catalog.COL_QTY_INCREMENT)) {
            this.setQtyIncrement(value);
        } else if (colName.equals(Catalog.COL_ACTIVE_ITEM)) {
            this.setActiveItem((int) value);
        } else if (colName.equals(Catalog.COL_QTY_ON_HAND)) {
            this.setQtyOnHand((int) value);
        }
    }

    @Override
    public boolean setValues(ContentValues values, ITable item) {
        try {
            // The cast comes before any put, so a non-Catalog item returns false with values left
            // untouched.
            Catalog i = (Catalog) item;
            // The primary key value is the recordID, so this writes the same number the RecordID
            // column holds.
            values.put(Catalog.COL_RECORD_ID, i.getPrimaryKeyValue());
            values.put(Catalog.COL_MANUFACTURER_ID, i.getManufacturerID());
            values.put("OriginalID", i.getOriginalID());
            values.put(Catalog.COL_CATALOG_NUMBER, i.getCatalogNumber());
            values.put(Catalog.COL_DESCRIPTION, i.getDescription());
            values.put(Catalog.COL_UNIT_PRICE, i.getUnitPrice());
            values.put(Catalog.COL_UNIT_QTY, i.getUnitQty());
            values.put(Catalog.COL_MINIMUM, i.getMinimum());
            values.put(Catalog.COL_PRODUCT_CODE, i.getProductCode());
            values.put(Catalog.COL_PRODUCT_CODE_ALTERNATE_1, i.getProductCodeAlternate1());
            values.put(Catalog.COL_PRODUCT_CODE_ALTERNATE_2, i.getProductCodeAlternate2());
            values.put(Catalog.COL_CATEGORY, i.getCategory());
            values.put(Catalog.COL_SUB_CATEGORY, i.getSubCategory());
            values.put(Catalog.COL_PICTURE_PATH, i.getPicturePath());
            // Dates are written as text through RT_DateFormater, matching the TEXT types in
            // getColumnNames and the parsing done by the String date setters.
            values.put(Catalog.COL_NEXT_AVAILABLE_DATE, RT_DateFormater.format(i.getNextAvailableDate()));
            values.put(Catalog.COL_DEFAULT_SHIP_DATE, RT_DateFormater.format(i.getDefaultShipDate()));
            values.put(Catalog.COL_DEFAULT_CANCEL_DATE, RT_DateFormater.format(i.getDefaultCancelDate()));
            values.put(Catalog.COL_QTY_INCREMENT, i.getQtyIncrement());
            // Uses the plain field getter, so an unloaded local path is written as-is without a
            // database lookup.
            values.put(Catalog.COL_LOCAL_PICTURE_PATH, i.getLocalPicturePath());
            values.put(Catalog.COL_ACTIVE_ITEM, i.getIsActiveItem());
            values.put(Catalog.COL_QTY_ON_HAND, i.getQtyOnHand());
            return true;
        } catch (ClassCastException exception) {
            return false;
        }
    }

    @Override
    public String toString() {
        // With a catalog number the text is manufacturer ID, colon, catalog number; e.g.
        // manufacturer 12 and number "A-100" give "12:A-100".
        if (this.getCatalogNumber() == null) {
            return super.toString();
        }
        return this.getManufacturerID() + ":" + this.getCatalogNumber();
    }

    public String getCatalogNumber() {
        return catalogNumber;
    }

    public int getQtyOnHand() {
        return qtyOnHand;
    }

    public void setCatalogNumber(String catalogNumber) {
        this.catalogNumber = catalogNumber;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Date getDefaultCancelDate() {
        return defaultCancelDate;
    }

    public void setDefaultCancelDate(String defaultCancelDateText) {
        // If parsing fails, the error is logged and the previous date is kept rather than cleared.
        try {
            this.defaultCancelDate = RT_DateFormater.parseDateTime(defaultCancelDateText);
        } catch (ParseException e) {
            RTLogger.e("Catalog", "ParseException for " + StringUtil.nullToString(defaultCancelDateText), e);
        }
    }

    public Date getDefaultShipDate() {
        return defaultShipDate;
    }

    public void setDefaultShipDate(String defaultShipDateText) {
        // Same rule as the cancel date: a parse failure is logged and leaves the old value in
        // place.
        try {
            this.defaultShipDate = RT_DateFormater.parseDateTime(defaultShipDateText);
        } catch (ParseException e) {
            RTLogger.e("Catalog", "ParseException for " + StringUtil.nullToString(defaultShipDateText), e);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The separator is escaped because split takes a regex. Example: "Shirt||Blue only" gives
     * "Shirt", and "||notes" gives "". For exactly "||" the split returns an empty array, since
     * trailing empty strings are dropped, so the full description comes back.
     */
    public String getDescriptionWithoutNotes() {
        if (this.description == null) return null;
        if (this.description.contains("||")) {
            String[] descriptionArray = this.description.split("\\|\\|");
            if (descriptionArray.length > 0) {
                return descriptionArray[0];
            }
            return getDescription();
        } else {
            return getDescription();
        }
    }

    public boolean getIsActiveItem() {
        return activeItem;
    }

    /**
     * Returns only the second "||" segment: "Shirt||Blue||Large" gives "Blue", while "Shirt||"
     * gives null because the trailing empty piece is dropped by split.
     */
    public String getItemNotes() {
        String notes = null;
        if (this.description != null) {
            if (this.description.contains("||")) {
                String[] descriptionArray = this.description.split("\\|\\|");
                if (descriptionArray.length > 1) {
                    notes = descriptionArray[1];
                }
            }
        }
        return notes;
    }

    public String getLocalPicturePath() {
        return this.localPicturePath;
    }

    public void setLocalPicturePath(String localPicturePath) {
        this.localPicturePath = localPicturePath;
    }

    /**
     * When the field is null, reads the LocalPicturePath column of this RecordID's Catalog row.
     * The value is kept only when exactly one row matches, and a stored null leaves the field
     * null, so the next call queries again.
     */
    public String getLocalPicturePath(Context context) {
        if (this.localPicturePath == null) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
            Cursor response = dbHandler.getRow(this.getRecordID(), "Catalog", Catalog.COL_RECORD_ID, new String[]{Catalog.COL_LOCAL_PICTURE_PATH});
            if (response.getCount() == 1) {
                this.localPicturePath = response.getString(0);
            }
            dbHandler.closeCursor(response);
        }
        return this.localPicturePath;
    }

    /**
     * Queries the Manufacturer table on every call with no caching; the ID is bound as a string
     * argument.
     */
    public String getManufacturerCode(Context context) {
        SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
        Cursor cursor = dbHandler.query("Manufacturer", new String[]{"ManufacturerCode"},
                " RecordID=?", new String[]{this.getManufacturerID() + ""},
                null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return NO_MANUFACTURER_FOUND;
        }
        String manuCode = cursor.getString(0);
        cursor.close();
        return manuCode;
    }

    /**
     * A value already held in the field is returned without a query. A looked-up value is returned
     * but not stored in the field, and a missing manufacturer yields null, not the sentinel text.
     */
    public String getManufacturerGlobalID(Context context) {
        if (this.manufacturerGlobalID == null) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
            Cursor cursor = dbHandler.query("Manufacturer", new String[]{"GlobalID"},
                    " RecordID=?", new String[]{this.getManufacturerID() + ""},
                    null, null, null, null);
            if (cursor.getCount() == 0) {
                dbHandler.closeCursor(cursor);
                return null;
            }
            String manuGlobalID = cursor.getString(0);
            dbHandler.closeCursor(cursor);
            return manuGlobalID;
        } else {
            return this.manufacturerGlobalID;
        }
    }

    public long getManufacturerID() {
        return manufacturerID;
    }

    public void setManufacturerID(long manufacturerID) {
        this.manufacturerID = manufacturerID;
    }

    /**
     * Same lookup pattern as getManufacturerCode but for ManufacturerName, again with no caching.
     */
    public String getManufacturerName(Context context) {
        SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
        Cursor cursor = dbHandler.query("Manufacturer", new String[]{"ManufacturerName"},
                " RecordID=?", new String[]{this.getManufacturerID() + ""},
                null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return NO_MANUFACTURER_FOUND;
        }
        String manuName = cursor.getString(0);
        cursor.close();
        return manuName;
    }

    /**
     * Same lookup pattern for the manufacturer's OriginalID column, returning the sentinel text
     * when no row matches.
     */
    public String getManufacturerOriginalID(Context context) {
        SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
        Cursor cursor = dbHandler.query("Manufacturer", new String[]{"OriginalID"},
                " RecordID=?", new String[]{this.getManufacturerID() + ""},
                null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return NO_MANUFACTURER_FOUND;
        }
        String manuOID = cursor.getString(0);
        cursor.close();
        return manuOID;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public Date getNextAvailableDate() {
        return nextAvailableDate;
    }

    public void setNextAvailableDate(String nextAvailableDateText) {
        try {
            this.nextAvailableDate = RT_DateFormater.parseDateTime(nextAvailableDateText);
        } catch (ParseException e) {
            RTLogger.e("Catalog", "ParseException for " + StringUtil.nullToString(nextAvailableDateText), e);
        }
    }

    public String getOriginalID() {
        return originalID;
    }

    public void setOriginalID(String originalID) {
        this.originalID = originalID;
    }

    /**
     * Re-reads this record from the Catalog table, so the result is the stored price and ignores
     * any unsaved change to unitPrice on this object. Any exception, such as a failed lookup or
     * cast, is logged and gives 0.
     */
    public double getOriginalUnitPrice(Context context) {
        try {
            Catalog cat = (Catalog) findByID(this.getRecordID(), this.getTableName(), context);
            return cat.getUnitPrice();
        } catch (Exception e) {
            RTLogger.e("Catalog", "Error getting original unit price", e);
        }
        return 0;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        // A null argument is ignored, so the existing path survives a null from the database.
        if (picturePath != null) this.picturePath = picturePath;
    }

    /**
     * Loads only when the cache is empty. The first entry is a synthetic "----" code carrying the
     * stored unit price, followed by each CatalogPriceCode row whose code is non-null and not
     * already in the list. Because the synthetic entry is always added, later calls return the
     * cache without querying.
     */
    public ArrayList<ITable> getPriceCodeList(Context context) {
        if (this.getPriceCodeList().size() <= 0) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
            Cursor response = dbHandler.query("CatalogPriceCode", null, "CatalogID=?", new String[]{this.getRecordID() + ""});
            response.moveToFirst();
            this.priceCodeList = new ArrayList<>();
            // Add the original price as the first entry
            CatalogPriceCode cpc = new CatalogPriceCode();
            cpc.setPriceCode("----");
            // Uses the database price rather than this object's unitPrice, so the "----" option
            // reflects the stored catalog price.
            cpc.setPrice(this.getOriginalUnitPrice(context));
            this.priceCodeList.add(cpc);
            // Add all the rest
            do {
                CatalogPriceCode item = (CatalogPriceCode) getSingleFromCursor(response, new CatalogPriceCode());
                if (item.getPriceCode() != null && !this.priceCodeList.contains(item)) {
                    this.priceCodeList.add(item);
                }
            } while (response.moveToNext());
            dbHandler.closeCursor(response);
        }
        return this.priceCodeList;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Catalog setQtyOnHand(int qtyOnHand) {
        this.qtyOnHand = qtyOnHand;
        return this;
    }

    /**
     * Private lazy accessor that lets the public overload test size without a null check.
     */
    private ArrayList<ITable> getPriceCodeList() {
        if (this.priceCodeList == null) {
            this.priceCodeList = new ArrayList<>();
        }
        return this.priceCodeList;
    }

    public void setPriceCodeList(ArrayList<ITable> priceCodeList2) {
        this.priceCodeList = priceCodeList2;
    }

    /**
     * Rows with price 0 are dropped and duplicates per contains are skipped. If every row is
     * dropped, the list stays empty and the next call queries again.
     */
    public ArrayList<ITable> getPriceStructureList(Context context) {
        if (this.getPriceStructureList().size() <= 0) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
            Cursor response = dbHandler.query("CatalogPriceStructure", null, "CatalogID=?", new String[]{this.getRecordID() + ""});
            response.moveToFirst();
            this.priceStructureList = new ArrayList<>();
            do {
                CatalogPriceStructure item = (CatalogPriceStructure) getSingleFromCursor(response, new CatalogPriceStructure());
                if (item.getPrice() != 0) {
                    if (!this.priceStructureList.contains(item)) {
                        this.priceStructureList.add(item);
                    }
                }
            } while (response.moveToNext());
            dbHandler.closeCursor(response);
        }
        return this.priceStructureList;
    }

    private ArrayList<ITable> getPriceStructureList() {
        if (this.priceStructureList == null) {
            this.priceStructureList = new ArrayList<>();
        }
        return this.priceStructureList;
    }

    public void setPriceStructureList(ArrayList<ITable> priceStructureList2) {
        this.priceStructureList = priceStructureList2;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCodeAlternate1() {
        return productCodeAlternate1;
    }

    public void setProductCodeAlternate1(String productCodeAlternate1) {
        this.productCodeAlternate1 = productCodeAlternate1;
    }

    public String getProductCodeAlternate2() {
        return productCodeAlternate2;
    }

    public void setProductCodeAlternate2(String productCodeAlternate2) {
        this.productCodeAlternate2 = productCodeAlternate2;
    }

    public long getQtyIncrement() {
        return qtyIncrement;
    }

    public void setQtyIncrement(long qtyIncrement) {
        this.qtyIncrement = qtyIncrement;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    /**
     * Creates an empty list on first use so callers never get null; unlike the Context overload,
     * it never queries.
     */
    public ArrayList<ITable> getScsList() {
        if (this.scsList == null) {
            this.scsList = new ArrayList<>();
        }
        return this.scsList;
    }

    public void setScsList(ArrayList<ITable> scsList) {
        this.scsList = scsList;
    }

    /**
     * Reloads when the cache is empty. A row is kept when at least one of size, style or color is
     * non-empty; e.g. size "", style null and color "Red" is kept, while all empty is dropped.
     * Duplicates are skipped, and the result is sorted with SizeSorter only after filtering.
     */
    public ArrayList<ITable> getScsList(Context context) {
        if (this.getScsList().size() <= 0) {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
            Cursor response = dbHandler.query("CatalogSizeColorStyle", null, "CatalogID=?", new String[]{this.getRecordID() + ""});
            response.moveToFirst();
            this.scsList = new ArrayList<>();
            do {
                CatalogSizeColorStyle item = (CatalogSizeColorStyle) getSingleFromCursor(response, new CatalogSizeColorStyle());

                if (item.getSize() != null || item.getStyle() != null || item.getColor() != null) {
                    if (!StringUtil.isEmptyString(item.getSize()) || !StringUtil.isEmptyString(item.getStyle()) || !StringUtil.isEmptyString(item.getColor())) {
                        if (!this.scsList.contains(item)) {
                            this.scsList.add(item);
                        }
                    }
                }
            } while (response.moveToNext());
            Collections.sort(scsList, new SizeSorter());
            dbHandler.closeCursor(response);
        }
        return this.scsList;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getUnitQty() {
        return unitQty;
    }

    public void setUnitQty(int unitQty) {
        this.unitQty = unitQty;
    }

    /**
     * Only 0 and 1 change the flag; any other value, e.g. 2, leaves the previous state unchanged.
     */
    public void setActiveItem(int active) {
        if (active == 0) this.activeItem = false;
        else if (active == 1) this.activeItem = true;
    }

    /**
     * Direct Date overloads that bypass string parsing and accept null as-is.
     */
    public void setDefaultCancelDate(Date defaultCancelDate) {
        this.defaultCancelDate = defaultCancelDate;
    }

    public void setDefaultShipDate(Date defaultShipDate) {
        this.defaultShipDate = defaultShipDate;
    }

    /**
     * Also used by getOriginalUnitPrice to pick the table for findByID.
     */
    @Override
    public String getTableName() {
        return "Catalog";
    }
}
