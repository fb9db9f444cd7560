/*
 * Represents one row of the Manufacturer table and converts it to and from SQLite through the
 * ITable methods. getColumnNames describes the schema, setProperty is called by column name while
 * a row is read, and setValues copies a record into ContentValues for a write. Two static loaders
 * build lists of manufacturers, optionally limited to those with catalog rows and to one
 * salesperson's assignments. Identity is the record ID alone. The catalog count and catalog list
 * are extra fields kept outside the table columns.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Manufacturer extends AbstractTable {

    /**
     * A fixed value keeps serialized forms readable after edits to the class that would otherwise
     * change the computed UID.
     */
    private static final long serialVersionUID = 88767L;

    public static String syncQuery = "hhGetManufacturers";

    private long recordID;
    private String globalID;
    private String manufacturerName;
    private String manufacturerCode;
    private String address;
    private String city;
    private String stateProv;
    private String zipPostal;
    private String phone;
    private String fax;
    private String email;
    private String webAddress;
    /**
     * Both minimum amounts are stored in REAL columns and set through the double overload of
     * setProperty.
     */
    private double minOrderAmt;
    private double minReOrderAmt;
    private String originalID;

    /**
     * Holds the last result of getCatalogCount as text; it is not a table column, so setValues
     * never writes it.
     */
    private String catalogCount;

    /**
     * Not a table column; it is filled only through setCatalogList or the list returned by
     * getCatalogList.
     */
    private List<Catalog> catalogList;

    // Columns
    public static final String COL_MANUFACTURER_NAME = "ManufacturerName";
    public static final String COL_MANUFACTURER_CODE = "ManufacturerCode";
    public static final String COL_ADDRESS = "Address";
    public static final String COL_CITY = "City";
    public static final String COL_STATE_PROV = "StateProv";
    public static final String COL_ZIP_POSTAL = "ZipPostal";
    public static final String COL_PHONE = "Phone";
    public static final String COL_FAX = "Fax";
    public static final String COL_EMAIL = "Email";
    public static final String COL_WEB_ADDRESS = "WebAddress";
    public static final String COL_GLOBAL_ID = "GlobalID";
    public static final String COL_MIN_ORDER_AMT = "MinOrderAmt";
    public static final String COL_MIN_RE_ORDER_AMT = "MinReOrderAmt";

    /**
     * Loads the manufacturer with ID manId when onCatalog is true, joined to Catalog and, when the
     * salesperson filter applies, limited to sp's assignments. When onCatalog is false, manId and
     * sp are ignored and the whole Manufacturer table is returned.
     */
    public static ArrayList<ITable> getAllManufacturerByID(Context ctx, boolean onCatalog, Salesperson sp, int manId) {
        SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(ctx);
        Cursor repsManmanCur = sqLiteHandler.getAllInTable(ITable.TABLE_SALESPERSON_MANUFACTURERS);
        // The salesperson filter applies only when SalespersonManufacturers has at least one row;
        // with an empty table every manufacturer would be hidden by the join.
        boolean showMode = (repsManmanCur.getCount() > 0) ? true : false;
        sqLiteHandler.closeCursor(repsManmanCur);
        // ActivityUtil.isShowMode switches the filter off regardless of the row count.
        if (ActivityUtil.isShowMode(ctx)) {
            showMode = false;
        }

        // sp is dereferenced only on this branch, so sp may be null only when the filter is off.
        // Example: sp 12 and manId 7 give "... WHERE sp.SalespersonID=12 AND m.RecordID = 7 GROUP
        // BY ...".
        String repWhere = (showMode) ?
                " INNER JOIN SalespersonManufacturers sp ON sp.ManufacturerID = m.RecordID " +
                        "WHERE sp.SalespersonID=" + sp.getRecordID() :
                " ";

        String[] cols = new String[]{"RecordID", COL_MANUFACTURER_NAME, COL_MANUFACTURER_CODE};

        Cursor cur;
        // The Catalog join yields one row per catalog item; the GROUP BY collapses them, so a
        // manufacturer with 3 catalog rows still appears once.
        if (onCatalog) {
            // Without the salesperson join there is no WHERE clause yet to append to
            cur = sqLiteHandler.rawQuery("SELECT m.RecordID, m.ManufacturerName, m.ManufacturerCode " +
                    "FROM Manufacturer m INNER JOIN Catalog c ON c.ManufacturerID = m.RecordID" +
                    repWhere + (showMode ? " AND" : " WHERE") + " m.RecordID = " + manId + "  GROUP BY m.RecordID, m.ManufacturerName, m.ManufacturerCode ORDER BY ManufacturerName", null);
        } else {
            cur = sqLiteHandler.getAllInTable(ITable.TABLE_MANUFACTURER);
        }

        // The list is empty when the manufacturer has no catalog item.
        ArrayList<ITable> manufacturers = new Manufacturer().getListFromCursor(cur);
        // The list is fully built before the cursor is closed, so the returned records no longer
        // depend on it.
        sqLiteHandler.closeCursor(cur);
        return manufacturers;
    }

    /**
     * Same filtering as getAllManufacturerByID without the single-ID condition, so with onCatalog
     * true it returns every manufacturer that has at least one catalog row, visible to sp when the
     * salesperson filter applies.
     */
    public static ArrayList<ITable> getAllManufacturers(Context ctx, boolean onCatalog, Salesperson sp) {
        SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(ctx);
        Cursor repsManmanCur = sqLiteHandler.getAllInTable(ITable.TABLE_SALESPERSON_MANUFACTURERS);
        boolean showMode = (repsManmanCur.getCount() > 0) ? true : false;
        sqLiteHandler.closeCursor(repsManmanCur);
        if (ActivityUtil.isShowMode(ctx)) {
            showMode = false;
        }

        String repWhere = (showMode) ?
                " INNER JOIN SalespersonManufacturers sp ON sp.ManufacturerID = m.RecordID " +
                        "WHERE sp.SalespersonID=" + sp.getRecordID() :
                " ";

        String[] cols = new String[]{"RecordID", COL_MANUFACTURER_NAME, COL_MANUFACTURER_CODE};

        Cursor cur;
        if (onCatalog) {
            // Here repWhere is either the full join with its WHERE or a blank, so no extra keyword
            // is needed; COLLATE NOCASE sorts "acme" next to "Acme".
            cur = sqLiteHandler.rawQuery("SELECT m.RecordID, m.ManufacturerName, m.ManufacturerCode " +
                    "FROM Manufacturer m INNER JOIN Catalog c ON c.ManufacturerID = m.RecordID" +
                    repWhere + " " +
                    "GROUP BY m.RecordID, m.ManufacturerName, m.ManufacturerCode ORDER BY ManufacturerName COLLATE NOCASE", null);
        } else {
            cur = sqLiteHandler.getAllInTable(ITable.TABLE_MANUFACTURER);
        }

        ArrayList<ITable> manufacturers = new Manufacturer().getListFromCursor(cur);
        sqLiteHandler.closeCursor(cur);
        return manufacturers;
    }

    /**
     * Hashes only the record ID, folding its high 32 bits into the low ones. Example: ID 5 gives
     * 37 * 1 + 5 = 42; ID 0x100000002 gives 2 ^ 1 = 3, so 40.
     */
    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 1;
        result = prime * result + (int) (getRecordID() ^ (getRecordID() >>> 32));
        return result;
    }


    /**
     * Two manufacturers are equal when their record IDs match, whatever their other fields hold,
     * which agrees with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Manufacturer)) {
            return false;
        }
        Manufacturer m = (Manufacturer) o;
        return (m.getRecordID() == this.recordID);
    }

    /**
     * Returns the name as is, so it is null until a name has been set.
     */
    @Override
    public String toString() {
        return this.manufacturerName;
    }

    /**
     * Get a {@link HashMap} of the table fields and their corresponding types
     *
     * @return {@link HashMap} &lt;{@link String}, {@link String}&gt;
     */
    @Override
    public HashMap<String, String> getColumnNames() {
        // Builds the map once and keeps it in the inherited columnNames field, so later calls
        // return the same map.
        if (columnNames == null) {
            columnNames = new HashMap<String, String>();
            columnNames.put("RecordID", "INTEGER");
            columnNames.put(COL_MANUFACTURER_NAME, "TEXT");
            columnNames.put(COL_MANUFACTURER_CODE, "TEXT");
            columnNames.put(COL_ADDRESS, "TEXT");
            columnNames.put(COL_CITY, "TEXT");
            columnNames.put(COL_STATE_PROV, "TEXT");
            columnNames.put(COL_ZIP_POSTAL, "TEXT");
            columnNames.put(COL_PHONE, "TEXT");
            columnNames.put(COL_FAX, "TEXT");
            columnNames.put(COL_EMAIL, "TEXT");
            columnNames.put(COL_WEB_ADDRESS, "TEXT");
            columnNames.put(COL_MIN_ORDER_AMT, "REAL");
            columnNames.put(COL_MIN_RE_ORDER_AMT, "REAL");
            columnNames.put(COL_GLOBAL_ID, "TEXT");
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
        // An empty cursor gives an empty list; otherwise the first row is read before moveToNext
        // is checked.
        ArrayList<ITable> customers = new ArrayList<ITable>();
        if (!cursor.moveToFirst()) {
            return customers;
        }
        do {
            // A new Manufacturer per row keeps the entries separate, since each is filled from the
            // current cursor row.
            customers.add(getSingleFromCursor(cursor, new Manufacturer()));
        } while (cursor.moveToNext());
        return customers;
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
     * @param field The column to set.
     * @param value The value to set.
     */
    @Override
    public void setProperty(String field, String value) {
        // Matches column names case-insensitively, so "manufacturername" sets the name; a name
        // matching none of the branches is ignored.
        if (field.equalsIgnoreCase(COL_MANUFACTURER_NAME)) {
            setManufacturerName(value);
        } else if (field.equalsIgnoreCase(COL_MANUFACTURER_CODE)) {
            setManufacturerCode(value);
        } else if (field.equalsIgnoreCase(COL_ADDRESS)) {
            setAddress(value);
        } else if (field.equalsIgnoreCase(COL_CITY)) {
            setCity(value);
        } else if (field.equalsIgnoreCase(COL_STATE_PROV)) {
            setStateProv(value);
        } else if (field.equalsIgnoreCase(COL_ZIP_POSTAL)) {
            setZipPostal(value);
        } else if (field.equalsIgnoreCase(COL_PHONE)) {
            setPhone(value);
        } else if (field.equalsIgnoreCase(COL_FAX)) {
            setFax(value);
        } else if (field.equalsIgnoreCase(COL_EMAIL)) {
            setEmail(value);
        } else if (field.equalsIgnoreCase(COL_WEB_ADDRESS)) {
            setWebAddress(value);
        } else if (field.equalsIgnoreCase(COL_GLOBAL_ID)) {
            setGlobalID(value);
        } else if (field.equalsIgnoreCase("OriginalID")) {
            setOriginalID(value);
        }
    }

    /**
     * Use the string field determine which {@link Double} class property to set.
     *
     * @param field The column to set.
     * @param value The value to set.
     */
    @Override
    public void setProperty(String field, double value) {
        // Unlike the String and long overloads, this match is case-sensitive, so only the exact
        // constants set the amounts.
        if (field.equals(COL_MIN_ORDER_AMT)) {
            setMinOrderAmt(value);
        } else if (field.equals(COL_MIN_RE_ORDER_AMT)) {
            setMinReOrderAmt(value);
        }
    }

    /**
     * Use the string field determine which {@link Long} class property to set.
     *
     * @param field The column to set.
     * @param value The value to set.
     */
    @Override
    public void setProperty(String field, long value) {
        // RecordID is the only long column.
        if (field.equalsIgnoreCase("RecordID")) {
            setRecordID(value);
        }
    }

    /**
     * Copies every column of table, including RecordID, into values; returns false when table is
     * not a Manufacturer.
     */
    @Override
    public boolean setValues(ContentValues values, ITable table) {
        try {
            // The cast is the first step, so on failure values is left untouched and the exception
            // is logged before returning false.
            Manufacturer m = (Manufacturer) table;

            values.put("RecordID", m.getPrimaryKeyValue());
            values.put(COL_MANUFACTURER_NAME, m.getManufacturerName());
            values.put(COL_MANUFACTURER_CODE, m.getManufacturerCode());
            values.put(COL_ADDRESS, m.getAddress());
            values.put(COL_CITY, m.getCity());
            values.put(COL_STATE_PROV, m.getStateProv());
            values.put(COL_ZIP_POSTAL, m.getZipPostal());
            values.put(COL_PHONE, m.getPhone());
            values.put(COL_FAX, m.getFax());
            values.put(COL_EMAIL, m.getEmail());
            values.put(COL_WEB_ADDRESS, m.getWebAddress());
            values.put(COL_MIN_ORDER_AMT, m.getMinOrderAmt());
            values.put(COL_MIN_RE_ORDER_AMT, m.getMinReOrderAmt());
            values.put(COL_GLOBAL_ID, m.getGlobalID());
            values.put("OriginalID", m.getOriginalID());
        } catch (ClassCastException cce) {
            RTLogger.e("Manufacturer", "", cce);
            return false;
        }
        return true;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Runs a fresh count query on each call: Catalog rows whose ManufacturerID equals this
     * record's ID. It caches the count as text in catalogCount, so 3 rows give "3".
     */
    public String getCatalogCount(Context ctx) {
        String[] cols = new String[]{"ManufacturerID"};
        String[] vals = new String[]{"" + getRecordID()};
        this.catalogCount = SQLiteHandler.getInstance(ctx).getCount(ITable.TABLE_CATALOG, cols, vals) + "";

        return catalogCount;
    }

    /**
     * Creates an empty list on first access, so callers never get null here.
     */
    public List<Catalog> getCatalogList() {
        if (catalogList == null) {
            catalogList = new ArrayList<>();
        }
        return catalogList;
    }

    /**
     * Passing null is allowed; the next getCatalogList call then replaces it with a new empty
     * list.
     */
    public void setCatalogList(List<Catalog> catalogList) {
        this.catalogList = catalogList;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getGlobalID() {
        return globalID;
    }

    public void setGlobalID(String globalID) {
        this.globalID = globalID;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public double getMinOrderAmt() {
        return minOrderAmt;
    }

    public void setMinOrderAmt(double minOrderAmt) {
        this.minOrderAmt = minOrderAmt;
    }

    public double getMinReOrderAmt() {
        return minReOrderAmt;
    }

    public void setMinReOrderAmt(double minReOrderAmt) {
        this.minReOrderAmt = minReOrderAmt;
    }

    public String getOriginalID() {
        return originalID;
    }

    public void setOriginalID(String originalID) {
        this.originalID = originalID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    public String getStateProv() {
        return stateProv;
    }

    public void setStateProv(String stateProv) {
        this.stateProv = stateProv;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getZipPostal() {
        return zipPostal;
    }

    public void setZipPostal(String zipPostal) {
        this.zipPostal = zipPostal;
    }


    @Override
    public String getTableName() {
        return ITable.TABLE_MANUFACTURER;
    }

}
