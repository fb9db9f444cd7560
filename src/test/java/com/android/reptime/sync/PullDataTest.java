/*
 * Runs pulls the way the rep starts them on the pull screen, then compares the local tables with
 * the main office server's. The tests cover a full pull from SQL Server, including pushing
 * customers added locally and relinking orders, a pull refused because of unpushed orders, a MySQL
 * pull that needs an ID and password and stores a company logo, and each partial pull entry. They
 * also cover images fetched over HTTP, report data, a failed pull, and a pull whose backup cannot
 * be made. `press` and `pull` from the base class type the address, press a button, wait and
 * return the progress message. `serverCount` and `serverTable` turn a local table name into a
 * server row count.
 */
package com.android.reptime.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.reptime.MainOfficeData;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.SyncDataActivity;
import com.android.reptime.SyncProcess;
import com.android.reptime.util.ActivityUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import standin.MainOfficeSqlServer;
import standin.MktTimeMySqlServer;

/**
 * Pulls from the main office, as the rep starts them on the pull screen: full, partial, images and
 * report data, from the SQL Server and the MktTime MySQL stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PullDataTest extends PullScreenTestBase {

    /**
     * Full pull with a locally added customer (New Shop) and two orders. Afterwards, New Shop must
     * exist on the server, PO-9 must point at it by its new server ID, and both orders must
     * resolve their manufacturer by OriginalManufacturerID ACME.
     */
    @Test
    public void fullPullFromSqlServerBringsEveryTablePushesNewCustomersAndRelinksPushedOrders() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        // A customer the rep added here, with an order that went out before the customer had a server ID,
        // made when Acme still had the record ID that Beta has now
        db.execSQL("INSERT INTO Customer (RecordID, CustomerName, City) VALUES (?, ?, ?)", new String[]{"1", "New Shop", "Peoria"});
        db.execSQL("INSERT INTO CustomerShip (RecordID, CustomerID, CustomerName) VALUES (?, ?, ?)", new String[]{"1", "1", "New Shop"});
        db.execSQL("INSERT INTO Orders (PO, CustomerID, CustomerShipID, ManufacturerID, OriginalManufacturerID, AlternateID) VALUES (?, ?, ?, ?, ?, ?)",
                new String[]{"PO-9", "1", "1", "2", "ACME", "77"});
        // and an order for the office's Main St Shop whose manufacturer record the pull no longer has
        db.execSQL("INSERT INTO Orders (PO, CustomerID, OriginalCustomerID, CustomerShipID, OriginalCustomerShipID, ManufacturerID, "
                + "OriginalManufacturerID, AlternateID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PO-8", "1", "1", "1", "1", "99", "ACME", "78"});

        SyncDataActivity screen = pullScreen();
        // A pull that worked shows the finished text.
        assertEquals(SyncDataActivity.FINISHED_TEXT, pull(screen, OFFICE));

        // Each synced table must hold as many rows as its server table, found through serverTable.
        // Customer counts only bill-to rows, while CustomerShip counts every Customers row.
        for (String table : SyncProcess.tblsToSync) {
            assertEquals(table, serverCount(office, serverTable(table)), db.getCount(table));
        }
        // New Shop is on the server after the pull, so it was pushed.
        ResultSet pushed = office.createStatement().executeQuery("SELECT [Customer ID] FROM Customers WHERE [Bill Customer Name] = 'New Shop'");
        assertTrue(pushed.next());
        // PO-9's local customer now carries the Customer ID the server assigned, as its
        // OriginalID.
        assertEquals(pushed.getString(1), value("SELECT c.OriginalID FROM Orders o JOIN Customer c ON c.RecordID = o.CustomerID WHERE PO = ?", "PO-9"));
        assertEquals("New Shop", value("SELECT s.CustomerName FROM Orders o JOIN CustomerShip s ON s.RecordID = o.CustomerShipID WHERE PO = ?", "PO-9"));
        // The LEFT JOIN yields NULL for an unmatched order, and group_concat drops NULLs, so two
        // names mean both orders point at Acme Toys, including PO-8 with its dangling
        // ManufacturerID 99.
        assertEquals("Acme Toys,Acme Toys", value("SELECT group_concat(m.ManufacturerName) FROM Orders o LEFT JOIN Manufacturer m ON m.RecordID = o.ManufacturerID"));
        // The address is saved among the stored defaults and as the current sync address.
        assertTrue(ActivityUtil.getStoredDefaults(screen).contains(OFFICE));
        assertEquals(OFFICE, ActivityUtil.getSyncIP(screen));
    }

    /**
     * The local order PO-NEW makes the pull stop. The alert's positive button opens OrdersActivity
     * with NavigateToArgument 5, and no manufacturer is pulled.
     */
    @Test
    public void aPullWithUnpushedOrdersIsRefusedAndSendsTheRepToViewOrders() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        db.execSQL("INSERT INTO Orders (PO, CustomerID) VALUES (?, ?)", new String[]{"PO-NEW", "1"});
        SyncDataActivity screen = pullScreen();

        pull(screen, OFFICE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("NavigateToArgument", 0));
        assertEquals(0, db.getCount("Manufacturer"));
    }

    /**
     * A mkttime.com address pulls from the MySQL server and needs both the ID and the password.
     * With one missing, the matching toast shows and nothing is pulled, checked ID first and then
     * password.
     */
    @Test
    public void mktTimePullLogsInWithTheIdAndPasswordAndStoresTheCompanyLogo() throws Exception {
        Connection office = MktTimeMySqlServer.reset();
        MainOfficeData.fill(office);
        MktTimeMySqlServer.addAccount(office, "4711", ActivityUtil.encryptPassword("mkt-pass"));
        File logo = new File("src/main/res/drawable/save_icon.png").getAbsoluteFile();
        // CatalogImagesURL points at the folder of a drawable in the project, and the rep group's
        // LogoPath names that file, so fetching the logo reads a real image from disk.
        MainOfficeData.row(office, "parameter", "Name|Value", "CatalogImagesURL", logo.getParentFile().toURI().toString());
        MainOfficeData.row(office, "repgroup", "RecordID|LogoPath", "4711", logo.getName());
        SyncDataActivity screen = pullScreen();
        String address = "test.mkttime.com";

        pull(screen, address);
        assertEquals("Please put in your MktTime ID", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.repGroupIDInput)).setText("4711");
        pull(screen, address);
        assertEquals("Please put in your MktTime Password", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.repGroupPasswordInput)).setText("mkt-pass");

        assertEquals(SyncDataActivity.FINISHED_TEXT, pull(screen, address));
        assertEquals(1, db.getCount("Customer"));
        assertEquals("Acme Toys", value("SELECT ManufacturerName FROM Manufacturer WHERE OriginalID = ?", "ACME"));
        // An empty string, the default, would mean no company image was stored.
        String image = PreferenceManager.getDefaultSharedPreferences(screen).getString(screen.getString(R.string.preference_company_image), "");
        assertFalse(image.isEmpty());
    }

    @Test
    public void eachPartialPullEntryPullsAndClearsOnlyItsTables() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        // entry, a table it pulls, a table it leaves alone
        String[][] entries = {{"Catalog", "Catalog", "Customer"}, {"Customers", "Customer", "Catalog"},
                {"Manufacturers", "Manufacturer", "Customer"}, {"Divisions", "Divisions", "Customer"}, {"Options", "Options", "Customer"},
                {"Order Codes", "OrderCodes", "Customer"}, {"Salespeople", "Salespeople", "Customer"}, {"Seasons", "Seasons", "Customer"},
                {"Shipping Methods", "ShipVia", "Customer"}};
        SyncDataActivity screen = pullScreen();
        Spinner tables = (Spinner) screen.findViewById(R.id.sync_spinner_sync_table);
        // For each entry, its table and the bystander table are emptied, the bystander gets one
        // marker row (RecordID 999), the entry is picked in the spinner and a pull runs. The
        // pulled table must gain rows while the bystander keeps exactly its marker, so a partial
        // pull neither fetches nor clears tables outside its entry.
        for (String[] entry : entries) {
            db.deleteAll(entry[1]);
            db.deleteAll(entry[2]);
            db.execSQL("INSERT INTO " + entry[2] + " (RecordID) VALUES (?)", new String[]{"999"});
            for (int i = 0; i < tables.getCount(); i++) {
                if (tables.getItemAtPosition(i).equals(entry[0])) {
                    tables.setSelection(i);
                }
            }
            assertEquals(entry[0], SyncDataActivity.FINISHED_TEXT, pull(screen, OFFICE));
            assertNotEquals(entry[0], 0, db.getCount(entry[1]));
            assertEquals(entry[0], 1, db.getCount(entry[2]));
        }
    }

    @Test
    public void pullImagesFetchesThePictureOfEachCatalogItem() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/save_icon.png").toPath());
        // A local HTTP server on a free port (port 0) answers every path with the same PNG bytes.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        images.start();
        try {
            // Every catalog item's PicturePath now points at that server.
            office.createStatement().executeUpdate("UPDATE Catalog SET PicturePath = 'http://127.0.0.1:" + images.getAddress().getPort() + "/a100.png'");
            // an item whose picture path is no URL is skipped, with the pull's own image step ticked
            MainOfficeData.row(office, "Catalog", "ManufacturerID|CatalogNumber|PicturePath", 1, "A-101", "none");
            SyncDataActivity screen = pullScreen();
            ((CheckBox) screen.findViewById(R.id.checkbox_sync_images_with_regular_sync)).setChecked(true);
            assertEquals(SyncDataActivity.FINISHED_TEXT, pull(screen, OFFICE));
            // Both catalog items arrive, the one with no URL as well, even with the image step
            // ticked.
            assertEquals(2, db.getCount("Catalog"));

            // The Pull Images button; A-100's LocalPicturePath must then name a file that exists.
            press(screen, OFFICE, R.id.btn_sync_images_start);
            String local = value("SELECT LocalPicturePath FROM Catalog WHERE CatalogNumber = ?", "A-100");
            assertTrue(local, new File(local).isFile());
        } finally {
            // stop(0) closes the server without waiting, and the finally block runs it even when
            // an assertion fails.
            images.stop(0);
        }
    }

    /**
     * Report Data replaces ReportOrders and ReportOrderDetails with the server's rows, so the OLD
     * row is gone and only PO-1 is left, while ordinary tables such as Customer keep their rows.
     */
    @Test
    public void pullReportDataReplacesTheReportTables() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        db.execSQL("INSERT INTO ReportOrders (RecordID, PO) VALUES (?, ?)", new String[]{"500", "OLD"});
        db.execSQL("INSERT INTO Customer (CustomerName) VALUES (?)", new String[]{"Old Shop"});
        SyncDataActivity screen = pullScreen();

        assertEquals(SyncDataActivity.FINISHED_TEXT, press(screen, OFFICE, R.id.btn_sync_report_data_start));
        assertEquals("PO-1", value("SELECT group_concat(PO) FROM ReportOrders"));
        assertEquals("Teddy bear", value("SELECT group_concat(Description) FROM ReportOrderDetails"));
        assertEquals("Old Shop", value("SELECT group_concat(CustomerName) FROM Customer"));
    }

    /**
     * With Catalog dropped on the server, the main pull fails. The report-data pull ticked to run
     * with it must not overwrite the error with the finished text.
     */
    @Test
    public void aFailedPullStaysFailedWhenTheReportDataPulledAfterItArrives() throws Exception {
        Connection office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        office.createStatement().execute("DROP TABLE \"Catalog\"");
        SyncDataActivity screen = pullScreen();
        ((CheckBox) screen.findViewById(R.id.checkbox_sync_report_data_with_regular_sync)).setChecked(true);

        assertEquals("There was an error pulling data. The connection to the main office was interrupted", pull(screen, OFFICE));
    }

    @Test
    public void aPullThatCannotBackUpTheDatabaseSaysSoAndSavesNoSyncDate() throws Exception {
        MainOfficeData.fill(MainOfficeSqlServer.start(OFFICE));
        db.execSQL("INSERT INTO Customer (CustomerName) VALUES (?)", new String[]{"Old Shop"});
        // a file where the backup folder should be
        new File(android.os.Environment.getExternalStorageDirectory(), "MktTime_BackUp").createNewFile();
        SyncDataActivity screen = pullScreen();

        // The pull ends with a message other than the finished text, the old customer is left as
        // it was, and no last sync date is saved, so the empty default is read back.
        assertNotEquals(SyncDataActivity.FINISHED_TEXT, pull(screen, OFFICE));
        assertEquals("Old Shop", value("SELECT CustomerName FROM Customer"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString(screen.getString(R.string.pref_last_sync_date), ""));
    }

    /**
     * The argument is appended to the query as it is, which lets serverTable return a table with a
     * WHERE clause.
     */
    private static int serverCount(Connection office, String table) throws Exception {
        ResultSet count = office.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        count.next();
        return count.getInt(1);
    }

    /**
     * Maps a local table name to its server table, in SQL Server brackets where the name has
     * spaces; ShipVia gives [Ship Via]. Customer gives a filtered query counting bill-to rows
     * only, and names not listed are the same on both sides.
     */
    private static String serverTable(String table) {
        switch (table) {
            case "Manufacturer": return "Manufacturers";
            case "ManufacturerTerms": return "[Manufacturer Terms]";
            case "ManufacturerSpecialOffers": return "[Special Offers]";
            case "Customer": return "Customers WHERE [Bill To ID] IS NULL";
            case "CustomerShip": return "Customers";
            case "CustomerContacts": return "[Customer Contact]";
            case "CustomerNumber": return "[Customer Numbers]";
            case "CustomerSalespeople": return "[Customer Salesmen]";
            case "CustomerTerms": return "[Customer Terms]";
            case "SalespersonManufacturers": return "[Salesman Manufacturers]";
            case "OrderCodes": return "[Order Codes]";
            case "ShipVia": return "[Ship Via]";
            case "ShipAccount": return "[Ship Accounts]";
            case "CatalogSizeColorStyle": return "[Catalog SCS]";
            case "CatalogPriceStructure": return "[Catalog Price Structure]";
            case "CatalogPriceCode": return "[Catalog Price Code]";
            case "Salespeople": return "Salesmen";
            default: return table;
        }
    }
}
