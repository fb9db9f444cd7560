/*
 * Runs a loopback listener on a port the system picks and serves connections one at a time on a
 * single daemon thread, so a slow client holds up the next. Each connection carries a single
 * request and is closed after its answer. The first byte decides whether the socket is wrapped in
 * TLS. Any SQLException, including one thrown partway through storing orders, becomes a 401 with
 * the body {}. Any other exception writes no response and only closes the connection.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the MktTime web server's REST services (tests only), on one port of this machine
 * that speaks HTTPS and plain HTTP (self-signed certificate stubs/server/rest.p12). Bodies are
 * {enc("password"): enc(password), enc("params"): params} with Jasypt ({@link MainOfficeKey}).
 * - POST /rest/orderimport/json/{MktTime ID}/order, params enc({"Orders": [...]}): logs in to the
 *   MktTime MySQL stand-in as the rep group (MD5 hex of the password), stores each order through the
 *   write procedures of mysql.sql (a customer or ship without recordID is added first) and answers
 *   {po: {OrderID, CustomerID, CustomerShipID, OrderDetails: [{catalogNumber, size, color, style, recordID}]}}.
 * - POST /rest/custterms/{MktTime ID}, params the card packet of encrypted keys and values: after
 *   the same login, the card is stored in "Customer Terms".
 * A login the database refuses is answered 401.
 */
public class MktTimeRestServer {

    private static ServerSocket server;

    /** Starts the server on a free port and returns the port. */
    public static synchronized int start() throws Exception {
        stop();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/rest.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManager.init(keys, "standin".toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManager.getKeyManagers(), null, null);
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        server = socket;
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(tls, client);
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "MktTimeRestServer");
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /** Reads one request (TLS when its first byte opens a handshake) and writes the answer. */
    private static void serve(SSLContext tls, Socket client) throws Exception {
        InputStream raw = client.getInputStream();
        byte[] first = {(byte) raw.read()};
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(first), raw);
        OutputStream out = client.getOutputStream();
        if (first[0] == 0x16) {
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, new ByteArrayInputStream(first), true);
            secure.setUseClientMode(false);
            in = secure.getInputStream();
            out = secure.getOutputStream();
        }
        String[] request = line(in).split(" ");
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            read += in.read(body, read, length - read);
        }
        int status = 200;
        String answer = "{}";
        String[] path = request[1].split("/");
        Map<String, String> sent = OrderPdfServer.decryptKeys(new String(body, StandardCharsets.UTF_8));
        try (Connection rep = login(path[path[2].equals("orderimport") ? 4 : 3], MainOfficeKey.decrypt(sent.get("password")))) {
            if (path[2].equals("orderimport")) {
                answer = importOrders(rep, MainOfficeKey.decrypt(sent.get("params")));
            } else {
                Map<String, String> card = OrderPdfServer.decryptKeys(sent.get("params"));
                for (Map.Entry<String, String> entry : card.entrySet()) {
                    entry.setValue(MainOfficeKey.decrypt(entry.getValue()));
                }
                try (Connection admin = connect("standin", "standin")) {
                    admin.createStatement().execute("SET SESSION sql_mode = CONCAT(@@sql_mode, ',ANSI_QUOTES')");
                    OrderPdfServer.storeCard(admin, card);
                }
            }
        } catch (SQLException refused) {
            status = 401;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Unauthorized") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static Connection connect(String user, String password) throws SQLException {
        Properties login = new Properties();
        login.setProperty("user", user);
        login.setProperty("password", password);
        String host = System.getProperty("reptime.mysql.host", "localhost");
        return new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://" + host + "/markettimedb", login);
    }

    /** The rep group's own login: its MktTime ID and the MD5 hex of its password. */
    private static Connection login(String repGroupID, String password) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        return connect(repGroupID, String.format("%032x", new BigInteger(1, hash)));
    }

    private static String importOrders(Connection rep, String json) throws SQLException {
        JsonObject answer = new JsonObject();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Orders")) {
            JsonObject order = element.getAsJsonObject();
            JsonObject bill = order.getAsJsonObject("customer");
            JsonObject ship = order.getAsJsonObject("customerShip");
            String customerID = text(bill, "recordID");
            String shipID = text(ship, "recordID");
            if (shipID == null) {
                List<String> ids = call(rep, "hhInsertNewCustomer", text(bill, "billCustomerName"), text(bill, "billAddress1"),
                        text(bill, "billAddress2"), text(bill, "billCity"), text(bill, "billStateProv"), text(bill, "billZip"),
                        phone(bill, "billPhone"), phone(bill, "billFax"), text(bill, "billEmail"), text(ship, "shipCustomerName"),
                        text(ship, "shipAddress1"), text(ship, "shipAddress2"), text(ship, "shipCity"), text(ship, "shipStateProv"),
                        text(ship, "shipZip"), phone(ship, "shipPhone"), phone(ship, "shipFax"), text(ship, "shipEmail"), null,
                        bill.get("active").getAsBoolean() ? 0 : 1, customerID, text(order, "userModified"), 0);
                customerID = ids.get(0);
                shipID = ids.get(1);
            }
            String orderID = call(rep, "hhInsertOrderHeader", text(order.getAsJsonObject("manufacturer"), "recordID"), customerID,
                    text(order, "po"), text(order, "orderWriterCode"), date(order, "shipDate"), date(order, "orderDate"),
                    text(order, "terms"), text(order, "shipVia"), text(ship, "shipCustomerName"), text(ship, "shipAddress1"),
                    text(ship, "shipAddress2"), text(ship, "shipCity"), text(ship, "shipStateProv"), text(ship, "shipZip"),
                    text(order, "customerContact"), null, text(order, "shortCardNumber"), null, null, text(order, "notes"),
                    text(order, "specialInstructions"), date(order, "cancelDate"), order.get("acceptBackOrder").getAsBoolean() ? 1 : 0,
                    order.get("newAccount").getAsBoolean() ? 1 : 0, order.get("orderDiscount").getAsDouble(), text(order, "seasonal"),
                    text(order, "orderCode"), null, null, text(order, "orderType"), text(order, "recordID"), 0, shipID, null).get(0);
            call(rep, "hhClearExistingDetailsForOrder", orderID);
            JsonArray details = new JsonArray();
            for (JsonElement line : order.getAsJsonArray("orderDetail")) {
                JsonObject detail = line.getAsJsonObject();
                JsonObject id = new JsonObject();
                for (String key : new String[]{"catalogNumber", "size", "color", "style"}) {
                    if (detail.has(key)) {
                        id.add(key, detail.get(key));
                    }
                }
                id.addProperty("recordID", call(rep, "hhInsertOrderDetail", orderID, detail.get("qty").getAsDouble(),
                        text(detail, "catalogNumber"), text(detail, "description"), detail.get("unitPrice").getAsDouble(),
                        detail.get("unitQty").getAsInt(), text(detail, "size"), text(detail, "color"), text(detail, "style"),
                        detail.get("itemDiscount").getAsDouble(), text(detail, "recordID")).get(0));
                details.add(id);
            }
            JsonObject result = new JsonObject();
            result.addProperty("OrderID", orderID);
            result.addProperty("CustomerID", customerID);
            result.addProperty("CustomerShipID", shipID);
            result.add("OrderDetails", details);
            answer.add(text(order, "po"), result);
        }
        return answer.toString();
    }

    /** Calls the procedure with the values as parameters; returns the first row it selects, if any. */
    private static List<String> call(Connection db, String procedure, Object... values) throws SQLException {
        String marks = new String(new char[values.length]).replace("\0", ",?").substring(1);
        List<String> row = new ArrayList<>();
        try (PreparedStatement statement = db.prepareStatement("CALL " + procedure + "(" + marks + ")")) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (statement.execute()) {
                ResultSet rs = statement.getResultSet();
                if (rs.next()) {
                    for (int column = 1; column <= rs.getMetaData().getColumnCount(); column++) {
                        row.add(rs.getString(column));
                    }
                }
            }
        }
        return row;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A phone number; the app sends -1 for none. */
    private static String phone(JsonObject object, String key) {
        String number = text(object, key);
        return "-1".equals(number) ? null : number;
    }

    /** A yyyy-MM-dd date of the JSON as the procedures take it, MM/dd/yyyy. */
    private static String date(JsonObject object, String key) {
        String date = text(object, key);
        return date == null ? null : date.substring(5, 7) + "/" + date.substring(8, 10) + "/" + date.substring(0, 4);
    }
}
