package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the main office's socket service on port 16843 of its address (tests only), serving
 * the database of a host started with {@link MainOfficeSqlServer}. A connection sends one line, a JSON
 * object whose keys and values are Jasypt-encrypted ({@link MainOfficeKey}):
 * - keyOrderID (an order's OrderID, keySignature optional): the answer is a line with the encrypted
 *   byte count of a PDF built from that order's rows (0 for an order it does not hold); after the
 *   app's empty line, the PDF follows.
 * - keyAddCreditCard or keyUpdateCreditCard: the card is stored in the customer's "Customer Terms".
 */
public class OrderPdfServer {

    public static final int PORT = 16843;
    private static ServerSocket server;

    /** Listens on this machine's port 16843 for the host's database; a running service is replaced. */
    public static synchronized void start(final String host) throws Exception {
        stop();
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        server = socket;
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(host, client);
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "OrderPdfServer");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private static void serve(String host, Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        Map<String, String> request = decryptKeys(in.readLine());
        try (Connection db = DriverManager.getConnection("jdbc:jtds:sqlserver://" + host)) {
            if (request.containsKey("keyOrderID")) {
                String signature = request.get("keySignature");
                byte[] pdf = orderPdf(db, MainOfficeKey.decrypt(request.get("keyOrderID")),
                        signature == null ? null : MainOfficeKey.decryptBytes(signature));
                out.write((MainOfficeKey.encrypt(String.valueOf(pdf.length)) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (pdf.length > 0) {
                    in.readLine();
                    out.write(pdf);
                    out.flush();
                }
            } else {
                for (Map.Entry<String, String> entry : request.entrySet()) {
                    entry.setValue(MainOfficeKey.decrypt(entry.getValue()));
                }
                storeCard(db, request);
            }
        }
    }

    /** The JSON object with its keys decrypted; the values stay as sent. */
    static Map<String, String> decryptKeys(String json) {
        Map<String, String> sent = new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        Map<String, String> keys = new HashMap<>();
        for (Map.Entry<String, String> entry : sent.entrySet()) {
            keys.put(MainOfficeKey.decrypt(entry.getKey()), entry.getValue());
        }
        return keys;
    }

    /** Adds the card to the customer's terms, or with keyUpdateCreditCard replaces that term's card. */
    static void storeCard(Connection db, Map<String, String> card) throws SQLException {
        String sql = card.containsKey("keyUpdateCreditCard")
                ? "UPDATE \"Customer Terms\" SET \"CardNumber\" = ?, \"CardHolder\" = ?, \"CVC\" = ?, \"CardExpiration\" = ?,"
                + " \"BillAddress\" = ? WHERE \"Customer ID\" = ? AND \"Term\" = ?"
                : "INSERT INTO \"Customer Terms\" (\"CardNumber\", \"CardHolder\", \"CVC\", \"CardExpiration\", \"BillAddress\","
                + " \"Customer ID\", \"Term\") VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            String[] columns = {"CardNumber", "CardHolder", "CVC", "CardExpiration", "BillAddress", "OriginalCustomerID", "Term"};
            for (int i = 0; i < columns.length; i++) {
                statement.setString(i + 1, card.get(columns[i]));
            }
            statement.executeUpdate();
        }
    }

    /** The order's copy: PO, customer and ship-to, one table row a line, the total and the signature. */
    private static byte[] orderPdf(Connection db, String orderID, byte[] signature) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PreparedStatement header = db.prepareStatement("SELECT PO, Manufacturer, CustomerName, ShipToAddress1, ShipToCity,"
                + " ShipToStateProv, ShipToZipPostal, OrderTotal FROM Orders WHERE OrderID = ?");
             PreparedStatement lines = db.prepareStatement("SELECT CatalogNumber, Description, Qty, UnitPrice FROM OrderDetail"
                     + " WHERE OrderID = ? ORDER BY RecordID")) {
            header.setString(1, orderID);
            lines.setString(1, orderID);
            ResultSet order = header.executeQuery();
            if (!order.next()) {
                return new byte[0];
            }
            Document document = new Document();
            PdfWriter.getInstance(document, pdf);
            document.open();
            document.add(new Paragraph("Order " + orderID + "  PO " + order.getString(1) + "  " + order.getString(2)));
            document.add(new Paragraph("Ship to: " + order.getString(3) + ", " + order.getString(4) + ", " + order.getString(5)
                    + " " + order.getString(6) + " " + order.getString(7)));
            PdfPTable table = new PdfPTable(4);
            ResultSet line = lines.executeQuery();
            while (line.next()) {
                for (int column = 1; column <= 4; column++) {
                    table.addCell(line.getString(column));
                }
            }
            document.add(table);
            document.add(new Paragraph("Total " + order.getString(8)));
            if (signature != null) {
                document.add(Image.getInstance(signature));
            }
            document.close();
        }
        return pdf.toByteArray();
    }
}
