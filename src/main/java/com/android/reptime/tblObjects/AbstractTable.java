/*
 * Base class for table record classes. It keeps a static registry that maps table names to record
 * classes and builds empty records by reflection. It fills those records from a JDBC ResultSet or
 * an Android Cursor through setProperty, and it reads each class's static syncQuery. The registry
 * is filled lazily on the first getTableClassMap call, which every constructor, getSyncQuery and
 * resultSetToITable trigger. findByID queries the local SQLite database by RecordID for a fixed
 * subset of tables and closes its cursor before returning or throwing.
 */
package com.android.reptime.tblObjects;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public abstract class AbstractTable implements ITable, Serializable
{
    /**
     * Column matched in findByID's selection and reported by getPrimaryKeyColumnName.
     */
    public static final String PRIMARY_KEY = "RecordID";
    public static final String ORIGINAL_ID = "OriginalID";

    private static final long serialVersionUID = 1L;
    /**
     * getSyncQuery reads this field reflectively as a static field declared directly on each
     * registered class.
     */
    private static final String SYNC_QUERY_FIELD = "syncQuery";

    /**
     * Shared registry keyed by table name; getTableClassMap fills it once and returns the same
     * instance afterwards.
     */
    private static HashMap<String, Class> TABLE_CLASS_MAP = new HashMap<String, Class>();


    protected HashMap<String, String> columnNames;

    /**
     * Touching the registry here ensures it is populated before any subclass instance exists.
     */
    public AbstractTable()
    {
        getTableClassMap();
    }

    /**
     * This will return an empty object of the specified table.
     *
     * @param clazz The table class to instantiate.
     * @return the Object (as #ITable) or this class.
     */
    public static ITable getEmptyObject(Class clazz) throws IllegalAccessException, InstantiationException
    {
		// Needs an accessible no-argument constructor; its checked exceptions pass to the caller,
		// and a class that does not implement ITable fails with ClassCastException.
		ITable object = (ITable) clazz.newInstance();
		return object;
	}

    /**
     * Return the table class map
     *
     * @return HashMap with key as table name and value as the table class.
     */
    public static HashMap<String, Class> getTableClassMap()
    {
        // The map is rebuilt if it was set to null, then filled only while empty, so an already
        // filled map is never refilled.
        if (TABLE_CLASS_MAP == null)
        {
            TABLE_CLASS_MAP = new HashMap<String, Class>();
        }
        if (TABLE_CLASS_MAP.size() == 0)
        {
            TABLE_CLASS_MAP.put(Catalog.class.getSimpleName(), Catalog.class);
            TABLE_CLASS_MAP.put(CatalogSizeColorStyle.class.getSimpleName(), CatalogSizeColorStyle.class);
            TABLE_CLASS_MAP.put(CatalogPriceCode.class.getSimpleName(), CatalogPriceCode.class);
            TABLE_CLASS_MAP.put(CatalogPriceStructure.class.getSimpleName(), CatalogPriceStructure.class);
            TABLE_CLASS_MAP.put(Customer.class.getSimpleName(), Customer.class);
            TABLE_CLASS_MAP.put(CustomerShip.class.getSimpleName(), CustomerShip.class);
            // Keys must match the table names callers pass in, which for some tables differ from
            // the class name: CustomerContacts maps to CustomerContact and OrderCodes to
            // OrderCode.
            TABLE_CLASS_MAP.put("CustomerContacts", CustomerContact.class);
            TABLE_CLASS_MAP.put(CustomerNumber.class.getSimpleName(), CustomerNumber.class);
            TABLE_CLASS_MAP.put("CustomerSalespeople", CustomerSalesperson.class);
            TABLE_CLASS_MAP.put(CustomerTerms.class.getSimpleName(), CustomerTerms.class);
            TABLE_CLASS_MAP.put(Manufacturer.class.getSimpleName(), Manufacturer.class);
            TABLE_CLASS_MAP.put(ManufacturerSpecialOffers.class.getSimpleName(), ManufacturerSpecialOffers.class);
            TABLE_CLASS_MAP.put(ManufacturerTerms.class.getSimpleName(), ManufacturerTerms.class);
            TABLE_CLASS_MAP.put("OrderCodes", OrderCode.class);
            TABLE_CLASS_MAP.put(OrderDetail.class.getSimpleName(), OrderDetail.class);
            TABLE_CLASS_MAP.put(Orders.class.getSimpleName(), Orders.class);
            TABLE_CLASS_MAP.put(Options.class.getSimpleName(), Options.class);
            TABLE_CLASS_MAP.put("Salespeople", Salesperson.class);
            TABLE_CLASS_MAP.put("SalespersonManufacturers", SalespersonManufacturer.class);
            TABLE_CLASS_MAP.put("Seasons", Season.class);
            TABLE_CLASS_MAP.put(ShipVia.class.getSimpleName(), ShipVia.class);
            TABLE_CLASS_MAP.put(ShipAccount.class.getSimpleName(), ShipAccount.class);
            TABLE_CLASS_MAP.put("Divisions", Division.class);
            TABLE_CLASS_MAP.put(WishList.class.getSimpleName(), WishList.class);
            TABLE_CLASS_MAP.put(ReportOrders.class.getSimpleName(), ReportOrders.class);
            TABLE_CLASS_MAP.put(ReportOrderDetails.class.getSimpleName(), ReportOrderDetails.class);
            TABLE_CLASS_MAP.put(DeletedOrders.class.getSimpleName(), DeletedOrders.class);
            TABLE_CLASS_MAP.put(DeletedOrderDetail.class.getSimpleName(), DeletedOrderDetail.class);
        }
        return TABLE_CLASS_MAP;
    }

    /**
     * This will return the value of the static syncQuery field of the
     * table class registered for the specified table name.
     *
     * @param tableName The Table to retrieve the syncQuery from
     *
     */
    public static String getSyncQuery(String tableName)
    {
        String syncQuery = null;
        // An unregistered table name returns null without any reflection.
        if (!getTableClassMap().containsKey(tableName))
        {
            return syncQuery;
        }
        Class clazz = TABLE_CLASS_MAP.get(tableName);
        try
        {
            // getDeclaredField ignores superclasses, and field.get(null) reads a static field; a
            // missing, inaccessible or null-valued field is logged and yields null.
            Field field = clazz.getDeclaredField(SYNC_QUERY_FIELD);
            syncQuery = field.get(null).toString();
        }
        catch (Exception e)
        {
            RTLogger.e("GetSyncQuery", "Error getting sync query", e);
        }

        return syncQuery;
    }

    /**
     * This will return a table object for the specified table name
     * (Example Catalog will return the Catalog table object)
     * Handles creating the correct ITable object based on the result set.
     *
     * @param tableName The Table to retrieve the object from
     *
     */
    public static ITable resultSetToITable(String tableName, ResultSet resultSet) throws SQLException
    {
        ITable table = null;
        // Returns null for an unregistered table name or a closed result set, so callers must
        // null-check.
        if (!getTableClassMap().containsKey(tableName))
        {
            return table;
        }
        if (resultSet.isClosed())
        {
            return table;
        }
        Class clazz = TABLE_CLASS_MAP.get(tableName);
        try
        {
            // Starts from a blank instance and copies only the columns that instance declares,
            // using each column's declared SQL type string to pick the getter.
            table = (ITable) AbstractTable.getEmptyObject(clazz);

            // Read each column with the getter matching its declared type,
            // skipping columns that are missing from the result set.
            for (String columnName : table.getColumnNames().keySet())
            {
                try
                {
                    // findColumn throws when the column is absent, so a remote schema lacking some
                    // columns still loads the remaining ones.
                    resultSet.findColumn(columnName);
                }
                catch (SQLException e)
                {
                    Log.w("AbstractTable", "No column found in result set for: " + tableName + "." + columnName + ". Make sure that the remote database is updated.");
                    continue;
                }
                // Type names compare case-insensitively, and any other type string leaves the
                // property unset; a column declared "real", for example, is read with getFloat.
                if (table.getColumnNames().get(columnName).equalsIgnoreCase("TEXT"))
                {
                    table.setProperty(columnName, resultSet.getString(columnName));
                }
                else if (table.getColumnNames().get(columnName).equalsIgnoreCase("INTEGER"))
                {
                    table.setProperty(columnName, resultSet.getLong(columnName));
                }
                else if (table.getColumnNames().get(columnName).equalsIgnoreCase("REAL"))
                {
                    table.setProperty(columnName, resultSet.getFloat(columnName));
                }
            }
        }
        catch (Exception e)
        {
            // A failure after instantiation still returns the partly filled record; only a failed
            // instantiation leaves the result null.
            RTLogger.e("AbstractTable", "Error setting object values.", e);
        }
        return table;
    }

    public static ITable findByID(double recordID, String tableName, Context context) throws Exception
    {

        SQLiteHandler db = SQLiteHandler.getInstance(context);

        ITable table = null;
        // String.valueOf on the double formats the id with a decimal part, so 42 is passed as
        // "42.0".
        Cursor c = db.query(tableName, null, PRIMARY_KEY + "=?", new String[]{String.valueOf(recordID)});


        // Cases are table names, not class names; Salespeople builds a Salesperson.
        switch (tableName)
        {
            case "Manufacturer":
                table = new Manufacturer().getSingleFromCursor(c, new Manufacturer());
                break;
            case "Catalog":
                table = new Catalog().getSingleFromCursor(c, new Catalog());
                break;
            case "Orders":
                table = new Orders().getSingleFromCursor(c, new Orders());
                break;
            case "Customer":
                table = new Customer().getSingleFromCursor(c, new Customer());
                break;
            case "Salespeople":
                table = new Salesperson().getSingleFromCursor(c, new Salesperson());
                break;
            case "CustomerShip":
                table = new CustomerShip().getSingleFromCursor(c, new CustomerShip());
                break;
        }

        // The table stays null only for names outside the switch; for the listed names, an empty
        // cursor still yields the blank record, because getSingleFromCursor returns it unchanged.
        if (table == null)
        {
            db.closeCursor(c);
            throw new Exception("No Matching Object found in Table {" + tableName + "} for record id " + recordID);
        }
        else
        {
            db.closeCursor(c);
            return table;
        }
    }

    @Override
    public ITable getSingleFromCursor(Cursor cursor, ITable table)
    {

        // A null or empty cursor returns the passed table untouched.
        if (cursor == null || cursor.getCount() == 0)
        {
            return table;
        }

        // Reads whatever row the cursor is currently on and never moves it.
        for (String columnName : cursor.getColumnNames())
        {
            // The stored type of each value, not a declared schema, picks the getter; null and
            // blob values match no case and leave the property unset.
            int dataType = cursor.getType(cursor.getColumnIndex(columnName));

            switch (dataType)
            {
                case Cursor.FIELD_TYPE_FLOAT:
                    table.setProperty(columnName, cursor.getFloat(cursor.getColumnIndex(columnName)));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    table.setProperty(columnName, cursor.getLong(cursor.getColumnIndex(columnName)));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    table.setProperty(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    break;
            }

        }
        return table;
    }

    @Override
    public String getPrimaryKeyColumnName()
    {
        return PRIMARY_KEY;
    }


}
