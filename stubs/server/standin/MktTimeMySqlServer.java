package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The tests' side of the MktTime MySQL stand-in, the MariaDB that stubs/server/mariadb.sh starts and
 * loads: an administrator's connection to markettimedb, and rep group accounts.
 */
public class MktTimeMySqlServer {

    /**
     * Empties every table of markettimedb and returns a connection to it (ANSI quotes, as in
     * mainoffice.sql), for the caller to fill.
     */
    public static Connection reset() throws SQLException {
        Properties login = new Properties();
        login.setProperty("user", "standin");
        login.setProperty("password", "standin");
        String host = System.getProperty("reptime.mysql.host", "localhost");
        Connection connection = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://" + host + "/markettimedb", login);
        try (Statement statement = connection.createStatement()) {
            statement.execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',ANSI_QUOTES')");
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery("SHOW TABLES")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                statement.execute("TRUNCATE TABLE \"" + table + "\"");
            }
        }
        return connection;
    }

    /** Creates (or replaces) the account a rep group logs in with: its MktTime ID and hashed password. */
    public static void addAccount(Connection connection, String repGroupID, String hashedPassword) throws SQLException {
        try (PreparedStatement create = connection.prepareStatement("CREATE OR REPLACE USER ?@'localhost' IDENTIFIED BY ?");
             PreparedStatement grant = connection.prepareStatement("GRANT SELECT, EXECUTE ON markettimedb.* TO ?@'localhost'")) {
            create.setString(1, repGroupID);
            create.setString(2, hashedPassword);
            create.execute();
            grant.setString(1, repGroupID);
            grant.execute();
        }
    }
}
