package com.android.reptime.db;

import com.android.reptime.logging.RTLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * JDBC access to the main office data server: MS SQL Server through jTDS, or the MarketTime MySQL
 * server through the MariaDB driver.
 * <p>
 * Hosts and logins that the callers do not pass come from Java system properties:
 * reptime.mysql.host / reptime.mysql.testHost (MarketTime production / test host, default localhost),
 * reptime.mysql.database (default markettimedb) and reptime.mssql.database / reptime.mssql.user /
 * reptime.mssql.password (login to the main office's SQL Server).
 */
public class GenericDBHandler {

    public enum DatabaseType {
        MSSQL2000, MYSQL
    }

    private static final String MSSQL_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
    private static final String MYSQL_DRIVER = "org.mariadb.jdbc.Driver";
    private static final String MYSQL_DEFAULT_DATABASE = "markettimedb";

    private final DatabaseType selectedDBType;
    private final String host;
    private final String database;
    private final String user;
    private final String password;
    private Connection connection;

    /**
     * Connects to the main office's SQL Server at the given host (the "Main Office IP Address"
     * setting) with the login from the system properties.
     */
    public GenericDBHandler(DatabaseType type, String host) {
        this.selectedDBType = type;
        this.host = host;
        this.database = setting("mssql.database", "");
        this.user = setting("mssql.user", "sa");
        this.password = setting("mssql.password", "");
    }

    /**
     * Connects to the MarketTime production or test server as the rep group.
     *
     * @param repGroupID     the MarketTime ID, used as the login
     * @param hashedPassword the password, already passed through ActivityUtil.encryptPassword
     * @param useTestServer  true for the test server
     */
    public GenericDBHandler(DatabaseType type, String repGroupID, String hashedPassword, boolean useTestServer) {
        this.selectedDBType = type;
        this.host = setting(useTestServer ? "mysql.testHost" : "mysql.host", "localhost");
        this.database = setting("mysql.database", MYSQL_DEFAULT_DATABASE);
        this.user = repGroupID;
        this.password = hashedPassword;
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty("reptime." + name, defaultValue);
    }

    /**
     * Loads the driver of the selected type and opens the connection.
     */
    public void connect() throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        String url;
        if (selectedDBType == DatabaseType.MYSQL) {
            Class.forName(MYSQL_DRIVER).newInstance();
            url = "jdbc:mariadb://" + host + "/" + database;
        } else {
            Class.forName(MSSQL_DRIVER).newInstance();
            // useLOBs=false returns text/ntext columns as Strings instead of Clobs
            url = "jdbc:jtds:sqlserver://" + host + (database.isEmpty() ? "" : "/" + database) + ";useLOBs=false";
        }
        connection = DriverManager.getConnection(url, user, password);
    }

    /**
     * @return true while a connection is open
     */
    public boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            RTLogger.e(getClass(), "Error checking the connection", e);
            return false;
        }
    }

    public void close() throws SQLException {
        if (connection != null)
            connection.close();
    }

    public DatabaseType getSelectedDBType() {
        return selectedDBType;
    }

    /**
     * Runs a query or a procedure call and returns its first result set. The Statement stays open
     * until the connection is closed; the caller closes the ResultSet.
     *
     * @return the rows, or null if the statement failed or returned no rows
     */
    public ResultSet queryToResultSet(String sql) {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            boolean isResultSet = statement.execute(sql);
            // Skip the update counts that procedures report before their rows
            while (!isResultSet && statement.getUpdateCount() != -1)
                isResultSet = statement.getMoreResults();
            if (isResultSet)
                return statement.getResultSet();
            statement.close();
            RTLogger.e(getClass(), "No result set for query: " + sql);
        } catch (SQLException e) {
            RTLogger.e(getClass(), "Error running query: " + sql, e);
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException closeError) {
                    RTLogger.e(getClass(), "Error closing statement", closeError);
                }
            }
        }
        return null;
    }

    /**
     * Runs a query whose ? marks take the values, in order. The Statement stays open until the
     * connection is closed; the caller closes the ResultSet.
     *
     * @return the rows, or null if the statement failed
     */
    public ResultSet queryToResultSet(String sql, String... values) {
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
                statement.setString(i + 1, values[i]);
            return statement.executeQuery();
        } catch (SQLException e) {
            RTLogger.e(getClass(), "Error running query: " + sql, e);
        }
        return null;
    }

    /**
     * Runs an update or a procedure that returns no rows.
     *
     * @return the number of affected rows, or -1 on error
     */
    public int execute(String sql) {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            return statement.executeUpdate(sql);
        } catch (SQLException e) {
            RTLogger.e(getClass(), "Error executing: " + sql, e);
            return -1;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    RTLogger.e(getClass(), "Error closing statement", e);
                }
            }
        }
    }

    /**
     * Reads the remaining rows into one map per row, keyed by column label. Integers (and decimals
     * without a fraction) become Long, other numbers Double, bits Boolean and character data String;
     * other types stay as the driver returns them. SQL NULLs are left out of the map. The ResultSet
     * is not closed.
     */
    public ArrayList<HashMap> resultSetToListMap(ResultSet rs) throws SQLException {
        ArrayList<HashMap> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = meta.getColumnCount();

        while (rs.next()) {
            HashMap<String, Object> row = new HashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                Object value;
                switch (meta.getColumnType(i)) {
                    case Types.TINYINT:
                    case Types.SMALLINT:
                    case Types.INTEGER:
                    case Types.BIGINT:
                        value = rs.getLong(i);
                        break;
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                        if (meta.getScale(i) == 0)
                            value = rs.getLong(i);
                        else
                            value = rs.getDouble(i);
                        break;
                    case Types.REAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        value = rs.getDouble(i);
                        break;
                    case Types.BIT:
                    case Types.BOOLEAN:
                        value = rs.getBoolean(i);
                        break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                    case Types.NCHAR:
                    case Types.NVARCHAR:
                    case Types.LONGNVARCHAR:
                    case Types.CLOB:
                    case Types.NCLOB:
                        value = rs.getString(i);
                        break;
                    default:
                        value = rs.getObject(i);
                        break;
                }
                if (!rs.wasNull())
                    row.put(meta.getColumnLabel(i), value);
            }
            rows.add(row);
        }
        return rows;
    }
}
