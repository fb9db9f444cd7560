/*
 * Fills the main office tables with a fixed set of rows, one INSERT per call of row, in the order
 * written in fill. row builds each statement from a table name, a '|'-separated column list and
 * the values. It binds the values as parameters and runs the statement on the caller's connection,
 * which it leaves open. The literal ids in later rows, such as ManufacturerID 1 or Customer ID 1,
 * are written as given and never read back from earlier inserts.
 */
package com.android.reptime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A small main office data set, put through SQL into either data server stand-in (the tables of
 * stubs/server/mainoffice.sql): one row or two in every table that the pull reads.
 */
public class MainOfficeData {

    /**
     * Stops at the first insert that throws, so the rows before it have already been sent on the
     * connection.
     */
    public static void fill(Connection c) throws SQLException {
        row(c, "Salesmen", "Salesman Name|Salesman Code|POPrefix|Email|Password", "Pat Rep", "PR", "PR-", "pat@rep.example", "s3cret");
        // Gives only a name and a code, so every other Salesmen column takes whatever the table
        // supplies for omitted columns.
        row(c, "Salesmen", "Salesman Name|Salesman Code", "Sam Other", "SO");
        row(c, "Manufacturers", "Manufacturer|Manufacturer Name|City|Min Order Amt", "ACME", "Acme Toys", "Dayton", 100.0);
        row(c, "Manufacturers", "Manufacturer|Manufacturer Name", "BETA", "Beta Goods");
        row(c, "Manufacturer Terms", "ManufacturerID|Term", -1, "Net 30");
        row(c, "Special Offers", "ManufacturerID|Title|Message|StartDate|EndDate", 1, "Spring", "10% off", "2026-03-01", "2026-04-01");
        row(c, "Customers", "Customer Name|Address 1|City|StateProv|ZipPostal|Bill Customer Name|Bill Address 1|Bill City|Bill StateProv|Bill ZipPostal",
                "Main St Shop", "1 Main St", "Springfield", "IL", "62701", "Main St Shop", "1 Main St", "Springfield", "IL", "62701");
        row(c, "Customer Contact", "Customer ID|Contact Name|Title|Phone 1|ContactEmail", 1, "Ann Buyer", "Owner", "555-0100", "ann@shop.example");
        row(c, "Customer Salesmen", "Customer ID|Salesman Name", 1, "Pat Rep");
        row(c, "Customer Numbers", "Customer ID|ManufacturerID|CustomerNumber", 1, 1, "C-100");
        row(c, "Customer Terms", "Customer ID|Term|CardNumber|CardHolder|CardExpiration", 1, "Visa", "1111", "Ann Buyer", "12/29");
        row(c, "Salesman Manufacturers", "SalesmanID|ManufacturerID", 1, 1);
        row(c, "Order Codes", "OrderCode|Description", "SHOW", "Trade show");
        row(c, "Seasons", "Seasonal Name|StartDate|EndDate", "Fall", "2026-08-01", "2026-11-30");
        row(c, "Ship Via", "ShipVia", "UPS");
        row(c, "Ship Accounts", "Customer ID|ShipVia|AccountName|AccountNumber", 1, "UPS", "Main St", "1Z999");
        row(c, "Catalog", "ManufacturerID|CatalogNumber|Description|Category|UnitPrice|Minimum", 1, "A-100", "Teddy bear", "Toys", 12.5, 2);
        row(c, "Catalog SCS", "ManufacturerID|CatalogNumber|Size|Color|Style", 1, "A-100", "S", "Red", "Plain");
        row(c, "Catalog Price Structure", "ManufacturerID|CatalogNumber|LowRange|HighRange|Price", 1, "A-100", 12, 999, 11.0);
        row(c, "Catalog Price Code", "ManufacturerID|CatalogNumber|PriceCode|Price", 1, "A-100", "B", 11.0);
        row(c, "Options", "Name|Value", "RequireCustomerDivision", "0");
        row(c, "Divisions", "Division", "Retail");
        row(c, "Orders", "PO|Manufacturer|Customer ID|CustomerName|OrderDate|OrderTotal|OrderCode|OrderType|OrderWriterCode|Salesman Name",
                "PO-1", "ACME", 1, "Main St Shop", "2026-11-02", 25.0, "SHOW", "Line Item", "PR", "Pat Rep");
        row(c, "OrderDetail", "OrderID|CatalogNumber|Description|UnitPrice|Qty", 1, "A-100", "Teddy bear", 12.5, 2.0);
    }

    /** Inserts one row; the columns are separated by '|'. */
    public static void row(Connection c, String table, String columns, Object... values) throws SQLException {
        // Builds one placeholder per value: n NUL characters become n copies of ',?' and the
        // leading comma is cut, so three values give '?,?,?'. With no values the string is empty
        // and substring(1) throws StringIndexOutOfBoundsException.
        String marks = new String(new char[values.length]).replace("\0", ",?").substring(1);
        // Table and column names are double-quoted because many contain spaces. Each '|' becomes
        // quote, comma, quote, so Manufacturer|City turns into "Manufacturer","City". The number
        // of columns must match the number of values or the statement fails.
        String sql = "INSERT INTO \"" + table + "\" (\"" + columns.replace("|", "\",\"") + "\") VALUES (" + marks + ")";
        try (PreparedStatement insert = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, hence i + 1; setObject picks the SQL type from
                // each value's Java type (String, Integer or Double here).
                insert.setObject(i + 1, values[i]);
            }
            insert.executeUpdate();
        }
    }
}
