package com.android.reptime.db;

import android.util.Pair;

import com.google.common.collect.ImmutableMap;

/**
 * Maps main office (MS SQL) result column labels to local columns: key = main office column label,
 * value = Pair(local property name, SQLite type TEXT / INTEGER / REAL). The key order is the order in
 * which the columns are selected.
 */
public class MSSQLMappings {

    private static final String TEXT = "TEXT";
    private static final String INTEGER = "INTEGER";
    private static final String REAL = "REAL";

    /** Bill-to columns of a Customers row, for the local Customer. */
    public static final ImmutableMap<String, Pair> CustomerBillMappings = ImmutableMap.<String, Pair>builder()
            .put("Customer ID", Pair.create("OriginalID", TEXT))
            .put("Bill Customer Name", Pair.create("CustomerName", TEXT))
            .put("Bill Address 1", Pair.create("Address1", TEXT))
            .put("Bill Address 2", Pair.create("Address2", TEXT))
            .put("Bill City", Pair.create("City", TEXT))
            .put("Bill StateProv", Pair.create("StateProv", TEXT))
            .put("Bill ZipPostal", Pair.create("ZipPostal", TEXT))
            .put("BillPhone", Pair.create("PhoneNumber", TEXT))
            .build();

    /** Ship-to columns of the same Customers row, for the local CustomerShip. */
    public static final ImmutableMap<String, Pair> CustomerShipMappings = ImmutableMap.<String, Pair>builder()
            .put("Customer ID", Pair.create("OriginalID", TEXT))
            .put("Customer Name", Pair.create("CustomerName", TEXT))
            .put("Address 1", Pair.create("Address1", TEXT))
            .put("Address 2", Pair.create("Address2", TEXT))
            .put("City", Pair.create("City", TEXT))
            .put("StateProv", Pair.create("StateProv", TEXT))
            .put("ZipPostal", Pair.create("ZipPostal", TEXT))
            .put("ShipPhone", Pair.create("PhoneNumber", TEXT))
            .build();

    /** Aliased [Customer Contact] columns (PullSelectedCustomerProcess.addContacts). */
    public static final ImmutableMap<String, Pair> CustomerContactMappings = ImmutableMap.<String, Pair>builder()
            .put("OriginalID", Pair.create("OriginalID", TEXT))
            .put("ContactName", Pair.create("ContactName", TEXT))
            .put("Title", Pair.create("Title", TEXT))
            .put("PhoneNumber", Pair.create("PhoneNumber", TEXT))
            .put("PhoneNumberAlternate", Pair.create("PhoneNumberAlternate", TEXT))
            .put("Fax", Pair.create("Fax", TEXT))
            .put("Email", Pair.create("Email", TEXT))
            .put("Salesperson", Pair.create("Salesperson", TEXT))
            .put("LastContactDate", Pair.create("LastContactDate", TEXT))
            .put("NextContactDate", Pair.create("NextContactDate", TEXT))
            .put("Notes", Pair.create("Notes", TEXT))
            .build();

    /** Aliased [Customer Salesmen] columns (PullSelectedCustomerProcess.addAssignments). */
    public static final ImmutableMap<String, Pair> CustomerSalespersonMappings = ImmutableMap.<String, Pair>builder()
            .put("OriginalID", Pair.create("OriginalID", TEXT))
            .put("IsSecondary", Pair.create("IsSecondary", INTEGER))
            .build();

    /**
     * Orders header columns. The keys are joined with "," unbracketed (PullOrderProcess), so only
     * "Customer ID" and "Seasonal Name" may contain spaces, and no key may also be an OrderDetail column.
     */
    public static final ImmutableMap<String, Pair> OrderMappings = ImmutableMap.<String, Pair>builder()
            .put("OrderID", Pair.create("AlternateID", TEXT))
            .put("PO", Pair.create("PO", TEXT))
            .put("Manufacturer", Pair.create("OriginalManufacturerID", TEXT))
            .put("Customer ID", Pair.create("OriginalCustomerID", TEXT))
            .put("OrderDate", Pair.create("OrderDate", TEXT))
            .put("ShipDate", Pair.create("ShipDate", TEXT))
            .put("CancelDate", Pair.create("CancelDate", TEXT))
            .put("OrderCode", Pair.create("OrderCode", TEXT))
            .put("OrderType", Pair.create("OrderType", TEXT))
            .put("OrderWriterCode", Pair.create("OrderWriterCode", TEXT))
            .put("Terms", Pair.create("Terms", TEXT))
            .put("ShipVia", Pair.create("ShipVia", TEXT))
            .put("Notes", Pair.create("Notes", TEXT))
            .put("SpecialInstructions", Pair.create("SpecialInstructions", TEXT))
            .put("AcceptBackOrders", Pair.create("AcceptBackOrders", INTEGER))
            .put("OrderDiscount", Pair.create("OrderDiscount", REAL))
            .put("Seasonal Name", Pair.create("Season", TEXT))
            .put("OrderLink", Pair.create("OrderLink", TEXT))
            .build();

    /** OrderDetail columns, selected after the header columns. */
    public static final ImmutableMap<String, Pair> OrderDetailMappings = ImmutableMap.<String, Pair>builder()
            .put("CatalogNumber", Pair.create("CatalogNumber", TEXT))
            .put("Description", Pair.create("Description", TEXT))
            .put("Size", Pair.create("Size", TEXT))
            .put("Style", Pair.create("Style", TEXT))
            .put("Color", Pair.create("Color", TEXT))
            .put("UnitPrice", Pair.create("UnitPrice", REAL))
            .put("ItemDiscount", Pair.create("ItemDiscount", REAL))
            .put("Qty", Pair.create("Qty", REAL))
            .put("UnitQty", Pair.create("UnitQty", INTEGER))
            .build();
}
