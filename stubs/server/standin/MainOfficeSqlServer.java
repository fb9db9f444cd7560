package standin;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the main office's SQL Server 2000 and its jTDS driver together (tests and the start
 * only): a JDBC driver for jdbc:jtds:sqlserver://host... URLs that runs each host's database on H2 in
 * MODE=MSSQLServer. {@link #start} creates a host's database from stubs/server/mainoffice.sql; a host
 * that was not started refuses connections. "exec [dbo].[proc] a,b", "exec proc" and a bare procedure
 * name run the procedure: a read procedure of mainoffice.sql runs its SELECT, a write procedure is a
 * call of the H2 alias of the same name ({@link MainOfficeProcedures}). In other statements a 'M/D/YYYY' literal
 * becomes the ISO date that H2 reads.
 */
public class MainOfficeSqlServer implements Driver {

    private static final String URL_PREFIX = "jdbc:jtds:sqlserver://";
    private static final String H2_SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
    private static final String[] WRITE_PROCEDURES = {"hhInsertNewCustomer", "hhUpdateCustomer", "hhUpdateCustomerContact",
            "hhUpdateCustomerNumber", "hhInsertOrderHeader", "hhClearExistingDetailsForOrder", "hhInsertOrderDetail"};
    private static final Pattern PROCEDURE_CALL = Pattern.compile(
            "(?is)\\s*(exec(?:ute)?\\s+)?(?:\\[?dbo]?\\.)?\\[?(\\w+)]?(?:\\s+(.*?))?\\s*;?\\s*");
    /** A 'M/D/YYYY' literal, which SQL Server (us_english) reads as a date and H2 does not. */
    private static final Pattern US_DATE = Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4})'");
    private static final Pattern READ_PROCEDURE = Pattern.compile("(?is)CREATE PROCEDURE (\\w+)\\(\\)\\s*(.*)");

    private static final MainOfficeSqlServer INSTANCE = new MainOfficeSqlServer();
    /** Procedure name in lower case -> the SELECT it runs, or null for a write procedure. */
    private static Map<String, String> procedures;

    /**
     * Starts an empty main office server for the host (the "Main Office IP Address" the app is given)
     * and returns a connection to its database, for the caller to fill.
     */
    public static synchronized Connection start(String host) throws SQLException, IOException {
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver != INSTANCE && driver.acceptsURL(URL_PREFIX)) {
                DriverManager.deregisterDriver(driver);
            }
        }
        DriverManager.registerDriver(INSTANCE);
        stop(host);
        Connection connection = h2(host, ";DB_CLOSE_DELAY=-1");
        Map<String, String> found = new HashMap<>();
        try (Statement statement = connection.createStatement()) {
            String script = new String(Files.readAllBytes(Paths.get("stubs/server/mainoffice.sql")), StandardCharsets.UTF_8);
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                Matcher procedure = READ_PROCEDURE.matcher(sql.trim());
                if (procedure.matches()) {
                    found.put(procedure.group(1).toLowerCase(), procedure.group(2));
                } else if (!sql.trim().isEmpty()) {
                    statement.execute(sql.replace("AUTO_INCREMENT", "IDENTITY"));
                }
            }
            for (String name : WRITE_PROCEDURES) {
                statement.execute("CREATE ALIAS " + name + " FOR \"" + MainOfficeProcedures.class.getName() + "." + name + "\"");
                found.put(name.toLowerCase(), null);
            }
        }
        procedures = found;
        return connection;
    }

    /** Shuts the host's server down: its database and data are gone. */
    public static synchronized void stop(String host) throws SQLException {
        try (Connection connection = h2(host, ";IFEXISTS=TRUE")) {
            connection.createStatement().execute("SHUTDOWN");
        } catch (SQLException notStarted) {
            // nothing to stop
        }
    }

    /** The host's H2 database, opened through H2's driver itself rather than DriverManager. */
    private static Connection h2(String host, String settings) throws SQLException {
        String url = "jdbc:h2:mem:mainoffice_" + host.replaceAll("[^A-Za-z0-9]", "_") + H2_SETTINGS + settings;
        return org.h2.Driver.load().connect(url, new Properties());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String host = url.substring(URL_PREFIX.length()).split("[:/;]")[0];
        Connection h2;
        try {
            h2 = h2(host, ";IFEXISTS=TRUE");
        } catch (SQLException notStarted) {
            throw new SQLException(host.matches("[0-9.]+") ? "Network error IOException: Connection refused: connect"
                    : "Unknown server host name '" + host + "'.", "08S01");
        }
        return wrap(Connection.class, h2, (target, method, args) -> {
            Object result = method.invoke(target, args);
            return method.getName().equals("createStatement") ? wrap(Statement.class, result, this::runStatement) : result;
        });
    }

    /** Runs execute / executeQuery / executeUpdate with the procedure calls turned into H2's forms. */
    private Object runStatement(Object target, java.lang.reflect.Method method, Object[] args) throws Exception {
        Statement statement = (Statement) target;
        if (!method.getName().startsWith("execute") || args == null || args.length != 1 || !(args[0] instanceof String)) {
            return method.invoke(target, args);
        }
        String sql = (String) args[0];
        Matcher call = PROCEDURE_CALL.matcher(sql);
        if (call.matches() && (call.group(1) != null || procedures.containsKey(call.group(2).toLowerCase()))) {
            String name = call.group(2).toLowerCase();
            if (!procedures.containsKey(name)) {
                throw new SQLException("Could not find stored procedure '" + call.group(2) + "'.");
            }
            sql = procedures.get(name) != null ? procedures.get(name)
                    : "CALL " + name + "(" + (call.group(3) == null ? "" : call.group(3)) + ")";
            if (method.getName().equals("executeUpdate")) {
                statement.execute(sql);
                return Math.max(statement.getUpdateCount(), 0);
            }
        } else {
            sql = US_DATE.matcher(sql).replaceAll(date -> String.format("'%s-%02d-%02d'", date.group(3),
                    Integer.parseInt(date.group(1)), Integer.parseInt(date.group(2))));
        }
        return method.invoke(target, sql);
    }

    private interface Handler {
        Object handle(Object target, java.lang.reflect.Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, Object target, Handler handler) {
        InvocationHandler invocation = (proxy, method, args) -> {
            try {
                return handler.handle(target, method, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (T) Proxy.newProxyInstance(MainOfficeSqlServer.class.getClassLoader(), new Class[]{type}, invocation);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
