package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the main office's write procedures on SQL Server (the H2 aliases that
 * {@link MainOfficeSqlServer} creates): they insert and update the tables of mainoffice.sql as the
 * MySQL procedures of stubs/server/mysql.sql do. Arguments come as text in the order the app sends
 * them; dates as MM/dd/yyyy. A procedure that returns an ID answers one row with it.
 */
public class MainOfficeProcedures {

    private static final String DATE = "PARSEDATETIME(?, 'MM/dd/yyyy')";

    public static String hhInsertNewCustomer(Connection c, String... p) throws SQLException {
        long id = insert(c, "INSERT INTO Customers ([Bill Customer Name], [Bill Address 1], [Bill Address 2], [Bill City], [Bill StateProv],"
                + " [Bill ZipPostal], BillPhone, BillFax, BillEmail, [Customer Name], [Address 1], [Address 2], City, StateProv, ZipPostal,"
                + " ShipPhone, ShipFax, ShipEmail, Division, IsLead, [Bill To ID], [Entered By], [Show Mode])"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (Object[]) p);
        if (p[20] == null) {
            update(c, "INSERT INTO [Customer Salesmen] ([Customer ID], [Salesman Name]) SELECT ?, [Salesman Name] FROM Salesmen"
                    + " WHERE [Salesman Name] = ?", id, p[21]);
        }
        return String.valueOf(id);
    }

    public static void hhUpdateCustomer(Connection c, String... p) throws SQLException {
        update(c, "UPDATE Customers SET [Bill Customer Name] = ?, [Bill Address 1] = ?, [Bill Address 2] = ?, [Bill City] = ?,"
                + " [Bill StateProv] = ?, [Bill ZipPostal] = ?, BillEmail = ?, Division = ?, BillPhone = ?, BillFax = ?, IsLead = ?"
                + " WHERE [Customer ID] = ?", p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[19], p[20]);
        update(c, "UPDATE Customers SET [Customer Name] = ?, [Address 1] = ?, [Address 2] = ?, City = ?, StateProv = ?, ZipPostal = ?,"
                + " ShipEmail = ?, ShipPhone = ?, ShipFax = ? WHERE [Customer ID] = ?", p[10], p[11], p[12], p[13], p[14], p[15], p[16],
                p[17], p[18], p[21]);
    }

    public static String hhUpdateCustomerContact(Connection c, String... p) throws SQLException {
        Object id = p[10];
        if (id == null) {
            id = insert(c, "INSERT INTO [Customer Contact] ([Contact Name], ContactEmail, Fax, [Last Contacted], [Next Contact], Memo,"
                    + " [Phone 1], [Phone 2], [Salesman Name], Title, [Customer ID]) VALUES (?, ?, ?, " + DATE + ", " + DATE
                    + ", ?, ?, ?, COALESCE(CAST(? AS VARCHAR(60)), ?), ?, ?)",
                    p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[12], p[9], p[11]);
        } else {
            update(c, "UPDATE [Customer Contact] SET [Contact Name] = ?, ContactEmail = ?, Fax = ?, [Last Contacted] = " + DATE
                    + ", [Next Contact] = " + DATE + ", Memo = ?, [Phone 1] = ?, [Phone 2] = ?, Title = ? WHERE ID = ?",
                    p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[9], id);
        }
        return String.valueOf(id);
    }

    public static String hhUpdateCustomerNumber(Connection c, String... p) throws SQLException {
        Object id = p[9];
        if (id == null) {
            id = insert(c, "INSERT INTO [Customer Numbers] (CustomerNumber, Extension, Terms, DiscountPercent, PricingMethod, PriceCode,"
                    + " MinOrderAmt, MinReOrderAmt, Notes, ManufacturerID, [Customer ID]) SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, RecordID, ?"
                    + " FROM Manufacturers WHERE Manufacturer = ?", p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[11], p[10]);
        } else {
            update(c, "UPDATE [Customer Numbers] SET CustomerNumber = ?, Extension = ?, Terms = ?, DiscountPercent = ?, PricingMethod = ?,"
                    + " PriceCode = ?, MinOrderAmt = ?, MinReOrderAmt = ?, Notes = ? WHERE RecordID = ?",
                    p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], id);
        }
        return String.valueOf(id);
    }

    public static String hhInsertOrderHeader(Connection c, String... p) throws SQLException {
        Object id = p[30];
        if (id == null) {
            id = insert(c, "INSERT INTO Orders (PO) VALUES (?)", p[2]);
        }
        update(c, "UPDATE Orders SET Manufacturer = ?, [Customer ID] = ?, PO = ?, OrderWriterCode = ?, ShipDate = " + DATE
                + ", OrderDate = " + DATE + ", Terms = ?, ShipVia = ?, CustomerName = ?, ShipToAddress1 = ?, ShipToAddress2 = ?,"
                + " ShipToCity = ?, ShipToStateProv = ?, ShipToZipPostal = ?, BuyerName = ?, CardNumber = ?, Notes = ?,"
                + " SpecialInstructions = ?, CancelDate = " + DATE + ", AcceptBackOrders = ?, NewAccount = ?, OrderDiscount = ?,"
                + " [Seasonal Name] = ?, OrderCode = ?, OrderType = ?, [Show Mode] = ?, [Customer Ship ID] = ?, OrderLink = ?,"
                + " [Salesman Name] = (SELECT MIN([Salesman Name]) FROM Salesmen WHERE [Salesman Code] = ?) WHERE OrderID = ?",
                p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13], p[14], p[16], p[19],
                p[20], p[21], p[22], p[23], p[24], p[25], p[26], p[29], p[31], p[32], p[33], p[3], id);
        return String.valueOf(id);
    }

    public static void hhClearExistingDetailsForOrder(Connection c, String orderID) throws SQLException {
        update(c, "DELETE FROM OrderDetail WHERE OrderID = ?", orderID);
    }

    public static String hhInsertOrderDetail(Connection c, String... p) throws SQLException {
        long id = insert(c, "INSERT INTO OrderDetail (OrderID, Qty, CatalogNumber, Description, UnitPrice, UnitQty, Size, Color, Style,"
                + " ItemDiscount) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]);
        update(c, "UPDATE Orders SET OrderTotal = (SELECT SUM(Qty * UnitPrice) FROM OrderDetail WHERE OrderID = ?) WHERE OrderID = ?",
                p[0], p[0]);
        return String.valueOf(id);
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement statement = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static void update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(c, sql, args)) {
            statement.executeUpdate();
        }
    }

    private static long insert(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(c, sql, args)) {
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            return keys.getLong(1);
        }
    }
}
