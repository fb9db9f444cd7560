/*
 * Defines the contract that every table record type fulfils so records can be read from and
 * written to SQLite generically. Each implementation names its table, describes its columns and
 * types, builds records from a Cursor by setting properties column by column, and copies a
 * record's fields into ContentValues for a write. The constants name every table, and Tables
 * collects all of them in one array. Extending Serializable lets any record be serialized as a
 * plain object.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public interface ITable extends Serializable {


    static final String TABLE_CUSTOMER = "Customer";
    static final String TABLE_MANUFACTURER = "Manufacturer";
    static final String TABLE_CATALOG = "Catalog";

    static final String TABLE_ORDERS = "Orders";
    static final String TABLE_ORDER_DETAILS = "OrderDetail";

    static final String TABLE_REPORT_ORDERS = "ReportOrders";
    static final String TABLE_REPORT_ORDER_DETAILS = "ReportOrderDetails";

    static final String TABLE_OPTIONS = "Options";
    static final String TABLE_DIVISIONS = "Divisions";

    static final String TABLE_CUSTOMER_TERMS = "CustomerTerms";
    static final String TABLE_CUSTOMER_CONTACTS = "CustomerContacts";
    static final String TABLE_CUSTOMER_SHIP = "CustomerShip";
    static final String TABLE_CUSTOMER_NUMBER = "CustomerNumber";
    static final String TABLE_CUSTOMER_SALESPEOPLE = "CustomerSalespeople";
    static final String TABLE_MANUFACTURER_TERMS = "ManufacturerTerms";
    static final String TABLE_MANUFACTURER_SPECIAL_OFFERS = "ManufacturerSpecialOffers";
    static final String TABLE_CATALOG_SIZE_COLOR_STYLE = "CatalogSizeColorStyle";
    static final String TABLE_CATALOG_PRICE_CODE = "CatalogPriceCode";
    static final String TABLE_CATALOG_PRICE_STRUCTURE = "CatalogPriceStructure";
    static final String TABLE_ORDER_CODES = "OrderCodes";
    static final String TABLE_SEASONS = "Seasons";
    static final String TABLE_SHIP_VIA = "ShipVia";
    static final String TABLE_SHIP_ACCOUNT = "ShipAccount";
    static final String TABLE_SALESPEOPLE = "Salespeople";
    static final String TABLE_SALESPERSON_MANUFACTURERS = "SalespersonManufacturers";
    static final String TABLE_WISH_LIST = "WishList";
    static final String TABLE_DELETED_ORDERS = "DeletedOrders";
    static final String TABLE_DELETED_ORDER_DETAILS = "DeletedOrderDetail";


    /**
     * Holds all 28 table-name constants declared above, each exactly once.
     */
    static final String Tables[] = {TABLE_CUSTOMER,
            TABLE_CUSTOMER_SHIP,
            TABLE_CUSTOMER_CONTACTS,
            TABLE_CUSTOMER_NUMBER,
            TABLE_CUSTOMER_SALESPEOPLE,
            TABLE_CUSTOMER_TERMS,
            TABLE_MANUFACTURER,
            TABLE_MANUFACTURER_TERMS,
            TABLE_MANUFACTURER_SPECIAL_OFFERS,
            TABLE_CATALOG,
            TABLE_CATALOG_SIZE_COLOR_STYLE,
            TABLE_CATALOG_PRICE_CODE,
            TABLE_CATALOG_PRICE_STRUCTURE,
            TABLE_ORDERS,
            TABLE_ORDER_DETAILS,
            TABLE_ORDER_CODES,
            TABLE_SEASONS,
            TABLE_SHIP_VIA,
            TABLE_SHIP_ACCOUNT,
            TABLE_SALESPEOPLE,
            TABLE_SALESPERSON_MANUFACTURERS,
            TABLE_OPTIONS,
            TABLE_DIVISIONS,
            TABLE_WISH_LIST,
            TABLE_REPORT_ORDERS,
            TABLE_REPORT_ORDER_DETAILS,
            TABLE_DELETED_ORDERS,
            TABLE_DELETED_ORDER_DETAILS
    };

    /**
     * Maps each column name to its SQLite type; the implementations use INTEGER, TEXT or REAL.
     */
    HashMap<String, String> getColumnNames();

    ArrayList<ITable> getListFromCursor(Cursor cursor);

    long getPrimaryKeyValue();

    /**
     * The three overloads are chosen by the Java type of value, so a column is set only if the
     * overload for its type recognizes the field name; unknown names are ignored in the
     * implementations.
     */
    void setProperty(String field, String value);

    void setProperty(String field, double value);

    void setProperty(String field, long value);

    String getTableName();

    String getPrimaryKeyColumnName();

    /**
     * The implementations pass a new, empty instance as cls for each cursor row, so every list
     * entry is a separate object.
     */
    ITable getSingleFromCursor(Cursor cursor, ITable cls);

    /**
     * Division and Manufacturer read the fields from rec, not from this, and return false when rec
     * is not their own type.
     */
    boolean setValues(ContentValues values, ITable rec);
}
