package com.android.reptime.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.reptime.HomeActivity;
import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import standin.MainOfficeSqlServer;
import standin.MktTimeMySqlServer;
import standin.MktTimeRestServer;
import standin.OrderPdfServer;

/**
 * Orders as review leaves them in local SQLite (customer 1 "Main St Shop", its ship, manufacturer
 * ACME, item A-100), the main office SQL Server stand-in at {@link #OFFICE} holding the same
 * customer and manufacturer (MainOfficeData, its order 1 is PO-1), and the rep's way in: Home's
 * Search Orders button.
 */
public abstract class PushFixture {

    protected static final String OFFICE = "mainoffice.local";
    static final String SHIP_EMAIL = "buyer@shop.example";
    protected SQLiteHandler db;
    protected Connection office;
    GreenMail mail;
    /** The app's AsyncTask thread; the tests wait for it. */
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void localRowsAndOffice() throws Exception {
        db = TestDatabase.fresh();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrintingHost.Spooler.printed.clear();
        insert("Customer (RecordID, OriginalID, CustomerName, Address1, City, StateProv, ZipPostal)",
                "1", "1", "Main St Shop", "1 Main St", "Springfield", "IL", "62701");
        insert("CustomerShip (RecordID, CustomerID, OriginalID, CustomerName, Address1, City, StateProv, ZipPostal, Email)",
                "1", "1", "1", "Main St Shop", "1 Main St", "Springfield", "IL", "62701", SHIP_EMAIL);
        insert("Manufacturer (RecordID, OriginalID, ManufacturerCode, ManufacturerName)", "1", "ACME", "ACME", "Acme Toys");
        insert("Catalog (RecordID, ManufacturerID, CatalogNumber, Description, UnitPrice, UnitQty)",
                "1", "1", "A-100", "Teddy bear", "12.5", "1");
        insert("Options (OriginalID, name, value)", "7", "CompanyName", "Pat's Rep Group");
        office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "prefSyncIP", OFFICE);
    }

    @After
    public void stopServers() throws Exception {
        ShadowPausedAsyncTask.reset();
        worker.shutdownNow();
        if (mail != null) {
            mail.stop();
        }
        MainOfficeSqlServer.stop(OFFICE);
        OrderPdfServer.stop();
        MktTimeRestServer.stop();
        TestDatabase.fresh();
    }

    protected void insert(String tableAndColumns, String... values) {
        String marks = new String(new char[values.length]).replace("\0", ",?").substring(1);
        db.execSQL("INSERT INTO " + tableAndColumns + " VALUES (" + marks + ")", values);
    }

    /** A saved order of customer 1 for ACME, dated days ago, with one line: qty x A-100 at 12.50. */
    protected long order(String po, int daysAgo, String type, String alternateID, int qty) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        insert("Orders (CustomerID, CustomerShipID, ManufacturerID, OriginalCustomerID, OriginalCustomerShipID,"
                        + " OriginalManufacturerID, PO, OrderDate, OrderCode, OrderType, OrderWriterCode, AlternateID, ShipVia, Terms)",
                "1", "1", "1", "1", "1", "ACME", po, new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date.getTime()),
                "SHOW", type, "PR", alternateID, "UPS", "Net 30");
        long id = Long.parseLong(value("SELECT MAX(RecordID) FROM Orders"));
        insert("OrderDetail (OrderID, CatalogID, CatalogNumber, Description, UnitPrice, UnitQty, Qty, ItemDiscount)",
                String.valueOf(id), "1", "A-100", "Teddy bear", "12.5", "1", String.valueOf(qty), "0");
        return id;
    }

    protected long order(String po) {
        return order(po, 0, "Line Item", null, 2);
    }

    protected String value(String sql, String... args) {
        android.database.Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** The rows of a main office query, columns joined by '|'. */
    protected static List<String> rows(Connection server, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = server.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append('|').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * The SMTP server of the rep's settings, and the rep's addresses: the order writer's (the
     * sender) and the main office's (copied).
     */
    GreenMail mailServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        Context app = RuntimeEnvironment.getApplication();
        ActivityUtil.savePreference(app, "prefSmtpHost", "localhost");
        ActivityUtil.savePreference(app, "prefSmtpPort", String.valueOf(port));
        ActivityUtil.savePreference(app, app.getString(R.string.preference_order_writer_email_key), "pat@rep.example");
        ActivityUtil.savePreference(app, app.getString(R.string.preference_mo_global_email_key), "office@rep.example");
        return mail;
    }

    /** The mail's sender, recipients, subject and attachment's file name, the attachment's bytes. */
    static Object[] received(MimeMessage message) throws Exception {
        MimeMultipart parts = (MimeMultipart) message.getContent();
        MimeBodyPart file = (MimeBodyPart) parts.getBodyPart(1);
        String head = message.getFrom()[0] + " > " + message.getRecipients(Message.RecipientType.TO)[0] + " cc "
                + message.getRecipients(Message.RecipientType.CC)[0] + ": " + message.getSubject() + " [" + file.getFileName() + "]";
        return new Object[]{head, IOUtils.toByteArray(file.getInputStream())};
    }

    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setSalespersonName("Pat Rep");
        user.setEmail("pat@rep.example");
        return user;
    }

    /** The MktTime address of the rep's settings: the host name the app checks for, and the port. */
    protected Connection mktTime(int port) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityUtil.savePreference(app, "prefSyncIP", "test.orderhost.example:" + port);
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_id_key), "4711");
        ActivityUtil.savePreference(app, app.getString(R.string.preference_sync_rep_group_password_key), "mkt-pass");
        Connection server = MktTimeMySqlServer.reset();
        MktTimeMySqlServer.addAccount(server, "4711", ActivityUtil.encryptPassword("mkt-pass"));
        return server;
    }

    /** Opens Home and taps Search Orders: View Orders, with the orders loaded. */
    protected OrdersActivity viewOrders() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        home.findViewById(R.id.home_search_orders_button).performClick();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        settle();
        return orders;
    }

    /** Taps the order at the position in View Orders: its review opens. */
    protected void review(OrdersActivity orders, int position) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.order_select_list);
        shadowOf(list).performItemClick(position);
        settle();
    }

    /** Checks the rows in View Orders, which opens the action mode, and clicks its item. */
    static void actionMode(OrdersActivity orders, int item, int... positions) {
        ListView list = (ListView) orders.findViewById(R.id.order_select_list);
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertNotNull("action mode", mode);
        mode.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Pushes the first order from View Orders' action mode, answering Yes. */
    protected OrdersActivity pushFirstOrder() throws Exception {
        OrdersActivity orders = viewOrders();
        actionMode(orders, R.id.menu_view_orders_submit_order, 0);
        yes();
        settle();
        return orders;
    }

    /** Pushes the first order: it fails and the order stays unpushed. */
    protected void pushIsRefused(long id) throws Exception {
        pushFirstOrder();
        assertEquals("Order Not Pushed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, value("SELECT AlternateID FROM Orders WHERE RecordID = ?", "" + id));
    }

    /** Long-presses the row and clicks the item of the context menu that opens. */
    static void contextMenu(View row, int item) {
        row.performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == item) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle();
    }

    /** Clicks the button of the latest alert dialog. */
    protected static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    protected static AlertDialog yes() {
        return answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background work finish: the AsyncTask thread (which may wait for answers
     * delivered on the main thread) and what it posts, a few rounds.
     */
    protected void settle() throws Exception {
        for (int round = 0; round < 4; round++) {
            Future<?> done = worker.submit(() -> null);
            for (int wait = 0; !done.isDone() && wait < 12000; wait++) {
                idle();
                Thread.sleep(10);
            }
            idle();
        }
    }
}
